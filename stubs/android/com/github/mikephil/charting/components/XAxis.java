/*
 * Stand-in for MPAndroidChart's XAxis (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.components;

/**
 * The x axis, labelled with the data's x values below the data.
 */
public class XAxis extends AxisBase {

    /** Where the axis is drawn. */
    public enum XAxisPosition {
        BOTTOM
    }

    /** Has no effect here: the axis is always drawn at the bottom. */
    public void setPosition(XAxisPosition position) {
    }
}
