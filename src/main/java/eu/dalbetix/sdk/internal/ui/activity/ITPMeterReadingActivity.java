/*
 * Collects a meter reading for one energy of one part, checks it against the latest stored
 * reading, then publishes it or, when offline is allowed, stores it locally. onCreate must run
 * setupToolbar first, because it sets mEnergy and mPartId, and every later setup step picks its
 * hints, buttons, units and images by mEnergy. On Done the flow runs checkFields, then
 * loadLastIndex, then compareWithLastData, then either the confirm dialog or save directly, and
 * finally broadcastNewIndex and finish. mTime is shared by the date and time pickers and the
 * publish calls. The chosen tariff, unit and tutorial page are kept per energy in one
 * SharedPreferences file.
 */
package eu.dalbetix.sdk.internal.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.dalbetix.sdk.api.ITApiCallback;
import eu.dalbetix.sdk.api.ITApiError;
import eu.dalbetix.sdk.api.ITDataApi;
import eu.dalbetix.sdk.internal.ITPApp;
import eu.dalbetix.sdk.internal.R;
import eu.dalbetix.sdk.internal.api.ITPDataApi;
import eu.dalbetix.sdk.internal.model.ITPEnergy;
import eu.dalbetix.sdk.internal.model.ITPIndexDb;
import eu.dalbetix.sdk.internal.model.ITPStream;
import eu.dalbetix.sdk.internal.ui.adapter.ITPImagePagerAdapter;
import eu.dalbetix.sdk.internal.ui.dialog.ITPMeterReadingConfirmDialogFragment;
import eu.dalbetix.sdk.internal.util.ITPImageUtils;
import eu.dalbetix.sdk.internal.util.ITPUiUtils;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.sdk.model.ITEnergy;
import eu.dalbetix.sdk.util.ITConnectivityHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.relex.circleindicator.CircleIndicator;

/**
 * <p>
 * Activity to manage the meter index entry.
 * </p>
 * <p>
 * 1&#46; Toolbar contains name of the energy.
 * </p>
 * <p>
 * 2&#46; Radio buttons to choose between single or dual tariff and the corresponding inputs.<br />
 * Inputs hints are dynamic.
 * </p>
 * <p>
 * 3&#46; Radio buttons to choose the meter unit (gas only).
 * </p>
 * <p>
 * 4&#46; Date and time picker if no timestamp to add (by default gets the current time).
 * </p>
 * <p>
 * 5&#46; Pager with images to describe where are the inputs on the meter.
 * </p>
 */
