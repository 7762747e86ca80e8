/*
 * Builds a screen of three tappable contact rows. onCreateView inflates the layout, creates the
 * Tools helper from the host activity, and only then wires the rows. Because of that order, every
 * click handler finds tools already set. Each row passes one fixed value to Tools: a phone number,
 * a one-element recipient array or a page URL.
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

/**
 * Contact screen; the phone, email and web rows hand off to Tools. A back press finishes the host
 * activity without an exit animation.
 */
public class FragmentContactUs extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    /**
     * Created in onCreateView from the host activity. The click handlers read this field, so it
     * must be set before initiateUI runs.
     */
    Tools tools;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, null);
        tools = new Tools(getActivity());
        initiateUI(view);
        return view;
    }

    private void initiateUI(View view) {
        // The heading text comes from the contact_us string resource, so it follows the device
        // language.
        TextView head = (TextView) view.findViewById(R.id.textHeading);
        head.setText(getString(R.string.contact_us));

        LinearLayout contactPhoneLayout = (LinearLayout) view.findViewById(R.id.contactPhone);
        LinearLayout contactMailLayout = (LinearLayout) view.findViewById(R.id.contactMail);
        LinearLayout contactWebLayout = (LinearLayout) view.findViewById(R.id.contactWeb);

        contactPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is passed as text with its dashes, and Tools receives it unchanged.
                tools.dialPhoneNumber("555-555-0142");
            }
        });

        contactMailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // composeEmail takes an array of recipients; this one holds exactly one address.
                String[] addresses = new String[1];
                addresses[0] = "support@example.com";
                tools.composeEmail(addresses);
            }
        });

        contactWebLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tools.openWebPage("https://www.example.com/contact");
            }
        });
    }

    /**
     * Implements ActivityMenu's listener callback. It ends the whole host activity rather than
     * popping a fragment.
     */
    @Override
    public void OnBackButtonPressed() {
        getActivity().supportFinishAfterTransition();
        // Zero for both the enter and exit animation, requested right after the finish, replaces
        // the transition that finishing would otherwise play.
        getActivity().overridePendingTransition(0, 0);
    }
}
