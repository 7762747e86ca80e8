/*
 * Shows the details of one discount location, passed in as the serialized "data" argument, and
 * lets the user act on it. onCreate reads the location, onCreateView builds the progress dialog,
 * receiver, image loader and view references, and onActivityCreated fills the views through
 * setDetails and wires the map, call, website and favorite buttons. The favorite button sends a
 * POST or DELETE to the location's favorite endpoint; showPB and hidePB bracket each request, and
 * the reply updates the button background and the location's favorite flag. A feedback icon opens
 * ActivityMenu for users with a valid card, and a broadcast receiver clears ChekingDb when the
 * "broadcast" preference is set.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnobex.developer.idcard.ActivityHome;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.model.Discounts;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.ContentReplace;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are only valid between onCreateView, which assigns them through initiateUI, and
 * the destruction of that view; onActivityCreated and the network callbacks depend on them being
 * set.
 */
public class FragmentDetail extends Fragment {

    ImageView img;
    ImageView iconFeedback;
    TextView textShopName;
    TextView textDesc;
    TextView textSubDesc;
    TextView textLocation;
    TextView textStreet;
    TextView textDistance;
    ProgressBar progressBar;
    View btnFav;
    View btnWebSite;
    View btnMap;
    View btnCall;
    TextView textType;
    /**
     * Progress dialog built in onCreateView and reused for every request; showPB and hidePB fail
     * with a null pointer if they run before onCreateView.
     */
    Dialog dialog;

    private final int FB_REQUEST = 201;
    /**
     * Stays null until the first onCreateView, so the null check there keeps the receiver from
     * being registered twice.
     */
    MyBroadcast myBroadcast = null;
    /**
     * Used only by MyBroadcast, which deletes all of its rows when the "broadcast" preference is
     * true.
     */
    ChekingDb chekingDb = null;

    /**
     * This screen's location, set in onCreate and read by the click handlers and favorite
     * callbacks.
     */
    Discounts data;
    /**
     * Builds the favorite URL by passing the endpoint template and the location id to
     * replaceLocationid.
     */
    ContentReplace cr;

    private LocationServiceHandler mLocationHandler;

    /**
     * Enables disk caching for the banner image loaded in setDetails.
     */
    DisplayImageOptions options;

    public FragmentDetail() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // getArguments() returns null when the fragment was made without arguments, so the
        // fragment must always be created with a Bundle holding a Discounts under "data"; any
        // other type fails the cast.
        data = (Discounts) getArguments().getSerializable("data");
        Log.e("idcard", data + "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.detail_sample, container, false);
        // A new dialog is made each time the view is created, tied to the current activity.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.prograss_bar_dialog);
        chekingDb = new ChekingDb(getActivity());
        // The shared loader must be initialized before setDetails calls displayImage on it.
        IdCard.imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Only broadcasts with this exact action string reach MyBroadcast while the fragment is
        // attached. It is registered once, as the view is made again when the screen comes back
        // from the back stack, and onDetach unregisters it.
        if (myBroadcast == null) {
            myBroadcast = new MyBroadcast();
            IntentFilter filter = new IntentFilter("com.help.TEST");
            getActivity().registerReceiver(myBroadcast, filter);
        }
        cr = new ContentReplace();

        mLocationHandler = LocationServiceHandler.getInstance(getActivity());

        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();

        // Must run before onActivityCreated, which sets listeners on the buttons found here.
        initiateUI(v);

        return v;
    }

    @Override
    public void onDetach() {

        // The receiver is only registered in onCreateView, so this check covers a detach before
        // any view was made.
        if (myBroadcast != null) {
            getActivity().unregisterReceiver(myBroadcast);
        }
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();

        // check if feedback was sent: let the user know
        if (IdCard.getpreferenceBoolean("show_succes_feedback")) {
            // device api is API 23 or higher
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1 && isAdded()) {
                Tools.showFeedbackSuccessMessage(android.R.style.Theme_DeviceDefault_Dialog_Alert, getActivity());
            }
            else if (isAdded()) {
                Tools.showFeedbackSuccessMessage(0, getActivity());
            }
        }

