/*
 * Drives meter reading entry, editing, listing and syncing through the app's screens. The screens
 * are reached from the Energy tab and the reading history, and each result is checked on both the
 * server state and the phone's `ITPIndexDb` rows. Robolectric only records activity starts, so
 * each test rebuilds the started screen from its recorded intent. `waitUntil` loops poll for
 * asynchronous work: dialogs, list loads, finishing and menu visibility. Network loss is simulated
 * by clearing the shadowed active network, and server loss by stopping `mServer`. Readings kept on
 * the phone are written directly with `keep`, the same way the reading screen stores them when the
 * server is unreachable.
 */
package eu.dalbetix.sdk.internal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.ui.activity.MainActivity;
import eu.dalbetix.sdk.internal.model.ITPEnergy;
import eu.dalbetix.sdk.internal.model.ITPIndexDb;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITEnergy;
import eu.dalbetix.testing.ServerTestCase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Meter readings (J24-J27), reached from the phone's Energy tab, against the stand-in server
 */
public class MeterReadingsTest extends ServerTestCase {

    /**
     * One hour in milliseconds (3600 * 1000), used to place readings before now.
     */
    private static final long HOUR = 3600000L;

    // J24: the Energy tab's add button opens the reading screen; the confirm dialog shows the
    // consumption since the last reading; saving publishes it and tells the app
    @Test
    public void enterAReading() {
        // The receiver is registered before the reading screen starts, so the `ACTION_NEW_DATA`
        // broadcast sent on saving is captured.
        MainActivity main = openEnergyTab();
        final List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(ITPMeterReadingActivity.ACTION_NEW_DATA));
        ITPMeterReadingActivity reading = startReading(main, ITEnergy.ELEC);

