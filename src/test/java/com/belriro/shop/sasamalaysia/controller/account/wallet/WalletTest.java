/*
 * Checks the wallet screen's balance, its paged history and its reloads against the test server.
 * The first test keeps an ActivityController so it can pause and resume the same activity. It
 * loads a first page of 10 rows and scrolls to the last row to fetch the rest, 12 in all. It then
 * reloads by pull-to-refresh and by pause and resume, expecting one page of 10 again each time.
 * The second test empties the member's history in the server store and expects a zero balance, the
 * empty label and no rows.
 */
package com.belriro.shop.sasamalaysia.controller.account.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WalletTest extends AppTestCase {
    @Test
    public void balanceAndHistoryLoadAPageAtATimeAndReloadWithoutRepeatingRows() throws Exception {
        logIn();
        // setup() moves the activity through create, start and resume; keeping the controller
        // allows the pause().resume() further down.
        ActivityController<AccountWalletPageActivity> controller = Robolectric.buildActivity(AccountWalletPageActivity.class).setup();
        AccountWalletPageActivity wallet = controller.get();
        TextView balance = wallet.findViewById(R.id.WalletTextView);
        waitFor(() -> balance.getText().toString().equals("Balance: RM 43.00"));
        RecyclerView history = wallet.findViewById(R.id.WalletRecyclerView);
        // 10 rows is one page; the next page adds 2 more.
        assertEquals(10, history.getAdapter().getItemCount());
        assertEquals(View.GONE, wallet.findViewById(R.id.EmptyWalletTextView).getVisibility());
        waitFor(() -> history.findViewHolderForAdapterPosition(0) != null);
        View first = history.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("02/12/2026", text(first, R.id.DateAddedTextView));
        assertEquals("-RM 12.50", text(first, R.id.AmountTextView));
        assertEquals("Order #1012", text(first, R.id.DescriptionTextView));

        // The last row coming into view loads the next page.
        history.scrollToPosition(9);
        waitFor(() -> history.getAdapter().getItemCount() == 12);

        history.scrollToPosition(0);
        waitFor(() -> history.findViewHolderForAdapterPosition(0) != null);
        SwipeRefreshLayout swipe = wallet.findViewById(R.id.walletSwipeRefresh);
        pullToRefresh(swipe);
        // Scrolled before the answer: the emptied list shows no rows that are gone.
        history.scrollBy(0, 2000);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(10, history.getAdapter().getItemCount());
        // The spinner is switched on by hand, so the wait below can only pass once the reload
        // triggered by resuming has cleared it.
        swipe.setRefreshing(true);
        controller.pause().resume();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(10, history.getAdapter().getItemCount());
    }

    @Test
    public void aWalletWithNoHistoryShowsTheEmptyLabel() throws Exception {
        // The history is emptied in the server store before login, so the app fetches an empty
        // list.
        server.store.find("wallets", "email", "aina@example.com").put("history", new JSONArray());
        logIn();
        AccountWalletPageActivity wallet = start(AccountWalletPageActivity.class);
        TextView balance = wallet.findViewById(R.id.WalletTextView);
        waitFor(() -> balance.getText().toString().equals("Balance: RM 0.00"));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.EmptyWalletTextView).getVisibility());
        assertEquals(0, ((RecyclerView) wallet.findViewById(R.id.WalletRecyclerView)).getAdapter().getItemCount());
    }
}
