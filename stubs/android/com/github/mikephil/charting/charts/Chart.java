/*
 * Stand-in for MPAndroidChart's Chart (a renderer, not rebuilt): the base of the plain chart views.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that keeps chart data and draws it with a legend, or its no-data text when it has none.
 * A tap on a drawn value selects it: the listener is told and the marker is drawn there.
 */
public abstract class Chart extends View {

    /** Which paint getPaint returns: the one of the no-data text. */
    public static final int PAINT_INFO = 7;

    protected ChartData mData;
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mNoDataText = "";
    private Legend mLegend = new Legend();
    private LegendRenderer mLegendRenderer = new LegendRenderer(mLegend);
    private Highlight[] mHighlights;
    private boolean mHighlightPerTap = true;
    private OnChartValueSelectedListener mSelectionListener;
    private MarkerView mMarkerView;

    /** Creates a chart in code. */
    public Chart(Context context) {
        this(context, null);
    }

    /** Creates a chart inflated from XML. */
    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInfoPaint.setColor(Color.GRAY);
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(dp(12));
    }

    /** Returns the paint of the no-data text for PAINT_INFO, otherwise null. */
    public Paint getPaint(int which) {
        return which == PAINT_INFO ? mInfoPaint : null;
    }

    /** Sets the text shown while the chart has no data. */
    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /** Has no effect here: no description is drawn. */
    public void setDescription(String description) {
    }

    /** Returns the legend. */
    public Legend getLegend() {
        return mLegend;
    }

    /** Returns the renderer that fills the legend from data. */
    public LegendRenderer getLegendRenderer() {
        return mLegendRenderer;
    }

    /** Sets the data, clears the selection and fills the legend. */
    public void setData(ChartData data) {
        mData = data;
        mHighlights = null;
        mLegendRenderer.computeLegend(data);
        invalidate();
    }

    /** Returns the data, or null. */
    public ChartData getData() {
        return mData;
    }

    /** Removes the data, so the no-data text shows. */
    public void clear() {
        mData = null;
        mHighlights = null;
        invalidate();
    }

    /** Fills the legend again from the data after it changed. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mLegendRenderer.computeLegend(mData);
        }
    }

    /** Selects the values, or nothing for null; the listener is not told. */
    public void highlightValues(Highlight[] highlights) {
        mHighlights = highlights;
        invalidate();
    }

    /** Whether a tap selects a value. */
    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    /** Sets the listener told of selections by tap. */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Sets the view drawn at the selected value. */
    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    /** Lays out the data area in mViewPortHandler from the view's size and the data. */
    protected abstract void computeContent();

    /** Draws the data (and axes). */
    protected abstract void drawData(Canvas canvas);

    /** Returns the value drawn at the point, or null. */
    protected abstract Highlight getHighlightAt(float x, float y);

    /** Returns the point where the value is drawn, as {x, y}. */
    protected abstract float[] getMarkerPosition(Highlight highlight);

    /** Converts dp to pixels. */
    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private boolean hasEntries() {
        return mData != null && mData.getEntryCount() > 0;
    }

    private Entry getEntry(Highlight highlight) {
        return mData.getDataSets().get(highlight.getDataSetIndex()).getEntryForXIndex(highlight.getXIndex());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasEntries()) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        computeContent();
        drawData(canvas);
        layoutLegend(canvas);
        if (mMarkerView != null && mHighlights != null) {
            for (Highlight highlight : mHighlights) {
                float[] position = getMarkerPosition(highlight);
                mMarkerView.refreshContent(getEntry(highlight), highlight);
                mMarkerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
                canvas.save();
                canvas.translate(position[0] + mMarkerView.getXOffset(position[0]), position[1] + mMarkerView.getYOffset(position[1]));
                mMarkerView.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view's own handling runs first, so a click listener still gets its clicks.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && mHighlightPerTap && hasEntries()) {
            computeContent();
            Highlight highlight = getHighlightAt(event.getX(), event.getY());
            mHighlights = highlight == null ? null : new Highlight[]{highlight};
            if (mSelectionListener != null && highlight == null) {
                mSelectionListener.onNothingSelected();
            } else if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(getEntry(highlight), highlight.getDataSetIndex(), highlight);
            }
            invalidate();
        }
        return true;
    }

    /** Draws a value label centered at x with its baseline at y, in the data's value style. */
    protected void drawValue(Canvas canvas, float value, Entry entry, int dataSetIndex, float x, float y) {
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        mTextPaint.setColor(mData.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mData.getValueFormatter().getFormattedValue(value, entry, dataSetIndex, mViewPortHandler), x, y, mTextPaint);
    }

    /**
     * Lays the legend out in centered rows at the bottom of the view (wrapped if enabled) and
     * draws it unless the canvas is null. Returns its height.
     */
    protected float layoutLegend(Canvas canvas) {
        String[] labels = mLegend.getLabels();
        int[] colors = mLegend.getColors();
        if (!mLegend.isEnabled() || labels.length == 0) {
            return 0;
        }
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float form = mTextPaint.getTextSize();
        float space = dp(mLegend.getXEntrySpace());
        float line = mTextPaint.getFontSpacing();

        float[] widths = new float[labels.length];
        int[] rows = new int[labels.length];
        List<Float> rowWidths = new ArrayList<>();
        float rowWidth = -space;
        for (int i = 0; i < labels.length; i++) {
            widths[i] = form * 1.5f + (labels[i] == null ? 0 : mTextPaint.measureText(labels[i]));
            if (mLegend.isWordWrapEnabled() && rowWidth > 0 && rowWidth + space + widths[i] > getWidth()) {
                rowWidths.add(rowWidth);
                rowWidth = -space;
            }
            rowWidth += space + widths[i];
            rows[i] = rowWidths.size();
        }
        rowWidths.add(rowWidth);
        float height = rowWidths.size() * line;

        if (canvas != null) {
            float x = 0;
            for (int i = 0; i < labels.length; i++) {
                if (i == 0 || rows[i] != rows[i - 1]) {
                    x = (getWidth() - rowWidths.get(rows[i])) / 2f;
                }
                float top = getHeight() - height + rows[i] * line;
                mRenderPaint.setColor(colors[i]);
                canvas.drawRect(x, top + (line - form) / 2, x + form, top + (line + form) / 2, mRenderPaint);
                if (labels[i] != null) {
                    canvas.drawText(labels[i], x + form * 1.5f, top + line - mTextPaint.descent(), mTextPaint);
                }
                x += widths[i] + space;
            }
        }
        return height;
    }
}
