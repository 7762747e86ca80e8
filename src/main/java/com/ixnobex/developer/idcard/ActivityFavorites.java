/*
 * Shows one discount location, passed in the launching Intent as a serialized Discounts under
 * "data". Users can mark it as a favorite on the server, open directions, dial the shop, open its
 * website, or switch to main screens through a bottom bar and a navigation drawer. onCreate fills
 * the message badge, registers a receiver, binds views in initiateUI, fills them in setDetails and
 * then attaches the click handlers. The favorite button sends a POST or DELETE to one URL built
 * from the location id; success flips the favorite string in data and the button background, and a
 * 403 logs the user out. onResume and onPause start and stop the advertisement service, and
 * onStart sets up the drawer that the menu and back handlers use.
 */
package com.ixnobex.developer.idcard;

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
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.fragments.FragmentNavigationDrawer;
import com.ixnobex.developer.idcard.model.Discounts;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.ContentReplace;
import com.ixnobex.developer.idcard.util.Tools;
import com.ixnobex.developer.idcard.util.WebService;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFavorites extends AppCompatActivity {

    /**
     * Badge for the ideals count; setIdealsCount updates it on every resume.
     */
    private TextView idealsCountTextView;
    View btnMap, btnFav, btnCall, btnWebSite;
    ImageView iconFeedback;
    private final String TAG = ActivityFavorites.class.getSimpleName();


    /**
     * Clears cookies, both login flags and the stored email and password, then opens MainActivity
     * and finishes this screen. The favorite requests call it when the server answers 403. When
     * this activity has no parent, getParent() returns null, and the exception from calling
     * finish() on it is caught and ignored.
     */
    void logout() {
        WebService.clearCookies(this.getApplicationContext());
        IdCard.setpreferenceBoolean("loggedin", false);
        IdCard.setpreferenceBoolean("fb_login", false);

        IdCard.setpreference("user_email_adddress", "");
        IdCard.setpreference("password", "");

        startActivity(new Intent(this, MainActivity.class));
        finish();
        try {
            getParent().finish();
        } catch (Exception e) {
        }
    }

    private FragmentNavigationDrawer navigationDrawer;
    RelativeLayout llMenu, llIdeals;
    /**
     * Created in onCreate; supplies the unread count for the badge, and MyBroadcast clears it.
     */
    ChekingDb chekingDb = null;
    LinearLayout llSearch;
    LinearLayout llHome;
    LinearLayout llVirtualCard;
    AdvertisementService service;
    Tools tools;
    TextView textShopName, textDesc, textSubDesc, textType, textStreet, textDistance, textLocation;
    LinearLayout llFavorite;
    ImageView imgShop;
    /**
     * The location shown here. The favorite responses change its favorite string, so the next tap
     * on the favorite button sends the opposite request.
     */
    Discounts data;
    TextView badgeTextview;
    ContentReplace cr;
    CShowProgress cShowProgress;
    private MyBroadcast myBroadcast;
    private LocationServiceHandler mLocationHandler;

    DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        chekingDb = new ChekingDb(this);
        badgeTextview = (TextView) findViewById(R.id.badgeTextview);
        idealsCountTextView = (TextView) findViewById(R.id.badgeTextViewIdeals);
        cShowProgress = CShowProgress.getInstance();
        // A stored value of -1 is counted as zero, but only once the branch is entered. Example: 2
        // unread rows and msgs_count -1 give a badge of 2; 0 unread and -1 hide the badge.
        int chat_msgs = IdCard.getpreferenceInt("msgs_count");
        if (chekingDb.getUnreadCount() > 0 || chat_msgs > 0) {

            if (chat_msgs == -1) {
                chat_msgs = 0;
            }
            int unread_msgs = chekingDb.getUnreadCount();

            int all_msgs = chat_msgs + unread_msgs;

            badgeTextview.setVisibility(View.VISIBLE);
            badgeTextview.setText("" + all_msgs);
        } else {
            badgeTextview.setVisibility(View.GONE);
        }

        // Listens only for the "com.help.TEST" action; onDestroy unregisters it.
        myBroadcast = new MyBroadcast();
        IntentFilter filter = new IntentFilter("com.help.TEST");
        registerReceiver(this.myBroadcast, filter);

        service = AdvertisementService.getInstance(ActivityFavorites.this);

        // The launching Intent must carry a Discounts under "data": getExtras() and data are used
        // without null checks here and in every handler below.
        data = (Discounts) getIntent().getExtras().getSerializable("data");
        Log.e("idcard", ""+data);
        mLocationHandler = LocationServiceHandler.getInstance(this);
        // The loader is initialised before setDetails asks it to display the banner.
        IdCard.imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        tools = new Tools(this);
        cr = new ContentReplace();


        // Caches banners on disk and shows empty_photo both while loading and when the URI is
        // empty.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo).build();

        // Must run before setDetails and before the listeners below, since both use the view
        // fields it assigns.
        initiateUI();

        setDetails(data);

        btnMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // Runs only when Tools.checkPlayServices() returns true. It builds a
                    // directions URL with the destination as latitude,longitude (for example
                    // daddr=40.1,-73.5) and targets the Maps activity by class name; any exception
                    // from the launch is printed rather than thrown.
                    if (Tools.checkPlayServices()) {

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                                .parse("http://maps.google.com/maps?&daddr="
                                        + data.getLatitude() + ","
                                        + data.getLongitude()));
                        intent.addFlags(0);
                        intent.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");
                        startActivity(intent);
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
            public void onClick(View view) {

                // A null favorite falls back to isMyfavorite(), as the button's first background
                // does; otherwise only "true" sends the DELETE and any other value the POST.
                if (data.getFavorite() == null ? data.isMyfavorite() : data.getFavorite().equals("true")) {

                    deleteFavorites();
                } else {

                    setFavorites();
                }

            }
        });

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // navigationDrawer is assigned in onStart, which runs before the user can tap, so the
        // field is set here.
        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ActivityFavorites", "onClick: Menu fragment clicked");
                if (!navigationDrawer.isDrawerOpen()) {
                    Log.e("ActivityFavorites", "onClick: Drawer is not open");
                    navigationDrawer.openDrawer();
                } else {
                    Log.e("ActivityFavorites", "onClick: Drawer is open and closing");
                    navigationDrawer.closeDrawer();
                }
            }
        });

        llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each bar item passes a different "tab_con" value to MainActivity: 2 here, 1 for
                // search, 4 for the virtual card and 3 for ideals.
                startMainActivity(2);
            }
        });
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores 100 under "which_activity" before switching, for MainActivity to read.
                IdCard.setpreferenceInt("which_activity", 100);
                startMainActivity(1);
            }
        });
        llVirtualCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMainActivity(4);
            }
        });
        llIdeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the activity is finishing or when
                // Tools.isUserValidAndCanGetLocation rejects the user.
                if (isFinishing() || !Tools.isUserValidAndCanGetLocation(ActivityFavorites.this)) {
                    return;
                }
                startMainActivity(3);
            }
        });
        // Crashlytics starts last in onCreate, with its core explicitly enabled.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

    }

    /**
     * Shows the stored "ideals_count" only for a valid user with a count above zero. Zero or
     * below, or an invalid user, makes the badge INVISIBLE, so it keeps its space in the layout.
     */
    private void setIdealsCount() {
        if (Tools.isUserValid()) {
            idealsCountTextView.setVisibility(View.VISIBLE);
            int count = IdCard.getpreferenceInt("ideals_count");
            if (count > 0) {
                idealsCountTextView.setText(String.valueOf(count));
            } else {
                idealsCountTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            idealsCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the favorite with a DELETE to the location's favorite URL, where replaceLocationid
     * puts the id into the URL template. Token and phone headers are sent only when both
     * preferences differ from "no-data"; setFavorites sends the token even without the phone.
     */
    private void deleteFavorites() {

        final String JSON_URL = cr
                .replaceLocationid("https://api.service.example/api/locations/test_id/favorite.json",
                        String.valueOf(data.getId()));

        String authToken = IdCard.getpreference("user_authentication_key");
        String emailOfUser = IdCard.getpreference("user_email_adddress");

        AsyncHttpClient client = new AsyncHttpClient();

        if (!authToken.equals("no-data") && !emailOfUser.equals("no-data")) {
            client.addHeader("X-User-Token", authToken);
            client.addHeader("X-User-Phone", emailOfUser);
        }

        // The device's ANDROID_ID and its three-letter ISO language code (for example "eng") go
        // with the request whether or not the user headers were added.
        client.addHeader("X-Device-id", Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        client.addHeader("Accept-Language", Locale.getDefault().getISO3Language());

        client.delete(ActivityFavorites.this, JSON_URL,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        // Hiding first means a dialog left open earlier is closed before a new one
                        // is shown.
                        cShowProgress.hideProgress();
                        cShowProgress.showProgress(
                                ActivityFavorites.this,
                                getString(R.string.pleasewait), true);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        cShowProgress.hideProgress();
                        Tools.debugResponse(new String(response));
                        Log.d("idcard",new String(response));

                        // The body must be JSON with a boolean "success". When it is true, the
                        // button goes back to the non-favorite drawable and favorite becomes
                        // "false", so the next tap POSTs. When it is false, the server's "error"
                        // text is shown. A missing key or bad JSON is only printed.
                        parse(new String(response));
                    }

                    private void parse(String response) {
                        JSONObject json;
                        try {
                            json = new JSONObject(response.trim());

                            boolean success = json.getBoolean("success");

                            if (success) {

                                btnFav.setBackgroundResource(R.drawable.selector_round_view2);
                                data.setFavorite("false");

                            } else {

                                String error = json.getString("error");

                                tools.showToastMessage(error);

                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        cShowProgress.hideProgress();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        cShowProgress.hideProgress();

                        // A 403 is treated as an ended session and logs out. Any other failure
                        // logs the throwable and the body, if there is one, and shows a generic
                        // network error toast.
                        if (statusCode == 403) {

                            logout();
                        } else {

                            Tools.debugThrowable(e);
                            if (errorResponse != null)
                                Tools.debugResponse(new String(errorResponse));

                            tools.showToastMessage(getString(R.string.network_error));
                        }
                        cShowProgress.hideProgress();

                    }
                });

    }


    /**
     * Binds every view field and attaches the feedback icon handler. onCreate calls it once,
     * before setDetails.
     */
    private void initiateUI() {
        btnFav = findViewById(R.id.iconfav);
        btnWebSite = findViewById(R.id.iconWebSite);
        btnMap = findViewById(R.id.iconMap);
        btnCall = findViewById(R.id.iconContactPhone);
        iconFeedback = (ImageView) findViewById(R.id.feedbackIcon);
        textShopName = (TextView) findViewById(R.id.textName);
        textDesc = (TextView) findViewById(R.id.textDesc);
        textSubDesc = (TextView) findViewById(R.id.textSubDesc);
        textLocation = (TextView) findViewById(R.id.textLocation);
        textStreet = (TextView) findViewById(R.id.textStreet);
        textDistance = (TextView) findViewById(R.id.textDistance);
        textType = (TextView) findViewById(R.id.textShopType);
        imgShop = (ImageView) findViewById(R.id.img);

        llHome = (LinearLayout) findViewById(R.id.home_layout);
        llSearch = (LinearLayout) findViewById(R.id.search_layout);
        llMenu = (RelativeLayout) findViewById(R.id.menu_layout);
        llVirtualCard = (LinearLayout) findViewById(R.id.dollar_layout);
        llIdeals = (RelativeLayout) findViewById(R.id.ideals_layout);

        iconFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users without an ID card, or with an expired one, get the unauthorized dialog.
                // It uses the device-default dialog theme above API 22 (LOLLIPOP_MR1) and theme 0
                // otherwise.
                if (!IdCard.getpreferenceBoolean("user_having_id_card") || IdCard.getpreferenceBoolean("has_card_expired")) {


                    if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {

                        Tools.unauthorizedToSendFeedbackMessage(ActivityFavorites.this, android.R.style.Theme_DeviceDefault_Dialog);
                    } else {

                        Tools.unauthorizedToSendFeedbackMessage(ActivityFavorites.this, 0);
                    }

                } else if (!IdCard.isDeviceLanguageEnglish()) {

                    // On a non-English device the tap is silently ignored.
                    return;
                } else {

                    // Opens ActivityMenu with which_frag 15 and, when data is present, this
                    // location's id as "location_pin".
                    Intent menu = new Intent(ActivityFavorites.this, ActivityMenu.class);
                    menu.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    menu.putExtra("which_frag", 15);
                    if (data != null) menu.putExtra("location_pin", data.getId());
                    startActivity(menu);
                    // Together with FLAG_ACTIVITY_NO_ANIMATION, this suppresses the transition in
                    // both directions.
                    overridePendingTransition(0, 0);

                }
            }
        });
    }

    /**
     * Adds the favorite with a POST to the same URL deleteFavorites uses. The token header is
     * added whenever a token is stored, and the phone header only when an email is stored as well.
     */
    private void setFavorites() {

        String authToken = IdCard.getpreference("user_authentication_key");
        String emailOfUser = IdCard.getpreference("user_email_adddress");

        AsyncHttpClient client = new AsyncHttpClient();

        if (!authToken.equals("no-data")) {
            client.addHeader("X-User-Token", authToken);
            if (!emailOfUser.equals("no-data"))
                client.addHeader("X-User-Phone", emailOfUser);

        }

        client.addHeader("X-Device-id", Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        client.addHeader("Accept-Language", Locale.getDefault().getISO3Language());

        final String JSON_URL = cr
                .replaceLocationid("https://api.service.example/api/locations/test_id/favorite.json",
                        String.valueOf(data.getId()));

        // Unlike the delete call, this post is not given the activity as a context.
        client.post(JSON_URL,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        cShowProgress.hideProgress();
                        cShowProgress.showProgress(
                                ActivityFavorites.this,
                                getString(R.string.pleasewait), true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {

                        cShowProgress.hideProgress();
                        Tools.debugResponse(new String(response));
                        Log.d("idcard",new String(response));


                        parse(new String(response));
                    }

                    // On success this sets the selected drawable, stores favorite "true" and shows
                    // a success toast, which is the mirror image of the delete parse. The progress
                    // dialog was already hidden in onSuccess.
                    private void parse(String response) {
                        JSONObject json;
                        try {
                            json = new JSONObject(response.trim());

                            boolean success = json.getBoolean("success");

                            if (success) {

                                btnFav.setBackgroundResource(R.drawable.round_select);
                                data.setFavorite("true");
                                tools.showToastMessage(getString(R.string.success));

                            } else {

                                String error = json.getString("error");

                                tools.showToastMessage(error);
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        cShowProgress.hideProgress();

                        // Handled the same way as in deleteFavorites: a 403 logs out, and anything
                        // else shows the network error toast.
                        if (statusCode == 403) {

                            logout();
                        } else {

                            cShowProgress.hideProgress();

                            Tools.debugThrowable(e);
                            if (errorResponse != null)
                                Tools.debugResponse(new String(errorResponse));

                            tools.showToastMessage(getString(R.string.network_error));
                        }
                    }
                });
    }

    /**
     * Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
     * activity.
     */
    protected void onDestroy() {
        if (this.myBroadcast != null) this.unregisterReceiver(this.myBroadcast);
        super.onDestroy();

    }

    /**
     * Fills the views from the given Discounts. String concatenation turns null parts into the
     * text "null". The two address lines are joined with a newline, and the second line reads like
     * "Springfield, IL 62701".
     */
    private void setDetails(Discounts data) {

        IdCard.imageLoader.displayImage(data.getBanner_url(), imgShop, options);
        textShopName.setText(data.getShopName());
        textDesc.setText(data.getDiscount());
        textSubDesc.setText(data.getDisclaimer());
        String address = data.getStreetAdress();
        address = address + "\n" + data.getSeconderyAddress();
        textLocation.setText(address);

        String locationDetail = data.getCity() + ", " + data.getState() + " " + data.getPostal_code();
        textStreet.setText(locationDetail);


        // The first background follows isMyfavorite() or the favorite state the server reported,
        // while later taps switch on the getFavorite() string.
        btnFav.setBackgroundResource(this.data.isMyfavorite() || "true".equals(this.data.getFavorite()) ? R.drawable.round_select : R.drawable.selector_round_view2);

        // The distance line is filled only when location can be read; otherwise the layout's own
        // text stays.
        if (Const.canGetLocation()) {

            String distanceStr = String.valueOf(data.getDistance());
            // Any value that is not negative is shown as it is, and only the unit label follows
            // "convert_distance". Example: 2.5 with the flag set shows "2.5" plus the kilometer
            // string; a negative value shows "0.0" plus the chosen unit.
            double distance = distanceStr.equals("") ? -1 : Double.parseDouble(distanceStr);

            String formattedDistance = distance >= 0 ? IdCard.getpreferenceBoolean("convert_distance") ? distanceStr + " " + getString(R.string.kilometer) : distanceStr + " " + getString(R.string.miles_) :
                    IdCard.getpreferenceBoolean("convert_distance") ? "0.0 " + getString(R.string.kilometer) : "0.0 " + getString(R.string.miles_);
            textDistance
                    .setText(formattedDistance);
        }

        textType.setText(data.getCategorys());

    }

    /**
     * Returns false when location is unavailable; otherwise true when the shop is within 3000
     * meters. getDistance returns -1 when there is no current fix, and -1 passes the same check.
     */
    private boolean checkLocation() {
        if (!Const.canGetLocation())
            return false;
        else {
            return getDistance(data.getLatitude(), data.getLongitude()) <= 3000;
        }

    }

    /**
     * Measures meters from the handler's current location to the given point, widening
     * distanceTo's float to double, or returns -1 when no location is known.
     */
    private double getDistance(double lat1, double lon1) {
        Location locationB = new Location("");
        Location currentLocation = mLocationHandler.getCurrentLocation();
        if (currentLocation == null)
            return -1;
        locationB.setLatitude(lat1);
        locationB.setLongitude(lon1);
        double distanceMeter = currentLocation.distanceTo(locationB);
        return distanceMeter;
    }

    /**
     * Request code 20 with RESULT_OK reconnects the location handler; every other result is
     * ignored. The data parameter hides the data field in here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 20:
                if (RESULT_OK == resultCode) {
                    mLocationHandler.connect();
                }
                break;

            default:
                break;
        }
    }

    /**
     * CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and removes activities above
     * it. "tab_con" selects its tab, and this screen then finishes.
     */
    private void startMainActivity(int which) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab_con", which);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onPause() {

        // Pauses ads while the screen is in the background; onResume starts them again.
        service.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {

        service.start();
        setIdealsCount();
        // Whenever the "show_succes_feedback" flag is set on resume, the success dialog appears,
        // using the same API-level theme choice as the feedback icon.
        if (IdCard.getpreferenceBoolean("show_succes_feedback")) {
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {

                Tools.showFeedbackSuccessMessage(android.R.style.Theme_DeviceDefault_Dialog_Alert, ActivityFavorites.this);
            } else {

                Tools.showFeedbackSuccessMessage(0, ActivityFavorites.this);
            }
        }
        super.onResume();
    }


    /**
     * When the default preferences hold "broadcast" true, it deletes every row in chekingDb and
     * resets the flag, so one setting of the flag clears the table once. The badge text is not
     * refreshed here.
     */
    private class MyBroadcast extends BroadcastReceiver {

        public MyBroadcast() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.getBoolean("broadcast", false)) {
                chekingDb.deleteAll();
                PreferenceManager.getDefaultSharedPreferences(ActivityFavorites.this).edit().putBoolean("broadcast", false).apply();
            }
        }
    }



    /**
     * A first back press closes an open drawer; when the drawer is closed, the activity finishes
     * with its shared-element transition.
     */
    @Override
    public void onBackPressed() {
        if (navigationDrawer.isDrawerOpen()) {
            Log.e(TAG, "onBackPressed: Drawer is Open and closing");
            navigationDrawer.closeDrawer();
        } else {
            Log.e(TAG, "onBackPressed: Drawer is Not Open... Opening Back Stack, Exiting...");
            supportFinishAfterTransition();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The drawer fragment is looked up and set up again on every start; the menu listener and
        // onBackPressed depend on this field.
        navigationDrawer = (FragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        navigationDrawer.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

    }

}
