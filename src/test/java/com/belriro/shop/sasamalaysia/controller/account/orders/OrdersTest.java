/*
 * Checks the orders list and the order detail page, including adding lines of a past order back to
 * the cart. openOrders logs in and waits for the list to fill; openOrder taps a row, starts the
 * detail page from the intent it produced and waits for its first row. For order 1001 the detail
 * rows are a header at 0, one row per product at 1 and 2, totals at 3 and a buy-all row at 4. Cart
 * changes are read back from the member's cart array in the server store.
 */
package com.belriro.shop.sasamalaysia.controller.account.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs on a 1200dp-tall screen; the tests read detail rows down to position 4, and a RecyclerView
 * only has views for rows that are laid out.
 */
@Config(qualifiers = "h1200dp")
public class OrdersTest extends AppTestCase {
    private AccountOrdersPageActivity openOrders() {
        logIn();
        AccountOrdersPageActivity orders = start(AccountOrdersPageActivity.class);
        ListView list = orders.findViewById(R.id.ordersListView);
        // Waits until the list has at least one order loaded.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return orders;
    }

    /** Opens the order on the given row of the orders page, as a tap there does. */
    private AccountOrderDetailPageActivity openOrder(int row) {
        AccountOrdersPageActivity orders = openOrders();
        shadowOf((ListView) orders.findViewById(R.id.ordersListView)).performItemClick(row);
        AccountOrderDetailPageActivity detail = start(AccountOrderDetailPageActivity.class, nextScreen(orders));
        // The detail page fills after its own request, so a view at row 0 shows that it has
        // loaded.
        waitFor(() -> row(detail, 0) != null);
        return detail;
    }

    /**
     * Reads the view at a position in the detail RecyclerView, which the waits treat as null until
     * that row is laid out.
     */
    private static View row(AccountOrderDetailPageActivity detail, int position) {
        return cell(detail.findViewById(R.id.myOrderDetailRecycleView), position);
    }

    /**
     * optJSONArray returns null rather than throwing while the member has no cart yet.
     */
    private JSONArray cart() {
        return member().optJSONArray("cart");
    }

    @Test
    public void ordersListsTheMembersOwnOrdersNewestFirstAndOpensOne() {
        AccountOrdersPageActivity orders = openOrders();
        ListView list = orders.findViewById(R.id.ordersListView);
        assertEquals(2, list.getAdapter().getCount());
        // Each item is two lines, number and date then status and total, with the newer order
        // first.
        assertEquals("Order 1002 · 2026-12-05\nShipped · RM 94.00", list.getAdapter().getItem(0));
        assertEquals("Order 1001 · 2026-11-02\nComplete · RM 176.80", list.getAdapter().getItem(1));
        // Position 1 is the older order, 1001.
        shadowOf(list).performItemClick(1);
        Intent open = nextScreen(orders);
        assertEquals(AccountOrderDetailPageActivity.class.getName(), open.getComponent().getClassName());
        // The order number is passed both as orderID and as docID.
        assertEquals("1001", open.getStringExtra("orderID"));
        assertEquals("1001", open.getStringExtra("docID"));

        AccountOrderDetailPageActivity detail = start(AccountOrderDetailPageActivity.class, open);
        waitFor(() -> row(detail, 0) != null);
        // The title sits in the activity's toolbar, so it is read from the window's decor view
        // rather than from a row.
        assertEquals("Order ID 1001", text(detail.getWindow().getDecorView(), R.id.toolbar_default_title));
        View header = row(detail, 0);
        assertEquals("Order ID: 1001", text(header, R.id.cell_order_detail_orderid_label));
        assertEquals("Date: 2026-11-02", text(header, R.id.cell_order_detail_date_label));
        assertEquals("Standard Delivery", text(header, R.id.cell_order_detail_shipping_label));
        View cleanser = row(detail, 1);
        assertEquals("Lumiere", text(cleanser, R.id.cell_order_detail_product_brand));
        assertEquals("Gentle Foam Cleanser", text(cleanser, R.id.cell_order_detail_product_name));
        assertEquals("RM 39.90", text(cleanser, R.id.cell_order_detail_product_price));
        // 39.90 at quantity 2 gives 79.80 of the 168.80 sub-total.
        assertEquals("Qty: 2", text(cleanser, R.id.cell_order_detail_product_qty));
        View totals = row(detail, 3);
        assertEquals("Sub-Total\nShipping\nTotal", text(totals, R.id.cell_order_detail_title));
        // Total is sub-total plus shipping: 168.80 + 8.00 = 176.80.
        assertEquals("RM 168.80\nRM 8.00\nRM 176.80", text(totals, R.id.cell_order_detail_price));

        View cream = row(detail, 2);
        // Minus on the cream row must leave its quantity at 1.
        cream.findViewById(R.id.cell_order_detail_product_minus).performClick();
        assertEquals("1", text(cream, R.id.cell_order_detail_product_quantity));
        cleanser.findViewById(R.id.cell_order_detail_product_add).performClick();
        cleanser.findViewById(R.id.cell_order_detail_product_add).performClick();
        cleanser.findViewById(R.id.cell_order_detail_product_minus).performClick();
        // The cleanser starts at its ordered 2: plus, plus, minus gives 3.
        assertEquals("3", text(cleanser, R.id.cell_order_detail_product_quantity));
        cleanser.findViewById(R.id.cell_order_detail_product_add_to_cart).performClick();
        assertEquals("Added to your cart.", alertMessage());
        // Adding one line sends only that product, with the quantity chosen on screen instead of
        // the ordered one and an empty option object.
        assertEquals("[{\"product_id\":\"101\",\"quantity\":\"3\",\"option\":{}}]", cart().toString());
    }

