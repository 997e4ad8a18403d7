/*
 * Shows a compact, read-only card for each classified ad: tinted category icon, localized category
 * title, relative creation date, an optional info line and the ad text. The info line summarizes
 * replies to the user's own ads or marks ads the user has replied to. The text is limited to one
 * line when the info line shows and two otherwise. Data comes in through setAds and
 * setAdsCategories, callers read ads back by position with getItemAt, and no click handling is set
 * up here.
 */
package eu.dalbetix.app.portal.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.util.Resources;
import eu.dalbetix.sdk.model.ITClassifiedAd;
import eu.dalbetix.sdk.model.ITClassifiedAdCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DashboardAdAdapter extends RecyclerView.Adapter<DashboardAdAdapter.ViewHolder> {

    private List<ITClassifiedAdCategory> mAdsCategories = new ArrayList<>();
    private List<ITClassifiedAd> mAds = new ArrayList<>();

    /**
     * position must be a valid index into the current list.
     */
    public ITClassifiedAd getItemAt(int position) {
        return mAds.get(position);
    }

    public void setAds(List<ITClassifiedAd> ads) {
        mAds.clear();
        mAds.addAll(ads);
        notifyDataSetChanged();
    }

    public void setAdsCategories(List<ITClassifiedAdCategory> categories) {
        mAdsCategories.clear();
        mAdsCategories.addAll(categories);
        // Categories only change titles, so a refresh is needed only when ads are shown.
        if (getItemCount() > 0) {
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dashboard_ad, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ITClassifiedAd ad = mAds.get(position);

        Context context = holder.itemView.getContext();

        // Icon
        Drawable iconDrawable = ContextCompat.getDrawable(context,
                Resources.getAdCategoryIconResource(context, ad.category)).mutate();
        // The icon was mutated above, so tinting it does not affect other uses of the same
        // resource.
        iconDrawable.setColorFilter(ContextCompat.getColor(context, R.color.accent),
                PorterDuff.Mode.MULTIPLY);
        holder.imageView.setImageDrawable(iconDrawable);

        // Title
        holder.titleTextView.setText(getCategoryLabel(ad.category));

        // Date
        holder.dateTextView.setText(DateUtils.getRelativeDateTimeString(context, ad.creationDate,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));

        // Content
        int repliesCount = ad.replies.size();
        // An own ad with replies takes precedence over hasMyReply; at most one info text is shown.
        if (ad.isMine && repliesCount > 0) {
            String firstReplyContactName = ad.replies.get(0).contactName;
            String infoText;
            // One reply shows that contact's name; more show the first name plus how many others,
            // so 3 replies give quantity 2 with arguments (first name, 2).
            if (repliesCount == 1) {
                infoText = context.getString(R.string.ad_reply_name, firstReplyContactName);
            } else {
                infoText = context.getResources().getQuantityString(
                        R.plurals.ad_replies_count, repliesCount - 1, firstReplyContactName, repliesCount - 1);
            }

            Drawable infoDrawable = ContextCompat.getDrawable(context, R.drawable.ic_action_like).mutate();
            infoDrawable.setColorFilter(ContextCompat.getColor(context, R.color.accent),
                    PorterDuff.Mode.MULTIPLY);

            holder.infoTextView.setCompoundDrawablesWithIntrinsicBounds(infoDrawable, null, null, null);
            holder.infoTextView.setText(infoText);
            holder.infoTextView.setVisibility(View.VISIBLE);

            // Content shrinks to one line while the info line is visible and gets two lines
            // without it.
            holder.contentTextView.setMaxLines(1);
        } else if (ad.hasMyReply) {
            Drawable infoDrawable = ContextCompat.getDrawable(context, R.drawable.ic_action_favorite).mutate();
            infoDrawable.setColorFilter(ContextCompat.getColor(context, R.color.accent),
                    PorterDuff.Mode.MULTIPLY);

            holder.infoTextView.setCompoundDrawablesWithIntrinsicBounds(infoDrawable, null, null, null);
            holder.infoTextView.setText(R.string.ad_has_my_reply);
            holder.infoTextView.setVisibility(View.VISIBLE);

            holder.contentTextView.setMaxLines(1);
        } else {
            holder.infoTextView.setVisibility(View.GONE);
            holder.contentTextView.setMaxLines(2);
        }

        // Visibility is set in both branches because holders are reused for other ads.
        if (TextUtils.isEmpty(ad.text)) {
            holder.contentTextView.setVisibility(View.GONE);
        } else {
            holder.contentTextView.setText(ad.text);
            holder.contentTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mAds.size();
    }

    /**
     * Returns the first non-empty label for the device language among categories with a matching
     * key, else the raw key.
     */
    private String getCategoryLabel(String categoryKey) {
        for (ITClassifiedAdCategory category : mAdsCategories) {
            if (TextUtils.equals(category.key, categoryKey)) {
                String label = category.labels.get(Locale.getDefault().getLanguage());
                if (!TextUtils.isEmpty(label)) {
                    return label;
                }
            }
        }
        return categoryKey;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter; views are looked
     * up once here and reused on every bind.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView titleTextView;
        public TextView dateTextView;
        public TextView infoTextView;
        public TextView contentTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.item_dashboard_ad_image);
            titleTextView = (TextView) itemView.findViewById(R.id.item_dashboard_ad_text_title);
            dateTextView = (TextView) itemView.findViewById(R.id.item_dashboard_ad_text_date);
            infoTextView = (TextView) itemView.findViewById(R.id.item_dashboard_ad_text_info);
            contentTextView = (TextView) itemView.findViewById(R.id.item_dashboard_ad_text_content);
        }
    }
}
