/*
 * Stand-in for MPAndroidChart's ChartData (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * What a chart draws: the x values (labels of the x slots), the data sets, and how value labels look.
 */
public abstract class ChartData {

    private List<String> mXVals;
    private List<DataSet<?>> mDataSets = new ArrayList<>();
    private boolean mDrawValues = true;
    private ValueFormatter mValueFormatter = new DefaultValueFormatter(1);
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 10f;

    /** Keeps the x values and the data sets (each a DataSet). */
    protected ChartData(List<String> xVals, List<?> dataSets) {
        mXVals = xVals;
        for (Object dataSet : dataSets) {
            mDataSets.add((DataSet<?>) dataSet);
        }
    }

    /** Returns the x values. */
    public List<String> getXVals() {
        return mXVals;
    }

    /** Returns the data sets. */
    public List<DataSet<?>> getDataSets() {
        return mDataSets;
    }

    /** Returns the number of entries of all sets. */
    public int getEntryCount() {
        int count = 0;
        for (DataSet<?> dataSet : mDataSets) {
            count += dataSet.getEntries().size();
        }
        return count;
    }

    /** Whether value labels are drawn. */
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    /** Returns whether value labels are drawn. */
    public boolean isDrawValues() {
        return mDrawValues;
    }

    /** Sets the formatter of the value labels. */
    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** Returns the formatter of the value labels. */
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** Sets the color of the value labels. */
    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    /** Returns the color of the value labels. */
    public int getValueTextColor() {
        return mValueTextColor;
    }

    /** Sets the size of the value labels in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    /** Returns the size of the value labels in dp. */
    public float getValueTextSize() {
        return mValueTextSize;
    }
}
