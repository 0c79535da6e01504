/*
 * Overrides measurement only, so the view's height is derived from its width and its drawable's
 * intrinsic aspect ratio.
 */
package com.lorbelia.riva.Util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView that keeps its image's proportions: the height follows the width. */
public class ProportionalImageView extends AppCompatImageView {
    public ProportionalImageView(Context context) {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // A drawable with no intrinsic size reports -1, and zero would divide by zero, so both
        // fall back to normal measuring.
        if (d != null && d.getIntrinsicWidth() > 0) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Integer arithmetic truncates. For example, width 300 with a 400x200 drawable gives
            // 300*200/400 = 150, and 301 gives 150 too.
            int h = w * d.getIntrinsicHeight() / d.getIntrinsicWidth();
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
