/*
 * Stand-in for MPAndroidChart's YAxisValueFormatter (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Makes the labels of a y axis.
 */
public interface YAxisValueFormatter {

    /** Returns the label of the axis value. */
    String getFormattedValue(float value, YAxis yAxis);
}
