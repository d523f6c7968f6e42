/*
 * Checks the address book: the list of a member's addresses and the detail page used to add, edit
 * and delete one. The list is kept as an ActivityController field so tests can pause and resume it
 * and read the screens it started; openDetail starts the detail page from that intent and waits
 * for the zone spinner, and for the city field too when an existing address is opened. Each change
 * is then checked against the server store's addresses, looked up by address_id.
 */
package com.belriro.shop.sasamalaysia.controller.account.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AddressBookTest extends AppTestCase {
    /**
     * Set by openList and read by openDetail, so openList must run first in each test.
     */
    private ActivityController<AccountAddressPageActivity> list;

    /**
     * Built with buildActivity rather than start so the controller stays at hand for lifecycle
     * calls later.
     */
    private ListView openList() {
        logIn();
        list = Robolectric.buildActivity(AccountAddressPageActivity.class).setup();
        ListView rows = list.get().findViewById(R.id.addressListView);
        // Waits until at least one row has loaded from the test server.
        waitFor(() -> rows.getAdapter().getCount() > 0);
        return rows;
    }

    /**
     * Builds the row view with no recycled view and reads its text, so each row is expected to be
     * a TextView.
     */
    private static String row(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows)).getText().toString();
    }

    /** Opens the detail page from the list the way the list does: a row, or the toolbar's add button. */
    private AccountAddressDetailViewController openDetail(ListView rows, int position) {
        // A negative position stands for the toolbar's add button, so -1 opens an empty page for a
        // new address.
        if (position < 0) {
            list.get().findViewById(R.id.toolbar_default_right_button).performClick();
        } else {
            // The position is also passed as the item id.
            rows.performItemClick(rows, position, position);
        }
        AccountAddressDetailViewController detail = start(AccountAddressDetailViewController.class, nextScreen(list.get()));
        Spinner zones = detail.findViewById(R.id.addressZone);
        // The spinner is enabled once zones have loaded; when editing, the city field filling
        // shows the address has loaded as well.
        waitFor(() -> zones.isEnabled() && (position < 0 || ((EditText) detail.findViewById(R.id.addressCity)).length() > 0));
        return detail;
    }

    private JSONObject address(String id) {
        return server.store.find("addresses", "address_id", id);
    }

    @Test
    public void listLoadsAndReloadsWithoutRepeatingRows() throws Exception {
        ListView rows = openList();
        // Two rows: the default address ends with (Default), and an address with a company lists
        // the company after the name.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Aina Rahman, 12 Jalan Ampang, 50450 Kuala Lumpur, Kuala Lumpur (Default)", row(rows, 0));
        assertEquals("Aina Rahman, Rahman Trading, 8 Jalan Tebrau, Taman Sentosa, 80200 Johor Bahru, Johor", row(rows, 1));

        SwipeRefreshLayout swipe = list.get().findViewById(R.id.addressSwipeContainer);
        // A reload must replace the rows rather than append to them, so the count is checked again
        // below.
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // Coming back to the list reloads it too; the spinner, left on, shows when that answer is in.
        swipe.setRefreshing(true);
        // Pausing and resuming the controller stands for coming back to the list.
        list.pause().resume();
        waitFor(() -> !swipe.isRefreshing());
        // After two reloads there are still two rows, not four or six.
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void addAnAddressInAZoneFromTheZoneList() throws Exception {
        ListView rows = openList();
        AccountAddressDetailViewController detail = openDetail(rows, -1);
        // A new address has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.addressDetailDeleteButton).getVisibility());
        detail.findViewById(R.id.addressDetailSubmitButton).performClick();
        // An empty form is refused, and the first name is the field the alert reports.
        assertEquals("Please fill in the firstname.", alertMessage());

        ((EditText) detail.findViewById(R.id.addressFirstname)).setText("Aina");
        ((EditText) detail.findViewById(R.id.addressLastname)).setText("Rahman");
        ((EditText) detail.findViewById(R.id.addressAddress1)).setText("3 Jalan SS2/24");
        ((EditText) detail.findViewById(R.id.addressCity)).setText("Petaling Jaya");
        ((EditText) detail.findViewById(R.id.addressPostal)).setText("47300");
        Spinner zones = detail.findViewById(R.id.addressZone);
        // Checking the item at position 4 before selecting it makes a change in the zone list fail
        // here rather than at save.
        assertEquals("Selangor", zones.getAdapter().getItem(4));
        zones.setSelection(4);
        waitFor(() -> true);
        detail.findViewById(R.id.addressDetailSubmitButton).performClick();
        assertEquals("Your address has been added.", alertMessage());
        // clickOk dismisses the alert, after which the page is expected to finish.
        clickOk();
        waitFor(detail::isFinishing);
        // With addresses 1 and 2 already stored, the added address is found under id 3.
        JSONObject added = address("3");
        assertEquals("Petaling Jaya", added.getString("city"));
        // The stored zone_id is the one the zone list gives Selangor, not the spinner position 4.
        assertEquals("1986", added.getString("zone_id"));
        // The saved address carries the member's email even though the test never typed one.
        assertEquals("aina@example.com", added.getString("email"));
        // The default switch was left off, so the new address is not the default.
        assertFalse(added.getBoolean("default"));
    }

    @Test
    public void editAnAddressInItsOwnZoneAndMakeItTheDefault() throws Exception {
        ListView rows = openList();
        AccountAddressDetailViewController detail = openDetail(rows, 1);
        assertEquals("Rahman Trading", ((EditText) detail.findViewById(R.id.addressCompany)).getText().toString());
        Spinner zones = detail.findViewById(R.id.addressZone);
        // The spinner moves to the address's own zone only after zones load, so the test waits for
        // that selection.
        waitFor(() -> "Johor".equals(zones.getSelectedItem()));
        assertFalse(((SwitchCompat) detail.findViewById(R.id.defaultAddressSwitch)).isChecked());

        ((EditText) detail.findViewById(R.id.addressCity)).setText("Iskandar Puteri");
        ((SwitchCompat) detail.findViewById(R.id.defaultAddressSwitch)).setChecked(true);
        detail.findViewById(R.id.addressDetailSubmitButton).performClick();
        assertEquals("Your address has been updated.", alertMessage());
        assertEquals("Iskandar Puteri", address("2").getString("city"));
        // Changing only the city leaves the zone id the address had for Johor.
        assertEquals("1971", address("2").getString("zone_id"));
        assertTrue(address("2").getBoolean("default"));
        // Only one address is the default: switching it on for address 2 turns it off for address
        // 1.
        assertFalse(address("1").getBoolean("default"));
    }

    @Test
    public void deleteAnAddressOnceConfirmed() throws Exception {
        ListView rows = openList();
        AccountAddressDetailViewController detail = openDetail(rows, 0);
        detail.findViewById(R.id.addressDetailDeleteButton).performClick();
        // Delete asks for confirmation in an alert first, and OK is what goes ahead.
        assertEquals("Do you want to delete this address?", alertMessage());
        clickOk();
        assertEquals("Your address has been deleted.", alertMessage());
        clickOk();
        waitFor(detail::isFinishing);
        // Row 0 was address 1; it is gone and one address is left in the store.
        assertNull(address("1"));
        assertEquals(1, server.store.list("addresses").length());
    }
}
