/*
 * Stand-in for MPAndroidChart's LineChart (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws each set's entries as circles in the middle of their x slots, joined in order by a line,
 * each labelled above.
 */
public class LineChart extends BarLineChartBase {

    /** Creates a chart in code. */
    public LineChart(Context context) {
        super(context);
    }

    /** Creates a chart inflated from XML. */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LineDataSet getSet(int index) {
        return (LineDataSet) mData.getDataSets().get(index);
    }

    @Override
    protected boolean startsAtZero() {
        return false;
    }

    @Override
    protected void drawData(Canvas canvas) {
        super.drawData(canvas);
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            LineDataSet set = getSet(i);
            mRenderPaint.setColor(set.getColor(0));
            mRenderPaint.setStrokeWidth(dp(set.getLineWidth()));
            Entry previous = null;
            for (Entry entry : set.getEntries()) {
                if (previous != null) {
                    canvas.drawLine(xCenter(previous.getXIndex()), yPixel(previous.getVal()), xCenter(entry.getXIndex()), yPixel(entry.getVal()), mRenderPaint);
                }
                previous = entry;
            }
            float radius = dp(set.getCircleRadius());
            for (Entry entry : set.getEntries()) {
                mRenderPaint.setColor(set.getCircleColor());
                canvas.drawCircle(xCenter(entry.getXIndex()), yPixel(entry.getVal()), radius, mRenderPaint);
                if (mData.isDrawValues()) {
                    drawValue(canvas, entry.getVal(), entry, i, xCenter(entry.getXIndex()), yPixel(entry.getVal()) - radius - dp(3));
                }
            }
        }
    }

    @Override
    protected Highlight getHighlightAt(float x, float y) {
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            // A touch selects an entry only within its circle radius plus 8 dp of its centre, and
            // the first set checked wins; MPAndroidChart's LineChart instead selects the x index
            // nearest the touch, wherever the touch falls.
            float reach = dp(getSet(i).getCircleRadius() + 8);
            for (Entry entry : getSet(i).getEntries()) {
                if (Math.hypot(x - xCenter(entry.getXIndex()), y - yPixel(entry.getVal())) <= reach) {
                    return new Highlight(entry.getXIndex(), i, -1);
                }
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight highlight) {
        Entry entry = getSet(highlight.getDataSetIndex()).getEntryForXIndex(highlight.getXIndex());
        return new float[]{xCenter(entry.getXIndex()), yPixel(entry.getVal())};
    }
}
