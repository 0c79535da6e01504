/*
 * Draws up to visibleDotCounts dots for noOfPages pages and fills the dot of the current page.
 * first is the page shown by the leftmost dot: onPageChange clamps the page into range and shifts
 * first only as far as needed to keep that page on screen, and onDraw fills dot i when first + i
 * is the current page. A new page count resets both to page 0.
 */
package com.lorbelia.riva.ViewPagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under an image pager: at most visibleDotCounts dots, the active one filled, the row
 * sliding along with the page when there are more pages than dots.
 */
public class InstaDotView extends View {
    private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int noOfPages = 0;
    private int visibleDotCounts = 6;
    private int current = 0;
    private int first = 0;

    public InstaDotView(Context context) {
        this(context, null);
    }

    public InstaDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        active.setColor(0xFF212121);
        inactive.setColor(0xFFBDBDBD);
    }

    public int getNoOfPages() {
        return noOfPages;
    }

    public void setNoOfPages(int noOfPages) {
        this.noOfPages = noOfPages;
        requestLayout();
        resetPageNo();
    }

    public int getVisibleDotCounts() {
        return visibleDotCounts;
    }

    public void setVisibleDotCounts(int visibleDotCounts) {
        this.visibleDotCounts = visibleDotCounts;
        requestLayout();
        invalidate();
    }

    public void onPageChange(int page) {
        // With no pages there is no range to clamp into, so the call does nothing.
        if (noOfPages == 0) return;
        current = Math.max(0, Math.min(page, noOfPages - 1));
        if (current < first) first = current;
        // Example: with 10 pages, 6 dots and first 0, page 7 sets first to 2, showing pages 2 to 7
        // with the last one filled; page 1 after that sets first to 1.
        if (current >= first + visibleDotCounts) first = current - visibleDotCounts + 1;
        invalidate();
    }

    public void resetPageNo() {
        current = 0;
        first = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = Math.round(8 * getResources().getDisplayMetrics().density);
        int shown = Math.min(noOfPages, visibleDotCounts);
        setMeasuredDimension(resolveSize(shown * dot * 2, widthMeasureSpec), resolveSize(dot * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int shown = Math.min(noOfPages, visibleDotCounts);
        if (shown == 0) return;
        float step = getWidth() / (float) shown;
        // Each dot gets an equal slot, and the radius is a quarter of the smaller of slot width
        // and height, so a 16 by 16 px slot draws a dot 8 px across.
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < shown; i++) {
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, first + i == current ? active : inactive);
        }
    }
}
