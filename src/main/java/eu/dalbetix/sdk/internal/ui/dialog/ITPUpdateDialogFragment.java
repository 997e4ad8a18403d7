package eu.dalbetix.sdk.internal.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import eu.dalbetix.sdk.internal.R;

/**
 * Tells the user that a newer version of the app is available; "Update" opens the app's page in
 * the store, "Later" only closes the dialog.
 */
public class ITPUpdateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.itp_update_title)
                .setMessage(R.string.itp_update_message)
                .setPositiveButton(R.string.itp_update_button_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri storeUri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        startActivity(new Intent(Intent.ACTION_VIEW, storeUri));
                    }
                })
                .setNegativeButton(R.string.itp_update_button_later, null)
                .create();
    }
}
