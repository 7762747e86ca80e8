/*
 * Shows fund-raiser contact rows for phone and mail. Views are found in onCreateView and listeners
 * are attached in onActivityCreated, which runs afterwards, so the fields are already set by then.
 * A tap hands a fixed number to Tools.dialPhoneNumber, or a one-element recipient array to
 * Tools.composeEmail. Back finishes the host activity without an animation.
 */
package com.ixnobex.developer.idcard.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.util.Tools;

public class FragmentFundInfo extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    LinearLayout conntactPhone,contactMail;
    Tools tools;
    TextView tvHeading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null root, layout parameters declared on the root of fragment_fund_info are not
        // applied.
        View view= inflater.inflate(R.layout.fragment_fund_info,null);

        // tools is built with the activity before any listener can use it.
        tools=new Tools(getActivity());
        initiateUi(view);

        return view;
    }
    private void initiateUi(View view){
        conntactPhone=(LinearLayout)view.findViewById(R.id.contactPhone);
        contactMail=(LinearLayout)view.findViewById(R.id.contactMail);
        tvHeading=(TextView)view.findViewById(R.id.textHeading);
        tvHeading.setText(getString(R.string.fun_riser));
    }

    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view fields used here are set in onCreateView, which always runs before
        // onActivityCreated.
        conntactPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    tools.dialPhoneNumber("555-010-0199");

            }
        });
        contactMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // composeEmail takes an array of addresses; here it holds one.
                String[] recipients = new String[1];
                recipients[0] = "info@cardservice.example";
                tools.composeEmail(recipients);

            }
        });


    }

    @Override
    public void OnBackButtonPressed() {
        getActivity().supportFinishAfterTransition();
        getActivity().overridePendingTransition(0,0);
    }
}
