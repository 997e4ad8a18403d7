/*
 * Drives the contacts screen against the stub server that ServerTestCase provides: each test signs
 * in, opens ContactsActivity from the intent that MainActivity starts, and waits for the expected
 * number of rows. It then clicks rows, dialogs and bottom-sheet items, and checks both the screen
 * and the server's stored lists through state(). Alice sees four contacts: three public ones
 * shared with every account, plus her one private contact, Doctor Morel. That is why bob sees
 * three, and why her own list holds two after an add and none after a delete. The helpers row and
 * pick idle the main looper first, because layout and dialogs are posted there.
 */
package eu.dalbetix.app.portal.ui.activity;

import static eu.dalbetix.app.portal.ui.activity.NewsTest.titles;
import static eu.dalbetix.app.portal.ui.activity.NewsTest.waitForItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.sdk.model.ITContact;
import eu.dalbetix.testing.ServerTestCase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ContactsTest extends ServerTestCase {

    /**
     * Alice's four contacts in the order the recycler shows them. Index 1, Doctor Morel, is her
     * private contact, and the delete test relies on that position.
     */
    private static final List<String> ALICE_CONTACTS = Arrays.asList("Caretaker", "Doctor Morel", "Emergency plumber",
            "Management office");

    // J18: the drawer opens the contacts, by name; with telephony a tap offers to call or text
    @Test
    public void drawerOpensContactsToCallOrText() {
        ContactsActivity contacts = openFromDrawer();
        RecyclerView recycler = (RecyclerView) contacts.findViewById(R.id.contacts_recycler);
        assertEquals(ALICE_CONTACTS, titles(recycler, R.id.contact_text_name));

        // The shadow package manager does not report telephony at this point, so a tap must open
        // no call-or-text sheet.
        row(recycler, 0).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // With telephony reported, the same tap now opens the bottom sheet. Row 0 is Caretaker,
        // whose number reaches the intent as given, spaces included.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        row(recycler, 0).performClick();
        pick(R.id.contact_sheet_call);
        // getNextStartedActivity removes the intent it returns, so the later call yields only the
        // SMS intent and not this dial one again.
        Intent intent = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:+33 4 72 00 10 10", intent.getDataString());

        row(recycler, 0).performClick();
        pick(R.id.contact_sheet_sms);
        intent = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:+33 4 72 00 10 10", intent.getDataString());
    }

    // J18, J20: the tablet's contacts card opens the contacts; public ones have no delete button
    @Test
    @Config(qualifiers = "sw600dp")
    public void dashboardCardOpensContacts() {
        // Bob has no private contact, so the tablet's list holds only the three public rows.
        signIn("bob", "bob-pass");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_fragment_contacts).performClick();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView recycler = (RecyclerView) contacts.findViewById(R.id.contacts_recycler);
        waitForItems(recycler, 3);
        for (int i = 0; i < 3; i++) {
            // INVISIBLE, not GONE, is expected for public rows. The button keeps its space but
            // cannot be seen.
            assertEquals(View.INVISIBLE, row(recycler, i).findViewById(R.id.contact_button_delete).getVisibility());
        }
    }

    // J19: the add dialog needs both fields, then the contact is stored on the server and shown
    // as private
    @Test
    public void addContact() {
        ContactsActivity contacts = openFromDrawer();
        contacts.findViewById(R.id.contacts_button_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_contact_edit_name)).setText("Plumber Roy");
        // Only the name is filled in, so pressing OK must put "Required" on the number field alone
        // and leave the dialog open. A dialog that closed here would break the next steps.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Required", String.valueOf(((TextInputLayout) dialog.findViewById(R.id.new_contact_input_number)).getError()));
        assertNull(((TextInputLayout) dialog.findViewById(R.id.new_contact_input_name)).getError());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.new_contact_edit_number)).setText("06 11 22 33 44");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView recycler = (RecyclerView) contacts.findViewById(R.id.contacts_recycler);
        // Five rows means the four existing contacts plus the new one. The dialog must have closed
        // by then.
        waitForItems(recycler, 5);
        assertFalse(dialog.isShowing());
        List<ITContact> stored = state().account("alice").contacts;
        // Two means Doctor Morel plus the new contact. The new one is appended at index 1 and
        // stored as private.
        assertEquals(2, stored.size());
        assertEquals("06 11 22 33 44", stored.get(1).number);
        assertEquals(ITContact.Visibility.PRIVATE, stored.get(1).visibility);
        assertEquals("Plumber Roy", NewsTest.text(recycler, 4, R.id.contact_text_name));
        // Row 4 is the last of the five. Unlike the public rows, this private contact shows its
        // delete button.
        assertEquals(View.VISIBLE, row(recycler, 4).findViewById(R.id.contact_button_delete).getVisibility());
    }

    // J19: a first contact added to an empty directory takes the place of the empty text
    @Test
    public void firstContactHidesTheEmptyText() {
        // Both the shared public list and alice's private list must be emptied, because the screen
        // shows the two together.
        state().contacts.clear();
        state().account("alice").contacts.clear();
        // Waits for zero rows, so the screen starts in its empty state with only the "No contacts"
        // text.
        ContactsActivity contacts = openFromDrawer(0);
        waitForText(contacts, "No contacts");
        contacts.findViewById(R.id.contacts_button_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_contact_edit_name)).setText("Plumber Roy");
        ((EditText) dialog.findViewById(R.id.new_contact_edit_number)).setText("06 11 22 33 44");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForItems((RecyclerView) contacts.findViewById(R.id.contacts_recycler), 1);
        assertFalse(contacts.findViewById(R.id.contacts_text_empty).isShown());
    }

    // J20: deleting a private contact removes it on the server; undo adds it back
    @Test
    public void deleteContactWithUndo() {
        ContactsActivity contacts = openFromDrawer();
        RecyclerView recycler = (RecyclerView) contacts.findViewById(R.id.contacts_recycler);
        // Row 1 is Doctor Morel, alice's only private contact. Deleting it leaves three rows and
        // an empty list on the server.
        row(recycler, 1).findViewById(R.id.contact_button_delete).performClick();
        waitForItems(recycler, 3);
        assertTrue(state().account("alice").contacts.isEmpty());

        ViewGroup root = (ViewGroup) contacts.findViewById(R.id.layout_root);
        NewsTest.waitForSnackbar(root, "Contact deleted");
        // Undo is the snackbar's action button. It must send the contact back to the server, not
        // only restore the row.
        root.findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitForItems(recycler, 4);
        assertEquals(ALICE_CONTACTS, titles(recycler, R.id.contact_text_name));
        assertEquals("Doctor Morel", state().account("alice").contacts.get(0).name);
    }

    private ContactsActivity openFromDrawer() {
        // Four is the number of rows alice sees, as listed in ALICE_CONTACTS.
        return openFromDrawer(4);
    }

    private ContactsActivity openFromDrawer(int count) {
        // Sign-in must come before MainActivity is built, so the drawer and the contacts screen
        // start with alice's session.
        signIn("alice", "alice-pass");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                openFromDrawer(main, R.id.menu_drawer_contacts)).setup().get();
        waitForItems((RecyclerView) contacts.findViewById(R.id.contacts_recycler), count);
        return contacts;
    }

    private static View row(RecyclerView recycler, int position) {
        // Idling the main looper lets the RecyclerView lay out its rows. Without a layout,
        // findViewHolderForAdapterPosition returns null and the next line fails.
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Pick an item of the bottom sheet that is showing
     */
    private static void pick(int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the grid inside the most recent dialog, so a sheet must already be showing. Items
        // are matched by menu id rather than by position.
        AdapterView<?> grid = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MenuItem) grid.getItemAtPosition(i)).getItemId() == itemId) {
                // Clicks each item whose id matches. If no item matches, nothing is clicked, and a
                // later getNextStartedActivity returns null.
                grid.performItemClick(null, i, i);
            }
        }
    }
}
