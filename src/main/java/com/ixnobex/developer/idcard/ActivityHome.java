/*
 * Hosts the home screen: a fragment chosen by the launching intent's "which_frag" extra fills
 * home_frame, the bottom bar hands off to MainActivity with a tab number, and the navigation
 * drawer fragment is looked up in onStart. Intent extras read in onCreate are kept in fields and
 * later copied into fragment arguments. On each resume the menu badge and ideals count are
 * refreshed from the local database and IdCard preferences. A broadcast receiver registered in
 * onResume keeps the ideals count current until onDestroy unregisters it. Back presses close the
 * drawer first, then walk the fragment back stack, and leave for MainActivity or finish when
 * nothing earlier remains.
 */
package com.ixnobex.developer.idcard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.fragments.FragmentCategory;
import com.ixnobex.developer.idcard.fragments.FragmentCountries;
import com.ixnobex.developer.idcard.fragments.FragmentDetail;
import com.ixnobex.developer.idcard.fragments.FragmentDiscounts;
import com.ixnobex.developer.idcard.fragments.FragmentFeedback;
import com.ixnobex.developer.idcard.fragments.FragmentKeypad;
import com.ixnobex.developer.idcard.fragments.FragmentNavigationDrawer;
import com.ixnobex.developer.idcard.fragments.FragmentScratchAndWin;
import com.ixnobex.developer.idcard.fragments.FragmentStates;
import com.ixnobex.developer.idcard.fragments.FragmentiDeals;
import com.ixnobex.developer.idcard.model.Sorting;
import com.ixnobex.developer.idcard.util.Tools;

import io.fabric.sdk.android.Fabric;

import java.util.Comparator;

public class ActivityHome extends AppCompatActivity {


    /**
     * Static, so it holds the image view of the most recently created instance; each resume hides
     * it.
     */
    public static ImageView emptyImg;
    LinearLayout llHome;
    LinearLayout llSearch;
    /**
     * State id forwarded to FragmentStates for code 11101; stays 0 when the extra is absent.
     */
    int stateIdSettings = 0;
    RelativeLayout llMenu;
    LinearLayout llVIrtualCard;
    RelativeLayout llIdeals;
    private LocationServiceHandler mLocationHandler;
    private final String TAG = "ActivityHome";
    private ChekingDb chekingDb;
    private TextView badTextView;
    private FragmentNavigationDrawer fragmentNavigationDrawer;
    private Toolbar mToolbar;
    Tools tools;
    FrameLayout frameHome;
    /**
     * Selects the initial fragment in onCreate; stays 0 without a "which_frag" extra, and 0
     * matches no case, so nothing is loaded into home_frame.
     */
    private int whichFragment;
    private BroadcastReceiver idealCountReceiver;
    private TextView idealsCountTextView;
    private AdvertisementService servcie;
    /**
     * Copied into the FragmentiDeals arguments by loadFragment.
     */
    private boolean isPushService = false;
    /**
     * Becomes -1 when "which_frag" is present but the region extra is not; handed to
     * FragmentCategory for code 102.
     */
    int regionSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "Creating Home Activity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        chekingDb = new ChekingDb(ActivityHome.this);
        tools = new Tools(ActivityHome.this);

        // All four extras are read only when "which_frag" exists; otherwise the fields keep their
        // defaults of 0, 0, 0 and false.
        if (getIntent().hasExtra("which_frag")) {
            whichFragment = getIntent().getIntExtra("which_frag", 101);
            regionSet = getIntent().getIntExtra("user_provided_region", -1);
            // getExtras() cannot be null here because hasExtra just succeeded.
            stateIdSettings = getIntent().getExtras().getInt("which_state", 0);
            isPushService = getIntent().getBooleanExtra("is_push", false);
        }


        // The ad service is started in onResume and stopped in onPause.
        servcie = AdvertisementService.getInstance(ActivityHome.this);

        idealsCountTextView = (TextView) findViewById(R.id.badgeTextViewIdeals);

        mLocationHandler = LocationServiceHandler.getInstance(ActivityHome.this);
        mLocationHandler.checkForPermission();
        mToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        // Any failure while installing the toolbar is swallowed, so the activity carries on
        // without an action bar.
        try {
            setSupportActionBar(mToolbar);
        } catch (Throwable e) {
            // Do nothing
        }
        emptyImg = (ImageView) findViewById(R.id.imageView);

        llHome = (LinearLayout) findViewById(R.id.home_layout);
        llSearch = (LinearLayout) findViewById(R.id.search_layout);
        llMenu = (RelativeLayout) findViewById(R.id.menu_layout);
        llVIrtualCard = (LinearLayout) findViewById(R.id.dollar_layout);
        llIdeals = (RelativeLayout) findViewById(R.id.ideals_layout);

