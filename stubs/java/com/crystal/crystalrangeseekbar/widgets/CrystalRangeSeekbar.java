/*
 * Stand-in for the crystal range seek bar library (not served by the package registries): a bar
 * from min_value to max_value (res-auto attributes, 0 and 100 by default) that draws the selected
 * span between two thumbs. apply() moves the span to the start values and reports nothing; a
 * touch moves the nearer thumb, and its end reports the span to the final value listener.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private final float minValue;
    private final float maxValue;
    private float minStartValue;
    private float maxStartValue;
    private float selectedMin;
    private float selectedMax;
    private OnRangeSeekbarFinalValueListener finalValueListener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint spanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        minValue = attrs == null ? 0f : attrs.getAttributeFloatValue(APP_NS, "min_value", 0f);
        maxValue = attrs == null ? 100f : attrs.getAttributeFloatValue(APP_NS, "max_value", 100f);
        minStartValue = selectedMin = minValue;
        maxStartValue = selectedMax = maxValue;
        // Colours are fixed in this stub; the library takes bar and highlight colours from its
        // attributes.
        barPaint.setColor(0xFFBDBDBD);
        spanPaint.setColor(0xFF1E88E5);
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStartValue = value;
        return this;
    }

    public void apply() {
        selectedMin = clamp(minStartValue);
        selectedMax = clamp(Math.max(maxStartValue, selectedMin));
        invalidate();
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float toX(float value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + width * (value - minValue) / (maxValue - minValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        float thickness = Math.max(4f, getHeight() / 6f);
        canvas.drawRect(toX(minValue), middle - thickness / 2, toX(maxValue), middle + thickness / 2, barPaint);
        canvas.drawRect(toX(selectedMin), middle - thickness, toX(selectedMax), middle + thickness, spanPaint);
        canvas.drawCircle(toX(selectedMin), middle, thickness * 1.5f, spanPaint);
        canvas.drawCircle(toX(selectedMax), middle, thickness * 1.5f, spanPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() <= getPaddingLeft() + getPaddingRight()) {
            return false;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float value = clamp(minValue + (event.getX() - getPaddingLeft()) / width * (maxValue - minValue));
        if (Math.abs(value - selectedMin) <= Math.abs(value - selectedMax)) {
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && finalValueListener != null) {
            finalValueListener.finalValue(selectedMin, selectedMax);
        }
        return true;
    }
}
