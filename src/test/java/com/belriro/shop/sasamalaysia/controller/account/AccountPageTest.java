/*
 * Checks the account page for a card-holding member and for a member without a card. loaded starts
 * the page and waits until a chosen label has text, which marks the account data as loaded from
 * the test server. The first test checks the points, the card button, the profile values the page
 * writes to default preferences, and every cell against the screen it opens. The second checks the
 * non-member text and that log out asks first: cancelling keeps the server session, while
 * confirming ends it on the server, in memory and in preferences.
 */
package com.belriro.shop.sasamalaysia.controller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.account.orders.AccountOrdersPageActivity;
import com.belriro.shop.sasamalaysia.controller.account.transaction.AccountTransactionPageActivity;
import com.belriro.shop.sasamalaysia.controller.account.wallet.AccountWalletPageActivity;
import com.belriro.shop.sasamalaysia.controller.account.wishlist.AccountWishListPageActivity;
import com.belriro.shop.sasamalaysia.controller.memebership.MembershipPageActivity;
import com.belriro.shop.sasamalaysia.controller.more.AboutUsPageActivity;
import com.belriro.shop.sasamalaysia.controller.shop.collection.CollectionPageActivity;
import com.belriro.shop.sasamalaysia.data.session.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountPageTest extends AppTestCase {
    /**
     * The view id passed in should be the label the test then reads, so waiting on it keeps the
     * test from reading the label before the data arrives.
     */
    private static AccountPageActivity loaded(int view) {
        AccountPageActivity page = start(AccountPageActivity.class);
        TextView text = page.findViewById(view);
        waitFor(() -> text.getText().length() > 0);
        return page;
    }

    @Test
    public void reVerifiesASavedLoginShowsTheCardAndItsCellsOpenTheirScreens() {
        logIn();
        // The page still fills in after the in-memory token is cleared, which shows it verifies
        // the saved login again.
        UserSession.INSTANCE.setToken("");
        AccountPageActivity page = loaded(R.id.account_page_points_label);
        // The label carries a thousands separator and the word points after the number.
        assertEquals("1,250 points", ((TextView) page.findViewById(R.id.account_page_points_label)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.account_page_card_button).getVisibility());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(page);
        assertEquals("Aina Rahman", prefs.getString("username", null));
        assertEquals("8888000099990001", prefs.getString("barcode", null));
        assertEquals("https://shop.example/image/catalog/card_vip.png", prefs.getString("card", null));

        // cells and screens are parallel arrays: a click on cells[i] must start screens[i], so
        // both must keep the same order and length.
        int[] cells = {R.id.account_page_points_cell, R.id.account_wallet_cell, R.id.account_page_details_cell,
                R.id.account_page_order_cell, R.id.account_page_wishlist_cell, R.id.account_page_collection_cell,
                R.id.account_page_card_button, R.id.account_page_member_policy_cell};
        Class<?>[] screens = {AccountTransactionPageActivity.class, AccountWalletPageActivity.class,
                AccountDetailsPageActivity.class, AccountOrdersPageActivity.class, AccountWishListPageActivity.class,
                CollectionPageActivity.class, MembershipPageActivity.class, AboutUsPageActivity.class};
        Intent next = null;
        // Each click is checked against the screen it started before the next click is made on the
        // same page.
        for (int i = 0; i < cells.length; i++) {
            page.findViewById(cells[i]).performClick();
            next = nextScreen(page);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // next now holds the intent of the last click, the member policy cell, which opens the
        // about page with a title and a url extra.
        assertEquals("Membership Policy", next.getStringExtra("title"));
        assertEquals("https://retailer.example/membership-policy/", next.getStringExtra("url"));
    }

    @Test
    public void nonMemberSeesTheMemberTextAndLogOutAsksFirstThenEndsTheSession() throws Exception {
        // An empty card_number in the server's member record makes the account a non-member; it is
        // set before logIn so the session starts that way.
        member().put("card_number", "");
        logIn();
        // The token is kept so that the server session can be looked up again after log out.
        String token = UserSession.INSTANCE.getToken();
        AccountPageActivity page = loaded(R.id.account_page_description);
        assertEquals("Register your member card at any of our stores to collect points.",
                ((TextView) page.findViewById(R.id.account_page_description)).getText().toString());

        page.findViewById(R.id.account_page_logout_cell).performClick();
        // The latest dialog is the log-out confirmation opened by the click just above.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog is waited on until it closes, so the server check below runs after cancelling
        // is done.
        waitFor(() -> !confirm.isShowing());
        // Cancelling keeps the session: the server still finds the account by the old token.
        assertNotNull(server.store.accountByToken(token));

        page.findViewById(R.id.account_page_logout_cell).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(page).getComponent().getClassName());
        // Confirming ends the session in three places: the server no longer knows the token, the
        // in-memory token is empty, and app_code is gone from default preferences.
        assertNull(server.store.accountByToken(token));
        assertEquals("", UserSession.INSTANCE.getToken());
        assertNull(PreferenceManager.getDefaultSharedPreferences(page).getString("app_code", null));
    }
}
