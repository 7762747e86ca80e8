/*
 * Hosts one menu screen in a content frame, chosen by a numeric code from the launching intent,
 * under a toolbar with a bottom tab row and a navigation drawer. onCreate reads the intent extras,
 * builds the update dialog, picks the fragment through selectFragment and replaceFragment, and
 * wires the tab clicks, most of which hand off to MainActivity with a tab number and finish this
 * activity. onResume starts the advertisement service and registers two broadcast receivers, one
 * refreshing the ideals and app badge counts and one showing the update dialog; onDestroy
 * unregisters both. A back press closes the open drawer first, then goes to the visible fragment
 * if it implements the back listener, and otherwise to the default back stack.
 */
package com.ixnobex.developer.idcard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.ixnobex.developer.idcard.fragments.FragmentAdvertizing;
import com.ixnobex.developer.idcard.fragments.FragmentAlert;
import com.ixnobex.developer.idcard.fragments.FragmentCardInformation;
import com.ixnobex.developer.idcard.fragments.FragmentCommission;
import com.ixnobex.developer.idcard.fragments.FragmentContactUs;
import com.ixnobex.developer.idcard.fragments.FragmentFav;
import com.ixnobex.developer.idcard.fragments.FragmentFeedback;
import com.ixnobex.developer.idcard.fragments.FragmentFollowUs;
import com.ixnobex.developer.idcard.fragments.FragmentFreeIdCards;
import com.ixnobex.developer.idcard.fragments.FragmentFundInfo;
import com.ixnobex.developer.idcard.fragments.FragmentMessages;
import com.ixnobex.developer.idcard.fragments.FragmentNavigationDrawer;
import com.ixnobex.developer.idcard.fragments.FragmentOrder;
import com.ixnobex.developer.idcard.fragments.FragmentProfilePage;
import com.ixnobex.developer.idcard.fragments.FragmentSettings;
import com.ixnobex.developer.idcard.fragments.FragmentWinners;
import com.ixnobex.developer.idcard.fragments.FrgmentAboutUs;
import com.ixnobex.developer.idcard.fragments.FrgmentIdcard;
import com.ixnobex.developer.idcard.services.RegistrationIntentService;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class ActivityMenu extends AppCompatActivity{

    private final String TAG = "ActivityMenu";
    /**
     * Looked up in onStart, so it is null until then; the menu tab click and onBackPressed call it
     * without a check.
     */
    private FragmentNavigationDrawer navigationDrawer;
    /**
     * Both receivers are created lazily and set back to null in onDestroy, so each is registered
     * at most once per activity instance even though registration runs on every resume.
     */
    private BroadcastReceiver idealCountReceiver, updateAppReceiver;
    private TextView idealsCountTextView;
    public AdvertisementService service;
    private LocationServiceHandler mLocationHandler;
    /**
     * Stays 0 when the intent has no which_frag extra, and selectFragment(0) matches no case, so
     * the frame starts empty.
     */
    private int whichFragment;
    /**
     * Set in onBackPressed to the visible fragment when that fragment implements the back
     * listener.
     */
    public onFragmentBackButtonPressedListener CallbackListener;
    /**
     * Supplied by a fragment through setonEditClickListener and told about each edit/done toggle
     * of the edit button.
     */
    private OnEditClickListener listener;
    /**
     * Built once in onCreate by popUp and only shown when the update broadcast arrives; stays null
     * if building it threw.
     */
    private AlertDialog dialog;
    TextView editTextView = null;
    boolean dollarVisibilty = false;
    /**
     * Holds the fragment only for code 9, so onActivityResult can forward results to it; every
     * other code clears it.
     */
    private FrgmentIdcard mFragment = null;
    private TextView badgeTextView = null;
    private ChekingDb chekingDb = null;
    /**
     * Empty means replaceFragment attaches no arguments. Whenever which_frag is present this
     * becomes the string of the location_pin extra, e.g. 12 gives "12", and a missing extra gives
     * "0", which is still passed on.
     */
    private String LOCATION_PIN = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG,"Activity menu is active");
        super.onCreate(savedInstanceState);
        chekingDb = new ChekingDb(getApplicationContext());
        if(getIntent().hasExtra("which_frag"))
        {
            // The default 201 matches no case in selectFragment, so it selects nothing.
            whichFragment = getIntent().getIntExtra("which_frag",201);
            if(getIntent().hasExtra("dollar_icon_visibility")){
                dollarVisibilty = getIntent().getBooleanExtra("dollar_icon_visibility",false);
            }
            LOCATION_PIN = String.valueOf(getIntent().getIntExtra("location_pin",0));
        }
        // Newer platform levels get the device default alert theme, older ones the Material alert
        // theme; the dialog is only built here, not shown.
        if(Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1)
            popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert,false);
        else
            popUp(android.R.style.Theme_Material_Dialog_Alert,false);
        setContentView(R.layout.activity_menu);
        badgeTextView = (TextView) findViewById(R.id.badgeTextviewV);
        idealsCountTextView = (TextView) findViewById(R.id.badgeTextViewIdeals);
        final ImageView dollartView = (ImageView) findViewById(R.id.dollartab);
        ImageView memutab = (ImageView) findViewById(R.id.memutab);
        // If both extras are present but is_from_home is false, no fragment is selected at all.
        // A recreated activity keeps the fragment that the manager restored.
        if(getIntent().hasExtra("which_frag") && getIntent().hasExtra("is_from_home"))
        {
            // When is_from_home is true the dollar tab is drawn as checked before the fragment is
            // chosen.
            if(getIntent().getBooleanExtra("is_from_home",false))
            {
                dollartView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dollor_checked));
                if (savedInstanceState == null)
                    selectFragment(getIntent().getIntExtra("which_frag",201));
            }
        }
        else
        {
            // Without both extras the menu tab is highlighted and whichFragment (possibly 0)
            // decides the fragment.
            memutab.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_menu));
            if (savedInstanceState == null)
                selectFragment(whichFragment);
        }

        // Both are shared instances; the advertisement service is started in onResume and stopped
        // in onPause.
        service = AdvertisementService.getInstance(this);
        mLocationHandler = LocationServiceHandler.getInstance(ActivityMenu.this);
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        // Any Throwable from installing the toolbar as action bar is swallowed, so the screen
        // still loads without it acting as the action bar.
        try {
            setSupportActionBar(mToolbar);
        } catch (Throwable t) {
        }
        LinearLayout homeLayout = findViewById(R.id.home_layout);
        LinearLayout searchLayout = findViewById(R.id.search_layout);
        RelativeLayout menuLayout = findViewById(R.id.menu_layout);
        RelativeLayout idealsLayout = findViewById(R.id.ideals_layout);
        LinearLayout dollorLayout = findViewById(R.id.dollar_layout);
        // The menu tab toggles the drawer open or closed depending on its current state.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"onClick: Menu fragment clicked");
                if (!navigationDrawer.isDrawerOpen()){
                    Log.e(TAG,"onClick: Drawer is not open");
                    navigationDrawer.openDrawer();
                }
                else {
                    Log.e(TAG,"onClick: Drawer is open and closing");
                    navigationDrawer.closeDrawer();
                }
            }
        });
        // The home, search, dollar and ideals tabs each restart MainActivity with their own tab
        // number and close this activity.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity(2);
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before the hand-off so MainActivity can read it when
                // it starts.
                IdCard.setpreferenceInt("which_activity",101);
                startMainActivity(1);

            }
        });
        dollorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity(4);
            }
        });
        idealsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped while finishing, or when Tools reports the user cannot be located or is
                // not valid.
                if (!isFinishing() && Tools.isUserValidAndCanGetLocation(ActivityMenu.this))
                    startMainActivity(3);
            }
        });
        final View backButton = findViewById(R.id.img_back);
        // Routed through onBackPressed so the drawer and fragment back rules also apply to the
        // on-screen back button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        if(getIntent().hasExtra("which_frag")) {
            whichFragment = getIntent().getIntExtra("which_frag",201);
            // Only codes 7, 55 and 63 (alerts, messages and card information) get the edit button;
            // for other codes editTextView stays null.
            if (whichFragment == 7 || whichFragment == 55 || whichFragment == 63) {
                editTextView = (TextView) findViewById(R.id.tvedit);
                editTextView.setVisibility(View.VISIBLE);
                editTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view)
                    {
                        final TextView v = (TextView) view;
                        // The button's own label is the mode state: if it reads the done string it
                        // flips back to the edit label and reports false, otherwise it shows done
                        // and reports true.
                        if (v.getText().toString().equalsIgnoreCase(getString(R.string.done)))
                        {
                            v.setText(getString(R.string.edit_menu));
                            listener.onEditClick(false,editTextView);
                        } else
                        {
                            v.setText(getString(R.string.done));
                            listener.onEditClick(true,editTextView);
                        }
                    }
                });
            }
        }
        // The dollar_icon_visibility extra overrides the tab highlighting set above, drawing the
        // dollar tab unchecked and the menu tab with its selector.
        if (dollarVisibilty) {
            final ImageView dollarTab = (ImageView) findViewById(R.id.dollartab);
            ImageView menuTab = (ImageView) findViewById(R.id.memutab);
            dollarTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.dollar_unchecked));
            menuTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_menu));
        }
        // isFromReceiver false makes setBadge read the unread count from the database itself.
        setBadge(true,0,false);
        // Crashlytics reporting is enabled explicitly; crashes from this point on are reported.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up on every start; setUp binds the drawer fragment to the drawer layout so open
        // and close calls work.
        navigationDrawer = (FragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        navigationDrawer.setUp(R.id.fragment_navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));
    }

    /**
     * Shows the ideals badge only for a valid user with a stored count above zero, and then also
     * recomputes the launcher badge as unread check-ins plus messages plus ideals.
     */
    private void setIdealsCount() {
        if(Tools.isUserValid()) {
            idealsCountTextView.setVisibility(View.VISIBLE);
            int count = IdCard.getpreferenceInt("ideals_count");
            if(count > 0) {
                idealsCountTextView.setText(String.valueOf(count));
                try {
                    int messages = IdCard.getpreferenceInt("msgs_count");
                    int unreadCount = new ChekingDb(getApplicationContext()).getUnreadCount();
                    if (unreadCount > 0 || messages > 0 || count > 0) {
                        // A stored -1 counts as 0; e.g. 2 unread check-ins, msgs_count -1 and 4
                        // ideals send a launcher badge of 6.
                        messages = messages == -1 ? 0 : messages;
                        int checkins = unreadCount == -1 ? 0 : unreadCount;
                        int newBadgeCount = checkins + messages + count;
                        Log.e(TAG, "call: Ui Update send for app badge count " + newBadgeCount);
                        IdCard.setAppBadges(newBadgeCount, this);
                    } else {
                        IdCard.setAppBadges(0, this);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                idealsCountTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            idealsCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The filter is rebuilt on each call, but the null check means the receiver is only registered
     * the first time.
     */
    private void registerIdealReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixnobex.developer.idcard.ideals.count.TEST");
        if (idealCountReceiver == null) {
            idealCountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action is compared ignoring case before the counts are refreshed;
                    // exceptions are printed and dropped.
                    if (intent.getAction().equalsIgnoreCase("com.ixnobex.developer.idcard.ideals.count.TEST")) {

                        try {
                            setIdealsCount();
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            };
            this.registerReceiver(idealCountReceiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        // The advertisement service is started before super.onResume and stopped in onPause, so it
        // only runs while the screen is in the foreground.
        service.start();
        registerIdealReceiver();
        super.onResume();
        Log.e(TAG,"Activity menu is resumed");
        // Refreshes the ideals count on each resume instead of waiting for the next broadcast.
        setIdealsCount();
        startPushService();
    }

    /**
     * Registers the update receiver; any exception is printed and ignored.
     */
    private void startPushService() {
        try {
            registerUpdateReciever();
            Intent gcmservice = new Intent(ActivityMenu.this, RegistrationIntentService.class);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {

        service.stop();
        super.onPause();
    }

    /**
     * Each call clears mFragment and shows the action bar logo again, then maps the code to a new
     * fragment; an unknown code leaves the frame unchanged.
     */
    private void selectFragment(int whichfragment) {
        mFragment = null;
        try {
            // A missing logo view raises an exception here that is printed and ignored.
            findViewById(R.id.icActionBarLogo).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        switch (whichfragment)
        {
            case 2:
                replaceFragment(new FrgmentAboutUs());
                break;
            case 7:
                replaceFragment(new FragmentAlert());
                break;
            case 9:
                // Code 9 marks the dollar tab as checked, keeps the fragment for result forwarding
                // and hides the logo after the replace.
                final ImageView dollarTab = (ImageView) findViewById(R.id.dollartab);
                dollarTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.dollor_checked));
                mFragment = new FrgmentIdcard();
                replaceFragment(mFragment);
                findViewById(R.id.icActionBarLogo).setVisibility(View.INVISIBLE);
                break;
            case 11:
                replaceFragment(new FragmentCommission());
                break;
            case 15:
                replaceFragment(new FragmentFeedback());
                break;
            case 22:
                replaceFragment(new FragmentContactUs());
                break;
            case 25:
                replaceFragment(new FragmentFav());
                break;
            case 30:
                replaceFragment(new FragmentFollowUs());
                break;
            case 36:
                replaceFragment(new FragmentAdvertizing());
                break;
            case 37:
                replaceFragment(new FragmentFreeIdCards());
                break;
            case 40:
                replaceFragment(new FragmentFundInfo());
                break;
            case 55:
                // The launcher badge is refreshed before the messages screen is shown.
                setAppBadge();
                replaceFragment(new FragmentMessages());
                break;
            case 60:
                replaceFragment(new FragmentOrder());
                break;
            case 63:
                replaceFragment(new FragmentCardInformation());
                break;
            case 65:
                replaceFragment(new FragmentProfilePage());
                break;
            case 70:
                replaceFragment(new FragmentSettings());
                break;
            case 85:
                replaceFragment(new FragmentWinners());
                break;
        }
    }


    /**
     * Lazily creates and registers the receiver that pops up the update dialog on the update
     * broadcast.
     */
    private void registerUpdateReciever() {
        if (updateAppReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ixnobex.developer.idcard.update.app.TEST");
            updateAppReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equalsIgnoreCase("com.ixnobex.developer.idcard.update.app.TEST")) {

                        try {
                            showUpdatePop();
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            };
            this.registerReceiver(updateAppReceiver, intentFilter);
        }
    }

    /**
     * Unregisters only receivers that were registered and nulls them, so a second destroy path
     * cannot unregister twice.
     */
    @Override
    protected void onDestroy() {
        if(idealCountReceiver != null) {
            this.unregisterReceiver(idealCountReceiver);
            idealCountReceiver = null;
        }

        if(updateAppReceiver != null) {
            this.unregisterReceiver(updateAppReceiver);
            updateAppReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Sums the database unread count and the stored message count, with -1 taken as 0; e.g. 2
     * unread and msgs_count -1 give 2, and both zero clear the badge. The database is queried
     * twice.
     */
    private void setAppBadge() {
        int messages = IdCard.getpreferenceInt("msgs_count");
        if (chekingDb.getUnreadCount() > 0 || messages > 0) {
            messages = messages == -1 ? 0 : messages;
            int newCount = chekingDb.getUnreadCount() + messages;
            IdCard.setAppBadges(newCount, this);
        }else
            IdCard.setAppBadges(0, this);
    }

    /**
     * Any location pin is attached as the fragment's arguments before the transaction, replacing
     * arguments it already had.
     */
    private void replaceFragment(Fragment fragment) {
        if (!LOCATION_PIN.equals("")) {
            Bundle location = new Bundle();
            location.putString("location_pin", LOCATION_PIN);
            fragment.setArguments(location);
        }
        // The back stack entry is named after the fragment class; even the first fragment is
        // pushed, so the default back press pops it before the activity itself finishes.
        String backStateName = fragment.getClass().getName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.menu_frame, fragment);
        ft.addToBackStack(backStateName);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar Up/Home item closes this activity without touching the fragment back
        // stack.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * CLEAR_TOP reuses an existing MainActivity and drops activities above it; finishing here
     * keeps this screen out of the back stack.
     */
    private void startMainActivity(int tab) {
        Intent i = new Intent(ActivityMenu.this, MainActivity.class);
        i.putExtra("tab_con", tab);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    public void onBackPressed()
    {
        if (navigationDrawer.isDrawerOpen()){
            Log.e(TAG,"onBackPressed: Drawer is Open and closing");
            navigationDrawer.closeDrawer();
        }
        else {
            Log.e(TAG,"onBackPressed: Drawer is Not Open... Opening Back Stack, Exiting...");
            // When no fragment is visible this is null, the instanceof test fails and the default
            // back handling runs.
            Fragment currentFragment = getVisibleFragment();

            if (currentFragment instanceof onFragmentBackButtonPressedListener)
            {
                // The fragment takes over completely: the back stack is not popped, so the
                // fragment must do any navigation itself.
                CallbackListener = (onFragmentBackButtonPressedListener) currentFragment;
                CallbackListener.OnBackButtonPressed();
            }
            else {
                super.onBackPressed();
            }
        }

    }
    /**
     * Fragments implement this to handle the back press in place of the activity's default
     * behaviour.
     */
    public interface onFragmentBackButtonPressedListener
    {
        void OnBackButtonPressed();
    }

    /**
     * Returns the first visible fragment in the manager's list order, or null if there is none.
     */
    private Fragment getVisibleFragment(){
        List<Fragment> fragments =  getSupportFragmentManager().getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }
    /**
     * Static, so it is shared by all instances; it stays null until inti is called, and
     * resetEditText and setEditTextSize do nothing until then.
     */
    public static TextView editText;
    public void inti() {
        editText = (TextView) findViewById(R.id.tvedit);
    }

    /**
     * With state false, the badge is hidden. A caller with isFromReceiver true supplies unreadCount
     * and skips the database read. For example, unreadCount 2 and msgs_count 3 show "5". A NullPointerException
     * is swallowed, and that also skips setAppBadge.
     */
    public void setBadge(boolean state, int unreadCount, boolean isFromReceiver) {
        try {
            if(state) {
                if(!isFromReceiver)
                    unreadCount = chekingDb.getUnreadCount();
                int messages = IdCard.getpreferenceInt("msgs_count");
                if (unreadCount > 0 || messages > 0)
                {
                    messages = messages == -1 ? 0 : messages;
                    int total = unreadCount + messages;
                    badgeTextView.setVisibility(View.VISIBLE);
                    badgeTextView.setText(total + "");
                }else
                    badgeTextView.setVisibility(View.GONE);
            } else
                badgeTextView.setVisibility(View.GONE);
            // Runs even when state is false, so the launcher badge keeps its total while the
            // in-app badge is hidden.
            setAppBadge();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setonEditClickListener(OnEditClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * isEditMode is true when the button has just switched to showing the done label.
     */
    public interface OnEditClickListener
    {
        void onEditClick(boolean isEditMode , TextView v);
    }


    /**
     * False hides the edit button with GONE, so it also gives up its layout space.
     */
    public void isEditTextVisible(boolean status)
    {
        if (status) {
            editTextView.setVisibility(View.VISIBLE);
        }else
            editTextView.setVisibility(View.GONE);
    }

    /**
     * Request code 20 with RESULT_OK reconnects the location handler; code 20 is not passed to
     * super or to any fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                mLocationHandler.connect();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Other results also reach the ID card fragment, but only when code 9 was the last one
            // selected.
            if(mFragment != null)
                mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Puts the shared edit button back to its edit label, for example after a fragment leaves edit
     * mode.
     */
    public void resetEditText() {
        if(ActivityMenu.editText != null)
            ActivityMenu.editText.setText(getString(R.string.edit_menu));
    }

    /**
     * setTextSize with a plain number uses scaled pixels, so this sets 20sp.
     */
    public void setEditTextSize() {
        if(ActivityMenu.editText != null)
            ActivityMenu.editText.setTextSize(20);
    }

    /**
     * Builds the update dialog without showing it; it is not cancelable, so only the update button
     * closes it. Build failures are logged to Crashlytics and dialog stays null.
     */
    private void popUp(final int style , final boolean isFail) {
        try{
            AlertDialog.Builder alert = new AlertDialog.Builder(this, style);
            alert.setTitle(getString(R.string.aloha));
            alert.setMessage(getString(R.string.update_message));
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    directPlayStore();
                }
            });
            dialog = alert.create();
        } catch(Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Posted to the UI thread, and shown only when not already showing, so repeated update
     * broadcasts do not stack dialogs.
     */
    private void showUpdatePop() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!dialog.isShowing())
                    dialog.show();
            }
        });
    }

    /**
     * The dismiss counterpart of showUpdatePop, also posted to the UI thread.
     */
    private void dismissUpdatePop() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }
    /**
     * Does nothing unless Tools reports Play services as available; it then opens the store app's
     * page for this package, and if that fails, for example with no store app installed, opens the
     * web store page for the same package.
     */
    private void directPlayStore() {
        if(Tools.checkPlayServices()) {
            final String appPackageName = this.getPackageName();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
        }
    }

}
