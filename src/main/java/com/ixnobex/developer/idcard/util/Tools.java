/*
 * Static and instance helpers for an Android app: converting date strings between UTC and the
 * device time zone, simple OK-only alert dialogs, an input filter, countdown formatting,
 * connectivity and Play Services checks, intent launchers, and a six-step chain of intro dialogs.
 * Instance methods rely on the Context passed to the constructor, while static ones use a Context
 * argument or the app-wide IdCard.AppInstance. The intro chain keeps its listener in a static
 * field, so each OK tap opens the next step and the sixth step reports completion. Several checks
 * read boolean preferences through IdCard, and some dialogs write them back when dismissed.
 */
package com.ixnobex.developer.idcard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.Sorting;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    /**
     * Context used by the instance methods for system services, toasts and startActivity, so it
     * must be non-null for any of them to work.
     */
    private Context context;
    /**
     * Static so the OK handler still reaches the listener across the chained dialogs. Each
     * showIntroTexts call replaces it with the latest listener; OK on the last step clears it.
     */
    private static OnIntroTextsVisibility onIntroTextsVisibility;

    public Tools(Context c) {
        context = c;
    }


    /**
     * Prints the full stack trace, including causes, into an in-memory writer and returns it as
     * text; a null throwable gives null.
     */
    public static final String throwableToString(Throwable e) {
        String stackTraceString = null;
        if (e != null) {
            final StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            stackTraceString = sw.toString();

        }
        return stackTraceString;
    }

    /**
     * Logs the throwable with its stack trace at error level under the tag "response"; a null
     * error logs nothing.
     */
    static public final void debugThrowable(Throwable error) {
        if (error != null) {
            Log.e("response", "AsyncHttpClient returned error", error);
            throwableToString(error);
        }
    }

    /**
     * Logs the raw response body at error level under the tag "response", skipping null bodies.
     */
    static public final void debugResponse(String response) {
        if (response != null) {
            Log.e("response", response);
        }
    }


    /**
     * Rejects a whole insertion if any character in it is a space separator, so pasting "a b"
     * inserts nothing rather than "ab". Returning null keeps the typed text as is.
     * Character.isSpaceChar covers Unicode space, line and paragraph separators but not tab or
     * newline, which still pass.
     */
    public static InputFilter removeWhiteSpace() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isSpaceChar(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
    }

    /**
     * @param input,    input Parameter refers to Input Date and the Time in String object Example: "2016-09-06 08:33:24"
     * @param formate,  format of the given input (parsed as UTC)
     * @param dateType, output format (local time zone)
     * @return Example: output of the format : "hh:mm a"
     */
    public static String formatDate(String input, String formate, String dateType) {

        SimpleDateFormat inFormat;
        Date date = null;
        try {
            inFormat = new SimpleDateFormat(formate, Locale.getDefault());
            // The source string is read as UTC and the output is written in the device zone, so
            // the clock time shifts. For example, "2016-09-06 08:33:24" with pattern "yyyy-MM-dd
            // HH:mm:ss" and output "hh:mm a" gives "10:33 PM" on a device set to UTC-10.
            inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = inFormat.parse(input);

            SimpleDateFormat outFormat = new SimpleDateFormat(dateType, Locale.getDefault());
            outFormat.setTimeZone(TimeZone.getDefault());
            input = outFormat.format(date);


        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a ParseException the original input comes back unchanged, so callers get their own
        // string back instead of an error.
        return input;
    }

    public static String formatDateInUtc(String input, String formate, String dateType) {

        SimpleDateFormat inFormat;
        Date date = null;
        try {
            inFormat = new SimpleDateFormat(formate, Locale.getDefault());
            inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = inFormat.parse(input);

            SimpleDateFormat outFormat = new SimpleDateFormat(dateType, Locale.getDefault());
            // Both formatters use UTC, so only the pattern changes and no zone shift happens:
            // "2016-09-06 08:33:24" to "hh:mm a" gives "08:33 AM" on any device. A parse failure
            // returns the input unchanged.
            outFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            input = outFormat.format(date);


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * Returns the Local Date, by formatting to the specified format
     *
     * @param format
     * @return
     */
    public static String formatDate(String format) {
        // Takes the current local time as a "yyyy-MM-dd HH:mm:ss" string, parses it back with the
        // same pattern and zone, then re-formats it with the requested pattern. If parsing fails,
        // the unformatted current-date string is returned.
        String dateString = getCurrentDate();
        Date date = null;
        try {
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            inFormat.setTimeZone(TimeZone.getDefault());
            date = inFormat.parse(dateString);

            SimpleDateFormat outFormat = new SimpleDateFormat(format, Locale.getDefault());
            outFormat.setTimeZone(TimeZone.getDefault());
            dateString = outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Parses a local "yyyy-MM-dd HH:mm:ss" date, or returns null if it cannot be parsed
     */
    public static Date getDateFromLine(String line) {
        // Uses the same pattern and device zone as getCurrentDate, so the strings that method
        // writes can be read back here. The fallback to null lets callers test for a failed parse.
        SimpleDateFormat std = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        std.setTimeZone(TimeZone.getDefault());
        Date date;
        try {
            date = std.parse(line);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    /**
     * get local date
     */
    public static String getCurrentDate() {
        // Second precision in the device zone; this is the layout that getDateFromLine and
        // formatDate(String) expect.
        SimpleDateFormat std = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        std.setTimeZone(TimeZone.getDefault());
        Date date = new Date();
        return std.format(date);
    }

    public static String getCurrentDateToUTC() {
        // Same pattern but in UTC, so the result can be fed back into formatDate or
        // formatDateInUtc, which parse their input as UTC.
        SimpleDateFormat std = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        std.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return std.format(date);
    }


    public static void showFeedbackSuccessMessage(int style, Context context) {

        // Non-cancelable, so only OK closes it. OK also sets the "show_succes_feedback" preference
        // to false. style is a dialog theme resource id; callers in this class pass 0 to get the
        // context's default alert theme.
        new AlertDialog.Builder(context, style)
                .setTitle(context.getString(R.string.mahalo))
                .setMessage(context.getString(R.string.feedback_submitted_success_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        IdCard.setpreferenceBoolean("show_succes_feedback", false);
                    }
                })
                .show();
    }


    public static void showSuccessMessage(int style, Context context, String text) {

        // Non-cancelable dialog with the caller's text and the same title, closed only by OK.
        new AlertDialog.Builder(context, style)
                .setTitle(context.getString(R.string.mahalo))
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showSuccessAlohaMessage(int style, Context context, String text) {

        // Builds the same non-cancelable, OK-only dialog as showSuccessMessage.
        new AlertDialog.Builder(context, style)
                .setTitle(context.getString(R.string.mahalo))
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * get time in miliseconds
     *
     * @return
     */

    public static long getTimeInMillis(String enddate) {


        long milliseconds = 0;

        // No time zone is set, so the string is read in the device's default zone and converted to
        // epoch milliseconds. A parse failure leaves the result at 0.
        SimpleDateFormat std = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = std.parse(enddate);
            milliseconds = d.getTime();
            System.out.println("");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return milliseconds;
    }

    /**
     * alert method if location disabled
     *
     * @param context
     */

    public static void locationDisabledAlert(Context context, int style) {

        // Cancelable, so back or an outside tap closes it as well as OK.
        new AlertDialog.Builder(context, style)
                .setTitle(context.getString(R.string.location_disabled))
                .setMessage(context.getString(R.string.should_enable_location_service))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    public static void unauthorizedToSendFeedbackMessage(final Context context, int style) {
        // A null context shows nothing, so this is a no-op when called without a live screen.
        if (context != null) {
            new AlertDialog.Builder(context, style)
                    .setTitle(context.getString(R.string.aloha))
                    .setMessage(context.getString(R.string.feedback_alert_message))
                    .setCancelable(true)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    })
                    .show();

        }
    }

    public static void permissionIssueForLocation(final Context context, int style) {
        if (context != null) {
            // Shows nothing for a null context; otherwise a cancelable dialog about missing
            // location permission.
            new AlertDialog.Builder(context, style)
                    .setTitle(context.getString(R.string.aloha))
                    .setMessage(context.getString(R.string.no_permission))
                    .setCancelable(true)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    }


    public static void showErrorDialog(Context context, int style, String title) {
        // String concatenation turns a null message into the text "null" instead of failing. Not
        // cancelable, so OK is the only way out.
        new AlertDialog.Builder(context, style)
                .setTitle("" + context.getString(R.string.error))
                .setMessage("" + title)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .show();

    }

    /**
     * states list from json string
     *
     * @param json
     * @return
     */

    public static String[] getStatesList(String json, String hintString) {

        // If the JSON cannot be parsed at all, this empty array is what gets returned.
        String[] stateList = new String[0];
        try {
            JSONArray jsonArray = new JSONArray(json);
            // One extra slot puts hintString at index 0, and each state's "name" moves up by one.
            // For example, [{"name":"A"},{"name":"B"}] with hint "Select" gives
            // ["Select","A","B"]. If an element fails partway through, the earlier entries stay
            // and the later slots remain null.
            stateList = new String[jsonArray.length() + 1];
            stateList[0] = hintString;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                stateList[i + 1] = jsonObject.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return stateList;
    }

    /**
     * method is to check is email is valid or not
     *
     * @param target
     * @return
     */

    public static boolean isValidEmail(CharSequence target) {
        // Matches the whole sequence against Android's built-in email pattern; partial matches are
        // rejected.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String round(double value) {
        // Always two decimals, using DecimalFormat's default half-even rounding, e.g. 3.14159
        // becomes "3.14". In locales whose decimal mark is a comma, "3,14" is turned back into
        // "3.14". The "0.00" pattern has no grouping, so the only comma replaced is the decimal
        // mark.
        String s = new DecimalFormat("0.00").format(value);

        return s.replaceAll(",", ".");

    }

    public static boolean isUserValid() {
        // Valid only when the card flag is set and the expiry flag is not.
        return IdCard.getpreferenceBoolean("user_having_id_card") && !IdCard.getpreferenceBoolean("has_card_expired");
    }

    public static boolean isUserHavingCard() {
        return IdCard.getpreferenceBoolean("user_having_id_card");
    }

    public static TreeMap<String, String> sortCountry() {
        // TreeMap keeps the entries sorted by name through String.compareTo. Names are upper-cased
        // except at index 0, which keeps its case. If two names are equal after upper-casing, the
        // later code overwrites the earlier one. The codes array is indexed in step with the names
        // array, so it must be at least as long.
        TreeMap<String, String> countryNamesTree = new TreeMap<>();
        for (int i = 0, j = Const._COUNTRY_NAMES_ARRAY.length; i < j; i++) {
            if (i == 0) {
                countryNamesTree.put(Const._COUNTRY_NAMES_ARRAY[i], Const._COUNTRY_CODES_ARRAY[i]);
            } else {
                countryNamesTree.put(Const._COUNTRY_NAMES_ARRAY[i].toUpperCase(), Const._COUNTRY_CODES_ARRAY[i]);
            }
        }
        return countryNamesTree;
    }

    public static void showUnAuthorizedAlert(Context context, int style) {
        if (context != null) {
            new AlertDialog.Builder(context, style)

                    .setTitle(context.getString(R.string.aloha))
                    .setMessage(context.getString(R.string.not_authorized_feature))
                    .setCancelable(true)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    }

    public static TimerClass getConvertedTimeString(long endTime, long startTime) {
        TimerClass tc = new TimerClass();
        // The difference is in milliseconds. Hours are not wrapped at 24: 90061000 ms gives 90061
        // s, so ss=1, mm=1501%60=1 and hh=25, which yields "25:01:01".
        long diff = endTime - startTime;
        if (diff > 0) {
            int totalSeconds = (int) (diff / 1000);
            int ss = totalSeconds % 60;   // seconds (0..59)
            int mm = (int) ((diff / (1000 * 60)) % 60); // minutes (0..59)
            int hh = (int) (diff / (1000 * 60 * 60));
            tc.timeDifference = diff;
            tc.convertedTime = getFormat(hh) + ":" + getFormat(mm) + ":" + getFormat(ss);
        } else {
            // Equal or reversed times give zero rather than a negative countdown.
            tc.timeDifference = 0;
            tc.convertedTime = "00:00:00";
        }

        return tc;
    }

    /**
     * Pads to two digits only, so 5 becomes "05" while 125 stays "125".
     */
    private static String getFormat(int i) {
        if (i < 10) {
            return "0" + String.valueOf(i);
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * Holds the "HH:MM:SS" text together with the raw positive millisecond difference, or 0.
     */
    public static class TimerClass {
        public String convertedTime;
        public long timeDifference;
    }


    public static boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(IdCard.AppInstance);
        // Any result other than SUCCESS returns false. Errors the user cannot fix are also logged,
        // and no resolution dialog is shown here.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i("GooglePlayServicesUtil", "This device is not supported.");

            }
            return false;
        }
        return true;
    }

    private static void showLocationDisabledAlert(final Context context) {
        // Above API 22 the device-default alert theme is used. Otherwise 0 is passed, which makes
        // AlertDialog.Builder use the context's own alert theme.
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Tools.locationDisabledAlert(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);

        } else {
            Tools.locationDisabledAlert(context, 0);

        }
    }

    private static void showNotAuthorizedAlert(final Context context) {
        // Uses the same API-level theme choice as showLocationDisabledAlert, for the
        // not-authorized dialog.
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Tools.showUnAuthorizedAlert(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);

        } else {
            Tools.showUnAuthorizedAlert(context, 0);

        }
    }

    public static boolean isUserValidAndCanGetLocation(Context context) {
        // User validity is checked first, so an invalid user sees only the not-authorized alert
        // even if location is also off. Both failing paths show one alert and return false.
        if (Tools.isUserValid()) {
            if (Const.canGetLocation()) {
                return true;
            } else {
                showLocationDisabledAlert(context);
            }
        } else {
            showNotAuthorizedAlert(context);
        }
        return false;
    }


    public static void showIntroTexts(final Activity context, final int count, final boolean isFromCouponScreen, final OnIntroTextsVisibility listener) {
        try {
            // Stored before the dialog is built so that the OK handler at the end of the chain can
            // reach the latest listener.
            onIntroTextsVisibility = listener;
            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(context);
            final View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog, null, false);
            alert.setView(dialogLayout);
            alert.setCancelable(false);
            final TextView messageTv = (TextView) dialogLayout.findViewById(R.id.message_text);
            // Each step stores its number as the TextView tag, and the OK handler reads it to
            // choose the next step. A count outside 1 to 6 leaves the message blank and the tag
            // unset; the handler then treats it as step 1 and OK opens step 2.
            switch (count) {
                case 1:
                    int textHeightLine = messageTv.getLineHeight();
                    SpannableString styledString = new SpannableString(IdCard.AppInstance.getString(R.string.tap_smiley_face_at_bottom_of_screen_to_order_or_display_your_idcard));
                    Drawable d = IdCard.AppInstance.getResources().getDrawable(R.drawable.dollar_unchecked);
                    // The icon is scaled to one text line so it sits in line with the message. It
                    // replaces the first "@" in the string; if the string has no "@", indexOf
                    // gives -1, setSpan throws, and the catch below stops the dialog from
                    // appearing.
                    d.setBounds(0, 0, textHeightLine, textHeightLine);
                    ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
                    styledString.setSpan(span, styledString.toString().indexOf("@"), styledString.toString().indexOf("@") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    messageTv.setText(styledString);
                    messageTv.setTag(1);
                    break;
                case 2:
                    messageTv.setText(R.string.show_idcard_to_receive_discounts);
                    messageTv.setTag(2);
                    break;
                case 3:
                    messageTv.setText(R.string.businesses_will_enter_their_code_to_confirm_idcard_is_valid_and_to_receive_analytics_this_is_required);
                    messageTv.setTag(3);
                    break;
                case 4:
                    messageTv.setText(R.string.tap_edit_at_top_of_screen_to_upload_a_photo_of_yourself_this_will_prevent_you_from_showing_a_photo_id_when_using_your_idcard);
                    messageTv.setTag(4);
                    break;
                case 5:
                    messageTv.setText(R.string.important_hat_and_sunglasses_may_not_be_worn_in_photo_do_not_include_anyone_else_or_animals_in_photo_zoom_in_on_photo_so_you_are_easily_recognized_when_presenting_your_idcard);
                    messageTv.setTag(5);
                    break;
                case 6:
                    messageTv.setText(R.string.again_hat_and_sunglasses_may_not_be_worn_in_photo_do_not_include_anyone_else_or_animals_in_photo_zoom_in_on_photo_so_you_are_easily_recognized_when_presenting_your_idcard);
                    messageTv.setTag(6);
                    break;
            }
            alert.setPositiveButton(IdCard.AppInstance.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // A missing tag defaults to 1, so OK on an untagged dialog moves to step 2.
                    int currentCount = messageTv.getTag() != null ? ((int) messageTv.getTag()) : 1;
                    switch (currentCount) {
                        case 1:
                            Tools.showIntroTexts(context, 2, isFromCouponScreen, listener);
                            break;
                        case 2:
                            Tools.showIntroTexts(context, 3, isFromCouponScreen, listener);
                            break;
                        case 3:
                            Tools.showIntroTexts(context, 4, isFromCouponScreen, listener);
                            break;
                        case 4:
                            Tools.showIntroTexts(context, 5, isFromCouponScreen, listener);
                            break;
                        case 5:
                            Tools.showIntroTexts(context, 6, isFromCouponScreen, listener);
                            break;
                        // The last step sets the "show_pop_first_time_video" preference to true
                        // and notifies whatever listener the static field holds. That is the one
                        // from the most recent showIntroTexts call, not necessarily this closure's
                        // listener. The field is then cleared so completion is reported once.
                        case 6:
                            IdCard.setpreferenceBoolean("show_pop_first_time_video", true);
                            if (onIntroTextsVisibility != null) {
                                onIntroTextsVisibility.onIntroTextsCompleted(isFromCouponScreen);
                            }
                            onIntroTextsVisibility = null;
                            break;
                    }
                }
            });
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isConnectedToInternet() {
        // Returns true as soon as any network reports CONNECTED. This means a link is up, not that
        // the internet is reachable.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo netInfo : info)
                    if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    public static boolean isInternetAvailable() {
        // Same check as isConnectedToInternet but through the application instance, so it works
        // without a Tools object.
        ConnectivityManager connectivity = (ConnectivityManager) IdCard.AppInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo netInfo : info)
                    if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Shows a short Toast centered vertically
     *
     * @param message
     */
    public void showToastMessage(String message) {
        Toast popup = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Centers the toast vertically instead of using the default bottom position.
        popup.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        popup.show();
    }

    /**
     * Log printing type
     *
     * @param msg
     * @param logType (0: verbose 1: error 2: info 3: debug)
     */

    public void showLog(String msg, int logType) {
        // Any logType other than 0 to 3 logs nothing.
        if (logType == 0) {
            Log.v("idcard", msg);
        } else if (logType == 1) {
            Log.e("idcard", msg);
        } else if (logType == 2) {
            Log.i("idcard", msg);
        } else if (logType == 3) {
            Log.d("idcard", msg);
        }
    }

    /**
     * Calling Numbers
     *
     * @param number
     */

    public void dialPhoneNumber(String number) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
        // resolveActivity check skips the launch when no app can handle the intent, which avoids
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Send mail
     *
     * @param emailAddress array of email addresses
     */
    public void composeEmail(String[] emailAddress) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A bare mailto: URI with ACTION_SENDTO limits the chooser to apps that handle mail, while
        // the recipients go in EXTRA_EMAIL.
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Opening URL
     *
     * @param url
     */
    public void openWebPage(String url) {
        // The URL is passed through without checks; if nothing can view it, resolveActivity
        // returns null and nothing happens.
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Called once, after OK on the sixth intro step, with the flag that was passed to
     * showIntroTexts.
     */
    public interface OnIntroTextsVisibility {
        void onIntroTextsCompleted(boolean isFromCouponScreen);
    }

    /**
     * Returns five named reference points with fixed coordinates, in the order they are added.
     * Each Location has an empty provider name because it is built only to hold coordinates.
     */
    public ArrayList<Sorting> getPreLocation() {
        ArrayList<Sorting> customerPoints = new ArrayList<>();
        Location locationKauai = new Location("");
        locationKauai.setLatitude(22.0964396);
        locationKauai.setLongitude(-159.5261238);
        customerPoints.add(new Sorting("Kauai", locationKauai));
        Location locationMaui = new Location("");
        locationMaui.setLatitude(20.798485);
        locationMaui.setLongitude(-156.331329);
        customerPoints.add(new Sorting("Maui", locationMaui));
        Location locationBigIsland = new Location("");
        locationBigIsland.setLatitude(19.5429151);
        locationBigIsland.setLongitude(-155.6658568);
        customerPoints.add(new Sorting("Big Island", locationBigIsland));
        Location locationNevada = new Location("");
        locationNevada.setLatitude(38.8026097);
        locationNevada.setLongitude(-116.419389);
        customerPoints.add(new Sorting("Nevada", locationNevada));
        Location locationOahu = new Location("");
        locationOahu.setLatitude(21.4389123);
        locationOahu.setLongitude(-158.0000565);
        customerPoints.add(new Sorting("Oahu", locationOahu));
        return customerPoints;
    }


    // function to check if the notification receiving option is enabled or not from system's notification panel(app level)
    public static boolean isPushNotificationEnabled() {
        try {
            // Reads the app-level notification switch. If the check throws, notifications are
            // treated as enabled.
            return NotificationManagerCompat.from(IdCard.AppInstance).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

}
