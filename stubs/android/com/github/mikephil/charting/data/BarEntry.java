/*
 * Stand-in for MPAndroidChart's BarEntry (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.data;

/**
 * A bar's entry: one value, or a stack of values drawn on top of each other.
 */
public class BarEntry extends Entry {

    private float[] mVals;

    /** Creates a bar of one value. */
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    /** Creates a stacked bar; its value is the sum of the stack. */
    public BarEntry(float[] vals, int xIndex) {
        super(0, xIndex);
        setVals(vals);
    }

    /** Returns the stack's values, or null for a bar of one value. */
    public float[] getVals() {
        return mVals;
    }

    /** Replaces the stack's values and the sum. */
    public void setVals(float[] vals) {
        mVals = vals;
        float sum = 0;
        for (float val : vals) {
            sum += val;
        }
        setVal(sum);
    }
}
