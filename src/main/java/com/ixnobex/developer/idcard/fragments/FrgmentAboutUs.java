/*
 * Shows a static about screen. It hides two text views when IdCard reports the device language as
 * English. Acting as ActivityMenu's back-button listener, it finishes the hosting activity with no
 * transition animation.
 */
package com.ixnobex.developer.idcard.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;

public class FrgmentAboutUs extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout attributes on the root element are not
        // applied against the container.
        View view=inflater.inflate(R.layout.fragment_about_us,null);
        if(IdCard.isDeviceLanguageEnglish()){
            view.findViewById(R.id.textView2).setVisibility(View.GONE);
            view.findViewById(R.id.textView3).setVisibility(View.GONE);
        }

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void OnBackButtonPressed() {
        // Passing 0, 0 to overridePendingTransition turns off both exit animations.
        getActivity().supportFinishAfterTransition();
        getActivity().overridePendingTransition(0,0);
    }
}
