/*
 * Runs a form screen for publishing a classified ad: the user picks a type with radio buttons,
 * chooses a category from a dropdown filled from the launching Intent, and writes a description.
 * Tapping done validates the fields, then chains two asynchronous calls, first fetching the
 * current user and then publishing the ad for that user. On success the new ad goes back to the
 * caller as the activity result and the screen closes. On either failure a Snackbar shows the
 * error and the form becomes usable again. mLoading, the toolbar progress bar and the options menu
 * change together, so the done action is hidden while a request is pending.
 */
package eu.dalbetix.app.portal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.util.di.Injector;
import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITApiError;
import eu.dalbetix.sdk.api.ITClassifiedAdApi;
import eu.dalbetix.sdk.api.ITUserApi;
import eu.dalbetix.sdk.internal.util.ITPUiUtils;
import eu.dalbetix.sdk.model.ITClassifiedAd;
import eu.dalbetix.sdk.model.ITClassifiedAdCategory;
import eu.dalbetix.sdk.model.ITUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.inject.Inject;

public class NewAdActivity extends AppCompatActivity {

	/**
	 * Key under which the caller supplies an ArrayList of parcelable ITClassifiedAdCategory;
	 * onCreate reads it and sorts it in place.
	 */
	public static final String EXTRA_CATEGORIES = "EXTRA_CATEGORIES";
	/**
	 * Key under which the published ad is placed in the result Intent returned with RESULT_OK.
	 */
	public static final String EXTRA_NEW_AD = "EXTRA_NEW_AD";
	/**
	 * Set from a tap that passes validation until either API call fails; onCreateOptionsMenu hides
	 * the done item while it is true.
	 */
	private boolean mLoading;
	private RadioGroup mTypeRadioGroup;
	private TextInputLayout mCategoryInput;
	private EditText mDescriptionEditText;
	private ProgressBar mToolbarProgress;

	@Inject
	ITUserApi mUserApi;

	@Inject
	ITClassifiedAdApi mClassifiedAdApi;

