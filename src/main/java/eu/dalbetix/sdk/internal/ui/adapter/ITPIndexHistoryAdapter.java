/*
 * Shows a list of ITPIndex readings in a RecyclerView, one inflated row per index. Each row shows
 * an energy icon, a date, a pending-sync marker, a sponsor logo and one colored text per value.
 * The adapter keeps its own list: setIndexes and clearIndexes replace it and refresh every row.
 * setUser also refreshes, because the user decides whether sponsor logos appear. ViewHolder looks
 * up each row view once, and any of them may be absent from the chosen layout, so each is bound
 * only if found. This lets callers pass their own layout id.
 */
package eu.dalbetix.sdk.internal.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.dalbetix.sdk.internal.R;
import eu.dalbetix.sdk.internal.model.ITPEnergy;
import eu.dalbetix.sdk.internal.model.ITPIndex;
import eu.dalbetix.sdk.internal.model.ITPTags;
import eu.dalbetix.sdk.internal.ui.widget.ITPCircleImageView;
import eu.dalbetix.sdk.internal.util.ITPResources;
import eu.dalbetix.sdk.model.ITUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ITPIndexHistoryAdapter extends RecyclerView.Adapter<ITPIndexHistoryAdapter.ViewHolder> {

    /**
     * Shared by every row, so the sponsor icons are cached in memory and on disk and are not
     * fetched again when recycled rows are rebound.
     */
    private final DisplayImageOptions imageOpts = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    private List<ITPIndex> mIndexList = new ArrayList<>();
    /**
     * Default row layout; the second constructor replaces it, and the replacement may leave out
     * any of the ids ViewHolder looks up.
     */
    private int mItemLayoutResId = R.layout.itp_item_index_history;
    private ITUser mUser;

    public ITPIndexHistoryAdapter() {
        super();
    }

    public ITPIndexHistoryAdapter(int itemLayoutResId) {
        this();
        mItemLayoutResId = itemLayoutResId;
    }

    public void clearIndexes() {
        mIndexList.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen; null just empties it.
     */
    public void setIndexes(List<ITPIndex> data) {
        mIndexList.clear();
        if (data != null) {
            mIndexList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setUser(ITUser user) {
        // Stored only for displaySponsorImageView, which compares this user's domain against each
        // index sponsor.
        mUser = user;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(mItemLayoutResId, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ITPIndex index = mIndexList.get(position);
        final Context context = holder.itemView.getContext();

        if (holder.energyImageView != null) {
            holder.energyImageView.setFillColor(ITPEnergy.getColor(context, index.energy));
            holder.energyImageView.setImageResource(ITPEnergy.getIconResource(context, index.energy));
            holder.energyImageView.setContentDescription(ITPEnergy.getLabel(context, index.energy));
        }

        if (holder.dateTextView != null) {
            // Passes the timestamp to DateUtils, which reads it as epoch milliseconds, and shows
            // both date and time with a short month name.
            holder.dateTextView.setText(DateUtils.formatDateTime(context, index.timestamp, DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_ABBREV_MONTH));
        }

        if (holder.syncImageView != null) {
            // GONE rather than INVISIBLE, so a synced row keeps no empty space for the marker.
            holder.syncImageView.setVisibility(index.needSync() ? View.VISIBLE : View.GONE);
        }

        if (holder.sponsorImageView != null) {

            if (displaySponsorImageView(index)) {
                ImageLoader.getInstance().displayImage(ITPResources.getDomainIconUrl(index.sponsor),
                        holder.sponsorImageView,
                        imageOpts);
                holder.sponsorImageView.setVisibility(View.VISIBLE);
            } else {
                holder.sponsorImageView.setVisibility(View.GONE);
                // Holders are recycled, so the logo loaded for an earlier index is dropped and
                // cannot reappear if the view is shown again.
                holder.sponsorImageView.setImageDrawable(null);
            }
        }

        if (holder.valuesView != null) {
            bindValues(index, holder);
        }
    }

    private void bindValues(ITPIndex index, ViewHolder holder) {
        // The same container is reused across bindings, so the previous index's texts are removed
        // first; without this each rebind would append more values.
        holder.valuesView.removeAllViews();
        for (Map.Entry<String,Number> entry : index.values.entrySet()) {
            final String activityKey = entry.getKey();
            final Number value = entry.getValue();

            // A null value makes no text view at all, so that activity is left out of the row.
            if (value == null) {
                continue;
            }

            TextView textView = createValueTextView(holder.valuesView.getContext(), activityKey, value.doubleValue(), index.unitKey);

            holder.valuesView.addView(textView);
        }
    }

    private TextView createValueTextView(final Context context, final String activityKey, final double value, final String unitKey) {
        final TextView textView = new TextView(context);
        // The cast truncates toward zero, so 12.9 shows as 12 and -3.7 as -3; the unit's short
        // label fills the string's second argument.
        textView.setText(context.getString(R.string.index_value, (int) value, ITPTags.getShortLabel(context, unitKey)));
        textView.setTextColor(getValueTextColor(context, activityKey));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        return textView;
    }

    private int getValueTextColor(Context context, String activityKey) {
        int color;

        // TextUtils.equals accepts null keys; every key other than the two water keys gets the
        // tertiary text color.
        if (TextUtils.equals(activityKey, ITPEnergy.WATER_COLD)) {
            color = ContextCompat.getColor(context, R.color.material_blue);
        } else if (TextUtils.equals(activityKey, ITPEnergy.WATER_HOT)) {
            color = ContextCompat.getColor(context, R.color.material_red);
        } else {
            color = ContextCompat.getColor(context, android.R.color.tertiary_text_light);
        }

        return color;
    }

    private boolean displaySponsorImageView(final ITPIndex index) {
        // The logo is hidden when there is no sponsor, or when a known home-account user's domain
        // equals the sponsor. For example, a home user with domain "a" hides sponsor "a" and shows
        // sponsor "b"; with no user set, any non-empty sponsor is shown.
        return !TextUtils.isEmpty(index.sponsor)
                && (mUser == null || !mUser.isHomeAccount() || !TextUtils.equals(mUser.domain, index.sponsor));
    }

    @Override
    public int getItemCount() {
        return mIndexList.size();
    }

    /**
     * Each field is null when the layout lacks its id; onBindViewHolder checks every one before
     * use.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ITPCircleImageView energyImageView;
        ImageView syncImageView;
        ImageView sponsorImageView;
        TextView  dateTextView;
        ViewGroup valuesView;

        ViewHolder(View v) {
            super(v);

            energyImageView  = (ITPCircleImageView) v.findViewById(R.id.itp_image_icon);
            sponsorImageView = (ImageView) v.findViewById(R.id.itp_image_sponsor);
            valuesView       = (ViewGroup) v.findViewById(R.id.itp_layout_index_values);
            dateTextView     = (TextView)  v.findViewById(R.id.itp_text_date);
            syncImageView    = (ImageView) v.findViewById(R.id.itp_image_sync);
        }

    }
}
