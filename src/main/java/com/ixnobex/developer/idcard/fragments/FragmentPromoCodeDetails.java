/*
 * Lists the promo plans held by IdCard in a RecyclerView, with this fragment as the adapter's
 * plan-click listener. Each click stores the plan's id, name, description and prices in fields and
 * in preferences. Continue passes the stored plan and any renewal details from the arguments to
 * FragmentRegistration, setting promo_code_verified to true. Back, from the header or from the
 * activity, clears the stored plan and pops the back stack. The fields therefore depend on the
 * adapter's callback having run before Continue is tapped.
 */
package com.ixnobex.developer.idcard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.Utility.SharedPreferenceCustom;
import com.ixnobex.developer.idcard.adapter.AdaptorInflatePlans;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.PromoPlans;

import java.util.ArrayList;
import java.util.List;

public class FragmentPromoCodeDetails extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener,
        AdaptorInflatePlans.iCodeAppliedListener{

    private String selectedPlanName = "";
    /**
     * -1 means that no plan has been chosen yet; Continue refuses to go on while it holds.
     */
    private int selectedPlanId = -1;
    private String selectedPlanDescription = "";
    private String selectedPlanPrice = "";
    private boolean isRenewal = false;
    private boolean isUserClickedPlan = false;
    private String oldPriceSelected = "";
    private String renewalFirstName = "";
    private String renewalLastName = "";
    private String renewalEmailAddress;
    private List<PromoPlans> promoPlansList = new ArrayList<>();
    private SharedPreferenceCustom custom;
    private CShowProgress cShowProgress;

    private AdvertisementService service;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_prmocode_details, container, false);

        initiateUi(view);
        getArgumentsDetails();
        // initiateUi must run first, because it creates custom, which the plan callbacks and
        // returnFragment use.
        getPromoPlansList(view);


        return view;
    }

    private void getArgumentsDetails() {
        if(getArguments() != null){
            Bundle bundle = getArguments();
            // The email is read even when this is not a renewal; the names are read only for a
            // renewal and otherwise stay empty.
            renewalEmailAddress = bundle.getString("email", "");
            isRenewal = bundle.getBoolean("is_renewal", false);
            if(isRenewal){
                renewalFirstName = bundle.getString("r_first_name", "");
                renewalLastName = bundle.getString("r_last_name", "");
            }
        }
    }

    private void getPromoPlansList(View view) {

        promoPlansList = new ArrayList<>();
        promoPlansList = IdCard.getPromoPlansList();

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_plans);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        AdaptorInflatePlans adaptorInflatePlans = new AdaptorInflatePlans();
        adaptorInflatePlans.clearAdaptor();
        // When IdCard has no plans, or returns null, no adapter is attached and the list stays
        // empty, so Continue can never pass its check.
        if(promoPlansList != null && promoPlansList.size() > 0) {
            adaptorInflatePlans = new AdaptorInflatePlans(promoPlansList);
            adaptorInflatePlans.setOnPlanClick(this);
            recyclerView.setAdapter(adaptorInflatePlans);
        }

    }

    private void initiateUi(View view) {
        service = AdvertisementService.getInstance(getActivity());
        Button continueButton = (Button)view.findViewById(R.id.continue_button);
        custom = new SharedPreferenceCustom(getContext());
        // The flag is reset each time the view is built, so a verified state left by an earlier
        // visit does not carry over.
        custom.setPreference("promo_code_verified", false);
        cShowProgress = CShowProgress.getInstance();
        // The back arrow lives in the activity's layout, not in this fragment's view, so it is
        // looked up through the activity.
        ImageView backButton = (ImageView)getActivity().findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnFragment();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: with no click, isUserClickedPlan is false and the toast shows; after a
                // click that passes a non-empty name and an id such as 3, the registration screen
                // opens.
                if(isUserClickedPlan && !selectedPlanName.isEmpty() && selectedPlanId != -1)
                    fragmentTransition(true);
                else
                    if(isAdded())
                        Toast.makeText(getContext(), getString(R.string.no_plans_selected), Toast.LENGTH_LONG).show();


            }
        });


    }

    private void fragmentTransition(boolean code_provided){
        // The progress popup is hidden only while the fragment is attached.
        if(isAdded())
            cShowProgress.hideProgress();
        promoPlansList = new ArrayList<>();
        SharedPreferenceCustom custom = new SharedPreferenceCustom(getContext());
        FragmentRegistration registration = new FragmentRegistration();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_coupon_provided", code_provided);
        bundle.putString("selected_plan_name", selectedPlanName);
        bundle.putString("selected_plan_description", selectedPlanDescription);
        bundle.putString("selected_plan_price", selectedPlanPrice);
        bundle.putString("selected_plan_old_price", oldPriceSelected);
        bundle.putString("email", renewalEmailAddress);
        bundle.putInt("selected_plan_id", selectedPlanId);
        bundle.putBoolean("is_renewal", isRenewal);
        bundle.putString("r_first_name", renewalFirstName);
        bundle.putString("r_last_name", renewalLastName);

        // Continue always passes true, so the flag that FragmentPreviewPhoto later checks is set
        // before the switch.
        if(code_provided)
            custom.setPreference("promo_code_verified", true);
        else
            custom.setPreference("promo_code_verified", false);

        try{
            FragmentManager fragmentManager = getFragmentManager();
            registration.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.menu_frame, registration);
            // Added to the back stack so that back from registration returns to the plan list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void OnBackButtonPressed() {
        returnFragment();
    }

    private void returnFragment() {
        // Clears the four keys written in OnCodeAppliedListener, so a plan chosen here is not used
        // after leaving.
        custom.clearPrefernce("promo_pack_id");
        custom.clearPrefernce("promo_code_new_price");
        custom.clearPrefernce("promo_code_name");
        custom.clearPrefernce("promo_code_description");


        if(getActivity() != null) {
            // The verified flag is reset and the stack popped only while an activity is attached;
            // the keys above are cleared in any case.
            custom.setPreference("promo_code_verified", false);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            // Popping is skipped when the stack is empty, so back does nothing here instead of
            // failing.
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
        }
    }
    @Override
    public void onResume() {
        // The advertisement service is stopped both on start and on resume while this screen is
        // shown.
        service.stop();
        super.onResume();
    }

    @Override
    public void onStart() {
        service.stop();
        super.onStart();
    }

    @Override
    public void OnCodeAppliedListener(int pack_id, String planName, String planDescription, String newPrice, String oldPrice, boolean isUserClickedPlan) {
        // Keep the selected plan for the next fragment
        selectedPlanId = pack_id;
        selectedPlanName = planName;
        selectedPlanDescription = planDescription;
        selectedPlanPrice = newPrice;
        oldPriceSelected = oldPrice;
        this.isUserClickedPlan = isUserClickedPlan;
        // These preferences are read later by FragmentPreviewPhoto: the pack id is parsed there as
        // an int, and the new price becomes the order's total_price.
        custom.setPreference("promo_pack_id", pack_id);
        custom.setPreference("promo_code_new_price", newPrice);
        custom.setPreference("promo_code_name", planName);
        custom.setPreference("promo_code_description", planDescription);

    }
}
