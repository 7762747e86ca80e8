/*
 * Triggers a location update through a new IDealsNotificationServices instance when the broadcast
 * has "start_ideals_tag" true and the stored flags show a card that has not expired.
 */
package com.ixnobex.developer.idcard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.services.IDealsNotificationServices;

public class UserLocationReceivers extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent!=null) {
            boolean iDealsIntent = intent.getBooleanExtra("start_ideals_tag", false);

            boolean hasId = IdCard.getpreferenceBoolean("user_having_id_card");
            boolean hasCardExpired = IdCard.getpreferenceBoolean("has_card_expired");

            // Valid requires "user_having_id_card" true and "has_card_expired" false; a user whose
            // card exists but has expired is skipped.
            boolean validUser = hasId && !hasCardExpired;
            if(iDealsIntent && validUser)
            {
                Log.e("Receiver ", " Ideals location update intent received..");
                IDealsNotificationServices iDealsNotificationServices = new IDealsNotificationServices();
                iDealsNotificationServices.updateEmitLocation(context);
            }
            else {
                // Reached when the extra is missing or false as well as when the user is not
                // valid; a null intent skips this log entirely.
                Log.e("Receiver ", " Ideals location update service cancelled.. USER NOT VALID...");
            }
        }
    }
}
