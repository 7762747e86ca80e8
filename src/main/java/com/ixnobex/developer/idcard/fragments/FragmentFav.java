/*
 * Shows the user's favorite locations in a swipe-to-refresh list and lets the user remove one
 * after confirming in a dialog. Fetches start from onActivityCreated, from onResume once an
 * adapter exists, and from the refresh gesture. Each fetch goes through getFavorites, whose
 * response handler rebuilds the shared myFav list and installs a new adapter. A long click runs
 * removeAlert, then popUp, then setFavorites, which sends a DELETE request and removes the stored
 * row position when the server reports success. One lazily built dialog reports the signed-out or
 * empty state, and distances come out in miles or kilometres depending on a preference.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityFavorites;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.adapter.AdapterFavorites_old;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;
import com.ixnobex.developer.idcard.model.Discounts;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.ContentReplace;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls back into this fragment for taps and long clicks, and the host activity calls
 * it for back presses, so every newly built adapter must be given these callbacks again.
 */
public class FragmentFav extends Fragment implements RecyclerCallBacks, AdapterFavorites_old.RecyclerlongClick, ActivityMenu.onFragmentBackButtonPressedListener {

    /**
     * Scroll metrics that are refreshed on every scroll event and read only inside the scroll
     * listener.
     */
    private int visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * Starts true and is set to false the first time the last row becomes visible; no shown code
     * sets it back to true.
     */
    private boolean loading = true;
    private RecyclerView recList;
    private ArrayList<Discounts> myFav;
    private Tools tools;
    private CShowProgress cShowProgress;
    private ContentReplace cr;
    /**
     * Row index of the item being deleted, saved by setFavorites so that the DELETE response
     * handler removes that same row.
     */
    private int position;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LocationServiceHandler mLocationHandler;
    private AlertDialog noFavDialog;
    private TextView tvEdit;
    /**
     * Holds either "normal" or "delete" and decides which mode the next tap on the edit label
     * switches the adapter to.
     */
    private String mode;
    private AdapterFavorites_old adapter;
    private Discounts data;
    /**
     * Placeholder shown while the list is empty; it is visible from creation and is toggled again
     * after each parse.
     */
    private View l_empty;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.my_favorite));
        myFav = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_fav, null);
        cShowProgress = CShowProgress.getInstance();
        tools = new Tools(getActivity());
        cr = new ContentReplace();
        l_empty = view.findViewById(R.id.l_empty);
        mLocationHandler = LocationServiceHandler.getInstance(getActivity());
        tvEdit = (TextView) view.findViewById(R.id.tvedit);
        // The edit label stays hidden until a parse yields at least one favorite.
        tvEdit.setVisibility(View.GONE);
        ImageView img_back = (ImageView) view.findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        recList = (RecyclerView) view.findViewById(R.id.discount_list);
        recList.setHasFixedSize(true);
        // Declared final because the scroll listener reads it.
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        mode = "normal";
        // Toggling only works on a non-empty list. Each tap builds a new adapter over the same
        // myFav list in the other mode and flips the label between done and edit. The callbacks
        // are then wired again because the new adapter has none.
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myFav.size() > 0) {
                    if (mode.equals("normal")) {
                        tvEdit.setText(getString(R.string.done));
                        adapter = new AdapterFavorites_old(myFav, getActivity(), "delete");
                        mode = "delete";
                    } else if (mode.equals("delete")) {
                        tvEdit.setText(getString(R.string.edit));
                        adapter = new AdapterFavorites_old(myFav, getActivity(), "normal");
                        mode = "normal";
                    }
                    adapter.setRecyclerCallBacks(FragmentFav.this);
                    adapter.setonRecyclerlongClick(FragmentFav.this);
                    recList.setAdapter(adapter);
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Signed-in users reload from the server. For signed-out users the popup is shown
                // and the spinner is stopped here, because no request runs that would stop it.
                if (IdCard.getpreferenceBoolean("loggedin"))
                    getFavorites(false);
                else {
                    noFavPopup();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with 5 rows on screen, the first visible at position 15 and 20 items in
                // total, 5 + 15 >= 20, so the end has been reached.
                visibleItemCount = llm.getChildCount();
                totalItemCount = llm.getItemCount();
                pastVisibleItems = llm.findFirstVisibleItemPosition();
                if (loading) {
                    // The check runs only while loading is true, so the end-of-list log line is
                    // written once.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        loading = false;
                        Log.v("...", "Last Item Wow !");
                    }
                }            }
        });
        l_empty.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Finishes the host activity with its shared-element transition and suppresses the exit
     * animation; the toolbar back icon and OnBackButtonPressed both use it. Any exception is
     * printed and ignored.
     */
    private void backAction() {
        try {
            getActivity().supportFinishAfterTransition();
            getActivity().overridePendingTransition(0, 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Above Lollipop MR1 the device-default alert theme is used; otherwise theme 0 is passed,
     * which makes the builder use the context's default dialog theme.
     */
    private void removeAlert(final int position) {
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1){
            popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, position);
        }else{
            popUp(0,position);
        }
    }

    private void popUp(int theme, final int position){
        // The dialog needs an attached activity, so nothing is shown once the fragment is
        // detached.
        if (isAdded()) {
            new AlertDialog.Builder(getActivity(), theme)
                    .setTitle(getString(R.string.remove))
                    .setMessage(getString(R.string.do_you_want_to_delete))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Yes handler takes the item from whichever adapter is current
                            // when it is clicked, using the same position, and starts the DELETE
                            // request for it.
                            setFavorites(adapter.getItem(position), position);
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .show();
        }
    }

    @Override
    public void onResume() {
        try{
            // Hides the host activity's toolbar. Any exception from the lookup, such as a missing
            // view, is printed and otherwise ignored.
            getActivity().findViewById(R.id.my_awesome_toolbar).setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The adapter is set only by a parse or an edit toggle. The first resume, which follows
        // the fetch from onActivityCreated, therefore does not request twice, while later resumes
        // reload the list.
        if (adapter != null)
            getFavorites(false);
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When signed in and online, the request starts first and the progress dialog is shown
        // second. getFavorites hides progress synchronously before sending, so showing it
        // afterwards keeps it up until a response handler hides it. When offline, only a toast
        // appears.
        if (IdCard.getpreferenceBoolean("loggedin")) {
            if (tools.isConnectedToInternet()) {
                getFavorites(false);
                if (getContext() != null){
                    if (isAdded()) {
                        cShowProgress.showProgress(getContext(), "", true);
                    }
                }
            }else{
                if (isAdded())
                tools.showToastMessage(getString(R.string.please_check_your_connectivity));
            }
        }else {
            // When signed out, the list is still requested, without token or phone headers, and
            // the sign-in popup is shown.
            getFavorites(false);
            noFavPopup();
        }
    }

    /**
     * Passing false makes parse replace the list rather than append to it; every shown caller
     * passes false.
     */
    private void getFavorites(final boolean isLoadMore) {
        if (isAdded())
        cShowProgress.hideProgress();

        // A stored value of "no-data" counts as absent. The phone header is only ever sent
        // together with a token.
        String mToken = IdCard.getpreference("user_authentication_key");
        String mPhone = IdCard.getpreference("user_email_adddress");
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        if (!mToken.equals("no-data")) {
            client.addHeader("X-User-Token", mToken);
            if (!mPhone.equals("no-data")) {
                client.addHeader("X-User-Phone", mPhone);
            }
        }
        // The Android device id is sent with every request, whether or not the user is signed in.
        client.addHeader("X-Device-id", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
        client.get("https://dev.appserver.example/api/locations/favorites.json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The refresh spinner turns on whenever the request starts, so fetches not
                // triggered by a swipe also show it.
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // An empty body skips parsing; a present body is trimmed before it is read as a
                // JSON array.
                if (responseBody != null) {
                    parse(new String(responseBody).trim());
                }
                if (isAdded())
                cShowProgress.hideProgress();
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The indicators are stopped for every status; the error is logged for statuses
                // other than 403.
                if (isAdded())
                cShowProgress.hideProgress();
                mSwipeRefreshLayout.setRefreshing(false);
                if (statusCode != 403) {
                    Tools.debugThrowable(error);
                    if (responseBody != null) {
                        Tools.debugResponse(new String(responseBody));
                    }
                }
            }
            private void parse(String response){
                try {
                    // The list is cleared before parsing, so a response that fails to parse leaves
                    // it empty, and the no-favorites path follows.
                    if (!isLoadMore)
                        myFav.clear();
                    try {
                        JSONArray resArray = new JSONArray(response);
                        // Declared outside the loop, so an item whose distance is not computed
                        // keeps the previous item's value, or 0 for the first item.
                        double distance = 0;
                        for (int i = 0; i < resArray.length(); i++) {

                            JSONObject obj = resArray.getJSONObject(i);
                            String name = obj.getString("name");
                            int id = obj.getInt("id");
                            String streetAddress = obj.getString("street_address");
                            String secondaryAddress = obj.getString("secondary_address");
                            String city = obj.getString("city");
                            String state = obj.getString("state");
                            String postalCode = obj.getString("postal_code");
                            String country = obj.getString("country");
                            String phone = obj.getString("phone");
                            double latitude = obj.getDouble("latitude");
                            double longitude = obj.getDouble("longitude");
                            // The distance is computed only when Const.canGetLocation() returns
                            // true; any exception from getDistance, for example with no device
                            // location, is caught and ignored.
                            if (Const.canGetLocation()) {
                                try {
                                    distance = getDistance(latitude, longitude);
                                } catch (Exception e) {
                                    // keep the previous distance when the location is unavailable
                                }

                            }
                            String website = obj.getString("website");
                            String discountDescription = obj.getString("discount");
                            String disclaimer = obj.getString("disclaimer");
                            String logoUrl = obj.getString("logo_url");
                            String bannerUrl = obj.getString("banner_url");
                            // can_check_in is optional: if it is missing, the value stays false
                            // and a log line is written. A missing key among the other fields
                            // throws JSONException, which ends the loop.
                            boolean canCheckIn = false;
                            try {
                                canCheckIn = obj.getBoolean("can_check_in");
                            }catch (JSONException e){
                                Log.e("Discounts", "can_check_in  value not present");
                            }
                            JSONArray category = obj.getJSONArray("categories");
                            String cate = "";
                            // Names are joined with ", ", with no separator after the last one:
                            // ["Food","Retail"] gives "Food, Retail" and ["Food"] gives "Food".
                            // After each element, every occurrence of the text "null" is removed
                            // from the joined string.
                            for (int j = 0; j < category.length(); j++) {
                                if (category.length() == 1) {
                                    cate = category.getString(j);
                                } else {
                                    if (j != category.length() - 1) {
                                        cate += category.getString(j) + ", ";
                                    } else {
                                        cate += category.getString(j);
                                    }
                                }
                                cate = cate.replaceAll("null", "");
                            }
                            myFav.add(new Discounts(name, id, streetAddress, secondaryAddress, city, state, postalCode, country,
                                    phone, latitude, longitude, distance, website, discountDescription, disclaimer, logoUrl, bannerUrl, cate, true, false, null, canCheckIn));
                        }

                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    // An empty result shows the popup; otherwise the edit label appears.
                    if (myFav.size()==0){
                        noFavPopup();
                    }else
                        tvEdit.setVisibility(View.VISIBLE);

                    // Any current adapter is replaced by a new one in normal mode, whatever the
                    // current value of mode is.
                    adapter = new AdapterFavorites_old(myFav, getActivity(), "normal");

                    adapter.setRecyclerCallBacks(FragmentFav.this);
                    adapter.setonRecyclerlongClick(FragmentFav.this);
                    recList.setAdapter(adapter);

                    // The placeholder shows only when the parse produced no favorites.
                    if (myFav.isEmpty())
                        l_empty.setVisibility(View.VISIBLE);
                    else
                        l_empty.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
    }

    private double getDistance(double latitude, double longitude) {
        // Builds a Location from the favorite's coordinates and measures the straight-line
        // distance in metres from the handler's current device location using Location.distanceTo.
        Location userLocation = new Location("");
        Location deviceLocation = mLocationHandler.getCurrentLocation();
        userLocation.setLatitude(latitude);
        userLocation.setLongitude(longitude);
        float distance = deviceLocation.distanceTo(userLocation);
        return calculateDistance(distance);
    }

    public double calculateDistance(float meters){
        // Example: 1500 m gives 1.5 km. In miles that is 1.5 × 0.621 = 0.9315, formatted as "0.9"
        // and parsed as 0.9. Locale.US keeps the decimal point so that Double.parseDouble accepts
        // the string.
        double km = meters * 0.001;
        // miles unless the user chose kilometres
        if (!IdCard.getpreferenceBoolean("convert_distance"))
            return Double.parseDouble(String.format(Locale.US, "%.1f", km * 0.621));
        return Double.parseDouble(String.format(Locale.US, "%.1f", (km)));
    }

    /**
     * One dialog is built on first use and reused after that, with its message fixed at creation.
     * It tells a signed-out user to sign in, and a signed-in user that no favorites were added.
     */
    private void noFavPopup() {
        // The sign-in message is the default; a signed-in user gets the no-favorites message, and
        // the edit label is hidden.
        String fav = getString(R.string.you_must_signing_with);
        if (IdCard.getpreferenceBoolean("loggedin")) {
            fav = getString(R.string.no_favarite_added);
            tvEdit.setVisibility(View.GONE);
        }
        // An existing dialog is shown again only if it is not already showing, and it keeps the
        // message it was created with.
        if (noFavDialog != null){
            if (!noFavDialog.isShowing()){
                noFavDialog.show();
            }
        }else{
            if (fav.equals(getString(R.string.no_favarite_added)) || fav.equals(getString(R.string.you_must_signing_with))){
                // Above Lollipop MR1 the dialog uses the device-default alert theme, and otherwise
                // the builder's default theme; both variants have only a close button.
                if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1){
                    noFavDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                            .setMessage(fav)
                            .setNegativeButton(getString(R.string.close), null)
                            .create();
                    noFavDialog.show();
                }else{
                    noFavDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(fav)
                            .setNegativeButton(getString(R.string.close), null)
                            .create();
                    noFavDialog.show();

                }
            }
        }
    }

    @Override
    public void recyclerOnItemClicked(int position) {
        // Opens ActivityFavorites and passes the tapped Discounts as a Serializable extra under
        // the key "data".
        Intent i = new Intent(getActivity(), ActivityFavorites.class);
        Bundle b = new Bundle();
        b.putSerializable("data", myFav.get(position));
        i.putExtras(b);
        startActivity(i);
    }

    private void replaceFragmentDetails(Fragment fragment, int position) {
        // Adds the given fragment over the tab content container with the item under "data". It
        // goes on the back stack under the fragment's class name, so the back button removes it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", myFav.get(position));
        fragment.setArguments(bundle);
        String backStateName = fragment.getClass().getName();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.tabcontent, fragment);
        ft.addToBackStack(backStateName);
        ft.commit();
    }

    @Override
    public void OnLongClicked(int position) {
        removeAlert(position);
    }

    private void setFavorites(Discounts data, int position) {
        // Saved in fields because the asynchronous response handler needs the position after this
        // method has returned.
        this.data = data;
        this.position = position;
        // The request URL is built by passing the URL template and the item's id to
        // ContentReplace.replaceLocationid.
        String final_url = cr.replaceLocationid("https://dev.appserver.example/api/locations/test_id/favorite.json", String.valueOf(data.getId()));
        String mToken = IdCard.getpreference("user_authentication_key");
        String mPhone = IdCard.getpreference("user_email_adddress");
        AsyncHttpClient client = new AsyncHttpClient();
        // Both branches add the device id header; the token branch also adds the user token, plus
        // the phone when one is stored.
        if (!mToken.equals("no-data")) {
            client.addHeader("X-User-Token", mToken);
            if (!mPhone.equals("no-data")) {
                client.addHeader("X-User-Phone", mPhone);
            }
            client.addHeader("X-Device-id", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
        } else {
            client.addHeader("X-Device-id", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        client.delete(final_url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Progress is shown only while the fragment still has a context.
                if (getContext() != null)
                    cShowProgress.showProgress(getContext(), "", true);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is logged and then parsed as a JSON object with a success flag.
                Tools.debugResponse(new String(responseBody));
                Log.d("idcard", new String(responseBody));
                parse(new String(responseBody));
                cShowProgress.hideProgress();
            }

            private void parse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.trim());
                    // On success, the row at the saved position is removed from the adapter and a
                    // success toast is shown. Otherwise the server's error text is shown as a
                    // toast.
                    if (jsonObject.getBoolean("success")) {
                        adapter.removeItem(position);
                        tools.showToastMessage(getString(R.string.success));
                        // When the last row is gone, the label is reset to edit and made
                        // invisible, so it still keeps its space in the layout.
                        if (adapter.getItemCount() == 0){
                            if (tvEdit != null){
                                tvEdit.setText(getString(R.string.edit));
                                tvEdit.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        String error = jsonObject.getString("error");
                        tools.showToastMessage(error);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks success or error, only prints the
                    // exception.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (isAdded())
                cShowProgress.hideProgress();
                // A 403 response fails silently apart from hiding progress; any other failure is
                // logged and shows an error toast.
                if (statusCode != 403) {
                    Tools.debugThrowable(error);
                    if (responseBody != null) {
                        Tools.debugResponse(new String(responseBody));
                    }
                    tools.showToastMessage(getString(R.string.error));
                }
            }
        });
    }

    @Override
    public void OnBackButtonPressed() {
        // Reacts to the host activity's back button exactly as the toolbar back icon does.
        backAction();
    }
}
