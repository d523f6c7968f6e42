/*
 * Robolectric tests of the "More" menu page. MainActivity's moreEntry opens it, and each cell
 * starts a page: in-app pages receive "title" and "url" extras, external links are sent as
 * ACTION_VIEW with the URL as data, and the user guide opens IntroSlider. The notification switch
 * mirrors whether the system allows notifications, is re-read on resume, and opens the app's
 * notification settings when tapped. A second test covers a saved login without a session: it is
 * verified again, or forgotten when stale.
 */
package com.belriro.shop.sasamalaysia.controller.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.IntroSlider;
import com.belriro.shop.sasamalaysia.data.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MorePageTest extends AppTestCase {
    /**
     * Clicks a view and returns the next activity it started, or null if it started none.
     */
    private static Intent tap(MorePageActivity more, int view) {
        more.findViewById(view).performClick();
        return shadowOf(more).getNextStartedActivity();
    }

    @Test
    public void theMainScreenOpensTheMorePageWhoseCellsOpenTheirPages() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.moreEntry).performClick();
        ActivityController<MorePageActivity> controller = Robolectric.buildActivity(MorePageActivity.class, nextScreen(main)).setup();
        MorePageActivity more = controller.get();
        assertEquals("More", ((TextView) more.findViewById(R.id.toolbar_default_title)).getText().toString());

        // Each cell is paired with two entries in pages below: index 2*i holds the expected title
        // and 2*i+1 the URL path after the base address.
        int[] cells = {R.id.about_us_cell, R.id.privacy_policy_cell, R.id.terms_and_condition_cell, R.id.order_and_payment_cell,
                R.id.shipping_and_delivery_cell, R.id.exchange_and_return_cell, R.id.sasa_website_cell, R.id.facebook_cell, R.id.instagram_cell};
        String[] pages = {"About Us", "about-us/", "Privacy Policy", "privacy-policy/", "Terms & Conditions", "terms-and-conditions/",
                "Order & Payment", "order-and-payment/", "Shipping & Delivery", "shipping-and-delivery/",
                "Exchange & Return", "exchange-and-return/", null, "", null, "facebook/", null, "instagram/"};
        // For example, i=0 expects title "About Us" and a "url" extra ending in "about-us/" with
        // no action. i=6 has a null title, so the bare base address is checked against the
        // intent's data and its action must be ACTION_VIEW.
        for (int i = 0; i < cells.length; i++) {
            Intent page = tap(more, cells[i]);
            assertEquals(pages[2 * i], page.getStringExtra("title"));
            String url = "https://retailer.example/" + pages[2 * i + 1];
            assertEquals(url, pages[2 * i] == null ? page.getDataString() : page.getStringExtra("url"));
            assertEquals(pages[2 * i] == null ? Intent.ACTION_VIEW : null, page.getAction());
        }
        Intent guide = tap(more, R.id.user_guide_cell);
        assertEquals(IntroSlider.class.getName(), guide.getComponent().getClassName());
        // from_menu set to true tells IntroSlider that it was opened from the menu.
        assertTrue(guide.getBooleanExtra("from_menu", false));

        SwitchCompat notifications = more.findViewById(R.id.notification_cell_switch);
        // Robolectric reports notifications as enabled by default, so the switch starts checked.
        assertTrue(notifications.isChecked());
        // Tapping the switch opens the system notification settings for this package instead of
        // toggling anything itself.
        Intent settings = tap(more, R.id.notification_cell_switch);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(more.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        shadowOf((NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Notifications turned off in the system show up only after a pause and resume, so the
        // switch is re-read on resume.
        controller.pause().resume();
        assertFalse(notifications.isChecked());

        // The right-hand toolbar button closes the page.
        more.findViewById(R.id.toolbar_default_right_button).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void aSavedLoginWithoutASessionIsVerifiedAgainOrForgotten() {
        logIn();
        UserSession.INSTANCE.setToken("");
        // With a saved login but no token, opening the page triggers a new check that restores a
        // token.
        start(MorePageActivity.class);
        waitFor(() -> !UserSession.INSTANCE.getToken().isEmpty());

        UserSession.INSTANCE.setToken("");
        // Changing the saved app_code to one the server does not hold makes the next check fail.
        savePreference("app_code", "stale");
        MorePageActivity more = start(MorePageActivity.class);
        assertEquals(MainActivity.class.getName(), nextScreen(more).getComponent().getClassName());
        // The failed check sends the user to MainActivity and logs them out.
        assertFalse(AppUtils.instance.isLoggedIn(more));
    }
}