        // hide the empty placeholder image of ActivityHome
        ActivityHome.emptyImg.setVisibility(View.GONE);
    }

    /**
     * Looks up every view by id and sets only the feedback listener; the other buttons get their
     * listeners in onActivityCreated, after setDetails.
     */
    private void initiateUI(View v) {
        btnFav = v.findViewById(R.id.iconfav);
        btnWebSite = v.findViewById(R.id.iconWebSite);
        btnMap = v.findViewById(R.id.iconMap);
        btnCall = v.findViewById(R.id.iconContactPhone);
        textShopName = (TextView) v.findViewById(R.id.textName);
        textDesc = (TextView) v.findViewById(R.id.textDesc);
        textSubDesc = (TextView) v.findViewById(R.id.textSubDesc);
        textLocation = (TextView) v.findViewById(R.id.textLocation);
        textStreet = (TextView) v.findViewById(R.id.textStreet);
        textDistance = (TextView) v.findViewById(R.id.textDistance);
        textType = (TextView) v.findViewById(R.id.textShopType);
        img = (ImageView) v.findViewById(R.id.img);
        iconFeedback = (ImageView) v.findViewById(R.id.feedbackIcon);

        iconFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who holds a card that has not expired passes; anyone else gets the
                // unauthorized message. A passing user whose device language is not English gets
                // no response at all.
                if ((IdCard.getpreferenceBoolean("user_having_id_card")) && (IdCard.getpreferenceBoolean("has_card_expired") == false)) {
                    // only if device lang is en
                    if (IdCard.isDeviceLanguageEnglish()) {
                        Intent intentMessage = new Intent(getActivity(), ActivityMenu.class);
                        intentMessage.putExtra("which_frag", 15);
                        if (data != null) {
                            // send location id to ActivityMenu
                            intentMessage.putExtra("location_pin", data.getId());
                        }
                        startActivity(intentMessage);
                        // Passing 0 for both animations opens ActivityMenu with no transition.
                        getActivity().overridePendingTransition(0, 0);
                    }
                } else {
                    // Message for user: user is unauthorized to send a message
                    if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Tools.unauthorizedToSendFeedbackMessage(getActivity(), android.R.style.Theme_DeviceDefault_Dialog);
                    }
                    else {
                        Tools.unauthorizedToSendFeedbackMessage(getActivity(), 0);
                    }
                }
            }
        });

    }

    /**
     * Returns the straight-line distance in meters from the last known location to the given
     * point, using Location.distanceTo, whose float result is widened to double. It returns -1.0
     * when no location is known yet, so callers must treat negatives as unknown; two points 1 km
     * apart give about 1000.0.
     */
    private double getDistance(double lat2, double lon2 ){

        // The provider name is not used for the calculation, so an empty one suffices.
        Location locationB = new Location("");

        Location currentLocation = mLocationHandler.getCurrentLocation();

        if (currentLocation == null) {
            return -1.0;
        }

        locationB.setLatitude(lat2);
        locationB.setLongitude(lon2);

        return currentLocation.distanceTo(locationB);
    }

    /**
     * Removes this location from the user's favorites with a DELETE request. On a successful reply
     * it resets the button background and sets the favorite flag to "false", so the next tap on
     * the button calls setFavorites.
     */
    private void deleteFavorites() {
        final Tools tools = new Tools(getActivity());
        AsyncHttpClient client;
        String user_phone;
        String user_auth;
        String uUrl = cr.replaceLocationid("https://development.discounts.example/api/locations/test_id/favorite.json",
                String.valueOf(data.getId()));
        // Both values are compared below with the "no-data" string: the token header goes out only
        // when a key is stored, and the stored email preference is sent as X-User-Phone only
        // alongside a token.
        user_auth = IdCard.getpreference("user_authentication_key");
        user_phone = IdCard.getpreference("user_email_adddress");

        client = new AsyncHttpClient();
        if (!user_auth.equals("no-data")) {
            client.addHeader("X-User-Token", user_auth);
            if (!user_phone.equals("no-data")) {
                client.addHeader("X-User-Phone", user_phone);
            }
            // The device id header is sent in both branches, so requests without a token still
            // identify the device.
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            client.addHeader("X-Device-id", android_id);

        } else {
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            client.addHeader("X-Device-id", android_id);
        }

        // Sends only the language code of the default locale, for example "en".
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());

        // The request is asynchronous; onStart shows the dialog, and either onSuccess or onFailure
        // ends it.
        client.delete(uUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Initiated the request
                showPB(getString(R.string.pleasewait));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                // The body is decoded with the platform default charset each time it is read.
                Tools.debugResponse(new String(bytes));
                Log.d("idcard", new String(bytes));

                parse(new String(bytes));
                hidePB();
            }

            private void parse(String response) {
                try {

                    JSONObject jsonobject = new JSONObject(response.trim());

                    // getBoolean throws JSONException when "success" is missing or not a boolean;
                    // parse catches it, so onSuccess still reaches hidePB.
                    if (jsonobject.getBoolean("success")) {
                        // Only the view update is guarded; the favorite flag on data changes even
                        // when the fragment is no longer added.
                        if (isAdded()) {
                            btnFav.setBackgroundResource(R.drawable.selector_round_view2);
                        }
                        data.setFavorite("false");
                    } else {
                        String error = jsonobject.getString("error");
                        tools.showToastMessage(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                // A 403 goes to handle_forbidden, which both hides the dialog and shows a generic
                // error; other failures hide the dialog here.
                if (statusCode == 403) {
                    // (status code: 403): forbidden access
                    FragmentDetail.this.handle_forbidden();

                } else {
                    hidePB();
                    Tools.debugThrowable(throwable);
                    // The body can be null when no response arrived, so it is only logged when
                    // present.
                    if (bytes != null) {
                        Tools.debugResponse(new String(bytes));
                    }
                    tools.showToastMessage(getString(R.string.error));
                }
            }
        });
    }

    /**
     * Adds this location to the user's favorites with a POST to the same URL that deleteFavorites
     * uses with DELETE. The "no-data" initial values are always replaced by the preference reads
     * below; headers and error handling match deleteFavorites.
     */
    private void setFavorites() {
        final Tools tools = new Tools(getActivity());
        AsyncHttpClient client;
        String user_phone = "no-data";
        String user_auth = "no-data";
        String uUrl = cr.replaceLocationid("https://development.discounts.example/api/locations/test_id/favorite.json",
                String.valueOf(data.getId()));

        user_auth = IdCard.getpreference("user_authentication_key");
        user_phone = IdCard.getpreference("user_email_adddress");

        client = new AsyncHttpClient();
        if (!user_auth.equals("no-data")) {
            client.addHeader("X-User-Token", user_auth);
            if (!user_phone.equals("no-data")) {
                client.addHeader("X-User-Phone", user_phone);
            }
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            client.addHeader("X-Device-id", android_id);
        } else {
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            client.addHeader("X-Device-id", android_id);
        }

        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());

        client.post(uUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showPB(getString(R.string.pleasewait));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                Tools.debugResponse(new String(bytes));
                Log.d("idcard", new String(bytes));

                parse(new String(bytes));
                hidePB();
            }

            private void parse(String response) {
                try {

                    JSONObject jsonobject = new JSONObject(response.trim());
                    if (jsonobject.getBoolean("success")) {

                        // round_select is the same background setDetails applies to locations that
                        // are already favorites, and setting the flag to "true" makes the next tap
                        // call deleteFavorites.
                        btnFav.setBackgroundResource(R.drawable.round_select);
                        data.setFavorite("true");
                        // Toasts need the activity, so they are shown only while the fragment is
                        // attached.
                        if (isAdded() && getActivity() != null) {
                            tools.showToastMessage(getActivity().getResources().getString(R.string.success));
                        }
                    } else {
                        String error = jsonobject.getString("error");
                        if (isAdded() && getActivity() != null) {
                            tools.showToastMessage(error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if (statusCode == 403) {
                    // (status code: 403): forbidden access
                    FragmentDetail.this.handle_forbidden();
                } else {
                    hidePB();
                    Tools.debugThrowable(throwable);
                    if (bytes != null) {
                        Tools.debugResponse(new String(bytes));
                    }
                    if (isAdded() && getActivity() != null) {
                        tools.showToastMessage(getActivity().getResources().getString(R.string.error));
                    }
                }
            }
        });
    }

    /**
     * Shared by both favorite requests for a 403 reply: it dismisses the progress dialog and shows
     * a generic error only while attached.
     */
    private void handle_forbidden() {
        hidePB();
        if (getActivity() != null && isAdded()) {
            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The Tools instance is captured by the call and website listeners below.
        final Tools tools = new Tools(getActivity());

        super.onActivityCreated(savedInstanceState);
        // Needs both data from onCreate and the views found in initiateUI, which is why it runs
        // here rather than in onCreate.
        setDetails(data);

        btnMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (Tools.checkPlayServices()) {
                        // Builds a directions URL to the location, for example latitude 40.5 and
                        // longitude -73.9 give "...daddr=40.5,-73.9". The explicit class name
                        // sends it straight to the Maps activity, and if that activity is absent
                        // startActivity throws, which the catch below swallows.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?&daddr=" + data.getLatitude() + "," + data.getLongitude()));
                        i.addFlags(0);
                        i.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tools.dialPhoneNumber(data.getPhone());
            }
        });

        btnWebSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tools.openWebPage(data.getWebsite());
            }
        });

        btnFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The favorite flag is a string, so any value other than "true" is treated as not
                // a favorite.
                if (data.getFavorite().equals("true")) {
                    deleteFavorites();
                } else {
                    setFavorites();
                }
            }
        });
    }

    /**
     * Fills every view from the location. Only favorites get a new background; others keep the
     * layout's default.
     */
    private void setDetails(Discounts d) {
        String address;
        String address2;
        IdCard.imageLoader.displayImage(d.getBanner_url(), img, options);
        textShopName.setText(d.getShopName());
        textDesc.setText(d.getDiscount());
        textSubDesc.setText(d.getDisclaimer());

        // Two text blocks are built: street lines joined by a newline, and "city, state postal",
        // for example "Austin, TX 78701".
        address2 = d.getStreetAdress() + "\n" + d.getSeconderyAddress();
        textLocation.setText(address2);
        address = d.getCity() + ", " + d.getState() + " " + d.getPostal_code();
        textStreet.setText(address);

        if (d.getFavorite().equals("true")) {
            btnFav.setBackgroundResource(R.drawable.round_select);
        }

        // The distance is shown only when location access is available. A negative stored
        // distance, meaning unknown, prints as "0.0". The "convert_distance" preference only picks
        // the unit label; the number itself is printed as stored, so 2.345 becomes "2.3" (with a
        // comma in locales that use one).
        if (Const.canGetLocation()) {
            if (d.getDistance() >= 0) {
                if (IdCard.getpreferenceBoolean("convert_distance")) {
                    textDistance.setText(String.format("%.1f", d.getDistance()) + " " + getString(R.string.kilometer));
                }
                else {
                    textDistance.setText(String.format("%.1f", d.getDistance()) + " " + getString(R.string.miles_));
                }
            }
            else {
                if (IdCard.getpreferenceBoolean("convert_distance")) {
                    textDistance.setText("0.0" + " " + getString(R.string.kilometer));
                }
                else {
                    textDistance.setText("0.0" + " " + getString(R.string.miles_));
                }
            }
        }

        textType.setText(d.getCategorys());
    }

    /**
     * Looks the dialog's views up again on each call, then shows it as an indeterminate spinner
     * with the message. Back or an outside touch dismisses the dialog but does not stop the
     * request.
     */
    public void showPB(String message) {
        // init the progress bar
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        TextView textView = (TextView) dialog.findViewById(R.id.progress_text);
        textView.setText("" + message);
        textView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        progressBar.setIndeterminate(true);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Called by every completion path of both favorite requests.
     */
    public void hidePB() {
        dialog.dismiss();
    }

    /**
     * Runs on the main thread while registered and reads the shared default preferences to decide
     * whether to clear the local database.
     */
    private class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


            // The flag defaults to false, and it is reset after clearing, so each setting of it
            // clears the table once.
            if (sharedPreferences.getBoolean("broadcast", false)) {
                chekingDb.deleteAll();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("broadcast", false).commit();
            }

        }
    }
}
