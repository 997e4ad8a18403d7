/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Told when a tap on a chart selects a value or nothing.
 */
public interface OnChartValueSelectedListener {

    /** A tap selected the entry of the data set. */
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    /** A tap selected nothing. */
    void onNothingSelected();
}
