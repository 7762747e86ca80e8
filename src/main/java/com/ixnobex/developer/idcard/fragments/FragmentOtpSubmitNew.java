/*
 * Runs the second step of a phone-number change: it takes a six-digit code, sends it with the new
 * number to the update_phone endpoint, and on success stores the new number and closes the
 * activity. onCreateView reads the arguments first and then wires the views, since clickListeners
 * needs phoneNumber and countDownTime to label the screen and start the countdown. The
 * countDownTimer field is shared by the timer callbacks, resetTimer, the back paths and onDestroy.
 * When the countdown ends, the call-me label becomes clickable, and tapping it cancels the timer
 * and pops this screen off the back stack.
 */
package com.ixnobex.developer.idcard.fragments;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityUserVerification;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.databinding.FragmentOtpSubmitBinding;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the back-press listener of ActivityUserVerification, so the host activity can pass a
 * hardware back press to OnBackButtonPressed.
 */
public class FragmentOtpSubmitNew extends Fragment implements ActivityUserVerification.onFragmentBackButtonPressedListener {

    private FragmentOtpSubmitBinding binding;
    private String phoneNumber;
    /**
     * Length of the countdown in minutes, read from the "count_down_time" argument; 0 means no
     * timer is started and the call-me label stays disabled.
     */
    private int countDownTime = 0;
    /**
     * Holds the running timer, or null when none runs; resetTimer uses the null check to cancel at
     * most once.
     */
    private CountDownTimer countDownTimer = null;
    private TextView countDownTextView;
    private String phoneWithCountryCode;

