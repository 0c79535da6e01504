// Stand-in for ExpandableLayout (net.cachapa), which the registry does not serve: a layout whose
// content shows when expanded and hides when collapsed; app:el_expanded gives its first state.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    private boolean expanded = false;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, com.lorbelia.riva.R.styleable.ExpandableLayout);
        expanded = a.getBoolean(com.lorbelia.riva.R.styleable.ExpandableLayout_el_expanded, false);
        a.recycle();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    public void toggle() {
        setExpanded(!expanded);
    }

    /**
     * This stub shows or hides its children at once, unlike ExpandableLayout, which animates its
     * own height.
     */
    public void setExpanded(boolean expand) {
        expanded = expand;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expand ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setExpanded(expanded);
    }
}
