package com.ixnobex.developer.idcard.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;

/**
 * This class extends GcmListenerService, which is used for receiving Push notification from GCM
 */
public class PushNotificationListenerService extends GcmListenerService {
    private String TAG = "PushNotificationListener";
    private String TAG2 = "GcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            // GCM delivers the payload keys flat, as GcmReceiver reads them.
            if (data != null) {
                // The title becomes the notification's content title and the body its text.
                sendNotification(data.getString("title"), data.getString("body"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Create a notification and show it in the notification drawer.
     * Tapping it opens MainActivity.
     */
    public void sendNotification(String title, String body) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("push_notification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent,
        // and its extras are overwritten each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); //Used ic_launcher as large icon from drawable folder


        int notifyId = IdCard.getpreferenceInt("push_notify_id");
        // Each notification gets the next id, so a new message does not replace an earlier one in
        // the drawer.
        notifyId++; // increment value of push notify id
        IdCard.setpreferenceInt("push_notify_id", notifyId); // Then save it back to the shared preference
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ideals_push_icon)
                .setContentTitle(title)
                .setColor(Color.parseColor("#8DB9E6"))
                .setContentText(body).setOngoing(false)
                .setLargeIcon(bm)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setGroup(TAG)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent).build();

        NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationmanager.notify(notifyId, notification);
    }
}
