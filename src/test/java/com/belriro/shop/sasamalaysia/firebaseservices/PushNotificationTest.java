/*
 * Checks the Firebase messaging service. Creating the service sends a launcher badge broadcast
 * with a count of 1. A data message carrying a "message" value is posted as a notification on the
 * shop_news channel, and tapping it opens the main screen with that text in an alert. A message
 * without that value posts nothing.
 */
package com.belriro.shop.sasamalaysia.firebaseservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PushNotificationTest extends AppTestCase {
    @Test
    public void aMessageShowsANotificationThatOpensTheMainScreen() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // Robolectric records each broadcast the application sent. Nothing else runs between
        // creating the service and this read, so the last one should be the badge update.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));

        service.onMessageReceived(new RemoteMessage.Builder("shop@fcm.example").addData("message", "Year-end sale starts today").build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message's notification is looked up under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("shop_news", notification.getChannelId());
        assertEquals("shop_news", manager.getNotificationChannel("shop_news").getId());
        assertEquals("Year-end sale starts today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent gives the Intent wrapped in the PendingIntent, and starting it directly
        // plays the user's tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        start(MainActivity.class, tap);
        assertEquals("Year-end sale starts today", alertMessage());
    }

    @Test
    public void aMessageWithoutTextShowsNoNotification() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("shop@fcm.example").addData("productID", "101").build());
        assertEquals(0, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
