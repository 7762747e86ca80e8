/*
 * Collects a promo code from the user, checks it against a remote coupon endpoint, and on success
 * stores the discounted plans it returns and opens the plan details screen. setUi sets up the
 * input, reads the email and renewal arguments, and wires the continue and back buttons. The
 * continue button calls checkCouponCode, whose asynchronous handler fills promoPlansList or
 * promoCodeErrorMessage; onFinish then chooses between replaceFragment and invalidPromoCode.
 * Shared preferences carry the verified flag and the used code to later screens, and
 * returnFragment resets them when the user leaves.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.Utility.SharedPreferenceCustom;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.PromoPlans;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the activity's back-press listener, so the hardware back button and the toolbar back
 * arrow both end in returnFragment.
 */
public class FragmentEnterPromoCode extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    private EditText inputPromoCode;
    private String email;
    private SharedPreferenceCustom setPreference;
    private CShowProgress cShowProgress;
    private boolean isPromoCodeValid = false;
    /**
     * Read from the "first_name_renewal" argument but forwarded to the next screen under
     * "r_first_name"; it stays empty unless this is a renewal.
     */
    private String r_first_name = "";
    private String r_last_name = "";

    private AdvertisementService service;

    private boolean isRenewal = false;

    /**
     * Holds the plans parsed from the latest successful check; onFinish treats an empty list as an
     * invalid code.
     */
    private List<PromoPlans> promoPlansList = new ArrayList<>();
    /**
     * Filled only when the server answers with valid set to false; invalidPromoCode shows it as
     * the dialog body.
     */
    private String promoCodeErrorMessage = "";


    // when set, going back pops one extra back stack entry
    private boolean removeBackStack = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_promo_code, container, false);
        setUi(view);
        return view;
    }

    private void setUi(View view) {

        inputPromoCode = (EditText) view.findViewById(R.id.promotion_code_edit_text);
        // The filters strip whitespace and upper-case the text as it is typed, so the field
        // already holds, for example, "SAVE10" rather than "save 10".
        inputPromoCode.setFilters(new InputFilter[]{Tools.removeWhiteSpace(), new InputFilter.AllCaps()});

        cShowProgress = CShowProgress.getInstance();

        setPreference = new SharedPreferenceCustom(getContext());

        service = AdvertisementService.getInstance(getActivity());

        // All arguments are read only when "email" is present; otherwise removeBackStack and
        // isRenewal keep their false defaults.
        if (getArguments() != null) {
            if (getArguments().containsKey("email")) {
                email = getArguments().getString("email");

                removeBackStack = getArguments().getBoolean("remove_back_stack", false);

                isRenewal = getArguments().getBoolean("is_renewal", false);

                if (isRenewal) {
                    r_first_name = getArguments().getString("first_name_renewal", "");
                    r_last_name = getArguments().getString("last_name_renewal", "");
                }
            }
        }

        Button continueButton = (Button) view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalised again before sending, so "  save10 " becomes "SAVE10" even if text
                // bypassed the input filters.
                String codeUsed = inputPromoCode.getText().toString().trim().toUpperCase();

                if (codeUsed.isEmpty()) {
                    inputPromoCode.setError("" + getString(R.string.no_code_entered));
                } else {
                    checkCouponCode(codeUsed);
                }
            }
        });

        // The back arrow lives in the activity's layout, not in this fragment's view, so it is
        // looked up through getActivity() and made visible here.
        ImageView imgBack = (ImageView) getActivity().findViewById(R.id.img_back);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnFragment();
            }
        });
    }


    private void checkCouponCode(final String codeUsed) {
        // A fresh list for each request keeps plans from an earlier check from being counted in
        // this request's onFinish.
        promoPlansList = new ArrayList<>();
        AsyncHttpClient client = new AsyncHttpClient();

        // Renewals send the stored auth token and email as headers; for new users the request
        // carries only the code.
        if (isRenewal) {
            String authToken = IdCard.getpreference("user_authentication_key");
            String email = IdCard.getpreference("user_email_adddress");

            client.addHeader("X-User-Token", authToken);
            client.addHeader("X-User-Phone", email);
        }

        // Uri.encode escapes the code so characters such as & or spaces cannot break the query
        // string.
        client.get("https://development.api-host.example/api/vcard/validate_coupon_code.json?code=" + Uri.encode(codeUsed),
                new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (isAdded())
                    cShowProgress.showProgress(getContext(), getString(R.string.validating_code), false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));

                        // If "valid" is missing, getBoolean throws, the catch below runs, the list
                        // stays empty, and onFinish shows the invalid-code dialog.
                        isPromoCodeValid = json.getBoolean("valid");

                        // The verified flag is stored before the plans are parsed, so a
                        // JSONException in the loop leaves the flag true while keeping only the
                        // plans added before the failing entry.
                        setPreference.setPreference("promo_code_verified", isPromoCodeValid);

                        if (isPromoCodeValid) {

                            setPreference.setPreference("promo_code_used", codeUsed);
                            JSONArray planArray = json.getJSONArray("plans");


                            for (int i = 0; i < planArray.length(); i++) {
                                PromoPlans promoPlans = new PromoPlans();
                                JSONObject planObject = planArray.getJSONObject(i);
                                promoPlans.id = planObject.getInt("id");
                                promoPlans.name = planObject.getString("name");
                                promoPlans.description = planObject.getString("description");
                                promoPlans.original_price = planObject.getDouble("original_price");
                                promoPlans.new_price = planObject.getDouble("new_price");

                                // Each plan is marked as code-applied so later screens can show
                                // original_price against new_price.
                                promoPlans.setCodeApplied(true);

                                promoPlansList.add(promoPlans);
                            }

                        } else {
                            promoCodeErrorMessage = "" + json.getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether parsing succeeded or threw, so the progress dialog never stays up
                // after a successful response.
                if (isAdded())
                    cShowProgress.hideProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (isAdded())
                    cShowProgress.hideProgress();

                try {
                    if (responseBody != null && responseBody.length > 0) {
                        Log.e("idcard", new String(responseBody));
                    }

                    // A 500 gets its own message and every other status a generic error;
                    // promoPlansList stays empty, so onFinish then also shows the invalid-code
                    // dialog, with promoCodeErrorMessage as it stood before this request.
                    if (statusCode == 500) {
                        if (getContext() != null && isAdded())
                            Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                    } else {
                        if (getContext() != null && isAdded())
                            Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                    }

                    if (isAdded()) {
                        cShowProgress.hideProgress();

                    }
                } catch (Exception e) {
                }


            }

            // Called after either onSuccess or onFailure; the next screen is chosen only by
            // whether any plan was parsed, not by the HTTP status.
            @Override
            public void onFinish() {
                super.onFinish();


                // The plans go into the shared IdCard holder rather than into the arguments
                // bundle, so FragmentPromoCodeDetails reads them from there.
                if (promoPlansList.size() > 0) {
                    IdCard.setPromoPlans(promoPlansList);
                    replaceFragment(new FragmentPromoCodeDetails());
                } else {
                    invalidPromoCode(promoCodeErrorMessage);
                }
            }
        });
    }

    private void invalidPromoCode(String promoCodeErrorMessage) {
        // Clearing these keys keeps later screens from applying a discount left over from an
        // earlier valid code.
        setPreference.clearPrefernce("promo_code_new_price");
        setPreference.clearPrefernce("promo_code_verified");

        if (isAdded()) {

            // Above API 22 the device-default alert theme is used; style 0 makes the builder fall
            // back to the context's default dialog theme.
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1)
                alertBuilder(android.R.style.Theme_DeviceDefault_Dialog_Alert,
                        getContext(), getString(R.string.promo_code_alert_title), promoCodeErrorMessage,
                        getString(R.string.ok), false, false);
            else
                alertBuilder(0, getContext(), getString(R.string.promo_code_alert_title),
                        promoCodeErrorMessage, getString(R.string.ok), false, false);
        }
    }


    /**
     * The dialog cannot be cancelled, so only its buttons close it; with transitionEnable true the
     * positive button also opens the plan details. invalidPromoCode passes false, so OK only
     * dismisses.
     */
    public void alertBuilder(int style, Context context, String title, String message, String positiveBtn, boolean displayNegativeBtn, final boolean transitionEnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, style);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                if (transitionEnable)
                    replaceFragment(new FragmentPromoCodeDetails());
            }
        });

        if (displayNegativeBtn) {
            builder.setNegativeButton(context.getResources().getString(R.string.alert_negative_button_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    /**
     * The email, renewal flag and renewal names are forwarded in the bundle because the next
     * fragment gets no other copy of them.
     */
    private void replaceFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putBoolean("is_renewal", isRenewal);
        bundle.putString("r_first_name", r_first_name);
        bundle.putString("r_last_name", r_last_name);

        try {
            FragmentManager fragmentManager = getFragmentManager();
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.menu_frame, fragment);
            // Adding to the back stack lets back navigation return to this code entry screen.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void OnBackButtonPressed() {
        returnFragment();
    }

    /**
     * Marks the code unverified and drops the stored price before leaving, so a code entered here
     * does not carry over to the screen the user returns to.
     */
    private void returnFragment() {

        if (getActivity() != null) {
            setPreference.setPreference("promo_code_verified", false);
            setPreference.clearPrefernce("promo_code_new_price");
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null) {
                // Pops nothing when the stack is empty; otherwise one entry, or two when the
                // caller asked for removeBackStack, which also skips the screen that opened this
                // one.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();

                    if (removeBackStack)
                        fm.popBackStack();
                }
            }
        }
    }


    @Override
    public void onResume() {
        // The advertisement service is stopped before the superclass call in both onStart and
        // onResume, so it is halted every time this screen becomes visible again.
        service.stop();
        super.onResume();
    }

    @Override
    public void onStart() {
        service.stop();
        super.onStart();
    }
}
