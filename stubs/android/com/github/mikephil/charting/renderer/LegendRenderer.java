/*
 * Stand-in for MPAndroidChart's LegendRenderer (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a chart's legend from its data.
 */
public class LegendRenderer {

    private Legend mLegend;

    /** Creates the renderer of the legend. */
    public LegendRenderer(Legend legend) {
        mLegend = legend;
    }

    /**
     * Gives the legend one entry per pie slice (named by the x values), per stack label of a bar
     * set, or per other data set (its first color and label); a custom legend takes their place.
     */
    public void computeLegend(ChartData data) {
        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (DataSet<?> dataSet : data.getDataSets()) {
            String[] stackLabels = dataSet instanceof BarDataSet ? ((BarDataSet) dataSet).getStackLabels() : null;
            if (dataSet instanceof PieDataSet) {
                for (int i = 0; i < dataSet.getEntries().size(); i++) {
                    colors.add(dataSet.getColor(i));
                    labels.add(data.getXVals().get(i));
                }
            } else if (stackLabels != null) {
                for (int i = 0; i < stackLabels.length; i++) {
                    colors.add(dataSet.getColor(i));
                    labels.add(stackLabels[i]);
                }
            } else {
                colors.add(dataSet.getColor(0));
                labels.add(dataSet.getLabel());
            }
        }
        mLegend.setEntries(colors, labels);
    }
}
