/*
 * Runs the phone registration step: the user picks a country from a sorted list, types a ten-digit
 * number, confirms it in a dialog, and the number is posted to registration_new.json. When the
 * server reports success, the OTP expiry it returns and the plan and flow arguments this fragment
 * received are passed on to FragmentOtpSubmit, which replaces this screen on the back stack. The
 * country spinner, its extension label and the number field are wired in initiateUI, and onClick
 * validates them before createDialog and submitPhone run. The advertisement service is stopped
 * whenever the fragment starts or resumes, and both back paths go to MainActivity.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPhoneVerify extends Fragment implements View.OnClickListener, ActivityMenu.onFragmentBackButtonPressedListener {

    /**
     * Country names and dialling codes are parallel arrays: index i of countries matches index i
     * of countriesCodes, because both come from the same TreeMap in key order.
     */
    private String[] countries;
    private String[] countriesCodes;
    private Spinner countriesList;
    private JSONObject jsonObject;
    private String number;
    AdvertisementService service;
    private int countDownTime = 0;
    /**
     * Holds the code of the selected spinner row and is updated on every selection.
     */
    private String country_code = "0";
    private String emailReceived = "";
    private boolean prm_code_applied = false;
    private boolean isRedirect;
    private String planName = "";
    private int planId = -1;
    private String planDescription = "";
    private String planValidity = "";
    private String planPrice = "";
    private boolean isRenewal = false;
    private String oldPrice = "";
    private boolean isFromSetting;
    /**
     * Spinner position passed in by the caller, or -1 when none was given; it only affects where
     * the placeholder row redirects.
     */
    private int selectedCountryIsoPosition = -1;
    /**
     * Static, so it holds the field of the most recently created instance and is visible outside
     * this class.
     */
    public static EditText phoneEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Reads the arguments before anything else so the plan fields and the country position are
        // set before the UI is built.
        View view = inflater.inflate(R.layout.fragment_phone_verify, container, false);
        service = AdvertisementService.getInstance(getActivity());
        getArgument();
        TreeMap<String, String> map = Tools.sortCountry();
        countries = map.keySet().toArray(new String[map.keySet().size()]);
        // Sized from the map so both arrays have the same length as the list of countries.
        countriesCodes = map.values().toArray(new String[map.values().size()]);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        initiateUI(view);


        return view;

    }

    private void getArgument() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            prm_code_applied = args.getBoolean("is_coupon_provided", false);
            planId = args.getInt("selected_plan_id", -1);
            planName = args.getString("selected_plan_name", "");
            planDescription = args.getString("selected_plan_description", "");
            planPrice = args.getString("selected_plan_price", "");
            planValidity = args.getString("selected_plan_validity", "");
            oldPrice = args.getString("selected_plan_old_price", "");
            isRenewal = args.getBoolean("is_renewal", false);
            emailReceived = args.getString("email", "");
            isFromSetting = args.getBoolean("from_setting", false);
            isRedirect = args.getBoolean("redirect_id_card", false);
            selectedCountryIsoPosition = args.getInt("selected_country_iso_position", -1);
        }
    }

    private void initiateUI(View view) {
        // The spinner rows are the country names; the codes are looked up by position in
        // onItemSelected.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_layout, countries);

        Button doneButton = (Button) view.findViewById(R.id.done_button);
        extensionTextView = (TextView) view.findViewById(R.id.country_extension);

        phoneEditText = (EditText) view.findViewById(R.id.phone_number);
        countriesList = (Spinner) view.findViewById(R.id.countries_list);
        countriesList.setAdapter(spinnerAdapter);
        doneButton.setOnClickListener(this);

        countriesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is treated as a placeholder: choosing it jumps to row 37 when the passed
                // position is 49 and to row 194 otherwise, and that jump calls this method again
                // with a non-zero position, which sets the extension text.
                country_code = countriesCodes[position];

                if (position != 0) {
                    // Shows the code with a "+ " prefix, e.g. "+ 91"; submitPhone strips this
                    // prefix again before sending.
                    extensionTextView.setText("+ " + country_code);
                } else {
                    if (selectedCountryIsoPosition != -1) {
                        if (selectedCountryIsoPosition == 49) {
                            countriesList.setSelection(37);
                        } else {
                            countriesList.setSelection(194);
                        }
                    } else {
                        countriesList.setSelection(194);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The back arrow belongs to the host activity's layout, so it is looked up through
        // getActivity rather than this fragment's view.
        final ImageView backButton = (ImageView) getActivity().findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int viewById = v.getId();
        if (viewById == R.id.done_button) {
            // While the placeholder row is still selected, the tap opens the spinner instead of
            // validating.
            if (!countriesList.getSelectedItem().toString().equals(countries[0])) {
                if (!phoneEditText.getText().toString().trim().equals("")) {
                    String ext = extensionTextView.getText().toString().trim();
                    final String phone = phoneEditText.getText().toString().trim();
                    // Requires exactly ten characters after trimming and then digits only, so
                    // "98765 4321" passes the length check but fails the digit check.
                    if (phone.length() == 10) {
                        if (phone.matches("[0-9]+")) {
                            // Builds the display number, e.g. "+ 91" and "9876543210" give "+ 91
                            // 9876543210"; createDialog and replaceFragment both read it from this
                            // field.
                            number = ext + " " + phone;

                            // Above API 22 the dialog uses the device default alert theme;
                            // otherwise theme 0 lets the builder pick its default.
                            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1)
                                createDialog(android.R.style.Theme_DeviceDefault_Dialog_Alert, phone, ext);
                            else {
                                createDialog(0, phone, ext);
                            }
                        } else {
                            phoneEditText.setError(getString(R.string.valid_phone_number));
                        }
                    } else {
                        phoneEditText.setError(getString(R.string.phone_hint_text));
                    }
                } else {
                    phoneEditText.setError(getString(R.string.reg_alert_title));
                }
            } else {
                countriesList.performClick();
            }
        }
    }

    /**
     * Posts the number as {"phone": code + digits} and, on a success flag, moves to the OTP
     * screen; errors are shown as toasts.
     */
    private void submitPhone(String phone, String extension, final String email) {
        final CShowProgress cShowProgress = CShowProgress.getInstance();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        client.addHeader("Content-Type", "application/json");

        // Drops the leading "+" and the space, e.g. "+ 91" becomes "91", so the body phone is
        // "919876543210"; values of two characters or fewer are sent unchanged.
        if (!extension.isEmpty() && extension.length() > 2) {
            extension = extension.substring(1, extension.length()).trim();
        }


        ByteArrayEntity byteArrayEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", extension + phone);
            byteArrayEntity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        client.post(getActivity(), "https://development.sample-host.example/api/registration_new.json", byteArrayEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (getActivity() != null)
                    cShowProgress.showProgress(getActivity(), getString(R.string.connecting), true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    cShowProgress.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing is parsed or logged when the body is null, and no message is shown in
                // that case.
                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                    try {
                        JSONObject object = new JSONObject(new String(responseBody));
                        boolean success = object.getBoolean("success");
                        if (success) {
                            // The expiry value is kept in a field because replaceFragment reads it
                            // into the "count_down_time" argument.
                            countDownTime = object.getInt("otp_expires_in");

                            // Uses FragmentOtpSubmit here, not FragmentOtpSubmitNew.
                            replaceFragment(new FragmentOtpSubmit());
                        } else {
                            // If "reason" is missing, getString throws a JSONException and the
                            // catch shows the generic try-again-later toast instead.
                            try {
                                if (getContext() != null && isAdded()) {
                                    Toast.makeText(getContext(), object.getString("reason"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                try {
                                    Toast.makeText(IdCard.AppInstance, getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
                                } catch (Exception ignore) {
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("FragmentPhoneVerify", new String(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    cShowProgress.hideProgress();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Tools.debugThrowable(e);

                if (errorResponse != null) {
                    String response = new String(errorResponse);
                    try {
                        // Stores the parsed error body in the field so the fallback branch below
                        // can read its "error" value.
                        jsonObject = new JSONObject(response);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    Tools.debugResponse(response);

                }

                // A 401 parses the body again and shows its "error" text; getString throws when
                // that key is absent, which the catch absorbs so no toast appears.
                if (statusCode == 401) {
                    try {
                        if (errorResponse != null) {
                            String response = new String(errorResponse);
                            JSONObject object = new JSONObject(response.trim());
                            if (object.getString("error") != null && isAdded()) {
                                Toast.makeText(IdCard.AppInstance, object.getString("error"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (statusCode == 500) {
                    if (getContext() != null && isAdded()) {
                        Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // For codes other than 401 and 500, the message comes from the body parsed
                    // above, if it was parsed and has an "error" key.
                    if (getContext() != null) {
                        try {
                            if (jsonObject != null && jsonObject.getString("error") != null && isAdded()) {
                                Toast.makeText(IdCard.AppInstance, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            }
        });
    }

    /**
     * Passes the phone number, OTP expiry and all plan and flow arguments to the next fragment,
     * and adds the transaction to the back stack under the fragment's class name so a back press
     * returns here.
     */
    private void replaceFragment(Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("phone_number", number);
        args.putInt("count_down_time", countDownTime);
        args.putBoolean("is_coupon_provided", prm_code_applied);
        args.putString("selected_plan_name", planName);
        args.putString("selected_plan_description", planDescription);
        args.putString("selected_plan_price", planPrice);
        args.putString("selected_plan_validity", planValidity);
        args.putInt("selected_plan_id", planId);
        args.putString("selected_plan_old_price", oldPrice);
        args.putBoolean("from_setting", isFromSetting);
        args.putBoolean("redirect_id_card", isRedirect);
        args.putBoolean("is_renewal", isRenewal);

        if (prm_code_applied) {
            args.putBoolean("is_coupon_provided", true);
        } else {
            args.putBoolean("is_coupon_provided", false);
        }
        String backStateName = fragment.getClass().getName();

        try {
            if (getActivity() != null) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                fragment.setArguments(args);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.menu_frame, fragment);
                transaction.addToBackStack(backStateName);
                transaction.commit();
            }
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Static, like phoneEditText; onItemSelected writes it and onClick reads the extension back
     * from it.
     */
    public static TextView extensionTextView;

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must either confirm, which
     * sends the request, or choose edit to return to the form.
     */
    public void createDialog(int themeId, final String phonenumber, final String extension) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeId);
        builder.setTitle(getString(R.string.number_confirmation))
                .setMessage(number + "\n" + getString(R.string.is_number_correct))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Passes the trimmed digits and the "+ " extension text;
                                // submitPhone strips the extension itself.
                                submitPhone(phonenumber, extension, emailReceived);
                            }
                        })
                .setNegativeButton(getString(R.string.edit_menu),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void OnBackButtonPressed() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().finish();
        }


    }

    @Override
    public void onResume() {
        // The service is stopped both here and in onStart, so it is also stopped when the fragment
        // returns to the foreground without being restarted.
        service.stop();
        super.onResume();
    }

    @Override
    public void onStart() {
        service.stop();
        super.onStart();
    }

}
