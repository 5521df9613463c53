/*
 * Posts a local notification when its broadcast arrives, taking the id, title and message from the
 * intent's extras. On Android 8.0 and later it first registers a notification channel and builds
 * the notification on it. The notification shows the app's own icon and is auto-cancelled, and it
 * gets the app's launch intent when the package has one. The id is both the notification id and
 * the PendingIntent request code, so pushes with different ids show side by side, while a repeated
 * id replaces the earlier notification.
 */
package io.lorrerel.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Fired by the alarm that LorreRel.sendLocalPush sets: posts the notification (tapping it opens the
 * app).
 */
public class LorreRelLocalPushReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "lorrerel_local_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra falls back to 0, so all such pushes share one notification slot and
        // replace each other.
        int id = intent.getIntExtra("id", 0);
        LorreRelLog.d("local push - " + id);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not duplicate it, so this can run on
            // every broadcast.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notice", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // PendingIntents must declare their mutability from Android 12 on; this one is
            // immutable.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }
}
