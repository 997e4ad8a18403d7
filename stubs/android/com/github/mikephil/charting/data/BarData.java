/*
 * Stand-in for MPAndroidChart's BarData (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Collections;
import java.util.List;

/**
 * The data of a BarChart.
 */
public class BarData extends BarLineScatterCandleBubbleData {

    /** Creates empty data. */
    public BarData() {
        super(Collections.<String>emptyList(), Collections.emptyList());
    }

    /** Creates data of one set over the x values. */
    public BarData(List<String> xVals, IBarDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    /** Creates data of the sets over the x values. */
    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
