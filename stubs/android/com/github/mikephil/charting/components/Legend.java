/*
 * Stand-in for MPAndroidChart's Legend (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * The legend below a chart: one colored square and label per entry, from the data or custom.
 */
public class Legend extends ComponentBase {

    /** The shape drawn before a label. */
    public enum LegendForm {
        SQUARE
    }

    /** Where the legend is drawn. */
    public enum LegendPosition {
        BELOW_CHART_CENTER
    }

    private float mXEntrySpace = 6f;
    private boolean mWordWrapEnabled;
    private int[] mColors = new int[0];
    private String[] mLabels = new String[0];
    private List<Integer> mCustomColors;
    private List<String> mCustomLabels;

    /** Has no effect here: a square is the only shape drawn. */
    public void setForm(LegendForm form) {
    }

    /** Has no effect here: the legend is always drawn below the chart, centered. */
    public void setPosition(LegendPosition position) {
    }

    /** Sets the space between entries in dp. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    /** Returns the space between entries in dp. */
    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    /** Whether entries wrap onto more rows when they don't fit the width. */
    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    /** Returns whether entries wrap. */
    public boolean isWordWrapEnabled() {
        return mWordWrapEnabled;
    }

    /** Returns the colors of the entries. */
    public int[] getColors() {
        return mColors;
    }

    /** Returns the labels of the entries. */
    public String[] getLabels() {
        return mLabels;
    }

    /** Makes the legend show these entries, whatever the data, from the next computation on. */
    public void setCustom(List<Integer> colors, List<String> labels) {
        mCustomColors = colors;
        mCustomLabels = labels;
    }

    /** Makes the legend show the data's entries again from the next computation on. */
    public void resetCustom() {
        mCustomColors = null;
        mCustomLabels = null;
    }

    /** Keeps the entries computed from the data, or the custom ones when set. */
    public void setEntries(List<Integer> colors, List<String> labels) {
        if (mCustomColors != null) {
            colors = mCustomColors;
            labels = mCustomLabels;
        }
        mColors = new int[colors.size()];
        for (int i = 0; i < mColors.length; i++) {
            mColors[i] = colors.get(i);
        }
        mLabels = labels.toArray(new String[labels.size()]);
    }
}
