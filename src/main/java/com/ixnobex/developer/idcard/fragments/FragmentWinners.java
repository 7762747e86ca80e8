/*
 * Shows a list of winners, first from a cached JSON string in preferences and then from a fresh
 * network request. onCreateView wires the RecyclerView and progress helper, fills the list from
 * the "winners_json" preference, then starts the request. Both sources go through parse, which
 * fills winnersList, sorts it and saves a non-empty response back as the new cache. The progress
 * dialog is hidden once the request finishes, whichever way it ends.
 */
package com.ixnobex.developer.idcard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.adapter.AdaptorWinners;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.Winners;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWinners extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

  /**
   * Built in initiateUi over winnersList; parse refreshes it with notifyDataSetChanged.
   */
  private AdaptorWinners adaptorWinners;
  private CShowProgress cShowProgress;
  /**
   * Holds the parsed winners and is sorted in place; initiateUi replaces it with a fresh list
   * before the adapter is built.
   */
  private List<Winners> winnersList = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // initiateUi must run before the two loaders, because both use cShowProgress and
    // adaptorWinners, which are assigned there.
    View inflate = inflater.inflate(R.layout.fragment_winners, container, false);
    initiateUi(inflate);
    initWinnersData();
    getWinnersList();
    return inflate;
  }

  /**
   * Shows the progress dialog, then renders cached winners at once, so the list is filled before
   * the network reply arrives.
   */
  private void initWinnersData() {
    String winners_json = IdCard.getpreference("winners_json");
    if (getActivity() != null) {
      cShowProgress.showProgress(getActivity(), "", true);
    }
    // An empty preference or the "no-data" value means nothing has been cached yet, so nothing is
    // parsed.
    if (winners_json.isEmpty() || winners_json.equalsIgnoreCase("no-data")) {
      return;
    }
    winnersList.clear();
    parse(winners_json);

    if (isAdded()) {
      cShowProgress.hideProgress();
    }
  }

  private void initiateUi(View inflate) {
    RecyclerView recycler_view_winners = (RecyclerView) inflate
        .findViewById(R.id.recycler_view_winners);
    cShowProgress = CShowProgress.getInstance();
    winnersList = new ArrayList<>();
    adaptorWinners = new AdaptorWinners(winnersList);
    adaptorWinners.clearAdaptor();
    recycler_view_winners.setAdapter(adaptorWinners);
    recycler_view_winners.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
        LinearLayoutManager.VERTICAL, false);
    recycler_view_winners.setLayoutManager(layoutManager);

  }

  @Override
  public void OnBackButtonPressed() {
    getActivity().supportFinishAfterTransition();
    getActivity().overridePendingTransition(0, 0);
  }

  /**
   * Fetches the winners JSON over HTTP with the device language code (for example "en") as
   * Accept-Language. The token header is sent only when a key is stored, and the phone header is
   * added only inside that case.
   */
  private void getWinnersList() {
    AsyncHttpClient client = new AsyncHttpClient();
    client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
    if (!IdCard.getpreference("user_authentication_key").equals("no-data")) {
      client.addHeader("X-User-Token", IdCard.getpreference("user_authentication_key"));
      if (!IdCard.getpreference("user_email_adddress").equals("no-data")) {
        client.addHeader("X-User-Phone", IdCard.getpreference("user_email_adddress"));
      }
    }

    client.get("https://dev.sample-host.example/api/winners.json",
        new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (response != null) {
              Tools.debugResponse(new String(response));
              parse(new String(response));
            }
            if (isAdded()) {
              cShowProgress.hideProgress();
            }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
              Throwable e) {
            Tools.debugThrowable(e);
            // Only a 500 status shows a toast; other failures are just logged.
            if (statusCode == 500) {
              if (getContext() != null && isAdded()) {
                Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong),
                    Toast.LENGTH_LONG).show();
              }

            }

            if (isAdded()) {
              cShowProgress.hideProgress();
            }
          }
        });
  }

  /**
   * Expects an object with a "winners" array of objects with "user", "time" and "name" strings.
   * Names are upper-cased. Any JSON error is logged and leaves the list as far as it got. Nothing
   * runs when the fragment is not attached.
   */
  private void parse(String response) {
    if (isAdded()) {
      adaptorWinners.clearAdaptor();
      try {
        JSONObject jsonObject = new JSONObject(response);
        JSONArray jsonArray = jsonObject.getJSONArray("winners");
        if (jsonArray.length() > 0) {
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            Winners winners = new Winners();
            winners.setWinnerName(json.getString("user").toUpperCase());
            winners.setWinnerDate(json.getString("time"));
            winners.setWinnerPrize(json.getString("name"));
            winnersList.add(winners);
          }
          // Comparing object2 to object1 gives descending getUTCDate order, so the latest entry
          // comes first.
          Collections.sort(winnersList, new Comparator<Winners>() {
            @Override
            public int compare(final Winners object1, final Winners object2) {
              return object2.getUTCDate().compareTo(object1.getUTCDate());
            }
          });
          // The cache is written only when the array has entries, so an empty reply keeps the
          // previous cache.
          IdCard.setpreference("winners_json", response);
        }
        if (isAdded()) {
          adaptorWinners.notifyDataSetChanged();
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }



}
