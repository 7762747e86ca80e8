package com.ixnobex.developer.idcard.fragments;

import android.content.Intent;
import android.location.Location;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnobex.developer.idcard.ActivityHome;
import com.ixnobex.developer.idcard.ActivityLocation;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.adapter.AdapterDiscounts;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;
import com.ixnobex.developer.idcard.model.Category;
import com.ixnobex.developer.idcard.model.Discounts;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is responsible for Fetching the records of Discounts based on Discounts Api.
 */

public class FragmentDiscounts extends Fragment implements RecyclerCallBacks, AdapterDiscounts.RecyclerCall {

    /**
     * Always assigned in findViews before any request is started, because the response handlers
     * call it without a null check.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView discountsListView;

    private AdapterDiscounts adapter;

    private LocationServiceHandler mLocationHandler;

    private ImageView imgLocation;

    private String title;

    private TextView pageTitle;

    private RelativeLayout layoutLocation;

    private Category categoryFilter;

    /**
     * This flag is used to prevent the simultaneous requests to be made while one request is in pending.
     */
    private boolean requestInProgress = false;

    /**
     * This flag is used to determine if the calling Fragment is Home Fragment or not.
     */
    boolean isHome = false;

    /**
     * This flag is used to keep track of the pages being loaded through paging from Api.
     */
    private int nextPageNumber = 0;

    /**
     * This variable is used variable to store the name of the selected Region.
     */
    private String myRegionName = "";

    /**
     * This variable is used to store the id of the selected Region.
     */
    private int myRegionId = 0;

    /**
     * This variable is to determine the mode of the calling Request, either it's State-Mode or Region-Mode.
     */
    private boolean mode = false;

    /**
     * Created the collection-list of all the retrieved records in this modin.
     */
    private ArrayList<Discounts> discountsCollection = new ArrayList<>();

    // Variable to receive the hardcoded State's Id from Setting Fragment.
    private int stateIdFromSettings = -1;

    // Variable to receive the hardcoded Region's Id from Setting Fragment.
    private int regionIdFromSettings = -1;

