/*
 * Draws a horizontal bar with two thumbs and turns touches into a chosen range within the bounds
 * given to setRangeValues. Thumb positions are kept in normalizedMin and normalizedMax as shares
 * from 0 to 1, with min never above max. normalize maps a value to a share, and valueOf maps a
 * share back to the number type of the bounds. A touch-down picks the nearer thumb, then move and
 * up events move it and redraw. The listener is told on release, or on every move after
 * setNotifyWhileDragging(true). setRangeValues must come before any selected-value call, because
 * both conversions read the bounds.
 */
package com.lorbelia.riva.RangeSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range between two numbers (the price filter). The thumbs are
 * kept as shares of the bar, 0 to 1; the listener gets the values in the type of the range.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T absoluteMin, absoluteMax;
    private double normalizedMin = 0d, normalizedMax = 1d;
    private boolean alwaysActive = false;
    private boolean notifyWhileDragging = false;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        invalidate();
    }

    public T getSelectedMinValue() {
        return valueOf(normalizedMin);
    }

    public void setSelectedMinValue(T value) {
        // Clamped so that min never passes max. For example, with bounds 100 to 500, a value of
        // 300 gives 0.5, and a value below 100 gives 0.
        normalizedMin = Math.min(normalize(value), normalizedMax);
        invalidate();
    }

    public T getSelectedMaxValue() {
        return valueOf(normalizedMax);
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(normalize(value), normalizedMin);
        invalidate();
    }

    public boolean getAlwaysActive() {
        return alwaysActive;
    }

    public void setAlwaysActive(boolean alwaysActive) {
        this.alwaysActive = alwaysActive;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double normalize(T value) {
        double span = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // Equal bounds would divide by zero, so in that case every value maps to the left end.
        if (span == 0) return 0d;
        return Math.max(0d, Math.min(1d, (value.doubleValue() - absoluteMin.doubleValue()) / span));
    }

    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        double value = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        // The boxed type of absoluteMin picks the result type. With Integer bounds 0 to 10, a
        // share of 0.33 gives 3.3, which rounds to 3.
        if (absoluteMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMin instanceof Long) return (T) Long.valueOf(Math.round(value));
        if (absoluteMin instanceof Float) return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }

    private float padding() {
        // Half the height is kept free at each end, so thumbs with a radius of 0.8 of half the
        // height, drawn at shares 0 and 1, stay inside the view.
        return getHeight() / 2f;
    }

    private double toNormalized(float x) {
        float width = getWidth() - 2 * padding();
        // Before layout the width is 0 or less, and every touch then maps to 0 instead of dividing
        // by it; touches beyond either end clamp to 0 or 1.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - padding()) / width));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMin == null) return false;
        double position = toNormalized(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is the one dragged, and a tie goes to the min thumb.
                draggingMin = Math.abs(position - normalizedMin) <= Math.abs(position - normalizedMax);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMin) normalizedMin = Math.min(position, normalizedMax);
                else normalizedMax = Math.max(position, normalizedMin);
                invalidate();
                if (listener != null && (notifyWhileDragging || event.getAction() == MotionEvent.ACTION_UP)) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
            default:
                break;
        }
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - 2 * padding();
        float y = getHeight() / 2f;
        paint.setStrokeWidth(y / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(padding(), y, padding() + width, y, paint);
        // The selected span is drawn black when alwaysActive is set or the range is narrower than
        // the full bar, and gray otherwise.
        paint.setColor(alwaysActive || normalizedMin > 0 || normalizedMax < 1 ? Color.BLACK : Color.GRAY);
        float minX = (float) (padding() + normalizedMin * width), maxX = (float) (padding() + normalizedMax * width);
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, y * 0.8f, paint);
        canvas.drawCircle(maxX, y, y * 0.8f, paint);
    }
}
