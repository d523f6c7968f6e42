/*
 * Robolectric tests of the page that shows a web document given by "title" and "url" extras.
 * Tapping links inside its WebView starts app screens instead of loading new pages: the contact,
 * store and QR links go to MainActivity with a keyed extra, and the login and register links go to
 * the login or registration screens, or to the account page once an app_code is saved. One test
 * drives these links and a pause and resume; the other starts the page without extras and expects
 * the error alert, after which OK closes the page.
 */
package com.belriro.shop.sasamalaysia.controller.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.account.AccountPageActivity;
import com.belriro.shop.sasamalaysia.controller.loginregister.LoginPageViewController;
import com.belriro.shop.sasamalaysia.controller.loginregister.RegisterPageViewController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutUsTest extends AppTestCase {
    private static final String POLICY = "https://retailer.example/membership-policy/";

    @Test
    public void showsItsPageAgainOnReturnAndLinksOpenTheirScreens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutUsPageActivity.class)
                .putExtra("title", "Membership Policy").putExtra("url", POLICY);
        // Built through an ActivityController rather than start, so the test can later pause and
        // resume the same instance.
        ActivityController<AboutUsPageActivity> controller = Robolectric.buildActivity(AboutUsPageActivity.class, intent).setup();
        AboutUsPageActivity about = controller.get();
        WebView web = about.findViewById(R.id.aboutusWebView);
        assertEquals("Membership Policy", ((TextView) about.findViewById(R.id.toolbar_default_title)).getText().toString());
        // The url extra is loaded into the WebView as given.
        assertEquals(POLICY, shadowOf(web).getLastLoadedUrl());

        // tapLink returns the intent the tap started; the contact link opens MainActivity with a
        // "contactus" extra, and the page stays open.
        assertOpens(MainActivity.class, "contactus", tapLink(web, "https://retailer.example/contact-us/"));
        assertFalse(about.isFinishing());
        // After a pause and resume, the WebView still reports the policy URL as last loaded and no
        // error alert has appeared.
        controller.pause().resume();
        assertEquals(POLICY, shadowOf(web).getLastLoadedUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertOpens(MainActivity.class, "location", tapLink(web, "https://retailer.example/stores"));
        assertOpens(MainActivity.class, "qrscan", tapLink(web, "https://retailer.example/qrscan"));
        String login = "https://shop.retailer.example/index.php?route=account/login";
        String register = "https://shop.retailer.example/index.php?route=account/register";
        // With nothing saved, the login and register links open their own screens.
        assertOpens(LoginPageViewController.class, null, tapLink(web, login));
        assertOpens(RegisterPageViewController.class, null, tapLink(web, register));
        savePreference("app_code", "saved");
        // After an app_code is saved, both the login and register links lead to the account page.
        assertOpens(AccountPageActivity.class, null, tapLink(web, login));
        assertOpens(AccountPageActivity.class, null, tapLink(web, register));
        // Unlike after the first link, the page is finishing by the end of this sequence.
        assertTrue(about.isFinishing());
    }

    @Test
    public void aMissingUrlShowsTheErrorAlertAndCloses() {
        // Started with no extras at all, so there is no url to load and the error alert appears.
        AboutUsPageActivity about = start(AboutUsPageActivity.class);
        assertEquals("An error occurred. Please try again later.", alertMessage());
        clickOk();
        waitFor(about::isFinishing);
    }
}
