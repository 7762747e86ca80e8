/*
 * Shows the regions of one state in a grid and opens the category list for a tapped region.
 * onCreateView reads the state and the optional category from the arguments and sets the click
 * listener. onActivityCreated then requests that state's regions, and the response fills the grid
 * adapter. The response is parsed by FragmentStates.parse, so this screen and that one rely on the
 * same response shape. A tap replaces the home frame with FragmentCategory and records the change
 * on the back stack.
 */
package com.ixnobex.developer.idcard.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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


/**
 * Grid of the regions of a state (argument "stateId"). Tapping one opens FragmentCategory with the
 * categories of that region.
 */
public class FragmentRegions extends Fragment {

	/**
	 * Null until onCreateView. The network callback sets its adapter, so the request must start
	 * only after the view exists.
	 */
	GridView gridView = null;

	/**
	 * -1 means no category, and it is then not forwarded to FragmentCategory.
	 */
	int categoryId = -1;

	/**
	 * Stays 0 when no arguments were given. It is appended straight to the request URL, e.g.
	 * stateId 7 ends the URL with state_id=7.
	 */
	int stateId = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		getActivity().setTitle(getString(R.string.select_location));

		View vRoot = inflater.inflate(R.layout.fragment_states, null);
		gridView = (GridView) vRoot.findViewById(R.id.gridView);

		// Without arguments both fields keep their defaults, -1 and 0.
		if (getArguments() != null) {
			categoryId = getArguments().getInt("category_id_received", -1);
			stateId = getArguments().getInt("stateId", 0);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				// The adapter holds Area objects, so the item at the tapped position is the region
				// itself.
				Area selectedRegion = (Area) parent.getAdapter().getItem(position);
				loadCategories(selectedRegion);
			}
		});
		return vRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so gridView has been found by the time the response arrives.
		loadRegions("https://development.service.example/api/areas.json?state_id=" + stateId);
	}

	void loadRegions(String url) {
		Log.e("REGIONS URL ", url);

		AsyncHttpClient client = new AsyncHttpClient();
		// Sends the device's language code, e.g. en, as the Accept-Language header.
		client.addHeader("Accept-Language", Locale.getDefault().getLanguage());

		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset and trimmed before
				// parsing.
				String line = new String(responseBody).trim();
				ArrayList<Area> regionsList = FragmentStates.parse(line);
				// The application instance serves as the context. ArrayAdapter shows each Area's
				// toString in the areaName view of item_area.
				gridView.setAdapter(new ArrayAdapter<Area>(IdCard.AppInstance, R.layout.item_area, R.id.areaName, regionsList));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				if (responseBody != null) {
					Tools.debugResponse(new String(responseBody));
				}

				// A 500 status shows the generic error text; any other failure status asks the
				// user to try again later.
				if (statusCode == 500) {
					// The toast is skipped once the fragment is detached, because getString needs
					// an attached fragment.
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
	 * FragmentCategory loads the categories of the region given as "regionId" when
	 * "search_categories" is set. The back stack entry is named after the fragment class.
	 */
	private void loadCategories(Area region) {
		Fragment fragment = new FragmentCategory();
		Bundle data = new Bundle();
		data.putInt("regionId", region.remote_id);
		data.putString("regionName", region.name);
		data.putBoolean("mode", true);
		data.putBoolean("search_categories", true);

		if (categoryId != -1)
			data.putInt("category_id_received", categoryId);

		fragment.setArguments(data);
		String tag = fragment.getClass().getName();
		FragmentManager ft = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = ft.beginTransaction();
		fragmentTransaction.replace(R.id.home_frame, fragment);
		// The transaction is recorded on the back stack, so popping it brings this grid back.
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commit();
	}
}
