/*
 * Collects billing and card details for an ID card order and sends them to the server in two
 * chained requests. At creation the profile stored in preferences picks the path: if the promo
 * price rounds to zero, the form is skipped and the order request goes out at once; otherwise the
 * checkout layout is inflated and the continue button runs validation() before the same request.
 * The order request posts the JSON built by setProfileData, and its answer either marks the card
 * as owned right away or, when payment is required, calls makePurchase, which posts the card
 * details held in the fields filled by validation(). A successful outcome on either path shows a
 * dialog whose OK button replaces this fragment with FragmentCheckoutComplete. The back arrow and
 * the activity's back hook both go through backPressed, which routes renewals to MainActivity and
 * other cases back down the fragment back stack.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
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
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.Utility.SharedPreferenceCustom;
import com.ixnobex.developer.idcard.app.AdvertisementService;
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
 * Implements the ActivityMenu back-button listener so the host activity can hand its back press to
 * this fragment, which then follows the same route as the toolbar arrow.
 */
public class FragmentCheckout extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText addressOptional;
    private EditText cardNumberEditText;
    private EditText nameOnCardEditText;
    private EditText phoneEditText;
    private EditText addressEditText;
    private EditText postalCodeEditText;
    private EditText expMonthEditText;
    private EditText expYearEditText;
    private EditText cityEditText;
    private EditText cvvEditText;
    /**
     * Stopped in both onStart and onResume, so it is halted every time this fragment becomes
     * visible again.
     */
    AdvertisementService service;
    /**
     * Request body for the payment call; makePurchase replaces it and
     * purchaseIdCardUsingPurchaseDetails serialises it, so it must be set before that call.
     */
    private JSONObject postData=new JSONObject();
    private Spinner countrySpinner;
    /**
     * Request body for the order call, built by setProfileData; it stays an empty object if
     * building fails, and the order request is then posted with that empty body.
     */
    private JSONObject profileData=new JSONObject();
    /**
     * Stays null on the zero-price path, so onCreateView then returns no view and only the
     * progress dialog and later alerts are shown.
     */
    private View checkoutView;
    private CShowProgress cShowProgress;
    private Spinner statesList;
    private Spinner paymentType;
    /**
     * The three name fields are loaded from preferences in isPriceZero; the card and address
     * fields are written by validation() and later read by makePurchase, so validation must run
     * first on the form path.
     */
    private String firstName, lastName, emailAddress,streetAddress,cardNumber,
            nameOnCard="",postalCode="",city="",cvv2="",expDate="",expYear="",optionalAddress="";

    private EditText inputCanadaStateName;

    private SharedPreferenceCustom preference;
    /**
     * Indexed by the same position as the country spinner entries; setStatesList uses the selected
     * spinner position to pick the code sent to the states endpoint.
     */
    private String[] countryCodes;
    /**
     * Read from the stored profile JSON in isPriceZero; decides where back navigation goes and
     * whether first and last names are sent in the order body.
     */
    private boolean renewal;

    public static  FragmentCheckout newInstance(){
        return new FragmentCheckout();
    }

    /**
     * Order matters: preference, progress helper and service must exist before isPriceZero and the
     * view setup read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preference=new SharedPreferenceCustom(getContext());
        cShowProgress=CShowProgress.getInstance();
        service = AdvertisementService.getInstance(getActivity());
        // The back arrow belongs to the activity layout, so it is shown and wired here; any
        // failure in the lookup is printed and the screen still loads.
        if(getActivity()!=null){
            try {

                ImageView iButton = (ImageView) getActivity().findViewById(R.id.img_back);
                iButton.setVisibility(View.VISIBLE);
                iButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backPressed();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // isPriceZero also loads the stored names and the renewal flag, which inflateView needs in
        // setInitialDataOnView, so it has to run before the form is built.
        if (isPriceZero()) {
            if (getActivity()!=null && this.isAdded()) {
                // This progress dialog stays up until the order request callbacks hide or replace
                // it.
                cShowProgress.showProgress(getActivity(), getString(R.string.pleasewait), false);
            }
            checkForPurchase();
        } else {
            checkoutView = inflater.inflate(R.layout.fragment_checkout, null);
            inflateView(checkoutView);
        }
        // Resize mode keeps the form fields reachable above the keyboard, and the keyboard is
        // asked to show on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return checkoutView;
    }

    /**
     * Renewal flows leave to MainActivity with an int extra and close this activity; other flows
     * pop one entry from the support back stack to return to the previous fragment.
     */
    private void backPressed(){
        if(renewal){
            try {
                if (getActivity() != null && isAdded()) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("tab_con", 4);
                    startActivity(intent);
                    getActivity().finish();
                }
            }catch(Exception e){
                // Failures while starting the activity are logged to Crashlytics instead of
                // crashing the back press.
                Crashlytics.logException(e);
            }
        }else {
            if (getActivity()!=null && isAdded()) {
                try {
                    //Pop fragment from back stack to fragment existing before this fragment
                    FragmentManager m = getActivity().getSupportFragmentManager();
                    if (m != null) {
                        m.popBackStack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /*****
     *  In some cases, Price of the coupon can be zero in which case the process is not necessary.
     *****/
    private boolean isPriceZero() {
        // The names are loaded here even when the profile string is empty, so setInitialDataOnView
        // always has them to read.
        String profileJSON=preference.getPreference("user_json_object");
        firstName=preference.getPreference("FirstName");
        lastName=preference.getPreference("LastName");
        emailAddress=preference.getPreference("EmailAddress");

        // An empty profile string skips every price check and the method returns false, so the
        // form is shown.
        if(!profileJSON.isEmpty()){
            try {
                final JSONObject JObject = new JSONObject(profileJSON);
                // A profile without the key, or with it false, counts as a new purchase.
                renewal = JObject.has("renewal") && JObject.getBoolean("renewal");

                String priceText=preference.getPreference("promo_code_new_price");
                // Commas become dots so a localised value parses; for example "0,00" becomes
                // "0.00", parses to 0.0, and the rounded result compared to zero returns true.
                priceText=priceText.replaceAll(",",".");
                if(!priceText.equals("")) {
                    double priceCheck = Double.parseDouble(priceText);
                    String priceTextRounded = Tools.round(priceCheck);
                    // The value goes through Tools.round and is parsed again, so the zero test
                    // uses the rounded figure rather than the raw preference text.
                    Double price = Double.parseDouble(priceTextRounded);
                    if(price==0){
                        return true;
                    }
                    // Any progress dialog is hidden because the form is about to be shown for
                    // manual entry.
                    cShowProgress.hideProgress();
                    return false;
                }else{
                    cShowProgress.hideProgress();
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /****   Inflating Views and setting action listeners   ****/
    private void inflateView(View checkoutView) {
        // setUpViews must come first because it finds statesList and inputCanadaStateName, which
        // the spinner listeners set up next will touch.
        setUpViews(checkoutView);
        setUpCountryStateSpinners(checkoutView);
        setInitialDataOnView();

        //Validate input and start the purchase flow
        Button continueButton = (Button) checkoutView.findViewById(R.id.checkout_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // validation() also copies the trimmed inputs into the member fields that
                // makePurchase later reads, so it has to succeed before checkForPurchase.
                if (validation()) {
                    //If validation is successful,then proceed to call purchase id api
                    checkForPurchase();
                }
            }
        });
    }

    /*****  Setting up views     ******/
    private void setUpViews(View checkoutView) {
        inputCanadaStateName=(EditText) checkoutView.findViewById(R.id.states_name_edit_text_for_canada);
        nameOnCardEditText=(EditText) checkoutView.findViewById(R.id.name_on_card_edit_text);
        postalCodeEditText=(EditText) checkoutView.findViewById(R.id.postal_code_edit_text);
        cardNumberEditText=(EditText) checkoutView.findViewById(R.id.card_number_edit_text);
        addressOptional=(EditText) checkoutView.findViewById(R.id.address_lane2_edit_text);
        firstNameEditText=(EditText) checkoutView.findViewById(R.id.first_name_edit_text);
        expMonthEditText=(EditText) checkoutView.findViewById(R.id.exp_month_edit_text);
        lastNameEditText=(EditText) checkoutView.findViewById(R.id.last_name_edit_text);
        expYearEditText=(EditText) checkoutView.findViewById(R.id.exp_year_edit_text);
        addressEditText=(EditText) checkoutView.findViewById(R.id.address_edit_text);
        emailEditText=(EditText) checkoutView.findViewById(R.id.email_edit_text);
        phoneEditText=(EditText) checkoutView.findViewById(R.id.phone_edit_text);

        cityEditText=(EditText) checkoutView.findViewById(R.id.city_edit_text);
        cvvEditText=(EditText) checkoutView.findViewById(R.id.cvv_edit_text);
        //Setting capital letters for specified views
        nameOnCardEditText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        inputCanadaStateName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        //country codes for API call to get states according to country
        countryCodes=getResources().getStringArray(R.array.country_codes);
        //States of the selected country
        statesList=(Spinner)checkoutView.findViewById(R.id.stateListUS);
    }

    /*****     All input validations check     ******/
    private boolean validation() {
        // Checks fields in a fixed order and stops at the first failure, marking only that field;
        // it returns true only when every check passes. The member fields are overwritten on every
        // call, even when a check fails.
        String firstNameString=firstNameEditText.getText().toString().trim();
        String lastNameString=lastNameEditText.getText().toString().trim();
        String email=emailEditText.getText().toString().trim();
        String phoneNumber=phoneEditText.getText().toString().trim();
        optionalAddress=addressOptional.getText().toString().trim();
        cardNumber =cardNumberEditText.getText().toString().trim();
        nameOnCard=nameOnCardEditText.getText().toString().trim();
        streetAddress=addressEditText.getText().toString().trim();
        postalCode=postalCodeEditText.getText().toString().trim();
        expDate=expMonthEditText.getText().toString().trim();
        expYear=expYearEditText.getText().toString().trim();
        city=cityEditText.getText().toString().trim();
        cvv2=cvvEditText.getText().toString().trim();
        // Position 0 of the country list is treated as nothing chosen; in that case the dropdown
        // is opened again instead of showing an error text.
        int countryId=countrySpinner.getSelectedItemPosition();
        String canadaStateName=inputCanadaStateName.getText().toString().trim();
        //error message  for empty field
        String errorInputText=getString(R.string.error_field_message);
        if(firstNameString.isEmpty()) {
            firstNameEditText.setError(errorInputText);
        } else if(lastNameString.isEmpty()) {
            lastNameEditText.setError(errorInputText);
        } else if(email.isEmpty()){
            emailEditText.setError(errorInputText);
        } else if(phoneNumber.isEmpty()){
            phoneEditText.setError(errorInputText);
        } else if(countrySpinner.getSelectedItemPosition() ==0){
            // performClick opens the spinner dropdown so the user can pick a value directly.
            countrySpinner.performClick();
        } else if (streetAddress.isEmpty()) {
            addressEditText.setError(errorInputText);
            addressEditText.requestFocus();
        } else if (city.isEmpty()) {
            cityEditText.setError(errorInputText);
            cityEditText.requestFocus();
        }
        else if(countryId==40 && canadaStateName.isEmpty()){
            inputCanadaStateName.setError(errorInputText);
            inputCanadaStateName.requestFocus();
        }
        else if(countryId!=40 && statesList.getSelectedItemPosition() ==0){
            statesList.performClick();
        } else if(postalCode.length()<3 || postalCode.length()>15){
            postalCodeEditText.setError(getString(R.string.enter_valid_card_details));
            postalCodeEditText.requestFocus();
        }
        else if(paymentType.getSelectedItemPosition() ==0){
            paymentType.performClick();
        }else if(cardNumber.length()<13 || cardNumber.length()>16){
            cardNumberEditText.requestFocus();
            String errorMsgForCardNumber=getString(R.string.payment_declined) + getString(R.string.card_number_error);
            // Newer platform levels get the device-default alert theme; passing 0 lets
            // AlertDialog.Builder fall back to its default theme.
            if(Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                alertBuilder(android.R.style.Theme_DeviceDefault_Dialog_Alert, getContext(), getString(R.string.promo_code_alert_title),errorMsgForCardNumber, getString(R.string.ok), false);
            }
            else{
                alertBuilder(0, getContext(), getString(R.string.promo_code_alert_title),errorMsgForCardNumber, getString(R.string.ok), false);
            }

        }
        else if(expDate.length()<2){
            expMonthEditText.setError(getString(R.string.expiry_date_invalid_text));
            expMonthEditText.requestFocus();
        }else if (Integer.parseInt(expDate)>12){
            expMonthEditText.setError(getString(R.string.expiry_date_invalid_text));
            expMonthEditText.requestFocus();
        }

        else if(expYear.length()!=2){
            expYearEditText.setError(getString(R.string.expiry_date_invalid_text));
            expYearEditText.requestFocus();
        }else if(cvv2.length()!=3){
            cvvEditText.setError(""+getString(R.string.enter_valid_card_details));
        }else if(nameOnCard.isEmpty()){
            nameOnCardEditText.setError(errorInputText);
        }else{
            return true;
        }
        return false;
    }


    /**
     * Fills the country and payment type spinners from string arrays and wires the selection
     * listeners; statesList must already be found by setUpViews.
     */
    private void setUpCountryStateSpinners(View checkoutView) {

        countrySpinner=(Spinner)checkoutView.findViewById(R.id.country_spinner);
        String[] countrySelection=getResources().getStringArray(R.array.countries_names);
        ArrayAdapter<String> countryNameAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_layout, countrySelection);
        countrySpinner.setAdapter(countryNameAdapter);

        paymentType=(Spinner)checkoutView.findViewById(R.id.payment_type_spinner);
        String[] paymentoptions=getResources().getStringArray(R.array.payment_types);
        ArrayAdapter<String> paymentOptionsAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_layout, paymentoptions);
        paymentType.setAdapter(paymentOptionsAdapter);

        // A spinner reports its initial position 0 once laid out, so this listener runs on first
        // display and autoSelectionForUsaLogic moves the placeholder to position 238 and loads its
        // states.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String countryName=parent.getSelectedItem().toString();
                autoSelectionForUsaLogic(position, countryName);
                Log.e(" Country Selected: ", "" + parent.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the typed state field is hidden.
                inputCanadaStateName.setVisibility(View.GONE);
            }
        });
        statesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e(" State Selected: ", "" + parent.getSelectedItem().toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Position 0 is replaced by position 238 with its states loaded; position 40 swaps the states
     * spinner for a free-text field; any other position shows the spinner and fetches states for
     * that country code.
     */
    private void autoSelectionForUsaLogic(int position, String countryName) {
        if(position==0){
            countrySpinner.setSelection(238);
            setStatesList(238);
            resetStatesText();
        }else if (position==40){
            //Canada - Custom Logic for state name which is different from usa and other countries list
            inputCanadaStateName.setVisibility(View.VISIBLE);
            statesList.setVisibility(View.GONE);
            inputCanadaStateName.setText("");
            if(!preference.getPreference("CanadaStateGiven").isEmpty()){
                inputCanadaStateName.setText(""+preference.getPreference("CanadaStateGiven"));
            }
        }else{
            resetStatesText();
            setStatesList(position);
        }
    }

    /**
     * Works like autoSelectionForUsaLogic, except that for position 0 it restores the country
     * index saved under country_selected_checkout; a stored -1 is treated as 0, which then falls
     * back to position 238.
     */
    private void retainCountryPosition(int position, String countryName) {
        if(position==0){
            int previousSelection= IdCard.getpreferenceInt("country_selected_checkout");
            if(previousSelection==-1){
                previousSelection=0;
            }
            if(previousSelection==0) {
                countrySpinner.setSelection(238);
                setStatesList(238);
                resetStatesText();
            }else{
                countrySpinner.setSelection(previousSelection);
                setStatesList(previousSelection);
                resetStatesText();
            }
        }else if (position==40){
            //Canada - Custom Logic for state name which is different from usa and other countries list
            inputCanadaStateName.setVisibility(View.VISIBLE);
            statesList.setVisibility(View.GONE);
            inputCanadaStateName.setText("");
            if(!preference.getPreference("CanadaStateGiven").isEmpty()){
                inputCanadaStateName.setText(""+preference.getPreference("CanadaStateGiven"));
            }
        }else{
            resetStatesText();
            setStatesList(position);
        }
    }

    /**
     * Clears and hides the typed state field and shows the spinner, so only one state input is
     * visible at a time.
     */
    private void resetStatesText() {
        inputCanadaStateName.setText("");
        inputCanadaStateName.setVisibility(View.GONE);
        statesList.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the state names for the country at the given spinner position and fills the states
     * spinner when the reply arrives; the spinner keeps its old entries until then.
     */
    private void setStatesList(int countryPosition) {
        String url="https://api.checkout-service.example/api/areas/states.json?country_code=";
        String countryCodesString=countryCodes[countryPosition];
        url=url+countryCodesString;

        // Make RESTful webservice call using AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        // The request is asynchronous; both callbacks check isAdded because getString and
        // getContext cannot be used once the fragment has been detached.
        client.get(getActivity(), url,
                new AsyncHttpResponseHandler() {
                    // When the response returned by REST has Http
                    // response code '200'
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // Get response from the server in JSON format
                        if(response!=null){
                            if (isAdded()){
                                Tools.debugResponse(new String(response));
                                String stateSpinnerString= getString(R.string.selector);
                                // Tools.getStatesList receives the reply text and the selector
                                // label; an empty result leaves the previous adapter in place.
                                String[] statesStringArray=Tools.getStatesList(new String(response),stateSpinnerString);
                                if(statesStringArray.length>0) {
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                            getContext(), R.layout.spinner_layout, statesStringArray);
                                    statesList.setAdapter(adapter);
                                }
                            }
                        }
                    }

                    // When the response returned by REST has Http
                    // response code other than '200' such as '404',
                    // '500' or '403' etc
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        if (isAdded()){
                            // A failed fetch only shows an error dialog; the spinner keeps
                            // whatever entries it already had.
                            showFailedStateFetchAlert();
                        }
                    }
                });
    }
    /**
     * Picks the dialog theme by platform level the same way as the other alerts and shows the
     * states error through Tools.showErrorDialog.
     */
    private void showFailedStateFetchAlert(){
        // Display a error dialog with a button
        String errorMessage=getString(R.string.failed_to_get_states_list);
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Tools.showErrorDialog(getActivity(),android.R.style.Theme_DeviceDefault_Dialog_Alert,errorMessage);

        } else {
            Tools.showErrorDialog(getActivity(), 0,errorMessage);
        }
    }

    /**
     * Prefills names, email and phone from stored values; email and phone are also locked when
     * present, so they cannot be changed at checkout. The phone is skipped when the preference
     * returns "no-data".
     */
    private void setInitialDataOnView() {
        if(!firstName.equals("")){
            firstNameEditText.setText(""+firstName);
        }
        if(!lastName.equals("")){
            lastNameEditText.setText(""+lastName);
        }
        if (!emailAddress.equals("")){
            emailEditText.setText(""+emailAddress);
            emailEditText.setEnabled(false);
        }
        if(!IdCard.getpreference("user_phone_number").equals("no-data")){
            phoneEditText.setText(""+IdCard.getpreference("user_phone_number"));
            phoneEditText.setEnabled(false);
        }
    }

    /*****    Setting up alert builder custom params     *******/
    public void alertBuilder(int alertMode, Context context, String title, String alertText, String positive, boolean isNegative) {
        //Custom Alert
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, alertMode);
        builder.setTitle(title);
        builder.setMessage(alertText);
        builder.setCancelable(true);
        builder.setPositiveButton(positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        if(isNegative) {
            builder.setNegativeButton(getResources().getString(R.string.alert_negative_button_title),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /****   Build the payment data for the purchase id and send it to the payment API  ******/
    private void makePurchase(String purchase_id,String amount) {
        JSONObject purchaseIdCard=new JSONObject();
        try {

            purchaseIdCard.put("purchase_id",purchase_id);
            purchaseIdCard.put("amount",amount);

            SharedPreferences settings=getActivity().getSharedPreferences("iDCardPreference", Context.MODE_PRIVATE);
            String paymentInfoString=settings.getString("payment_info", "{}");
            // Starts from the stored payment_info object, defaulting to "{}", so keys saved there
            // and not overwritten below are sent as well.
            JSONObject paymentInfoObject=new JSONObject(paymentInfoString);

            paymentInfoObject.put("card_number",cardNumber);
            paymentInfoObject.put("city",city);
            paymentInfoObject.put("country",countrySpinner.getSelectedItem().toString().toUpperCase());
            paymentInfoObject.put("cvv2",cvv2);
            // Month and year are joined with no separator, so "05" and "27" are sent as "0527".
            paymentInfoObject.put("exp",expDate+expYear);
            paymentInfoObject.put("name_on_card",nameOnCard.toUpperCase());
            paymentInfoObject.put("payment_method",paymentType.getSelectedItem().toString());

            // The state source follows the same position-40 rule as validation(): the typed field
            // there, the spinner text everywhere else.
            if(countrySpinner.getSelectedItemPosition()==40){//Canada - Custom Logic for state name which is different from usa and other countries list
                paymentInfoObject.put("state",inputCanadaStateName.getText().toString().toUpperCase());
            }else{
                paymentInfoObject.put("state",statesList.getSelectedItem().toString().toUpperCase());
            }


            // Joining with a space and trimming avoids a trailing space when the optional line is
            // empty; "12 Main St" plus "" is sent as "12 Main St".
            String fullStreetAddress=streetAddress+" "+optionalAddress;
            paymentInfoObject.put("street_address",fullStreetAddress.trim());
            paymentInfoObject.put("tax",0.04712);
            // The zip comes straight from the edit text, so it is not trimmed like postalCode in
            // validation().
            paymentInfoObject.put("zip",postalCodeEditText.getText().toString());
            purchaseIdCard.put("payment_info",paymentInfoObject);
            postData=purchaseIdCard;

            purchaseIdCardUsingPurchaseDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts postData as JSON to the payment endpoint with the stored token, the stored email under
     * the X-User-Phone header, and the device language; postData must already be built by
     * makePurchase.
     */
    public void purchaseIdCardUsingPurchaseDetails() {
        String user_authentication_key= IdCard.getpreference("user_authentication_key");
        String userEmail= IdCard.getpreference("user_email_adddress");
        AsyncHttpClient httpPostIdCard = new AsyncHttpClient();
        httpPostIdCard.setLoggingEnabled(false);

        httpPostIdCard.addHeader("X-User-Token", user_authentication_key);
        httpPostIdCard.addHeader("X-User-Phone", userEmail);
        httpPostIdCard.addHeader("Accept-Language", Locale.getDefault().getLanguage());

        String url="https://api.checkout-service.example/api/vcard/make_payment.json";
        ByteArrayEntity entity=null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch does not run in
            // practice.
            entity= new ByteArrayEntity(postData.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));

        /***** SENDING PURCHASE ID ******/
        httpPostIdCard.post(getActivity(), url, entity, "application/json", new AsyncHttpResponseHandler() {
                    // Any open progress dialog is replaced with a cancelable processing dialog
                    // while the payment is in flight.
                    @Override
                    public void onStart() {
                        // called before request is start
                        super.onStart();
                        cShowProgress.hideProgress();
                        if(getActivity()!=null){
                            cShowProgress.showProgress(getActivity(),getString(R.string.processing_text),true);
                        }
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // called when response HTTP "200 OK"
                        /***** ON SUCCESS ID CARD PURCHASED ******/
                        cShowProgress.hideProgress();
                        // A success flag marks the user as owning an ID card and opens the success
                        // dialog; a false flag shows the server's message and keeps the form; an
                        // empty body shows a generic error.
                        if (response != null && response.length>0) {
                            Log.e("idcard", new String(response));
                            try {
                                String jsonResponse = new String(response).trim();
                                JSONObject jsonObject = new JSONObject(jsonResponse);
                                if (jsonObject.getBoolean("success")) {
                                    IdCard.setpreferenceBoolean("user_having_id_card", true);
                                    if(getContext()!=null && isAdded()) {
                                        Toast.makeText(getContext(), getString(R.string.success), Toast.LENGTH_SHORT).show();
                                    }
                                    //Success view is same as purchased view
                                    //set success purchased view
                                    showSuccessRegistrationAlert();


                                } else {
                                    if(getContext()!=null && isAdded()) {
                                        Context context = getContext();
                                        CharSequence text = jsonObject.getString("message");
                                        int duration = Toast.LENGTH_LONG;
                                        Toast toast = Toast.makeText(context, text, duration);
                                        toast.show();
                                    }
                                }

                            } catch (JSONException e) {
                            }
                        }else{
                            if(getContext()!=null && isAdded()) {
                                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    // Any failure status shows a toast, with 500 getting its own message, and
                    // leaves the user on the form so they can correct details and try again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                        /***** CALLED IF ANY ERROR ******/
                        cShowProgress.hideProgress();
                        Log.e("Checkout purchase", "Status Code " + statusCode);
                        try {
                            if (errorResponse != null && errorResponse.length>0) {
                                Log.e("idcard", new String(errorResponse));
                            }

                            if (statusCode == 500) {
                                if(getContext()!=null && isAdded()) {
                                    Context context = getContext();
                                    CharSequence text = getString(R.string.oops_something_went_wrong);
                                    int duration = Toast.LENGTH_LONG;
                                    Toast toast = Toast.makeText(context, text, duration);
                                    toast.show();
                                }
                            } else {
                                if(getContext()!=null && isAdded()) {
                                    Context context = getContext();
                                    CharSequence text =getString(R.string.please_try_again_later);
                                    int duration = Toast.LENGTH_LONG;
                                    Toast toast = Toast.makeText(context, text, duration);
                                    toast.show();
                                }
                            }
                            cShowProgress.hideProgress();
                        } catch (IllegalStateException e1) {

                        }catch (NullPointerException nullEx){

                        }
                    }


                });
    }
    /*****    Setting up success-registered view     *******/
    private void showSuccessRegistrationAlert(){
        // Chooses the device-default alert theme on newer platform levels and the default theme
        // otherwise, then shows the success dialog.
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, getString(R.string.success));
        }
        else{
            popUp(0, getString(R.string.success));
        }
    }
    /****   Call purchase id api to check with server if a new ID card can be purchased  ******/
    private void checkPaymentRequiredOrNot() {
        // The fragment manager is captured before the request so the callbacks can still pop the
        // back stack using it.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        String user_authentication_key= IdCard.getpreference("user_authentication_key");
        String userEmail= IdCard.getpreference("user_email_adddress");
        AsyncHttpClient httpPostIdCard = new AsyncHttpClient();
        httpPostIdCard.addHeader("X-User-Token", user_authentication_key);
        httpPostIdCard.addHeader("X-User-Phone", userEmail);
        httpPostIdCard.addHeader("Accept-Language", Locale.getDefault().getLanguage());

        JSONObject jsonObject=profileData;
        String url="https://api.checkout-service.example/api/vcard/purchase_order.json";
        ByteArrayEntity entity=null;
        try {
            entity= new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        httpPostIdCard.post(getActivity(), url, entity, "application/json", new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is start
                        super.onStart();
                        try {
                            cShowProgress.hideProgress();
                            if(getActivity()!=null){
                                // The processing dialog here cannot be cancelled, so the user
                                // waits for the order reply.
                                cShowProgress.showProgress(getActivity(), getString(R.string.processing_text), false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // called when response HTTP status is "200 OK"

                        try {
                            cShowProgress.hideProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (response != null && response.length>0) {
                            Log.e("idcard", new String(response));
                            Tools.debugResponse(new String(response));
                            try {
                                String jsonResponse = new String(response).trim();
                                JSONObject jsonObject = new JSONObject(jsonResponse);

                                // A success reply must carry purchase_id, require_payment and
                                // amount; a missing key throws JSONException and lands in the
                                // generic error toast without leaving the screen.
                                if (jsonObject.getBoolean("success")) {
                                    String purchaseIdString=jsonObject.getString("purchase_id");
                                    boolean isReqiredPayment=jsonObject.getBoolean("require_payment");
                                    String amount=jsonObject.getString("amount");
                                    // When payment is needed the purchase id and amount are passed
                                    // to makePurchase, which sends the card details in a second
                                    // request.
                                    if(isReqiredPayment){
                                        //Make purchase
                                        makePurchase(purchaseIdString,amount);
                                    }else{
                                        //Purchase not required
                                        IdCard.setpreferenceBoolean("user_having_id_card", true);
                                        showSuccessRegistrationAlert();
                                    }
                                } else {
                                    String errorMessage=jsonObject.getString("message");
                                    // A refused order shows the server's message and leaves this
                                    // screen by popping the back stack.
                                    toastError(errorMessage);
                                    try {
                                        fm.popBackStack();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                toastError(getString(R.string.oops_something_went_wrong));
                            }
                        }else{
                            // An empty reply is treated as an error and also returns to the
                            // previous screen.
                            toastError(getString(R.string.oops_something_went_wrong));
                            fm.popBackStack();
                        }
                        try {
                            cShowProgress.hideProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Unlike a payment failure, an order failure pops the back stack, so the user
                    // leaves checkout after the toast.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                        if(isAdded()){
                            cShowProgress.hideProgress();
                        }
                        Log.e("Checkout Check purchase", "Status Code " + statusCode);
                        Tools.debugThrowable(e);
                        /***** CALLED IF ANY ERROR ******/
                        try {
                            if (errorResponse != null && errorResponse.length>0) {
                                Log.e("idcard", new String(errorResponse));
                            }
                            if (statusCode == 500) {
                                toastError(getString(R.string.oops_something_went_wrong));
                            } else {
                                String errorRepsponse=getString(R.string.please_try_again_later);
                                toastError(errorRepsponse);
                            }
                            try {
                                fm.popBackStack();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                        } catch (IllegalStateException e1) {

                        } catch (NullPointerException nullEx) {

                        }
                    }
                });

    }

    /**
     * Shows a long toast only while the fragment is attached; otherwise the message is dropped.
     */
    private void toastError(String errorRepsponse) {
        if (getContext() != null && isAdded()) {
            Context context = getContext();
            CharSequence text = errorRepsponse;
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }

    /**
     * Builds the success message with the dollar_unchecked drawable, set to 40 by 40 pixels, drawn
     * over the first "$" of the tap_dollar_to_view string; that string is expected to contain a
     * "$", and the span covers exactly that one character.
     */
    private void popUp(int alertMode,String title) {
        if(isAdded()){
            SpannableString tapForMore=new SpannableString(IdCard.AppInstance.getString(R.string.tap_dollar_to_view));
            Drawable d=IdCard.AppInstance.getResources().getDrawable(R.drawable.dollar_unchecked);
            d.setBounds(0, 0, 40, 40);
            ImageSpan imageSpan=new ImageSpan(d,ImageSpan.ALIGN_BOTTOM);
            tapForMore.setSpan(imageSpan,tapForMore.toString().indexOf("$"),tapForMore.toString().indexOf("$")+1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The dialog cannot be cancelled, so OK is the only way out and it always leads to
            // moveOut.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), alertMode);
            builder.setTitle(title).setMessage(tapForMore).setCancelable(false)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                    moveOut();
                                }
                            }).show();
        }

    }

    /**
     * Hides any progress dialog and replaces the content of menu_frame with
     * FragmentCheckoutComplete.
     */
    private void moveOut() {
        try {
            cShowProgress.hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(getActivity()!=null) {
                try {
                    FragmentCheckoutComplete checkoutCompleteFragmentHolder = new FragmentCheckoutComplete();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.menu_frame, checkoutCompleteFragmentHolder);
                    ft.commit();
                }catch (IllegalStateException | NullPointerException routeE){
                    Crashlytics.logException(routeE);
                }
            }
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * setProfileData must fill profileData before checkPaymentRequiredOrNot posts it, so these two
     * calls stay in this order.
     */
    private void checkForPurchase() {
        Log.d("checkout : ","setting up profile data ");
        //Setting up json object - profile data
        setProfileData();
        Log.d("checkout : ","check purchase ");
        //check purchase - purchase order API
        checkPaymentRequiredOrNot();
    }

    /****   Gathering info of the user and setting it on a json object to upload with purchase process     -->profileData     *****/
    private void setProfileData() {
        // Gathers the stored profile, the renewal flag and the price choice into the order body
        // and stores it in profileData; a JSON error leaves profileData unchanged.
        String profileString=null;
        try {
            SharedPreferences settings=getActivity().getSharedPreferences("iDCardPreference", Context.MODE_PRIVATE);
            String profile = settings.getString("profile", "{}");
            JSONObject profile_object = new JSONObject(profile);
            if(profile_object.has("photo")) {
                profileString = profile_object.getString("photo");
            }
            JSONObject checkoutPostData = new JSONObject();
            JSONObject profile_data = new JSONObject();
            //Check if renewal or new purchase
            if (renewal) {
                checkoutPostData.put("renewal", true);
            } else {
                checkoutPostData.put("renewal", false);
                profile_data.put("first_name", preference.getPreference("FirstName").toUpperCase());
                profile_data.put("last_name", preference.getPreference("LastName").toUpperCase());

            }

            String promo_code = "";
            boolean promo_code_verified = Boolean.parseBoolean(preference.getPreference("promo_code_verified"));
            //If promo code is verified, send the coupon with its price
            if(promo_code_verified == true) {
                String newPriceText=preference.getPreference("promo_code_new_price");
                newPriceText=newPriceText.replaceAll(",",".");
                double priceCheck = Double.parseDouble(newPriceText);
                String priceTextRounded = Tools.round(priceCheck);
                promo_code = preference.getPreference("promo_code_used").toUpperCase();
                checkoutPostData.put("coupon_code", promo_code);
                checkoutPostData.put("plan_id", preference.getPreference("promo_pack_id"));
                checkoutPostData.put("displayed_price", priceTextRounded);
            }else{
                String priceText=preference.getPreference("default_price");
                priceText=priceText.replaceAll(",",".");
                double priceCheck = Double.parseDouble(priceText);
                String priceTextRounded = Tools.round(priceCheck);
                checkoutPostData.put("plan_id", preference.getPreference("default_plan_coupon_id"));
                checkoutPostData.put("displayed_price", priceTextRounded);
            }

            /***** SENDING PERSONAL DETAILS ******/
            profile_data.put("country", preference.getPreference("CountrySelected").toUpperCase());
            // When the stored profile has no photo, profileString stays null, and JSONObject.put
            // with a null value leaves no photo key in the body.
            profile_data.put("photo", profileString);
            profile_data.put("state", preference.getPreference("StateGiven").toUpperCase());
            profile_data.put("gender", preference.getPreference("gender"));
            profile_data.put("email", preference.getPreference("EmailAddress"));
            profile_data.put("phone", IdCard.getpreference("user_phone_number"));
            // Language and date of birth are copied only when the stored profile has them, so
            // those keys may be absent from the request.
            if(profile_object.has("language")) {
                profile_data.put("language", profile_object.getString("language"));
            }
            if(profile_object.has("date_of_birth")) {
                profile_data.put("date_of_birth", profile_object.getString("date_of_birth"));
            }
            checkoutPostData.put("profile", profile_data);
            profileData = checkoutPostData;
            Log.e("profile json ",String.valueOf(profileData));
        } catch (JSONException e) {
        }


    }


    /**
     * The service is stopped before the superclass call each time the fragment resumes.
     */
    @Override
    public void onResume() {
        service.stop();
        super.onResume();
    }

    /**
     * The service is also stopped on start, so it is halted whichever lifecycle step runs first.
     */
    @Override
    public void onStart() {
        service.stop();
        super.onStart();
    }

    /**
     * The activity's back press is routed to backPressed, so it matches the toolbar arrow for
     * renewals and for normal purchases.
     */
    @Override
    public void OnBackButtonPressed() {
        backPressed();
    }
}
