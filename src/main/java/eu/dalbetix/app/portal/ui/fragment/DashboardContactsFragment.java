/*
 * A dashboard tile whose whole view opens the contacts screen on tap, recording an analytics event
 * each time.
 */
package eu.dalbetix.app.portal.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.activity.ContactsActivity;

public class DashboardContactsFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dashboard_contacts, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The listener sits on the tile's root view, so a tap anywhere on the tile counts.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContacts();
			}
		});
	}

    /**
     * The contacts screen starts first, then an analytics event is sent with the contacts category
     * and the open action.
     */
    private void showContacts() {
        startActivity(new Intent(getContext(), ContactsActivity.class));

        ((App)getActivity().getApplication()).getDefaultTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_contacts))
                        .setAction(getString(R.string.ga_action_contacts_open)).build());
    }

}
