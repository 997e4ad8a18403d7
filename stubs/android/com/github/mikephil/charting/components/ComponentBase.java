/*
 * Stand-in for MPAndroidChart's ComponentBase (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A part of a chart that is drawn with text: an axis or the legend.
 */
public abstract class ComponentBase {

    private boolean mEnabled = true;
    private float mTextSize = 10f;
    private int mTextColor = Color.BLACK;

    /** Whether the part is drawn. */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /** Returns whether the part is drawn. */
    public boolean isEnabled() {
        return mEnabled;
    }

    /** Sets the text size in dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    /** Returns the text size in dp. */
    public float getTextSize() {
        return mTextSize;
    }

    /** Sets the text color. */
    public void setTextColor(int color) {
        mTextColor = color;
    }

    /** Returns the text color. */
    public int getTextColor() {
        return mTextColor;
    }
}
