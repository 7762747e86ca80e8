/*
 * Shows a list of categories for one region or one state, fetched over HTTP, and opens a discounts
 * screen when a category is tapped. onCreateView reads the fragment arguments and a stored state
 * preference, builds the list UI, then searchCategoriesLogic chooses a region request, a state
 * request, or a jump to the region picker. Each request calls loadCategories, which sends the
 * location and auth headers; its handler parses the JSON into allCategory, copies it into
 * allCategoryList plus one trailing flagged entry, and refreshes the adapter. The fields
 * pageCount, loading and the region values are shared between the request callbacks and the rest
 * of the fragment.
 */
package com.ixnobex.developer.idcard.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnobex.developer.idcard.ActivityHome;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.adapter.AdapterDiscounts;
import com.ixnobex.developer.idcard.adapter.AdapterHomeCategory;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;
import com.ixnobex.developer.idcard.model.Category;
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

public class FragmentCategory extends Fragment implements RecyclerCallBacks, AdapterDiscounts.RecyclerCall {
    /**
     * Prefix for the log line that reports which region and state ids each request uses.
     */
    private final String _TAG = "FragmentCategory ";
    SwipeRefreshLayout mSwipeRefreshLayout;
    ArrayList<Category> allCategory;
    ArrayList<Category> allCategoryList;
    RecyclerView recList;
    ImageView imgLocation;
    Tools tools;
    String regionName;
    int regionId;
    AdapterHomeCategory adapter;
    ContentReplace cr;
    CShowProgress cShowProgress;
    /**
     * The request start callback increments this, and a non-paged parse sets it back to 0. For
     * example, a fresh load goes 0 → 1 in onStart and back to 0 in parse.
     */
    int pageCount = 0;
    /**
     * Read from the arguments and only passed on unchanged to the discounts fragment.
     */
    boolean mode = true;
    int categoryid = -1;
    /**
     * Set true when each request starts; the scroll listener clears it once the end of the list is
     * on screen.
     */
    private boolean loading = true;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    private LocationServiceHandler mLocationHandler;
    AdapterDiscounts adapterDiscounts;
    /**
     * Read by setOnClick; while it is empty, that method does nothing.
     */
    ArrayList<Discounts> discountsCollection = new ArrayList<>();
    private boolean isFromHome = false;
    private boolean isCategorySearch = false;
    /**
     * A value of -1 means no region came from the settings, 0 means "whole selected state", and
     * any other value is a region id.
     */
    int regionIdFromSettings = -1;
    private int stateIdFromSettings = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The home activity's static empty-state image is hidden every time this fragment resumes.
        ActivityHome.emptyImg.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_category, null);
        cShowProgress = CShowProgress.getInstance();

        // The fragment must be created with an arguments bundle, because isEmpty is called on it
        // directly. When the bundle is empty, every field keeps its default.
        if (!getArguments().isEmpty()) {
            regionName = getArguments().getString("regionName", null);
            // The default -555 tells loadCategories to send the device or last known coordinates.
            regionId = getArguments().getInt("regionId", -555);
            mode = getArguments().getBoolean("mode", true);
            categoryid = getArguments().getInt("category_id_received", -1);
            isFromHome = getArguments().getBoolean("coming_from_home_and_button", false);
            isCategorySearch = getArguments().getBoolean("search_categories", false);
            regionIdFromSettings = getArguments().getInt("user_provided_region", -1);

            // The state id comes from preferences, not arguments, and is read only when arguments
            // were given.
            stateIdFromSettings = IdCard.getpreferenceInt("state_selected_by_user");
        }
        getActivity().invalidateOptionsMenu();

        allCategory = new ArrayList<>();
        allCategoryList = new ArrayList<>();

        cr = new ContentReplace();
        tools = new Tools(IdCard.AppInstance);

        getActivity().setTitle(getString(R.string.catogeries));
        mLocationHandler = LocationServiceHandler.getInstance(getActivity());
        // initiateUi must run first, because loadCategories attaches its adapter to recList.
        initiateUi(rootView);
        searchCategoriesLogic();
        return rootView;
    }

    private void initiateUi(View rootView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        recList = (RecyclerView) rootView.findViewById(R.id.discount_list);
        imgLocation = (ImageView) rootView.findViewById(R.id.imgLocation);
        recList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchCategoriesLogic();
            }
        });
        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // With 5 rows visible, the first visible at position 15 and 20 in total, 5 + 15 ≥
                // 20, so loading becomes false. Here that only logs; no further page is requested
                // from this listener.
                visibleItemCount = llm.getChildCount();
                totalItemCount = llm.getItemCount();
                pastVisiblesItems = llm.findFirstVisibleItemPosition();

                if (loading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        Log.v("...", "Last Item Wow !");
                    }
                }
            }
        });

    }


    private void searchCategoriesLogic() {// This method will execute the logic involving the category search and load the required result.
        // Settings or region-picker input takes priority over the search flag.
        if (regionIdFromSettings != -1) {// if the region id was provided by the user navigating through the settings menu or region selection option.
            if (regionIdFromSettings == 0)// region id 0 means we will load the categories of the selected state.
                loadCategoriesAll(regionIdFromSettings, stateIdFromSettings);
            else// here the region id is set and we load the categories of that region.
                loadCategories(regionIdFromSettings);
        } else {
            // This branch is used when no region came from settings.
            if (isCategorySearch) {// here other screens have opened this fragment with the search_categories key set to true in the fragment arguments
                loadCategories(regionId);// this will give us the categories of the region passed as the regionId argument.
            } else {
                replaceFragment(new FragmentCountries());// the user has not selected any region, so navigate to the region selection fragment first.
            }
        }

    }

    /**
     * The state parameter is not used directly; passing useStateId true makes loadCategories send
     * the stateIdFromSettings field instead.
     */
    private void loadCategoriesAll(int regionIdFromSettings, int stateIdFromSettings) {
        loadCategories(regionIdFromSettings, false, true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This only warns; the request started in onCreateView goes ahead regardless.
        if (!tools.isConnectedToInternet()) {
            tools.showToastMessage(getString(R.string.network_error));
        }

        imgLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentCountries());
            }
        });
    }

    private void replaceFragment(Fragment fragment) {
        // Skipped when the fragment is detached. A commit after state was saved throws
        // IllegalStateException, which is caught and printed.
        if (isAdded()) {
            try {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.home_frame, fragment);
                transaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadCategories(int regionid) {
        loadCategories(regionid, false, false);
    }

    /**
     * isLoadMore marks a paged request: it sends "page" and keeps earlier rows. useStateId
     * switches to the state endpoint and sends the stored state id instead of region_id.
     */
    private void loadCategories(int regionId, boolean isLoadMore, boolean useStateId) {
        // A new adapter is built on each call, but it is bound to the same allCategoryList, which
        // parse later fills in place.
        adapter = new AdapterHomeCategory(allCategoryList, getActivity());
        adapter.setCallBacks(FragmentCategory.this);
        recList.setAdapter(adapter);
        RequestParams params = new RequestParams();
        if (isLoadMore)
            params.put("page", pageCount);
        double latitude = 0, longitude = 0;
        // Coordinates are filled only for the -555 "no region" id; every other id sends lat and
        // lng as 0.
        if (regionId == -555) {
            // The live location is used when location is available; otherwise the coordinates
            // saved in preferences are used, where "no-data" means none and gives 0, 0.
            if (Const.canGetLocation()) {
                Location location = mLocationHandler.getCurrentLocation();
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            } else {
                String lat = IdCard.getpreference("last_known_user_location_lat");
                String lon = IdCard.getpreference("last_known_user_location_lng");

                if (lat.equals("no-data") || lon.equals("no-data")) {
                    latitude = 0;
                    longitude = 0;
                } else {
                    latitude = Double.parseDouble(lat);
                    longitude = Double.parseDouble(lon);
                }
            }
        }
        params.put("lat", latitude);
        params.put("lng", longitude);

        final String api;
        // The two endpoints take different id keys: region_id for the region endpoint, state_id
        // for the state endpoint.
        if (!useStateId) {
            params.put("region_id", regionId);
            api = "https://api.company.example/api/locs/categories_by_region.json";
        } else {
            params.put("state_id", stateIdFromSettings);
            api = "https://api.company.example/api/locs/categories_by_state.json";
        }

        Log.e(_TAG, " region id " + regionId + " state id " + stateIdFromSettings);
        String VISITORS_TOKEN_KEY = "X-User-Token";
        String USER_PHONE = "X-User-Phone";
        // The token header is sent only when a key is stored, and the phone header only when both
        // the token and the phone value are stored.
        String AUTHENTICATION_KEY_VATAB = IdCard.getpreference("user_authentication_key");
        String PHONE_NUMBER_KEY = IdCard.getpreference("user_email_adddress");
        AsyncHttpClient client = new AsyncHttpClient();
        if (!AUTHENTICATION_KEY_VATAB.equals("no-data")) {
            client.addHeader(VISITORS_TOKEN_KEY, AUTHENTICATION_KEY_VATAB);
            if (!PHONE_NUMBER_KEY.equals("no-data")) {
                client.addHeader(USER_PHONE, PHONE_NUMBER_KEY);
            }
        }
        // The server receives the bare language code of the device locale, for example "en".
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        client.get(api, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (getActivity() != null)
                    cShowProgress.showProgress(getActivity(), "", true);
                // pageCount is incremented before any response arrives, so a non-paged parse
                // relies on resetting it.
                pageCount++;
                loading = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The progress dialog is hidden again without the isAdded check after parsing, so
                // a detached fragment still clears it.
                if (isAdded()) {
                    cShowProgress.hideProgress();
                }
                Tools.debugResponse(new String(responseBody));
                // parse runs even when the fragment is detached, because it updates only lists and
                // the adapter.
                parse(new String(responseBody));

                // Stops the pull-to-refresh spinner started by the swipe listener.
                mSwipeRefreshLayout.setRefreshing(false);
                cShowProgress.hideProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (isAdded()) {
                    cShowProgress.hideProgress();
                }
                Tools.debugThrowable(error);
                // A JSON error body shows its "error" text. With no body, a 500 shows a generic
                // failure message and any other status shows a retry message.
                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                    try {
                        JSONObject resp = new JSONObject(new String(responseBody));
                        if (isAdded())
                            Toast.makeText(IdCard.AppInstance, resp.getString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (statusCode == 500) {
                    if (getContext() != null && isAdded())
                        Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                } else {
                    if (getContext() != null && isAdded())
                        Toast.makeText(getContext(), getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
                }
                mSwipeRefreshLayout.setRefreshing(false);
                cShowProgress.hideProgress();
            }

            private void parse(String s) {
                try {
                    // A fresh load replaces earlier rows, while a paged load appends to them.
                    if (!isLoadMore) {
                        pageCount = 0;
                        allCategory.clear();
                    }
                    JSONObject obj = new JSONObject(s);
                    JSONArray array = obj.getJSONArray("categories");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject categoryObject = array.getJSONObject(i);

                            int id = categoryObject.getInt("id");
                            String name = categoryObject.getString("name");
                            // org.json returns the text "null" for a JSON null, so a missing count
                            // becomes 0 instead of throwing in getInt.
                            int count = categoryObject.getString("location_count").equals("null") ? 0 : categoryObject.getInt("location_count");

                            allCategory.add(new Category(id, name, count, false));
                        }
                    } else {
                        // Because a fresh load resets pageCount to 0, the no-results toast appears
                        // only for the first page.
                        if (pageCount == 0 && isAdded()) {
                            Toast.makeText(IdCard.AppInstance, getString(R.string.no_results), Toast.LENGTH_LONG).show();
                        }
                    }

                    // The region object is optional. When it is absent, its JSONException is
                    // swallowed and the previous regionId and regionName stay.
                    try {
                        JSONObject objRegion = obj.getJSONObject("region");
                        FragmentCategory.this.regionId = objRegion.getInt("id");
                        regionName = objRegion.getString("name");
                    } catch (JSONException je) {

                    }
                } catch (Exception e) {
                    // Any other parse error is only printed, and the list below is still rebuilt
                    // from whatever allCategory holds.
                    e.printStackTrace();
                }

                // The visible list is rebuilt from allCategory with one extra entry flagged true
                // at the end. For example, 3 parsed categories give 4 adapter rows, and an empty
                // response still gives 1.
                allCategoryList.clear();
                allCategoryList.addAll(allCategory);
                allCategoryList.add(new Category(0, null, 0, true));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openDiscounts(Fragment discountsFragment, int position) {
        Bundle b = new Bundle();
        // The clicked position indexes allCategory directly, which matches the adapter rows
        // because allCategoryList begins with the same entries in the same order.
        b.putSerializable("data", allCategory.get(position));
        b.putInt("category_id_received", allCategory.get(position).getId());
        b.putString("regionName", regionName);
        b.putInt("regionId", regionId);
        // The discounts screen receives both the stored state id and the settings region id, so it
        // can repeat the same region or state choice.
        b.putInt("available_state_id", stateIdFromSettings);
        b.putInt("available_region_id", regionIdFromSettings);
        b.putBoolean("mode", mode);
        discountsFragment.setArguments(b);
        // The back stack entry is named after the fragment class, so back returns here.
        // commitAllowingStateLoss lets the switch go through even after state was saved.
        String backStateName = discountsFragment.getClass().getName();
        FragmentManager manager;
        try {
            manager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.home_frame, discountsFragment);
            ft.addToBackStack(backStateName);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }


    @Override
    public void recyclerOnItemClicked(int position) {
        openDiscounts(new FragmentDiscounts(), position);
    }

    @Override
    public void setOnClick(int position) {

        // Requires a loaded discount list and a non-negative position before opening the detail
        // screen with that entry.
        if (discountsCollection.size() > 0 && position > -1) {
            FragmentDetail fragmentDetail = new FragmentDetail();
            Bundle b = new Bundle();
            b.putSerializable("data", discountsCollection.get(position));
            fragmentDetail.setArguments(b);
            replaceFragment(fragmentDetail);
        }
    }
}
