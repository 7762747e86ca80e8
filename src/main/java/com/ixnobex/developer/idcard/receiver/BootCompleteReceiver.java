/*
 * On each broadcast it receives, registers a new GcmReceiver for the two c2dm receive and
 * registration actions in the app's package category. Only senders holding the c2dm SEND
 * permission are accepted.
 */
package com.ixnobex.developer.idcard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("BootCompleteReceiver", "onReceive: BootComplete received");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
        intentFilter.addAction("com.google.android.c2dm.intent.REGISTRATION");
        intentFilter.addCategory("com.ixnobex.developer.idcard");
        Log.e("BootCompleteReceiver", "intentFilter completed");

        try {
            // Registration goes through the application context, because a receiver's own context
            // does not allow registering receivers. Any failure is printed and ignored.
            context.getApplicationContext().registerReceiver(new GcmReceiver(),
                    intentFilter, "com.google.android.c2dm.permission.SEND", null);
        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
