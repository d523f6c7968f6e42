/*
 * Checks the member's transaction list and the receipt screen against the test server's data.
 * openTransactions logs in, starts the list page and waits for rows. openReceipt builds on it: it
 * clicks a row, then starts the detail activity from the Intent that the click produced. The first
 * test checks four rows, newest first. It then checks that row 1 opens its receipt by
 * transaction_id and that the receipt shows two line items. The second test checks that the
 * receipt behind row 3 has no items and shows an alert instead.
 */
package com.belriro.shop.sasamalaysia.controller.account.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;

import org.junit.Test;

import java.time.Duration;

public class TransactionsTest extends AppTestCase {
    /**
     * Logs in and opens the list, returning only once the adapter holds at least one row.
     */
    private AccountTransactionPageActivity openTransactions() {
        logIn();
        AccountTransactionPageActivity page = start(AccountTransactionPageActivity.class);
        // The rows load asynchronously, so the count is polled; a click made before rows exist
        // would land on an empty list.
        waitFor(() -> ((ListView) page.findViewById(R.id.transactionListView)).getAdapter().getCount() > 0);
        return page;
    }

    /** Opens the receipt on the given row of the transactions page, as a tap there does. */
    private AccountTransactionDetailPageActivity openReceipt(int row) {
        AccountTransactionPageActivity page = openTransactions();
        shadowOf((ListView) page.findViewById(R.id.transactionListView)).performItemClick(row);
        // Robolectric only records the Intent that the click started, so the detail activity is
        // started by hand from it.
        AccountTransactionDetailPageActivity detail = start(AccountTransactionDetailPageActivity.class, nextScreen(page));
        // Advancing the main looper by 10 ms runs the work the detail page posted on creation
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return detail;
    }

    @Test
    public void transactionsListTheMembersReceiptsAndOrdersNewestFirstAndOpenOne() {
        AccountTransactionPageActivity page = openTransactions();
        ListView list = page.findViewById(R.id.transactionListView);
        assertEquals(4, list.getAdapter().getCount());
        // Each row reads "id · date\nsource · points". Online orders, store receipts and bonuses
        // share one list ordered by date, from 2026-12-05 down to 2026-02-14.
        assertEquals("1002 · 2026-12-05\nOnline order · 94 points", list.getAdapter().getItem(0));
        assertEquals("R-20261120-0042 · 2026-11-20\nSunway Pyramid · 148 points", list.getAdapter().getItem(1));
        assertEquals("1001 · 2026-11-02\nOnline order · 176 points", list.getAdapter().getItem(2));
        assertEquals("B-20260214-AINA · 2026-02-14\nBirthday bonus · 100 points", list.getAdapter().getItem(3));
        shadowOf(list).performItemClick(1);
        Intent open = nextScreen(page);
        assertEquals(AccountTransactionDetailPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("R-20261120-0042", open.getStringExtra("transaction_id"));

        AccountTransactionDetailPageActivity detail = start(AccountTransactionDetailPageActivity.class, open);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        RecyclerView items = detail.findViewById(R.id.TransactionDetailRecyclerView);
        // Waiting for position 1's holder means both rows are laid out, so position 0 below is not
        // null.
        waitFor(() -> items.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("Order R-20261120-0042", ((TextView) detail.findViewById(R.id.toolbar_default_title)).getText().toString());
        View first = items.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Daily Moisture Cream", ((TextView) first.findViewById(R.id.transactionDetailProduct)).getText().toString());
        assertEquals("LUM-103", ((TextView) first.findViewById(R.id.transactionDetailSku)).getText().toString());
        assertEquals("Qty: 1", ((TextView) first.findViewById(R.id.transactionDetailQuantity)).getText().toString());
    }

    @Test
    public void aReceiptWithoutItemsShowsNoData() {
        // Row 3 is the birthday bonus from 2026-02-14, whose receipt holds no items.
        openReceipt(3);
        assertEquals("There are no items on this receipt.", alertMessage());
    }
}
