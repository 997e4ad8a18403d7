/*
 * Stand-in for MPAndroidChart's PieChart (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws the set's entries as slices clockwise from the top, with a hole in the middle; each
 * slice is labelled with its value (or its share in percent) and, if enabled, its x value.
 * Rotation is not offered; its setter does nothing.
 */
public class PieChart extends Chart {

    private boolean mDrawSliceText = true;
    private boolean mUsePercentValues;
    private float mHoleRadius = 50f;

    /** Creates a chart in code. */
    public PieChart(Context context) {
        super(context);
    }

    /** Creates a chart inflated from XML. */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether each slice shows its x value. */
    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    /** Sets the hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    /** Has no effect here. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** Has no effect here: no transparent circle is drawn. */
    public void setTransparentCircleRadius(float percent) {
    }

    /** Whether slices are labelled with their share in percent instead of their value. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    private List<Entry> getEntries() {
        return ((PieDataSet) mData.getDataSets().get(0)).getEntries();
    }

    private float getTotal() {
        float total = 0;
        for (Entry entry : getEntries()) {
            total += entry.getVal();
        }
        return total;
    }

    /** Returns the angle where the slice starts, clockwise in degrees, 270 being the top. */
    private float startAngle(int index) {
        float angle = 270;
        for (int i = 0; i < index; i++) {
            angle += 360 * getEntries().get(i).getVal() / getTotal();
        }
        return angle;
    }

    /** Returns the point of the slice midway between the hole and the edge. */
    private float[] slicePoint(int index) {
        RectF circle = mViewPortHandler.getContentRect();
        double angle = Math.toRadians((startAngle(index) + startAngle(index + 1)) / 2);
        float radius = circle.width() / 2 * (1 + mHoleRadius / 100) / 2;
        return new float[]{circle.centerX() + radius * (float) Math.cos(angle), circle.centerY() + radius * (float) Math.sin(angle)};
    }

    @Override
    protected void computeContent() {
        float pad = dp(8);
        float bottom = getHeight() - layoutLegend(null) - pad;
        float radius = Math.min(getWidth() - 2 * pad, bottom - pad) / 2;
        float centerY = (pad + bottom) / 2;
        mViewPortHandler.getContentRect().set(getWidth() / 2f - radius, centerY - radius, getWidth() / 2f + radius, centerY + radius);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF circle = mViewPortHandler.getContentRect();
        PieDataSet set = (PieDataSet) mData.getDataSets().get(0);
        List<Entry> entries = getEntries();
        for (int i = 0; i < entries.size(); i++) {
            mRenderPaint.setColor(set.getColor(i));
            canvas.drawArc(circle, startAngle(i), startAngle(i + 1) - startAngle(i), true, mRenderPaint);
        }
        mRenderPaint.setColor(Color.WHITE);
        canvas.drawCircle(circle.centerX(), circle.centerY(), circle.width() / 2 * mHoleRadius / 100, mRenderPaint);
        for (int i = 0; i < entries.size(); i++) {
            float[] point = slicePoint(i);
            Entry entry = entries.get(i);
            if (mData.isDrawValues()) {
                float value = mUsePercentValues ? entry.getVal() / getTotal() * 100 : entry.getVal();
                drawValue(canvas, value, entry, 0, point[0], point[1]);
            }
            if (mDrawSliceText) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mData.getXVals().get(i), point[0], point[1] + mTextPaint.getFontSpacing(), mTextPaint);
            }
        }
    }

    @Override
    protected Highlight getHighlightAt(float x, float y) {
        RectF circle = mViewPortHandler.getContentRect();
        double distance = Math.hypot(x - circle.centerX(), y - circle.centerY());
        if (distance > circle.width() / 2 || distance < circle.width() / 2 * mHoleRadius / 100) {
            return null;
        }
        double angle = Math.toDegrees(Math.atan2(y - circle.centerY(), x - circle.centerX()));
        // Brings the angle into the range the slices cover: 270 to 630 degrees.
        while (angle < 270) {
            angle += 360;
        }
        List<Entry> entries = getEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (angle < startAngle(i + 1)) {
                return new Highlight(entries.get(i).getXIndex(), 0, -1);
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight highlight) {
        List<Entry> entries = getEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getXIndex() == highlight.getXIndex()) {
                return slicePoint(i);
            }
        }
        return new float[]{mViewPortHandler.getContentRect().centerX(), mViewPortHandler.getContentRect().centerY()};
    }
}
