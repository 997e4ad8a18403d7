/*
 * Shows a contact dialog for a classified-ad reply, built from arguments that newInstance stores
 * and onCreateDialog reads back. The phone and email rows appear only when the reply has a value
 * for them. The email button starts a mail app addressed to the reply's email and sends an
 * analytics event recording contact by mail.
 */
package eu.dalbetix.app.portal.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.sdk.model.ITClassifiedAd;
import eu.dalbetix.sdk.model.ITClassifiedAdCategory;
import eu.dalbetix.sdk.model.ITClassifiedAdReply;

public class ContactDialogFragment extends DialogFragment {

    private static final String ARG_AD = "ARG_AD";
    private static final String ARG_REPLY = "ARG_REPLY";
    private static final String ARG_CATEGORY = "ARG_CATEGORY";

    /**
     * Packs the ad, reply and category into the argument bundle so that they are still there when
     * the system recreates the fragment. The category may be null.
     */
    public static ContactDialogFragment newInstance(ITClassifiedAd ad, ITClassifiedAdReply reply,
                                                    ITClassifiedAdCategory category) {
        ContactDialogFragment fragment = new ContactDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_AD, ad);
        args.putParcelable(ARG_REPLY, reply);
        args.putParcelable(ARG_CATEGORY, category);

        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The argument keys must match those written in newInstance, or these reads return null.
        final ITClassifiedAd ad = getArguments().getParcelable(ARG_AD);
        final ITClassifiedAdReply reply = getArguments().getParcelable(ARG_REPLY);
        final ITClassifiedAdCategory category = getArguments().getParcelable(ARG_CATEGORY);
        // The ad and reply are required, because the dialog dereferences both. Only the category
        // is optional.
        assert ad != null;
        assert reply != null;

        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_contact, null);
        TextView phoneTextView = (TextView) dialogView.findViewById(R.id.contact_text_phone);
        TextView emailTextView = (TextView) dialogView.findViewById(R.id.contact_text_email);
        Button emailButton = (Button) dialogView.findViewById(R.id.contact_button_email);

        // An empty or null phone hides the phone row.
        if (TextUtils.isEmpty(reply.contactPhone)) {
            phoneTextView.setVisibility(View.GONE);
        } else {
            phoneTextView.setText(reply.contactPhone);
        }
        // Without an email, both the address and its button are hidden, so no listener is
        // attached.
        if (TextUtils.isEmpty(reply.contactEmail)) {
            emailTextView.setVisibility(View.GONE);
            emailButton.setVisibility(View.GONE);
        } else {
            emailTextView.setText(reply.contactEmail);
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{reply.contactEmail});
                    // The subject is the category's label when a category was passed. Otherwise it
                    // is the ad's own category value.
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, category != null ?
                            category.getLabel() : ad.category);
                    // The new-task flag lets the mail activity start on its own task, outside the
                    // portal's back stack.
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(emailIntent);

                    ((App)getActivity().getApplication())
                            .getDefaultTracker().send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.ga_category_ads))
                            .setAction(getString(R.string.ga_action_ads_contact_by))
                            .setLabel(getString(R.string.ga_label_ads_contact_by_mail)).build());
                }
            });
        }

        // The reply's contact name becomes the dialog title above the inflated contact layout.
        return new AlertDialog.Builder(getContext(), R.style.IntentTheme_Dialog_Alert)
                .setTitle(reply.contactName).setView(dialogView).create();
    }

}
