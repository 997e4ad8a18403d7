/*
 * Stand-in for MPAndroidChart's IBarDataSet (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Marks a data set that a BarChart draws.
 */
public interface IBarDataSet {
}
