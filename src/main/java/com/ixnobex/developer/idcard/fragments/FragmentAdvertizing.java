/*
 * Shows a fixed free-advertising page with a heading and two tappable contact rows. The phone row
 * asks Tools to dial a fixed number, and the mail row asks Tools to compose a message to one fixed
 * address. Tools is created in onCreateView before the click handlers are attached, and those
 * handlers rely on it. The host activity calls the back-button callback, which closes that
 * activity.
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

public class FragmentAdvertizing extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    Tools tools;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with a null parent, so layout parameters on the layout's root
        // element are not applied.
        View view = inflater.inflate(R.layout.fragment_advertizing, null);
        tools = new Tools(getActivity());
        initiateUI(view);
        return view;
    }

    private void initiateUI(View view) {
        LinearLayout contactPhoneLayout = (LinearLayout) view.findViewById(R.id.contactPhone);
        LinearLayout contactMailLayout = (LinearLayout) view.findViewById(R.id.contactMail);

        setHeadingText(view, getString(R.string.free_advertising));

        contactPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tools.dialPhoneNumber("555-555-0100");
            }
        });

        contactMailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // composeEmail takes an array of recipients. This array holds exactly one.
                String[] addresses = new String[1];
                addresses[0] = "contact@mail.example";
                tools.composeEmail(addresses);
            }
        });

    }

    private void setHeadingText(View view, String headingText) {
        TextView head = (TextView) view.findViewById(R.id.textHeading);
        head.setText(headingText);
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
    }

    /**
     * Finishes the host activity, running a reverse shared-element transition if there is one.
     * overridePendingTransition(0, 0) then turns off the exit animation.
     */
    @Override
    public void OnBackButtonPressed() {
        getActivity().supportFinishAfterTransition();
        getActivity().overridePendingTransition(0, 0);
    }
}
