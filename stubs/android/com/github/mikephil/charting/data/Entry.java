/*
 * Stand-in for MPAndroidChart's Entry (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.data;

/**
 * One value of a data set at an x index, with an optional payload of the caller's.
 */
public class Entry {

    private float mVal;
    private int mXIndex;
    private Object mData;

    /** Creates an entry of the value at the x index. */
    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    /** Returns the value (the sum of the stack for a stacked bar entry). */
    public float getVal() {
        return mVal;
    }

    void setVal(float val) {
        mVal = val;
    }

    /** Returns the index of the x value this entry belongs to. */
    public int getXIndex() {
        return mXIndex;
    }

    /** Keeps a payload of the caller's. */
    public void setData(Object data) {
        mData = data;
    }

    /** Returns the payload given to setData. */
    public Object getData() {
        return mData;
    }
}
