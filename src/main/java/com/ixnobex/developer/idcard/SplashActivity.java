/*
 * Launcher screen that schedules the app's background work and then passes control to
 * MainActivity. onCreate first finishes itself if the launcher started it on top of an existing
 * task. Otherwise it initialises Crashlytics and the socket, then sets up repeating alarms: three
 * broadcasts for ideals location, ads and messages, and one daily service alert. Each setup
 * cancels the earlier alarm for the same target before scheduling a new one. The broadcast setups
 * also send their intent once directly. onStart posts a delayed start of MainActivity, so the
 * splash stays visible for SPLASH_LENGTH milliseconds.
 */
package com.ixnobex.developer.idcard;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.receiver.AdsReceiver;
import com.ixnobex.developer.idcard.receiver.Receivers;
import com.ixnobex.developer.idcard.receiver.UserLocationReceivers;
import com.ixnobex.developer.idcard.services.AlertService;
import com.ixnobex.developer.idcard.services.RegistrationIntentService;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.TimeZone;

/* IT is the first activity of the app. LAUNCHER=> Splash
 *
 */

public class SplashActivity extends Activity
{
    private static final String TAG = "SplashActivity";
    boolean isUpdateRequired = false;
    boolean isForceUpdateRequired = false;
    /**
     * Delay in milliseconds before MainActivity starts; 1000 is one second.
     */
    int SPLASH_LENGTH = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Are we the root app?
        // Improvement for 'activity drag from recents problem'
        if (!isTaskRoot()) {
            // Only a launcher MAIN launch into an existing task is dropped; other launches that
            // are not the task root carry on normally.
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null
                    && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                /*
                 * return is required, otherwise the code below will get executed anyway. yes,
                 * finish won't trigger immediately, but that doesn't matter here.
                 */
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_splash);

        // Initialises Crashlytics with its core explicitly enabled.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        try {
            // Socket setup failures are printed, and startup continues.
            IdCard.AppInstance.socketSetUp();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set up IDeals continuous location update service
        setUpIdealsService();
        // Set up alert subscription service
        setUpAlertService();
        // Set up Advertisement service
        setUpAdsService();
        // Set up start service for messages
        setUpMessagesFetch();

    }

    private void setUpIdealsService() {
        Log.e("Splash Activity ", " : Started IDeals location update Service ");

        /*
         *
         * Broad cast the IDeals location service every 15 minutes
         */

        Intent intent = new Intent(this, UserLocationReceivers.class);
        intent.putExtra("start_ideals_tag", true);
        // Request code 0 is shared with the other alarms, but the different receiver classes keep
        // each PendingIntent distinct; FLAG_CANCEL_CURRENT replaces any earlier one so the new
        // extra is used.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Log.e("Splash Activity ", " : Initialized  IDeals location update Service calender");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Clearing the old alarm first stops repeated launches from stacking schedules.
        alarmManager.cancel(alarmIntent);
        // The first run is due now. RTC does not wake the device, and the
        // inexact interval lets the system batch and shift deliveries.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
        // Also delivers the intent directly, independent of the alarm.
        sendBroadcast(intent);

        Log.e("Splash Activity ", " : Initialized  IDeals location update Service Alarm and send Broadcast");
    }

    private void startPushService() {
        /* Start the registration service */
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Starts the registration service directly, with no alarm.
        startService(intent);
    }

    private void setUpMessagesFetch() {
        Log.e("Splash Activity ", " : Started Messages Service ");
        Intent intent = new Intent(this, Receivers.class);
        intent.putExtra("fetch_messages", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        Log.e("Splash Activity ", " : Initialized  Messages Service calender");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // 600000 ms is ten minutes; this is a literal interval, while the other broadcast alarms
        // use AlarmManager constants.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 600000L, pendingIntent);
        sendBroadcast(intent);

        Log.e("Splash Activity ", " : Initialized  Messages Service Alarm and send Broadcast");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs on every start, so each return to this activity before it finishes posts another
        // delayed launch.
        moveToHome();
    }

    private void moveToHome() {
        /* New Handler to start the main activity
                     * and close this Splash-Screen after SPLASH_LENGTH milliseconds.*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /* Create an Intent that will start the main activity. */
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                // If MainActivity is already in the task, CLEAR_TOP finishes the activities above
                // it before the launch.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                // Removes the splash so that back does not return to it.
                finish();
            }
        }, SPLASH_LENGTH);
    }

    private void setUpAdsService() {
        Log.e("Splash Activity ", " : Started Advertisement Service ");

        Intent intent = new Intent(this, AdsReceiver.class);
        intent.putExtra("Advertisement_Start", true);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Log.e("Splash Activity ", " : Initialized  Advertisement Service calender");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        // Repeats hourly and does not wake the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, alarmIntent);
        sendBroadcast(intent);

        Log.e("Splash Activity ", " : Initialized  Advertisement Service Alarm and send Broadcast");
    }

    private void setUpAlertService() {

        Log.e("Splash Activity ", " : Started Alert Service ");

        // Trigger the alert service daily at noon (GMT-10:00)
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, AlertService.class), PendingIntent.FLAG_CANCEL_CURRENT);

        // Fields are set in the GMT-10:00 zone, so noon means noon there, not on the device.
        // Milliseconds are not cleared, so the trigger keeps the current millisecond within that
        // second.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT-10:00"));
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Log.e("Splash Activity ", " : Initialized  Alert Service calender");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // RTC_WAKEUP wakes the device. If noon has already passed in that zone, the trigger time
        // is in the past and AlarmManager delivers it right away. For example, a setup at 15:00
        // there fires at once, then every 24 hours.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);
        Log.e("Splash Activity ", " : Initialized  Alert Service Alarm");
    }

}
