/*
 * Stand-in for MPAndroidChart's BarLineChartBase (a renderer, not rebuilt): a chart over x slots
 * with a left y axis and a bottom x axis. Zoom and drag are not offered; their setters do nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Draws the x values as labels below one slot each, and the left axis from its lowest value
 * to the highest value of the data, with four steps.
 */
public abstract class BarLineChartBase extends Chart {

    private static final int Y_STEPS = 4;

    private XAxis mXAxis = new XAxis();
    private YAxis mAxisLeft = new YAxis();
    private YAxis mAxisRight = new YAxis();
    private float mExtraBottomOffset;
    private float mYMin;
    private float mYMax;

    /** Creates a chart in code. */
    public BarLineChartBase(Context context) {
        super(context);
    }

    /** Creates a chart inflated from XML. */
    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Returns the x axis. */
    public XAxis getXAxis() {
        return mXAxis;
    }

    /** Returns the left y axis, the one drawn. */
    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /** Returns the right y axis (kept only, not drawn). */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Adds space in dp below the x labels. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    /** Has no effect here. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Has no effect here. */
    public void setDragEnabled(boolean enabled) {
    }

    /** Has no effect here. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** Has no effect here. */
    public void setHardwareAccelerationEnabled(boolean enabled) {
    }

    /** Has no effect here. */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Has no effect here. */
    public void setScaleXEnabled(boolean enabled) {
    }

    /** Has no effect here. */
    public void setScaleYEnabled(boolean enabled) {
    }

    /** Has no effect here. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Whether the y axis starts at zero (or below it) when no lowest value is fixed. */
    protected boolean startsAtZero() {
        return true;
    }

    @Override
    protected void computeContent() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (DataSet<?> dataSet : mData.getDataSets()) {
            for (Entry entry : dataSet.getEntries()) {
                min = Math.min(min, entry.getVal());
                max = Math.max(max, entry.getVal());
            }
        }
        if (!Float.isNaN(mAxisLeft.getAxisMinValue())) {
            mYMin = mAxisLeft.getAxisMinValue();
        } else {
            mYMin = startsAtZero() ? Math.min(0, min) : min;
        }
        mYMax = max > mYMin ? max : mYMin + 1;

        float pad = dp(8);
        float left = pad;
        if (mAxisLeft.isEnabled()) {
            mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            for (int i = 0; i <= Y_STEPS; i++) {
                left = Math.max(left, mTextPaint.measureText(mAxisLeft.getFormattedLabel(yStep(i))) + 2 * pad);
            }
        }
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float bottom = getHeight() - layoutLegend(null) - dp(mExtraBottomOffset) - mTextPaint.getFontSpacing() - pad;
        mViewPortHandler.getContentRect().set(left, pad + dp(mData.getValueTextSize()), getWidth() - pad, bottom);
    }

    private float yStep(int i) {
        return mYMin + (mYMax - mYMin) * i / Y_STEPS;
    }

    /** Returns the pixel y of the value. */
    protected float yPixel(float value) {
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - (value - mYMin) / (mYMax - mYMin) * content.height();
    }

    /** Returns the width of one x slot. */
    protected float slotWidth() {
        return mViewPortHandler.getContentRect().width() / mData.getXVals().size();
    }

    /** Returns the pixel x of the middle of the x slot. */
    protected float xCenter(int xIndex) {
        return mViewPortHandler.getContentRect().left + (xIndex + 0.5f) * slotWidth();
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        mRenderPaint.setStrokeWidth(dp(1));
        if (mAxisLeft.isEnabled()) {
            mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            mTextPaint.setColor(mAxisLeft.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mRenderPaint.setColor(Color.LTGRAY);
            for (int i = 0; i <= Y_STEPS; i++) {
                float y = yPixel(yStep(i));
                canvas.drawText(mAxisLeft.getFormattedLabel(yStep(i)), content.left - dp(8), y + mTextPaint.getTextSize() / 3, mTextPaint);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, y, content.right, y, mRenderPaint);
                }
            }
            mRenderPaint.setColor(Color.GRAY);
            if (mAxisLeft.isDrawAxisLineEnabled()) {
                canvas.drawLine(content.left, content.top, content.left, content.bottom, mRenderPaint);
            }
        }
        mRenderPaint.setColor(Color.GRAY);
        if (mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mRenderPaint);
        }

        // Labels that would overlap are skipped: every step-th x value is drawn.
        List<String> xVals = mData.getXVals();
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float widest = 0;
        for (String xVal : xVals) {
            widest = Math.max(widest, mTextPaint.measureText(xVal));
        }
        int step = Math.max(1, (int) Math.ceil((widest + dp(4)) / slotWidth()));
        mRenderPaint.setColor(Color.LTGRAY);
        for (int i = 0; i < xVals.size(); i += step) {
            canvas.drawText(xVals.get(i), xCenter(i), content.bottom + mTextPaint.getFontSpacing(), mTextPaint);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(xCenter(i), content.top, xCenter(i), content.bottom, mRenderPaint);
            }
        }
    }
}
