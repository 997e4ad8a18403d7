/*
 * Shows a three-column grid of toggleable news types and reports the current set of selected types
 * to a listener. It can appear either as an alert dialog or embedded in a parent layout. Each
 * toggle from the adapter updates the selection set, and that same set object is passed to the
 * listener, so the receiver holds a live reference rather than a copy.
 */
package eu.dalbetix.app.portal.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.NewsFilterItem;
import eu.dalbetix.sdk.internal.ui.adapter.ITPToggleAdapter;
import eu.dalbetix.sdk.internal.ui.widget.ITPSpacingItemDecoration;
import eu.dalbetix.sdk.model.ITNews;

import java.util.HashSet;
import java.util.Set;

public class NewsFilterFragment extends DialogFragment implements ITPToggleAdapter.OnToggleListener<NewsFilterItem> {
    private OnFilterChangeListener mListener;
    private AlertDialog mDialog;

    private Set<ITNews.Type> mSelectedTypes = new HashSet<>();

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        mListener = listener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog and its view are built once and reused on later calls. Because the view is
        // handed to the dialog instead of being returned from onCreateView, onViewCreated is
        // called here by hand to wire up the list.
        if (mDialog == null) {
            final View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_news_filter, null);

            mDialog = new AlertDialog
                    .Builder(getContext(), R.style.IntentTheme_Dialog_Alert)
                    .setPositiveButton(android.R.string.ok, null)
                    .setTitle(R.string.filters)
                    .setView(rootView)
                    .create();

            onViewCreated(rootView, savedInstanceState);
        }

        return mDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In dialog mode the superclass returns no view, so the dialog supplies it; when embedded,
        // the layout is inflated here and the framework then calls onViewCreated.
        return getShowsDialog() ? super.onCreateView(inflater, container, savedInstanceState) : inflater.inflate(R.layout.fragment_news_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.news_filter_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new ITPSpacingItemDecoration(getContext().getResources().getDimension(R.dimen.itp_recycler_item_offset)));

        ITPToggleAdapter<NewsFilterItem> adapter = new ITPToggleAdapter<>();
        adapter.setItems(NewsFilterItem.fromNewsTypes());
        adapter.setOnToggleListener(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onToggle(ITPToggleAdapter<NewsFilterItem> adapter, NewsFilterItem item, int position) {
        // With no listener set, the toggle is ignored and the selection set stays unchanged.
        if (mListener != null) {
            if (item.isSelected()) {
                mSelectedTypes.add(item.type);
            } else {
                mSelectedTypes.remove(item.type);
            }
            mListener.onFilterChange(mSelectedTypes);
        }
    }


    // Interface

    public interface OnFilterChangeListener {
        void onFilterChange(Set<ITNews.Type> selectedTypes);
    }

}
