/*
 * Shows the signed-in member's rewards and points leaders in a pull-to-refresh list. Rewards are
 * loaded from the rewards endpoint when the activity is created (only if online) and again on each
 * swipe. The response is parsed into reward and leader lists plus the member's point balance. The
 * adapter is then rebuilt and set on the RecyclerView. Tapping a row (through RecyclerCallBacks)
 * opens ActivityReward with that reward and the current balance.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityReward;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.adapter.AdapterReward;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;
import com.ixnobex.developer.idcard.model.Reward;
import com.ixnobex.developer.idcard.model.RewardPoints;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentReward extends Fragment implements RecyclerCallBacks {
    RecyclerView recList;
    /**
     * Holds the rewards from the last fully parsed response; null until the first success.
     * recyclerOnItemClicked indexes it by adapter position.
     */
    ArrayList<Reward> listRewards;
    AdapterReward adapter;
    /**
     * Scratch values, rewritten on every scroll event by the scroll listener.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    Tools tools;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Starts true and is cleared the first time the last item comes into view; after that the
     * end-of-list check in onScrolled no longer runs.
     */
    private boolean loading = true;
    ArrayList<RewardPoints> rewardPoints;
    /**
     * Member's balance from the last parsed response; passed both to the adapter and to
     * ActivityReward as "myPoint".
     */
    int availablePoints = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewd, null);
        tools = new Tools(getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

        recList = (RecyclerView) view.findViewById(R.id.discount_list);
        recList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // The last item is in view when first visible position plus visible child count reaches
        // the item count. Example: 3 visible rows starting at position 7 of 10 items gives 7 + 3 =
        // 10, which is at least 10.
        recList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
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
        // A swipe issues a fresh request; the spinner is switched off again by onSuccess or
        // onFailure.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRewards();
            }
        });

        view.findViewById(R.id.img_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no connection nothing is requested, and the list stays empty until the user pulls
        // to refresh.
        if (tools.isConnectedToInternet()) {
            loadRewards();
        }
    }

    @Override
    public void onResume() {
        ((MainActivity) getActivity()).setBadge(true);
        super.onResume();
    }

    private void loadRewards() {
        // available_points is the signed-in member's, so the request carries the stored token and
        // phone, as the winners request does.
        AsyncHttpClient client = new AsyncHttpClient();
        // Headers are added only when the stored value is not the "no-data" marker. The phone
        // header is sent only together with the token.
        if (!IdCard.getpreference("user_authentication_key").equals("no-data")) {
            client.addHeader("X-User-Token", IdCard.getpreference("user_authentication_key"));
            if (!IdCard.getpreference("user_email_adddress").equals("no-data")) {
                client.addHeader("X-User-Phone", IdCard.getpreference("user_email_adddress"));
            }
        }
        client.get("https://api.sample-host.example/api/rewards.json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Runs before the request goes out, so the refresh spinner also shows for the
                // first automatic load, not just after a swipe.
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Tools.debugResponse(new String(responseBody));
                Log.d("idcard", "" + new String(responseBody));
                // Parsing runs on the handler's callback, and parse touches views directly; the
                // spinner is stopped after the adapter swap.
                parse(new String(responseBody));
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Tools.debugThrowable(error);
                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                }
                // On failure the previous list and points are left unchanged; only the spinner is
                // stopped.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // The lists and points are read into locals. If a key is missing or has the wrong
            // type, parsing stops partway and the old adapter, with the fields it was built
            // from, stays on screen. Fields and adapter are swapped only after the whole body
            // parses.
            private void parse(String body) {
                ArrayList<Reward> rewards = new ArrayList<>();
                ArrayList<RewardPoints> leaders = new ArrayList<>();
                try {
                    JSONObject mainObject = new JSONObject(body.trim());
                    // Read first, so a body without an integer "available_points" aborts before
                    // either list is touched.
                    int points = mainObject.getInt("available_points");

                    JSONArray leaderArray = mainObject.getJSONArray("leaders");
                    // Each leader needs integer "id" and "available_points" and string "email" and
                    // "nickname". Empty "leaders" gives an empty list, and the adapter is still
                    // rebuilt.
                    for (int i = 0; i < leaderArray.length(); i++) {
                        JSONObject obj = leaderArray.getJSONObject(i);
                        int leaderId = obj.getInt("id");
                        String leaderEmail = obj.getString("email");
                        int leaderPoint = obj.getInt("available_points");
                        String leaderNickName = obj.getString("nickname");
                        leaders.add(new RewardPoints(leaderId, leaderEmail, leaderPoint, leaderNickName));
                    }

                    JSONArray array = mainObject.getJSONArray("rewards");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        int disId = obj.getInt("id");
                        String disName = obj.getString("name");
                        // getString also accepts a JSON number and returns its text, so "points"
                        // and "inventory" reach Reward as strings either way.
                        String disPoints = obj.getString("points");
                        String disDetail = obj.getString("detail");
                        String disPhotoUrl = obj.getString("photo_url");
                        String disBannerUrl = obj.getString("banner_url");
                        String disInventory = obj.getString("inventory");
                        rewards.add(new Reward(disId, disName, disPoints, disDetail, disPhotoUrl, disBannerUrl, disInventory));
                    }
                    listRewards = rewards;
                    rewardPoints = leaders;
                    availablePoints = points;
                    Log.d("idcard", "" + listRewards.size());
                    Log.d("idcard", "" + rewardPoints.size());
                    // A new adapter is built on every successful load rather than updating the old
                    // one, and the callback must be re-attached each time. Example: 120 points, 2
                    // leaders and 5 rewards produce an adapter over those 5 rows with 120 as the
                    // balance.
                    adapter = new AdapterReward(listRewards, rewardPoints, availablePoints, getActivity());
                    adapter.setRecyclerCallBacks(FragmentReward.this);
                    recList.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void info() {
        // Static explanation text from resources; the dialog only has a dismissing OK button.
        String body = getResources().getString(R.string.reward_info);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.about_rewards))
                .setMessage(body)
                .setNegativeButton(getString(R.string.ok), null);
        alertDialog.show();

    }

    @Override
    public void recyclerOnItemClicked(int position) {
        Intent intent = new Intent(getActivity(), ActivityReward.class);
        Bundle bundle = new Bundle();
        bundle.putInt("myPoint", availablePoints);
        // position comes from the adapter built over listRewards, so it indexes the same list.
        // Reward must be Serializable for putSerializable.
        bundle.putSerializable("data", listRewards.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }


}