        AlertDialog dialog = confirm(reading, "25100");
        // 25100 minus the last electricity reading, 25010, gives the 90.0 kWh shown.
        assertEquals("Consumption: 90.0 kWh", text(dialog.findViewById(R.id.itp_text_cons_value)));
        assertTrue(text(dialog.findViewById(R.id.itp_text_last_date)).startsWith("since "));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFinish(reading);
        // `LocalBroadcastManager` delivers through the main looper, so the looper is idled before
        // the captured broadcasts are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(reading).getResultCode());
        assertEquals("ELEC", broadcasts.get(0).getStringExtra(ITPMeterReadingActivity.EXTRA_ENERGY));
        assertEquals("part-12", broadcasts.get(0).getStringExtra(ITPMeterReadingActivity.EXTRA_PART_ID));
        assertEquals(25100, last("elec-manual").value, 0);
        assertEquals(ITData.TrustLevel.TRUSTED_MANUAL, last("elec-manual").trustLevel);
    }

    // J24: gas in GJ is published in m3 and the unit is remembered; day and night electricity is
    // their sum (here below the last reading: red, no save button); cold and hot water take
    // decimal commas, at a picked date and time that can't be in the future
    @Test
    public void conversionsAndTariffs() {
        ITPIndexHistoryActivity history = openHistory();

        ITPMeterReadingActivity gas = startReading(history, ITEnergy.GAS);
        // The gas unit radio buttons are found by tag; "gj" switches entry to gigajoules.
        gas.findViewById(R.id.itp_meter_reading_radio_units).findViewWithTag("gj").performClick();
        AlertDialog dialog = confirm(gas, "130");
        // 130 GJ times 26.137 gives 3397.81 m3, which is 45.3 m3 above the last gas reading.
        assertEquals("Consumption: 45.3 m3", text(dialog.findViewById(R.id.itp_text_cons_value)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFinish(gas);
        // The server receives the value converted to m3, not the typed GJ figure.
        assertEquals(130 * 26.137, last("gas-manual").value, 1e-9);
        gas = startReading(history, ITEnergy.GAS);
        // A second gas screen opens with GJ still checked, so the unit choice persists between
        // readings.
        assertTrue(((RadioButton) gas.findViewById(R.id.itp_meter_reading_radio_units).findViewWithTag("gj")).isChecked());

        ITPMeterReadingActivity elec = startReading(history, ITEnergy.ELEC);
        elec.findViewById(R.id.itp_meter_reading_radio_dual).performClick();
        dialog = confirm(elec, "1000", "500");
        TextView consumption = (TextView) dialog.findViewById(R.id.itp_text_cons_value);
        // The dual tariff adds both fields, 1000 + 500 = 1500, and 1500 - 25010 = -23510 kWh.
        assertEquals("Consumption: -23510.0 kWh", text(consumption));
        assertEquals(ContextCompat.getColor(mApp, R.color.material_red), consumption.getCurrentTextColor());
        // A negative consumption shows in red and hides the confirm button, so this reading cannot
        // be saved.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());

        ITPMeterReadingActivity water = startReading(history, ITEnergy.WATER);
        water.findViewById(R.id.itp_meter_reading_radio_dual).performClick();
        // Tapping the date field opens a date picker, then a time picker; the looper is idled
        // after each step so the next dialog appears.
        water.findViewById(R.id.itp_meter_reading_edit_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's maximum date cannot be later than now, so no future day can be chosen.
        assertTrue(datePicker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(8, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Comma decimals are entered here and stored as 12.5 and 3.25 in the cold and hot water
        // streams.
        save(water, "12,5", "3,25");
        waitForFinish(water);
        ITData cold = last("part-12-ColdWaterCons-alice");
        assertEquals(12.5, cold.value, 0);
        assertEquals(3.25, last("part-12-HotWaterCons-alice").value, 0);
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The saved time must fall within the picked minute, 08:30 on the previous day.
        assertTrue(cold.timestamp >= day.getTimeInMillis() && cold.timestamp < day.getTimeInMillis() + 60000);
    }

    // J24: an empty or non-numeric value is refused under its field; with no network nothing is
    // sent, and where the history's caller allows offline readings a non-numeric one isn't kept
    @Test
    public void invalidValuesAreRefused() {
        ITPIndexHistoryActivity history = openHistory();

        ITPMeterReadingActivity elec = startReading(history, ITEnergy.ELEC);
        // An empty field fails validation at once, with the error shown on the first input layout.
        save(elec, "");
        assertEquals("Enter a number", String.valueOf(input(elec).getError()));

        final ITPMeterReadingActivity water = startReading(history, ITEnergy.WATER);
        save(water, "1,2,3");
        // The water check finishes later than the empty-field one, so the test waits for the error
        // to appear before reading it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return input(water).getError() != null;
            }
        });
        assertEquals("Enter a number", String.valueOf(input(water).getError()));
        // No confirm dialog fragment and no finishing means nothing was submitted.
        assertNull(water.getSupportFragmentManager().findFragmentByTag("MeterReadingConfirmDialogFragment"));
        assertFalse(water.isFinishing());

        noNetwork();
        ITPMeterReadingActivity gas = startReading(history, ITEnergy.GAS);
        save(gas, "3400");
        // With no network, the screen shows a message and stays open instead of saving.
        waitForText(gas, "No network connection");
        assertFalse(gas.isFinishing());
        // The extra is set on the history's own intent, so reading screens started from it
        // afterwards allow offline entry.
        history.getIntent().putExtra(ITPIndexHistoryActivity.EXTRA_ALLOW_OFFLINE, true);
        ITPMeterReadingActivity offline = startReading(history, ITEnergy.WATER);
        save(offline, "1,2,3");
        assertEquals("Enter a number", String.valueOf(input(offline).getError()));
        assertFalse(offline.isFinishing());
        // The server streams keep their 3 entries and no row is stored for part-12, so none of the
        // refused readings went anywhere.
        assertEquals(3, state().stream("gas-manual").data.size());
        assertEquals(3, state().stream("water-manual").data.size());
        assertTrue(ITPIndexDb.getByPartId("part-12").isEmpty());
    }

    // J24: with no server the reading, of one or two values, is kept once on the phone (result
    // 999) and listed to sync
    @Test
    public void withNoServerTheReadingIsKeptOnThePhone() throws Exception {
        ITPIndexHistoryActivity history = openHistory();
        mServer.stop();
        ITPMeterReadingActivity reading = startReading(history, ITEnergy.WATER);
        reading.findViewById(R.id.itp_meter_reading_radio_dual).performClick();
        save(reading, "13,25", "4,5");
        waitForFinish(reading);
        // When the server is unreachable, the screen finishes with `RESULT_OK_OFFLINE` instead of
        // `RESULT_OK`.
        assertEquals(ITPMeterReadingActivity.RESULT_OK_OFFLINE, shadowOf(reading).getResultCode());

        // The result is passed back to the history by hand, which then shows the saved-offline
        // message and reloads its list.
        shadowOf(history).receiveResult(reading.getIntent(), ITPMeterReadingActivity.RESULT_OK_OFFLINE,
                shadowOf(reading).getResultIntent());
        waitForText(history, "Saved on the phone: sync it when online");
        assertTrue(row(history, "4 m³").findViewById(R.id.itp_image_sync).isShown());
        List<ITPIndexDb> stored = ITPIndexDb.getByPartId("part-12");
        assertEquals(1, stored.size());
        // Exactly one row is stored, and it keeps the hot water value under its activity key.
        assertEquals(4.5, stored.get(0).values.get("HotWaterCons").doubleValue(), 0);
    }

    // J25: a reading tapped in the history opens with its value and its time fixed, and saving
    // replaces it on the server; one kept on the phone is sent and removed, or, with no server,
    // changed in place; another company's reading can't be changed
    @Test
    public void editAReading() {
        long now = System.currentTimeMillis();
        // Two readings are kept on the phone one and two hours ago, so they appear in the history
        // as editable rows.
        ITPIndexDb gasKept = keep(ITEnergy.GAS, now - HOUR, "GasCons", 3400.0);
        ITPIndexDb waterKept = keep(ITEnergy.WATER, now - 2 * HOUR, "WaterCons", 430.0);
        ITData elec = last("elec-manual");
        ITPIndexHistoryActivity history = openHistory();

        tap(history, "5815 kWh");
        // The 5815 kWh row is not editable: the tap shows a message and starts no activity.
        waitForText(history, "This reading was not entered here and can't be changed");
        assertNull(shadowOf(history).peekNextStartedActivity());

        ITPMeterReadingActivity reading = tap(history, "25010 kWh");
        assertEquals("25010", text(reading.findViewById(R.id.itp_meter_reading_edit_1)));
        // When editing, the date field has no click listener and the tariff switch is disabled, so
        // the time and the value count are fixed.
        assertFalse(reading.findViewById(R.id.itp_meter_reading_edit_date).hasOnClickListeners());
        assertFalse(reading.findViewById(R.id.itp_meter_reading_radio_dual).isEnabled());
        AlertDialog dialog = confirm(reading, "25020");
        // 249.0 is measured from the reading before the edited one, not from its old value of
        // 25010, which would give 10.
        assertEquals("Consumption: 249.0 kWh", text(dialog.findViewById(R.id.itp_text_cons_value)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFinish(reading);
        assertEquals(4, state().stream("elec-manual").data.size());
        // The last server entry keeps the edited reading's timestamp and carries the new value.
        assertEquals(elec.timestamp, last("elec-manual").timestamp);
        assertEquals(25020, last("elec-manual").value, 0);

        reading = tap(history, "3400 m³");
        confirm(reading, "3410").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFinish(reading);
        assertEquals(now - HOUR, last("gas-manual").timestamp);
        assertEquals(3410, last("gas-manual").value, 0);
        // After the edited phone reading is sent to the server, its local row is deleted.
        assertNull(ITPIndexDb.load(ITPIndexDb.class, gasKept.getId()));

        mServer.stop();
        reading = tap(history, "430 m³");
        save(reading, "431");
        waitForFinish(reading);
        // With the server stopped, the edit of a phone-kept reading also ends with
        // `RESULT_OK_OFFLINE`.
        assertEquals(ITPMeterReadingActivity.RESULT_OK_OFFLINE, shadowOf(reading).getResultCode());
        List<ITPIndexDb> stored = ITPIndexDb.getByPartId("part-12");
        assertEquals(1, stored.size());
        // The same local row, matched by id, now holds 431, so the edit changed it in place
        // instead of adding a row.
        assertEquals(waterKept.getId(), stored.get(0).getId());
        assertEquals(431, stored.get(0).values.get("WaterCons").doubleValue(), 0);
    }

    // J26: the Energy tab's menu opens the part's readings of the last 90 days, newest first, with
    // their energy, values and units; one kept on the phone replaces the server's at its time
    @Test
    public void historyListsTheReadings() {
        ITData elec = last("elec-manual");
        ITData old = new ITData();
        // This reading is 100 days old, beyond the history's 90-day window.
        old.timestamp = elec.timestamp - 100 * 24 * HOUR;
        old.trustLevel = ITData.TrustLevel.TRUSTED_MANUAL;
        state().stream("elec-manual").data.add(0, old);
        // A reading kept at the same time as the server's last electricity entry should take that
        // entry's place in the list.
        keep(ITEnergy.ELEC, elec.timestamp, "ElecCons", 25011.0);
        // A row for part-7 should not appear in part-12's history.
        new ITPIndexDb("part-7", ITEnergy.GAS, elec.timestamp, single("GasCons", 1.0), "m3").save();

        ITPIndexHistoryActivity history = openHistory();

        RecyclerView recycler = (RecyclerView) history.findViewById(R.id.itp_recycler);
        assertEquals(12, recycler.getAdapter().getItemCount());
        View water = recycler.getChildAt(0);
        // Rows are newest first: water at child 0, then the phone-kept electricity reading, then
        // gas.
        assertTrue(texts(water).contains("429 m3"));
        assertEquals("Water", water.findViewById(R.id.itp_image_icon).getContentDescription());
        View kept = recycler.getChildAt(1);
        assertTrue(texts(kept).contains("25011 kWh"));
        assertTrue(texts(kept).contains(DateUtils.formatDateTime(history, elec.timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH)));
        // The sync icon marks the row that comes from the phone.
        assertTrue(kept.findViewById(R.id.itp_image_sync).isShown());
        assertTrue(texts(recycler.getChildAt(2)).contains("3352 m3"));
    }

    // J27: the sync action sends each reading kept on the phone and removes it once sent
    @Test
    public void syncSendsTheReadingsKeptOnThePhone() {
        long now = System.currentTimeMillis();
        keep(ITEnergy.ELEC, now - HOUR, "ElecCons", 25050.0);
        Map<String, Number> water = single("ColdWaterCons", 12.5);
        water.put("HotWaterCons", 3.25);
        // A two-value water reading, stored the same way the reading screen stores one.
        new ITPIndexDb("part-12", ITEnergy.WATER, now - 2 * HOUR, water, ITPEnergy.getUnitLabel(mApp, ITEnergy.WATER)).save();
        final ITPIndexHistoryActivity history = openHistory();

        // The sync action only becomes visible after the history finds phone-kept readings, so the
        // test polls for it before clicking.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return syncAction(history) != null && syncAction(history).isVisible();
            }
        });
        shadowOf(history).clickMenuItem(R.id.itp_menu_action_sync);
        waitForText(history, "Readings sent");
        assertTrue(ITPIndexDb.getByPartId("part-12").isEmpty());
        assertEquals(25050, last("elec-manual").value, 0);
        assertEquals(12.5, last("part-12-ColdWaterCons-alice").value, 0);
        assertEquals(3.25, last("part-12-HotWaterCons-alice").value, 0);
        // Once every kept reading has been sent, the sync action hides again.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !syncAction(history).isVisible();
            }
        });
    }

    // J27: with no network the sync isn't tried; with no server it fails and the readings stay,
    // listed with the sync action after the failed reload
    @Test
    public void syncFailures() {
        keep(ITEnergy.GAS, System.currentTimeMillis() - HOUR, "GasCons", 3400.0);
        final ITPIndexHistoryActivity history = openHistory();
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored after the no-network step.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(history).clickMenuItem(R.id.itp_menu_action_sync);
        waitForText(history, "No network: try again when online");
        // The gas stream still has its 3 entries, so no sync was attempted.
        assertEquals(3, state().stream("gas-manual").data.size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        final View root = history.getWindow().getDecorView();
        // The test waits for the no-network message to leave the screen, so the next check starts
        // from a screen without it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(root).contains("No network: try again when online");
            }
        });
        mServer.stop();
        shadowOf(history).clickMenuItem(R.id.itp_menu_action_sync);
        waitForText(history, "Some readings could not be sent");
        // After the failed sync the reading is still stored locally, and the reload shows it with
        // the sync action and icon.
        assertEquals(1, ITPIndexDb.getByPartId("part-12").size());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return syncAction(history).isVisible();
            }
        });
        assertTrue(row(history, "3400 m³").findViewById(R.id.itp_image_sync).isShown());
    }

    /**
     * Signs in, then selects tab index 2, the Energy tab.
     */
    private MainActivity openEnergyTab() {
        signIn("alice", "alice-pass");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        return main;
    }

    private ITPIndexHistoryActivity openHistory() {
        // The menu click is repeated until a start is recorded, then the history activity is built
        // from that intent and returned once its list is shown.
        final MainActivity main = openEnergyTab();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(main).clickMenuItem(R.id.menu_energy_indices);
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        final ITPIndexHistoryActivity history = Robolectric.buildActivity(ITPIndexHistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.findViewById(R.id.itp_recycler).isShown();
            }
        });
        return history;
    }

    /**
     * Presses the add button and the energy's button until the screen starts the reading screen
     */
    private static ITPMeterReadingActivity startReading(final Activity host, final ITEnergy energy) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The add button has a different id on the main screen than on the history screen.
                // It is opened first, then the energy's button, found by tagging with the
                // `ITEnergy` value, is clicked; the loop repeats until a start is recorded.
                View fab = host.findViewById(host instanceof MainActivity ? R.id.fab_add_index : R.id.itp_fab_add_index);
                fab.findViewById(R.id.itp_energy_button_add).performClick();
                fab.findViewWithTag(energy).performClick();
                return shadowOf(host).peekNextStartedActivity() != null;
            }
        });
        return started(host);
    }

    private static ITPMeterReadingActivity started(Activity host) {
        return Robolectric.buildActivity(ITPMeterReadingActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Taps the history row showing this text, scrolling to it
     */
    private static ITPMeterReadingActivity tap(ITPIndexHistoryActivity history, String text) {
        tapItem(row(history, text));
        // Returns null when the tap starts no activity, as with a reading that cannot be changed.
        return shadowOf(history).peekNextStartedActivity() == null ? null : started(history);
    }

    private static View row(ITPIndexHistoryActivity history, String text) {
        RecyclerView recycler = (RecyclerView) history.findViewById(R.id.itp_recycler);
        // Scrolls far up to reach the top, then checks the visible rows and moves down half a
        // screen at a time, up to 10 steps. Half-screen steps overlap, so no row is skipped
        // between checks.
        recycler.scrollBy(0, -100000);
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < recycler.getChildCount(); j++) {
                if (texts(recycler.getChildAt(j)).contains(text)) {
                    return recycler.getChildAt(j);
                }
            }
            recycler.scrollBy(0, recycler.getHeight() / 2);
        }
        // Reaching this line means none of the checked rows showed the text.
        throw new AssertionError("No row " + text);
    }

    private static void save(ITPMeterReadingActivity reading, String... values) {
        // Fills the first field, and the second only when two values are given, then presses the
        // done action.
        int[] ids = {R.id.itp_meter_reading_edit_1, R.id.itp_meter_reading_edit_2};
        for (int i = 0; i < values.length; i++) {
            ((TextView) reading.findViewById(ids[i])).setText(values[i]);
        }
        shadowOf(reading).clickMenuItem(R.id.itp_menu_action_done);
    }

    private static AlertDialog confirm(final ITPMeterReadingActivity reading, String... values) {
        save(reading, values);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The confirm dialog is a fragment under this tag; its `AlertDialog` is returned
                // so its views and buttons can be checked.
                return reading.getSupportFragmentManager().findFragmentByTag("MeterReadingConfirmDialogFragment") != null;
            }
        });
        return (AlertDialog) ((DialogFragment) reading.getSupportFragmentManager()
                .findFragmentByTag("MeterReadingConfirmDialogFragment")).getDialog();
    }

    private static void waitForFinish(final Activity activity) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static TextInputLayout input(Activity reading) {
        return (TextInputLayout) reading.findViewById(R.id.itp_meter_reading_input_layout_1);
    }

    private static MenuItem syncAction(Activity history) {
        return ((Toolbar) history.findViewById(R.id.itp_toolbar)).getMenu().findItem(R.id.itp_menu_action_sync);
    }

    private void noNetwork() {
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private ITData last(String streamId) {
        List<ITData> data = state().stream(streamId).data;
        // The newest entry is taken to be the last in the stream's list; an empty stream would
        // throw.
        return data.get(data.size() - 1);
    }

    /**
     * Keeps a reading on the phone as the reading screen does with no server
     */
    private ITPIndexDb keep(ITEnergy energy, long time, String activity, double value) {
        // Every kept reading belongs to part-12 and carries the energy's unit label.
        ITPIndexDb index = new ITPIndexDb("part-12", energy, time, single(activity, value),
                ITPEnergy.getUnitLabel(mApp, energy));
        index.save();
        return index;
    }

    private static Map<String, Number> single(String activity, double value) {
        Map<String, Number> values = new HashMap<>();
        values.put(activity, value);
        return values;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Collects text depth-first from the view and all its descendants, so a row can be matched by
     * any text it contains.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(text(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
