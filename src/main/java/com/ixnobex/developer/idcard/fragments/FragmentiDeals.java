/*
 * Shows a scrolling list of deals and keeps it in step with a socket service. onStart checks the
 * user and location access, then shows a progress spinner and posts locationRunnable after 500 ms.
 * The runnable either parses a cached "ideals_json" preference or sends one socket request with
 * the current location. Replies come back through OnSocketResponseReceived, because initiateUI
 * registers this fragment with IdCard. Parsing refills iDealsModelList, the list the adapter also
 * holds, and writes the "ideals_count" preference that drives the tab badge. Completing a deal
 * clears the list and requests it again, and onStop cancels a pending lookup and clears the list.
 */
package com.ixnobex.developer.idcard.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnobex.developer.idcard.ActvityAds;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.adapter.AdaptoriDeals;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.interfaces.SocketCallBacks;
import com.ixnobex.developer.idcard.model.IDeals;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's click and completion listener and as IdCard's socket callback target, so
 * both kinds of event end up changing the same list.
 */
public class FragmentiDeals extends Fragment implements AdaptoriDeals.IdealsListener, SocketCallBacks {
    private final String _TAG = "Fragment i Deals";
    private RecyclerView recyclerView;
    private AdaptoriDeals adaptor;
    /**
     * The adapter keeps this same instance and it is never reassigned here. Every refresh
     * therefore clears and refills it in place, and a notify call makes the change visible.
     */
    private List<IDeals> iDealsModelList = new ArrayList<>();
    private CShowProgress cShowProgress;
    /**
     * Read from the "which_frag" argument in onCreate and stays 0 without arguments. onCreateView
     * treats the value 105 as a request to open ActvityAds.
     */
    private int WHICH_FRAGMENT = 0;
    /**
     * Allows only one socket request from locationRunnable per fragment instance, since nothing
     * sets it back to true. A later onStart with no cached data therefore sends nothing.
     */
    private boolean isFirstTime = true;
    private boolean isPushService = false;
    /**
     * Built once per view in onCreateView and shown when a parsed response holds zero deals.
     */
    private AlertDialog noIdealDialog;
    private Handler handler;
    private AdvertisementService service;
    /**
     * A single shared instance, so the removeCallbacks call in onStop matches the runnable that
     * getUserLocationAndSocketEmit posted.
     */
    private Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            getLocationRunnable();
        }
    };

    /**
     * Any cached value other than "no-data" is parsed straight away and the spinner is hidden.
     * Without cached data, a request goes out only when IdCard.mSocket exists and this is the
     * first attempt, and its reply arrives later through OnSocketResponseReceived.
     */
    private void getLocationRunnable() {
        String idealsResponse = IdCard.getpreference("ideals_json");
        if (!idealsResponse.equals("no-data")) {
            idealsDataSetUp(idealsResponse);
            if (isAdded()) {
                cShowProgress.hideProgress();
            }
        } else {
            if (IdCard.mSocket != null && isFirstTime) {
                IdCard.emitSocketIO(null, LocationServiceHandler.getInstance(getContext()).getCurrentLocation());
                isFirstTime = false;
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cShowProgress = CShowProgress.getInstance();

        // A missing or empty bundle leaves the defaults in place, which are 0 and false.
        if (getArguments() != null && !getArguments().isEmpty()) {
            WHICH_FRAGMENT = getArguments().getInt("which_frag", 0);

            isPushService = getArguments().getBoolean("is_push", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_i_deals, container, false);
        service = AdvertisementService.getInstance(getActivity());
        // The fragment still inflates and returns its view after launching the activity. The flags
        // clear the task stack under the new activity.
        if (WHICH_FRAGMENT == 105) {
            Intent i = new Intent(getActivity(), ActvityAds.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("from_home_timer_icon", true);
            startActivity(i);

        }


        initiateUI(rootView);

        // Above API 22 the dialog uses the device-default light theme. Otherwise theme 0 makes the
        // builder fall back to the context's own alert dialog theme.
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            createDialog(android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        } else {
            createDialog(0);

        }

        return rootView;
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it goes back to MainActivity
     * with CLEAR_TOP | NEW_TASK. A failure to start the activity is only logged.
     */
    private void createDialog(int theme) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), theme);
        builder.setTitle(getString(R.string.aloha));
        builder.setMessage(getString(R.string.no_ideals_availbale));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        noIdealDialog = builder.create();
    }

    /**
     * The isAdded check keeps getActivity from returning null. The show call is posted to the UI
     * thread so callers on other threads can use it.
     */
    private void showProgressDialog() {
        if (isAdded()) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cShowProgress.showProgress(getContext(), "", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Links the adapter to the shared list and clears any leftover rows. It then registers this
     * fragment both for row events and for socket replies. Before the socket register call, no
     * socket reply reaches this fragment.
     */
    private void initiateUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_i_deals);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(true);

        adaptor = new AdaptoriDeals(getActivity(), iDealsModelList);

        recyclerView.setAdapter(adaptor);
        adaptor.clearAdaptor();
        adaptor.setRecyclerCallbacks(this);
        IdCard.setSocketCallBacks(this);

        //hide back button and show logo
        try {
            getActivity().findViewById(R.id.img_back).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.activity_home_logo).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ideals_tab).setBackgroundDrawable(getResources().getDrawable(R.drawable.ideals_push_icon_hover));
            // A negative stored count leaves the badge text as it was. Any failure while touching
            // the activity's views is caught and only logged.
            int ideals_count = IdCard.getpreferenceInt("ideals_count");
            if (ideals_count >= 0)
                ((TextView) getActivity().findViewById(R.id.badgeTextViewIdeals)).setText("" + ideals_count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing, parsing and adapter updates all run on the UI thread, since socket replies arrive
     * on the socket's own thread. Every key read below is required: a missing one throws
     * JSONException, which stops parsing at that item and skips notifyDataSetChanged.
     */
    private void idealsDataSetUp(final String response) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iDealsModelList.clear();
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    JSONObject resultObject = jsonRootObject.getJSONObject("response");
                    JSONArray jsonArray = resultObject.getJSONArray("iDeals");
                    int idealsCount = jsonArray.length();
                    Log.d("FragmentIDeals", "ideals Count : " + idealsCount);
                    // The count is stored before any item is parsed. If item 2 of 5 lacks
                    // "distance", the preference still says 5 while the list holds only items 0
                    // and 1. The badge refresh below is also skipped in that case.
                    IdCard.setpreferenceInt("ideals_count", idealsCount);

                    // The spinner hides as soon as the root object and the array parse, before the
                    // items are read.
                    if (isAdded()) cShowProgress.hideProgress();
                    if (idealsCount > 0) {
                        for (int i = 0; i < idealsCount; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            iDealsModelList.add(new IDeals(jsonObject.getString("loc_country"),
                                    jsonObject.getString("deal_code"),
                                    jsonObject.getString("sponsor_id"),
                                    jsonObject.getString("loc_long"),
                                    jsonObject.getString("loc_city"),
                                    jsonObject.getString("deal_welcome_msg"),
                                    jsonObject.getString("deal_expires"),
                                    jsonObject.getString("deal_disclaimer"),
                                    jsonObject.getString("deal_description"),
                                    jsonObject.getString("loc_postal_code"),
                                    jsonObject.getString("sponsor_name"),
                                    jsonObject.getString("loc_street_address"),
                                    jsonObject.getString("loc_state"),
                                    jsonObject.getString("sponsor_website"),
                                    jsonObject.getString("loc_secondary_address"),
                                    jsonObject.getString("loc_lat"),
                                    jsonObject.getString("loc_phone"),
                                    jsonObject.getString("sponsor_logo"),
                                    jsonObject.getInt("location_pin"),
                                    jsonObject.getDouble("distance"),
                                    jsonObject.getBoolean("favorite"),
                                    jsonObject.getString("location_id")));
                        }
                        if (isAdded()) adaptor.notifyDataSetChanged();

                    } else {
                        // With zero deals the adapter is not notified, and the dialog routes the
                        // user back to MainActivity.
                        if (isAdded()) showNoIdealsMessage();
                    }
                    try {
                        // Reads back the count stored above, so the badge shows the array length
                        // of this response.
                        int ideals_count = IdCard.getpreferenceInt("ideals_count");
                        ((TextView) getActivity().findViewById(R.id.badgeTextViewIdeals)).setText("" + ideals_count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        });
    }

    /**
     * Any exception from showing the dialog is logged and not passed on, for example when the
     * window is gone.
     */
    private void showNoIdealsMessage() {
        try {
            noIdealsAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the advertisement service each time the screen resumes. The success-feedback dialog
     * appears while the "show_succes_feedback" preference is true, and its theme is chosen by API
     * level as elsewhere.
     */
    @Override
    public void onResume() {
        service.stop();
        if (IdCard.getpreferenceBoolean("show_succes_feedback")) {
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                Tools.showFeedbackSuccessMessage(android.R.style.Theme_DeviceDefault_Dialog_Alert, getActivity());
            } else {
                Tools.showFeedbackSuccessMessage(0, getActivity());
            }
        }
        super.onResume();
    }

    /**
     * The checks run in order: an invalid user gets the not-authorized dialog, and missing
     * location access gets the location dialog. Only when both pass is data loaded, through the
     * spinner and the delayed lookup.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isAdded()) {

            if (!Tools.isUserValid()) {
                showNotAuthorized(getActivity());
            } else if (!Const.canGetLocation()) {
                showLocationDisabled(getActivity());
            } else {
                showProgressDialog();
                getUserLocationAndSocketEmit();
            }

        }
    }

    private void showNotAuthorized(Context context) {
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            showUnAuthorized(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        } else {
            showUnAuthorized(context, 0);
        }

    }

    /**
     * Uses the platform AlertDialog, not the support one. A null context shows nothing, and OK
     * returns to MainActivity.
     */
    private void showUnAuthorized(Context context, int theme) {
        if (context != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, theme);
            builder.setTitle(context.getString(R.string.aloha));
            builder.setMessage(context.getString(R.string.not_authorized_feature));
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
        }
    }

    private void showLocationDisabled(Context context) {
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            locationDisabled(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        } else {
            locationDisabled(context, 0);
        }
    }

    /**
     * The context is not checked for null here. onStart passes getActivity only after isAdded has
     * returned true.
     */
    private void locationDisabled(Context context, int theme) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, theme);
        builder.setTitle(context.getString(R.string.location_disabled));
        builder.setMessage(context.getString(R.string.should_enable_location_service));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        builder.show();

    }

    /**
     * The isShowing check keeps repeated empty responses from showing the same dialog again while
     * it is already open.
     */
    private void noIdealsAvailable() {
        if (!noIdealDialog.isShowing()) {
            noIdealDialog.show();
        }

    }

    private void getUserLocationAndSocketEmit() {
        // A new Handler is created on each call, on the calling thread, which from onStart is the
        // main thread. The 500 ms delay runs before the cache is read or a request is sent.
        handler = new Handler();
        handler.postDelayed(locationRunnable, 500);
    }

    /**
     * Passes the selected IDeals as a Serializable, together with the remaining countdown, to
     * FragmentiDealFeature. The transaction adds to the back stack under "ideal", so Back returns
     * to this list. A commit after the activity has saved its state throws IllegalStateException,
     * which is caught and logged.
     */
    @Override
    public void OnIdealClickListener(int position, long timerCountDown) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", iDealsModelList.get(position));
        bundle.putLong("time_remaining", timerCountDown);
        FragmentiDealFeature fragIdeals = new FragmentiDealFeature();
        fragIdeals.setArguments(bundle);
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = null;
            try {
                fragmentTransaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.home_frame, fragIdeals);
                fragmentTransaction.addToBackStack("ideal");
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnIdealCompleteListener(int position, String idealCode) {

        try {
            // Clears and re-requests only when the position lies inside the list and RecyclerView
            // is not in the middle of a layout pass. The socket reply then fills the list again
            // through OnSocketResponseReceived.
            if (isAdded() && iDealsModelList != null && iDealsModelList.size() > 0 && iDealsModelList.size() > position) {
                if (!(recyclerView.isComputingLayout())) {
                    iDealsModelList.clear();
                    adaptor.clearAdaptor();
                    IdCard.emitSocketIO(null, LocationServiceHandler.getInstance(getContext()).getCurrentLocation());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //set app badge count
            int msgs_count = IdCard.getpreferenceInt("msgs_count");
            int ideals_count = IdCard.getpreferenceInt("ideals_count");
            int charge_count = new ChekingDb(getActivity().getApplicationContext()).getUnreadCount();
            // When all three counts are at most 0, the app badge is cleared. Otherwise each -1
            // counts as 0 before the sum: charge -1, messages 2 and deals 3 give 0 + 2 + 3 = 5.
            if (charge_count <= 0 && msgs_count <= 0 && ideals_count <= 0) {
                IdCard.setAppBadges(0, getActivity());
            } else {

                if (charge_count == -1) charge_count = 0;
                if (msgs_count == -1) msgs_count = 0;
                if (ideals_count == -1) ideals_count = 0;
                int total = charge_count + msgs_count + ideals_count;
                Log.e("ideals", "call: Ui Update send for app badge count " + total);
                IdCard.setAppBadges(total, getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops the adapter from calling back into a detached fragment and restores the tab's normal
     * selector background.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            adaptor.setRecyclerCallbacks(null);
            getActivity().findViewById(R.id.ideals_tab).setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_ideals));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView builds a new adapter, so the tick of this one ends with its list.
        adaptor.stopUpdateTimer();
    }

    /**
     * No action on connection changes. Requests are sent only from locationRunnable and from deal
     * completion.
     */
    @Override
    public void OnSocketConnected() {

    }

    @Override
    public void OnSocketDisconnected() {

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Drops a lookup that onStart posted and that has not run yet (the next onStart posts
            // it again), and clears the list so the next onStart reloads the data.
            if (handler != null) handler.removeCallbacks(locationRunnable);
            iDealsModelList.clear();
            adaptor.clearAdaptor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The socket thread calls this, so the spinner hide and the dialogs are posted to the UI
     * thread. idealsDataSetUp posts its own work to the UI thread as well. A reply that is
     * received but empty changes nothing. A failed reply is read as JSON for "user_error_msg", and
     * a missing key is only logged.
     */
    @Override
    public void OnSocketResponseReceived(final String response, boolean responseReceived) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cShowProgress.hideProgress();
                }
            });

            if (responseReceived) {
                if (response != null && !response.isEmpty()) {
                    // isAdded is checked again because idealsDataSetUp calls getActivity() right
                    // away.
                    if (isAdded()) idealsDataSetUp(response);
                }
            } else {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonRootObject = new JSONObject(response);
                                if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    Tools.showErrorDialog(getContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert, jsonRootObject.getString("user_error_msg"));
                                } else {
                                    Tools.showErrorDialog(getContext(), 0, jsonRootObject.getString("user_error_msg"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        }
    }


}