    @Test
    public void buyAllAddsEveryLineWithItsOptionsToTheCart() {
        AccountOrderDetailPageActivity detail = openOrder(1);
        // Row 4 holds the buy-all button, after the totals row.
        row(detail, 4).findViewById(R.id.selectButton).performClick();
        // The test waits until both lines have reached the cart.
        waitFor(() -> cart() != null && cart().length() == 2);
        // The cart keeps the order's line order, ordered quantities, and product 103's option
        // id-to-value pair.
        assertEquals("[{\"product_id\":\"101\",\"quantity\":\"2\",\"option\":{}},"
                + "{\"product_id\":\"103\",\"quantity\":\"1\",\"option\":{\"7\":\"71\"}}]", cart().toString());
    }

    @Test
    public void aLineWithNoQuantityShowsNoneUntilOneIsChosen() throws Exception {
        // The first product of order 1001 gets a null quantity in the store before the page opens.
        server.store.find("orders", "order_id", "1001").getJSONArray("products").getJSONObject(0).put("quantity", JSONObject.NULL);
        View cleanser = row(openOrder(1), 1);
        // A missing quantity shows as an empty field rather than 0.
        assertEquals("", text(cleanser, R.id.cell_order_detail_product_quantity));
        cleanser.findViewById(R.id.cell_order_detail_product_add).performClick();
        // Plus from no quantity starts at 1.
        assertEquals("1", text(cleanser, R.id.cell_order_detail_product_quantity));
    }

    @Test
    public void aProductThatNoLongerExistsSaysSo() {
        AccountOrderDetailPageActivity detail = openOrder(0);
        // In order 1002 the product on row 2 still shows its name from the order.
        View gone = row(detail, 2);
        assertEquals("Velvet Lip Tint", text(gone, R.id.cell_order_detail_product_name));
        gone.findViewById(R.id.cell_order_detail_product_add_to_cart).performClick();
        // Adding that product is refused with the server's message.
        assertEquals("This product no longer exists.", alertMessage());
        // The refused add leaves the member with no cart at all.
        assertNull(cart());
    }

    @Test
    public void signedOutOrAnotherMembersOrderShowsTheServersMessage() {
        // Started before logIn, so the orders request runs with no session and the server's
        // message is shown.
        start(AccountOrdersPageActivity.class);
        assertEquals("Please log in again.", alertMessage());
        logIn();
        // Order 1003 is asked for by extra alone, without the list, and it is not one of the
        // member's two listed orders.
        AccountOrderDetailPageActivity detail = start(AccountOrderDetailPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountOrderDetailPageActivity.class).putExtra("orderID", "1003"));
        assertEquals("This order could not be found.", alertMessage());
        // After the error the detail list stays empty.
        assertFalse(((RecyclerView) detail.findViewById(R.id.myOrderDetailRecycleView)).getAdapter().getItemCount() > 0);
    }
}
