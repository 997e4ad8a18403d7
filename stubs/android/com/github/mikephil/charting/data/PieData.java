/*
 * Stand-in for MPAndroidChart's PieData (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/**
 * The data of a PieChart: one set, its entries named by the x values in order.
 */
public class PieData extends ChartData {

    /** Creates data of the set, slice i named by x value i. */
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
