/*
 * Shows news items as one fixed row layout in a RecyclerView for the dashboard. setNews replaces
 * the adapter's own list and redraws every row. onBindViewHolder reads the item at the bound
 * position and fills the row: an icon chosen by news type and tinted with the accent color, the
 * title, and then either an event line (time and place, bold) or a relative date plus the news
 * text flattened to plain text. getItemAt lets callers map a clicked position back to its news.
 */
package eu.dalbetix.app.portal.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.util.Resources;
import eu.dalbetix.sdk.model.ITNews;

import java.util.ArrayList;
import java.util.List;

public class DashboardNewsAdapter extends RecyclerView.Adapter<DashboardNewsAdapter.ViewHolder> {

    private List<ITNews> mNews;

    public DashboardNewsAdapter() {
        mNews = new ArrayList<>();
    }

    /**
     * Valid only for 0 to getItemCount() - 1; any other position makes the list throw
     * IndexOutOfBoundsException.
     */
    public ITNews getItemAt(int position) {
        return mNews.get(position);
    }

    public void setNews(List<ITNews> news) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not shown until setNews is called again; an empty list clears the dashboard.
        mNews.clear();
        mNews.addAll(news);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_news, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ITNews news = mNews.get(position);

        Context context = holder.itemView.getContext();
        // mutate() gives this row its own drawable state, so the color filter below does not tint
        // other users of the same icon resource.
        Drawable iconDrawable = ContextCompat.getDrawable(context, Resources.getNewsIconResource(context, news.type))
                .mutate();
        iconDrawable.setColorFilter(ContextCompat.getColor(context, R.color.accent), PorterDuff.Mode.MULTIPLY);
        holder.imageView.setImageDrawable(iconDrawable);

        holder.titleTextView.setText(news.title);

        // Rows are recycled, so both branches set the date text and the typeface; without that an
        // event row could keep a date, or a news row a bold font, from an earlier bind.
        if (news.type == ITNews.Type.EVENT) {
            holder.dateTextView.setText("");
            holder.contentTextView.setTypeface(null, Typeface.BOLD);
            // With minute resolution and a one-week transition, an event three hours away reads as
            // a relative time, while one two weeks away is shown as a date.
            holder.contentTextView.setText(context.getString(R.string.event_description,
                    DateUtils.getRelativeDateTimeString(context, news.eventTimestamp, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0), news.eventLocation));
        } else {
            holder.dateTextView.setText(DateUtils.getRelativeDateTimeString(context, news.timestamp, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
            holder.contentTextView.setTypeface(null, Typeface.NORMAL);
            // toString() drops the spans that fromHtml builds, so tags are removed and only plain
            // text is shown, with no bold or links.
            holder.contentTextView.setText(Html.fromHtml(news.text).toString());
        }
    }

    @Override
    public int getItemCount() {
        return mNews.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView titleTextView;
        public TextView dateTextView;
        public TextView contentTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.item_dashboard_news_image);
            titleTextView = (TextView) itemView.findViewById(R.id.item_dashboard_news_text_title);
            dateTextView = (TextView) itemView.findViewById(R.id.item_dashboard_news_text_date);
            contentTextView = (TextView) itemView.findViewById(R.id.item_dashboard_news_text_content);
        }
    }
}