    /**
     * Call for Discounts near the current location, or under a category in a State or Region.
     *
     * @param modeFlag Mode of the calling request.
     * @param fromHome true when called from Home Fragment; then only the nearby discounts are requested.
     */
    void getNearByDiscounts(boolean modeFlag, boolean fromHome) {
        // Both preferences use the text "no-data" to mean "not set". The header choice below
        // compares against that value.
        String userAuthKey = IdCard.getpreference("user_authentication_key");
        String userEmail = IdCard.getpreference("user_email_adddress");

        String url = "https://staging.backend.example/api/locs/locations_near_me.json";
        RequestParams params = new RequestParams();

        // Without a location permission or a fix, the server gets 0.0/0.0 as the position, not an
        // omitted parameter.
        if (Const.canGetLocation()) {
            Location location = mLocationHandler.getCurrentLocation();
            if (location != null) {
                params.put("lat", location.getLatitude());
                params.put("lng", location.getLongitude());
            } else {

                params.put("lat", 0.0);
                params.put("lng", 0.0);

            }
        } else {

            params.put("lat", 0.0);
            params.put("lng", 0.0);
        }

        // Send to Next Page Number.
        params.put("page", nextPageNumber);

        // Home requests send only lat, lng and page to the near-me endpoint. The category and
        // region parameters below are never added for them.
        if (!fromHome) {
            // Applying check, Home Fragment doesn't contain the Categories.
            if (categoryFilter != null) {
                params.put("category_id", categoryFilter.getId());
            } else {
                // With no category argument, category "1" is sent as a string rather than an int.
                params.put("category_id", "1");    // Hardcoding the Category id to 1
            }

            // The state endpoint is used only when a state came from settings and the settings
            // region is exactly 0. Otherwise the region endpoint is called with myRegionId, which
            // may still be the -555 default or a value updated from the last response.
            if (stateIdFromSettings != -1 && regionIdFromSettings == 0) {
                // Store the Available States from applied filter in Setting-Fragment.
                params.put("state_id", stateIdFromSettings);
                url = "https://staging.backend.example/api/locs/locations_in_state_under_category.json";
            } else {
                // Call Region Api.
                params.put("region_id", myRegionId);
                url = "https://staging.backend.example/api/locs/locations_in_region_under_category.json";
            }
        }

        // A new client is built for every call, so the headers below apply to this request only.
        AsyncHttpClient client = new AsyncHttpClient();
        // A signed-in user is identified by token plus phone header. Otherwise the device's
        // ANDROID_ID is sent instead.
        if (!userAuthKey.equals("no-data")) {
            client.addHeader("X-User-Token", userAuthKey);
            if (!userEmail.equals("no-data")) {
                client.addHeader("X-User-Phone", userEmail);
            }
        } else {
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            client.addHeader("X-Device-id", android_id);
        }
        // Only the ISO language code is sent, e.g. "en" for an en_US locale, not the full locale
        // tag.
        String languageToLoad = Locale.getDefault().getLanguage();
        client.addHeader("Accept-Language", languageToLoad);

        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The scroll listener has usually set this already; setting it here also covers
                // calls made from onActivityCreated.
                requestInProgress = true;
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    // The busy flag is cleared only after parsing and the adapter refresh have
                    // finished. This keeps a scroll event fired mid-update from starting another
                    // page.
                    processDiscounts(new String(responseBody));
                }
                mSwipeRefreshLayout.setRefreshing(false);
                requestInProgress = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                    JSONObject mainObject = null;
                    try {
                        String jsonData = new String(responseBody);
                        mainObject = new JSONObject(jsonData);

                        // The refresh indicator below is still updated after the fragment is
                        // detached. Only the toast is guarded.
                        if (isAdded()) {
                            Toast.makeText(IdCard.AppInstance, mainObject.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Tools.debugThrowable(error);
                mSwipeRefreshLayout.setRefreshing(false);
                requestInProgress = false;

            }
        });
    }

    /**
     * Parse the retrieved data.
     *
     * @param result Response from the server.
     */
    void processDiscounts(String result) {

        try {
            JSONObject mainObject = new JSONObject(result);

            JSONArray discountsArray = mainObject.getJSONArray("discounts");

            // The page counter advances only on a non-empty page. An empty page leaves it
            // unchanged, so the next scroll to the end asks for the same page again.
            if (discountsArray.length() > 0) {

                // Add it this Collection.
                ArrayList<Discounts> tempDiscountList = parseDiscounts(discountsArray);

                try {
                    JSONObject jObjectRegion = mainObject.getJSONObject("region");
                    // These locals shadow the fields; setRegion is what stores them. Later page
                    // requests then use the server's region id.
                    int myRegionId = jObjectRegion.getInt("id");
                    String myRegionName = jObjectRegion.getString("name");

                    setRegion(myRegionName, myRegionId);

                } catch (JSONException ex) {
                    // The region is optional in the response.
                }
                // Appended, not replaced: pages accumulate until a pull-to-refresh clears the
                // list.
                discountsCollection.addAll(tempDiscountList);
                // Increase the Next Page Number.
                nextPageNumber++;
            } else {

                // "No results" is shown only for an empty first page, not when a later page comes
                // back empty.
                if (nextPageNumber == 0) {
                    if (isAdded()) {
                        Toast.makeText(IdCard.AppInstance, getString(R.string.no_results), Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Called even for an empty page, so a refresh that cleared the list still redraws.
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            // Malformed responses are ignored.
        }
    }

    /**
     * To set the region information for Region-Mode call from Api.
     *
     * @param _myRegionName Name of the Region retrieved from Api.
     * @param _myRegionId   Id of the Region retrieved from Api.
     */
    private void setRegion(String _myRegionName, int _myRegionId) {
        myRegionName = _myRegionName;
        myRegionId = _myRegionId;
    }

    /**
     * Extract the Data from Parsed JSONArray object.
     *
     * @param discountsArray [JSONArray] object is received.
     * @return [ArrayList] of parsed Data.
     */
    private ArrayList<Discounts> parseDiscounts(JSONArray discountsArray) {

        // Blank Collection is initiated on each call.
        ArrayList<Discounts> tempList = new ArrayList<>();
        // A missing or mistyped required key stops the loop. Entries parsed before it are still
        // returned, so a partial page is appended.
        try {
            for (int i = 0; i < discountsArray.length(); i++) {
                JSONObject discountObject = discountsArray.getJSONObject(i);

                String name = discountObject.getString("name");

                int id = discountObject.getInt("id");

                String street_address = discountObject.getString("street_address");

                String secondary_address = discountObject.getString("secondary_address");

                String city = discountObject.getString("city");

                String state = discountObject.getString("state");

                String postal_code = discountObject.getString("postal_code");

                String country = discountObject.getString("country");

                String phone = discountObject.getString("phone");

                double latitude = discountObject.getDouble("latitude");

                double longitude = discountObject.getDouble("longitude");

                double distance = discountObject.getDouble("distance");

                String website = discountObject.getString("website");

                String discount = discountObject.getString("discount");

                String disclaimer = discountObject.getString("disclaimer");

                String logo_url = discountObject.getString("logo_url");

                String banner_url = discountObject.getString("banner_url");

                String isFavorite = discountObject.getString("favorite");

                // can_check_in may be missing from the response.
                boolean canCheckIn;
                // can_check_in is the only optional key per entry and defaults to false.
                try {
                     canCheckIn = discountObject.getBoolean("can_check_in");

                } catch (JSONException ex){
                    Log.e("Discounts", "can_check_in  value not present");
                    canCheckIn = false;
                }

                JSONArray categoriesList = discountObject.getJSONArray("categories");
                String categoryNames = "";
                // Names are joined with ", ", e.g. ["Food","Travel"] gives "Food, Travel". A JSON
                // null comes back from getString as "null", so ["Food", null] ends as "Food, ".
                for (int j = 0; j < categoriesList.length(); j++) {
                    if (categoriesList.length() == 1) {
                        categoryNames = categoryNames + categoriesList.getString(j);
                    } else {

                        if (j != categoriesList.length() - 1) {
                            categoryNames = categoryNames + categoriesList.getString(j) + ", ";
                        } else {
                            categoryNames = categoryNames + categoriesList.getString(j);
                        }
                    }
                    // Remove if any "null" values is present.
                    categoryNames = categoryNames.replaceAll("null", "");
                }

                Discounts singleObject = new Discounts(name, id, street_address, secondary_address,
                        city, state, postal_code, country, phone, latitude, longitude, distance,
                        website, discount, disclaimer, logo_url, banner_url, categoryNames, false, false, isFavorite, canCheckIn);

                tempList.add(singleObject);
            }
        } catch (JSONException e) {
            if (isAdded())
                Toast.makeText(IdCard.AppInstance, "Received invalid data from server.", Toast.LENGTH_SHORT).show();
        }
        return tempList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment's own layout is inflated without a parent.
        View mainView = inflater.inflate(R.layout.fragment_home_discounts, null);

        findViews(mainView);

        // Obtained before onActivityCreated issues the first request, which reads the location
        // through it.
        mLocationHandler = LocationServiceHandler.getInstance(getActivity());
        // Set the Fragment Title based on Categories.
        getActivity().setTitle(title);

        // Applying check, Home Fragment doesn't contain the Categories.
        if (categoryFilter != null) {
            pageTitle.setText(categoryFilter.getTitle());
            // The location row is hidden in both branches.
            layoutLocation.setVisibility(View.GONE);
        } else {
            pageTitle.setText(getString(R.string.discount_near_me));
            layoutLocation.setVisibility(View.GONE);
        }

        adapter = new AdapterDiscounts(discountsCollection, IdCard.AppInstance);
        adapter.setRecyclerCallBacks(this);

        adapter.setRecyclerCall(this);

        discountsListView.setAdapter(adapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running request is ignored rather than queued.
                if (requestInProgress == false) {

                    // For refresh, we have to set the Next Page Number to 0 again
                    nextPageNumber = 0;

                    /**
                     * Clear the collection and the view pool of the Recycler View before reloading.
                     */
                    discountsCollection.clear();
                    // Clearing the pool discards row views still bound to the old data before the
                    // list is reloaded from page 0.
                    discountsListView.getRecycledViewPool().clear();
                    adapter.notifyDataSetChanged();
                    getNearByDiscounts(mode, isHome);
                }
            }
        });

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        discountsListView.setLayoutManager(llm);

        /**
         * To load the paging on scroll based on Api.
         */
        discountsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls are checked. More is loaded when the last visible row
                // reaches the end. Example: 10 items, first visible at 6, 4 children gives 6 + 4
                // >= 10.
                if (dy > 0) // check for scroll down
                {
                    int visibleItemCount = llm.getChildCount();
                    int totalItemCount = llm.getItemCount();
                    int pastVisiblesItems = llm.findFirstVisibleItemPosition();
                    // Load the next page once the end of the list is reached.
                    if (!requestInProgress && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Set right away so further scroll callbacks before onStart cannot queue a
                        // second request for the same page.
                        requestInProgress = true;
                        // Start calling next request based on StateMode or RegionMode.
                        if (myRegionId == -555) {
                            getNearByDiscounts(false, isHome);
                        } else {
                            getNearByDiscounts(true, isHome);
                        }

                    }
                }
            }
        });

        return mainView;
    }

    void findViews(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout);
        discountsListView = (RecyclerView) v.findViewById(R.id.discount_list);
        // The list's own size does not depend on its adapter contents.
        discountsListView.setHasFixedSize(true);
        pageTitle = (TextView) v.findViewById(R.id.title);
        imgLocation = (ImageView) v.findViewById(R.id.imgLocation);
        layoutLocation = (RelativeLayout) v.findViewById(R.id.yourLocation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs arguments to be set. With an empty bundle nothing is read, title stays null and
        // the field defaults are used.
        if (!getArguments().isEmpty()) {
            // Unpack the Serializable stored into Bundle to get the Category information and set it to the Fragment Title.
            categoryFilter = (Category) getArguments().getSerializable("data");
            // Process the other Arguments.
            processArguments();

            if (categoryFilter == null) {
                title = getString(R.string.discount_near_me);
            } else {
                title = categoryFilter.getTitle();
            }
        }

        // The options menu is enabled only for the uncategorised near-me list.
        if (categoryFilter != null) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }
    }

    /**
     * To process the arguments received from its previous Fragment (Home or Category Fragment).
     */
    void processArguments() {
        // Defaults: -555 means no region, and -1 means no state or region chosen in settings.
        myRegionId = getArguments().getInt("regionId", -555);
        mode = getArguments().getBoolean("mode", false);
        myRegionName = getArguments().getString("regionName");
        isHome = getArguments().getBoolean("coming_from_home", false);
        stateIdFromSettings = getArguments().getInt("available_state_id", -1);
        regionIdFromSettings = getArguments().getInt("available_region_id", -1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity's shared map button is shown only for the uncategorised list.
        if (categoryFilter != null) {
            ActivityHome.emptyImg.setVisibility(View.GONE);
        } else {
            ActivityHome.emptyImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetches only when nothing is loaded yet. Coming back from the back stack with the list
        // kept shows it without a new request.
        if (discountsCollection.size() <= 0) {
            if (myRegionId == -555) {
                getNearByDiscounts(false, isHome);
            } else {
                getNearByDiscounts(true, isHome);
            }
        }

        // To pass the Map Button to this Fragment.
        ActivityHome.emptyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The map opens only when there is at least one discount. The whole loaded list is
                // passed as a Serializable extra.
                if (discountsCollection != null && discountsCollection.size() > 0) {

                    if (Tools.checkPlayServices()) {
                        // Launch the map only if Play Services are available.
                        Log.d("Map button : ", "Tapped map button from Fragment Discounts");
                        Intent intent = new Intent(getActivity(), ActivityLocation.class);
                        intent.putExtra("maptype", 204);
                        intent.putExtra("data", discountsCollection);
                        startActivity(intent);
                    }

                }
            }
        });

        imgLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentCategory category = new FragmentCategory();
                Bundle data = new Bundle();
                data.putBoolean("mode", mode);
                data.putBoolean("coming_from_home_and_button", true);
                // Region details are forwarded only when a region id is known.
                if (myRegionId != -555) {
                    data.putInt("regionId", myRegionId);
                    data.putString("regionName", myRegionName);
                }
                category.setArguments(data);
                replaceFragment(category);
            }
        });
    }

    @Override
    public void recyclerOnItemClicked(int position) {
        // Rejects negative positions, e.g. a row no longer bound to the adapter.
        if (discountsCollection.size() > 0 && position > -1) {
            FragmentDetail fragmentDetail = new FragmentDetail();
            Bundle data = new Bundle();
            data.putSerializable("data", discountsCollection.get(position));
            fragmentDetail.setArguments(data);
            replaceFragment(fragmentDetail);
        }

    }

    /**
     * Replaces the content of home_frame and names the back-stack entry after the fragment's
     * class.
     */
    private void replaceFragment(Fragment fragmentInit) {
        try {
            String backStateName = fragmentInit.getClass().getName();

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_frame, fragmentInit);
            transaction.addToBackStack(backStateName);
            // Does not throw once the activity has saved its state, but then the change may be
            // lost on restore.
            transaction.commitAllowingStateLoss();

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            if (isAdded())
                Toast.makeText(IdCard.AppInstance, getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setOnClick(int position) {
        // Same navigation as recyclerOnItemClicked, reached through the adapter's other callback.
        if (discountsCollection.size() > 0 && position > -1) {
            FragmentDetail fragmentDetail = new FragmentDetail();
            Bundle data = new Bundle();
            data.putSerializable("data", discountsCollection.get(position));
            fragmentDetail.setArguments(data);
            replaceFragment(fragmentDetail);
        }
    }
}
