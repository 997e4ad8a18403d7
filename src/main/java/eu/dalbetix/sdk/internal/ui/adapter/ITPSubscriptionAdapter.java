/*
 * Lists ITSubscription entries in a RecyclerView and reports user actions to one
 * OnSubscriptionChangeListener. The row layout sets the mode. When it has the types text view, the
 * row shows which channels are active, and a tap on the row asks the listener to show that
 * subscription. When it has both check boxes, each box toggles email or push through
 * onCheckedChanged. In both modes the bound subscription is stored as the view tag, which is how
 * the shared click and check handlers know which item was used. Toggling changes no list data;
 * updateItem puts the new subscription in place and refreshes that row.
 */
package eu.dalbetix.sdk.internal.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import eu.dalbetix.sdk.internal.R;
import eu.dalbetix.sdk.internal.model.ITPSubscription;
import eu.dalbetix.sdk.model.ITSubscription;

import java.util.ArrayList;
import java.util.List;

public class ITPSubscriptionAdapter extends RecyclerView.Adapter<ITPSubscriptionAdapter.ViewHolder>
                                    implements View.OnClickListener,
                                    CompoundButton.OnCheckedChangeListener {

    /**
     * The enable argument carries the box's new checked state.
     */
    public interface OnSubscriptionChangeListener {
        void onPushSubscriptionChange(ITSubscription subscription, boolean enable);
        void onEmailSubscriptionChange(ITSubscription subscription, boolean enable);
        void onShowSubscription(ITSubscription subscription);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView labelTextView;
        public TextView handsetTypesTextView; // if displayed on a phone
        public CheckBox tabletEmailCheckBox; // if displayed on a tablet
        public CheckBox tabletPushCheckBox;  // if displayed on a tablet


        public ViewHolder(View itemView) {
            super(itemView);

            labelTextView         = (TextView) itemView.findViewById(R.id.text_subscription);
            handsetTypesTextView = (TextView) itemView.findViewById(R.id.text_types);
            tabletEmailCheckBox   = (CheckBox) itemView.findViewById(R.id.checkbox_email);
            tabletPushCheckBox    = (CheckBox) itemView.findViewById(R.id.checkbox_push);
        }

    }

    private OnSubscriptionChangeListener mListener;
    private List<ITSubscription> mSubscriptions = new ArrayList<>();

    /**
     * Returns the adapter's own list, so changes made through it are not followed by a refresh.
     */
    public List<ITSubscription> getItems() {
        return mSubscriptions;
    }


    public void setItems(List<ITSubscription> subscriptions) {
        mSubscriptions.clear();
        mSubscriptions.addAll(subscriptions);
        notifyDataSetChanged();
    }

    public void updateItem(ITSubscription subscription) {
        for (int i = 0; i < mSubscriptions.size(); i++) {
            // Rows are matched by category; only the first match is replaced, and an unknown
            // category changes nothing.
            if (mSubscriptions.get(i).category.equals(subscription.category)) {
                mSubscriptions.set(i, subscription);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setListener(OnSubscriptionChangeListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mSubscriptions.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itp_item_notification_subscription, parent, false);

        ViewHolder vh = new ViewHolder(v);
        // The row click is wired only in the text mode, since only that mode's binding tags
        // itemView with the subscription that onClick reads.
        if (vh.handsetTypesTextView != null) {
            vh.itemView.setOnClickListener(this);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ITSubscription subscription = getItems().get(position);
        Context context = holder.itemView.getContext();

        holder.labelTextView.setText(ITPSubscription.getLabel(context, subscription));

        if (holder.handsetTypesTextView != null) {
            // Read back by onClick to find the tapped subscription.
            holder.itemView.setTag(subscription);
            ArrayList<String> types = new ArrayList<>();
            if (subscription.emails != null && subscription.emails.length > 0) {
                types.add(context.getString(R.string.notifications_type_email));
            }
            if (subscription.push != null && subscription.push.length > 0) {
                types.add(context.getString(R.string.notifications_type_push));
            }

            // Both channels give their two labels joined by ", "; neither gives an empty string,
            // which selects the none label below.
            String typesString = TextUtils.join(", ", types);
            if (!TextUtils.isEmpty(typesString)) {
                holder.handsetTypesTextView.setText(typesString);
            } else {
                holder.handsetTypesTextView.setText(context.getString(R.string.notifications_type_none));
            }
        }

        // The check-box mode needs both boxes; a layout with only one of them binds neither.
        if (holder.tabletEmailCheckBox != null && holder.tabletPushCheckBox != null) {
            holder.tabletEmailCheckBox.setTag(subscription);
            holder.tabletPushCheckBox.setTag(subscription);
            // Disable listeners to avoid unwanted calls to onCheckedChanged()
            holder.tabletEmailCheckBox.setOnCheckedChangeListener(null);
            holder.tabletPushCheckBox.setOnCheckedChangeListener(null);
            // Set the right checked value
            holder.tabletEmailCheckBox.setChecked(subscription.emails != null && subscription.emails.length > 0);
            // Push is checked only if this device is subscribed, not merely when the push array is
            // non-empty.
            holder.tabletPushCheckBox.setChecked(ITPSubscription.hasSubscribedToPushNotificationsWithThisDevice(context, subscription));
            // Enable listeners
            holder.tabletEmailCheckBox.setOnCheckedChangeListener(this);
            // Listeners are attached only after setChecked, so restoring a recycled box's state
            // does not call the listener.
            holder.tabletPushCheckBox.setOnCheckedChangeListener(this);

            // Disable the CheckBox if nothing is available
            holder.tabletEmailCheckBox.setEnabled(subscription.emails != null);
            // With the line above: a null array disables its box, while an empty non-null array
            // leaves it enabled but unchecked.
            holder.tabletPushCheckBox.setEnabled(subscription.push != null);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mListener != null) {
            // The tag was set in onBindViewHolder, so it is the subscription bound to this row at
            // the time of the change.
            ITSubscription subscription = (ITSubscription) buttonView.getTag();

            // One listener serves both boxes of every row, so the view id tells email from push.
            if (buttonView.getId() == R.id.checkbox_email) {
                mListener.onEmailSubscriptionChange(subscription, isChecked);
            } else if (buttonView.getId() == R.id.checkbox_push) {
                mListener.onPushSubscriptionChange(subscription, isChecked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Set in onBindViewHolder only in the text mode, which is the only mode where this
            // click listener is attached.
            ITSubscription subscription = (ITSubscription) v.getTag();
            mListener.onShowSubscription(subscription);
        }
    }
}
