/*
 * Finishes a checkout by wiping the user's entered data and returning to MainActivity. All the
 * clearing happens in onCreateView, so it repeats each time the view is created. The
 * iDCardPreference file is emptied, listed keys are removed from the default preferences, promo
 * plans are reset and the shared cropped photo is recycled, and then MainActivity starts without
 * animation. onAttach registers the fragment as the host ActivityMenu's back listener, and back
 * finishes that activity.
 */
package com.ixnobex.developer.idcard.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;

/**
 * Displays the checkout complete screen.
 */
public class FragmentCheckoutComplete extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public FragmentCheckoutComplete() {
    }

    /**
     * Both parameters are ignored; the result carries no arguments.
     */
    public static FragmentCheckoutComplete newInstance(String param1, String param2) {
        return new FragmentCheckoutComplete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_checkout_complete, null);
        /**
         * Clears user inputs from shared preferences.
         */
        getActivity().getSharedPreferences("iDCardPreference", Context.MODE_PRIVATE).edit().clear().apply();
        // Only the listed keys leave the default preferences; any other keys in that file stay.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPref.edit().remove("FirstName").apply();
        sharedPref.edit().remove("LastName").apply();
        sharedPref.edit().remove("EmailAddress").apply();
        sharedPref.edit().remove("CountrySelected").apply();
        sharedPref.edit().remove("StateGiven").apply();
        sharedPref.edit().remove("gender").apply();
        sharedPref.edit().remove("PromoCode").apply();
        sharedPref.edit().remove("promo_code_verified").apply();
        sharedPref.edit().remove("promo_pack_id").apply();
        sharedPref.edit().remove("promo_code_new_price").apply();
        sharedPref.edit().remove("promo_code_name").apply();
        sharedPref.edit().remove("promo_code_description").apply();
        sharedPref.edit().remove("promo_code_used").apply();
        sharedPref.edit().remove("default_price").apply();
        sharedPref.edit().remove("default_plan_coupon_id").apply();
        sharedPref.edit().remove("user_json_object").apply();
        sharedPref.edit().remove("CanadaStateGiven").apply();
        IdCard.clearPreference("country_selected_checkout");
        IdCard.setPromoPlans(null);
        // The bitmap is a static field shared with FragmentPhotoCrop; the isRecycled check keeps
        // it from being recycled twice.
        if (FragmentPhotoCrop.mCroppedImage != null
                && !FragmentPhotoCrop.mCroppedImage.isRecycled()) {
            FragmentPhotoCrop.mCroppedImage.recycle();
        }
        if (getActivity() != null) {
            try {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // The no-animation flag together with overridePendingTransition(0, 0) makes the
                // switch instant.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            } catch (IllegalStateException | NullPointerException ex) {
                // A failed start is reported to Crashlytics instead of crashing, and the view is
                // still returned.
                Crashlytics.logException(ex);
            }
        }
        return root;
    }

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be an ActivityMenu; any other host throws
        // ClassCastException here.
        super.onAttach(context);
        ((ActivityMenu) context).CallbackListener = this;
    }

    @Override
    public void OnBackButtonPressed() {
        // Back closes the host activity instead of popping fragments.
        getActivity().finish();
    }

}
