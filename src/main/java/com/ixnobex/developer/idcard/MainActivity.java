/*
 * Hosts the app's main screen: a five-tab FragmentTabHost whose first indicator opens a navigation
 * drawer instead of switching tabs, with two tab badges built from unread database rows and stored
 * counters. onCreate builds the tabs once the database helper exists, picks the starting tab from
 * the "tab_con" extra, and passes push-notification launches on to ActivityHome. The lifecycle
 * callbacks pair the advertisement service's start and stop with resume and pause. The update
 * broadcast stays registered between onStart and onStop, and the ideals-count receiver stays
 * registered from the first resume until onDestroy. Back navigation closes the drawer first, then
 * pops fragments, then asks before exiting.
 */
package com.ixnobex.developer.idcard;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.ixnobex.developer.idcard.Utility.SharedPreferenceCustom;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.fragments.FragmentHome;
import com.ixnobex.developer.idcard.fragments.FragmentIdealsHolder;
import com.ixnobex.developer.idcard.fragments.FragmentMenu;
import com.ixnobex.developer.idcard.fragments.FragmentReward;
import com.ixnobex.developer.idcard.fragments.FragmentNavigationDrawer;
import com.ixnobex.developer.idcard.fragments.FragmentSearch;
import com.ixnobex.developer.idcard.services.RegistrationIntentService;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;
import com.ixnobex.developer.idcard.wrappers.TabHostWrapper;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {

    /**
     * Singleton location handler; onCreate asks it to check permission, and onActivityResult
     * reconnects it after request code 20 succeeds.
     */
    private  LocationServiceHandler mLocationHandler;

    /**
     * Tab host whose indexes follow the order of addViewTab, so index 0 is rewards, 2 is home and
     * 3 is ideals.
     */
    private TabHostWrapper mtabHost;

    /**
     * Null until onStart looks it up, so the drawer tab listener and onBackPressed depend on
     * onStart having run first.
     */
    private FragmentNavigationDrawer navigationDrawer;

    private Intent mIntent;

    /**
     * Advertisement singleton, started in onResume and stopped in onPause.
     */
    AdvertisementService service;

    /**
     * Tab index taken from the "tab_con" extra; it stays 0 when the extra is absent, even though
     * tab 2 is shown then.
     */
    public int tabOption;

    //Writing permission for advertisement
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 110;

    /**
     * Badge views inside the rewards and ideals tab indicators, assigned while addViewTab inflates
     * them and null before that.
     */
    TextView badgeTextView = null, idealsCountTextView = null;

    private int height = 0;

    /**
     * Registered on the first onResume and kept through pauses until onDestroy; the null check
     * prevents a second registration.
     */
    private  BroadcastReceiver idealCountReceiver;
    /**
     * Holds the last update dialog built by popUp(int, boolean).
     */
    private AlertDialog dialog;

    /**
     * Source of the unread count used by both badges; it must exist before addViewTab runs,
     * because addViewTab reads it.
     */
    private ChekingDb chekingDb = null;
    /**
     * True when the launching intent carries "push_notification"; onCreate then forwards the user
     * to ActivityHome.
     */
    private boolean isPushIntent = false;

    /**
     * Fully qualified runtime class name, used as the log tag.
     */
    private String TAG = getClass().getName();

    /**
     * Non-null while registered; each unregister also sets it back to null, so a later call can
     * register it again.
     */
    private BroadcastReceiver updateAppReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers the update receiver here as well as in onStart; the null check makes the
        // onStart call a no-op unless onStop has cleared the receiver.
        startPushService();

        // Start Location detection services
        mLocationHandler = LocationServiceHandler.getInstance(MainActivity.this);

        mLocationHandler.checkForPermission();
        // Resets the promo-code flag to false each time this activity is created.
        new SharedPreferenceCustom(this).setPreference("promo_code_verified", false);

        mIntent = getIntent();

        // Must come before addViewTab, because getTabIndicator calls setBadge(true), which queries
        // this helper.
        chekingDb = new ChekingDb(getApplicationContext());

        //start setting up the GUI
        mtabHost = (TabHostWrapper) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; tab content goes into the standard tabcontent
        // container.
        mtabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        addViewTab(mtabHost);

        // Start the advertisement service
        service = AdvertisementService.getInstance(MainActivity.this);

        // Re-enables ads each time the main screen is created.
        AdvertisementService.setAdsDisabled(false);

        if(getIntent().hasExtra("tab_con"))
        {
            // The index goes straight to setCurrentTab; for example, "tab_con" 3 opens the ideals
            // holder without the location check that tapping that tab applies.
            tabOption = getIntent().getIntExtra("tab_con",0);

            // Give the currentTab the value of the button pressed
            mtabHost.setCurrentTab(tabOption);
        }
        else
        {
            // Default to the home tab
            mtabHost.setCurrentTab(2);
        }

        // Below API 23 nothing is requested, even when the permission is missing; the answer
        // arrives in onRequestPermissionsResult.
        checkAdsWriteStoragePermission();

        if(mIntent!=null)
        {
            isPushIntent = mIntent.getBooleanExtra("push_notification",false);
        }


        // The listeners attach to indicator views created by addViewTab, so this call must follow
        // it.
        setTabClickActions();

        // Initialises Crashlytics with its core explicitly enabled.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        // ActivityHome starts on top, and MainActivity stays beneath it in the back stack;
        // "which_frag" 104 is passed through unchanged.
        if (isPushIntent) {
            Intent intentHome = new Intent(MainActivity.this, ActivityHome.class);
            intentHome.putExtra("which_frag", 104);
            intentHome.putExtra("is_push", isPushIntent);
            startActivity(intentHome);
        }

    }

    private void startPushService() {
        registerUpdateReciever();
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    /**
     * The filter is rebuilt on every call, but a receiver is created and registered only when none
     * is held.
     */
    private void registerUpdateReciever() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixnobex.developer.idcard.update.app.TEST");
        if (updateAppReceiver == null) {
            updateAppReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Both theme branches show the same update dialog; the API check only chooses
                    // the dialog theme.
                    if (intent.getAction().equalsIgnoreCase("com.ixnobex.developer.idcard.update.app.TEST")) {
                        try {
                            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert,false);
                            } else {
                                popUp(android.R.style.Theme_Material_Dialog_Alert,false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            registerReceiver(updateAppReceiver, filter);
        }
    }

    private void registerIdealReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixnobex.developer.idcard.ideals.count.TEST");
        if (idealCountReceiver == null) {
            idealCountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // On a count broadcast, refreshes the ideals tab badge and then the launcher
                    // badge total.
                    if (intent.getAction().equalsIgnoreCase("com.ixnobex.developer.idcard.ideals.count.TEST")) {
                        try {
                            setIdealsBadge();
                            sendAppBadge(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            registerReceiver(idealCountReceiver, filter);
        }
    }

    private void setTabClickActions() {
        // Replacing this indicator's click listener means tab 0 never becomes current by tapping;
        // a tap only opens the drawer.
        mtabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e(TAG, "onClick: Menu fragment clicked" );
                navigationDrawer.openDrawer();
            }
        });

        mtabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switches to ideals only while the activity is alive and the user passes the
                // validity and location check; otherwise the tap does nothing.
                if (!isFinishing()) {
                    if (Tools.isUserValidAndCanGetLocation(MainActivity.this)) {
                        mtabHost.setCurrentTab(3);
                    }
                }
            }
        });
    }

    /**
     * Sums unread rows, the stored message count and the stored ideals count into the app icon
     * badge, treating -1 as 0. For example, unread 3, msgs -1 and ideals 2 give 5; when all three
     * are 0 or below, the badge is set to 0.
     */
    private void sendAppBadge(boolean isFromIdeals) {
        try {
            int totalCount = -1, unreadCount = -1, msgCount = -1, idealsCount = -1;
            msgCount = IdCard.getpreferenceInt("msgs_count");
            idealsCount = IdCard.getpreferenceInt("ideals_count");
            unreadCount = chekingDb.getUnreadCount();


            if (unreadCount <= 0 && msgCount <= 0 && idealsCount <= 0) {
                Log.e(TAG, "call: Ui Update send for app badge count 0" );
                IdCard.setAppBadges(0, MainActivity.this);
            } else {
                if (unreadCount == -1) {
                    unreadCount = 0;
                }

                if (msgCount == -1) {
                    msgCount = 0;
                }

                if (idealsCount == -1) {
                    idealsCount = 0;
                }
                totalCount = unreadCount + msgCount + idealsCount;

                Log.e(TAG, "call: Ui Update send for app badge count " + totalCount);
                IdCard.setAppBadges(totalCount, MainActivity.this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered and cleared before the socket reference is dropped; the
        // null checks cover the case where onStop already removed the update receiver.
        if(idealCountReceiver!=null)
        {
            unregisterReceiver(idealCountReceiver);
            idealCountReceiver = null;
        }

        if (updateAppReceiver != null) {
            unregisterReceiver(updateAppReceiver);
            updateAppReceiver = null;
        }

        IdCard.removeSocketReference();
        super.onDestroy();
    }


    private void checkAdsWriteStoragePermission()
    {
        // Checks the permission by its literal name; request code 110 ties the answer back to
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED)
        {
            // requestPermissions exists only from API 23, which is why this guard is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                this.requestPermissions(
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    protected void onPause()
    {
        // Stops the ad service before the activity leaves the foreground; onResume starts it
        // again.
        service.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        service.start();
        // After the first resume this is a no-op, because the receiver stays registered until
        // onDestroy.
        registerIdealReceiver();
        try {
            // Refreshes the launcher badge each time the user returns to this screen.
            sendAppBadge(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    // Checks if service is running
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares fully qualified class names against each running service entry;
        // Integer.MAX_VALUE asks for the whole list.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order of addTab fixes the indexes 0 to 4 used by setCurrentTab, "tab_con" and
     * setTabClickActions. The first tab's screen (rewards) is reached only through "tab_con" 0,
     * since its indicator opens the drawer.
     */
    private void addViewTab(FragmentTabHost tabHost) {
        // These arguments go only to the FragmentMenu tab.
        Bundle arguments = new Bundle();
        arguments.putBoolean("isComingFromHome", true);

        // These arguments go only to FragmentIdealsHolder.
        Bundle idealArguments = new Bundle();
        idealArguments.putBoolean("ideals", true);


        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getTabIndicator(R.layout.inflate_tab_menu)), FragmentReward.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getTabIndicator(R.layout.inflate_tab_search)), FragmentSearch.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getTabIndicator(R.layout.inflate_tab_hme)), FragmentHome.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(getTabIndicator(R.layout.inflate_tab_ideals)), FragmentIdealsHolder.class, idealArguments);
        tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator(getTabIndicator(R.layout.inflate_tab_virtualcard)), FragmentMenu.class, arguments);
    }

    private View getTabIndicator(int layoutId) {

        View tabIndicator = LayoutInflater.from(this).inflate(layoutId, null);

        // Only the rewards and ideals layouts carry badges; their views are stored in fields for
        // later updates.
        if (layoutId == R.layout.inflate_tab_menu) {
            badgeTextView = (TextView) tabIndicator.findViewById(R.id.badgeTextview);
            setBadge(true);
        } else if (layoutId == R.layout.inflate_tab_ideals) {
            idealsCountTextView = (TextView) tabIndicator.findViewById(R.id.badgeTextViewIdeals);
            // Starts hidden; setIdealsBadge shows it only for a valid user with a positive count.
            idealsCountTextView.setVisibility(View.INVISIBLE);
            setIdealsBadge();
        }
        return tabIndicator;
    }

    /**
     * For example, a valid user with ideals_count 4 sees "4", while a count of 0 or -1, or an
     * invalid user, hides the badge. Exceptions, including one from a null view, are printed and
     * ignored.
     */
    private void setIdealsBadge() {
        try {
            if (Tools.isUserValid()) {
                int count = IdCard.getpreferenceInt("ideals_count");
                if (count > 0) {
                    idealsCountTextView.setVisibility(View.VISIBLE);
                    idealsCountTextView.setText(String.valueOf(count));
                } else {
                    idealsCountTextView.setVisibility(View.INVISIBLE);
                }
            } else {
                idealsCountTextView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true recomputes the badge from the database unread count; false hides the rewards badge.
     */
    public void setBadge(boolean showBadge) {
        if (showBadge)
            setBadge(chekingDb.getUnreadCount());
        else
            badgeTextView.setVisibility(View.GONE);
    }

    /**
     * Adds the stored message count to the given count, treating -1 for messages as 0. For
     * example, 2 unread with msgs -1 shows "2", and 0 unread with msgs 4 shows "4"; when both are
     * 0 or below, the badge is hidden.
     */
    private void setBadge(int existingCount) {
        int msgsCount = IdCard.getpreferenceInt("msgs_count");
        if (existingCount > 0 || msgsCount > 0) {
            if (msgsCount == -1) {
                msgsCount = 0;
            }
            existingCount = existingCount + msgsCount;
            badgeTextView.setVisibility(View.VISIBLE);
            badgeTextView.setText(existingCount + "");
        } else {
            badgeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * When not viewed, count is ignored and the database count is used; when viewed, count is the
     * base. A NullPointerException, for example before the badges are inflated, is swallowed.
     */
    public void setBadge(boolean showBadge, int count, boolean isViewed) {
        try {
            if (showBadge) {
                if (!isViewed) {
                    setBadge(chekingDb.getUnreadCount());
                } else {
                    setBadge(count);
                }
            } else {
                badgeTextView.setVisibility(View.GONE);
            }
        }
        catch (NullPointerException npe)
        {
            /* Do Nothing */
        }
    }
    @Override
    public void onBackPressed() {
        // Closes an open drawer first; otherwise pops one fragment back-stack entry; otherwise
        // asks whether to exit.
        if (navigationDrawer.isDrawerOpen()) {
            Log.e(TAG, "onBackPressed: Drawer is Open and closing" );
            navigationDrawer.closeDrawer();
        }
        else {
            Log.e(TAG, "onBackPressed: Drawer is Not Open... Opening Back Stack, Exiting..." );
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                exitFromView();
            }
        }
    }

    private void exitFromView()
    {
        if(Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1 ) //if current build is api level 23 or above change theme for dialog
        {
            popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert);
        }
        else
        {
            // A style of 0 lets the builder use the activity's default alert dialog theme.
            popUp(0);
        }

    }

    /**
     * Exit confirmation; pressing No just dismisses the dialog.
     */
    private void popUp(int style)
    {
        new AlertDialog.Builder(MainActivity.this,style)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.do_you_want_to_exit))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Yes drops the socket reference, then finishAffinity also finishes the
                        // activities below this one in the task that share its affinity.
                        IdCard.removeSocketReference();
                        finish();
                        finishAffinity();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();

    }

    /**
     * Update prompt that cannot be cancelled and has only an Update button, so the only way to
     * close it is to go to the store.
     */
    private void popUp(final int style, boolean finish) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, style);
            builder.setTitle(getString(R.string.aloha));
            builder.setMessage(getString(R.string.update_message));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    directPlayStore();
                }
            });
            // The dialog is kept in a field, and any failure while building or showing it is
            // reported to Crashlytics instead of being thrown.
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void directPlayStore() {
        // Does nothing when Tools.checkPlayServices returns false.
        if(Tools.checkPlayServices()) {
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                // Tries the store app's market scheme first; if starting that throws, falls back
                // to the store's web page, in a new task either way.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public  boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public  boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item reports itself handled, but only the home button acts, by showing the exit
        // dialog.
        if (id == android.R.id.home) {
            exitFromView();
            return true;
        }
        return true;
    }

    /**
     * Called when an activity you launched exits. On success, request code 20
     * reconnects the location handler; other request codes go to the superclass.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult().
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Activity", "Received user option");
        // Results other than RESULT_OK, whatever the request code, are neither forwarded to the
        // superclass nor handled.
        if(resultCode == RESULT_OK) {
            if (requestCode != 20)
                super.onActivityResult(requestCode, resultCode, data);
            else{
                Log.i("Activity", "trying to reconnect.");
                mLocationHandler.connect();
            }

        }
    }

    @Override
    public  void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                boolean permissionGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                // Only the log message differs between a grant and a denial.
                if (permissionGranted)
                {
                    Log.e("Main Activity: ", " Permission granted for writing external storage for Advertisement");
                }
                else
                {
                    Log.e("Main Activity: ", " Permission not granted for writing external storage for Advertisement");
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restores the update receiver that onStop removed; on the first start onCreate has
        // already registered it, so this call is a no-op.
        registerUpdateReciever();

        // Obtain fragment handler of navigationDrawer
        navigationDrawer = (FragmentNavigationDrawer)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        // Set up navigation drawer and handler
        navigationDrawer.setUp(R.id.fragment_navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the receiver here means update prompts appear only while the activity is
        // visible; onStart registers it again.
        if (updateAppReceiver != null) {
            unregisterReceiver(updateAppReceiver);
            updateAppReceiver = null;
        }
    }
}
