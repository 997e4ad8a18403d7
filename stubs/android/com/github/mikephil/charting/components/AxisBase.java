/*
 * Stand-in for MPAndroidChart's AxisBase (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.components;

/**
 * An axis: labels, an axis line and grid lines.
 */
public abstract class AxisBase extends ComponentBase {

    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;

    /** Whether the axis line is drawn. */
    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    /** Returns whether the axis line is drawn. */
    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    /** Whether grid lines are drawn at the labels. */
    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    /** Returns whether grid lines are drawn. */
    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }
}
