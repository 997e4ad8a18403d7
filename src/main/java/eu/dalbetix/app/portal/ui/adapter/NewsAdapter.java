/*
 * Shows news in a RecyclerView with two row layouts, one for events and one for other news;
 * getItemViewType picks the type and onCreateViewHolder inflates the matching layout. Event rows
 * show a calendar-style month and day, a relative time and a location; other rows show a tinted
 * type icon and a relative date. highlightNewsWithIds records the positions of news whose ids are
 * given. The next bind of each recorded position plays a one-second background fade and removes
 * the position, so the fade plays once. setNews clears the recorded positions, because they point
 * into the list it replaces.
 */
package eu.dalbetix.app.portal.ui.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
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
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    /**
     * Returned by getItemViewType and read by onCreateViewHolder, which inflates the event layout
     * only for TYPE_EVENT.
     */
    private static final int TYPE_DEFAULT = 1, TYPE_EVENT = 2;

    //region Data
    private List<ITNews> mNews;
    /**
     * Positions, not ids, are stored, so they only stay valid while the list is not replaced:
     * setNews drops them.
     */
    private List<Integer> mHighlightPositions;
    //endregion

    public NewsAdapter() {
        mNews = new ArrayList<>();
        mHighlightPositions = new ArrayList<>();
    }

    public void highlightNewsWithIds(List<String> ids) {
        // Each shown item is checked against the id list, a linear lookup per item, so the cost
        // grows with items times ids; ids not shown are ignored.
        for(int i=0; i<getItemCount(); i++) {
            ITNews news = mNews.get(i);
            if(ids.contains(news.id)) {
                mHighlightPositions.add(i);
            }
        }
        // A full rebind makes RecyclerView call onBindViewHolder for visible rows, which is where
        // highlighted rows start their fade.
        notifyDataSetChanged();
    }

    /**
     * The news' position among the news shown, -1 when it is not shown.
     */
    public int indexOf(ITNews news) {
        return mNews.indexOf(news);
    }

    //region Accessors
    public void setNews(List<ITNews> news) {
        mNews.clear();
        mNews.addAll(news);
        mHighlightPositions.clear();
        notifyDataSetChanged();
    }
    //endregion

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same ViewHolder class serves both layouts; any view a layout lacks is looked up by
        // id and left null.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType == TYPE_EVENT ? R.layout.item_news_event : R.layout.item_news_default, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        final ITNews news = mNews.get(position);

        holder.titleTextView.setText(news.title);
        // Turning newlines into <br> keeps the line breaks, since HTML parsing would otherwise
        // collapse them into spaces.
        holder.textTextView.setText(Html.fromHtml(news.text.replace("\n", "<br>")));

        if (news.type == ITNews.Type.EVENT) {
            // The calendar uses the default time zone and locale, so an event on the 5th of March
            // shows "Mar" and "5" under an English locale.
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(news.eventTimestamp);
            holder.calendarMonthTextView.setText(c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
            holder.calendarDayTextView.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
            holder.dateTextView.setText(DateUtils.getRelativeDateTimeString(context, news.eventTimestamp, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
            holder.locationTextView.setText(news.eventLocation);
        } else {
            Drawable iconDrawable = ContextCompat.getDrawable(context, Resources.getNewsIconResource(context, news.type))
                    .mutate();
            iconDrawable.setColorFilter(ContextCompat.getColor(context, R.color.accent), PorterDuff.Mode.MULTIPLY);
            holder.iconImageView.setImageDrawable(iconDrawable);
            holder.dateTextView.setText(DateUtils.getRelativeDateTimeString(holder.itemView.getContext(), news.timestamp, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
        }

        // Animate item if necessary
        if(mHighlightPositions.contains(position)) {
            // The cast picks List.remove(Object), which removes the value; remove(int) would
            // remove by index instead.
            mHighlightPositions.remove((Integer) position);
            Integer colorFrom = ContextCompat.getColor(context, R.color.cardview_shadow_start_color);
            // 0 is fully transparent in ARGB, so ArgbEvaluator fades each channel from the shadow
            // color down to nothing.
            Integer colorTo = 0;
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Runs on each animation frame and sets the current interpolated color on the
                    // row's content view.
                    holder.contentView.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.setDuration(1000).start();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only EVENT gets its own type; every other news type shares the default layout.
        ITNews news = mNews.get(position);
        return news.type == ITNews.Type.EVENT ? TYPE_EVENT : TYPE_DEFAULT;
    }

    @Override
    public int getItemCount() {
        return mNews.size();
    }

    /**
     * Static, so holders keep only their views and no reference to the adapter.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        //region Views
        private View contentView;
        private ImageView iconImageView;
        private TextView titleTextView;
        private TextView dateTextView;
        private TextView locationTextView;
        private TextView textTextView;
        private TextView calendarMonthTextView;
        private TextView calendarDayTextView;
        //endregion

        public ViewHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.item_news_layout_content);
            iconImageView = (ImageView) itemView.findViewById(R.id.item_news_image_icon);
            titleTextView = (TextView) itemView.findViewById(R.id.item_news_text_title);
            dateTextView = (TextView) itemView.findViewById(R.id.item_news_text_date);
            locationTextView = (TextView) itemView.findViewById(R.id.item_news_text_location);
            textTextView = (TextView) itemView.findViewById(R.id.item_news_text_summary);
            calendarMonthTextView = (TextView) itemView.findViewById(R.id.item_news_text_calendar_month);
            calendarDayTextView = (TextView) itemView.findViewById(R.id.item_news_text_calendar_day);
        }
    }
}
