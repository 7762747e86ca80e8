/*
 * Fetches server alerts published after a stored "since" value and saves them into the local
 * ChekingDb. A request is sent only when a stored location exists and both coordinates are
 * non-zero; the user token, phone and device language go along as headers. On success, parse
 * inserts or updates each alert, stores the last alert's updated time plus 3000 ms as the next
 * "since" value, and sets the launcher badge from the unread alerts plus the stored message count.
 */
package com.ixnobex.developer.idcard.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.model.AlertModel;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertService extends Service {


    /**
     * The pattern takes '.000Z' literally, so only timestamps with zero milliseconds parse, and
     * they are read as UTC. The result is the parsed time plus 3000 ms:
     * a parsed time T becomes T + 3000.
     */
    public static String getTimeInMilliesAsString(String timeStamp) {
        // The same pattern both reads the server's updated_at values and produces the LAST_ID used
        // as "since" in getAlertMessages.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = new Date();
        try {
            d = f.parse(timeStamp);
            Tools.debugResponse(d + "");
        } catch (ParseException e) {
            // The unchecked exception escapes to parse's catch, so an unparsable timestamp leaves
            // LAST_ID unchanged.
            throw new RuntimeException("Error parsing date-time string recieved from server");
        }
        // Example: "1970-01-01T00:00:10.000Z" parses to 10000 ms, and the method returns "13000".
        return Long.toString(d.getTime() + 3000);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Every start command makes one fetch; the JSONException is only printed.
            getAlertMessages();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void getAlertMessages() throws JSONException {

        // LAST_ID holds a millisecond time string used as the "since" value. When unset, 0 is
        // sent, so the first fetch gets the alerts already published.
        String date = IdCard.getpreference("LAST_ID");
        Log.d("DATE : ", date);
        // Any other stored value is put into the query string unchanged.
        String url = getString(R.string.no_data).equalsIgnoreCase(date) ?
                "https://development.sample-host.example/api/alerts.json?since=" + 0 :
                "https://development.sample-host.example/api/alerts.json?since=" + date;

        // Both values are compared with the "no-data" marker below, and each header is added only
        // when a real value is stored.
        String authenticationToken = IdCard.getpreference("user_authentication_key");
        String phoneNumber = IdCard.getpreference("user_email_adddress");

        RequestParams requestParams = new RequestParams();
        // "gadget" is always sent as 2, along with lat and lng.
        requestParams.put("gadget", 2);
        // check whether last known location exists
        String LAST_KNOWN_LOCATION_STATUS = "no-data";
        String lastLatitude = IdCard.getpreference("last_known_user_location_lat");
        String lastLongitude = IdCard.getpreference("last_known_user_location_lng");

        Double latitude = 0.0;
        Double longitude = 0.0;

        // With either coordinate unset, 0.0/0.0 is put into the params, and the check below then
        // skips the request.
        if (lastLatitude.equals(LAST_KNOWN_LOCATION_STATUS) || lastLongitude.equals(LAST_KNOWN_LOCATION_STATUS)) {
            requestParams.put("lat", latitude);
            requestParams.put("lng", longitude);

        } else {
            latitude = Double.parseDouble(lastLatitude);
            longitude = Double.parseDouble(lastLongitude);
            requestParams.put("lat", latitude);
            requestParams.put("lng", longitude);
        }


        // Both coordinates must be non-zero. Example: a stored latitude of 0.0 with any longitude
        // sends nothing.
        if (latitude.doubleValue() != 0.0 && longitude.doubleValue() != 0.0) {

            AsyncHttpClient client = new AsyncHttpClient();

            if (!authenticationToken.equals(LAST_KNOWN_LOCATION_STATUS)) {
                client.addHeader("X-User-Token", authenticationToken);
            }//end of if(!authenticationToken.equals(LAST_KNOWN_LOCATION_STATUS))

            if (!phoneNumber.equals(LAST_KNOWN_LOCATION_STATUS)) {
                client.addHeader("X-User-Phone", phoneNumber);
            }//end of if(!phoneNumber.equals(LAST_KNOWN_LOCATION_STATUS))
            // The device's language code, such as "en", goes in as Accept-Language.
            String locale = Locale.getDefault().getLanguage();

            client.addHeader("Accept-Language", locale);

            Log.d("alerts", "fetching the alert details");
            client.get(getApplicationContext(), url, requestParams, new AsyncHttpResponseHandler() {



                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);

                    // parse runs on the response thread the client uses, so database writes and
                    // preference updates happen there.
                    parse(response);
                    Tools.debugResponse(response);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    try {
                        // new String(bytes) throws when the body is null; the empty catch then
                        // also skips the two log lines after it.
                        Log.e("Alerts response ", new String(bytes));
                        Log.e("status code", String.valueOf(statusCode));
                        Tools.debugThrowable(throwable);
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    private void parse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // Each alert is upserted: update is tried first, and insertAlerts runs only when
            // update returns false.
            ChekingDb chekingDb = new ChekingDb(getApplicationContext());
            ArrayList<AlertModel> alertModels = new ArrayList<>();
            for (int k = 0; k < jsonArray.length(); k++) {
                AlertModel alert = new AlertModel();
                JSONObject jsonObj = jsonArray.getJSONObject(k);
                // A missing key or a non-numeric id throws and aborts the whole parse, so neither
                // LAST_ID nor the badge is updated.
                alert.setId(Integer.parseInt(jsonObj.getString("id")));
                alert.setTitle(jsonObj.getString("title"));
                alert.setMessage(jsonObj.getString("message"));
                alert.setPublished(jsonObj.getString("published"));
                alert.setCreated(jsonObj.getString("created_at"));
                alert.setUpdated(jsonObj.getString("updated_at"));
                // Every fetched alert is stored as unread, including ones that update an existing
                // row.
                alert.setIsRead(false);

                alertModels.add(alert);

                if (!chekingDb.update(alert))
                    chekingDb.insertAlerts(alert);

            }
            // The next "since" comes from the last element in the response order, not from the
            // latest updated time.
            if(alertModels.size()>0) {
                Log.d("LAST_ID", getTimeInMilliesAsString(alertModels.get(alertModels.size() - 1).getUpdated()));
                IdCard.setpreference("LAST_ID", getTimeInMilliesAsString(alertModels.get(alertModels.size() - 1).getUpdated()));
            }
            int count = IdCard.getpreferenceInt("msgs_count");
            // Example: 2 unread alerts and a stored count of 3 give a badge of 5; a stored -1
            // counts as 0, so 2 unread give a badge of 2.
            if(chekingDb.getUnreadCount() > 0 || count > 0) {
                int msgCount;
                msgCount = count == -1 ? 0:count;
                IdCard.setAppBadges(chekingDb.getUnreadCount() + msgCount, getApplicationContext());
            } else {
                IdCard.setAppBadges(0, getApplicationContext());
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
