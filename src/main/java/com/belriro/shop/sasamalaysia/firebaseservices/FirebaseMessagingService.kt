/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a single system notification
 * that opens MainActivity with the message text attached. onMessageReceived chooses the text and
 * passes it to showNotification, which builds the notification, registers its channel and posts
 * it. Separately, every time the service is created, a badge counter kept in default shared
 * preferences goes up by one and is shown on the launcher icon.
 */
package com.belriro.shop.sasamalaysia.firebaseservices

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC
import androidx.preference.PreferenceManager
import app.badge.util.BadgeUtils
import com.google.firebase.messaging.RemoteMessage
import com.belriro.shop.sasamalaysia.MainActivity
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.constants.AppUtils

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
class  FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val notification = remoteMessage.notification
        // Kotlin's toString on a null sender yields the text "null", so logging never throws here.
        AppUtils.instance.log("HIT", remoteMessage.from.toString())
        // Used only for the log; with no notification payload this is the string "null", not a
        // null value.
        val body: String = notification?.body.toString()
        AppUtils.instance.log("HIT", body)
        // One notification: the data payload's "message", else the notification payload's body.
        if (remoteMessage.data["message"] != null) {
            showNotification(remoteMessage.data["message"])
        } else if (remoteMessage.notification != null) {
            showNotification(remoteMessage.notification?.body)
        }

    }


    override fun onCreate() {
        super.onCreate()
        // Increment the app icon badge count each time the service is created
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Defaults to 0, so the first creation shows a badge of 1; apply() writes back
        // asynchronously.
        var count = prefs.getInt("badgeCount", 0)
        count=count.plus(1)
        BadgeUtils.setBadgeCount(applicationContext,count)
        val editor = prefs.edit()
        editor.putInt("badgeCount", count)
        editor.apply()

    }

    private fun showNotification( message: String?) {
        val channelId =resources.getString(R.string.default_notification_channel_id)
        val intent = Intent(this, MainActivity::class.java)

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        intent.putExtra("notification", message)
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent
        // whose extra is replaced by the newest message.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(this, channelId)
        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setColor(Color.WHITE)
            .setWhen(System.currentTimeMillis())
            .setContentTitle("Shop App")
            .setPriority(5)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(uri)
            .setContentIntent(pendingIntent)
            .setVisibility(VISIBILITY_PUBLIC)
            .setVibrate(longArrayOf(0, 1000))
            .setGroup(channelId);

        val notificationManager: NotificationManager? =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        // From Android 8 a notification shows only on a channel the app has created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this again with an existing id does not change that channel's importance, so
            // repeating it per message is harmless.
            notificationManager!!.createNotificationChannel(NotificationChannel(channelId, getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = builder.build()
        // The fixed id 0 makes each new notification replace the previous one, so at most one is
        // visible.
        notificationManager!!.notify(0, notification)


    }

}
