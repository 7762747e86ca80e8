/*
 * Shows a payment card form that starts read-only and, when the host ActivityMenu switches to edit
 * mode, lets the user change the card and submit it. The activity drives the mode through
 * onEditClick, which either enables the fields and shows the update controls, or disables them,
 * clears the CVV and hides it. The update button runs isCardDetailsValid and then
 * updateCardDetails, which sends the fields as JSON in an HTTP PUT. The reply leads to a success
 * dialog that reopens ActivityMenu, an error dialog or a toast. The shared progress indicator is
 * shown before the request and hidden when it ends.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both ActivityMenu listener interfaces so the host activity can forward back presses
 * and edit-mode toggles to this fragment.
 */
public class FragmentCardInformation extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener, ActivityMenu.OnEditClickListener {
    private EditText inputCardNumber;
    private EditText inputCardMonth;
    private EditText inputCardYear;
    private EditText inputCardCvv;
    private EditText inputZipCode;
    private EditText inputNameCard;

    /**
     * Switched to GONE in setUI and setInProtectedMode and to VISIBLE in setInEdtMode, so it is
     * shown only while editing.
     */
    private LinearLayout buttonContainer;
    /**
     * One instance from getInstance, shown by updateCardDetails and hidden by the response
     * callbacks and by toastError.
     */
    private CShowProgress cShowProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_information, container, false);
        setUI(rootView);
        // The cast requires the host to be an ActivityMenu; any other activity throws
        // ClassCastException here.
        ActivityMenu activity = (ActivityMenu) getActivity();
        activity.setonEditClickListener(this);
        activity.isEditTextVisible(true);
        return rootView;
    }

    /**
     * Puts the form in its read-only state: every input is disabled and the button container is
     * hidden until onEditClick enables editing.
     */
    private void setUI(View view) {
        cShowProgress = CShowProgress.getInstance();
        buttonContainer = (LinearLayout) view.findViewById(R.id.button_container);
        buttonContainer.setVisibility(View.GONE);
        inputCardNumber = (EditText) view.findViewById(R.id.card_number);
        inputCardNumber.setEnabled(false);
        inputCardMonth = (EditText) view.findViewById(R.id.exp_month_edit_text);
        inputCardMonth.setEnabled(false);
        inputCardYear = (EditText) view.findViewById(R.id.exp_year_edit_text);
        inputCardYear.setEnabled(false);
        inputCardCvv = (EditText) view.findViewById(R.id.cvv_edit_text);
        inputCardCvv.setEnabled(false);
        inputNameCard = (EditText) view.findViewById(R.id.name_on_card_edit_text);
        // Typed letters are uppercased as they are entered; updateCardDetails uppercases the name
        // again before sending it.
        inputNameCard.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        inputNameCard.setEnabled(false);
        inputZipCode = (EditText) view.findViewById(R.id.zip_code_edit_text);
        inputZipCode.setEnabled(false);

        setClickListeners(view);

        // The fields start disabled, so the soft keyboard is kept hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void setClickListeners(View view) {
        view.findViewById(R.id.update_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every field passes; a failing field already shows its
                // error.
                if (isCardDetailsValid()) {
                    updateCardDetails();
                }
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure, setting an error on that field
     * and moving focus to it, so only one field is flagged per call. Limits on the trimmed text:
     * card number 13 to 19 characters, year exactly 2, CVV exactly 3, a non-empty name and a zip
     * of 3 to 10 characters.
     */
    private boolean isCardDetailsValid() {
        String cardNumber = inputCardNumber.getText().toString().trim();
        String cardMonth = inputCardMonth.getText().toString().trim();
        String cardYear = inputCardYear.getText().toString().trim();
        String cardCvv = inputCardCvv.getText().toString().trim();
        String cardZipCode = inputZipCode.getText().toString().trim();
        String cardName = inputNameCard.getText().toString().trim();

        String invalid = getString(R.string.enter_valid_card_details);

        if (cardNumber.length() < 13 || cardNumber.length() > 19) {
            inputCardNumber.setError(invalid);
            inputCardNumber.requestFocus();
        } else if (cardMonth.length() < 2) {
            inputCardMonth.setError(invalid);
            inputCardMonth.requestFocus();
        } else if (Integer.parseInt(cardMonth) > 12) {
            inputCardMonth.setError(invalid);
            inputCardMonth.requestFocus();
        } else if (cardYear.length() != 2) {
            inputCardYear.setError(invalid);
            inputCardYear.requestFocus();
        } else if (cardCvv.length() != 3) {
            inputCardCvv.setError(invalid);
            inputCardCvv.requestFocus();
        } else if (cardName.isEmpty()) {
            // An empty name gets the generic field message instead of the card-details message.
            inputNameCard.setError(getString(R.string.error_field_message));
            inputNameCard.requestFocus();
        } else if (cardZipCode.length() < 3 || cardZipCode.length() > 10) {
            inputZipCode.setError(invalid);
            inputZipCode.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void OnBackButtonPressed() {
        // Finishes the host activity and passes 0, 0 so that no transition animation is played.
        getActivity().supportFinishAfterTransition();
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onEditClick(boolean isEditMode, TextView view) {
        // Switch the form between editable and read-only
        if (isEditMode) {
            // The activity passes true when editing starts and false when it ends.
            setInEdtMode();
        } else {
            setInProtectedMode();
        }
    }

    /**
     * Reads the fields again rather than reusing the values from validation, builds a payment_info
     * JSON object and sends it by PUT. Its asynchronous callbacks end the progress shown at the
     * start.
     */
    private void updateCardDetails() {
        // isAdded guards getString and getContext, which need the fragment to be attached to an
        // activity.
        if (isAdded()) {
            cShowProgress.showProgress(getContext(), getString(R.string.pleasewait), true);
        }

        String cardNumber = inputCardNumber.getText().toString().trim();
        String cardMonth = inputCardMonth.getText().toString().trim();
        String cardYear = inputCardYear.getText().toString().trim();
        String cardCvv = inputCardCvv.getText().toString().trim();
        String cardName = inputNameCard.getText().toString().trim().toUpperCase();
        String cardZip = inputZipCode.getText().toString().trim();

        JSONObject postObject = new JSONObject();
        try {
            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("card_number", cardNumber);
            paymentInfo.put("cvv2", cardCvv);
            // The expiry is sent as the month string followed directly by the year string, with no
            // separator.
            paymentInfo.put("exp", cardMonth + cardYear);
            paymentInfo.put("zip", cardZip);
            paymentInfo.put("name_on_card", cardName.toUpperCase());

            postObject.put("payment_info", paymentInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(postObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Stored values read under these keys fill the X-User-Token and X-User-Phone request
        // headers.
        String secretKey = IdCard.getpreference("user_authentication_key");
        String userEmail = IdCard.getpreference("user_email_adddress");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("X-User-Token", secretKey);
        client.addHeader("X-User-Phone", userEmail);
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept", "application/json");
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        Log.e("Update API", "https://development.cardservice.example/api/vcard/update_payment_info.json");
        // The request is asynchronous: this method returns at once and only the handler below
        // reacts to the result.
        client.put(getActivity(), "https://development.cardservice.example/api/vcard/update_payment_info.json", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                    try {
                        // The body must be a JSON object with a boolean success and a string
                        // message; if either is missing, the JSONException is only printed and no
                        // dialog appears.
                        final JSONObject responseObject = new JSONObject(new String(responseBody));
                        // success == true
                        if (responseObject.getBoolean("success")) {
                            showSuccessAlert(responseObject.getString("message"));
                            // success == false
                        } else {
                            showErrorAlert(responseObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The progress is hidden after any success reply, including an empty or unparsable
                // body, so it is never left showing.
                if (isAdded()) {
                    cShowProgress.hideProgress();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (isAdded()) {
                    cShowProgress.hideProgress();
                    // A 500 status gets its own message; every other failure, including no
                    // response, gets the try-again message.
                    if (statusCode == 500) {
                        toastError(getString(R.string.oops_something_went_wrong));
                    } else {
                        toastError(getString(R.string.please_try_again_later));
                    }
                    if (responseBody != null) {
                        Tools.debugResponse(new String(responseBody));
                    }
                    Tools.debugThrowable(error);
                }
            }
        });
    }

    private void showErrorAlert(String errorMessage) {
        if (isAdded()) {
            // On API levels above LOLLIPOP_MR1 the device default alert theme is used; otherwise 0
            // is passed.
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                Tools.showErrorDialog(getContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert, errorMessage);
            } else {
                Tools.showErrorDialog(getContext(), 0, errorMessage);
            }
        }
    }

    private void showSuccessAlert(String successMessage) {
        if (isAdded()) {
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                showSuccessMessage(android.R.style.Theme_DeviceDefault_Dialog_Alert, successMessage);
            } else {
                showSuccessMessage(0, successMessage);
            }
        }
    }

    /**
     * Also hides the progress, so a toast never appears while the progress is still showing.
     */
    private void toastError(String errorMessage) {
        if (getContext() != null && isAdded()) {
            cShowProgress.hideProgress();
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void setInProtectedMode() {
        inputCardNumber.setEnabled(false);
        inputCardMonth.setEnabled(false);
        inputCardYear.setEnabled(false);
        inputCardCvv.setEnabled(false);
        inputNameCard.setEnabled(false);
        // The CVV is cleared when editing ends, so it has to be typed again on the next edit.
        inputCardCvv.getText().clear();
        inputZipCode.setEnabled(false);
        // hide update button
        buttonContainer.setVisibility(View.GONE);
        // hide cvv field
        inputCardCvv.setVisibility(View.INVISIBLE);
    }

    private void setInEdtMode() {
        // show update button
        buttonContainer.setVisibility(View.VISIBLE);
        // show cvv field
        inputCardCvv.setVisibility(View.VISIBLE);
        // enable fields
        inputCardNumber.setEnabled(true);
        inputCardMonth.setEnabled(true);
        inputCardYear.setEnabled(true);
        inputCardCvv.setEnabled(true);
        inputNameCard.setEnabled(true);
        inputZipCode.setEnabled(true);
    }

    private void showSuccessMessage(int themeResId, String message) {
        if (isAdded()) {
            // A themeResId of 0 makes AlertDialog.Builder use the default alert dialog theme of
            // the context.
            new AlertDialog.Builder(getContext(), themeResId)
                    .setTitle(getString(R.string.mahalo))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens a new ActivityMenu with which_frag set to 9, then finishes the
                            // current activity so the user does not return to this form.
                            startActivity(new Intent(getActivity(), ActivityMenu.class).putExtra("which_frag", 9));
                            getActivity().finish();
                        }
                    })
                    .show();
        }
    }
}
