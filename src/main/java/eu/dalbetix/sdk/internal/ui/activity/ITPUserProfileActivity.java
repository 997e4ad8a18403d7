/*
 * Edits the current user's profile. On create it fetches the user and fills the fields. The done
 * menu action validates first name, last name, phone and mobile, copies the trimmed values into
 * the loaded user and sends an update; success closes the screen. While an update is running,
 * mLoading and the toolbar progress bar hide the done action, because invalidateOptionsMenu makes
 * onCreateOptionsMenu run again. Username and email are shown in the form but are never written
 * back.
 */
package eu.dalbetix.sdk.internal.ui.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITApiError;
import eu.dalbetix.sdk.api.ITUserApi;
import eu.dalbetix.sdk.internal.R;
import eu.dalbetix.sdk.model.ITUser;

public class ITPUserProfileActivity extends AppCompatActivity {

    private ITUserApi mUserApi;

    private ITUser mUser;
    /**
     * True from a validated save until the update fails; onCreateOptionsMenu reads it to hide the
     * done action.
     */
    private boolean mLoading;

    private View mRootView;
    private ProgressBar mToolbarProgress;

    private TextInputLayout mFirstNameInputLayout;
    private TextInputLayout mLastNameInputLayout;
    private TextInputLayout mPhoneInputLayout;
    private TextInputLayout mMobileInputLayout;

    private EditText mUsernameEditText;
    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mEmailEditText;
    private EditText mPhoneEditText;
    private EditText mMobileEditText;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.itp_activity_user_profile);

        mUserApi = new ITUserApi(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.user_profile);

        mRootView = findViewById(R.id.layout_root);
        mToolbarProgress = (ProgressBar) findViewById(R.id.progress_toolbar);

        mFirstNameInputLayout = (TextInputLayout) findViewById(R.id.itp_user_profile_input_firstname);
        mLastNameInputLayout = (TextInputLayout) findViewById(R.id.itp_user_profile_input_lastname);
        mPhoneInputLayout = (TextInputLayout) findViewById(R.id.itp_user_profile_input_phone);
        mMobileInputLayout = (TextInputLayout) findViewById(R.id.itp_user_profile_input_mobile);

        mUsernameEditText = (EditText) findViewById(R.id.itp_user_profile_edit_username);
        mFirstNameEditText = (EditText) findViewById(R.id.itp_user_profile_edit_firstname);
        mLastNameEditText = (EditText) findViewById(R.id.itp_user_profile_edit_lastname);
        mEmailEditText = (EditText) findViewById(R.id.itp_user_profile_edit_email);
        mPhoneEditText = (EditText) findViewById(R.id.itp_user_profile_edit_phone);
        mMobileEditText = (EditText) findViewById(R.id.itp_user_profile_edit_mobile);

        loadUser();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.itp_form, menu);

        // Hide the save button if it's currently loading
        menu.findItem(R.id.itp_menu_action_done).setVisible(!mLoading);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;
        // The up arrow in the toolbar behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else if (item.getItemId() == R.id.itp_menu_action_done) {
            saveUser();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * On failure the fields stay empty and mUser stays null; saveUser copes with that by fetching
     * the user before saving.
     */
    private void loadUser() {
        mUserApi.getCurrentUser(new ITApiCallback<ITUser>() {
            @Override
            public void onSuccess(final ITUser user) {
                mUser = user;
                mUsernameEditText.setText(user.username);
                mFirstNameEditText.setText(user.firstName);
                mLastNameEditText.setText(user.lastName);
                mEmailEditText.setText(user.email);
                mPhoneEditText.setText(user.phone);
                mMobileEditText.setText(user.mobile);
            }

            @Override
            public void onFailure(final int httpCode, final String error) {
                final String message = ITApiError.getHumanReadableMessage(ITPUserProfileActivity.this, httpCode, error);
                Snackbar.make(mRootView, message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void saveUser() {
        // When no user is loaded yet, the else branch fetches it and calls saveUser again, which
        // then takes this branch with the fetched user.
        if (mUser != null) {
            // Values are read when done is tapped and trimmed, so a first name of "  " becomes ""
            // and fails the required check.
            final String firstName = mFirstNameEditText.getText().toString().trim();
            final String lastName = mLastNameEditText.getText().toString().trim();
            final String phone = mPhoneEditText.getText().toString().trim();
            final String mobile = mMobileEditText.getText().toString().trim();

            // On invalid input nothing is sent; checkFields has already put the error messages on
            // the fields.
            if (checkFields(firstName, lastName, phone, mobile)) {
                // Show the progress and hide the save button
                mLoading = true;
                mToolbarProgress.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();

                // Update the user info
                mUser.firstName = firstName;
                mUser.lastName = lastName;
                mUser.phone = phone;
                mUser.mobile = mobile;

                mUserApi.updateCurrentUser(mUser, new ITApiCallback<ITUser>() {
                    @Override
                    public void onSuccess(final ITUser user) {
                        // The returned user is ignored and the screen closes.
                        finish();
                    }

                    @Override
                    public void onFailure(final int httpCode, final String error) {
                        final String message = ITApiError.getHumanReadableMessage(ITPUserProfileActivity.this, httpCode, error);
                        Snackbar.make(mRootView, message, Snackbar.LENGTH_LONG).show();
                        // Show the save button again, so that the user can retry
                        mLoading = false;
                        // GONE, unlike the notification screen's INVISIBLE, so the bar stops
                        // taking space in the toolbar.
                        mToolbarProgress.setVisibility(View.GONE);
                        invalidateOptionsMenu();
                    }
                });
            }
        } else {
            mUserApi.getCurrentUser(new ITApiCallback<ITUser>() {
                @Override
                public void onSuccess(final ITUser user) {
                    mUser = user;
                    saveUser();
                }

                @Override
                public void onFailure(final int httpCode, final String error) {
                    final String message = ITApiError.getHumanReadableMessage(ITPUserProfileActivity.this, httpCode, error);
                    Snackbar.make(mRootView, message, Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * All errors are cleared first so stale messages disappear, and every field is then checked
     * without stopping, so all problems show at once. Empty phone or mobile is accepted; a
     * non-empty value must match Patterns.PHONE.
     */
    private boolean checkFields(final String firstName, final String lastName, final String phone, final String mobile) {
        boolean valid = true;

        mFirstNameInputLayout.setError(null);
        mLastNameInputLayout.setError(null);
        mPhoneInputLayout.setError(null);
        mMobileInputLayout.setError(null);

        // Check the first name field
        if (TextUtils.isEmpty(firstName)) {
            valid = false;
            mFirstNameInputLayout.setError(getText(R.string.user_firstname_required));
        }

        // Check the last name field
        if (TextUtils.isEmpty(lastName)) {
            valid = false;
            mLastNameInputLayout.setError(getText(R.string.user_lastname_required));
        }

        // Check the phone field
        if (!TextUtils.isEmpty(phone) && !Patterns.PHONE.matcher(phone).matches()) {
            valid = false;
            mPhoneInputLayout.setError(getText(R.string.user_phone_invalid));
        }

        // Check the mobile field
        if (!TextUtils.isEmpty(mobile) && !Patterns.PHONE.matcher(mobile).matches()) {
            valid = false;
            mMobileInputLayout.setError(getText(R.string.user_phone_invalid));
        }

        return valid;
    }

}
