/*
 * Builds and runs the app's side navigation menu: a vertical RecyclerView of Menu entries, each
 * given a numeric id, tied to a DrawerLayout that the host activity passes in. The host must call
 * setUp before isDrawerOpen, closeDrawer or a click can act on the drawer, and the layout is held
 * in a static field shared by every instance of this fragment. A click closes the drawer, then a
 * little later routes by id to ActivityMenu (id sent as "which_frag"), to MainActivity, or through
 * a stored-credential check that may show an alert dialog instead. The cancel-membership dialog
 * can post a cancellation request whose reply is only logged.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityHome;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.adapter.AdapterMenu;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;
import com.ixnobex.developer.idcard.model.Menu;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class FragmentNavigationDrawer extends Fragment implements RecyclerCallBacks {

    private static final String TAG = "FrgNavigationDrawer";
    private RecyclerView recList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Static, so a new instance's setUp replaces the layout for all instances; onDestroy clears it
     * only when it still belongs to the finishing activity.
     */
    private static DrawerLayout mDrawerLayout;
    private AdapterMenu adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup viewGroup, Bundle savedInstance) {
        View view = inflate.inflate(R.layout.fragment_navigation_drawer, viewGroup, false);
        initiateUi(view);
        return view;
    }

    /**
     * Runs from onCreateView, before onActivityCreated sets the adapter on this list.
     */
    private void initiateUi(View view) {
        recList = (RecyclerView) view.findViewById(R.id.menu_list);
        // The drawer list's size does not depend on its contents, so item changes need not trigger
        // a fresh layout pass.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(llm);
    }

    /**
     * Must be called after the view exists, since the drawer callbacks use getActivity, and before
     * any code that reads mDrawerLayout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {

        getActivity().findViewById(fragmentId);

        mDrawerLayout = drawerLayout;

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            // Opening and closing both invalidate the options menu so the activity rebuilds its
            // action bar items for the new drawer state; the catch covers a fragment no longer
            // attached to an activity.
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                try{
                    getActivity().invalidateOptionsMenu();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                try{
                    getActivity().invalidateOptionsMenu();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the DrawerLayout has restored its open or closed
        // state, keeping the toggle icon in step with it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public boolean isDrawerOpen() {
        // Returns false, not an exception, when setUp has not run or onDestroy cleared the layout.
        boolean drawerOpen = mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START);

        return drawerOpen;
    }

    /**
     * Precondition: setUp must have stored a layout first.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Entries are built on every activity creation; the second Menu argument is the id the
        // click switch below routes on.
        ArrayList<Menu> menuArrayList = new ArrayList<>();
        menuArrayList.add(new Menu(getString(R.string.alerts), 7));
        menuArrayList.add(new Menu(getString(R.string.contact_us), 22));
        menuArrayList.add(new Menu(getString(R.string.favorites), 25));
        menuArrayList.add(new Menu(getString(R.string.follow_us_like_us), 30));
        menuArrayList.add(new Menu(getString(R.string.fun_riser), 40));
        menuArrayList.add(new Menu(getString(R.string.free_advertising), 36));
        menuArrayList.add(new Menu(getString(R.string.free_rides), 37));
        menuArrayList.add(new Menu(getString(R.string.messages), 55));
        menuArrayList.add(new Menu(getString(R.string.order), 60));
        // The payment entry appears only while this preference is true when the list is built;
        // onResume re-binds rows but does not rebuild the list, so a later change shows after
        // re-creation.
        if (IdCard.getpreferenceBoolean("auto_renewal_in_progress"))
            menuArrayList.add(new Menu(getString(R.string.payment_tab), 63));
        menuArrayList.add(new Menu(getString(R.string.profile), 65));
        menuArrayList.add(new Menu(getString(R.string.action_settings), 70));
        menuArrayList.add(new Menu(getString(R.string.rewards), 0));
        menuArrayList.add(new Menu(getString(R.string.winners), 85));
        menuArrayList.add(new Menu(getString(R.string.about_us), 2));
        menuArrayList.add(new Menu(getString(R.string.cancel_membership), 16));
        // The adapter gets this fragment as its callback, so item clicks reach
        // recyclerOnItemClicked.
        adapter = new AdapterMenu(menuArrayList, getActivity(), this);
        recList.setAdapter(adapter);
    }

    @Override
    public void recyclerOnItemClicked(final int position) {

        // Two delays of 50 and 150 ms start the drawer closing first and run the navigation about
        // 100 ms later, so the new screen or dialog opens after the close is under way.
        try{
            mDrawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.closeDrawers();
                }
            }, 50);

        }catch (Exception e){
            e.printStackTrace();
        }

        try{

            mDrawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Both values are read when the click runs, not when the list was built, so a
                    // login or logout since then is reflected; "no-data" is treated as no stored
                    // value.
                    String auth_key = IdCard.getpreference("user_authentication_key");
                    String phone = IdCard.getpreference("user_email_adddress");

                    // The position is the menu id that ActivityMenu uses to pick its fragment
                    switch (position) {
                        case 0:
                            // Rewards is MainActivity's first tab
                            if (getActivity() != null)
                                startActivity(new Intent(getActivity(), MainActivity.class).putExtra("tab_con", 0)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;

                        case 2:
                            startMenuActivity(2);
                            break;

                        case 7:
                            startMenuActivity(7);
                            break;

                        case 11:
                            drawerTabClickInvites(11, getString(R.string.not_authorized_feature), phone, auth_key);
                            break;

                        case 16:
                            membershipTabOnClick(phone, auth_key);
                            break;

                        case 22:
                            startMenuActivity(22);
                            break;

                        case 25:
                            startMenuActivity(25);
                            break;

                        case 30:
                            startMenuActivity(30);
                            break;

                        case 36:
                            startMenuActivity(36);
                            break;

                        case 37:
                            drawerTabClickInvites(37, getString(R.string.not_authorized_feature), phone, auth_key);
                            break;

                        case 40:
                            startMenuActivity(40);
                            break;

                        case 55:
                            drawerTabClick(55,
                                    getString(R.string.not_authorized_message_feature), phone, auth_key);
                            break;

                        case 60:
                            startMenuActivity(60);
                            break;

                        case 63:
                            startMenuActivity(63);
                            break;

                        case 65:
                            // Without a connection the profile is never opened and only a toast is
                            // shown; the toast uses the application context so it does not depend
                            // on this fragment's activity.
                            if(Tools.isInternetAvailable())
                                showProfile(auth_key, phone);
                            else{
                                try {
                                    Toast.makeText(IdCard.AppInstance, getString(R.string.please_check_your_connectivity), Toast.LENGTH_SHORT).show();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            break;

                        case 70:
                            startMenuActivity(70);
                            break;

                        case 85:
                            startMenuActivity(85);
                            break;
                    }
                }
            }, 150);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the profile when any one of three holds: the ID-card flag is set, a key is stored or
     * an email is stored. Only when all three are missing is the "not authorized" alert shown.
     */
    private void showProfile(String auth_key, String email) {
        if (IdCard.getpreferenceBoolean("user_having_id_card") || !auth_key.equals("no-data") || !email.equals("no-data"))
            startMenuActivity(65);
        else {

            // No ID card and no stored credentials
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1)
                popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, getString(R.string.not_authorized_feature), false);
            else
                popUp(0, getString(R.string.not_authorized_feature), false);
        }
    }

    /**
     * Same rule as showProfile plus a fourth way in: an expired-card flag also grants access, so a
     * user whose card has lapsed can still open the screen.
     */
    private void drawerTabClick(int fragmentId, String message, String phone, String auth_key) {
        if (IdCard.getpreferenceBoolean("user_having_id_card") || !auth_key.equals("no-data") || !phone.equals("no-data") || IdCard.getpreferenceBoolean("has_card_expired"))
            startMenuActivity(fragmentId);
        else {
            // No ID card, no stored credentials and no expired card
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1)
                popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, message, false);
            else
                popUp(0, message, false);
        }
    }

    /**
     * Stricter than drawerTabClick: Tools.isUserValid must pass and both stored values must differ
     * from "no-data", compared ignoring case; any one failing shows the alert.
     */
    private void drawerTabClickInvites(int fragmentId, String message, String email, String auth_key) {
        if (Tools.isUserValid() && !email.equalsIgnoreCase("no-data") && !auth_key.equalsIgnoreCase("no-data"))
            startMenuActivity(fragmentId);
        else {
            // Above Lollipop MR1 (API 23 and up) the device default alert theme is used; otherwise
            // theme 0 lets the builder use the activity's default dialog theme.
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1)
                popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, message, false);
            else
                popUp(0, message, false);
        }
    }

    private void startLocationActivity(int fragmentId) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ActivityHome.class);
            intent.putExtra("which_frag", fragmentId);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Passes the menu id as "which_frag" so ActivityMenu can choose its screen; the transition
     * override removes the open animation. Does nothing once the fragment has no activity.
     */
    private void startMenuActivity(int fragmentId) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ActivityMenu.class);
            intent.putExtra("which_frag", fragmentId);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Uses the same any-one-of-three rule as showProfile; only when it passes is the confirmation
     * dialog shown with is_membership true, giving it Continue and Cancel buttons.
     */
    private void membershipTabOnClick(String email, String auth_key) {
        if (IdCard.getpreferenceBoolean("user_having_id_card") || !auth_key.equals("no-data") || !email.equals("no-data")) {
            // Cancel Membership
            String message = getString(R.string.cancel_membership_pop_up_message);
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1)
                popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, message, true);
            else
                popUp(0, message, true);
        } else {
            // No ID card and no stored credentials
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1)
                popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, getString(R.string.not_authorized_feature), false);
            else
                popUp(0, getString(R.string.not_authorized_feature), false);
        }
    }

    /**
     * The isAdded check stops a dialog from being built after a delayed click runs on a detached
     * fragment.
     */
    private void popUp(int theme, String message, boolean is_membership) {
        if (getActivity() != null && isAdded()) {
            AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getActivity(), theme);
            dialog_builder.setTitle(getString(R.string.aloha));
            dialog_builder.setMessage(message);
            dialog_builder.setCancelable(true);

            // Only the membership dialog can trigger the network call, and only through Continue;
            // Cancel, the single OK button and a back-press dismissal all just close it.
            if (is_membership) {
                dialog_builder.setPositiveButton(getString(R.string.continue_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callCancelMembershipApi();
                    }
                });

                dialog_builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            } else {
                dialog_builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            dialog_builder.create().show();
        }
    }

    /**
     * Preferences are read again here instead of reusing the click's values, so the request
     * carries whatever is stored when Continue is pressed.
     */
    private void callCancelMembershipApi() {

        AsyncHttpClient cancelMemberHttpClient = new AsyncHttpClient();
        String auth_key = IdCard.getpreference("user_authentication_key");
        String email = IdCard.getpreference("user_email_adddress");

        // Each header is added only when its value is stored, so with nothing stored the request
        // is posted with neither header.
        if (!auth_key.equals("no-data"))
            cancelMemberHttpClient.addHeader("X-User-Token", auth_key);
        if (!email.equals("no-data"))
            cancelMemberHttpClient.addHeader("X-User-Phone", email);

        // The outcome is only logged: no UI, preference or menu state changes on success or
        // failure.
        cancelMemberHttpClient.post("https://development.cardapp.example/api/vcard/cancel_subscription.json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String content = new String(responseBody);
                    Log.e(TAG, "onSuccess: " + content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // If the failure body is null, the String constructor throws and the catch prints
                // the trace instead of crashing the response callback.
                try {
                    String content = new String(responseBody);
                    Log.e(TAG, "onFailure: " + content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onActivityCreated has run; the notify re-binds the existing rows
        // so they can show changed state.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the finished activity go, unless a newer activity's setUp has already taken over.
        if (mDrawerLayout != null && mDrawerLayout.getContext() == getActivity()) {
            mDrawerLayout = null;
        }
    }

    /**
     * Does nothing beyond logging when setUp has not run or onDestroy has cleared the shared
     * layout.
     */
    public void openDrawer() {
        if(mDrawerLayout != null){
            Log.e(TAG, "onClick: Opening navigation drawer");
            mDrawerLayout.openDrawer(Gravity.START);
        }else{
            Log.e(TAG, "onClick: Unable to open navigation drawer");
        }
    }
}
