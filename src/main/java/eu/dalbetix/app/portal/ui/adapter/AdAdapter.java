/*
 * Shows classified ads in a RecyclerView as cards whose content depends on whether the ad is the
 * user's own. Own ads get delete, keep-when-expiring and one contact row per reply, and other ads
 * get a reply toggle. Callers supply ads and category definitions through the setters and the
 * insert and remove methods, and each call notifies the RecyclerView so it rebinds. Binding stores
 * the ad, its position and, for contact rows, the reply as view tags, and the one click handler
 * reads them back to route the click to the registered listener. Each ad's reply count is its view
 * type, so a holder is built with exactly that many reply rows.
 */
package eu.dalbetix.app.portal.ui.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.AdHelper;
import eu.dalbetix.app.portal.ui.util.Resources;
import eu.dalbetix.sdk.model.ITClassifiedAd;
import eu.dalbetix.sdk.model.ITClassifiedAdCategory;
import eu.dalbetix.sdk.model.ITClassifiedAdReply;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for every button in every card, so one handler serves all rows.
 */
public class AdAdapter extends RecyclerView.Adapter<AdAdapter.ViewHolder>
		implements View.OnClickListener {

	/**
	 * Used only to turn an ad's category key into a localized title; while empty, titles fall back
	 * to the raw key.
	 */
	private List<ITClassifiedAdCategory> mAdsCategories = new ArrayList<>();
	private List<ITClassifiedAd> mAds = new ArrayList<>();
	/**
	 * Adapter positions waiting to flash on their next bind; onBindViewHolder consumes an entry
	 * when it starts the animation.
	 */
	private List<Integer> mHighlightPositions = new ArrayList<>();

	private OnClassifiedAdEventListener mListener;

	/**
	 * Records the current index of each ad whose id is in ids; the full refresh then rebinds every
	 * row, which starts the flash for the recorded ones.
	 */
	public void highlightAdsWithIds(List<String> ids) {
		for (int i = 0; i < getItemCount(); i++) {
			ITClassifiedAd ad = mAds.get(i);
			if (ids.contains(ad.id)) {
				mHighlightPositions.add(i);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * position must lie in 0..size, as for List.add; later ads shift down by one and only the
	 * inserted row is announced.
	 */
	public void insertAd(int position, ITClassifiedAd ad) {
		mAds.add(position, ad);
		notifyItemInserted(position);
	}

	/**
	 * The ad's position among the ads shown, -1 when it is not shown.
	 */
	public int indexOf(ITClassifiedAd ad) {
		return mAds.indexOf(ad);
	}

	/**
	 * position must be a valid index; the ads after it move up by one.
	 */
	public void removeAd(int position) {
		mAds.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * The ads are copied into the adapter's own list, so later changes to the caller's list are
	 * not seen until setAds is called again.
	 */
	public void setAds(List<ITClassifiedAd> ads) {
		mAds.clear();
		mAds.addAll(ads);
		notifyDataSetChanged();
	}

	public void setAdsCategories(List<ITClassifiedAdCategory> categories) {
		mAdsCategories.clear();
		mAdsCategories.addAll(categories);
		// Categories only affect titles, so a refresh is needed only when some ad is already
		// shown.
		if (getItemCount() > 0) {
			notifyDataSetChanged();
		}
	}

	public void setOnClassifiedAdEventListener(OnClassifiedAdEventListener listener) {
		mListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_ad, parent, false);
		// viewType is the reply count from getItemViewType, so the holder is inflated with that
		// many reply rows.
		ViewHolder vh = new ViewHolder(v, viewType);
		vh.replyButton.setOnClickListener(this);
		vh.deleteButton.setOnClickListener(this);
		vh.keepButton.setOnClickListener(this);
		// Listeners are set once per holder; which ad a click belongs to is decided later from the
		// tags written during binding.
		for (ViewHolder.ReplyViewHolder replyHolder : vh.replyHolders) {
			replyHolder.contactButton.setOnClickListener(this);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		ITClassifiedAd ad = mAds.get(position);

		Context context = holder.itemView.getContext();

		// Icon
		Drawable iconDrawable = ContextCompat.getDrawable(context,
				Resources.getAdCategoryIconResource(context, ad.category)).mutate();
		// The mutate call above gives this card its own drawable state, so the accent color filter
		// does not carry over to other uses of the same icon resource.
		iconDrawable.setColorFilter(ContextCompat.getColor(context, R.color.accent),
				PorterDuff.Mode.MULTIPLY);
		holder.iconImageView.setImageDrawable(iconDrawable);

		// Title
		holder.titleTextView.setText(getCategoryLabel(ad.category));

		// Date
		holder.dateTextView.setText(DateUtils.getRelativeDateTimeString(context, ad.creationDate,
				DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));

		// Publisher
		if (ad.isMine) {
			holder.publisherTextView.setText(context.getString(R.string.ad_publisher_mine));
		} else {
			holder.publisherTextView.setText(context.getString(R.string.ad_publisher,
					ad.publisherName));
		}

		// Description
		if (TextUtils.isEmpty(ad.text)) {
			// GONE rather than INVISIBLE so an empty description takes no space; both branches set
			// visibility because a recycled holder keeps its last state.
			holder.descriptionTextView.setVisibility(View.GONE);
		} else {
			holder.descriptionTextView.setVisibility(View.VISIBLE);
			holder.descriptionTextView.setText(ad.text);
		}

		// Views shown in one branch are hidden in the other, since a holder may last have shown an
		// ad of the other kind.
		if (ad.isMine) {
			// My own ad
			holder.replyButton.setVisibility(View.GONE);

			holder.deleteButton.setVisibility(View.VISIBLE);
			// onClick reads these tags back and unboxes the position tag, so each button that
			// reaches onClick needs both.
			holder.deleteButton.setTag(R.id.tag_ad, ad);
			holder.deleteButton.setTag(R.id.tag_ad_position, position);

			// Replies
			if (!ad.replies.isEmpty()) {
				// The plural form follows the reply count, so 1 reply and 3 replies can pick
				// different texts.
				holder.repliesTextView.setText(context.getResources()
						.getQuantityText(R.plurals.ad_replies, ad.replies.size()));
				// holder.replyHolders has exactly ad.replies.size() entries because that count is
				// this row's view type, so get(i) finds a row for every reply.
				for (int i = 0; i < ad.replies.size(); i++) {
					final ITClassifiedAdReply reply = ad.replies.get(i);
					ViewHolder.ReplyViewHolder replyHolder = holder.replyHolders.get(i);
					replyHolder.contactTextView.setText(reply.contactName);
					replyHolder.contactButton.setTag(R.id.tag_ad, ad);
					replyHolder.contactButton.setTag(R.id.tag_ad_reply, reply);
					replyHolder.contactButton.setTag(R.id.tag_ad_position, position);
				}

				holder.repliesTextView.setVisibility(View.VISIBLE);
				holder.repliesLayout.setVisibility(View.VISIBLE);
			} else {
				holder.repliesTextView.setVisibility(View.GONE);
				holder.repliesLayout.setVisibility(View.GONE);
			}

			// Expiry
			long millisToExpiration = ad.expirationDate - System.currentTimeMillis();
			// AdHelper.willExpireSoon decides whether the notice and keep button show; the day
			// count below only shapes the text.
			if (AdHelper.willExpireSoon(ad)) {
				// Integer division truncates: 2.5 days left gives 2, while 20 hours, or a date
				// already past (a negative count), falls to the today text.
				int expiryDays = (int) (millisToExpiration / DateUtils.DAY_IN_MILLIS);
				if (expiryDays > 0) {
					holder.expiryTextView.setText(context.getResources()
							.getQuantityString(R.plurals.ad_expiry, expiryDays, expiryDays));
				} else {
					holder.expiryTextView.setText(context.getResources()
							.getString(R.string.ad_expiry_today));
				}
				holder.expiryTextView.setVisibility(View.VISIBLE);
				holder.keepButton.setVisibility(View.VISIBLE);
				holder.keepButton.setTag(R.id.tag_ad, ad);
				holder.keepButton.setTag(R.id.tag_ad_position, position);
			} else {
				holder.expiryTextView.setVisibility(View.GONE);
				holder.keepButton.setVisibility(View.GONE);
			}
		} else {
			// Public ad
			holder.repliesLayout.setVisibility(View.GONE);
			holder.expiryTextView.setVisibility(View.GONE);

			holder.deleteButton.setVisibility(View.GONE);
			holder.keepButton.setVisibility(View.GONE);

			holder.replyButton.setVisibility(View.VISIBLE);
			holder.replyButton.setTag(R.id.tag_ad, ad);
			holder.replyButton.setTag(R.id.tag_ad_position, position);
			// An ad the user replied to shows the reply button in its active form: accent text and
			// a tinted favorite icon at its start.
			if (ad.hasMyReply) {
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_action_favorite)
						.mutate();
				drawable.setColorFilter(ContextCompat.getColor(context, R.color.accent), PorterDuff.Mode.MULTIPLY);
				holder.replyButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				holder.replyButton.setTextColor(ContextCompat.getColor(context, R.color.accent));
			} else {
				// Clearing the icon and restoring the default text color undoes an active form
				// left by a previous bind.
				holder.replyButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				holder.replyButton.setTextColor(ContextCompat.getColor(context, android.R.color.primary_text_light));
			}
		}

		// Highlight
		if (mHighlightPositions.contains(position)) {
			// Removed before animating so the flash plays only on this bind; the Integer cast
			// makes remove match by value instead of treating position as an index.
			mHighlightPositions.remove((Integer) position);

			// Fades the card background from the shadow color to transparent over one second, with
			// ArgbEvaluator blending the colors in between.
			Integer colorFrom = ContextCompat.getColor(
					context, R.color.cardview_shadow_start_color);
			Integer colorTo = Color.TRANSPARENT;
			ValueAnimator colorAnimation = ValueAnimator.ofObject(
					new ArgbEvaluator(), colorFrom, colorTo);
			colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					holder.contentView.setBackgroundColor((Integer) animator.getAnimatedValue());
				}
			});
			colorAnimation.setDuration(1000).start();
		}
	}

	@Override
	public int getItemCount() {
		return mAds.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The reply count doubles as view type, so rows with different reply counts never share a
		// holder and each holder's reply rows match its ad.
		return mAds.get(position).replies.size();
	}

	@Override
	public void onClick(View view) {
		// Clicks are dropped while no listener is registered.
		if (mListener != null) {
			// Only contact buttons carry a reply tag, so reply is null for the keep, delete and
			// reply buttons and is passed on only in the contact case.
			ITClassifiedAd ad = (ITClassifiedAd) view.getTag(R.id.tag_ad);
			ITClassifiedAdReply reply = (ITClassifiedAdReply) view.getTag(R.id.tag_ad_reply);
			int position = (int) view.getTag(R.id.tag_ad_position);
			switch (view.getId()) {
				case R.id.item_ad_button_keep:
					mListener.onKeepAd(ad, position);
					break;
				case R.id.item_ad_button_delete:
					mListener.onDeleteAd(ad, position);
					break;
				case R.id.item_ad_button_reply:
					mListener.onToggleReply(ad, position);
					break;
				case R.id.item_ad_reply_button_contact:
					mListener.onContactUser(ad, reply);
					break;
			}
		}
	}

	/**
	 * Returns the first non-empty label for the device language among categories with a matching
	 * key; if there is none, for example before categories arrive or for an untranslated language,
	 * the key itself is returned.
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
	 * Holds the card's views plus the reply rows built in the constructor; rows are never added or
	 * removed afterwards.
	 */
	protected static class ViewHolder extends RecyclerView.ViewHolder {

		private View contentView;
		private ImageView iconImageView;
		private TextView titleTextView;
		private TextView dateTextView;
		private TextView publisherTextView;
		private TextView descriptionTextView;

		private List<ReplyViewHolder> replyHolders = new ArrayList<>();
		private ViewGroup repliesLayout;
		private TextView repliesTextView;

		private TextView expiryTextView;

		private Button replyButton;
		private Button deleteButton;
		private Button keepButton;

		public ViewHolder(View itemView, int repliesCount) {
			super(itemView);

			contentView = itemView.findViewById(R.id.item_ad_layout_content);
			iconImageView = (ImageView) itemView.findViewById(R.id.item_ad_image_icon);
			titleTextView = (TextView) itemView.findViewById(R.id.item_ad_text_title);
			dateTextView = (TextView) itemView.findViewById(R.id.item_ad_text_date);
			publisherTextView = (TextView) itemView.findViewById(R.id.item_ad_text_publisher);
			descriptionTextView = (TextView) itemView.findViewById(R.id.item_ad_text_description);

			repliesLayout = (ViewGroup) itemView.findViewById(R.id.item_ad_layout_replies);
			repliesTextView = (TextView) itemView.findViewById(R.id.item_ad_text_replies);

			expiryTextView = (TextView) itemView.findViewById(R.id.item_ad_text_expiry);

			replyButton = (Button) itemView.findViewById(R.id.item_ad_button_reply);
			deleteButton = (Button) itemView.findViewById(R.id.item_ad_button_delete);
			keepButton = (Button) itemView.findViewById(R.id.item_ad_button_keep);

			LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());
			// Each reply row is appended to repliesLayout in order, so index i here lines up with
			// reply i when binding.
			for (int i = 0; i < repliesCount; i++) {
				View replyView = layoutInflater.inflate(R.layout.item_ad_reply, repliesLayout, false);
				repliesLayout.addView(replyView);
				replyHolders.add(new ReplyViewHolder(replyView));
			}
		}

		/**
		 * Extends RecyclerView.ViewHolder here only to keep a contact row's looked-up views
		 * together.
		 */
		private static class ReplyViewHolder extends RecyclerView.ViewHolder {

			private TextView contactTextView;
			private Button contactButton;

			public ReplyViewHolder(View itemView) {
				super(itemView);
				contactTextView = (TextView) itemView.findViewById(R.id.item_ad_reply_text_contact);
				contactButton = (Button) itemView.findViewById(R.id.item_ad_reply_button_contact);
			}
		}
	}

	/**
	 * Callbacks for the card buttons; position is the adapter index recorded when the card was
	 * bound.
	 */
	public interface OnClassifiedAdEventListener {

		void onKeepAd(ITClassifiedAd ad, int position);

		void onDeleteAd(ITClassifiedAd ad, int position);

		void onToggleReply(ITClassifiedAd ad, int position);

		void onContactUser(ITClassifiedAd ad, ITClassifiedAdReply reply);
	}
}
