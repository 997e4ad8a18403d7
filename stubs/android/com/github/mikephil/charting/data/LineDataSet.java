/*
 * Stand-in for MPAndroidChart's LineDataSet (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Points joined by a line, each drawn as a circle.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private int mCircleColor = Color.GRAY;
    private float mCircleRadius = 4f;
    private float mLineWidth = 1f;

    /** Creates a set of the points under the label. */
    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Sets the circles' color. */
    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    /** Returns the circles' color. */
    public int getCircleColor() {
        return mCircleColor;
    }

    /** Sets the circles' radius in dp. */
    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    /** Returns the circles' radius in dp. */
    public float getCircleRadius() {
        return mCircleRadius;
    }

    /** Sets the line's width in dp. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    /** Returns the line's width in dp. */
    public float getLineWidth() {
        return mLineWidth;
    }

    /** Has no effect here: no highlight lines are drawn. */
    public void setDrawHighlightIndicators(boolean enabled) {
    }
}
