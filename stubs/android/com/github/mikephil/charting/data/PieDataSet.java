/*
 * Stand-in for MPAndroidChart's PieDataSet (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The slices of a pie, one per entry, taking the set's colors in turn.
 */
public class PieDataSet extends DataSet<Entry> {

    /** Creates a set of the slices under the label. */
    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }
}