public class ITPMeterReadingActivity extends AppCompatActivity implements View.OnClickListener,
  RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
  ITPMeterReadingConfirmDialogFragment.OnNewIndexConfirmListener {

  /**
   * Public Intent keys and result code: EXTRA_VALUES carries a Bundle of doubles keyed by activity
   * name, EXTRA_TIME a fixed timestamp in milliseconds, EXTRA_DB_INDEX_ID the row of a locally
   * stored reading, and RESULT_OK_OFFLINE is returned instead of RESULT_OK when the reading was
   * only stored locally.
   */
  public static final String ACTION_NEW_DATA = "ACTION_NEW_DATA";
  public static final String EXTRA_PART_ID = "EXTRA_PART_ID";
  public static final String EXTRA_ENERGY = "EXTRA_ENERGY";
  public static final String EXTRA_VALUES = "EXTRA_VALUES";
  public static final String EXTRA_TIME = "EXTRA_TIME";
  public static final String EXTRA_DB_INDEX_ID = "EXTRA_DB_INDEX_ID";
  public static final String EXTRA_ALLOW_OFFLINE = "EXTRA_ALLOW_OFFLINE";
  public static final int RESULT_OK_OFFLINE = 999;

  private static final String PREF_FILE_NAME = "IntentMeterReading.prefs";
  private static final String PREF_TUTORIAL_PAGE = "tutorial_page_";
  private static final String PREF_TARIFF_PREFIX = "tariff_";
  private static final String PREF_TARIFF_SINGLE = "single";
  private static final String PREF_TARIFF_DUAL = "dual";
  private static final String PREF_UNIT_PREFIX = "unit_";
  /**
   * Resource names are built from these pieces plus mEnergy.toString(), so a missing string simply
   * yields an identifier of 0 and an empty label.
   */
  private static final String LABEL_PREFIX = "meter_reading_";
  private static final String LABEL_HINT = "_hint";
  private static final String LABEL_HINT_PREFIX = "_hint_";
  private static final String LABEL_TARIFF_PREFIX = "_tariff_";
  private static final String RADIO_BUTTON_SINGLE = "single";
  private static final String RADIO_BUTTON_DUAL = "dual";
  private static final String UNIT_M3 = "m3";
  private static final String UNIT_GJ = "gj";
  /**
   * Gas readings entered in GJ are multiplied by this factor before publishing, e.g. 10 GJ is sent
   * as 261.37.
   */
  private static final double GJ_TO_M3 = 26.137d;
  private static final long TOOLTIP_TUTORIAL = 201609161648l; //Change the value if you want to display it again to a user who have already seen it.

  /**
   * Empty part id and UNKNOWN energy stay in place when the Intent has no extras or an energy name
   * that ITEnergy.valueOf rejects.
   */
  private String mPartId = "";
  private ITEnergy mEnergy = ITEnergy.UNKNOWN;
  /**
   * Timestamp of the reading in milliseconds, shown in the date field, edited by onDateSet and
   * onTimeSet, and used both for the lookup of the previous reading and for publishing.
   */
  private long mTime;
  /**
   * Electricity tutorial images are cached per tariff so that switching the radio button back and
   * forth does not decode the bitmaps again; other energies rebuild theirs on each call.
   */
  private Drawable[] mElecSingleDrawables;
  private Drawable[] mElecDualDrawables;
  private RadioGroup mSingleOrDualInputRadioGroup;
  private RadioGroup mUnitsRadioGroup;
  private TextInputLayout mInputLayout1;
  private TextInputLayout mInputLayout2;
  private EditText mEditText1;
  private EditText mEditText2;
  private EditText mDateEditText;
  private ViewPager mTutorialViewPager;
  private CircleIndicator mTutorialCircleIndicator;
  private ProgressBar mToolbarProgress;
  /**
   * True while a request is in flight; onCreateOptionsMenu reads it to hide the Done item so the
   * reading cannot be submitted twice.
   */
  private boolean mLoading;
  private ITDataApi mDataApi;
  private ITPDataApi mDataInternalApi;
  /**
   * Activity key returned by ITPEnergy for this energy; it is the single map key used for every
   * energy except dual-tariff water.
   */
  private String mMainActivityKey;
  private boolean mAllowOffline = false;
  /**
   * A value of -1 means the screen was not opened for a locally stored reading, so no row is
   * loaded, updated or deleted.
   */
  private long mDbIndexId = -1;

  /**
   * The order of the setup calls matters: initUi must bind the views before setupRadioButtons and
   * setupInputs touch them, and prefillInputs runs after setupInputs so the second field is
   * already shown when a hot-water value is written into it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.itp_activity_meter_reading);

    mDataApi = new ITDataApi(this);
    mDataInternalApi = new ITPDataApi(this);

    setupToolbar();
    Bundle values = getIntent().getBundleExtra(EXTRA_VALUES);
    initUi();
    setupRadioButtons();
    setupInputs(values);
    prefillInputs(values);
    setupUnits();
    setupDateTime();
    setupTutorial();
    mMainActivityKey = ITPEnergy.getSingleEditableEnergyActivityKey(mEnergy);
    mAllowOffline = getIntent().getBooleanExtra(EXTRA_ALLOW_OFFLINE, false);
    mDbIndexId = getIntent().getLongExtra(EXTRA_DB_INDEX_ID, -1);
  }

  /**
   * Set up Toolbar and ProgressBar.
   */
  private void setupToolbar() {
    //Toolbar
    Toolbar toolbar = (Toolbar) findViewById(R.id.itp_toolbar);
    // getSupportActionBar is non-null here only because the toolbar was just installed as the
    // action bar.
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    //Title
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      mPartId = extras.getString(EXTRA_PART_ID, "");
      String energyString = extras.getString(EXTRA_ENERGY, "");
      try {
        mEnergy = ITEnergy.valueOf(energyString);
      } catch (IllegalArgumentException ignore) {
      }
      // The title resource is looked up with the lower-cased raw extra string, whereas the other
      // lookups use mEnergy.toString(); if no such string exists, the title is set to empty.
      int titleId = getResources().getIdentifier(LABEL_PREFIX + energyString.toLowerCase(Locale.US), "string", getPackageName());
      setTitle(titleId > 0 ? getString(titleId) : "");
    }

    //ProgressBar
    mToolbarProgress = (ProgressBar) findViewById(R.id.itp_progress_toolbar);
  }

  /**
   * Initialise view attributes.
   */
  private void initUi() {
    mSingleOrDualInputRadioGroup = (RadioGroup) findViewById(R.id.itp_meter_reading_radio_group);
    mInputLayout1 = (TextInputLayout) findViewById(R.id.itp_meter_reading_input_layout_1);
    mInputLayout2 = (TextInputLayout) findViewById(R.id.itp_meter_reading_input_layout_2);
    mEditText1 = (EditText) findViewById(R.id.itp_meter_reading_edit_1);
    mEditText2 = (EditText) findViewById(R.id.itp_meter_reading_edit_2);
    mUnitsRadioGroup = (RadioGroup) findViewById(R.id.itp_meter_reading_radio_units);
    mDateEditText = (EditText) findViewById(R.id.itp_meter_reading_edit_date);
    mTutorialViewPager = (ViewPager) findViewById(R.id.itp_meter_reading_pager_tutorial);
    mTutorialCircleIndicator = (CircleIndicator) findViewById(R.id.itp_meter_reading_indicator_tutorial);
  }

  /**
   * Set the labels of the single or dual tariff radio buttons.
   */
  private void setupRadioButtons() {
    RadioButton radioButton1 = (RadioButton) mSingleOrDualInputRadioGroup.findViewById(R.id.itp_meter_reading_radio_single);
    RadioButton radioButton2 = (RadioButton) mSingleOrDualInputRadioGroup.findViewById(R.id.itp_meter_reading_radio_dual);
    radioButton1.setText(getRadioButtonLabel(RADIO_BUTTON_SINGLE));
    radioButton2.setText(getRadioButtonLabel(RADIO_BUTTON_DUAL));
  }

  /**
   * By default EditText accept only integer.
   * Set up inputs for electricity, gas or water.
   */
  private void setupInputs(@Nullable Bundle values) {
    // A null Bundle counts as zero values, which lets the remembered tariff decide the initial
    // state.
    int valuesSize = values == null ? 0 : values.size();
    // Only electricity and water offer the single or dual choice; every other energy gets one
    // input and no radio group.
    switch (mEnergy) {
      case ELEC:
      case WATER:
        mSingleOrDualInputRadioGroup.setVisibility(View.VISIBLE);
        // The listener is attached before check(), so if check() changes the selection,
        // onCheckedChanged runs at once, saving the tariff preference and posting a pager rebuild.
        mSingleOrDualInputRadioGroup.setOnCheckedChangeListener(this);
        // Dual is chosen when more than one prefilled value is given, or when none is given and
        // the last tariff saved for this energy was dual; e.g. one prefilled value always gives
        // single, even if dual was last used.
        if (valuesSize > 1 || (valuesSize == 0 && TextUtils.equals(getLastTariffUsed(), PREF_TARIFF_DUAL))) {
          mSingleOrDualInputRadioGroup.check(R.id.itp_meter_reading_radio_dual);
          mInputLayout1.setHint(getInputHint(0));
          mInputLayout2.setHint(getInputHint(1));
          mInputLayout2.setVisibility(View.VISIBLE);
        } else {
          mSingleOrDualInputRadioGroup.check(R.id.itp_meter_reading_radio_single);
          mInputLayout1.setHint(getInputHint());
          mInputLayout2.setVisibility(View.GONE);
        }
        break;
      default:
        mSingleOrDualInputRadioGroup.setVisibility(View.GONE);
        mInputLayout1.setHint(getInputHint());
        mInputLayout2.setVisibility(View.GONE);
        break;
    }

    // Water accepts decimals; the key listener allows both '.' and ',' because parseValue turns a
    // comma into a dot before parsing.
    if (mEnergy == ITEnergy.WATER) {
      mEditText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      mEditText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      mEditText1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
      mEditText2.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
    }

    //Disable RadioGroup
    boolean allowRadioGroupUnchecked = valuesSize == 0;
    for (int i = 0; i < mSingleOrDualInputRadioGroup.getChildCount(); i++) {
      mSingleOrDualInputRadioGroup.getChildAt(i).setEnabled(allowRadioGroupUnchecked);
    }
  }

  /**
   * If there are values, fill corresponding inputs.
   *
   * @param values Values keyed by activity.
   */
  private void prefillInputs(@Nullable Bundle values) {
    // Each entry is read as a double, with NaN as the fallback for a missing or non-double value,
    // and is then routed to a field by getEditText.
    if (values != null) {
      for (String key : values.keySet()) {
        double value = values.getDouble(key, Double.NaN);
        prefillInput(key, value);
      }
    }
  }

  /**
   * Fill a single input with the given value, if not NaN.
   *
   * @param key   Data type of the value.
   * @param value Will be formatted according to the current Energy.
   */
  private void prefillInput(String key, double value) {
    // getEditText currently always returns a field, so the null check only matters if a branch
    // returning null is added.
    EditText editText = getEditText(key);
    if (editText != null) {
      String valueString = "";
      // Water keeps decimals, e.g. 12.5 becomes "12.5"; other energies are cut to an integer, e.g.
      // 1234.9 becomes "1234"; NaN clears the field.
      if (!Double.isNaN(value)) {
        if (mEnergy == ITEnergy.WATER) {
          valueString = Double.toString(value);
        } else {
          valueString = Integer.toString((int) value);
        }
      }
      editText.setText(valueString);
    }
  }

  /**
   * Manage the visibility of the unit radio buttons for gas.
   */
  private void setupUnits() {
    // Only gas yields units; each button carries the unit code as its tag, which getSelectedUnit
    // and the last-unit preference use.
    String[][] units = getUnits();
    for (String[] unit : units) {
      AppCompatRadioButton radioButton = new AppCompatRadioButton(this);
      radioButton.setTag(unit[0]);
      radioButton.setText(unit[1]);
      mUnitsRadioGroup.addView(radioButton);
    }

    if (mUnitsRadioGroup.getChildCount() > 0) {
      String unitUsed = getLastUnitUsed();
      // The remembered unit is matched by tag; if none is stored or it no longer exists, the first
      // button, m3, is checked instead.
      AppCompatRadioButton lastRadioButtonUsed = (AppCompatRadioButton) mUnitsRadioGroup.findViewWithTag(unitUsed);
      if (lastRadioButtonUsed != null) {
        lastRadioButtonUsed.setChecked(true);
      }
      if (mUnitsRadioGroup.getCheckedRadioButtonId() < 0) {
        AppCompatRadioButton defaultRadioButton = (AppCompatRadioButton) mUnitsRadioGroup.getChildAt(0);
        defaultRadioButton.setChecked(true);
      }
      // The listener is attached only after the initial check, so restoring the selection does not
      // rewrite the preference.
      mUnitsRadioGroup.setOnCheckedChangeListener(this);
    } else {
      // With no units the group is hidden, and getSelectedUnit then returns an empty string.
      mUnitsRadioGroup.setVisibility(View.GONE);
    }
  }

  /**
   * Show date and time picker if no timestamp to add.
   */
  private void setupDateTime() {
    // A missing or non-positive EXTRA_TIME means the user picks the time, so it defaults to now
    // and the field becomes clickable; a given timestamp is shown but cannot be edited.
    mTime = getIntent().getLongExtra(EXTRA_TIME, 0);
    if (mTime <= 0) {
      mTime = System.currentTimeMillis();
      mDateEditText.setOnClickListener(this);
    }
    mDateEditText.setText(DateUtils.formatDateTime(this, mTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
  }

  /**
   * Show images that will explain where to find inputs on a meter corresponding to the current Energy.
   */
  private void setupTutorial() {
    //Posted so that the pager has its width and height once laid out
    mTutorialViewPager.post(new Runnable() {
      @Override
      public void run() {
        // getDrawables decodes bitmaps at the pager's width and height, which are only known after
        // layout; this is why the work is posted.
        mTutorialViewPager.setAdapter(new ITPImagePagerAdapter(ITPMeterReadingActivity.this, getTutorialDrawables()));
        mTutorialCircleIndicator.setViewPager(mTutorialViewPager);
        // Restores the page last shown for this energy; onPause saves it.
        mTutorialViewPager.setCurrentItem(getLastTutorialPage(), false);

        //Show tooltip tutorial
        showTutorialTooltip();
      }
    });
  }

  /**
   * Show tooltip tutorial to explain how to use the tool.
   */
  private void showTutorialTooltip() {
    // Posted once more so that the tutorial target is laid out with its adapter set before the
    // showcase measures it.
    mTutorialViewPager.post(new Runnable() {
      @Override
      public void run() {
        // singleShot with TOOLTIP_TUTORIAL means the showcase library shows this tooltip only
        // until it has been shown once for that id.
        new ShowcaseView.Builder(ITPMeterReadingActivity.this)
          .hideOnTouchOutside()
          .setContentText(R.string.meter_reading_tooltip)
          .setTarget(new ViewTarget(R.id.itp_meter_reading_pager_tutorial, ITPMeterReadingActivity.this))
          .setStyle(R.style.IntentTheme_ShowcaseView)
          .singleShot(TOOLTIP_TUTORIAL)
          .setShowcaseEventListener(new SimpleShowcaseEventListener() {
            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
              //Show the second tooltip after the first one has been hidden
              showEnergyTooltip();
            }
          })
          .build();
      }
    });
  }

  /**
   * Show tooltip tutorial depending on the Energy.
   */
  private void showEnergyTooltip() {
    // The per-energy tooltip is shown only if a string named from the prefix, "tooltip" and
    // mEnergy.toString() exists; otherwise nothing follows the first tooltip.
    final int tooltipId = getResources().getIdentifier(LABEL_PREFIX + "tooltip" + "_" + mEnergy.toString(),
      "string", getPackageName());
    if (tooltipId > 0) {
      mInputLayout1.post(new Runnable() {
        @Override
        public void run() {
          new ShowcaseView.Builder(ITPMeterReadingActivity.this)
            .hideOnTouchOutside()
            .setContentText(tooltipId)
            .setTarget(new ViewTarget(R.id.itp_meter_reading_edit_1, ITPMeterReadingActivity.this))
            .setStyle(R.style.IntentTheme_ShowcaseView)
            // The name's hash stays the same across processes, unlike the enum's identity hash.
            .singleShot(mEnergy.name().hashCode())
            .build();
        }
      });
    }
  }

  /**
   * Maps a value key to its field: for water the hot-water key goes to the second field and every
   * other key to the first; for other energies all keys go to the first field.
   */
  @Nullable
  private EditText getEditText(String key) {
    EditText editText;
    switch (mEnergy) {
      case WATER:
        editText = TextUtils.equals(key, ITPEnergy.WATER_HOT) ? mEditText2 : mEditText1;
        break;
      default:
        editText = mEditText1;
        break;
    }
    return editText;
  }

  /**
   * This is rebuilt on each invalidateOptionsMenu call from setLoadingProgressVisible, so the Done
   * item disappears while mLoading is true.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.itp_form, menu);
    menu.findItem(R.id.itp_menu_action_done).setVisible(!mLoading);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      onBackPressed();
    } else if (itemId == R.id.itp_menu_action_done) {
      ITPUiUtils.hideKeyboard(this);

      // With network, the previous reading is fetched for comparison first; offline with
      // permission, the reading is written straight to the local store, RESULT_OK_OFFLINE is set
      // and the screen closes; offline without permission, only a Snackbar is shown.
      if (checkFields()) {
        if (ITConnectivityHelper.isNetworkAvailable(this)) {
          //Connected to the internet
          loadLastIndex(getActivitiesToSave());
        } else if (mAllowOffline) {
          //Not connected to the internet and offline is authorized
          try {
            // saveToDb parses the fields again through getValues and may throw
            // NumberFormatException before anything is stored, which skips the broadcast and
            // finish.
            saveToDb();
            broadcastNewIndex(true);
            finish();
          } catch (NumberFormatException ignore) {
            // parseValue has shown the error under the field.
          }
        } else {
          Snackbar.make(mEditText1, R.string.it_error_no_network,
            Snackbar.LENGTH_LONG).show();
        }
      }
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Saved per energy, so every energy reopens on its own last tutorial page.
    saveLastTutorialPage(mTutorialViewPager.getCurrentItem());
  }

  @Override
  public void onClick(View v) {
    //Show date picker and time picker when clicking on the date field (if no timestamp given in the Intent)
    if (v.getId() == R.id.itp_meter_reading_edit_date) {
      // Reached only when setupDateTime registered the click listener, that is when no timestamp
      // came with the Intent.
      DatePickerFragment.newInstance(mTime).show(getFragmentManager(), "datePicker");
    }
  }

  @Override
  public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    // One listener serves both groups, so the group id decides the branch.
    if (radioGroup.getId() == R.id.itp_meter_reading_radio_group) {
      //Manage hints and images when a radio button in the RadioGroup corresponding to the single or dual tariff is clicked
      if (isDualTariff()) {
        mInputLayout1.setHint(getInputHint(0));
        mInputLayout2.setHint(getInputHint(1));
        mInputLayout2.setVisibility(View.VISIBLE);
      } else {
        mInputLayout1.setHint(getInputHint());
        mInputLayout2.setVisibility(View.GONE);
      }
      // The pager is rebuilt because electricity shows a different image set for single and dual;
      // the rebuild is posted so the pager has its size.
      mTutorialViewPager.post(new Runnable() {
        @Override
        public void run() {
          mTutorialViewPager.setAdapter(new ITPImagePagerAdapter(ITPMeterReadingActivity.this, getTutorialDrawables()));
          mTutorialCircleIndicator.setViewPager(mTutorialViewPager);
        }
      });
      // Remembers the tariff per energy; setupInputs reads it the next time the screen opens
      // without prefilled values.
      saveLastTariffUsed(isDualTariff() ? PREF_TARIFF_DUAL : PREF_TARIFF_SINGLE);
    } else if (radioGroup.getId() == R.id.itp_meter_reading_radio_units) {
      //Manage the unit when a radio button in the RadioGroup corresponding to a unit is clicked
      saveLastUnitUsed(getSelectedUnit());
    }
  }

  /**
   * Starts from the current mTime so the hour, minute, seconds and milliseconds survive; only
   * year, month (zero-based, as DatePicker gives it) and day are replaced.
   */
  @Override
  public void onDateSet(DatePicker datePicker, int year, int month, int day) {
    //Get seconds and milliseconds
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(mTime);

    //Set year, month and day of month
    c.set(year, month, day);

    //Recover new timestamp
    mTime = c.getTimeInMillis();
    mDateEditText.setText(DateUtils.formatDateTime(this, mTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    // The time picker opens right after the date, seeded with the updated mTime, so the date and
    // time are chosen in two steps.
    TimePickerFragment.newInstance(mTime).show(getFragmentManager(), "timePicker");
  }

  @Override
  public void onTimeSet(TimePicker timePicker, int hour, int minute) {
    //Get seconds and milliseconds
    Calendar c = Calendar.getInstance();
    // Seconds and milliseconds of mTime are kept; only the hour of day and the minute change.
    c.setTimeInMillis(mTime);

    //Set hour of day and minute
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);

    //Recover new timestamp
    mTime = c.getTimeInMillis();
    mDateEditText.setText(DateUtils.formatDateTime(this, mTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
  }

  /**
   * Validate TextInputLayout content.
   *
   * @return True if there is no error, false otherwise.
   */
  private boolean checkFields() {
    // Checks only for empty fields; a non-numeric text passes here and is caught later by
    // parseValue, which sets the same error.
    boolean valid = true;
    if (TextUtils.isEmpty(mEditText1.getText().toString())) {
      mInputLayout1.setError(getText(R.string.meter_reading_invalid_value));
      valid = false;
    }

    // The second field is checked only when shown, which is the case only for dual tariff.
    if (mInputLayout2.getVisibility() == View.VISIBLE) {
      if (TextUtils.isEmpty(mEditText2.getText().toString())) {
        mInputLayout2.setError(getText(R.string.meter_reading_invalid_value));
        valid = false;
      }
    }

    return valid;
  }

  /**
   * Method to manage the progress loader in the toolbar.
   *
   * @param visible Determine the visibility of the ProgressBar.
   */
  private void setLoadingProgressVisible(boolean visible) {
    // The flag is set before invalidateOptionsMenu so the rebuilt menu sees the new state.
    mLoading = visible;
    mToolbarProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    invalidateOptionsMenu();
  }

  /**
   * Electricity picks 4 single-tariff or 2 dual-tariff slides and caches them; gas has 2, water 3
   * and calorimetry 2; any other energy gets 0, which produces an empty array.
   */
  private Drawable[] getTutorialDrawables() {
    Drawable[] drawables;
    if (mEnergy == ITEnergy.ELEC) {
      if (!isDualTariff()) {
        if (mElecSingleDrawables == null) {
          mElecSingleDrawables = getDrawables(4, "elec_single");
        }
        drawables = mElecSingleDrawables;
      } else {
        if (mElecDualDrawables == null) {
          mElecDualDrawables = getDrawables(2, "elec_dual");
        }
        drawables = mElecDualDrawables;
      }
    } else {
      int slides = 0;
      switch (mEnergy) {
        case GAS:
          slides = 2;
          break;
        case WATER:
          slides = 3;
          break;
        case CALORIMETRY:
          slides = 2;
          break;
      }
      drawables = getDrawables(slides, mEnergy.toString());
    }
    return drawables;
  }

  /**
   * For each slide n from 1 to count, loads the drawables named meter_<prefix>_<n>_content and
   * meter_<prefix>_<n>_highlight, decoded at the pager size, e.g. prefix "elec_dual" and n 2 give
   * meter_elec_dual_2_content.
   */
  private Drawable[] getDrawables(int count, String prefix) {
    Drawable[] drawables = new Drawable[count];
    int width = mTutorialViewPager.getWidth();
    int height = mTutorialViewPager.getHeight();
    int accentColor = ContextCompat.getColor(this, R.color.accent);

    for (int i = 0; i < count; i++) {
      int imageContentId = getResources().getIdentifier("meter" + "_" + prefix + "_" + (i + 1) + "_content", "drawable", getPackageName());
      int imageHighlightId = getResources().getIdentifier("meter" + "_" + prefix + "_" + (i + 1) + "_highlight", "drawable", getPackageName());
      Bitmap imageContent = ITPImageUtils.decodeSampledBitmapFromResource(this, imageContentId, width, height);
      Bitmap imageHighlight = ITPImageUtils.decodeSampledBitmapFromResource(this, imageHighlightId, width, height);

      Drawable layerContent = new BitmapDrawable(getResources(), imageContent);
      Drawable layerHighlight = new BitmapDrawable(getResources(), imageHighlight);

      //Tint the highlight layer with the accent color
      DrawableCompat.setTint(layerHighlight, accentColor);
      // MULTIPLY tint mode colours the highlight with the accent colour while keeping its own
      // shading.
      DrawableCompat.setTintMode(layerHighlight, PorterDuff.Mode.MULTIPLY);

      //Add both layers
      drawables[i] = new LayerDrawable(new Drawable[]{layerContent, layerHighlight});
    }
    return drawables;
  }

  /**
   * Get the input hint related to the current Energy.
   * Can be use when user has selected single tariff or also for gas and water.
   *
   * @return A string with the correct hint or an empty string if no label corresponding to the Energy found.
   */
  private CharSequence getInputHint() {
    // Single-input hint, named from the prefix, mEnergy.toString() and the "_hint" suffix.
    int hintId = getResources().getIdentifier(LABEL_PREFIX + mEnergy.toString() + LABEL_HINT, "string", getPackageName());
    return hintId > 0 ? getString(hintId) : "";
  }

  /**
   * Get the different input hints related to the current Energy for a dual tariff.
   *
   * @param i Index for the meter readings (goes from 0 to x).
   *          It's like day and night for electricity, first and second telemetry unit for water.
   * @return A string with the correct hint or an empty string if no label corresponding to the Energy found.
   */
  private CharSequence getInputHint(int i) {
    // Dual-input hint, e.g. index 1 adds "_hint_1" after the energy name; index 0 is the first
    // field, 1 the second.
    int hintId = getResources().getIdentifier(LABEL_PREFIX + mEnergy.toString() + LABEL_HINT_PREFIX + i, "string", getPackageName());
    return hintId > 0 ? getString(hintId) : "";
  }

  /**
   * Get the radio button label related to the current Energy.
   *
   * @param caseId Possible values: RADIO_BUTTON_SINGLE and RADIO_BUTTON_DUAL.
   * @return A string with the correct label or an empty string if no label corresponding to the Energy found.
   */
  private CharSequence getRadioButtonLabel(String caseId) {
    // The label name is the prefix, mEnergy.toString(), "_tariff_" and the case id, so the two
    // buttons can read differently per energy.
    int radioButtonId = getResources().getIdentifier(LABEL_PREFIX + mEnergy.toString() + LABEL_TARIFF_PREFIX + caseId, "string", getPackageName());
    return radioButtonId > 0 ? getString(radioButtonId) : "";
  }

  /**
   * Get a two dimension array with units and corresponding labels depending on the current Energy.
   *
   * @return An array that could be empty.
   */
  private String[][] getUnits() {
    // Each row holds a unit code, used as the button tag and preference value, and its visible
    // label.
    String[][] units;
    switch (mEnergy) {
      case GAS:
        units = new String[][]{{UNIT_M3, getString(R.string.meter_reading_gas_unit_m3)}, {UNIT_GJ, getString(R.string.meter_reading_gas_unit_gj)}};
        break;
      default:
        units = new String[][]{};
        break;
    }
    return units;
  }

  /**
   * @param activities Several keys at once if dual tariff.
   */
  private void loadLastIndex(String... activities) {
    // Each activity key is queried once with the same callback; requestCount is the number of
    // keys, so dual-tariff water waits for two answers and everything else for one.
    setLoadingProgressVisible(true);

    final int requestCount = activities.length;
    // resultCount and results are shared by every request made for this submission;
    // compareWithLastData runs when resultCount reaches requestCount.
    ITApiCallback<ITDataResult> callback = new ITApiCallback<ITDataResult>() {
      private int resultCount = 0;
      private List<ITDataResult> results = new ArrayList<>();
      private boolean saved = false;

      /**
       * Saves the reading without the check, once, however many requests fail.
       */
      private void saveOnce() {
        if (!saved) {
          saved = true;
          save();
        }
      }

      @Override
      public void onSuccess(final ITDataResult result) {
        // A totalCount of 1 keeps the first answer as is; a larger count repeats the query for the
        // same activity with totalCount in place of 1; a count of 0 counts the answer without
        // adding it to results, so only activities with data reach the comparison.
        int lastDataPosition = result.totalCount;
        if (lastDataPosition > 0) {
          //New stream
          if (lastDataPosition == 1) {
            results.add(result);
            if (++resultCount >= requestCount) {
              compareWithLastData(results);
            }
          } else {
            // Without a stream the follow-up query cannot name its activity, so the reading is
            // saved without any comparison.
            if (result.stream != null) {
              String activity = ITPStream.getActivity(result.stream);

              ITApiCallback<ITDataResult> callback = new ITApiCallback<ITDataResult>() {
                @Override
                public void onSuccess(final ITDataResult result) {
                  results.add(result);
                  if (++resultCount >= requestCount) {
                    compareWithLastData(results);
                  }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                  saveOnce();
                }
              };

              // The nested callback adds its answer to the same results list and counter as the
              // first-level answers.
              mDataInternalApi.getDataAt(mPartId, activity, ITData.Type.SNAPSHOT, ITData.Granularity.MANUAL, mTime, lastDataPosition, callback);
            } else {
              saveOnce();
            }
          }
        } else {
          if (++resultCount >= requestCount) {
            compareWithLastData(results);
          }
        }
      }

      @Override
      public void onFailure(int errorCode, String errorMessage) {
        // Any failed lookup skips the comparison and saves directly; the saved flag keeps several
        // failures from saving more than once.
        saveOnce();
      }
    };

    for (String key : activities) {
      mDataInternalApi.getDataAt(mPartId, key, ITData.Type.SNAPSHOT, ITData.Granularity.MANUAL, mTime, 1, callback);
    }
  }

  /**
   * @param results List of last values.
   */
  private void compareWithLastData(@NonNull List<ITDataResult> results) {
    // Sums the last value of every result and keeps the newest timestamp and the first non-empty
    // unit, e.g. cold water 120 and hot water 45 give 165, to match the new total from
    // getTotalValue.
    long lastTimestamp = 0;
    double lastValue = 0;
    String unit = "";
    for (ITDataResult result : results) {
      if (result.data != null && !result.data.isEmpty()) {
        ITData lastData = result.data.get(result.data.size() - 1);
        if (lastData.timestamp > lastTimestamp) {
          lastTimestamp = lastData.timestamp;
        }
        if (TextUtils.isEmpty(unit)) {
          unit = ITPStream.getUnit(result.stream);
        }
        lastValue += lastData.value;
      }
    }

    // A timestamp of 0 means no previous data was found, so there is nothing to confirm and the
    // reading is published directly.
    if (lastTimestamp > 0) {
      setLoadingProgressVisible(false);
      showConfirmDialog(lastTimestamp, lastValue, unit);
    } else {
      save();
    }
  }

  /**
   * Publishes one value per map entry, and the callback counts answers until it has one for every
   * entry before it decides the outcome.
   */
  private void save() {
    setLoadingProgressVisible(true);
    final String unit = getSelectedUnit();

    try {
      // Parses the fields again at submission time; a NumberFormatException jumps to the catch,
      // which only hides the progress, since parseValue has already set the field error.
      final Map<String, Number> values = getValues(unit);
      ITApiCallback<Void> callback = new ITApiCallback<Void>() {
        public int resultCount = 0;
        private boolean error = false;
        private boolean offline = false;

        @Override
        public void onSuccess(Void nothing) {
          onResult();
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
          // A positive error code is a server error: it is shown and blocks closing. Zero or
          // negative marks the call as offline, which leads to a local copy instead.
          if (errorCode > 0) {
            error = true;
            errorMessage = ITApiError.getHumanReadableMessage(ITPMeterReadingActivity.this, errorCode, errorMessage);
            Snackbar.make(mDateEditText, errorMessage, Snackbar.LENGTH_LONG).show();
          } else {
            offline = true;
          }
          onResult();
        }

        private void onResult() {
          // Counting is synchronized on the callback so that answers arriving together are each
          // counted once before the total is compared.
          synchronized (this) {
            if (++resultCount >= values.size()) {
              onPostExecute();
            }
          }
        }

        private void onPostExecute() {
          setLoadingProgressVisible(false);
          // On any error the screen stays open for another try; otherwise an offline result is
          // stored locally and an online one removes the local row this screen was opened for, and
          // both broadcast and close.
          if (!error) {
            if (offline) {
              saveToDb();
            } else {
              deleteIndexFromDb();
            }
            broadcastNewIndex(offline);
            finish();
          }
        }
      };
      for (Map.Entry<String, Number> entry : values.entrySet()) {
        String activity = entry.getKey();
        Number value = entry.getValue();
        // Every value is published at mTime as a manual snapshot, so a dual-tariff water reading
        // is sent as two points with the same timestamp.
        mDataApi.publishToPartWithId(mPartId, activity, ITData.Type.SNAPSHOT, mTime, value.doubleValue(), ITData.TrustLevel.TRUSTED_MANUAL, callback);
      }

      //Analytics
      if (getApplication() instanceof ITPApp) {
        // Analytics events are sent only when the application is an ITPApp, since the tracker
        // comes from it.
        Tracker tracker = ((ITPApp) getApplication()).getDefaultTracker();

        tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_energy))
          .setAction(getString(R.string.ga_action_energy_index_save))
          .setLabel(mEnergy.toString())
          .build());

        tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_energy))
          .setAction(getString(R.string.ga_action_energy_index_unit))
          .setLabel("[" + mEnergy.toString() + "] " + unit)
          .build());

        tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_energy))
          .setAction(getString(R.string.ga_action_energy_index_tariff))
          .setLabel("[" + mEnergy.toString() + "] " + getLastTariffUsed())
          .build());
      }
    } catch (NumberFormatException ignore) {
      setLoadingProgressVisible(false);
    }
  }

  /**
   * Updating an existing row replaces only its values; a new row takes the part, energy, mTime,
   * values and the energy's unit label.
   */
  private void saveToDb() {
    String unit = getSelectedUnit();
    Map<String, Number> values = getValues(unit);
    ITPIndexDb indexDb = loadIndexFromDb();
    if (indexDb == null) {
      indexDb = new ITPIndexDb(mPartId, mEnergy, mTime, values, ITPEnergy.getUnitLabel(this, mEnergy));
    } else {
      indexDb.values = values;
    }
    indexDb.save();
  }

  /**
   * The same Intent is used as the activity result, for callers that started the screen for a
   * result, and as a local broadcast for other listeners.
   */
  private void broadcastNewIndex(boolean offline) {
    Intent intent = new Intent(ACTION_NEW_DATA);
    intent.putExtra(EXTRA_PART_ID, mPartId);
    intent.putExtra(EXTRA_ENERGY, mEnergy.name());
    setResult(offline ? RESULT_OK_OFFLINE : RESULT_OK, intent); //In case this is started for result
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  /**
   * Called after a successful online publish, so a reading first stored offline does not stay
   * queued.
   */
  private void deleteIndexFromDb() {
    if (mDbIndexId >= 0) {
      ITPIndexDb.delete(ITPIndexDb.class, mDbIndexId);
    }
  }

  /**
   * Returns null when mDbIndexId is -1, which makes saveToDb create a new row.
   */
  private ITPIndexDb loadIndexFromDb() {
    ITPIndexDb indexDb = null;
    if (mDbIndexId >= 0) {
      indexDb = ITPIndexDb.load(ITPIndexDb.class, mDbIndexId);
    }
    return indexDb;
  }

  /**
   * Returns the tag of the checked unit button, or an empty string when no unit buttons exist,
   * which is the case for every energy except gas.
   */
  private String getSelectedUnit() {
    for (int i = 0; i < mUnitsRadioGroup.getChildCount(); i++) {
      AppCompatRadioButton radioButton = (AppCompatRadioButton) mUnitsRadioGroup.getChildAt(i);
      if (radioButton.isChecked()) {
        return (String) radioButton.getTag();
      }
    }
    return "";
  }

  /**
   * Only dual-tariff water reads two separate activities; dual electricity still uses one key
   * because getValues stores the sum of both tariffs.
   */
  @NonNull
  private String[] getActivitiesToSave() {
    String[] activities;
    switch (mEnergy) {
      case WATER:
          activities = isDualTariff() ? new String[]{ITPEnergy.WATER_COLD, ITPEnergy.WATER_HOT} : new String[]{mMainActivityKey};
        break;
      default:
        activities = new String[]{mMainActivityKey};
        break;
    }
    return activities;
  }

  /**
   * Commas become dots before parsing, e.g. "12,5" is read as 12.5; on failure the error is set
   * under the field and the exception is rethrown so the caller can stop.
   */
  private double parseValue(@NonNull TextInputLayout inputLayout) throws NumberFormatException, IllegalStateException {
    EditText editText = inputLayout.getEditText();
    if (editText == null) {
      throw new IllegalStateException("Can not parse value: the given TextInputLayout has no EditText");
    }
    String valueString = editText.getText().toString().replace(',', '.');
    try {
      return Double.parseDouble(valueString);
    } catch (NumberFormatException e) {
      //Display error under the TextInputLayout
      inputLayout.setError(getText(R.string.meter_reading_invalid_value));
      throw e;
    }
  }

  /**
   * Returns activity keys mapped to parsed values; the second field is parsed only when shown,
   * otherwise value2 stays 0.
   */
  @NonNull
  private Map<String, Number> getValues(String unit) throws NumberFormatException {
    Map<String, Number> values = new ConcurrentHashMap<>();
    double value1 = parseValue(mInputLayout1);
    double value2 = 0d;
    if (mInputLayout2.getVisibility() == View.VISIBLE) {
      value2 = parseValue(mInputLayout2);
    }

    switch (mEnergy) {
      case ELEC:
        //Save the total of both tariffs
        if (isDualTariff()) {
          // Electricity stores one total, e.g. 1200 day and 800 night are published as 2000.
          values.put(mMainActivityKey, value1 + value2);
        } else {
          values.put(mMainActivityKey, value1);
        }
        break;
      case WATER:
        if (isDualTariff()) {
          values.put(ITPEnergy.WATER_COLD, value1);
          values.put(ITPEnergy.WATER_HOT, value2);
        } else {
          values.put(mMainActivityKey, value1);
        }
        break;
      case GAS:
        //Convert into volume
        if (TextUtils.equals(unit, UNIT_GJ)) {
          // Only the GJ unit is converted; m3 and an empty unit pass the value unchanged.
          values.put(mMainActivityKey, GJ_TO_M3 * value1);
        } else {
          values.put(mMainActivityKey, value1);
        }
        break;
      default:
        values.put(mMainActivityKey, value1);
        break;
    }

    return values;
  }

  /**
   * Sum of all values that would be published, e.g. hot plus cold for dual water or the converted
   * volume for gas, for comparison with the summed last reading.
   */
  private double getTotalValue(String unit) throws NumberFormatException {
    double value = 0;
    Map<String, Number> values = getValues(unit);
    for (Number v : values.values()) {
      if (v != null) {
        value += v.doubleValue();
      }
    }
    return value;
  }

  /**
   * Tell if there are two tariff inputs displayed.
   *
   * @return True if two inputs displayed, false otherwise.
   */
  private boolean isDualTariff() {
    // Reads the checked button, not the tariff preference, so it follows the current screen state.
    return mSingleOrDualInputRadioGroup.getCheckedRadioButtonId() == R.id.itp_meter_reading_radio_dual;
  }

  /**
   * All preferences below are keyed by a prefix and mEnergy.toString(), so each energy keeps its
   * own unit, tariff and tutorial page.
   */
  private String getLastUnitUsed() {
    SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    return preferences.getString(PREF_UNIT_PREFIX + mEnergy.toString(), "");
  }

  private void saveLastUnitUsed(String unit) {
    SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    preferences.edit().putString(PREF_UNIT_PREFIX + mEnergy.toString(), unit).apply();
  }

  private String getLastTariffUsed() {
    SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    return preferences.getString(PREF_TARIFF_PREFIX + mEnergy.toString(), "");
  }

  private void saveLastTariffUsed(String tariff) {
    SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    preferences.edit().putString(PREF_TARIFF_PREFIX + mEnergy.toString(), tariff).apply();
  }

  private int getLastTutorialPage() {
    SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    return preferences.getInt(PREF_TUTORIAL_PAGE + mEnergy.toString(), 0);
  }

  private void saveLastTutorialPage(int page) {
    SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    preferences.edit().putInt(PREF_TUTORIAL_PAGE + mEnergy.toString(), page).apply();
  }

  /**
   * Show a confirm dialog comparing the current value entered to the most recent one saved .
   *
   * @param timestamp Timestamp of the last data.
   * @param value     Cumulated value of the last data of all the activities of the energy. For example,
   *                  water has ColdWaterCons and HotWaterCons.
   * @param unit      Unit of the last data.
   */
  private void showConfirmDialog(long timestamp, double value, String unit) {
    // The new total is parsed before the dialog is built; a parse failure silently shows no
    // dialog.
    try {
      String newIndexUnit = getSelectedUnit();
      double newIndex = getTotalValue(newIndexUnit);
      ITPMeterReadingConfirmDialogFragment confirmDialog = ITPMeterReadingConfirmDialogFragment.newInstance(timestamp, value, newIndex, unit);
      confirmDialog.setListener(this);
      // The dialog is shown only while the fragment manager is not destroyed, since the lookup
      // answers may arrive after the activity is gone.
      if (!getSupportFragmentManager().isDestroyed()) {
        confirmDialog.show(getSupportFragmentManager(), ITPMeterReadingConfirmDialogFragment.TAG);
      }
    } catch (NumberFormatException ignore) {
    }
  }

  @Override
  public void onNewIndexConfirmed(double index) {
    // The index from the dialog is ignored; save() reads and parses the fields again.
    save();
  }

  /**
   * Time picker shown after a date has been chosen; its result goes to the host activity's
   * onTimeSet.
   */
  public static class TimePickerFragment extends DialogFragment {

    public static final String ARGUMENT_TIME = "ARGUMENT_TIME";

    public static TimePickerFragment newInstance(long time) {
      TimePickerFragment fragment = new TimePickerFragment();

      Bundle arguments = new Bundle();
      arguments.putLong(ARGUMENT_TIME, time);
      fragment.setArguments(arguments);

      return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The current time is used only when the argument is missing.
      long time = getArguments().getLong(ARGUMENT_TIME, System.currentTimeMillis());
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(time);
      int hour = c.get(Calendar.HOUR_OF_DAY);
      int minute = c.get(Calendar.MINUTE);

      // The host activity is cast to the listener, so this fragment works only inside an activity
      // that implements OnTimeSetListener; the last argument selects the 24-hour clock.
      return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(), hour, minute, true);
    }
  }

  /**
   * Date picker opened from the date field; its result goes to the host activity's onDateSet,
   * which then opens TimePickerFragment.
   */
  public static class DatePickerFragment extends DialogFragment {

    public static final String ARGUMENT_TIME = "ARGUMENT_TIME";

    public static DatePickerFragment newInstance(long time) {
      DatePickerFragment fragment = new DatePickerFragment();

      Bundle arguments = new Bundle();
      arguments.putLong(ARGUMENT_TIME, time);
      fragment.setArguments(arguments);

      return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      long time = getArguments().getLong(ARGUMENT_TIME, System.currentTimeMillis());
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(time);
      int year = c.get(Calendar.YEAR);
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);

      // The host activity must implement OnDateSetListener, because it is cast to the listener
      // here.
      DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
      // The maximum date is the moment the dialog is built, so no future day can be picked.
      datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
      return datePickerDialog;
    }
  }
}
