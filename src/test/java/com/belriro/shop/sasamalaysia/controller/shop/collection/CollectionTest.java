/*
 * Exercises pickup collection. openList logs in and waits for the pickup list; a tapped row opens
 * the order's detail screen; collect presses the detail's button and types a code and a staff id
 * into its dialog. The tests cover a wrong code and a right one, an order not yet ready, a session
 * the server has dropped, and paging and pull-to-refresh of the list. The RecyclerView helpers
 * assume a detail list of two rows: one product and the button.
 */
package com.belriro.shop.sasamalaysia.controller.shop.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.model.shop.collection.PickupStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CollectionTest extends AppTestCase {
    /** The order's last row: the collect button. */
    private static Button button(RecyclerView items) {
        // Index 1 is the button only while the order has a single product, which is why callers
        // first wait for exactly two rows.
        return items.getChildAt(1).findViewById(R.id.selectButton);
    }

    private static ListView openList() {
        logIn();
        CollectionPageActivity list = start(CollectionPageActivity.class);
        ListView rows = list.findViewById(R.id.collectionListView);
        // Rows appear only after the list's load returns, so callers always get a filled list.
        waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    /** Staff types the customer's code and their id into the collect dialog and confirms. */
    private static void collect(RecyclerView items, String code, String staffId) {
        button(items).performClick();
        enter(code, staffId);
    }

    @Test
    public void collectsAReadyOrderWithTheCustomersCode() throws Exception {
        ListView rows = openList();
        assertEquals("Order ID: 9001", text(rows.getChildAt(0), R.id.pickupID));
        assertEquals("Location: Mid Valley Store, Kuala Lumpur", text(rows.getChildAt(0), R.id.pickupLocation));
        assertEquals("Status: Ready for Collection", text(rows.getChildAt(0), R.id.pickupStatus));
        // The list view's context is the activity, which is needed to catch the screen it starts
        // next.
        CollectionPageActivity list = (CollectionPageActivity) rows.getContext();
        shadowOf(rows).performItemClick(0);
        Intent open = nextScreen(list);
        CustomerDetailPageActivity detail = start(CustomerDetailPageActivity.class, open);
        assertEquals("Order ID 9001", text(detail.getWindow().getDecorView(), R.id.toolbar_default_title));
        RecyclerView items = detail.findViewById(R.id.collectionRecycleView);
        waitFor(() -> items.getChildCount() == 2);
        View item = items.getChildAt(0);
        assertEquals("Daily Moisture Cream LUM-103 RM 89.00 QTY: 1 Size: 50 ml", text(item, R.id.pickupDetailProductName,
                R.id.pickupDetailModel, R.id.pickupDetailPrice, R.id.pickupDetailQty, R.id.pickupDetailOptions));
        assertEquals("Click to collect", button(items).getText().toString());

        // The code 11111 is refused with an alert; 48213 is the code this test expects the server
        // to accept for order 9001.
        collect(items, "11111", "1001");
        assertEquals("The collection code is not correct.", alertMessage());
        collect(items, "48213", "1001");
        // The button becomes disabled and reads Collected once the collection is recorded, and the
        // store check confirms the server's record.
        waitFor(() -> !button(items).isEnabled());
        assertEquals("Collected", button(items).getText().toString());
        assertEquals("Collected", server.store.find("pickups", "order_id", "9001").getString("status"));

        detail.onBackPressed();
        // Going back sets RESULT_OK; handing that result to the list by hand makes it reload row 0
        // with the Collected status.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitFor(() -> text(rows.getChildAt(0), R.id.pickupStatus).equals("Status: Collected"));
    }

    private static RecyclerView openOrder(ListView rows, int position) {
        shadowOf(rows).performItemClick(position);
        // The detail screen is started here from the intent the list's click produced.
        CustomerDetailPageActivity detail = start(CustomerDetailPageActivity.class, nextScreen((Activity) rows.getContext()));
        RecyclerView items = detail.findViewById(R.id.collectionRecycleView);
        waitFor(() -> items.getChildCount() == 2);
        return items;
    }

    @Test
    public void anOrderNotReadyCannotBeCollectedAndARefusedSessionSignsOut() {
        ListView rows = openList();
        // Row 1 is an order still Processing, so its button stays disabled and shows the status as
        // its text.
        RecyclerView items = openOrder(rows, 1);
        assertFalse(button(items).isEnabled());
        assertEquals("Processing", button(items).getText().toString());

        items = openOrder(rows, 0);
        // The token is dropped only on the server, so the app still sends it and is refused; the
        // app then goes to the main screen and empties its stored token.
        server.store.dropToken(UserSession.INSTANCE.getToken());
        collect(items, "48213", "1001");
        assertEquals(MainActivity.class.getName(), nextScreen((Activity) items.getContext()).getComponent().getClassName());
        assertEquals("", UserSession.INSTANCE.getToken());
    }

    @Test
    public void loadsTheNextPageAtTheEndOfTheListAndStartsAgainOnPull() throws Exception {
        JSONArray pickups = server.store.list("pickups");
        for (int i = 0; i < 10; i++) {
            // Ten copies of the second pickup, with order ids 9100 to 9109, so every added row is
            // distinct.
            pickups.put(new JSONObject(pickups.getJSONObject(1).toString()).put("order_id", String.valueOf(9100 + i)));
        }
        ListView rows = openList();
        // The first load shows 10 rows while the store holds 12, so one more page should add the
        // remaining 2.
        assertEquals(10, rows.getAdapter().getCount());
        rows.setSelection(9);
        waitFor(() -> rows.getLastVisiblePosition() == 9);
        // Stopping at the last row is what requests the next page; the listener is called directly
        // because no real scroll happens.
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows.getAdapter().getCount() == 12);

        SwipeRefreshLayout swipe = ((Activity) rows.getContext()).findViewById(R.id.collectionSwipeContainer);
        pullToRefresh(swipe);
        // A pull resets the list to its first 10 rows, while the total stays at 12.
        waitFor(() -> rows.getAdapter().getCount() == 10 && !swipe.isRefreshing());
        assertEquals("12", PickupStore.getTotal());
    }
}
