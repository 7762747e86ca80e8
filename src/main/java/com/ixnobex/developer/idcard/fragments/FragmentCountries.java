/*
 * Shows two choices, each of which opens FragmentStates with a fixed countryId: the layoutDis view
 * sends 2 and layoutCat sends 1. A category_id_received argument read in onCreateView is passed on
 * unchanged to FragmentStates when present.
 */
package com.ixnobex.developer.idcard.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnobex.developer.idcard.R;

public class FragmentCountries extends Fragment {
    LinearLayout btnDis, btnCat, btnCol;
    /**
     * -1 means no category arrived; only other values are forwarded.
     */
    int catergoryId = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_countries, null);
        getActivity().setTitle("");
        if (getArguments() != null) {
            catergoryId = getArguments().getInt("category_id_received", -1);
        }
        initiateUi(view);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    private void initiateUi(View view) {
        btnDis = (LinearLayout) view.findViewById(R.id.layoutDis);
        btnCat = (LinearLayout) view.findViewById(R.id.layoutCat);
        btnDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStates(2);
            }
        });
        btnCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStates(1);
            }
        });
    }


    /**
     * Replaces the content of home_frame and adds the change to the back stack without a name, so
     * back returns to this chooser.
     */
    private void loadStates(int countryId) {
        Fragment fragment = new FragmentStates();
        Bundle args = new Bundle();
        args.putInt("countryId", countryId);
        if (catergoryId != -1) {
            args.putInt("category_id_received", catergoryId);
        }
        fragment.setArguments(args);
        String backStack = fragment.getClass().getName();
        try {
            // The switch is skipped when the fragment is detached. commit throws
            // IllegalStateException after the activity has saved its state, and that exception is
            // printed instead of crashing.
            if (getActivity() != null && isAdded()) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.home_frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
