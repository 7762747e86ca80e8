/*
 * Each start runs one registration. onStartCommand fetches the push token, then registerDevice
 * posts it with the device id, platform, app version and alert flag. The user token and phone
 * headers are added only when both stored values are present. The service stops itself if the
 * token fetch fails, and otherwise in onFinish after the request.
 */
package com.ixnobex.developer.idcard.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device's push token with the backend, with the alert setting and app version.
 * When the backend answers update_required, the update broadcast is sent.
 */
public class RegistrationIntentService extends Service {

    private static final String TAG = "RegIntentService";
    private static final String NO_DATA = "no-data";
    /**
     * Sender id passed with the GCM scope when the InstanceID token is requested.
     */
    private static final String SENDER_ID = "555000000000";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String deviceToken;
        try {
            // If getToken throws IOException, nothing is posted and the service stops at once.
            deviceToken = InstanceID.getInstance(this).getToken(SENDER_ID, "GCM");
        } catch (IOException e) {
            Log.e(TAG, "Failed to get the push token", e);
            stopSelf();
            return START_NOT_STICKY;
        }
        registerDevice(deviceToken);
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless it is started again.
        return START_NOT_STICKY;
    }

    private void registerDevice(String deviceToken) {
        RequestParams params = new RequestParams();
        params.put("device_token", deviceToken);
        params.put("device_id", IdCard.getDeviceUniqueId());
        params.put("platform", "android");
        params.put("app_version", IdCard.getCurrentAppVersion());
        // set_alert_toggle true means the user switched alerts off in FragmentSettings.
        params.put("alerts_enabled", String.valueOf(!IdCard.getpreferenceBoolean("set_alert_toggle")));

        AsyncHttpClient client = new AsyncHttpClient();
        String userToken = IdCard.getpreference("user_authentication_key");
        String userPhone = IdCard.getpreference("user_email_adddress");
        // Both values must differ from the no-data marker and be non-empty. If either fails, the
        // device is still registered, only without the user headers.
        if (!userToken.equals(NO_DATA) && !userPhone.equals(NO_DATA) && !userToken.isEmpty() && !userPhone.isEmpty()) {
            client.addHeader("X-User-Token", userToken);
            client.addHeader("X-User-Phone", userPhone);
        }
        client.post(getApplicationContext(), "https://development.cardservice.example/api/devices.json", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A success with no body is ignored, so no update check takes place.
                if (responseBody == null)
                    return;
                String response = new String(responseBody);
                Tools.debugResponse(response);
                try {
                    // getBoolean throws JSONException when update_required is missing or not
                    // convertible to a boolean, and the catch below logs it. Only a true value
                    // sends the broadcast.
                    if (new JSONObject(response).getBoolean("update_required")) {
                        sendBroadcast(new Intent("com.ixnobex.developer.idcard.update.app.TEST"));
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
                // onFinish follows both success and failure, so the service stops after every
                // request.
                stopSelf();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no interface.
        return null;
    }
}