        // The badge is searched inside the second child of menu_layout, so the layout must keep it
        // at child index 1.
        badTextView = (TextView) llMenu.getChildAt(1).findViewById(R.id.badgeTextview);
        // Must run after chekingDb and badTextView are assigned, since setBadge reads both.
        setBadge(true);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Relies on onStart having assigned fragmentNavigationDrawer; clicks arrive only once the
        // activity is started.
        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: Menu fragment clicked");
                if (!fragmentNavigationDrawer.isDrawerOpen()) {
                    Log.e(TAG, "onClick: Drawer is not open");
                    fragmentNavigationDrawer.openDrawer();
                } else {
                    Log.e(TAG, "onClick: Drawer is open and closing");
                    fragmentNavigationDrawer.closeDrawer();
                }
            }
        });

        llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity(2);
            }
        });

        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the search button stores 101 under "which_activity" before switching tabs.
                IdCard.setpreferenceInt("which_activity", 101);
                startMainActivity(1);
            }
        });

        llVIrtualCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMainActivity(4);
            }
        });

        llIdeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab 3 opens only while the activity is not finishing and the user check passes;
                // otherwise the click does nothing.
                if (!isFinishing())
                {
                    if (Tools.isUserValidAndCanGetLocation(ActivityHome.this)) {
                        startMainActivity(3);
                    }
                }
            }
        });

        frameHome = (FrameLayout) findViewById(R.id.home_frame);
        Fragment fragment;
        // Codes: 101 discounts with mode false, 102 categories with the region, 9061 countries,
        // 11101 states with the state id, 104 iDeals; 105 opens the ads activity instead, and any
        // other value leaves home_frame empty.
        switch (whichFragment) {

            case 101:
                Bundle bundle = new Bundle();
                bundle.putBoolean("mode", false);
                bundle.putBoolean("coming_from_home", true);
                fragment = new FragmentDiscounts();
                fragment.setArguments(bundle);
                loadFragment(fragment);
                break;

            case 102:
                bundle = new Bundle();
                bundle.putBoolean("mode", true);
                bundle.putBoolean("coming_from_home_and_button", true);
                bundle.putInt("user_provided_region", regionSet);
                fragment = new FragmentCategory();
                fragment.setArguments(bundle);
                loadFragment(fragment);
                break;

            case 9061:
                fragment = new FragmentCountries();
                loadFragment(fragment);
                break;

            case 11101:
                fragment = new FragmentStates();
                bundle = new Bundle();
                bundle.putInt("which_state", stateIdSettings);
                fragment.setArguments(bundle);
                loadFragment(fragment);
                break;

            case 104:
                //For IDeals
                fragment = new FragmentiDeals();
                loadFragment(fragment);
                break;
            case 105:
                // No fragment is loaded for this code, so home_frame stays empty behind the ads
                // screen.
                startActivity(new Intent(ActivityHome.this, ActvityAds.class).putExtra("from_home_timer_icon", true));
                break;
        }

        // Crash reporting is set up at the end of every onCreate, with the core explicitly
        // enabled.
        final CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        Fabric.with(ActivityHome.this, new Crashlytics.Builder().core(core).build());


    }

    /**
     * Registers at most once: while idealCountReceiver is non-null, repeated calls from onResume
     * do nothing; onDestroy unregisters it and nulls the field.
     */
    private void registerIdealReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixnobex.developer.idcard.ideals.count.TEST");
        if (idealCountReceiver == null) {
            idealCountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action is compared case-insensitively, and failures in setIdealsCount
                    // are printed and swallowed so onReceive never throws.
                    if (intent.getAction().equalsIgnoreCase("com.ixnobex.developer.idcard.ideals.count.TEST")) {
                        try {
                            setIdealsCount();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            };
            registerReceiver(idealCountReceiver, intentFilter);
        }
    }

    /**
     * Shows the "ideals_count" preference only for a valid user with a count above zero; zero, a
     * negative count or an invalid user hide it with INVISIBLE, keeping its space in the layout.
     */
    private void setIdealsCount() {
        if (Tools.isUserValid()) {
            idealsCountTextView.setVisibility(View.VISIBLE);
            int idelsCount = IdCard.getpreferenceInt("ideals_count");
            if (idelsCount > 0) {
                idealsCountTextView.setText(String.valueOf(idelsCount));
            } else {
                idealsCountTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            idealsCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The total is unread database notifications plus the "msgs_count" preference, with -1 counted
     * as 0. Example: 3 unread and -1 messages show "3"; 0 unread and 2 messages show "2"; 0 and -1
     * hide the badge with GONE.
     */
    public void setBadge(boolean isVisible) {
        if (isVisible) {
            int notificationCount = chekingDb.getUnreadCount();
            int messageCount = IdCard.getpreferenceInt("msgs_count");
            if (notificationCount > 0 || messageCount > 0) {
                if (messageCount == -1) {
                    messageCount = 0;
                }
                int mTotalCount = notificationCount + messageCount;
                badTextView.setVisibility(View.VISIBLE);
                badTextView.setText(mTotalCount + "");
            } else {
                badTextView.setVisibility(View.GONE);
            }
        } else {
            badTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "Resuming Home Activity");
        // Started before super.onResume and stopped again in onPause.
        servcie.start();
        registerIdealReceiver();
        super.onResume();
        // Badge and ideals count are recomputed on each resume, so changes made on other screens
        // appear on return.
        setBadge(true);
        emptyImg.setVisibility(View.GONE);
        setIdealsCount();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when registered, and nulling the field stops a second unregister.
        if (idealCountReceiver != null) {
            unregisterReceiver(idealCountReceiver);
            idealCountReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        servcie.stop();
        super.onPause();
    }

    /**
     * Replaces home_frame's content and pushes the transaction under the fragment's class name, so
     * every load adds one back stack entry and the first fragment is entry 1.
     */
    private void loadFragment(final Fragment pFragment) {
        final String fragName = pFragment.getClass().getName();
        // Setting arguments here replaces any set earlier, so a FragmentiDeals carries only
        // "is_push".
        if (pFragment instanceof FragmentiDeals) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_push", isPushService);
            pFragment.setArguments(bundle);
        }
        // A failed transaction is printed and the frame is left unchanged.
        try {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.home_frame, pFragment);
            fragmentTransaction.addToBackStack(fragName);
            fragmentTransaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragmentNavigationDrawer.isDrawerOpen()) {
            //Drawer is open
            Log.e(TAG, "onBackPressed: Drawer is Open and closing");
            fragmentNavigationDrawer.closeDrawer();
        } else {
            //Drawer is not open, call on the hosting activity's pressedBack Key listener.
            //Opening the back stack.
            Log.e(TAG, "onBackPressed: Drawer is Not Open... Opening Back Stack, Exiting...");
            fragmentReturned();
        }
    }

    /**
     * Treats the fragment shown in home_frame as the top one.
     */
    private void fragmentReturned() {
        // Checks in order: feedback, scratch or keypad on top pops back through the "ideal" entry;
        // iDeals on top opens MainActivity tab 2; more than one entry pops one; otherwise the
        // activity finishes. Example: with only the first fragment loaded (count 1), back finishes
        // rather than leave home_frame empty.
        try {
            final FragmentManager fm = getSupportFragmentManager();
            final int backStackCount = fm.getBackStackEntryCount();
            if (backStackCount > 0) {
                if (fm.findFragmentById(R.id.home_frame) instanceof FragmentFeedback || fm.findFragmentById(R.id.home_frame) instanceof FragmentScratchAndWin
                        || fm.findFragmentById(R.id.home_frame) instanceof FragmentKeypad) {
                    // Pops every entry down to and including the one named "ideal" in a single
                    // step.
                    fm.popBackStackImmediate("ideal", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return;
                }
            }
            if (backStackCount > 0 && fm.findFragmentById(R.id.home_frame) instanceof FragmentiDeals) {
                // Unlike the bottom-bar path, this activity is not finished here.
                startMainActivityFinal(2);
            } else if (backStackCount > 1) {
                fm.popBackStack();
            } else {
                supportFinishAfterTransition();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same intent as startMainActivity but keeps this activity; CLEAR_TOP reuses an
     * existing MainActivity in the task.
     */
    private void startMainActivityFinal(final int pBottomTab) {
        final Intent mainPageIntent = new Intent(ActivityHome.this, MainActivity.class);
        mainPageIntent.putExtra("tab_con", pBottomTab);
        mainPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainPageIntent);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button follows the back path but skips the drawer check; returning false
        // leaves the event unconsumed.
        if (item.getItemId() == android.R.id.home) {
            fragmentReturned();
        }
        return false;
    }

    /**
     * Opens MainActivity on the tab given as "tab_con" (search 1, home 2, ideals 3, virtual card
     * 4), then finishes this activity.
     */
    private void startMainActivity(final int pBottomTab) {
        final Intent mainPageIntent = new Intent(ActivityHome.this, MainActivity.class);
        mainPageIntent.putExtra("tab_con", pBottomTab);
        mainPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainPageIntent);
        finish();
        // Called after finish so the switch happens without a transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Looked up on every start; the menu click and onBackPressed both depend on it being set.
        fragmentNavigationDrawer =
                (FragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Populate the Navigation Drawer with options
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        fragmentNavigationDrawer.setUp(R.id.fragment_navigation_drawer, drawerLayout);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only request code 20 with RESULT_OK triggers a reconnect of the location handler; other
        // results pass through.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    Log.i("Activity", "trying to reconnect.");
                    mLocationHandler.connect();
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        // Every FragmentDetail in the manager gets the result, after the superclass has handled
        // it.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof FragmentDetail) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Orders Sorting items by ascending distance, with equal distances comparing as 0.
     */
    class DistanceComp implements Comparator<Sorting> {


        @Override
        public int compare(Sorting o1, Sorting o2) {
            if (o1.getDistance() > o2.getDistance()) {
                return 1;
            } else if (o1.getDistance() < o2.getDistance()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
