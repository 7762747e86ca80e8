/*
 * Starts the advertisement service only when the broadcast carries "Advertisement_Start" set to
 * true; a null intent or a missing or false extra does nothing.
 */
package com.ixnobex.developer.idcard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixnobex.developer.idcard.app.AdvertisementService;

public class AdsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean adsService = false;
        if (intent!=null) {
            adsService = intent.getBooleanExtra("Advertisement_Start", false);
        }
        if(adsService) {
            Log.e("AdsReceiver "," Ads fetch intent received..");
            AdvertisementService.initiateAdsService(context);
        }
    }
}
