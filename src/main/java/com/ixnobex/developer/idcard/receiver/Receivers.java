/*
 * Starts MessagesService only when the broadcast has "fetch_messages" true and the stored
 * "user_having_id_card" flag is set. With the flag unset it just logs, and a null intent or a
 * missing extra does nothing.
 */
package com.ixnobex.developer.idcard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.services.MessagesService;

// Broadcast receiver that starts the message fetch service
public class Receivers extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean messageService = false;
        if (intent!=null) {
            messageService = intent.getBooleanExtra("fetch_messages", false);
        }

        if(messageService) {
            // The card flag is read from preferences on every broadcast, so a change to it takes
            // effect on the next fetch request.
            boolean hasCard = IdCard.getpreferenceBoolean("user_having_id_card");
            if(hasCard) {
                Log.e("Receiver ", " Message fetch intent received..");
                MessagesService.initialize(context);
            }else {
                Log.e("Receiver ", " Not having Virtual iDcard .. Cancelling message count fetch");
            }
        }
    }

}
