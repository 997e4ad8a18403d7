/*
 * Stand-in for MPAndroidChart's DataSet (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries drawn together under one label, with the colors they are drawn in (used in turn).
 */
public abstract class DataSet<T extends Entry> {

    private List<T> mEntries;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<>();

    /** Creates a set of the entries under the label. */
    public DataSet(List<T> entries, String label) {
        mEntries = entries;
        mLabel = label;
        mColors.add(Color.GRAY);
    }

    /** Returns the entries. */
    public List<T> getEntries() {
        return mEntries;
    }

    /** Returns the first entry at the x index, or null. */
    public T getEntryForXIndex(int xIndex) {
        for (T entry : mEntries) {
            if (entry.getXIndex() == xIndex) {
                return entry;
            }
        }
        return null;
    }

    /** Returns the label. */
    public String getLabel() {
        return mLabel;
    }

    /** Replaces the label. */
    public void setLabel(String label) {
        mLabel = label;
    }

    /** Removes all colors. */
    public void resetColors() {
        mColors.clear();
    }

    /** Draws the set in one color. */
    public void setColor(int color) {
        setColors(new int[]{color});
    }

    /** Draws the set in one color with the given alpha (0-255). */
    public void setColor(int color, int alpha) {
        setColors(new int[]{color}, alpha);
    }

    /** Replaces the colors. */
    public void setColors(int[] colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    /** Replaces the colors, each with the given alpha (0-255). */
    public void setColors(int[] colors, int alpha) {
        mColors.clear();
        for (int color : colors) {
            mColors.add((alpha << 24) | (color & 0xffffff));
        }
    }

    /** Returns the color at the index, the colors taken in turn. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
