/*
 * Turns the "title" and "body" extras of a broadcast into a high-priority notification that opens
 * MainActivity with "push_notification" set to true. onReceive pulls the extras and hands them to
 * sendNotification, catching any exception. Each notification gets a fresh id from a stored
 * counter, so earlier notifications are not replaced.
 */
package com.ixnobex.developer.idcard.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;

public class GcmReceiver extends BroadcastReceiver {

    /**
     * Used both as the log tag and as the notification group key, so every notification from here
     * shares one group.
     */
    private String TAG = "GcmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Inside GcmReceiver onReceive()");
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }

        if (extras != null) {
            try {
                sendNotification(context, extras.getString("title"), extras.getString("body"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendNotification(Context context, String title, String body) {
        Intent intentNotification = new Intent(context.getApplicationContext(), MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's non-activity context;
        // CLEAR_TOP brings an existing MainActivity to the top instead of stacking another.
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentNotification.putExtra("push_notification", true);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent whose extras are refreshed, so all of them open MainActivity the same way.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        int notify_id = 0;
        // The counter is read, incremented and written back before use; a stored 4 gives
        // notification id 5, and the next push gets 6.
        notify_id = IdCard.getpreferenceInt("push_notify_id");
        notify_id = notify_id + 1;
        IdCard.setpreferenceInt("push_notify_id", notify_id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ideals_push_icon)
                .setContentTitle(title)
                .setColor(Color.parseColor("#8DB9E6"))
                .setContentText(body)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher))
                .setTicker(body)
                .setAutoCancel(true)
                .setOngoing(false).setStyle(new NotificationCompat
                        .BigTextStyle().bigText(body))
                .setGroup(TAG)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        Notification note = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notify_id, note);
    }

}
