/*
 * Stand-in for MPAndroidChart's BarLineScatterCandleBubbleData (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Data drawn over x slots against a y axis (bars, lines).
 */
public abstract class BarLineScatterCandleBubbleData extends ChartData {

    /** Keeps the x values and the data sets. */
    protected BarLineScatterCandleBubbleData(List<String> xVals, List<?> dataSets) {
        super(xVals, dataSets);
    }
}
