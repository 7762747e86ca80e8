/*
 * Acts as a relay with no content of its own. On view creation it reads the "ideals" boolean
 * argument: when true it launches ActivityHome with which_frag 104, and when false or when there
 * are no arguments it finishes the host activity. Errors are only printed, and the inflated layout
 * is returned in every case.
 */
package com.ixnobex.developer.idcard.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.developer.idcard.ActivityHome;
import com.ixnobex.developer.idcard.R;

/**
 * Placeholder that opens the ideals screen in ActivityHome, or finishes the activity
 * when it was not asked to show ideals.
 */
public class FragmentIdealsHolder extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ideals_holder, container, false);
        try {
            if (getArguments()!=null) {
                // isAdded is already true during onCreateView, so the flag alone decides the
                // branch here.
                if (getArguments().getBoolean("ideals",false) && isAdded()) {
                    startHomeActivity(104);
                } else {
                    getActivity().supportFinishAfterTransition();
                }
            } else {
                getActivity().supportFinishAfterTransition();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * To start home activity
     * @param whichFrag Which Frag
     */
    private void startHomeActivity (int whichFrag) {
        try {
            if (isAdded() && getActivity()!=null) {
                Intent intent = new Intent(getActivity(), ActivityHome.class);
                intent.putExtra("which_frag", whichFrag);
                // With CLEAR_TOP, an ActivityHome already in the task has the activities above it
                // removed and receives this intent. overridePendingTransition(0,0) then removes
                // the switch animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(0,0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
