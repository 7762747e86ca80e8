/*
 * Runs a paged store search: every edit or keyboard search action in the text field sends an HTTP
 * GET carrying the query, page number, the last stored coordinates and, when stored, the user's
 * token headers. JSON replies are parsed into searchList, which the adapter shows through the same
 * list instance. Scrolling to the end asks for the next page, and a swipe refresh starts again at
 * page 0. nextPageNumber, requestInProgress and lastQueryString are shared by the listeners and
 * the response handler to keep pages in order and to drop replies to stale queries. Tapping a
 * result opens a detail screen with that entry.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnobex.developer.idcard.ActivityFavorites;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.adapter.AdapterSearch;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;
import com.ixnobex.developer.idcard.model.Discounts;
import com.ixnobex.developer.idcard.ui.ClearableEditText;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearch extends Fragment implements RecyclerCallBacks {

    /**
     * The adapter holds this same list, so every change here must be followed by a
     * notifyDataSetChanged call to reach the screen.
     */
    final ArrayList<Discounts> searchList = new ArrayList<>();
    AdapterSearch adapter;
    ClearableEditText edt_search;
    View l_empty;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView recList;
    Tools tools;
    /**
     * Set while a request is in flight, and also just before the scroll listener starts one, so
     * that scroll and refresh events do not start a second request for the same page.
     */
    boolean requestInProgress = false;
    /**
     * The page the next request will ask for; it rises only after a non-empty page has been
     * parsed, and drops back to 0 on refresh, on a blank query or when the query text changes.
     */
    int nextPageNumber = 0;
    /**
     * The query of the current result list; comparing it with a new query tells whether the list
     * and paging must be reset.
     */
    String lastQueryString;
    int totalItemCount, visibleItemCount, pastVisiblesItems;
    private boolean loading = true;
    private LocationServiceHandler mLocationHandler;

    public FragmentSearch() {
    }

    /**
     * Sorts in place by shop name and, for equal names, by ascending distance.
     */
    private static void order(ArrayList<Discounts> discounts) {
        Collections.sort(discounts, new Comparator<Discounts>() {
            @Override
            public int compare(Discounts lhs, Discounts rhs) {

                int compareName = lhs.getShopName().compareTo(rhs.getShopName());

                if (compareName != 0)
                    return compareName;

                return ((Double) lhs.getDistance()).compareTo(rhs.getDistance());

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.search));
        // Inflated with no parent; the returned view is attached by the fragment manager.
        View view = inflater.inflate(R.layout.fragment_search, null);

        ImageView back_button_search = (ImageView) view.findViewById(R.id.back_button_search);
        back_button_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The stored value is read and then cleared, so it steers only this one back
                    // navigation; 100 and 101 open the main screen with tab_con 2, 103 with
                    // tab_con 0, and any other value sends no tab extra.
                    int whichActivity = IdCard.getpreferenceInt("which_activity");
                    IdCard.clearPreference("which_activity");
                    if (whichActivity == 100) {
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("tab_con", 2);
                        startActivity(i);
                        getActivity().finish();
                    } else if (whichActivity == 101) {
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("tab_con", 2);
                        startActivity(i);
                        getActivity().finish();
                    } else if (whichActivity == 103) {
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("tab_con", 0);
                        startActivity(i);
                        getActivity().finish();
                    } else {
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        getActivity().finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        l_empty = (View) view.findViewById(R.id.l_empty);
        edt_search = (ClearableEditText) view.findViewById(R.id.edt_search);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

        recList = (RecyclerView) view.findViewById(R.id.discount_list);
        recList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Gives getDistance a current position for each parsed result.
        mLocationHandler = LocationServiceHandler.getInstance(getActivity());

        adapter = new AdapterSearch(searchList, getActivity());
        adapter.setRecyclerCallBacks(this);

        recList.setAdapter(adapter);
        recList.setLayoutManager(llm);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored while a request is running; otherwise the list, the recycled views and
                // the page counter are reset before page 0 is fetched again.
                if (!requestInProgress) {
                    nextPageNumber = 0;
                    searchList.clear();
                    recList.getRecycledViewPool().clear();
                    adapter.notifyDataSetChanged();
                    loading = false;
                    getSearch();
                }
            }
        });

        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward ones are ignored.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = llm.getChildCount();
                    int totalItemCount = llm.getItemCount();
                    int pastVisiblesItems = llm.findFirstVisibleItemPosition();
                    if (!requestInProgress) {
                        // Fires when the last visible row is the last item: with 10 items, 6 rows
                        // on screen and the first visible at position 4, 6 + 4 = 10 >= 10, so the
                        // next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Set before the call so later scroll events skip until the response
                            // handler, or a blank query, clears it.
                            requestInProgress = true;
                            loading = false;
                            getSearch();
                        }
                    }
                }
            }
        });

        edt_search.setonafterTextChangedListner(new ClearableEditText.onafterTextChanged() {
            @Override
            public void ontextchaged() {
                // Runs on every text edit, so several requests may be in flight; the check in
                // onSuccess keeps only the reply that matches the current text and page.
                getSearch();
            }
        });

        // Set a action listener on the field
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Search action from the keyboard
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getSearch();

                    // Consume the event
                    return true;
                } else {
                    // Otherwise, return false to say that we have not handled
                    // the event
                    return false;
                }
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only dismisses focus and the keyboard; the typed text and the results stay.
                edt_search.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
            }
        });

        // Starts visible because the list is empty until a search returns.
        l_empty.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Reads the field and either starts a request for the current text or, when it is blank,
     * resets the screen without a network call.
     */
    void getSearch() {

        String query = edt_search.getText().toString();

        // A blank query sends no request; it empties the list, starts paging again at page 0,
        // clears the in-flight flag that a scroll to the end may have set, and shows the empty
        // view.
        if (!query.isEmpty() || !query.equals("")) getSearch(query);
        else {
            searchList.clear();
            nextPageNumber = 0;
            requestInProgress = false;
            // Also stops any spinner left by a request whose reply will now be dropped.
            mSwipeRefreshLayout.setRefreshing(false);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            l_empty.setVisibility(searchList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The host activity must be a MainActivity, because it is cast before setBadge(true) is
     * called.
     */
    @Override
    public void onResume() {
        ((MainActivity) getActivity()).setBadge(true);
        super.onResume();
    }

    private void getSearch(String query) {
        tools = new Tools(getActivity());

        // A request for page 0 always starts from an empty list.
        if (nextPageNumber == 0) searchList.clear();

        // The first query after start-up or a reset is just stored; a different query later throws
        // away the old pages and restarts at page 0.
        if (lastQueryString == null || lastQueryString.isEmpty()) {
            lastQueryString = query;
        } else if (!lastQueryString.equals(query)) {
            nextPageNumber = 0;
            searchList.clear();
            lastQueryString = query;
        }

        Log.d("Search", "Query  is " + query);
        Log.d("Search", "nextPageNumber is " + nextPageNumber);


        RequestParams params = new RequestParams();
        params.put("q", query);

        String auth_token = IdCard.getpreference("user_authentication_key");
        String email = IdCard.getpreference("user_email_adddress");

        AsyncHttpClient client = new AsyncHttpClient();
        // The token header is sent only when a token is stored, and the phone header only together
        // with the token.
        if (!auth_token.equals("no-data")) {
            client.addHeader("X-User-Token", auth_token);
            if (!email.equals("no-data")) {
                client.addHeader("X-User-Phone", email);
            }
        }

        // Without location access, or without a stored position, the request sends 0.0 for both
        // coordinates.
        if (Const.canGetLocation()) {
            String latitude = IdCard.getpreference("last_known_user_location_lat");
            String longitude = IdCard.getpreference("last_known_user_location_lng");
            Log.d("Search", "Latitude :- " + latitude);
            Log.d("Search", "Longitude :- " + longitude);
            if (latitude.equals("no-data") || longitude.equals("no-data")) {
                params.put("lat", 0.0);
                params.put("lng", 0.0);
            } else {
                Double lat = Double.parseDouble(latitude);
                Double lng = Double.parseDouble(longitude);
                params.put("lat", lat);
                params.put("lng", lng);
            }
        } else {
            Log.d("Search", "cannot get location");
            params.put("lat", 0.0);
            params.put("lng", 0.0);
        }
        // Copied into a final local so the reply can be matched to the page it asked for, even if
        // nextPageNumber has moved on meanwhile.
        final int page = nextPageNumber;
        params.put("page", page);
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        client.get("https://dev.discounts.example/api/locs/search.json", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Marks the request in flight for the refresh and scroll guards and shows the
                // spinner.
                requestInProgress = true;
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Tools.debugResponse(new String(response));
                Log.d("Search", new String(response));
                // A reply to an earlier query, or to a page already read, is dropped, so the
                // results of two queries never mix.
                if (query.equals(edt_search.getText().toString()) && page == nextPageNumber)
                    parse(new String(response));
                // Runs whether or not the reply was parsed, so a dropped stale reply still ends
                // the spinner and frees the guard.
                mSwipeRefreshLayout.setRefreshing(false);
                requestInProgress = false;
                loading = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Tools.debugThrowable(e);
                if (errorResponse != null) Tools.debugResponse(new String(errorResponse));
                try {
                    // The message is shown only while the fragment is attached; exceptions from
                    // getString or the toast are logged instead of crashing.
                    if (isAdded())
                        tools.showToastMessage(getString(R.string.no_results));
                } catch (NullPointerException | IllegalStateException exception) {
                    Crashlytics.logException(exception);
                }
                mSwipeRefreshLayout.setRefreshing(false);
                requestInProgress = false;
                loading = true;
            }

            // Appends one page of results to searchList; a missing required field throws
            // JSONException, which the outer catch swallows, so entries already added stay, the
            // page counter does not advance and the same page is asked for again on the next
            // scroll.
            private void parse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("discounts");

                    if (jsonArray.length() > 0) {
                        // Stays -1 for every entry when location access is off, and getDistance
                        // also returns -1 when no current position is known.
                        double distance = -1;
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonResponse = jsonArray.getJSONObject(i);

                            String shop_name = jsonResponse.getString("name");
                            int shop_id = jsonResponse.getInt("id");
                            String street_address = jsonResponse.getString("street_address");
                            String secondary_address = jsonResponse.getString("secondary_address");
                            String city = jsonResponse.getString("city");
                            String state = jsonResponse.getString("state");
                            String postal_code = jsonResponse.getString("postal_code");
                            String country = jsonResponse.getString("country");
                            String phone = jsonResponse.getString("phone");
                            double latitude = jsonResponse.getDouble("latitude");
                            double longitude = jsonResponse.getDouble("longitude");
                            if (Const.canGetLocation()) distance = getDistance(latitude, longitude);
                            boolean can_check_in;
                            // can_check_in is optional and defaults to false when the key is
                            // absent.
                            try {
                                can_check_in = jsonResponse.getBoolean("can_check_in");
                            } catch (JSONException e) {
                                can_check_in = false;
                                Log.e("Discounts", "can_check_in  value not present");
                            }
                            String website = jsonResponse.getString("website");
                            String discount = jsonResponse.getString("discount");
                            String disclaimer = jsonResponse.getString("disclaimer");
                            String logo_url = jsonResponse.getString("logo_url");
                            String banner_url = jsonResponse.getString("banner_url");
                            String favorite = jsonResponse.getString("favorite");
                            //Get category
                            JSONArray jCatergoryArray = jsonResponse.getJSONArray("categories");
                            String shop_category = "";
                            // Joins the category names with ", ": ["Food", "Retail"] gives "Food,
                            // Retail".
                            for (int k = 0; k < jCatergoryArray.length(); k++) {
                                if (jCatergoryArray.length() == 1)
                                    shop_category += jCatergoryArray.getString(k);
                                else {
                                    if (k == jCatergoryArray.length() - 1)
                                        shop_category += jCatergoryArray.getString(k);
                                    else shop_category += jCatergoryArray.getString(k) + ", ";
                                }
                                // Strips any "null" text from the joined string after each
                                // element: ["null", "Food"] becomes "null, ", then ", ", and
                                // finally ", Food".
                                shop_category = shop_category.replaceAll("null", "");
                            }

                            searchList.add(new Discounts(shop_name, shop_id, street_address, secondary_address, city, state, postal_code, country, phone, latitude, longitude, distance, website, discount, disclaimer, logo_url, banner_url, shop_category, false, false, favorite, can_check_in));
                        }
                        // Advances only when the page had results; an empty later page leaves the
                        // counter alone, so the next scroll to the end requests that page again.
                        nextPageNumber = nextPageNumber + 1;
                    } else if (nextPageNumber == 0) if (isAdded())
                        tools.showToastMessage(getString(R.string.no_results));

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so the empty view always matches the list.
                l_empty.setVisibility(searchList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Returns the distance from the current position to the given point, in the unit chosen by
     * calculateDistance, or -1 when there is no current position.
     */
    private double getDistance(double latitude, double longitude) {
        Location location = new Location("");
        Location myLocation = mLocationHandler.getCurrentLocation();
        if (myLocation == null) return -1;
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return calculateDistance(myLocation.distanceTo(location));
    }

    /**
     * Converts metres to kilometres and, unless convert_distance is set, to miles, rounded to one
     * decimal: 1609 m is 1.609 km, shown as 1.6, or 0.621 × 1.609 = 0.999, shown as 1.0 miles.
     * Locale.US keeps the decimal point parseable.
     */
    public double calculateDistance(float distanceInMetres) {
        double distanceInKm = 0.001 * distanceInMetres;
        boolean metric = IdCard.getpreferenceBoolean("convert_distance");
        if (!metric) {
            return Double.parseDouble(String.format(Locale.US, "%.1f", (0.621 * distanceInKm)));
        } else {
            return Double.parseDouble(String.format(Locale.US, "%.1f", distanceInKm));
        }
    }

    @Override
    public void recyclerOnItemClicked(int position) {
        // Ignores clicks when the list is empty or the position is negative; the chosen entry is
        // passed under the key "data".
        if (searchList.size() > 0 && position > -1) {
            Intent intent = new Intent(getActivity(), ActivityFavorites.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", searchList.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
