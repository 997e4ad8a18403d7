/*
 * Stand-in for MPAndroidChart's Highlight (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.highlight;

/**
 * A selected value: its x index, data set and, in a stacked bar, the stack value.
 */
public class Highlight {

    private int mXIndex;
    private int mDataSetIndex;
    private int mStackIndex;

    /** Creates a highlight; the stack index is -1 for an entry that is not stacked. */
    public Highlight(int xIndex, int dataSetIndex, int stackIndex) {
        mXIndex = xIndex;
        mDataSetIndex = dataSetIndex;
        mStackIndex = stackIndex;
    }

    /** Returns the x index. */
    public int getXIndex() {
        return mXIndex;
    }

    /** Returns the index of the data set. */
    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    /** Returns the index in the stack, or -1 for an entry that is not stacked. */
    public int getStackIndex() {
        return mStackIndex;
    }
}
