package eu.dalbetix.app.portal.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.sdk.internal.ui.activity.ITPUserProfileActivity;

/**
 * Tells the user that replying to an ad needs their full name and a phone number or an e-mail
 * address, and offers to open their profile to fill them in.
 */
public class RedirectUserProfileDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext(), R.style.IntentTheme_Dialog_Alert)
                .setMessage(R.string.redirect_user_profile_message)
                .setPositiveButton(R.string.redirect_user_profile_button_profile, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getContext(), ITPUserProfileActivity.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
