/*
 * Stand-in for MPAndroidChart's ViewPortHandler (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The area of a chart that its data is drawn in.
 */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    /** Returns the data area, set by the chart before it draws or hit-tests. */
    public RectF getContentRect() {
        return mContentRect;
    }
}
