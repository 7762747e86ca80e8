/*
 * Lists the areas of one country in a grid and opens a regions screen for the area tapped.
 * onCreateView reads the category id and state id from the arguments and wires the grid's click
 * handler. onActivityCreated turns the state id into a country request. loadAreas fetches that
 * JSON, parse turns it into a list of Area objects, and an ArrayAdapter binds them to the grid. A
 * tap passes the area's remote id, plus any category, to FragmentRegions.
 */
package com.ixnobex.developer.idcard.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.Area;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStates extends Fragment implements  SwipeRefreshLayout.OnRefreshListener{

	GridView gridView = null;
	SwipeRefreshLayout areaSwipe = null;

	/**
	 * Changed only from the "countryId" argument when stateId is 0. It is also the country
	 * onRefresh reloads.
	 */
	int countryId=0;
	/**
	 * -1 means no category was received. In that case loadRegions does not forward one.
	 */
	int categoryId = -1;

	int stateId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		getActivity().setTitle(getString(R.string.select_location));

		View vRoot = inflater.inflate(R.layout.fragment_states, null);
		gridView = (GridView) vRoot.findViewById(R.id.gridView);

		if (getArguments() != null) {
			categoryId = getArguments().getInt("category_id_received", -1);
			// Defaults to 0 when the key is absent, which selects the branch that reads
			// "countryId" instead.
			stateId = getArguments().getInt("which_state", 0);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				// The adapter set in loadAreas holds Area objects, so the item at the tapped
				// position can be cast to Area.
				Area selectedArea = (Area)parent.getAdapter().getItem(position);
				loadRegions(selectedArea.remote_id);
			}
		});
		return vRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// stateId 238 and 40 request country_id 1 and 2, 3 is passed through unchanged, and 0
		// reads countryId from the arguments, if any (else it stays 0). Any other value loads
		// nothing.
		if (stateId == 238) {
			loadAreas("https://development.service.example/api/areas.json?country_id=1");
		} else if (stateId == 40) {
			loadAreas("https://development.service.example/api/areas.json?country_id=2");
		} else if (stateId == 3) {
			loadAreas("https://development.service.example/api/areas.json?country_id=" + stateId);
		} else if (stateId == 0) {
			if (getArguments() != null)
				countryId = getArguments().getInt("countryId");
			loadAreas("https://development.service.example/api/areas.json?country_id=" + countryId);
		}
	}

	void loadAreas(String url) {
		Log.e("STATES URL ",url);

		AsyncHttpClient client = new AsyncHttpClient();

		// Sends the device's language code so the server can choose the language of the area
		// names.
		client.addHeader("Accept-Language",Locale.getDefault().getLanguage());

		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any 2xx body is parsed. A body that is not a JSON array gives an empty list and
				// so an empty grid.
				String line = new String(responseBody).trim();
				ArrayList<Area> areasList = parse(line);
				// IdCard.AppInstance, not the fragment's activity, is given to the adapter as its
				// context.
				gridView.setAdapter(new ArrayAdapter<Area>(IdCard.AppInstance, R.layout.item_area, R.id.areaName, areasList));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				if (responseBody != null) {
					String line = new String(responseBody);
					Tools.debugResponse(line);
				}

				// A 500 status shows a generic error. Any other failure, including no response at
				// all, asks the user to retry later.
				if (statusCode == 500) {
					if (getContext() != null && isAdded())
						Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
				} else {
					if (getContext() != null && isAdded())
						Toast.makeText(getContext(), getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Each element needs "name" and "id". The first bad element ends the loop but keeps earlier
	 * ones, so an array whose third element lacks "id" gives a list of two.
	 */
	static ArrayList<Area> parse(String areaJsonString) {
		ArrayList<Area> areaList = new ArrayList<Area>();
		try {
			JSONArray jsonArray = new JSONArray(areaJsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Area area = new Area();
				area.name = jsonObject.getString("name");
				area.remote_id = jsonObject.getInt("id");
				areaList.add(area);
			}
		} catch (JSONException e) {
		}
		return areaList;
	}

	@Override
	public void onRefresh() {
		// Reloads with countryId, which is 0 unless the stateId-0 branch read it from the
		// arguments.
		loadAreas("https://development.service.example/api/areas.json?country_id=" + countryId);
	}

	/**
	 * The parameter shadows the field of the same name and carries the tapped area's remote id.
	 */
	private void loadRegions(int stateId) {
		Fragment fragment = new FragmentRegions();
		Bundle data = new Bundle();
		data.putInt("stateId",stateId);


		if(categoryId != -1)
			data.putInt("category_id_received", categoryId);

		fragment.setArguments(data);
		String tag = fragment.getClass().getName();
		FragmentManager ft = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = ft.beginTransaction();
		// Replaces the content of home_frame and records the step under the fragment's class name,
		// so back returns to this grid.
		fragmentTransaction.replace(R.id.home_frame, fragment);
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commit();
	}
}
