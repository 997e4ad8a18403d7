/*
 * Stand-in for MPAndroidChart's MarkerView (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A view drawn by the chart at the selected value, filled by refreshContent before each drawing.
 */
public abstract class MarkerView extends RelativeLayout {

    /** Creates the marker with the layout inflated into it. */
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Shows the selected entry. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Returns the x offset of the marker from the value's position. */
    public abstract int getXOffset(float xpos);

    /** Returns the y offset of the marker from the value's position. */
    public abstract int getYOffset(float ypos);
}
