/*
 * Lets a signed-in user replace the phone number on the account. onCreateView builds two
 * country-code spinners over parallel name and code arrays. The done button then checks the old
 * and new numbers and their codes, and if all pass, createDialog asks the user to confirm the new
 * number. Only on Yes does submitPhoneForChange post it. A success reply stores the OTP expiry in
 * countDownTime and hands over to FragmentOtpSubmitNew through replaceFragment, which reads both
 * number and countDownTime, so those fields must be set before it runs. Back presses arrive from
 * ActivityUserVerification and pop the back stack.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityUserVerification;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.adapter.CountryCodePickerAdaptor;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.databinding.FragmentChangePhoneNumberBinding;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChangePhoneNumber extends Fragment implements ActivityUserVerification.onFragmentBackButtonPressedListener {

    private FragmentChangePhoneNumberBinding binding;
    /**
     * Parallel arrays built from one sorted map: index i of countries and of countriesCodes names
     * the same entry, which is why a spinner position can index countriesCodes directly.
     */
    private String[] countries, countriesCodes;
    /**
     * Code and number joined by a space, such as "1 5551234567"; set by submitPhoneForChange and
     * read by replaceFragment as the phone_number argument.
     */
    private String number ;
    /**
     * OTP expiry taken from the reply's otp_expires_in on success; stays 0 until then and is
     * forwarded as count_down_time.
     */
    private int countDownTime = 0 ;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_change_phone_number, container, false);
        // keySet and values of the same TreeMap iterate in the same ascending key order, so the
        // two arrays built below stay aligned.
        TreeMap<String, String> countriesTreeMap = Tools.sortCountry();
        countries = countriesTreeMap.keySet().toArray(new String[countriesTreeMap.keySet().size()]);
        countriesCodes = countriesTreeMap.values().toArray(new String[countriesTreeMap.values().size()]);
        // setUi reads both arrays, so it must run after they are filled.
        setUi();
        binding.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. Each number must be exactly
                // 10 characters after trimming, and spinner position 0 counts as no code chosen,
                // in which case that spinner is opened for the user instead of showing an error.
                // The old number and code are only checked here; only the new ones reach the
                // dialog and the request.
                if (binding.phoneEditTextOld.getText().toString().trim().length() != 10) {
                    binding.phoneEditTextOld.setError(getString(R.string.valid_phone_number));
                } else if (binding.spinnerCountryCode.getSelectedItemPosition() == 0) {
                    binding.spinnerCountryCode.performClick();
                } else if (binding.phoneEditTextNew.getText().toString().trim().length() != 10) {
                    binding.phoneEditTextNew.setError(getString(R.string.valid_phone_number));
                } else if (binding.spinnerCountryCodeNew.getSelectedItemPosition() == 0) {
                    binding.spinnerCountryCodeNew.performClick();
                }

                else {
                    final String phonenumber = binding.phoneEditTextNew.getText().toString().trim();
                    // The same position indexes the aligned code array: if position 5 shows a
                    // country, countriesCodes[5] is its code.
                    final String extension = countriesCodes[binding.spinnerCountryCodeNew.getSelectedItemPosition()];
                    // Above API 22 the device-default alert theme is used; 0 makes the builder
                    // fall back to the default alert theme of the activity's context.
                    if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        createDialog(android.R.style.Theme_DeviceDefault_Dialog_Alert, phonenumber, extension);
                    } else {
                        createDialog(0, phonenumber, extension);
                    }
                }
            }
        });
        return binding.getRoot();
    }


    /**
     * Non-cancelable, so the user must pick Yes, which submits, or Edit, which only dismisses and
     * keeps the typed values. With extension "1" and number "5551234567" the message reads "+ 1
     * 5551234567" followed by the confirmation question. Any exception while building or showing,
     * such as getString on a detached fragment, is printed and no dialog appears.
     */
    public void createDialog(int theme, final String phonenumber, final String extension) {
        try {
            new AlertDialog.Builder(getActivity(), theme)
                    .setTitle(getString(R.string.number_confirmation))
                    .setMessage("+ " + extension + " " + phonenumber + "\n" + getString(R.string.is_number_correct))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitPhoneForChange(phonenumber, extension);
                        }
                    }).setNegativeButton(getString(R.string.edit_menu), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the new number as JSON and routes the reply. For extension "1" and number "5551234567"
     * the body is {"country_code":"1","phone":"5551234567"}, number becomes "1 5551234567", and
     * the phone_number_with_code passed on is "15551234567" with no space.
     */
    private void submitPhoneForChange(final String phonenumber, final String extension) {
        number  = extension + " " + phonenumber ;
        AsyncHttpClient client = new AsyncHttpClient();
        final CShowProgress cShowProgress = CShowProgress.getInstance();
        // The stored email preference is sent in the X-User-Phone header, next to the stored
        // token.
        String user_verification_token = IdCard.getpreference("user_authentication_key");
        String user_email_adddress = IdCard.getpreference("user_email_adddress");
        client.addHeader("X-User-Token", user_verification_token);
        client.addHeader("X-User-Phone", user_email_adddress);
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept", "application/json");
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("country_code", extension);
            jsonParams.put("phone", phonenumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(getActivity(), "https://development.appbackend.example/api/me/change_phone", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The handler can start after the fragment is detached, so the progress dialog
                // only appears with a live activity.
                if (getActivity() != null) {
                    cShowProgress.showProgress(getActivity(), getString(R.string.connecting), true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (isAdded()) {
                    cShowProgress.hideProgress();

                }
                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                    try {
                        JSONObject object = new JSONObject(new String(responseBody));
                        // countDownTime is set before replaceFragment because that method copies
                        // it into the next fragment's arguments. A parse error, such as a missing
                        // success or otp_expires_in key, is printed and leaves the screen as it
                        // is; the reply is still logged below.
                        if (object.getBoolean("success")) {
                            countDownTime = object.getInt("otp_expires_in");
                            replaceFragment(new FragmentOtpSubmitNew(), extension+phonenumber);
                        } else {
                            // A false success shows the server's message; the checks keep a
                            // detached fragment from raising a toast.
                            if (getContext() != null && isAdded()) {
                                Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("FragChangeNumber", new String(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // Progress is hidden in its own try so that a failure there does not stop the
                // error handling below.
                try {
                    cShowProgress.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Tools.debugThrowable(throwable);
                    JSONObject errorJsonObject = null;
                    // The body is parsed best-effort; a non-JSON body leaves errorJsonObject null,
                    // which the last branch checks.
                    if (responseBody != null) {
                        String response = new String(responseBody);
                        try {
                            errorJsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Tools.debugResponse(response);
                    }
                    // A 401 reparses the trimmed body and toasts its error field with the
                    // application context, and a 500 shows a generic message. Any other status
                    // toasts the error field of the body parsed above, if it parsed. A missing
                    // error key throws JSONException, which is caught, so no toast appears.
                    if (statusCode == 401) {
                        if (responseBody != null) {
                            try {
                                String response = new String(responseBody);
                                JSONObject jsonResponse = new JSONObject(response.trim());
                                if (jsonResponse.getString("error") != null && isAdded()) {
                                    Toast.makeText(IdCard.AppInstance, jsonResponse.getString("error"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (statusCode == 500) {
                        if (getContext() != null && isAdded()) {
                            try {
                                Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (getContext() != null && errorJsonObject != null) {
                            try {
                                if (errorJsonObject.getString("error") != null && isAdded()) {
                                    Toast.makeText(IdCard.AppInstance, errorJsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void setUi() {
        // Each spinner gets its own adapter instance built from the same names and codes, with the
        // same row layout used for the drop-down.
        CountryCodePickerAdaptor countryUserInfoAdapter = new CountryCodePickerAdaptor(getActivity(), R.layout.inflate_individual_spinner_item, Arrays.asList(countries), countriesCodes);
        CountryCodePickerAdaptor countryCodePickerAdaptor = new CountryCodePickerAdaptor(getActivity(), R.layout.inflate_individual_spinner_item, Arrays.asList(countries), countriesCodes);
        countryUserInfoAdapter.setDropDownViewResource(R.layout.inflate_individual_spinner_item);
        countryCodePickerAdaptor.setDropDownViewResource(R.layout.inflate_individual_spinner_item);
        binding.spinnerCountryCode.setAdapter(countryUserInfoAdapter);
        binding.spinnerCountryCodeNew.setAdapter(countryCodePickerAdaptor);
    }
    /**
     * Passes three arguments to the next screen: phone_number with a space, count_down_time, and
     * phone_number_with_code without one. The transaction replaces the content of menu_frame and
     * is added to the back stack under the new fragment's class name, so back returns here.
     */
    private void replaceFragment(Fragment fragment, String phoneWithCode) {
        Bundle bundle = new Bundle();
        bundle.putString("phone_number",number);
        bundle.putInt("count_down_time", countDownTime);
        bundle.putString("phone_number_with_code", phoneWithCode);
        String back_stack_tag = fragment.getClass().getName();
        try {
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.menu_frame, fragment);
                transaction.addToBackStack(back_stack_tag);
                // Allowing state loss lets the commit go through when the network reply lands
                // after the activity has saved its state; the swap may then be lost on restore.
                transaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public void OnBackButtonPressed() {
        onBackPressedButton();
    }

    private void onBackPressedButton() {
        // Pops the most recent back stack transaction; nothing happens once the fragment is
        // detached.
        if(getActivity()!=null){
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if(fm!=null){
                fm.popBackStack();
            }
        }
    }
}
