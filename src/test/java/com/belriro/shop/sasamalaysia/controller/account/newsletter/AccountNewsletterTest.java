/*
 * Checks the newsletter page: it shows the member's SMS and email choices as switches and saves
 * them back. The server record is edited before logIn so the page loads with SMS off and email on;
 * both switches are then flipped and submitted, and the result is read from the server record and
 * the in-memory profile.
 */
package com.belriro.shop.sasamalaysia.controller.account.newsletter;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.SwitchCompat;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.UserSession;

import org.json.JSONObject;
import org.junit.Test;

public class AccountNewsletterTest extends AppTestCase {
    @Test
    public void showsAndSavesTheSmsAndEmailChoices() throws Exception {
        // The record is kept in account and read again after the submit, where it holds the values
        // the server saved.
        JSONObject account = member().put("sms", "0");
        logIn();
        AccountNewsletterPageActivity page = start(AccountNewsletterPageActivity.class);
        SwitchCompat sms = page.findViewById(R.id.newsletterSMSSwitch);
        SwitchCompat email = page.findViewById(R.id.newsletterEmailSwitch);
        // Email turning checked marks the choices as loaded.
        waitFor(email::isChecked);
        assertEquals(false, sms.isChecked());

        sms.setChecked(true);
        email.setChecked(false);
        page.findViewById(R.id.submitButton).performClick();
        assertEquals("Your account has been updated.", alertMessage());
        // The server stores each choice as the string 1 or 0.
        assertEquals("1", account.getString("sms"));
        assertEquals("0", account.getString("newsletter"));
        // The in-memory profile keeps the SMS choice as the text true instead.
        assertEquals("true", UserSession.INSTANCE.getProfile().getNewsletterSms());
    }
}
