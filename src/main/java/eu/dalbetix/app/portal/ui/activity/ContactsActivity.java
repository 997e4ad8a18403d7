/*
 * Screen that lists the user's contacts through ITContactApi and lets the user add them in a
 * dialog, delete them with undo, and call or text them from a bottom sheet. Every change goes to
 * the server first, and the adapter and empty-state label are updated only in the success
 * callbacks. Failures show a Snackbar with a readable message. The dialog hands checked input back
 * through the host activity's onContactCreated, which the undo action reuses. Adding, deleting and
 * each call or text choice send an analytics event to the app's tracker.
 */
package eu.dalbetix.app.portal.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.analytics.HitBuilders;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.adapter.ContactAdapter;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITApiError;
import eu.dalbetix.sdk.api.ITContactApi;
import eu.dalbetix.sdk.internal.ui.widget.ITPDividerItemDecoration;
import eu.dalbetix.sdk.model.ITContact;

import java.util.List;

import javax.inject.Inject;

public class ContactsActivity extends AppCompatActivity implements ContactAdapter.OnContactEventListener {

    /**
     * The fragment is static so the system can recreate it without an outer instance. It reaches
     * the activity through getActivity and a cast, so it must be hosted by ContactsActivity.
     */
    public static class NewContactDialogFragment extends DialogFragment {

        @SuppressLint("InflateParams")
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // No parent exists yet for a dialog's content view, hence the null root and the lint
            // suppression.
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_contact, null);

            final TextInputLayout nameInputLayout = (TextInputLayout) dialogView.findViewById(R.id.new_contact_input_name);
            final TextInputLayout numberInputLayout = (TextInputLayout) dialogView.findViewById(R.id.new_contact_input_number);

            final EditText nameEditText = (EditText) dialogView.findViewById(R.id.new_contact_edit_name);
            final EditText numberEditText = (EditText) dialogView.findViewById(R.id.new_contact_edit_number);