	/**
	 * Set only by picking a dropdown item; checkFields compares its toString with the field text,
	 * and saveAd publishes it as the category.
	 */
	private ITClassifiedAdCategory mSelectedCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_ad);
		Injector.inject(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.new_ad_title);

		mToolbarProgress = (ProgressBar) findViewById(R.id.progress_toolbar);

		mTypeRadioGroup = (RadioGroup) findViewById(R.id.new_ad_radio_group_type);
		mCategoryInput = (TextInputLayout) findViewById(R.id.new_ad_input_category);
		mDescriptionEditText = (EditText) findViewById(R.id.new_ad_edit_description);

		final ArrayList<ITClassifiedAdCategory> categories =
				getIntent().getParcelableArrayListExtra(EXTRA_CATEGORIES);
		// String.compareTo is case-sensitive, so uppercase sorts first: a label "Zoo" is placed
		// before "apple".
		Collections.sort(categories, new Comparator<ITClassifiedAdCategory>() {
			@Override
			public int compare(ITClassifiedAdCategory category1, ITClassifiedAdCategory category2) {
				return category1.getLabel().compareTo(category2.getLabel());
			}
		});
		final AutoCompleteTextView categoriesTextView =
				(AutoCompleteTextView) findViewById(R.id.new_ad_edit_category);
		// ArrayAdapter displays each category through toString, and that is also the text left in
		// the field after a pick, which is what checkFields compares against.
		categoriesTextView.setAdapter(new ArrayAdapter<>(this,
				android.R.layout.simple_dropdown_item_1line, categories));
		categoriesTextView.setThreshold(0);
		// Tapping the field hides the keyboard and opens the dropdown, so a category can be chosen
		// without typing.
		categoriesTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ITPUiUtils.hideKeyboard(NewAdActivity.this);
				categoriesTextView.showDropDown();
			}
		});
		categoriesTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position refers to the filtered dropdown list, not to the full category list
				mSelectedCategory = (ITClassifiedAdCategory) parent.getItemAtPosition(position);
			}
		});

		// Initial focus goes to the type group rather than to the text fields.
		mTypeRadioGroup.requestFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.itp_form, menu);

		MenuItem doneMenuItem = menu.findItem(R.id.itp_menu_action_done);
		// saveAd and both failure paths call invalidateOptionsMenu, which rebuilds the menu
		// through this method; that is how the done item disappears and returns.
		doneMenuItem.setVisible(!mLoading);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.itp_menu_action_done:
			saveAd();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void saveAd() {
		// A failed check changes no loading state and starts no request.
		if (checkFields()) {
			mLoading = true;
			mToolbarProgress.setVisibility(View.VISIBLE);
			// Makes onCreateOptionsMenu run again, so the done item is hidden now that mLoading is
			// true.
			invalidateOptionsMenu();
			mUserApi.getCurrentUser(new ITApiCallback<ITUser>() {
				@Override
				public void onSuccess(ITUser user) {
					// The form is read only once the user call succeeds, not at tap time. The
					// category is copied to a local so the analytics label uses the same category
					// that was published.
					final ITClassifiedAd.Type type = getSelectedType();
					final ITClassifiedAdCategory category = mSelectedCategory;
					final String description = mDescriptionEditText.getText().toString();
					mClassifiedAdApi.publish(user, type, category, description, new ITApiCallback<ITClassifiedAd>() {
						@Override
						public void onSuccess(ITClassifiedAd result) {
							// The result is set before finish so the caller receives the new ad;
							// the analytics event, labelled with the category key, is sent
							// afterwards.
							setResult(RESULT_OK, new Intent().putExtra(EXTRA_NEW_AD, result));
							finish();

							Tracker defaultTracker = ((App) getApplication()).getDefaultTracker();
							defaultTracker.send(new HitBuilders.EventBuilder()
									.setCategory(getString(R.string.ga_category_ads))
									.setAction(getString(R.string.ga_action_ads_create))
									.setLabel(category.key)
									.build());
						}
						@Override
						public void onFailure(int httpCode, String httpReason) {
							String error = ITApiError.getHumanReadableMessage(NewAdActivity.this,
									httpCode, httpReason);
							Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG).show();

							// These resets undo what saveAd set before the request, so the user
							// can correct the form and tap done again.
							mLoading = false;
							mToolbarProgress.setVisibility(View.GONE);
							invalidateOptionsMenu();
						}
					});
				}

				@Override
				public void onFailure(int httpCode, String httpReason) {
					// Reached when the current user cannot be fetched, in which case publish is
					// never called; the same reset as the inner failure follows.
					String error = ITApiError.getHumanReadableMessage(NewAdActivity.this,
							httpCode, httpReason);
					Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG).show();

					mLoading = false;
					mToolbarProgress.setVisibility(View.GONE);
					invalidateOptionsMenu();
				}
			});
		}
	}

	/**
	 * Every rule is checked instead of stopping at the first failure, so a missing type (shown in
	 * a Snackbar) and a bad category (shown as the field's error) are reported together. Clearing
	 * the error first removes a message left by an earlier attempt.
	 */
	private boolean checkFields() {
		boolean result = true;

		mCategoryInput.setError(null);

		if (mTypeRadioGroup.getCheckedRadioButtonId() < 0) {
			Snackbar.make(findViewById(android.R.id.content),
					R.string.new_ad_type_missing, Snackbar.LENGTH_LONG).show();
			result = false;
		}

		// Text typed by hand without picking a dropdown item leaves mSelectedCategory null, and
		// text changed after a pick no longer names it, so either is rejected.
		if (mSelectedCategory == null || !mSelectedCategory.toString().equals(mCategoryInput.getEditText().getText().toString())) {
			mCategoryInput.setError(getText(R.string.new_ad_category_missing));
			result = false;
		}

		return result;
	}

	/**
	 * With no button checked the id is -1 and the result is UNKNOWN, but saveAd only reaches this
	 * after checkFields has required a checked button.
	 */
	private ITClassifiedAd.Type getSelectedType() {
		ITClassifiedAd.Type result;
		switch (mTypeRadioGroup.getCheckedRadioButtonId()) {
		case R.id.new_ad_radio_type_demand:
			result = ITClassifiedAd.Type.DEMAND;
			break;
		case R.id.new_ad_radio_type_offer:
			result = ITClassifiedAd.Type.OFFER;
			break;
		default:
			result = ITClassifiedAd.Type.UNKNOWN;
		}
		return result;
	}
}
