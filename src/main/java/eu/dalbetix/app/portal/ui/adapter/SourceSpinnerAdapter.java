package eu.dalbetix.app.portal.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.dalbetix.app.portal.model.SourceType;

/**
 * Spinner adapter of the data sources, in enum order: a position is a {@link SourceType} ordinal.
 * Each row shows the source's icon, when it has one, and its label.
 */
public class SourceSpinnerAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return SourceType.values().length;
    }

    @Override
    public SourceType getItem(int position) {
        return SourceType.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        SourceType sourceType = getItem(position);
        textView.setText(sourceType.getLabel(context));
        textView.setCompoundDrawablesWithIntrinsicBounds(sourceType.getDrawable(context), null, null, null);
        return textView;
    }
}