            // The positive button gets a null listener here and its real handler in onShow.
            // AlertDialog's own button handling would close the dialog on every click, even when
            // the input is invalid.
            final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.IntentTheme_Dialog_Alert)
                    .setView(dialogView)
                    .setPositiveButton(R.string.contacts_add, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setTitle(R.string.contact_new)
                    .create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String name = nameEditText.getText().toString();
                            String number = numberEditText.getText().toString();

                            // Both fields are checked on each click, so both errors can show at
                            // once, and a field that is now filled has its old error cleared.
                            // Example: name "Ann" with an empty number sets only the number error
                            // and saves nothing.
                            boolean saveContact = true;

                            if (TextUtils.isEmpty(name)) {
                                nameInputLayout.setError(getText(R.string.mandatory_field));
                                saveContact = false;
                            } else {
                                nameInputLayout.setError(null);
                            }

                            if (TextUtils.isEmpty(number)) {
                                numberInputLayout.setError(getText(R.string.mandatory_field));
                                saveContact = false;
                            } else {
                                numberInputLayout.setError(null);
                            }

                            // The dialog is passed along so it closes only after the server
                            // accepts the contact; on failure it stays open with the input kept.
                            if (saveContact) {
                                ((ContactsActivity) getActivity()).onContactCreated(name, number, dialog);
                            }
                        }
                    });
                }
            });

            return dialog;
        }
    }

    @Inject
    ITContactApi mContactApi;

    private View mRootView;
    private TextView mEmptyTextView;

    private ContactAdapter mAdapter;
    private RecyclerView mRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Injection must come before loadContacts, which uses mContactApi.
        Injector.inject(this);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Display the up button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Title of the activity
        setTitle(R.string.contacts_title);

        mRootView = findViewById(R.id.layout_root);
        mEmptyTextView = (TextView) findViewById(R.id.contacts_text_empty);

        mAdapter = new ContactAdapter();
        mAdapter.setOnContactEventListener(this);

        mRecycler = (RecyclerView) findViewById(R.id.contacts_recycler);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.addItemDecoration(new ITPDividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        findViewById(R.id.contacts_button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag identifies the dialog fragment in the fragment manager.
                new NewContactDialogFragment().show(getSupportFragmentManager(), "new_contact");
            }
        });

        loadContacts();
    }

    @Override
    public void onContactDeleted(final ITContact contact) {
        // The server deletes by name and number. The row leaves the adapter only after that
        // succeeds.
        mContactApi.delete(contact.name, contact.number, new ITApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                mAdapter.removeContact(contact);
                // Removing the last row brings back the empty label, for example when going from 1
                // item to 0.
                mEmptyTextView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

                // The Snackbar stays for 5000 ms. Undo sends a new add request with the same name
                // and number and no dialog. The restored row is built locally with PRIVATE
                // visibility, whatever the deleted contact had.
                Snackbar.make(mRootView, R.string.contacts_deleted, 5000)
                        .setAction(R.string.action_undo, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onContactCreated(contact.name, contact.number, null);
                            }
                        })
                        .show();
                // Send a "contact deleted" event
                ((App) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_contacts))
                        .setAction(getString(R.string.ga_action_contacts_delete))
                        .build());
            }

            @Override
            public void onFailure(int httpCode, String message) {
                String displayableMessage = ITApiError.getHumanReadableMessage(ContactsActivity.this, httpCode, message);
                Snackbar.make(mRootView, displayableMessage, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onContactSelected(final ITContact contact) {
        // On devices without telephony, selecting a contact does nothing: no sheet is shown.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return;
        }

        BottomSheet.Builder bottomSheetBuilder =
                new BottomSheet.Builder(this).grid().title(getString(R.string.contact_user, contact.name));

        bottomSheetBuilder.sheet(R.id.contact_sheet_call, R.drawable.ic_contact_call,
                R.string.contact_call);

        bottomSheetBuilder.sheet(R.id.contact_sheet_sms, R.drawable.ic_contact_sms,
                R.string.contact_sms);

        bottomSheetBuilder.listener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Send a "contact by" event
                HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_contacts))
                        .setAction(getString(R.string.ga_action_contacts_contact_by));

                // The label records which action was chosen, and the event is sent after the
                // switch in either case.
                switch (menuItem.getItemId()) {
                    case R.id.contact_sheet_call:
                        // ACTION_DIAL opens the dialer with the number filled in, without placing
                        // the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + contact.number));
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(callIntent);
                        event.setLabel(getString(R.string.ga_label_contacts_contact_by_phone));
                        break;
                    case R.id.contact_sheet_sms:
                        // ACTION_SENDTO with an smsto URI opens a messaging app addressed to the
                        // number.
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                        smsIntent.setData(Uri.parse("smsto:" + contact.number));
                        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(smsIntent);
                        event.setLabel(getString(R.string.ga_label_contacts_contact_by_sms));
                        break;
                }
                ((App) getApplication()).getDefaultTracker().send(event.build());
                // Returning true marks the click as handled.
                return true;
            }
        });
        bottomSheetBuilder.show();
    }

    /**
     * Called both by the dialog, with its instance, and by undo, with null.
     */
    private void onContactCreated(final String name, final String number, final Dialog dialog) {
        mContactApi.add(name, number, new ITApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The callback carries no data, so the new row is built from the entered values
                // and marked PRIVATE.
                ITContact contact = new ITContact();
                contact.name = name;
                contact.number = number;
                contact.visibility = ITContact.Visibility.PRIVATE;

                if (dialog != null) {
                    dialog.dismiss();
                }

                // addContact returns the row's position, and the list scrolls there so the new
                // contact is visible.
                int position = mAdapter.addContact(contact);
                mRecycler.scrollToPosition(position);
                // The list now has at least one row, so the empty label always hides.
                mEmptyTextView.setVisibility(View.GONE);

                // Send a "contact added" event
                ((App) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_contacts))
                        .setAction(getString(R.string.ga_action_contacts_add))
                        .build());
            }

            @Override
            public void onFailure(int httpCode, String message) {
                String displayableMessage = ITApiError.getHumanReadableMessage(ContactsActivity.this, httpCode, message);
                Snackbar.make(mRootView, displayableMessage, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Replaces the whole adapter content with the server list. An empty result shows the empty
     * label.
     */
    private void loadContacts() {
        mContactApi.get(new ITApiCallback<List<ITContact>>() {
            @Override
            public void onSuccess(List<ITContact> contacts) {
                mAdapter.setContacts(contacts);
                mEmptyTextView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int httpCode, String message) {
                // On failure the list is cleared rather than left as it was, and the empty label
                // and error are both shown.
                mAdapter.clear();
                mEmptyTextView.setVisibility(View.VISIBLE);

                String displayableMessage = ITApiError.getHumanReadableMessage(ContactsActivity.this, httpCode, message);
                Snackbar.make(mRootView, displayableMessage, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
