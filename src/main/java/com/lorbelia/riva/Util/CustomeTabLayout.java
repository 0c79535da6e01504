/*
 * Tab layout that, after every layout pass, puts upper-case text and the typeface from
 * AppController's getSemiBold() on the text views inside each tab, so tabs added or rebuilt later
 * are restyled too.
 */
package com.lorbelia.riva.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.tabs.TabLayout;

public class CustomeTabLayout extends TabLayout {

    private Typeface mTypeface;

    public CustomeTabLayout(Context context) {
        super(context);
    }

    public CustomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        super.onLayout(changed, l, t, r, b);
        // Assumes the first child is the tab strip and that it and each of its children are
        // ViewGroups; another hierarchy throws ClassCastException, and with no children the loop
        // below fails on null.
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);

        for (int i = 0; i < slidingTabStrip.getChildCount(); ++i) {
            ViewGroup tab = (ViewGroup) slidingTabStrip.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); ++j) {
                View tabViewChild = tab.getChildAt(j);
                // Only AppCompatTextView children change; other child views, such as icons, are
                // left untouched.
                if (tabViewChild instanceof AppCompatTextView ) {
                    ((TextView) tabViewChild).setAllCaps(true);
                    ((TextView) tabViewChild).setTypeface(AppController.Companion.getInstance().getSemiBold());
                }
            }
        }
    }
}
