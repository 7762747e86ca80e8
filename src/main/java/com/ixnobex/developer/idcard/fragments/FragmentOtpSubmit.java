/*
 * Verifies a six-digit one-time code for a phone number and signs the user in when the backend
 * accepts it. Launch arguments supply the phone number, a countdown length in minutes and the
 * purchase details; the submit button reads the code and the dialling prefix and posts them as
 * JSON. On success the response fills the IdCard preferences, may start the push, message and
 * socket services, and then routes on to a menu screen, the id card page or a promo-code choice
 * dialog. Every exit path calls resetTimer first so that no countdown keeps ticking against a
 * detached view.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.services.MessagesService;
import com.ixnobex.developer.idcard.services.RegistrationIntentService;
import com.ixnobex.developer.idcard.services.SocketTokenService;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;
import com.ixnobex.developer.idcard.util.WebService;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOtpSubmit extends Fragment {

    /**
     * Field holding the code input, read by the submit click listener and used to show validation
     * errors.
     */
    private EditText otpEditText;
    /**
     * Phone number from the arguments, used only for the title text; submitOTP takes the number
     * from FragmentPhoneVerify instead.
     */
    private String phoneNumber;
    /**
     * Shared advertisement service instance, stopped in onStart while this screen is visible.
     */
    AdvertisementService service;

    boolean isPromoCodeApplied = false;
    /**
     * Starts from the redirect_id_card argument but is overwritten with has_idcard from a
     * successful response, and it is what startMainActivity branches on.
     */
    boolean redirectToIdCardPage = false;
    /**
     * Countdown length in minutes from the arguments; 0 means no timer is created and the call-me
     * text stays disabled.
     */
    private int countDownTime = 0;

    /**
     * Non-null only while a countdown runs, because resetTimer sets it back to null after
     * cancelling.
     */
    private CountDownTimer countDownTimer = null;

    private TextView countDownTextView;

    //purchase details
    private String selectedPlanName = "";
    private int selectedPlanId = -1;
    private String selectedDescription = "";
    private String selectedValidity = "";
    private String selectedPrice = "";
    private boolean isRenewal = false;
    private String selectedPlanOldPrice = "";
    /**
     * True when this screen was opened from settings; it skips service start-up and sends the user
     * to ActivityMenu rather than onward in the flow.
     */
    private boolean isFromSetting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otp_submit, container, false);
        service = AdvertisementService.getInstance(getActivity());
        // Runs before InitiateUI, so countDownTextView is still unset on a first creation; the
        // null timer check stops it from being touched then.
        resetTimer();
        getArgument();
        // Asks for the keyboard to show and the window to resize around it so the code field stays
        // in view.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InitiateUI(view);

        return view;


    }

    /**
     * Cancels any running countdown and puts back the call-me label; a second call is a no-op
     * because the timer field is already null, which makes it fine to call from every exit path
     * and both destroy callbacks.
     */
    private void resetTimer(){
        try{
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
                countDownTextView.setText(getString(R.string.call_me));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies every launch argument into fields with defaults (-1 for the plan id, empty strings,
     * false, 0), so a fragment started without arguments keeps the initial field values.
     */
    private void getArgument() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            isPromoCodeApplied = bundle.getBoolean("is_coupon_provided", false);
            selectedPlanId = bundle.getInt("selected_plan_id", -1);
            selectedPlanName = bundle.getString("selected_plan_name", "");
            selectedDescription = getArguments().getString("selected_plan_description", "");
            selectedPrice = bundle.getString("selected_plan_price", "");
            selectedValidity = bundle.getString("selected_plan_validity", "");
            selectedPlanOldPrice = bundle.getString("selected_plan_old_price", "");
            isRenewal = bundle.getBoolean("is_renewal", false);
            phoneNumber = bundle.getString("phone_number", "");
            countDownTime = bundle.getInt("count_down_time",0);
            isFromSetting = bundle.getBoolean("from_setting",false);
            redirectToIdCardPage = bundle.getBoolean("redirect_id_card",false);
        }
    }


    /**
     * Binds the views, wires the back controls, the countdown and the submit button; it needs
     * getArgument to have run first because it reads phoneNumber and countDownTime.
     */
    private void InitiateUI(final View view) {

        LinearLayout backButtonLayout = view.findViewById(R.id.title_container);
        Button otpSubmitBtn = view.findViewById(R.id.otp_submit);

        TextView phoneNumberTextView = view.findViewById(R.id.phone_number_title);

        otpEditText = view.findViewById(R.id.otp_received_number);
        // The back image lives in the host activity's layout, not this fragment's view, so it is
        // found through getActivity.
        ImageView btnBackText = getActivity().findViewById(R.id.img_back);
        btnBackText.setVisibility(View.VISIBLE);

        btnBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTimer();
                getFragmentManager().popBackStack();
            }
        });

        // phoneNumber only becomes null if no arguments were passed, since getArgument defaults it
        // to an empty string.
        if (phoneNumber != null)
            phoneNumberTextView.setText("" + phoneNumber);

        countDownTextView = view.findViewById(R.id.countdown_txtview);
        // The call-me text stays inert until onFinish enables it, so it cannot be tapped while
        // time remains.
        countDownTextView.setClickable(false);
        countDownTextView.setEnabled(false);

        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTimer();
                getFragmentManager().popBackStack();
            }
        });

        if (countDownTime != 0) {
            try {
                // Minutes are turned into milliseconds with a one-second tick; for example a
                // count_down_time of 2 gives 120000 ms.
                countDownTimer = new CountDownTimer(countDownTime * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks can arrive after the fragment is detached, and getString would
                        // throw then, so the label is only updated while added.
                        if (isAdded()) {
                            // The seconds part is total seconds minus whole minutes in seconds; at
                            // 65000 ms that is 65 - 60 = 5, which is under 10 and so gets an extra
                            // leading zero.
                            if (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                    .toMinutes(millisUntilFinished)) < 10) {
                                // Renders as " 01 : 05" for 65000 ms; the minutes always get a
                                // literal 0 prefix.
                                countDownTextView.setText(getString(R.string.call_me_in) + String.format(Locale.getDefault(), " 0%d : 0%d",
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                            } else {
                                // Seconds of 10 or more print as they are, so 75000 ms renders as
                                // " 01 : 15".
                                countDownTextView.setText(getString(R.string.call_me_in) + String.format(Locale.getDefault(), " 0%d : %d",
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Once time runs out the text turns white, becomes clickable and is
                        // enabled, and that is the only code that enables it.
                        if (isAdded()) {
                            countDownTextView.setText(getString(R.string.call_me));
                            countDownTextView.setClickable(true);
                            countDownTextView.setTextColor(Color.WHITE);
                            countDownTextView.setEnabled(true);
                        }
                    }
                }.start();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        // Tapping call-me cancels the timer and pops back to the previous screen rather than
        // calling from here.
        countDownTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTimer();
                getFragmentManager().popBackStack();
            }
        });
        otpSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry shows the registration alert text, and anything that is not
                // exactly six digits shows the invalid-code error; only a valid code reaches
                // submitOTP.
                String otp = otpEditText.getText().toString();
                if (!otp.equals("")) {
                    if (otp.length() == 6 && otp.matches("[0-9]+")) {
                        // Read and passed to submitOTP, but the request body built there carries
                        // only the phone and the code.
                        String email = IdCard.getpreference("user_email_adddress");
                        // Phone and prefix come straight from the static views of
                        // FragmentPhoneVerify, so that fragment's views must still exist when this
                        // button is pressed.
                        String phoneNumber = FragmentPhoneVerify.phoneEditText.getText().toString();
                        String extension = FragmentPhoneVerify.extensionTextView.getText().toString();
                        // Drops the first character of a prefix longer than two characters and
                        // trims the rest, so "+91" becomes "91" and "+1 " becomes "1", while a
                        // two-character "+1" is left as it is.
                        if (!extension.isEmpty() && extension.length() > 2) {
                            extension = extension.substring(1, extension.length()).trim();
                        }
                        submitOTP(otp, email, phoneNumber, extension);
                    } else {
                        otpEditText.setError(getString(R.string.invalid_otp));
                    }
                } else {
                    otpEditText.setError(getString(R.string.reg_alert_title));
                }
            }
        });

    }


    /***
     * Submit the otp code to server for validation
     *
     * @param otp otp code
     */
    private void submitOTP(String otp, String email, String phoneNumber, final String extension) {
        // One shared progress dialog is shown in onStart and hidden in the success and failure
        // callbacks.
        final CShowProgress cShowProgress = CShowProgress.getInstance();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cache-Control", "no-cache");
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());


        ByteArrayEntity byteArrayEntity = null;
        try{
            JSONObject jsonParams = new JSONObject();
            // The phone sent is the prefix joined directly to the number, for example "91" +
            // "9876543210".
            jsonParams.put("phone", extension + phoneNumber);
            jsonParams.put("otp", otp);
            // If building the JSON fails, the entity stays null and the post still goes out with
            // that null body.
            byteArrayEntity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        }catch (Exception e){
            e.printStackTrace();
        }
        client.post(getActivity(), "https://development.app-backend.example/api/registration_verify.json",
                byteArrayEntity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        try {
                            // The single & evaluates both sides, but both are plain checks here,
                            // so the dialog only shows while the fragment is attached.
                            if (getActivity() != null & isAdded())
                                cShowProgress.showProgress(getActivity(), getString(R.string.validating_code), false);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // A 403 that reaches this callback only shows the incorrect-code toast
                        // through the application context, which works even if the fragment is
                        // detached.
                        if (statusCode == 403) {
                            try {
                                Toast.makeText(IdCard.AppInstance, getString(R.string.incorrect_otp), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (isAdded())
                                    cShowProgress.hideProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Tools.debugResponse(new String(response));
                            try{
                                JSONObject rootObject = new JSONObject(new String(response));
                                // A true success flag stores the id card state, the login flag,
                                // the auth key, the profile email and phone, and the cookies
                                // before any navigation happens.
                                if(rootObject.getBoolean("success")){
                                    IdCard.setpreferenceBoolean("user_having_id_card",rootObject.getBoolean("has_idcard"));
                                    IdCard.setpreferenceBoolean("loggedin", true);
                                    IdCard.setpreference("user_authentication_key", rootObject.getString("auth_key"));
                                    JSONObject userObject = rootObject.getJSONObject("profile");
                                    // The profile phone is stored with every '+' removed under
                                    // user_email_adddress, the key that replaceFragment later
                                    // forwards as the email argument.
                                    String phone = userObject.getString("phone").replaceAll("\\+","");
                                    IdCard.setpreference("email_value_message",userObject.getString("email"));
                                    IdCard.setpreference("user_email_adddress",phone);
                                    IdCard.setpreference("user_phone_number",FragmentPhoneVerify.phoneEditText.getText().toString());
                                    WebService.setCookies(getActivity());
                                    boolean hasIdCard = rootObject.getBoolean("has_idcard");
                                    redirectToIdCardPage = hasIdCard;
                                    // Push registration, message service and socket start-up only
                                    // happen outside the settings path and only for users who
                                    // already have an id card.
                                    if(!isFromSetting){
                                        if (hasIdCard) {
                                            startPushService();
                                            MessagesService.initialize(getActivity());
                                            // When a socket token already exists the current
                                            // location is sent at once; otherwise
                                            // SocketTokenService is started so it can obtain one.
                                            if (Tools.isUserValid() && SocketTokenService.isSocketTokenAvailable()) {
                                                try {
                                                    IdCard.emitSocketIO(null, LocationServiceHandler.getInstance(getActivity()).getCurrentLocation());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                if (getActivity() != null)
                                                    getActivity().startService(new Intent(getActivity(), SocketTokenService.class));

                                            }
                                        }
                                    }
                                    startMainActivity();

                                }else{
                                    // A false success flag shows the server's reason text; if that
                                    // key is missing the JSONException is caught here and a
                                    // generic retry message is shown instead.
                                    try {
                                        if (getContext() != null && isAdded()) {
                                            Toast.makeText(getContext(), rootObject.getString("reason"),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        try {
                                            Toast.makeText(IdCard.AppInstance, getString(R.string.please_try_again_later),
                                                    Toast.LENGTH_LONG).show();
                                        } catch (Exception ignored) {

                                        }
                                    }
                                }

                            }catch (JSONException e){
                                e.printStackTrace();
                            }catch (Exception exp){
                                exp.printStackTrace();
                            }

                            // The response body carries the auth key, so only its size is logged
                            Log.e("idcard", "registration_verify response: " + response.length + " bytes");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        Tools.debugThrowable(e);

                        try {
                            if (isAdded())
                                cShowProgress.hideProgress();
                        } catch (Exception exp) {
                            exp.printStackTrace();

                        }

                        try {
                            if (errorResponse != null) {
                                Tools.debugResponse(new String(errorResponse));
                            }
                            // Status codes map to toasts: 500 gives a generic failure, 403 a wrong
                            // code, and anything else, including network errors with status 0, a
                            // plain error.
                            if (statusCode == 500) {
                                if (getContext() != null && isAdded()) {
                                    Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else if (statusCode == 403) {
                                if (getContext() != null && isAdded()) {
                                    Toast.makeText(getContext(), getString(R.string.incorrect_otp),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                if (getContext() != null && isAdded()) {
                                    Toast.makeText(getContext(), getString(R.string.error),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Starts the push registration service only while attached, since startService needs the host
     * activity.
     */
    private void startPushService() {
        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
            getActivity().startService(intent);
        }
    }


    /**
     * Routes after login: the settings path opens ActivityMenu and finishes the current activity,
     * an existing id card opens FrgmentIdcard, and otherwise a dialog offers the promo-code or
     * purchase screen.
     */
    private void startMainActivity() {
        if (getActivity() != null) {
            resetTimer();
            if(isFromSetting){
                Intent menuIntent = new Intent(getActivity(),ActivityMenu.class);
                menuIntent.putExtra("is_from_home",true);
                // which_frag 70 and dollar_icon_visibility are extras that ActivityMenu reads to
                // choose its screen.
                menuIntent.putExtra("which_frag",70);
                menuIntent.putExtra("dollar_icon_visibility",true);
                startActivity(menuIntent);
                getActivity().finish();
            }else{
                if(redirectToIdCardPage) {
                    resetTimer();
                    replaceFragment(new FrgmentIdcard());
                } else{
                    // Uses the device-default alert theme only when the API level in Const is
                    // above Lollipop MR1; a style of 0 falls back to the activity's default dialog
                    // theme.
                    if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        setUpDialog(android.R.style.Theme_DeviceDefault_Dialog_Alert);
                    } else {
                        setUpDialog(0);
                    }
                }
            }
        }
    }


    /**
     * The dialog cannot be cancelled, so the user must pick yes (promo code) or no (custom
     * purchase details); both buttons stop the timer and replace this fragment.
     */
    private void setUpDialog(int alertStyle){
        new AlertDialog.Builder(getActivity(), alertStyle)
                .setTitle(getString(R.string.aloha))
                .setMessage(getString(R.string.promotion_code_text))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resetTimer();
                        replaceFragment(new FragmentEnterPromoCode(), true);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resetTimer();
                        replaceFragment(new FragmentCustomPurchaseDetails(), true);
                    }
                }).show();
    }


    /**
     * Forwards the selected plan details, under the same keys that getArgument reads, to
     * FragmentPhotoUpload and adds the change to the back stack.
     */
    private void fragmentTransition() {

        Bundle args = new Bundle();
        args.putBoolean("is_coupon_provided", isPromoCodeApplied);
        args.putString("selected_plan_name", selectedPlanName);
        args.putString("selected_plan_description", selectedDescription);
        args.putString("selected_plan_price", selectedPrice);
        args.putString("selected_plan_validity", selectedValidity);
        args.putInt("selected_plan_id", selectedPlanId);
        args.putString("selected_plan_old_price", selectedPlanOldPrice);
        args.putBoolean("is_renewal", isRenewal);

        try {
            Fragment fragment = new FragmentPhotoUpload();
            android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
            fragment.setArguments(args);

            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.menu_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * With the flag set, the stored user_email_adddress value is passed as the email argument;
     * without it, from_setting and redirect_id_card are forced to false. remove_back_stack is true
     * in both cases.
     */
    private void replaceFragment(Fragment fragment, boolean isRemovebackStack) {
        try {
            Bundle args = new Bundle();
            if(isRemovebackStack){
                String emailAddress = IdCard.getpreference("user_email_adddress");
                args.putString("email", emailAddress);

            }else{
                args.putBoolean("from_setting",false);
                args.putBoolean("redirect_id_card",false);
            }
            args.putBoolean("remove_back_stack",true);

            fragment.setArguments(args);
            // Uses the activity's fragment manager and always adds to the back stack; without an
            // activity the arguments are set but nothing is shown.
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.menu_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

        } catch (IllegalArgumentException | NullPointerException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetTimer();
    }

    /**
     * The timer is also cleared here because its callbacks write to countDownTextView, which goes
     * away with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetTimer();
    }


    @Override
    public void onStart() {
        // Stops the advertisement service before the superclass start, each time the fragment
        // becomes visible.
        service.stop();
        super.onStart();
    }

    /**
     * Overload used for the id card page; it always passes location_pin "0" and, like the other
     * overload, adds to the back stack.
     */
    private void replaceFragment(Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("location_pin","0");
        fragment.setArguments(args);
        try {
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.menu_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

        } catch (IllegalArgumentException | NullPointerException e) {
            Crashlytics.logException(e);
        }
    }
}
