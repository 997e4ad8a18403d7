/*
 * Lists contacts sorted by name and reports taps on a row or on its delete button to a listener.
 * The adapter keeps its own sorted copy: setContacts re-sorts the whole list, addContact appends,
 * re-sorts and returns where the contact landed, and removeContact returns the index it had. Each
 * bound row and its delete button carry the contact as a tag, which the shared click handler reads
 * to pick the callback.
 */
package eu.dalbetix.app.portal.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.sdk.model.ITContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
     */
    private static final Comparator<ITContact> COMPARATOR = new Comparator<ITContact>() {
        @Override
        public int compare(ITContact c1, ITContact c2) {
            return c1.name.compareTo(c2.name);
        }
    };

    private List<ITContact> mContacts = new ArrayList<>();

    private OnContactEventListener mListener;

    public void clear() {
        mContacts.clear();
        notifyDataSetChanged();
    }

    /**
     * The index is looked up after sorting; adding Bob to [Ann, Cid] returns 1.
     */
    public int addContact(ITContact contact) {
        mContacts.add(contact);
        Collections.sort(mContacts, COMPARATOR);
        int index = mContacts.indexOf(contact);
        notifyItemInserted(index);
        return index;
    }

    public int removeContact(ITContact contact) {
        // If the contact is absent index is -1: nothing is removed and the list is not told.
        int index = mContacts.indexOf(contact);
        if (mContacts.remove(contact)) {
            notifyItemRemoved(index);
        }
        return index;
    }

    public void setContacts(List<ITContact> contacts) {
        mContacts.clear();
        mContacts.addAll(contacts);
        Collections.sort(mContacts, COMPARATOR);
        notifyDataSetChanged();
    }

    public void setOnContactEventListener(OnContactEventListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Row clicks and delete clicks share onClick, which tells them apart by view id.
        vh.itemView.setOnClickListener(this);
        vh.deleteButton.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ITContact contact = mContacts.get(position);

        holder.itemView.setTag(contact);

        holder.nameTextView.setText(contact.name);
        holder.numberTextView.setText(contact.number);

        holder.deleteButton.setTag(contact);
        // Only private contacts offer deletion; INVISIBLE keeps the button's space so all rows
        // keep the same layout.
        holder.deleteButton.setVisibility(
                contact.visibility == ITContact.Visibility.PRIVATE ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // The row and its delete button are tagged with the same contact during binding.
            ITContact contact = (ITContact) view.getTag();
            if (view.getId() == R.id.contact_button_delete) {
                mListener.onContactDeleted(contact);
            } else {
                mListener.onContactSelected(contact);
            }
        }
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;
        private TextView numberTextView;
        private ImageButton deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);

            nameTextView = (TextView) itemView.findViewById(R.id.contact_text_name);
            numberTextView = (TextView) itemView.findViewById(R.id.contact_text_number);
            deleteButton = (ImageButton) itemView.findViewById(R.id.contact_button_delete);
        }
    }

    public interface OnContactEventListener {

        void onContactSelected(ITContact contact);

        void onContactDeleted(ITContact contact);
    }
}
