/*
 * Collects a person's registration details (first and last name, an email typed twice, gender,
 * language, date of birth, country and state) and hands them on to FragmentPhotoUpload.
 * onCreateView builds the view once, fills the country spinner and wires every listener in
 * initiateUi. Choosing a country fetches that country's states over HTTP into a second spinner,
 * except at position 40, where the free-text field inputCanadaStateName is shown instead. The
 * Continue button runs validation, then setUserData, which writes profile and payment JSON plus
 * single values to shared preferences, then fragmentTransition, which forwards the plan details
 * received in the arguments. The date of birth comes from a spinner date dialog that calls back
 * onDateSet on this fragment.
 */
package com.ixnobex.developer.idcard.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.SharedPreferenceCustom;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.databinding.FragmentRegistrationBinding;
import com.ixnobex.developer.idcard.ui.date.DatePickerDialog;
import com.ixnobex.developer.idcard.ui.date.SpinnerDatePickerDialogBuilder;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentRegistration#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentRegistration extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener, DatePickerDialog.OnDateSetListener {

    private final String STATUS_TAG = "true";
    private FragmentRegistrationBinding binding;
    private EditText firstNameEditText, lastNameEditText, emailEditText, emailConfirm;
    private EditText inputCanadaStateName;
    private Spinner registrationCountries, statesList;
    private AdvertisementService service;
    /**
     * Read from R.array.country_codes in the same order as R.array.countries_names, so one country
     * spinner position indexes both arrays; setStatesList relies on that alignment.
     */
    private String[] countryCodes;
    /**
     * Set from the "is_coupon_provided" argument and passed on under the same key to the next
     * fragment.
     */
    private boolean isPromoActive = false;
    private boolean flag = false;
    // user input field
    private String firstName = "", lastName = "", state = "", email = "", gender = "", language = "en";
    /**
     * Built once in initialiseDataPicker before the view is inflated; showDobDialog shows it and
     * onDateSet dismisses it.
     */
    private com.ixnobex.developer.idcard.ui.date.DatePickerDialog builder;
    private String selectedPlanName = "";
    /**
     * A value of -1 means no plan id came in the arguments; it is forwarded unchanged.
     */
    private int selectedPlanId = -1;
    private String selectedDescription = "";
    private String selectedValidity = "";
    private String selectedPrice = "";
    private String selectedPlanOldPrice = "";
    /**
     * When true, getArgument prefills the name and email fields from the arguments.
     */
    private boolean isRenewal = false;

    public FragmentRegistration() {
        // Required empty public constructor
    }

    /**
     * Fills selectionCalender from a platform date dialog's year, zero-based month and day, then
     * shows the result through updateTextField.
     */
    final private android.app.DatePickerDialog.OnDateSetListener onDateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectionCalender.set(Calendar.YEAR, year);
            selectionCalender.set(Calendar.MONTH, monthOfYear);
            selectionCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateTextField();
        }
    };
    /**
     * Starts at the current date and time.
     */
    Calendar selectionCalender = Calendar.getInstance();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentRegistration.
     */
    public static FragmentRegistration newInstance(String param1, String param2) {
        // The bundle holds only "param1" and "param2". With no "email" key, getArgument leaves
        // every plan field at its default.
        FragmentRegistration fragment = new FragmentRegistration();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Formats selectionCalender as the full month name, a two-digit day and the year in the
     * default locale. For example, year 1990, month 2 and day 5 give "March 05, 1990". Any
     * formatting failure clears the field.
     */
    private void updateTextField() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
            binding.dateOfBirthEditText.setText(sdf.format(selectionCalender.getTime()));
        } catch (Exception e) {
            binding.dateOfBirthEditText.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept when the view is recreated, for example when this fragment returns
        // from the back stack. The existing view, with its entered values, is reused and the
        // listeners are not wired again.
        if (null != binding)
            return binding.getRoot();

        // Runs before inflation because it needs only the activity, not the view.
        initialiseDataPicker();
        // Inflate the layout for this fragment
        service = AdvertisementService.getInstance(getActivity());
        String[] countryNames = getResources().getStringArray(R.array.countries_names);
        countryCodes = getResources().getStringArray(R.array.country_codes);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_registration, container, false);

        // Applied to the activity's window, so it lasts after this fragment leaves: the window
        // resizes around the keyboard, and the keyboard opens on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        registrationCountries = binding.regCountriesList;

        // Entries come from R.array.countries_names, so spinner positions match the indexes of
        // countryCodes.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_layout, countryNames);
        registrationCountries.setAdapter(adapter);

        statesList = binding.stateList;
        // initiateUi needs binding, registrationCountries and statesList assigned first.
        initiateUi();
        return binding.getRoot();
    }

    private void initialiseDataPicker() {

        final Calendar now = Calendar.getInstance();

        // Default and maximum date are both today, so no future birth date can be picked. Month
        // arguments follow the zero-based Calendar.MONTH values passed here, so minDate(1920, 0,
        // 1) is 1 January 1920. callback(this) routes the chosen date to onDateSet.
        this.builder = new SpinnerDatePickerDialogBuilder()
                .context(getActivity())
                .callback(this)
                .spinnerTheme(R.style.DatePickerSpinner)
                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                .maxDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                .minDate(1920, 0, 1)
                .dialogTheme(android.R.style.Theme_Holo_Dialog)
                .title(IdCard.AppInstance.getString(R.string.date_of_birth))
                .showTitle(true)
                .build();
    }

    private void initiateUi() {
        firstNameEditText = binding.firstNameEditText;
        lastNameEditText = binding.lastNameEditText;
        emailEditText = binding.emailEditText;
        emailConfirm = binding.emailConfirmEditText;
        inputCanadaStateName = binding.statesNameEditTextForCanada;

        // Each new filter array replaces any filters set in the layout. AllCaps uppercases letters
        // as they are typed, and setUserData uppercases the names again before saving.
        firstNameEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        inputCanadaStateName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});


        binding.dateOfBirthEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Any failure while opening the dialog is swallowed, so a tap on the field
                    // cannot crash the form.
                    showDobDialog();
                } catch (Exception e) {
                }

            }
        });

        // Must run after the EditText fields above are assigned, since a renewal writes prefilled
        // values into them.
        getArgument();

        registrationCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is not kept as a choice: the states for position 238 are requested
                // and the spinner is moved to 238. validation still treats position 0 as no
                // country and reopens the spinner.
                if (i == 0) {
                    setStatesList(238);
                    registrationCountries.setSelection(238);
                    inputCanadaStateName.setVisibility(View.GONE);
                    statesList.setVisibility(View.VISIBLE);
                } else if (i == 40) {
                    // Position 40 swaps the states spinner for the free-text field and fetches no
                    // list; validation and setUserData apply the same position test.
                    inputCanadaStateName.setVisibility(View.VISIBLE);
                    statesList.setVisibility(View.GONE);
                } else {
                    inputCanadaStateName.setVisibility(View.GONE);
                    statesList.setVisibility(View.VISIBLE);
                    // Any other country loads its own states; setStatesList clears the old list at
                    // once.
                    setStatesList(i);
                }

                Log.e(" Country Selected: ", "" + adapterView.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                inputCanadaStateName.setVisibility(View.GONE);
            }
        });

        statesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps state current as the user picks; validation reads the spinner again before
                // it checks.
                state = String.valueOf(statesList.getSelectedItem());
                Log.e(" State Selected: ", "" + adapterView.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        binding.radioGroupGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // gender stays empty until one radio button is checked, and validation reports
                // that case with a toast.
                switch (i) {
                    case R.id.radio_male:
                        gender = "MALE";
                        break;
                    case R.id.radio_female:
                        gender = "FEMALE";
                        break;
                }
            }
        });

        binding.radioGroupLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // language starts as "en", so the English choice holds even if this listener never
                // fires.
                switch (i) {
                    case R.id.radio_english:
                        language = "en";
                        break;
                    case R.id.radio_spanish:
                        language = "es";
                        break;

                }
            }
        });

        binding.registrationContinueButton.setOnClickListener(new View.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(View view) {
                                                                      try {
                                                                          // Hiding the keyboard is best effort: any failure is
                                                                          // printed, and the click still goes on to
                                                                          // validation.
                                                                          InputMethodManager inputManager = (InputMethodManager)
                                                                                  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                                          inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                                      } catch (Exception e) {
                                                                          e.printStackTrace();
                                                                      }
                                                                      // Order matters: validation copies the trimmed
                                                                      // inputs into firstName, lastName, email and state,
                                                                      // which setUserData then saves. fragmentTransition
                                                                      // runs only after the data is stored.
                                                                      if (validation()) {
                                                                          setUserData();
                                                                          fragmentTransition();
                                                                      }
                                                                  }
                                                              }

        );

        // The back arrow belongs to the activity layout; here it is shown and set to pop the back
        // stack. Because onCreateView returns early when the binding is reused, this wiring
        // happens only on first creation.
        ImageView back = (ImageView) getActivity().findViewById(R.id.img_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != getActivity()) {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    if (null != manager)
                        manager.popBackStack();
                }
            }
        });


    }

    /**
     * Recolours the dialog's positive and negative buttons white, then shows the dialog. If
     * recolouring fails, the error is printed and the dialog is still shown; a failure in show is
     * printed too.
     */
    private void showDobDialog() {
        try {
            builder.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
            builder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUserData() {
        // Reads the country spinner and, for position 40, the trimmed and uppercased free-text
        // state. The profile and payment_info JSON objects carry blank zip, phone, payment method,
        // street address and city. They are stored as strings in "iDCardPreference", and single
        // values also go to SharedPreferenceCustom.
        String countrySelected = registrationCountries.getSelectedItem().toString();
        String canadaStateName = inputCanadaStateName.getText().toString().trim().toUpperCase();
        int countryPosition = registrationCountries.getSelectedItemPosition();
        SharedPreferenceCustom preference = new SharedPreferenceCustom(getContext());
        try {
            final JSONObject profile = new JSONObject();
            profile.put("first_name", firstName.toUpperCase());
            profile.put("last_name", lastName.toUpperCase());
            profile.put("zip", "");
            profile.put("country", countrySelected);
            profile.put("phone", "");
            profile.put("gender", gender);
            profile.put("email", email);
            // The stored birth date is the display text, for example "March 05, 1990", not a
            // numeric date.
            String dobPicker = binding.dateOfBirthEditText.getText().toString().trim();
            profile.put("language", language);
            profile.put("date_of_birth", dobPicker);


            final JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("payment_method", "");
            paymentInfo.put("street_address", "");
            paymentInfo.put("city", "");

            // Position 40 stores the typed state under both state keys. Other countries store the
            // spinner state and set "CanadaStateGiven" to an empty string, so a value from an
            // earlier run does not remain.
            if (countryPosition == 40) {
                profile.put("state", canadaStateName);
                paymentInfo.put("state", canadaStateName);
                preference.setPreference("StateGiven", canadaStateName);
                preference.setPreference("CanadaStateGiven", canadaStateName);
            } else {
                profile.put("state", state);
                paymentInfo.put("state", state);
                preference.setPreference("StateGiven", state);
                preference.setPreference("CanadaStateGiven", "");
            }

            paymentInfo.put("country", countrySelected);
            paymentInfo.put("zip", "");
            preference.setPreference("FirstName", firstName.toUpperCase());
            preference.setPreference("LastName", lastName.toUpperCase());
            preference.setPreference("EmailAddress", email);
            preference.setPreference("CountrySelected", countrySelected);
            preference.setPreference("gender", gender);
            // The raw spinner position is saved for the checkout step, so it stays meaningful only
            // while the country list keeps the same order.
            IdCard.setpreferenceInt("country_selected_checkout", registrationCountries.getSelectedItemPosition());

            SharedPreferences.Editor editor = getActivity().getSharedPreferences("iDCardPreference", Context.MODE_PRIVATE).edit();
            editor.putString("profile", profile.toString());
            editor.putString("payment_info", paymentInfo.toString());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next fragment can read the values immediately.
            editor.apply();

            Log.e("registration", "First name " + firstName.toUpperCase());
            Log.e("registration", "Last Name " + lastName.toUpperCase());
            Log.e("registration", "Email is " + email);
            Log.e("registration", "gender is " + gender);
            Log.e("registration", "country is " + countrySelected);
            Log.e("registration", "state is " + state);
        } catch (JSONException e) {
        }

    }

    /**
     * Validation check fields are valid or not
     *
     * @return boolean
     */
    private boolean validation() {
        // Checks run in a fixed order. The first failure marks its field, shows a message or opens
        // a picker, and then false is returned; later checks are skipped. Reading the inputs here
        // also updates firstName, lastName, email and state for setUserData.
        firstName = firstNameEditText.getText().toString().trim();
        lastName = lastNameEditText.getText().toString().trim();
        email = emailEditText.getText().toString().trim();
        String emailConfirmString = emailConfirm.getText().toString().trim();
        String canadaStatesName = inputCanadaStateName.getText().toString().trim();
        int countryPosition = registrationCountries.getSelectedItemPosition();
        String dobEdittext = binding.dateOfBirthEditText.getText().toString().trim();
        int count = 0;

        // count stays 0 when no states list has loaded; later branches use it to tell a missing
        // list from an unselected state.
        if (null != statesList.getAdapter() && statesList.getAdapter().getCount() > 0) {
            state = statesList.getSelectedItem().toString();
            count = statesList.getAdapter().getCount();
        }


        String error_field_message = getString(R.string.error_field_message);
        if (firstName.isEmpty()) {
            firstNameEditText.setError(error_field_message);
            firstNameEditText.requestFocus();
        } else if (lastName.isEmpty()) {
            lastNameEditText.setError(error_field_message);
            lastNameEditText.requestFocus();
        } else if (email.isEmpty()) {
            emailEditText.setError(error_field_message);
            emailEditText.requestFocus();
        } else if (!Tools.isValidEmail(email)) {
            emailEditText.setError(getString(R.string.email_requred_valid_email));
            emailEditText.requestFocus();
        } else if (emailConfirmString.isEmpty()) {
            emailConfirm.setError(getString(R.string.confirm_email_text));
            emailConfirm.requestFocus();
        } else if (!email.equals(emailConfirmString)) {
            // The comparison is exact after trimming, so a difference in letter case counts as a
            // mismatch.
            emailConfirm.setError(getString(R.string.email_miss_match));
            emailConfirm.requestFocus();
        } else if (gender.isEmpty()) {
            if (isAdded())
                Toast.makeText(getContext(), getString(R.string.gender_missing_text), Toast.LENGTH_SHORT).show();
        } else if (language.isEmpty()) {
            if (isAdded())
                Toast.makeText(getContext(), getString(R.string.language_missing_text), Toast.LENGTH_SHORT).show();
        } else if (dobEdittext.isEmpty()) {
            if (isAdded())
                Toast.makeText(getContext(), getString(R.string.dob_missing_text), Toast.LENGTH_SHORT).show();
        } else if (countryPosition == 0) {
            // Position 0 counts as no country chosen, so the spinner is opened for a choice.
            registrationCountries.performClick();
        } else if (countryPosition != 40 && (null == statesList.getAdapter() || 0 == count)) {
            // A country other than 40 with no loaded list shows the fetch-failure dialog, for
            // example after a network error.
            if (isAdded())
                statesListFetchFailure();
        } else if (countryPosition == 40 && canadaStatesName.isEmpty()) {
            // Only the error marker is set here; focus is not moved.
            inputCanadaStateName.setError(error_field_message);
        } else if (countryPosition != 40 && (state.isEmpty() || null == statesList.getAdapter())) {
            if (null != statesList.getAdapter() && count > 0) {
                statesList.performClick();
            } else {
                if (isAdded())
                    statesListFetchFailure();
            }
        } else {
            // Passes for position 40. It also passes when the chosen state is past entry 0 and
            // differs from the R.string.selector text handed to Tools.getStatesList. Otherwise the
            // state spinner is opened if it has entries, or the failure dialog is shown if it has
            // none.
            if (countryPosition == 40 || (statesList.getSelectedItemPosition() != 0 && !state.equals(getString(R.string.selector)))) {
                return true;
            }
            if (count > 0) {
                statesList.performClick();
            } else {
                if (isAdded())
                    statesListFetchFailure();
            }
        }
        return false;
    }

    private void setStatesList(int position) {
        // position indexes countryCodes, so it must be a valid country spinner position; the code
        // is sent as the country_code query value.
        String code = countryCodes[position];
        // The previous country's states go at once, so a failed or empty answer leaves no list.
        statesList.setAdapter(null);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(getActivity(), "https://development.registry.example/api/areas/states.json?country_code=" + code, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // isAdded guards getString and getContext, since the response can arrive after the
                // fragment is detached. An answer for a country no longer selected is dropped.
                if (null != responseBody && isAdded() && position == registrationCountries.getSelectedItemPosition()) {
                    Tools.debugResponse(new String(responseBody));
                    // The local statesList array shadows the field, so the spinner is reached
                    // below as FragmentRegistration.this.statesList.
                    String[] statesList = Tools.getStatesList(new String(responseBody), getString(R.string.selector));
                    // An empty parsed list leaves the states spinner without a list.
                    if (statesList.length > 0) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_layout, statesList);
                        FragmentRegistration.this.statesList.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed fetch leaves the spinner without a list, so validation later also
                // reports the list as missing.
                if (isAdded()) {
                    statesListFetchFailure();
                }
            }
        });
    }

    private void statesListFetchFailure() {
        // Above API 22 the dialog gets the device-default alert theme. At API 22 or below, theme 0
        // is passed and Tools.showErrorDialog handles it.
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Tools.showErrorDialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_Alert, getString(R.string.failed_to_get_states_list));
        } else {
            Tools.showErrorDialog(getActivity(), 0, getString(R.string.failed_to_get_states_list));
        }
    }

    /**
     * get the value of plan need to be fetch and about info is user already having id card
     */
    private void getArgument() {
        // Plan and renewal values are read only when the arguments carry an "email" key; otherwise
        // every plan field keeps its default.
        if (null != getArguments()) {
            if (getArguments().containsKey("email")) {
                isPromoActive = getArguments().getBoolean("is_coupon_provided", false);
                selectedPlanId = getArguments().getInt("selected_plan_id", -1);
                selectedPlanName = getArguments().getString("selected_plan_name", "");
                selectedDescription = getArguments().getString("selected_plan_description", "");
                selectedPrice = getArguments().getString("selected_plan_price", "");
                selectedValidity = getArguments().getString("selected_plan_validity", "");
                selectedPlanOldPrice = getArguments().getString("selected_plan_old_price", "");
                isRenewal = getArguments().getBoolean("is_renewal", false);
                if (isRenewal) {
                    String firstName = getArguments().getString("r_first_name", "");
                    String lastName = getArguments().getString("r_last_name", "");
                    String email = getArguments().getString("email", "");
                    // Empty values and the "no-data" marker leave a field blank; any other value
                    // is written in before the user edits the form.
                    if (!firstName.equals("") && !firstName.equals("no-data"))
                        this.firstNameEditText.setText("" + firstName);
                    if (!lastName.equals("") && !lastName.equals("no-data"))
                        this.lastNameEditText.setText("" + lastName);
                    if (!email.equals("") && !email.equals("no-data"))
                        this.emailEditText.setText("" + email);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Passes on the plan details under the keys getArgument reads. It adds the validated email,
     * from_setting as false, the renewal flag and the country position under
     * "selected_country_iso_position". Both branches replace menu_frame with FragmentPhotoUpload
     * and add it to the back stack as "verify", so Back returns here. A failing transaction is
     * reported to Crashlytics and the form stays on screen.
     */
    private void fragmentTransition(boolean isCouponAvail) {


        Bundle bundle = new Bundle();

        bundle.putBoolean("is_coupon_provided", isCouponAvail);

        bundle.putString("selected_plan_name", selectedPlanName);
        bundle.putString("selected_plan_description", selectedDescription);
        bundle.putString("selected_plan_price", selectedPrice);
        bundle.putString("selected_plan_validity", selectedValidity);
        bundle.putInt("selected_plan_id", selectedPlanId);
        bundle.putString("selected_plan_old_price", selectedPlanOldPrice);

        bundle.putString("email", email);
        bundle.putBoolean("from_setting", false);
        bundle.putBoolean("is_renewal", isRenewal);
        bundle.putBoolean("is_coupon_provided", isCouponAvail);
        bundle.putInt("selected_country_iso_position", binding.regCountriesList.getSelectedItemPosition());

        if (!isRenewal) {
            try {
                Fragment fragmentPhotoUpload = new FragmentPhotoUpload();
                android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();

                fragmentPhotoUpload.setArguments(bundle);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.menu_frame, fragmentPhotoUpload);

                fragmentTransaction.addToBackStack("verify");

                fragmentTransaction.commit();

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            try {
                Fragment fragmentPhotoUpload = new FragmentPhotoUpload();
                android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();

                fragmentPhotoUpload.setArguments(bundle);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.menu_frame, fragmentPhotoUpload);

                fragmentTransaction.addToBackStack("verify");

                fragmentTransaction.commit();

            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }


    }

    @Override
    public void OnBackButtonPressed() {
        // Pops only while more than one entry exists, so this method never removes the bottom
        // entry of the stack.
        if (null != getActivity()) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 1)
                fragmentManager.popBackStack();

        }
    }

    @Override
    public void onResume() {
        // Stops the AdvertisementService each time the fragment resumes. service is set in
        // onCreateView, which runs before onStart and onResume.
        service.stop();
        super.onResume();
    }

    @Override
    public void onStart() {
        // The same stop is made on start, so the service is halted whichever of the two callbacks
        // comes first.
        service.stop();
        super.onStart();
    }

    private void fragmentTransition() {

        // Forwards the coupon flag read from the arguments.
        if (isPromoActive)
            fragmentTransition(true);
        else fragmentTransition(false);
    }

    @Override
    public void onDateSet(com.ixnobex.developer.idcard.ui.date.DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        try {
            // The dialog is closed before the text is set; a failure to dismiss is only printed.
            builder.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showDateText(year, monthOfYear, dayOfMonth);
    }

    /**
     * Builds the same text shape as updateTextField, but the month name always uses Locale.US. Day
     * 1 is used only to name the month, since every month has one. For example, year 1990, month 1
     * and day 14 print "February 14, 1990".
     */
    private void showDateText(int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, 1);
        binding.dateOfBirthEditText.setText(new StringBuffer()
                .append(String.format(Locale.getDefault(), "%s", new SimpleDateFormat("MMMM", Locale.US).format(cal.getTime())))
                .append(' ')
                .append(String.format(Locale.getDefault(), "%02d", dayOfMonth))
                .append(',')
                .append(' ')
                .append(year))
        ;
    }


}
