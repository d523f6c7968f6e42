/*
 * Checks the inbox list on the main screen and the message page it opens. The first test shows
 * that the inbox entry needs a login and that row 0 opens its message page by URL. On that page a
 * plain web link stays in the web view and survives pause and resume. Known site links instead
 * open app screens, and the register link closes the page. The second test starts the main screen
 * with a push text, shows it as an alert over the inbox, and follows row 1's in-app link straight
 * on from the message page.
 */
package com.belriro.shop.sasamalaysia.controller.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.account.AccountPageActivity;
import com.belriro.shop.sasamalaysia.controller.loginregister.RegisterPageViewController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class InboxTest extends AppTestCase {
    @Test
    public void theMainScreenListsTheMembersMessagesWhichOpenTheirPage() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.inboxEntry).performClick();
        // Before login the entry shows an alert instead of listing messages.
        assertEquals("Please log in to see your inbox.", alertMessage());
        logIn();
        main.findViewById(R.id.inboxEntry).performClick();
        ListView list = main.findViewById(R.id.mainList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("New in: Gentle Foam Cleanser", list.getAdapter().getItem(1));
        list.performItemClick(null, 0, 0);
        Intent open = nextScreen(main);
        // The message page URL is the server address plus the inbox route, with message_id 1 for
        // row 0.
        String page = server.address() + "/index.php?route=app/inbox/message&message_id=1";
        assertEquals(page, open.getStringExtra("url"));

        // The controller is kept so this same activity can be paused and resumed further down.
        ActivityController<InboxDetailPageActivity> controller = Robolectric.buildActivity(InboxDetailPageActivity.class, open).setup();
        InboxDetailPageActivity detail = controller.get();
        WebView web = detail.findViewById(R.id.inboxDetailWebView);
        assertEquals("Inbox", ((TextView) detail.findViewById(R.id.toolbar_default_title)).getText().toString());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String offers = "https://retail.example/offers/";
        // A plain web link yields no Intent, and the tap alone leaves the loaded URL unchanged.
        assertNull(tapLink(web, offers));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        web.loadUrl(offers); // the web view follows the link it was left
        // After pause and resume the view still shows the followed page, not the message page
        // again.
        controller.pause().resume();
        assertEquals(offers, shadowOf(web).getLastLoadedUrl());
        assertFalse(detail.isFinishing());
        // Store, qrscan and contact-us links each open the main screen with the matching extra:
        // "location", "qrscan" and "contactus".
        assertOpens(MainActivity.class, "location", tapLink(web, "https://retail.example/stores"));
        assertOpens(MainActivity.class, "qrscan", tapLink(web, "https://retail.example/qrscan"));
        assertOpens(MainActivity.class, "contactus", tapLink(web, "https://retail.example/contact-us/"));
        assertOpens(AccountPageActivity.class, null, tapLink(web, "https://shop.retail.example/index.php?route=account/login"));
        // The register link is tried after app_code is removed from the preferences. It opens the
        // card registration screen and leaves the page finishing.
        PreferenceManager.getDefaultSharedPreferences(detail).edit().remove("app_code").commit();
        assertOpens(RegisterPageViewController.class, null, tapLink(web, "https://shop.retail.example/index.php?route=account/register"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aPushShowsItsTextOverTheInboxWhoseInAppLinkOpensOnce() {
        logIn();
        // The "notification" extra carries the push text, which the main screen shows as an alert.
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("notification", "Year-end sale starts today"));
        ListView list = main.findViewById(R.id.mainList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Year-end sale starts today", alertMessage());
        list.performItemClick(null, 1, 1);
        Intent open = nextScreen(main);
        assertEquals(InboxDetailPageActivity.class.getName(), open.getComponent().getClassName());
        // Row 1's URL uses the sasamy scheme with a productID rather than a web address.
        assertEquals("sasamy://shop?productID=101", open.getStringExtra("url"));
        InboxDetailPageActivity detail = start(InboxDetailPageActivity.class, open);
        // The page starts another screen for that URL at once and is finishing, so it is not left
        // open as a web page.
        nextScreen(detail);
        assertTrue(detail.isFinishing());
    }
}
