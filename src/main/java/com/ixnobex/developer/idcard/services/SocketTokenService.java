/*
 * Fetches the socket token only for a signed-in user. onStartCommand first checks that a user
 * token and phone are stored, and without them it stops without any request. Otherwise it sends a
 * GET with those two values as headers. A non-blank token from the response replaces the stored
 * one, and the socket is set up again. isSocketTokenAvailable lets other code test the stored
 * token without starting the service. The service stops itself in onFinish once the request ends.
 */
package com.ixnobex.developer.idcard.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the Socket.IO token of the signed-in user, stores it as "socket_api_token" and rebuilds
 * the socket with it.
 */
public class SocketTokenService extends Service {

    private static final String TAG = "SocketTokenService";
    private static final String NO_DATA = "no-data";

    /**
     * True only when the stored value is neither the no-data marker nor blank, e.g. a value of "
     * " gives false.
     */
    public static boolean isSocketTokenAvailable() {
        String token = IdCard.getpreference("socket_api_token");
        return !token.equals(NO_DATA) && !token.trim().isEmpty();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String userToken = IdCard.getpreference("user_authentication_key");
        String userPhone = IdCard.getpreference("user_email_adddress");
        // If either value is the marker or empty, this start ends with no request.
        if (userToken.equals(NO_DATA) || userPhone.equals(NO_DATA) || userToken.isEmpty() || userPhone.isEmpty()) {
            Log.e(TAG, "No signed-in user, no socket token fetched.");
            stopSelf();
            return START_NOT_STICKY;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("X-User-Token", userToken);
        client.addHeader("X-User-Phone", userPhone);
        client.get(getApplicationContext(), "https://development.cardservice.example/api/socket_token.json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody == null)
                    return;
                String response = new String(responseBody);
                Tools.debugResponse(response);
                try {
                    // getString throws when the key is missing. The catch prints the trace, and
                    // nothing is stored or rebuilt.
                    String token = new JSONObject(response).getString("token");
                    // A blank token leaves the stored token and the current socket as they were.
                    if (!token.trim().isEmpty()) {
                        IdCard.setpreference("socket_api_token", token);
                        // The new token is saved first. The old socket reference is dropped next,
                        // and only then does socketSetUp run.
                        IdCard.removeSocketReference();
                        IdCard.AppInstance.socketSetUp();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Tools.debugThrowable(error);
                if (responseBody != null)
                    Tools.debugResponse(new String(responseBody));
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so each start ends the service.
                stopSelf();
            }
        });
        // Returns at once; the request completes later on its callbacks.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
