/*
 * Shows the billing disclaimer for a chosen plan and forwards that plan's details to
 * FragmentRegistration when the user continues. Plan fields are read from the arguments only when
 * an "email" key is present; otherwise their defaults (-1 for the id, empty strings) are what gets
 * forwarded. The back control in the host activity's layout and the back-press callback both pop
 * the fragment back stack. The shared AdvertisementService is stopped on every start and resume
 * while this screen is shown.
 */
package com.ixnobex.developer.idcard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.AdvertisementService;

public class FragmentOrderDetails extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    private TextView titleTextView;
    private String selectedPlanName = "";
    /**
     * -1 marks that no plan id arrived in the arguments.
     */
    private int selectedPlanId = -1;
    private String selectedDescription = "";
    private String selectedValidity = "";
    private String selectedPrice = "";
    private String selectedPlanOldPrice = "";
    private String email;
    private String fName;
    private String lName;
    private boolean isRenewal = false;
    private AdvertisementService service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_details, container, false);
        // setUi must run first because getArgument writes into titleTextView, which setUi looks
        // up.
        setUi(view);
        getArgument();
        return view;
    }

    private void getArgument() {
        // Without an "email" key the whole bundle is ignored, so the disclaimer keeps its layout
        // text and every field keeps its default.
        if (getArguments() != null && getArguments().containsKey("email")) {
            Bundle bundle = getArguments();
            boolean is_per_year = bundle.getBoolean("is_per_year", false);
            selectedPlanId = bundle.getInt("selected_plan_id", -1);
            selectedPlanName = bundle.getString("selected_plan_name", "");
            selectedDescription = bundle.getString("selected_plan_description", "");
            selectedPrice = bundle.getString("selected_plan_price", "");
            selectedValidity = bundle.getString("selected_plan_validity", "");
            selectedPlanOldPrice = bundle.getString("selected_plan_old_price", "");
            // The stored price is kept without the dollar sign for forwarding; only the displayed
            // text gets it, e.g. "9.99" becomes "$9.99" and fills both placeholders of the
            // disclaimer string.
            String price = "$" + selectedPrice;
            if (is_per_year)
                titleTextView.setText("" + String.format(getString(R.string.per_year_disclaimer), price, price));
            else
                titleTextView.setText("" + String.format(getString(R.string.per_month_disclaimer), price, price));
            // is_per_year only picks the disclaimer wording and is not kept or forwarded.
            isRenewal = bundle.getBoolean("is_renewal", false);
            email = bundle.getString("email", "");
            fName = bundle.getString("r_first_name", "");
            lName = bundle.getString("r_last_name", "");
        }
    }

    private void setUi(View view) {
        titleTextView = (TextView) view.findViewById(R.id.disclaimer_text);
        Button continueButton = (Button) view.findViewById(R.id.continue_button);
        // This view belongs to the host activity, not to this fragment's layout, so it needs an
        // attached activity; its click listener is replaced here.
        ImageView backButton = (ImageView) getActivity().findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        service = AdvertisementService.getInstance(getContext());

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnFragment();
            }
        });
    }

    /**
     * Forwards the plan under the same keys it was read from, plus is_coupon_provided set to
     * false; each key the next screen needs must be added here, since it has no other source.
     */
    private void replaceFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_coupon_provided", false);
        bundle.putString("selected_plan_name", selectedPlanName);
        bundle.putString("selected_plan_description", selectedDescription);
        bundle.putString("selected_plan_price", selectedPrice);
        bundle.putString("selected_plan_validity", selectedValidity);
        bundle.putString("email", email);
        bundle.putString("selected_plan_old_price", selectedPlanOldPrice);
        bundle.putInt("selected_plan_id", selectedPlanId);
        bundle.putBoolean("is_renewal", isRenewal);
        bundle.putString("r_first_name", fName);
        bundle.putString("r_last_name", lName);
        try {
            Fragment fragment = new FragmentRegistration();
            FragmentManager fragmentManager = getFragmentManager();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.menu_frame, fragment);
            // Adding to the back stack lets returnFragment pop back to this screen from the
            // registration form.
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void returnFragment() {
        if (getActivity() != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            // Popping only when the stack has entries avoids touching an empty back stack.
            if (manager != null && manager.getBackStackEntryCount() > 0)
                manager.popBackStack();
        }
    }

    @Override
    public void OnBackButtonPressed() {
        returnFragment();
    }

    @Override
    public void onResume() {
        // Stopped in both onStart and onResume, so the service is halted whenever this screen
        // becomes visible or returns to the foreground; service comes from setUi, so onCreateView
        // must have run.
        service.stop();
        super.onResume();
    }

    @Override
    public void onStart() {
        service.stop();
        super.onStart();
    }
}
