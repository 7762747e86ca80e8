/*
 * Explains how invites work, and is opened by FragmentFreeIdCards through a replace that is added
 * to the back stack. On view creation it takes over the activity's back image. Both that image and
 * ActivityMenu's back callback pop the back stack to return to the referral screen, rather than
 * finishing the activity.
 */
package com.ixnobex.developer.idcard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;

public class FragmentFreeIdCardsDescription extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_id_cards_description, container, false);
        fragmentManager = getActivity().getSupportFragmentManager();
        setBackButtonAction();
        return view;
    }

    /**
     * Back button Action
     */
    private void setBackButtonAction() {
        // This replaces the back-image listener set by the referral screen. After the pop, that
        // screen's recreated view runs setUi again and rebinds the image to its own handler.
        getActivity().findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void onBackPressed() {
        try {
            if (getActivity()!=null && fragmentManager!=null) {
                fragmentManager.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnBackButtonPressed() {
        onBackPressed();
    }
}
