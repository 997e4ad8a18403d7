/*
 * Stand-in for MPAndroidChart's LineData (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Collections;
import java.util.List;

/**
 * The data of a LineChart.
 */
public class LineData extends BarLineScatterCandleBubbleData {

    /** Creates empty data. */
    public LineData() {
        super(Collections.<String>emptyList(), Collections.emptyList());
    }

    /** Creates data of one set over the x values. */
    public LineData(List<String> xVals, ILineDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    /** Creates data of the sets over the x values. */
    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
