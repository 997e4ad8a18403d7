/*
 * Stand-in for MPAndroidChart's ILineDataSet (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Marks a data set that a LineChart draws.
 */
public interface ILineDataSet {
}
