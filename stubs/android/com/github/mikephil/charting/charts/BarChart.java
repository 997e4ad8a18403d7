/*
 * Stand-in for MPAndroidChart's BarChart (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws one bar per set in each x slot, side by side; a stacked bar's values are drawn on top
 * of each other in the set's colors, each labelled at its top.
 */
public class BarChart extends BarLineChartBase {

    /** Creates a chart in code. */
    public BarChart(Context context) {
        super(context);
    }

    /** Creates a chart inflated from XML. */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private BarDataSet getSet(int index) {
        return (BarDataSet) mData.getDataSets().get(index);
    }

    private float barWidth(int setIndex) {
        return slotWidth() * (1 - getSet(setIndex).getBarSpace()) / mData.getDataSets().size();
    }

    private float barLeft(int setIndex, int xIndex) {
        float slot = slotWidth();
        return mViewPortHandler.getContentRect().left + xIndex * slot + slot * getSet(setIndex).getBarSpace() / 2 + setIndex * barWidth(setIndex);
    }

    private static float[] stack(BarEntry entry) {
        return entry.getVals() != null ? entry.getVals() : new float[]{entry.getVal()};
    }

    @Override
    protected void drawData(Canvas canvas) {
        super.drawData(canvas);
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            BarDataSet set = getSet(i);
            for (BarEntry entry : set.getEntries()) {
                float left = barLeft(i, entry.getXIndex());
                float[] vals = stack(entry);
                float sum = 0;
                for (int k = 0; k < vals.length; k++) {
                    mRenderPaint.setColor(set.getColor(k));
                    canvas.drawRect(left, yPixel(sum + vals[k]), left + barWidth(i), yPixel(sum), mRenderPaint);
                    sum += vals[k];
                    if (mData.isDrawValues()) {
                        drawValue(canvas, vals[k], entry, i, left + barWidth(i) / 2, yPixel(sum) - dp(3));
                    }
                }
            }
        }
    }

    @Override
    protected Highlight getHighlightAt(float x, float y) {
        int xIndex = (int) Math.floor((x - mViewPortHandler.getContentRect().left) / slotWidth());
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            BarEntry entry = getSet(i).getEntryForXIndex(xIndex);
            float left = barLeft(i, xIndex);
            if (entry == null || x < left || x > left + barWidth(i)) {
                continue;
            }
            float[] vals = stack(entry);
            float sum = 0;
            for (int k = 0; k < vals.length; k++) {
                if (y >= yPixel(sum + vals[k]) && y <= yPixel(sum)) {
                    return new Highlight(xIndex, i, entry.getVals() == null ? -1 : k);
                }
                sum += vals[k];
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight highlight) {
        int i = highlight.getDataSetIndex();
        BarEntry entry = getSet(i).getEntryForXIndex(highlight.getXIndex());
        float top = entry.getVal();
        if (highlight.getStackIndex() >= 0) {
            top = 0;
            for (int k = 0; k <= highlight.getStackIndex(); k++) {
                top += entry.getVals()[k];
            }
        }
        return new float[]{barLeft(i, highlight.getXIndex()) + barWidth(i) / 2, yPixel(top)};
    }
}
