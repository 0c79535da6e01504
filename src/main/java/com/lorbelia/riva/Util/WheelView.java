/*
 * A ScrollView holding one vertical LinearLayout of centred TextViews, one per string, with the
 * selected row drawn bold. setItems rebuilds the rows and keeps the old selection index, clamped
 * to the new list. Tapping a row or calling setSeletion moves the bold. The selection is only an
 * index into the last list given, and getSeletion and getSeletedIndex both return it.
 */
package com.lorbelia.riva.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A picker list (quantities, sizes, delivery slots): tap a value to select it. */
public class WheelView extends ScrollView {
    private final LinearLayout column;
    private final List<String> items = new ArrayList<>();
    private int selected = 0;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single direct child, so every row goes into this column.
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItems(List<String> values) {
        items.clear();
        items.addAll(values);
        column.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView row = new TextView(getContext());
            row.setText(items.get(i));
            row.setGravity(Gravity.CENTER);
            row.setPadding(0, 24, 0, 24);
            row.setOnClickListener(v -> setSeletion(index));
            column.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // The old index is clamped to the new last row. With selected 5 and three items it becomes
        // 2, and an empty list gives 0.
        setSeletion(Math.min(selected, Math.max(0, items.size() - 1)));
    }

    public void setSeletion(int index) {
        selected = index;
        for (int i = 0; i < column.getChildCount(); i++) {
            ((TextView) column.getChildAt(i)).setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public int getSeletion() {
        return selected;
    }

    public int getSeletedIndex() {
        return selected;
    }
}
