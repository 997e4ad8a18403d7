/*
 * Stand-in for MPAndroidChart's ValueFormatter (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Makes the label drawn for a value of the chart's data.
 */
public interface ValueFormatter {

    /** Returns the label of the value, a part of the entry (a stack value) or the entry's value. */
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
