/*
 * Stand-in for MPAndroidChart's DefaultValueFormatter (a renderer, not rebuilt).
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Formats values with a fixed number of decimals and grouped thousands, e.g. 1,234.5.
 */
public class DefaultValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    /** Creates a formatter with the number of decimals. */
    public DefaultValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("#,##0");
        for (int i = 0; i < digits; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        mFormat = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value);
    }
}
