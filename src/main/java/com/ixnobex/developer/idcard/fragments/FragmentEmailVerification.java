/*
 * Collects an email address twice, checks it locally, then asks the backend whether that email
 * already has a card before moving on to the phone-verification step. initiateUi wires the submit
 * button to validations and then submitEmailVerify. A parsed success response may record a card
 * flag in preferences and then calls replaceFragment, which hands the email and the two argument
 * flags to FragmentPhoneVerify inside menu_frame. When the from_setting argument is true or
 * absent, the email step is skipped and FragmentPhoneVerify is shown at once. Back presses from
 * either host activity restart MainActivity in a fresh task.
 */
package com.ixnobex.developer.idcard.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.ActivityUserVerification;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.util.Tools;
import com.ixnobex.developer.idcard.util.WebService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEmailVerification extends Fragment implements ActivityUserVerification.onFragmentBackButtonPressedListener, ActivityMenu.onFragmentBackButtonPressedListener {
    private EditText emailAddress;
    public EditText confirmEmail;

    /**
     * Defaults to true, so a fragment created without arguments goes straight to phone
     * verification; it is forwarded unchanged to the next fragment.
     */
    boolean isFromSetting = true;

    /**
     * Read from redirect_id_card and only forwarded to the next fragment in the bundle built by
     * replaceFragment.
     */
    boolean isRedirect = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_email_verification, container, false);
        getActivity().findViewById(R.id.img_back).setVisibility(View.INVISIBLE);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Must run before the replaceFragment call below, because replaceFragment reads
        // emailAddress; at that point the user has not typed anything, so the forwarded email is
        // whatever the field starts with.
        initiateUi(mainView);
        if (getArguments() != null) {
            isFromSetting = getArguments().getBoolean("from_setting", true);
            isRedirect = getArguments().getBoolean("redirect_id_card", false);
        }
        if (isFromSetting) {
            replaceFragment(new FragmentPhoneVerify());
        }
        return mainView;
    }

    private void initiateUi(View mainView) {
        emailAddress = (EditText) mainView.findViewById(R.id.enter_email_edit_text);
        confirmEmail = (EditText) mainView.findViewById(R.id.enter_confirm_email_edit_text);
        mainView.findViewById(R.id.email_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validations()) {
                    submitEmailVerify();
                }
            }
        });
    }

    private boolean validations() {
        String mEmail = emailAddress.getText().toString().trim();
        String confirmEmails = confirmEmail.getText().toString().trim();

        if (mEmail.equals("")) {
            emailAddress.setError(getString(R.string.email_requred));
            return false;
        }
        if (!Tools.isValidEmail(mEmail)) {
            emailAddress.setError(getString(R.string.email_requred_valid_email));
            return false;
        }
        if (confirmEmails.equals("")) {
            confirmEmail.setError(getString(R.string.email_requred));
            return false;
        } else if (!mEmail.equals(confirmEmails)) {
            confirmEmail.setError(getString(R.string.email_miss_match));
            return false;
        }
        return true;
    }

    /**
     * Every target receives the current trimmed email and both flags, and the back stack entry is
     * named after the target class. commit throws IllegalStateException once the activity state
     * has been saved; that is caught and only logged, so the navigation is dropped without telling
     * the user.
     */
    private void replaceFragment(Fragment fragmentInit) {
        String email = emailAddress.getText().toString().trim();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putBoolean("from_setting", isFromSetting);
        bundle.putBoolean("redirect_id_card", isRedirect);
        String backStateName = fragmentInit.getClass().getName();
        if (getActivity() != null) {
            try {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                fragmentInit.setArguments(bundle);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.menu_frame, fragmentInit);
                transaction.addToBackStack(backStateName);
                transaction.commit();

            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void OnBackButtonPressed() {
        // Clears the whole task and starts MainActivity as its new root, then finishes the host
        // activity, so back cannot return to this screen.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }


    private void submitEmailVerify() {

        final CShowProgress cShowProgress = CShowProgress.getInstance();
        WebService.get("https://staging.backend.example/api/vcard/has_card.json?email="
                + Uri.encode(emailAddress.getText().toString().trim()), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (isAdded()) {
                    try {
                        // Hides any dialog cShowProgress is already showing before showing a new
                        // one, so repeated submits do not stack dialogs.
                        cShowProgress.hideProgress();
                        if (getContext() != null)
                            cShowProgress.showProgress(getContext(), getString(R.string.pleasewait), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (isAdded())
                    cShowProgress.hideProgress();
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Tools.debugResponse(response);
                    JSONObject responseObject = null;
                    try {
                        responseObject = new JSONObject(new String(responseBody));
                        // The preference is only ever set to true here; a false or missing
                        // has_card leaves any earlier stored value untouched.
                        if (responseObject.has("has_card")) {
                            boolean userHasCard = responseObject.getBoolean("has_card");
                            if (userHasCard) {
                                IdCard.setpreferenceBoolean("user_having_id_card", true);
                            }
                        }
                        // Navigation happens whatever has_card says, but only when the body is
                        // present and parses as JSON; otherwise the user stays on this screen with
                        // the progress dialog hidden.
                        replaceFragment(new FragmentPhoneVerify());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Tools.debugThrowable(error);
                if (isAdded())
                    cShowProgress.hideProgress();
                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                }
                // A 401 with a body shows the server's error text. A 401 without a body falls
                // through to the generic retry message, as does any status other than 500.
                if (statusCode == 401 && responseBody != null) {
                    JSONObject mainObject = null;
                    try {
                        String jsonData = new String(responseBody);
                        jsonData = jsonData.trim();
                        mainObject = new JSONObject(jsonData);
                        if (isAdded())
                            Toast.makeText(IdCard.AppInstance, mainObject.getString("error"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (statusCode == 500) {
                    if (getContext() != null)
                        if (isAdded())
                            Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                } else {
                    if (getContext() != null)
                        if (isAdded())
                            Toast.makeText(getContext(), getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
                }


            }
        });
    }
}
