/*
 * Keeps the unread-message count in the msgs_count preference and shows it on the launcher badge.
 * initialize stores the Context in a static field, and when both the token and phone preferences
 * are set it zeroes the count and starts an asynchronous count request. That request uses the
 * stored Context, so initialize must run first. On success the server total replaces msgs_count,
 * and when the request finishes the badge is set to the unread alerts in ChekingDb plus that
 * count.
 */
package com.ixnobex.developer.idcard.services;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which will have Status of all messages
 *
 */
public class MessagesService {

    /**
     * The response's "status" field must equal this string before the count is read.
     */
    private static final String SUCCESS_TAG = "success";
    /**
     * Shared by every call until initialize sets it again; fetchMessageCount and its callbacks
     * read it.
     */
    private static Context mContext;

    /**
     * Exposed method to clear and intialize all messages if the count is greater than 0
     */
    public static void initialize(Context context) {
        mContext = context;
        // Without both credential preferences, nothing is cleared or fetched and the stored count
        // stays as it was.
        if (!(IdCard.getpreference("user_authentication_key").equals("no-data")) && !(IdCard.getpreference("user_email_adddress").equals("no-data"))) {
            Log.e("Message Service ", " Message count fetch started.. ");
            initialClear();
            fetchMessageCount();
        }
    }



    /**
     * Writes 0 only when the stored value differs, then returns the value read back from
     * preferences.
     */
    public static int resetMessageCount() {
        if (IdCard.getpreferenceInt("msgs_count") != 0) {
            IdCard.setpreferenceInt("msgs_count", 0);
        }

        return IdCard.getpreferenceInt("msgs_count");
    }

    /**
     * This method will fetch the count of all messages which are unread.
     * No need to fetch the details of all messages as we need to only show the count
     */
    private static void fetchMessageCount() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("X-User-Token", IdCard.getpreference("user_authentication_key"));
        httpClient.addHeader("X-User-Phone", IdCard.getpreference("user_email_adddress"));
        // The badge step in onFinish reads this database handle.
        final ChekingDb dbHandler = new ChekingDb(mContext);
        RequestParams requestParams = new RequestParams();
        requestParams.add("email", IdCard.getpreference("email_value_message"));

        // On the first sync the current date is both sent and stored; after that the stored value
        // is sent as it is, and this class never changes it again.
        if (IdCard.getpreference("last_synced").equals("no-data")) {
            requestParams.add("last_sync_time", Tools.getCurrentDate());
            IdCard.setpreference("last_synced", Tools.getCurrentDate());
        } else {
            requestParams.add("last_sync_time", IdCard.getpreference("last_synced"));
        }

        Log.e("Message Service ", " Params.. "+requestParams);
        httpClient.get(mContext, "https://www.sample-host.example/dashboard/api/get-messages-count/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {

                    Tools.debugResponse(new String(responseBody));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(new String(responseBody));
                        // A non-success status, or a missing "response" or "total_messages" key,
                        // leaves msgs_count at the 0 written by initialClear.
                        if (jsonObject.getString("status").equals(SUCCESS_TAG)) {
                            JSONObject response = jsonObject.getJSONObject("response");
                            int messageCount = response.getInt("total_messages");
                            IdCard.setpreferenceInt("msgs_count", messageCount);
                            Log.e("Message Service ", " Message count "+messageCount);
                        }
                    } catch (JSONException e) {

                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                    Tools.debugThrowable(error);
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after either onSuccess or onFailure, so the badge is refreshed
                // even when the request fails.
                super.onFinish();

                int messageCount = IdCard.getpreferenceInt("msgs_count");

                // Example: 0 stored messages and 4 unread alerts give a badge of 4; a stored -1 is
                // counted as 0.
                if (messageCount > 0 || dbHandler.getUnreadCount() > 0) {
                    messageCount =  messageCount == -1 ? 0:messageCount;
                    IdCard.setAppBadges(dbHandler.getUnreadCount() + messageCount, mContext);
                } else {
                    IdCard.setAppBadges(0, mContext);
                }

            }
        });

    }

    /**
     * Only a positive count is reset, so a stored negative value such as -1 is kept.
     */
    public static void initialClear() {
        if (IdCard.getpreferenceInt("msgs_count") > 0)
            IdCard.setpreferenceInt("msgs_count", 0);
    }

}
