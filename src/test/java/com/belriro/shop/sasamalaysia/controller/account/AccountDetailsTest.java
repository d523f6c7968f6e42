/*
 * Checks the account details page as a small menu: with a member logged in, each of its three
 * cells starts its own screen and the toolbar's left button finishes the page. The cells are
 * clicked in turn on one page instance, and nextScreen is read after each click, so every click is
 * matched to exactly the screen it started.
 */
package com.belriro.shop.sasamalaysia.controller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.account.accountinfo.AccountInformationPageActivity;
import com.belriro.shop.sasamalaysia.controller.account.address.AccountAddressPageActivity;
import com.belriro.shop.sasamalaysia.controller.account.newsletter.AccountNewsletterPageActivity;

import org.junit.Test;

public class AccountDetailsTest extends AppTestCase {
    @Test
    public void cellsOpenInformationAddressesAndNewsletterAndBackLeaves() {
        // logIn runs before start so the page opens with a session in place.
        logIn();
        AccountDetailsPageActivity details = start(AccountDetailsPageActivity.class);
        details.findViewById(R.id.account_details_information_cell).performClick();
        assertEquals(AccountInformationPageActivity.class.getName(), nextScreen(details).getComponent().getClassName());
        details.findViewById(R.id.account_details_address_cell).performClick();
        assertEquals(AccountAddressPageActivity.class.getName(), nextScreen(details).getComponent().getClassName());
        details.findViewById(R.id.account_details_newsletter_cell).performClick();
        assertEquals(AccountNewsletterPageActivity.class.getName(), nextScreen(details).getComponent().getClassName());
        // The left toolbar button acts as back: it finishes the page instead of starting a screen.
        details.findViewById(R.id.toolbar_default_left_button).performClick();
        assertTrue(details.isFinishing());
    }
}
