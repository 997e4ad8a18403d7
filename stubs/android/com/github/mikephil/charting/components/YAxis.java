/*
 * Stand-in for MPAndroidChart's YAxis (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * A y axis: its lowest value and the formatter of its labels.
 */
public class YAxis extends AxisBase {

    private float mAxisMinValue = Float.NaN;
    private YAxisValueFormatter mValueFormatter;

    /** Fixes the lowest value of the axis. */
    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    /** Returns the fixed lowest value, or NaN when the data decides it. */
    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    /** Sets the formatter of the labels. */
    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** Returns the label of the axis value, from the formatter when one is set. */
    public String getFormattedLabel(float value) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value, this) : new DecimalFormat("0.#").format(value);
    }
}