    /**
     * Cancels a running timer and restores the plain call-me label; with no timer it changes
     * nothing.
     */
    private void resetTimer() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
                countDownTextView.setText(getString(R.string.call_me));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the timer so no onTick or onFinish callbacks run after the fragment is gone.
        resetTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_otp_submit, container, false);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Must run before clickListeners, which reads the fields filled here.
        getArgument();

        clickListeners();


        return binding.getRoot();
    }

    private void getArgument() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            phoneNumber = args.getString("phone_number", "");
            phoneWithCountryCode = args.getString("phone_number_with_code", "");
            countDownTime = args.getInt("count_down_time", 0);
        }
    }

    private void clickListeners() {

        // The label starts disabled and only becomes clickable in onFinish, so it cannot be used
        // before the countdown ends.
        countDownTextView = binding.countdownTxtview;
        countDownTextView.setClickable(false);
        countDownTextView.setEnabled(false);

        if (phoneNumber != null)
            binding.phoneNumberTitle.setText("" + phoneNumber);

        if (countDownTime != 0) {
            try {
                // Converts minutes to milliseconds and ticks once a second, e.g. countDownTime 2
                // gives 120000 ms.
                countDownTimer = new CountDownTimer(countDownTime * 60 * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Skips the update once the fragment is detached, because getString needs
                        // an attached context.
                        if (isAdded()) {
                            // Seconds within the current minute are total seconds minus whole
                            // minutes times 60; e.g. 125000 ms is 2 minutes and 125 - 120 = 5
                            // seconds, shown as " 02 : 05", and the extra 0 is added only when
                            // that remainder is below 10.
                            if (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)) < 10) {
                                countDownTextView.setText(getString(R.string.call_me_in) + String.format(Locale.getDefault(), " 0%d : 0%d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                            } else {
                                countDownTextView.setText(getString(R.string.call_me_in) + String.format(Locale.getDefault(), " 0%d : %d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                            }
                        }
                    }

                    public void onFinish() {
                        if (isAdded()) {
                            countDownTextView.setText(getString(R.string.call_me));
                            countDownTextView.setClickable(true);
                            countDownTextView.setTextColor(Color.WHITE);
                            countDownTextView.setEnabled(true);

                        }
                    }
                }.start();
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }

        // Cancels the timer before popping so it does not keep running after leaving the screen.
        countDownTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTimer();
                getFragmentManager().popBackStack();
            }
        });

        binding.otpSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = binding.otpReceivedNumber.getText().toString();
                if (!otp.equals("")) {
                    // An empty field gets the reg_alert_title error; anything else must be exactly
                    // six digits, so "12a456" or "12345" gets invalid_otp.
                    if (otp.length() != 6 || !otp.matches("[0-9]+")) {
                        binding.otpReceivedNumber.setError(getString(R.string.invalid_otp));
                    } else {
                        // Sends the number with its country code, not the display number.
                        changeNumber(otp, phoneWithCountryCode);
                    }
                } else {
                    binding.otpReceivedNumber.setError(getString(R.string.reg_alert_title));
                }
            }
        });

        binding.titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedButton();
            }
        });
    }

    @Override
    public void OnBackButtonPressed() {
        // Only this path cancels the timer before popping; the title tap relies on onDestroy for
        // that.
        resetTimer();
        onBackPressedButton();
    }

    private void onBackPressedButton() {
        // Guards against a detached fragment, where getActivity returns null.
        if (getActivity() != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            if (manager != null) {
                manager.popBackStack();
            }
        }
    }

    /**
     * Sends a PUT with a JSON body of the provisional number and code, authenticated by the stored
     * token and the current phone; the callbacks run after the request completes.
     */
    private void changeNumber(String otp, final String phoneNumberWithCode) {
        AsyncHttpClient client = new AsyncHttpClient();

        final CShowProgress cShowProgress = CShowProgress.getInstance();

        String userToken = IdCard.getpreference("user_authentication_key");
        // This local shadows the phoneNumber field, which is why the success handler reaches the
        // field through FragmentOtpSubmitNew.this.
        String phoneNumber = IdCard.getpreference("user_email_adddress");
        client.addHeader("X-User-Token", userToken);
        client.addHeader("X-User-Phone", phoneNumber);
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept", "application/json");
        client.addHeader("Cache-Control", "no-cache");
        client.addHeader("Postman-Token", "681951ba-9012-62bd-45d4-7195c5de3863");

        ByteArrayEntity byteArrayEntity = null;
        JSONObject object = new JSONObject();
        try {
            object.put("provisional_number", phoneNumberWithCode);
            object.put("provisional_otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            byteArrayEntity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        client.put(getActivity(), "https://development.sample-host.example/api/me/update_phone", byteArrayEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();


                // Progress is only shown while attached, because it needs the activity.
                if (getActivity() != null)
                    cShowProgress.showProgress(getActivity(), getString(R.string.validating_code), false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cShowProgress.hideProgress();

                Tools.debugResponse(new String(responseBody));
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // The server's "success" flag decides the outcome even on an HTTP success; a
                    // false flag shows the server's "message" as a toast.
                    boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess) {
                        // The "user_email_adddress" preference holds the current phone and is sent
                        // as X-User-Phone. After a successful change it must hold the new number
                        // so later requests authenticate with it; "user_phone_number" gets the
                        // national number, as sign-in stores it.
                        IdCard.setpreference("user_email_adddress", phoneNumberWithCode);
                        String national = FragmentOtpSubmitNew.this.phoneNumber;
                        // Keeps the text after the first space, e.g. "+91 9876543210" gives
                        // "9876543210"; with no space indexOf returns -1 and the whole string is
                        // kept.
                        IdCard.setpreference("user_phone_number", national.substring(national.indexOf(' ') + 1));
                        try {
                            // Closes the whole activity after the change, so the user does not
                            // land back on the number-entry step.
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (getContext() != null && isAdded()) {
                            Toast.makeText(IdCard.AppInstance, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e("FragmentOtpSubmit", new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    if (isAdded())
                        cShowProgress.hideProgress();
                    Tools.debugThrowable(e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (errorResponse != null)
                        Tools.debugResponse(new String(errorResponse));

                    // Maps status codes to messages: 500 gives a generic error, 403 gives
                    // incorrect_otp, and any other code gives the plain error text.
                    if (statusCode == 500) {
                        if (getContext() != null && isAdded()) {
                            Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else if (statusCode == 403) {
                        if (getContext() != null && isAdded()) {
                            Toast.makeText(getContext(), getString(R.string.incorrect_otp), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (getContext() != null && isAdded()) {
                            Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }
}
