/*
 * Static helper that fills a drawer header with the current user's full name and username. The
 * user is fetched asynchronously through ITUserApi. A warning is logged, and the text views are
 * left unchanged, when the header lacks either text view or when the request fails.
 */
package eu.dalbetix.sdk.internal.ui.widget;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITUserApi;
import eu.dalbetix.sdk.internal.R;
import eu.dalbetix.sdk.model.ITUser;

/**
 * This class provides helper to use the Material NavigationView properly.
 */
public final class ITPNavigationDrawer {
    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private ITPNavigationDrawer() {
    }

    /**
     * Use this method to auto-populate user info in your drawer header.
     *
     * @param drawerHeader a view with the itp_drawer_header layout.
     */
    public static void showUserInfo(View drawerHeader) {
        final TextView fullname = (TextView) drawerHeader
                .findViewById(R.id.itp_drawer_header_text_fullname);
        final TextView username = (TextView) drawerHeader
                .findViewById(R.id.itp_drawer_header_text_username);
        // Both text views must be present; otherwise no request is made.
        if (fullname != null && username != null) {
            new ITUserApi(drawerHeader.getContext())
                    .getCurrentUser(new ITApiCallback<ITUser>() {
                        @Override
                        public void onSuccess(ITUser itUser) {
                            // The views are captured as finals so the callback can fill them once
                            // the user arrives.
                            fullname.setText(itUser.getFullName());
                            username.setText(itUser.username);
                        }

                        @Override
                        public void onFailure(int httpCode, String message) {
                            // On failure, only the server message is logged and the header keeps
                            // whatever text it had.
                            Log.w(ITPNavigationDrawer.class.getCanonicalName(), message);
                        }
                    });
        } else {
            Log.w(ITPNavigationDrawer.class.getCanonicalName(),
                    "The given view is not an itp_drawer_header");
        }
    }
}
