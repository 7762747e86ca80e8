/*
 * Application subclass that holds process-wide static state: the app instance, one shared
 * Socket.IO client, the promo plan list and a single socket callback slot. Its static preference
 * helpers all go through AppInstance, so they work only after onCreate has set it. socketSetUp
 * builds and connects the socket once a token is available, and otherwise starts
 * SocketTokenService. On connect the socket emits a nearby-deals request, using a location from
 * LocationServiceHandler or stored coordinates. Responses on the receiver event are cached in
 * preferences, handed to the registered callback, and then trigger a UI broadcast and a launcher
 * badge update.
 */
package com.ixnobex.developer.idcard.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnobex.developer.idcard.ActvityAds;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.interfaces.SocketCallBacks;
import com.ixnobex.developer.idcard.model.PromoPlans;
import com.ixnobex.developer.idcard.services.SocketTokenService;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import io.fabric.sdk.android.Fabric;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCard extends Application {
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Assigned in onCreate before anything else runs there; every preference helper dereferences
     * it, so calling one earlier throws a NullPointerException (getpreferenceBoolean is the only
     * one that catches it and returns false).
     */
    public static IdCard AppInstance = null;
    /**
     * Shared by the whole process. Null means no socket exists: socketSetUp builds one only while
     * this is null, and removeSocketReference sets it back to null.
     */
    public static Socket mSocket;

    //tag to make the request call
    public static final String EMITTER_TAG = "api_request";
    /**
     * Server event name bound to onSocketEmit in socketSetUp; every response the app handles
     * arrives under it.
     */
    private static final String RECEIVER_TAG = "api_response";
    private static final String WEB_SOCKET = "web_socket_tag";

    // status from Api
    public static final String SUCCESS_TAG = "success";


    /**
     * Request value emitSocketIO sends when it is called without a ready-made payload.
     */
    private static final String GET_NEAR_BY_IDEALS = "get_nearby_deals";

    /**
     * Holds one callback at a time, so setting it replaces the previous one. The listeners copy it
     * into a local before the null check, so the check and the call see the same object.
     */
    private static SocketCallBacks mSocketCallBacks;


    /**
     * Stays null until setPromoPlans is called; readers must handle null.
     */
    public static List<PromoPlans> promoPlansList = null;

    public static void setSocketCallBacks(SocketCallBacks socketCallBacks) {
        IdCard.mSocketCallBacks = socketCallBacks;
    }

    /**
     * Writes to the "showtut" file with apply(), which is asynchronous. The write is visible to
     * the getters in this process at once, but may reach disk later.
     */
    public static void setpreferenceBoolean(String KEY, boolean value) {
        SharedPreferences mPreferences =AppInstance.getSharedPreferences("showtut", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY, value);
        editor.apply();
    }

    /**
     * Uses a separate file, "showtut_second". Its getter defaults to true, while the "showtut"
     * getter defaults to false.
     */
    public static void setpreferenceBooleanSecond(String KEY, boolean value) {
        SharedPreferences mPreferences = AppInstance.getSharedPreferences("showtut_second", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY, value);
        editor.apply();
    }

    /**
     * Any exception, for example AppInstance still being null, is swallowed, and false is
     * returned.
     */
    public static boolean getpreferenceBoolean(String KEY) {
        boolean mBoolean = false;
        try {
            SharedPreferences mPreferences = AppInstance.getSharedPreferences("showtut", Context.MODE_PRIVATE);
            mBoolean = mPreferences.getBoolean(KEY, false);
        } catch (Exception e) {

        }
        return mBoolean;
    }

    /**
     * A key that was never written reads as true.
     */
    public static boolean getpreferenceBooleanSecond(String KEY) {
        SharedPreferences mPreferences = AppInstance.getSharedPreferences("showtut_second", Context.MODE_PRIVATE);
        return mPreferences.getBoolean(KEY, true);
    }

    public static void setpreference(String KEY, String value) {
        SharedPreferences mPreferences = AppInstance.getSharedPreferences("showtut", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY, value);
        editor.apply();
    }

    /**
     * A missing key returns the R.string.no_data text, never null, so callers compare against that
     * text instead of checking for null.
     */
    public static String getpreference(String KEY) {
        SharedPreferences mPreferences = AppInstance.getSharedPreferences("showtut", Context.MODE_PRIVATE);
        return mPreferences.getString(KEY, AppInstance.getString(R.string.no_data));
    }

    public static void setpreferenceInt(String KEY, int value) {
        SharedPreferences mPreferences = AppInstance.getSharedPreferences("showtut", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(KEY, value);
        editor.apply();
    }

    /**
     * A missing key returns -1; sendAppBadge treats -1 as zero.
     */
    public static int getpreferenceInt(String KEY) {
        SharedPreferences mPreferences = AppInstance.getSharedPreferences("showtut", Context.MODE_PRIVATE);
        return mPreferences.getInt(KEY, -1);
    }
    public static void clearPreference(String KEY){
        SharedPreferences mPreferences = AppInstance.getSharedPreferences("showtut", Context.MODE_PRIVATE);
        mPreferences.edit().remove(KEY).apply();
    }


    /**
     * Looks only at the top running task. The result is false when no task is reported or when
     * ActvityAds is on top. Otherwise it is true only if the top activity's package matches this
     * app's package, compared case-insensitively.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        String adsActivityName = ActvityAds.class.getName();
        if (taskInfo.isEmpty()) {
            return false;
        } else {
            ComponentName componentName = taskInfo.get(0).topActivity;
            String topActivityClassName = componentName.getClassName();
            if (topActivityClassName.equalsIgnoreCase(adsActivityName)) {
                return false;
            }
            String packageName = context.getPackageName();
            String topActivityPackageName = componentName.getPackageName();
            return topActivityPackageName.equalsIgnoreCase(packageName);
        }
    }

    /**
     * True when the default locale's three-letter language code is "eng" or "spa"; all other
     * languages return false.
     */
    public static boolean isDeviceLanguageEnglish() {
        return Locale.getDefault().getISO3Language().equals("eng") || Locale.getDefault().getISO3Language().equals("spa");
    }

    /**
     * Sends a BADGE_COUNT_UPDATE broadcast carrying the count, the package and the launcher
     * activity class. If getLauncherClassName finds no launcher activity for this package, it
     * returns without sending anything.
     */
    public static void setAppBadges(int count, Context mContext) {
        Log.d("IDcard Application", "setAppBadges: Count is : " + count);
        String launcherClassName = getLauncherClassName(mContext);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", mContext.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        mContext.sendBroadcast(intent);
    }

    public static Typeface getDigitalFontStyle() {
        return Typeface.createFromAsset(AppInstance.getAssets(), "fonts/digital_font.ttf");
    }

    public static void setDigitalFont(TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(AppInstance.getAssets(), "fonts/digital_font.ttf"));
    }

    /**
     * Resolves every MAIN/LAUNCHER activity on the device and returns the name of the first one
     * whose package equals this app's package, compared case-insensitively. Returns null if none
     * matches.
     */
    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        //create the intent with default start activity for your application
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        //all apps with the default START activity (should be your one app)
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : resolveInfos) {

            //get the package name of current info
            String candidatePackageName = info.activityInfo.applicationInfo.packageName;
            if (candidatePackageName.equalsIgnoreCase(context.getPackageName())) {
                return info.activityInfo.name;
            }
        }
        return null; //none match
    }

    public static String getDeviceUniqueId() {
        return Settings.Secure.getString(AppInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * Returns "" when the package lookup throws NameNotFoundException; otherwise returns the
     * manifest versionName.
     */
    public static String getCurrentAppVersion() {
        String version ="";
        PackageManager packageManager = AppInstance.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(AppInstance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo !=null) {
            version = packageInfo.versionName;
        }
        return version;
    }

    /**
     * Used to store the promo plan list locally
     * @param promoPlansList
     */

    public static void setPromoPlans(List<PromoPlans> promoPlansList) {
        IdCard.promoPlansList = new ArrayList<>();
        IdCard.promoPlansList = promoPlansList;
    }
    public static List<PromoPlans> getPromoPlansList(){
        return promoPlansList;
    }

    /**
     * Removes the six stored card fields from "showtut". Keys that are already absent are simply
     * ignored by remove().
     */
    public static void clearCardDetails() {
        clearPreference("user_card_number");
        clearPreference("user_card_country");
        clearPreference("user_card_mm");
        clearPreference("user_card_yy");
        clearPreference("user_card_type");
        clearPreference("name_on_card_user");
    }
    /**
     * The value is stored as a float and widened to double on read, so it carries only float
     * precision; a missing key reads as 0.
     */
    public static double getpreferenceDouble(String KEY) {
        SharedPreferences mPreferences = AppInstance.getSharedPreferences("showtut", Context.MODE_PRIVATE);
        return mPreferences.getFloat(KEY, 0f);
    }

    /**
     * Does nothing unless a socket exists and Tools.isUserValid() is true. A non-null payload is
     * emitted unchanged; a null payload makes the method build a nearby-deals request with the
     * best available coordinates.
     */
    public static void emitSocketIO(@Nullable JSONObject jsonObject, Location mLocation) {
        if (mSocket != null && Tools.isUserValid()) {
            Log.e("IDcard", "emitSocketIO: Called Socket Emit");
            if (jsonObject == null) {
                JSONObject jsonParam = new JSONObject(); // for get offers
                try {
                    jsonParam.put("request", GET_NEAR_BY_IDEALS);
                    // return user current location from gps
                    if (mLocation != null) {
                        jsonParam.put("lat", mLocation.getLatitude());
                        jsonParam.put("long", mLocation.getLongitude());
                    } else {
                        // else return user last location
                        String mLat = IdCard.getpreference("last_known_user_location_lat");
                        String mLong = IdCard.getpreference("last_known_user_location_lng");
                        // Stored coordinates are used only when neither one is empty, "no-data" or
                        // "0.0". They are parsed and re-sent as strings, whereas the GPS branch
                        // sends numbers. An unparsable value throws into the outer catch, and then
                        // nothing is emitted.
                        if(!mLat.isEmpty() && !mLat.equals("no-data") && !mLat.equalsIgnoreCase("0.0")
                                && !mLong.isEmpty() && !mLong.equals("no-data") && !mLong.equalsIgnoreCase("0.0")){
                            jsonParam.put("lat", String.valueOf(Double.parseDouble(mLat)));
                            jsonParam.put("long", String.valueOf(Double.parseDouble(mLong)));
                        }else{
                            //return iCard HAwaii
                            jsonParam.put("lat", 21.4389123);
                            jsonParam.put("long", -158.0000565);
                        }

                    }
                    // The request goes out under the emitter event; its reply is expected on the
                    // receiver event handled by onSocketEmit.
                    mSocket.emit(IdCard.EMITTER_TAG, jsonParam);
                    Log.e("emitSocketIO: ", "Ideal Payload " +jsonParam.toString() );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mSocket.emit(IdCard.EMITTER_TAG, jsonObject);
                Log.e("emitSocketIO: ", "Ideal Payload "+jsonObject.toString() );
            }
        }
    }


    /**
     * The string is parsed with Float.parseFloat. Non-numeric input throws NumberFormatException
     * to the caller, and a value such as "21.4389123" is stored as the nearest float.
     */
    public static void setpreferenceDouble(String KEY, String value) {
        SharedPreferences mPreferences = AppInstance.getSharedPreferences("showtut", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(KEY, Float.parseFloat(value));
        editor.apply();
    }

    /**
     * off() removes every listener before the disconnect, so the disconnect itself no longer
     * reaches onDisconnect or the callbacks. Clearing the field lets the next socketSetUp build a
     * fresh socket.
     */
    public static void removeSocketReference() {
        if (IdCard.mSocket != null) {
            IdCard.mSocket.off();
            IdCard.mSocket.disconnect();
            IdCard.mSocket = null;
            Log.e(WEB_SOCKET, "removeSocketReference: Socket disconnected.");
        }
    }

    /**
     * Runs on every connect, reconnects included. The location passed on may be null, in which
     * case emitSocketIO falls back to the stored coordinates or its fixed pair.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(WEB_SOCKET, "socket onConnect called... Connected");
            if (Tools.isUserValid() && Const.canGetLocation()) {
                emitSocketIO(null, LocationServiceHandler.getInstance(AppInstance).getCurrentLocation());
            }
        }
    };

    private Emitter.Listener onSocketEmit = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(WEB_SOCKET, "socket onSocketEmit called... Response recived..");
            // Read once: a screen may clear the callbacks on the UI thread meanwhile.
            SocketCallBacks callBacks = mSocketCallBacks;

            if (args.length > 0) {
                // If the first argument is not a JSONObject, the ClassCastException is caught
                // below and the response is dropped.
                JSONObject jsonObject = ((JSONObject) args[0]);
                try {
                    // A response without "status" throws JSONException, caught at the end, so
                    // neither the callback nor the broadcasts fire.
                    if (jsonObject.getString("status").equals(SUCCESS_TAG)) {
                        try {
                            // get the iDeal part from response for later use
                            JSONObject responseObject = jsonObject.getJSONObject("response");

                            // Only responses that contain iDeals refresh the cache. The stored
                            // count is the array length, which sendAppBadge later adds to the
                            // badge.
                            if (responseObject.has("iDeals")) {

                                // save iDeals Json Object in preference for later use
                                IdCard.setpreference("ideals_json", jsonObject.toString());
                                // set true for called once
                                IdCard.setpreferenceBoolean("called_emit_once", true);
                                // set the current Ideal count
                                IdCard.setpreferenceInt("ideals_count", responseObject.getJSONArray("iDeals").length());
                            }
                        } catch (JSONException e) {

                        }
                        Log.e(WEB_SOCKET, jsonObject.toString());
                        // Forwarded with true even when the response held no iDeals or its
                        // "response" part failed to parse.
                        if (callBacks != null)

                            callBacks.OnSocketResponseReceived(jsonObject.toString(), true);
                        /**
                         * Whenever Socket got the new data,
                         * Sent UI Updates
                         */


                        try {
                            // Each step has its own try block, so a failed UI broadcast does not
                            // stop the badge update.
                            sendUiUpdate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        /**
                         * Used to update app badge counter
                         */
                        try {
                            sendAppBadge();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.e(WEB_SOCKET, jsonObject.toString());
                        if (callBacks != null)
                            callBacks.OnSocketResponseReceived(jsonObject.toString(), false);
                    }
                    Log.e(WEB_SOCKET, "Response recived.." + jsonObject.toString());
                } catch (JSONException | ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sums three counters, turning -1 ("not stored") into 0. Example: unread 2, msgs_count -1,
     * ideals_count 3 gives 2 + 0 + 3 = 5. If no counter is positive, the badge is set to 0.
     */
    private void sendAppBadge() {
        try {
            int msgs_count = getpreferenceInt("msgs_count");
            int ideals_counts = getpreferenceInt("ideals_count");
            ChekingDb chekingDb = new ChekingDb(AppInstance);
            // A fresh database helper is created for each call; any failure is caught below, and
            // then no badge is sent.
            int unread_count = chekingDb.getUnreadCount();

            if (unread_count > 0 || msgs_count > 0 || ideals_counts > 0) {

                // Set unread counts and ideals count
                if (unread_count == -1) {
                    unread_count = 0;
                }
                if (msgs_count == -1) {
                    msgs_count = 0;
                }
                if (ideals_counts == -1) {
                    ideals_counts = 0;
                }
                int total = unread_count + msgs_count + ideals_counts;
                Log.e(WEB_SOCKET, "call: Ui Update send for app badge count " + total);
                setAppBadges(total, AppInstance);
            } else {
                // if the unread count and msgs count and ideals is not greater then
                // sent all value 0
                Log.e(WEB_SOCKET, "call: Ui Update send for app badge count 0");
                setAppBadges(0, AppInstance);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an implicit broadcast that carries only the action, with no extras.
     */
    private void sendUiUpdate() {
        Intent intent = new Intent();
        intent.setAction("com.ixnobex.developer.idcard.ideals.count.TEST");
        sendBroadcast(intent);
    }

    //called when connecting to the server fails or times out
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(WEB_SOCKET, "socket onConnectError called... onConnectError");
        }
    };

    /**
     * Starts SocketTokenService when the error's type is UnauthorizedError or its code is
     * invalid_token. If "type" is missing, getString throws first and the service is not started;
     * a missing argument or a non-JSON argument is caught in the same way.
     */
    private Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(WEB_SOCKET, "socket onError called... onError");

            try {
                JSONObject jsonObject = ((JSONObject) args[0]);
                if (jsonObject.getString("type").equalsIgnoreCase("UnauthorizedError")
                        || jsonObject.getString("code").equalsIgnoreCase("invalid_token")) {
                    // recall service to generate a new token
                    startService(new Intent(getApplicationContext(), SocketTokenService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the callback once into a local, as onSocketEmit does, then notifies it if one is set.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(WEB_SOCKET, "socket onDisconnect called... Disconnected");
            SocketCallBacks callBacks = mSocketCallBacks;
            if (callBacks != null)
                callBacks.OnSocketDisconnected();
        }
    };

    /**
     * AppInstance is set first because the preference calls below depend on it. The distance and
     * language flags are rewritten on every process start: true for "jpn" or "zho", false for any
     * other language.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppInstance = this;
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build());
        String langCode = Locale.getDefault().getISO3Language();
        Log.d("LANGUAGE", langCode);
        if (langCode.equalsIgnoreCase("jpn") || langCode.equalsIgnoreCase("zho")) {
            IdCard.setpreferenceBoolean("convert_distance", true);
            IdCard.setpreferenceBoolean("IS_JAPPAN", true);
        } else {
            IdCard.setpreferenceBoolean("IS_JAPPAN", false);
            IdCard.setpreferenceBoolean("convert_distance", false);

        }
    }

    /**
     * No-op when a socket already exists. forceNew gives this socket its own manager, reconnection
     * keeps retrying effectively without limit, each connect attempt times out after 10 s, and the
     * stored token travels in the query string over websocket transport only.
     */
    public void socketSetUp() {
        if (mSocket == null) {
            if (SocketTokenService.isSocketTokenAvailable()) {
                try {
                    IO.Options opts = new IO.Options();
                    opts.forceNew = true;
                    opts.reconnectionAttempts = Integer.MAX_VALUE;
                    opts.timeout = 10 * 1000;
                    opts.query = "token=" + IdCard.getpreference("socket_api_token");
                    opts.reconnection = true;
                    opts.transports = new String[]{"websocket"};
                    mSocket = IO.socket("https://socket.service.example/", opts);
                    // Listeners are registered before connect() so the first connect event is not
                    // missed; the timeout event reuses the connect-error listener.
                    mSocket.on(Socket.EVENT_CONNECT, onConnect);
                    mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
                    mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
                    mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
                    mSocket.on(Socket.EVENT_ERROR, onError);
                    mSocket.on(IdCard.RECEIVER_TAG, onSocketEmit);
                } catch (URISyntaxException e) {
                    // A malformed server address is rethrown unchecked and crashes the caller.
                    throw new RuntimeException(e);
                }
                if (mSocket != null && !mSocket.connected()) {
                    Log.e("IO.socket", " Socket initialized and Socket not connected.. Connecting. ");
                    mSocket.connect();
                }

            } else {
                //start service that will generate token
                if (Tools.isUserValid()) {
                    // Without a token, the service is started only for a valid user; the socket is
                    // not created in this call.
                    startService(new Intent(this, SocketTokenService.class));
                }
            }
        }
    }
}
