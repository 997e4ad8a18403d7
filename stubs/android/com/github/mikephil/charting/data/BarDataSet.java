/*
 * Stand-in for MPAndroidChart's BarDataSet (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Bars, each one value or a stack; the stack's values take the set's colors in turn.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private String[] mStackLabels;
    private float mBarSpace = 0.15f;

    /** Creates a set of the bars under the label. */
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** Names the values of the stacks, for the legend. */
    public void setStackLabels(String[] labels) {
        mStackLabels = labels;
    }

    /** Returns the stack labels, or null. */
    public String[] getStackLabels() {
        return mStackLabels;
    }

    /** Sets the space left between bar groups, in percent of an x slot. */
    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    /** Returns the space between bar groups as a share of an x slot. */
    public float getBarSpace() {
        return mBarSpace;
    }
}
