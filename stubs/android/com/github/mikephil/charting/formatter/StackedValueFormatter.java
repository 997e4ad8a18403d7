/*
 * Stand-in for MPAndroidChart's StackedValueFormatter (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Labels stacked bars: every stack value, or only the stack's total at its top value.
 */
public class StackedValueFormatter implements ValueFormatter {

    private boolean mDrawWholeStack;
    private String mAppendix;
    private DefaultValueFormatter mFormat;

    /** Creates a formatter: all stack values or only the total, with the appendix and decimals. */
    public StackedValueFormatter(boolean drawWholeStack, String appendix, int decimals) {
        mDrawWholeStack = drawWholeStack;
        mAppendix = appendix;
        mFormat = new DefaultValueFormatter(decimals);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        float[] vals = entry instanceof BarEntry ? ((BarEntry) entry).getVals() : null;
        if (!mDrawWholeStack && vals != null) {
            // Only the top value of the stack is labelled, with the total.
            if (value != vals[vals.length - 1]) {
                return "";
            }
            value = entry.getVal();
        }
        return mFormat.getFormattedValue(value, entry, dataSetIndex, viewPortHandler) + mAppendix;
    }
}
