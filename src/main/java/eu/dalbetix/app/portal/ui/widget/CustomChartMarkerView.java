/*
 * Shows a small text bubble above a highlighted chart entry, reading the label and values from the
 * Data object each entry carries as its payload. The chart calls refreshContent to set the text,
 * then getXOffset and getYOffset to place the view inside the chart's width.
 */
package eu.dalbetix.app.portal.ui.widget;

import android.annotation.SuppressLint;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import eu.dalbetix.app.portal.R;

import java.util.Arrays;
import java.util.List;

/**
 * Chart marker view displaying a text label for the highlighted value.
 */
@SuppressLint("ViewConstructor")
public class CustomChartMarkerView extends MarkerView {

    private TextView mTextView;
    private Chart    mChart;

    public CustomChartMarkerView(Chart chart) {
        super(chart.getContext(), R.layout.chart_marker);
        mChart = chart;
        mTextView = (TextView) findViewById(R.id.chart_marker_text);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Data data = (Data) e.getData();

        // Stack index -1 marks an unstacked entry and takes the first value; for values ["3","5"],
        // index 1 shows "5" and -1 shows "3". An index past the list leaves the previous text
        // shown.
        if (highlight.getStackIndex() < data.values.size()) {
            String value;

            if (highlight.getStackIndex() >= 0) {
                value = data.values.get(highlight.getStackIndex());
            } else {
                value = data.values.get(0);
            }

            mTextView.setText(getContext().getString(R.string.data_value_marker, data.label,
                    value));
        }
    }

    @Override
    public int getXOffset(float xpos) {
        int xOffset = -(getWidth() / 2);

        // Centers the marker on xpos, then clamps it: with width 100 and xpos 30, -50 would start
        // at -20, so the offset becomes -30 and the left edge sits at 0.
        if (xpos + xOffset < 0) {
            xOffset = -(int) xpos;
        } else if (xpos - xOffset > mChart.getWidth()) {
            // Reached when the right half overflows: width 100, chart 400, xpos 380 gives -(100 -
            // 20) = -80, so the marker spans 300 to 400.
            xOffset = -(int) (getWidth() - (mChart.getWidth() - xpos));
        }

        return xOffset;
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight()
                - (int) getContext().getResources().getDimension(R.dimen.chart_marker_y_offset);
    }

    public static class Data {

        public String label;

        public List<String> values;

        public Data() {

        }

        public Data(String label, String... values) {
            this.label = label;
            this.values = Arrays.asList(values);
        }

    }

}
