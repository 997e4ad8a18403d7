/*
 * Login screen that first decides whether credentials are needed at all. A valid access token goes
 * straight to onAuthenticationSuccess. A stored refresh token starts a refresh when online, or
 * goes straight on when offline. Otherwise the username and password form is set up. Sign-in sends
 * the credentials through ITPOauth.requestToken. On success the username is added to a private
 * preference set, which fills the username dropdown on later visits. A failed sign-in restores the
 * form and shows a Snackbar, and a failed refresh falls back to the form; subclasses decide what
 * follows authentication.
 */
package eu.dalbetix.sdk.internal.ui.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.dalbetix.sdk.api.ITApiError;
import eu.dalbetix.sdk.auth.internal.Oauth;
import eu.dalbetix.sdk.internal.R;
import eu.dalbetix.sdk.internal.auth.ITPOauth;
import eu.dalbetix.sdk.internal.util.ITPUiUtils;
import eu.dalbetix.sdk.util.ITConnectivityHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * All Intent activities for OAuth login extend this class
 */
public abstract class ITPAuthActivity extends AppCompatActivity implements View.OnClickListener {
    
    /**
     * Preference file and key holding the set of usernames that have signed in successfully.
     */
    private static final String PREF_FILE_NAME = "IntentAccounts.prefs";
    private static final String PREF_ACCOUNTS = "accounts";
    
    /**
     * Used for the token checks in onCreate and for refresh; sign-in itself goes through ITPOauth.
     */
    private Oauth mOauth;
    
    private AutoCompleteTextView mUsernameEditText;
    private EditText mPasswordEditText;
    private Button mSignInButton;
    private ProgressBar mProgressBar;
    private ImageView mLogoImageView;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itp_activity_auth);
        
        mLogoImageView = (ImageView) findViewById(R.id.itp_auth_image_logo);
        mUsernameEditText = (AutoCompleteTextView) findViewById(R.id.itp_auth_edit_username);
        mPasswordEditText = (EditText) findViewById(R.id.itp_auth_edit_password);
        mSignInButton = (Button) findViewById(R.id.itp_auth_button_sign_in);
        mProgressBar = (ProgressBar) findViewById(R.id.itp_auth_progress_loading);
        
        mOauth = Oauth.getInstance(this);
        
        // The valid access token is checked first, so no network request is made. The fields are
        // hidden before the callback so the form never shows.
        if (mOauth.hasValidAccessToken()) {
            
            setFieldsVisible(false);
            onAuthenticationSuccess();
            
        } else if (!TextUtils.isEmpty(mOauth.getRefreshToken())) {
            
            setFieldsVisible(false);
            
            if (ITConnectivityHelper.isNetworkAvailable(this)) {
                refreshToken();
            } else {
                // With no network, the refresh token alone is taken as enough, and success is
                // reported although hasValidAccessToken returned false.
                onAuthenticationSuccess();
            }
            
        } else {
            
            setUpLoginForm();
        }
    }
    
    /**
     * Wires up the done action and the saved-account dropdown, each time a login form is needed.
     */
    private void setUpLoginForm() {
        // Set-style listener calls replace any earlier listener, so calling this again after a
        // failed refresh doesn't submit twice.
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Done action submits; returning false for any other action
                // leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signIn();
                    handled = true;
                }
                return handled;
            }
        });
        
        loadAccounts();
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.itp_auth_button_sign_in) {
            signIn();
        }
    }

    public void setLogoDrawable(Drawable drawable) {
        mLogoImageView.setImageDrawable(drawable);
    }
    
    /**
     * Hides the fields and button with GONE and disables the fields; the progress bar is left as
     * it is.
     */
    protected void setFieldsVisible(boolean visible) {
        mUsernameEditText.setVisibility(visible ? View.VISIBLE : View.GONE);
        mPasswordEditText.setVisibility(visible ? View.VISIBLE : View.GONE);
        
        mUsernameEditText.setEnabled(visible);
        mPasswordEditText.setEnabled(visible);
        
        mSignInButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    private void loadAccounts() {
        Set<String> accounts = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE)
                .getStringSet(PREF_ACCOUNTS, null);
        
        // On first use no set is stored, so the username field stays a plain text field with no
        // dropdown.
        if (accounts != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                    new ArrayList<>(accounts));
            mUsernameEditText.setAdapter(adapter);
            mUsernameEditText.setThreshold(0);
            
            mUsernameEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the field opens the full list of saved accounts without typing.
                    mUsernameEditText.showDropDown();
                }
            });
            mUsernameEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String account = (String) parent.getAdapter().getItem(position);
                    mUsernameEditText.setText(account);
                    // After an account is picked, focus moves to the password, the only field
                    // still to fill.
                    mPasswordEditText.requestFocus();
                }
            });
        }
    }
    
    private void saveAccount(final String username) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        Set<String> accounts = sharedPreferences.getStringSet(PREF_ACCOUNTS, new HashSet<String>());
        // The set from getStringSet must not be changed in place, so a copy is edited. Adding a
        // username already present leaves the set as it was.
        accounts = new HashSet<>(accounts);
        accounts.add(username);
        sharedPreferences.edit().putStringSet(PREF_ACCOUNTS, accounts).apply();
    }
    
    private void signIn() {
        
        ITPUiUtils.hideKeyboard(this);
        
        final String username = mUsernameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        
        // Both fields need at least one character; a value of spaces only still passes, because
        // isEmpty checks only the length.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            
            // Input is locked and the button is swapped for the spinner so a second request can't
            // start while one is pending.
            mUsernameEditText.setEnabled(false);
            mPasswordEditText.setEnabled(false);
            mSignInButton.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            
            ITPOauth.getInstance(this).requestToken(username, password, new Oauth.Callback() {
                @Override
                public void onSuccess(Oauth.Info info) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    // The username is saved only after success, so usernames that fail sign-in
                    // never reach the dropdown.
                    saveAccount(username);
                    onAuthenticationSuccess();
                }
                
                @Override
                public void onFailure(int httpCode, String tokenMessage) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mSignInButton.setVisibility(View.VISIBLE);
                    mUsernameEditText.setEnabled(true);
                    mPasswordEditText.setEnabled(true);
                    String errMessage;
                    // HTTP 400 shows the auth_unauthorized text; any other code gets its message
                    // from ITApiError.
                    switch (httpCode) {
                        case 400:
                            errMessage = getString(R.string.auth_unauthorized);
                            break;
                        default:
                            errMessage = ITApiError.getHumanReadableMessage(ITPAuthActivity.this, httpCode, tokenMessage);
                    }
                    Snackbar.make(findViewById(android.R.id.content), errMessage, Snackbar.LENGTH_LONG).show();
                }
            });
            
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.auth_missing_field, Snackbar.LENGTH_LONG).show();
        }
    }
    
    private void refreshToken() {
        // On failure the form comes back, since setFieldsVisible(false) hid it in onCreate.
        mOauth.refreshToken(new Oauth.Callback() {
            @Override
            public void onSuccess(Oauth.Info info) {
                onAuthenticationSuccess();
            }
            
            @Override
            public void onFailure(int httpCode, String tokenMessage) {
                Log.w(getClass().getCanonicalName(), "Failed to refresh token (HTTP "+ httpCode +"): " + tokenMessage);
                setFieldsVisible(true);
                setUpLoginForm();
            }
        });
    }
    
    /**
     * Called from onCreate and from both success callbacks, so it can run before the login form is
     * ever shown.
     */
    protected abstract void onAuthenticationSuccess();
}
