package eu.dalbetix.sdk.internal.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.dalbetix.sdk.internal.R;
import eu.dalbetix.sdk.internal.model.ITPToggleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} of toggle cells: each cell shows an item's icon and label, and a tap
 * flips the item's selected state.
 *
 * @param <T> the type of the items
 */
public class ITPToggleAdapter<T extends ITPToggleItem> extends RecyclerView.Adapter<ITPToggleAdapter.ViewHolder> {

    private List<T> mItems = new ArrayList<>();
    private OnToggleListener<T> mListener;

    /**
     * Replaces the items shown; the list is kept, not copied.
     *
     * @param items the items to show
     */
    public void setItems(List<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * @param listener told after each tap, once the item's selected state has been flipped
     */
    public void setOnToggleListener(OnToggleListener<T> listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itp_item_toggle, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final T item = mItems.get(position);
        final Context context = holder.itemView.getContext();

        holder.iconImageView.setImageResource(item.getIconResource(context));
        holder.labelTextView.setText(item.getLabel(context));
        // Unselected cells are dimmed.
        holder.itemView.setSelected(item.isSelected());
        holder.itemView.setAlpha(item.isSelected() ? 1f : 0.4f);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position, since the one bound may be stale by now.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                T toggled = mItems.get(adapterPosition);
                toggled.setSelected(!toggled.isSelected());
                notifyItemChanged(adapterPosition);
                if (mListener != null) {
                    mListener.onToggle(ITPToggleAdapter.this, toggled, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Receives each toggle; the item already holds its new selected state.
     */
    public interface OnToggleListener<T extends ITPToggleItem> {
        void onToggle(ITPToggleAdapter<T> adapter, T item, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImageView;
        TextView labelTextView;

        ViewHolder(View v) {
            super(v);
            iconImageView = (ImageView) v.findViewById(R.id.itp_toggle_image_icon);
            labelTextView = (TextView) v.findViewById(R.id.itp_toggle_text_label);
        }
    }
}
