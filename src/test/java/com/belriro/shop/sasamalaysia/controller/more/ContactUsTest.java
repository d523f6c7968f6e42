/*
 * Robolectric tests of the contact page. MainActivity started with a "contactus" extra opens it;
 * it loads the contact URL into a WebView and shows a loading dialog that is gone after one second
 * of main-looper time. Taps on links inside it are turned into intents: mailto becomes an
 * ACTION_SENDTO, and the login, register and store links open app screens, with the login going to
 * the account page once an app_code is saved. A second test checks that a mailto with no handling
 * app leaves the page open.
 */
package com.belriro.shop.sasamalaysia.controller.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.account.AccountPageActivity;
import com.belriro.shop.sasamalaysia.controller.loginregister.LoginPageViewController;
import com.belriro.shop.sasamalaysia.controller.loginregister.RegisterPageViewController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class ContactUsTest extends AppTestCase {
    @Test
    public void theMainScreenOpensTheContactPageWhoseLinksOpenTheirScreens() {
        // The extra's value matches its key, the same form AboutUsTest expects on the intent from
        // the contact link.
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("contactus", "contactus"));
        ContactUsPageActivity contact = start(ContactUsPageActivity.class, nextScreen(main));
        WebView web = contact.findViewById(R.id.contactWebView);
        assertEquals("Contact Us", ((TextView) contact.findViewById(R.id.toolbar_default_title)).getText().toString());
        assertEquals("https://retailer.example/contact-us/", shadowOf(web).getLastLoadedUrl());
        // The most recent dialog is the page's loader; it must be showing right after start.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // Advancing the main looper by one second is enough for the loader to be dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loader.isShowing());

        Intent mail = tapLink(web, "mailto:care@retailer.example");
        // A mailto tap is passed on as ACTION_SENDTO with the same URI, and the page does not
        // close.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:care@retailer.example", mail.getDataString());
        assertFalse(contact.isFinishing());
        String login = "https://shop.retailer.example/index.php?route=account/login";
        assertOpens(LoginPageViewController.class, null, tapLink(web, login));
        assertOpens(RegisterPageViewController.class, null, tapLink(web, "https://shop.retailer.example/index.php?route=account/register"));
        assertOpens(MainActivity.class, "location", tapLink(web, "https://retailer.example/stores/"));
        savePreference("app_code", "saved");
        // With an app_code saved, the login link opens the account page and the contact page
        // finishes.
        assertOpens(AccountPageActivity.class, null, tapLink(web, login));
        assertTrue(contact.isFinishing());
        // The WebView still reports the contact URL, so the tapped links were handled by the app
        // rather than loaded.
        assertEquals("https://retailer.example/contact-us/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aMailLinkWithNoMailAppKeepsThePageOpen() {
        // Robolectric is told to check that an activity exists for each started intent. No mail
        // app is installed, so the mailto cannot start and tapLink returns null.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ContactUsPageActivity contact = start(ContactUsPageActivity.class);
        assertNull(tapLink(contact.findViewById(R.id.contactWebView), "mailto:care@retailer.example"));
        assertFalse(contact.isFinishing());
    }
}
