/*
 * Shows and edits the signed-in user's profile. On every resume it fetches the profile as JSON and
 * fills the form, and the submit button validates the form and posts it back as JSON. Both
 * requests send the stored token and email preferences as headers, and they turn failures into
 * toasts by status code (500, 403, anything else). Picking a country loads that country's states
 * from the server into a second spinner, and a state must be chosen before submit goes on. Tapping
 * the photo runs the intro texts, then the permission check, then a camera or gallery chooser; the
 * chosen image URI is kept in a field and passed to FragmentPhotoCrop through a fragment
 * transaction.
 */
package com.ixnobex.developer.idcard.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.ActivityUserVerification;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.databinding.FragmentProfilePageBinding;
import com.ixnobex.developer.idcard.ui.date.DatePickerDialog;
import com.ixnobex.developer.idcard.ui.date.SpinnerDatePickerDialogBuilder;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the back-button listener for ActivityMenu, as the callback for the intro texts in Tools,
 * and as the date listener for the spinner date picker, so all three report straight into this
 * fragment.
 */
public class FragmentProfilePage extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener
        , Tools.OnIntroTextsVisibility, DatePickerDialog.OnDateSetListener {

    /**
     * Request codes that onActivityResult uses to tell the camera result, the gallery pick and the
     * crop result apart.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_GALLERY = 101;
    private static final int RESULT_CROP = 102;
    /**
     * Holds the state keys in the same order as the names shown in the state spinner, rebuilt on
     * each country change by setStatesList.
     */
    private String[] stateCodes;
    /**
     * Request code for the combined storage and camera permission request;
     * onRequestPermissionsResult matches on it.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    private File croppedFile = null;
    private FragmentProfilePageBinding binding;
    /**
     * Records whether the current image came from the camera or the gallery, and is passed to the
     * crop fragment with the URI.
     */
    private boolean isImageSelectedFormCamera = false;
    /**
     * Global Uri
     */
    private Uri mCameraPicLocation;
    /**
     * countryNames and countryCodes are parallel arrays: the spinner shows countryNames, and the
     * same position indexes countryCodes when states are loaded.
     */
    private String[] countryNames;
    private String[] countryCodes;
    /**
     * Built once in onCreateView and reused for every tap on the date field.
     */
    private DatePickerDialog builder;
    /**
     * Only the platform date listener below writes to this calendar; updateTextField formats it.
     */
    private Calendar selectionCalender = Calendar.getInstance();


    /**
     * The platform recreates fragments through this no-argument constructor, so state must come
     * from arguments or fields set later, not from constructor parameters.
     */
    public FragmentProfilePage() {
        // Required empty public constructor.
    }

    /**
     * Formats selectionCalender with the default locale, so a date of 7 May 1990 shows as "May 07,
     * 1990" in an English locale; on any formatting error the field is blanked rather than left
     * stale.
     */
    private void updateTextField() {
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
            binding.dateOfEditText.setText(dateFormat.format(selectionCalender.getTime()));
        } catch (Exception e) {
            binding.dateOfEditText.setText("");
        }
    }

    /**
     * Order matters: the date picker, listeners and country adapter must exist before onResume
     * fetches the profile, because setUiData looks the country up in countryNames and selects it
     * in this spinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_page, container, false);
        initialiseDataPicker();
        setActionButtons();
        setUpSpinnerData();
        return binding.getRoot();
    }

    /**
     * Running the fetch here rather than in onCreateView reloads the profile each time the
     * fragment comes back, such as after returning from the crop fragment or the verification
     * activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        getProfileDetails();
    }

    /**
     * Sends an authenticated GET and fills the form from the "profile" object of the reply; the
     * progress dialog is shown in onStart and hidden in both onSuccess and onFinish.
     */
    private void getProfileDetails() {
        final CShowProgress progress = CShowProgress.getInstance();
        AsyncHttpClient client = new AsyncHttpClient();
        // A fresh client is made per call, so these headers apply only to this request; the stored
        // email preference is sent under the phone header name.
        client.addHeader("Cache-Control", "no-cache");
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        String token = IdCard.getpreference("user_authentication_key");
        String email = IdCard.getpreference("user_email_adddress");
        client.addHeader("X-User-Token", token);
        client.addHeader("X-User-Phone", email);

        client.get("https://dev.api-host.example/api/get_profile_new.json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                try {
                    // Passes, as the third argument, whether the first-name field already holds
                    // text, which is true on resumes after the form has been filled once.
                    boolean canShowProgress = !binding.firstNameEditText.getText().toString().trim().isEmpty();
                    progress.showProgress(getContext(), getString(R.string.pleasewait), canShowProgress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // isAdded guards each UI call, since the reply can arrive after the fragment
                    // has been detached.
                    if (isAdded()) {
                        progress.hideProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Tools.debugResponse(new String(responseBody));
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // A missing or false "has_idcard" only raises a toast; the profile is still
                    // shown below if present.
                    if (!jsonObject.has("has_idcard") || !jsonObject.getBoolean("has_idcard")) {
                        if (isAdded()) {
                            // The toast uses the application instance, so it does not depend on
                            // the fragment's context, while isAdded still guards it.
                            Toast.makeText(IdCard.AppInstance, "Your account doesn't have any iDcard subscription.", Toast.LENGTH_LONG).show();
                        }
                    }
                    if (jsonObject.has("profile")) {
                        JSONObject profileObject = jsonObject.getJSONObject("profile");
                        setUiData(profileObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    if (responseBody != null) {
                        Tools.debugResponse(new String(responseBody));
                    }
                    // Maps 500 and 403 to their own messages and every other code, including 0
                    // when no response arrived, to the generic error text.
                    if (statusCode == 500) {
                        if (isAdded()) {
                            Toast.makeText(IdCard.AppInstance, getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else if (statusCode == 403) {
                        if (isAdded()) {
                            Toast.makeText(IdCard.AppInstance, getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (isAdded()) {
                            Toast.makeText(IdCard.AppInstance, getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Runs after either onSuccess or onFailure, so the progress is hidden on every path
            // even if the earlier call threw.
            @Override
            public void onFinish() {
                super.onFinish();
                try {
                    progress.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both the default and the maximum date are today, so birth dates in the future cannot be
     * picked; months are zero-based, so (1920, 0, 1) is 1 January 1920.
     */
    private void initialiseDataPicker() {
        Calendar calendar = Calendar.getInstance();

        builder = new SpinnerDatePickerDialogBuilder()
                .context(getActivity())
                .callback(this)
                .spinnerTheme(R.style.DatePickerSpinner)
                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .maxDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .minDate(1920, 0, 1)
                .dialogTheme(android.R.style.Theme_Holo_Dialog)
                .title(IdCard.AppInstance.getString(R.string.date_of_birth))
                .showTitle(true)
                .build();
    }

    /**
     * Every field is read with getString, which throws on a missing key, so one absent key stops
     * all the later fields from being filled; the catch only logs.
     */
    private void setUiData(JSONObject profileObject) {
        try {
            binding.firstNameEditText.setText(profileObject.getString("first_name"));
            binding.lastNameEditText.setText(profileObject.getString("last_name"));
            binding.emailEditText.setText(profileObject.getString("email"));
            binding.phoneEditText.setText(profileObject.getString("phone"));
            String dateOfBirth = profileObject.getString("date_of_birth");
            // The JSON null value comes back from getString as the text "null", which is why that
            // literal is tested and not only Java null.
            if (dateOfBirth != null && !dateOfBirth.equalsIgnoreCase("null")) {
                // Converts from the server pattern to the display pattern, so "1990-05-07" would
                // show as "May 07, 1990", the same form submit later parses back.
                String formattedEndDate = Tools.formatDateInUtc(profileObject.getString("date_of_birth"), "yyyy-MM-dd", "MMMM dd, yyyy");
                binding.dateOfEditText.setText(formattedEndDate);
            }
            String gender = profileObject.getString("gender");
            // Gender matching ignores case; any value other than female or male leaves both
            // buttons unchecked.
            if (gender != null && gender.equalsIgnoreCase("female")) {
                binding.radioGroupGender.clearCheck();
                binding.radioGroupGender.check(binding.radioFemale.getId());
            } else if (gender != null && gender.equalsIgnoreCase("male")) {
                binding.radioGroupGender.clearCheck();
                binding.radioGroupGender.check(binding.radioMale.getId());
            } else {
                binding.radioGroupGender.clearCheck();
            }

            String language = profileObject.getString("language");
            // Unlike gender, an unknown or missing language falls back to English rather than
            // clearing the choice.
            if (language != null && language.equalsIgnoreCase("english")) {
                binding.radioGroupLanguage.clearCheck();
                binding.radioGroupLanguage.check(binding.radioEnglish.getId());
            } else if (language != null && language.equalsIgnoreCase("spanish")) {
                binding.radioGroupLanguage.clearCheck();
                binding.radioGroupLanguage.check(binding.radioSpanish.getId());
            } else {
                binding.radioGroupLanguage.clearCheck();
                binding.radioGroupLanguage.check(binding.radioEnglish.getId());
            }

            String imageUrl;
            // A missing "image_url" key is turned into the "null" literal, so both cases skip the
            // image load below.
            if (profileObject.has("image_url")) {
                imageUrl = profileObject.getString("image_url");
            } else {
                imageUrl = "null";
            }

            if (imageUrl != null && !imageUrl.equalsIgnoreCase("null")) {
                String url = profileObject.getString("image_url");
                // A URL without "http" is taken as a server-relative path and gets the API host
                // put in front of it.
                if (!url.contains("http")) {
                    url = "https://dev.api-host.example/" + url;
                }
                Glide.with(this)
                        .load(url)
                        .into(binding.photo);
            }

            String userCountry = profileObject.getString("country");
            if (userCountry != null && !userCountry.isEmpty() && !userCountry.equalsIgnoreCase("null")) {
                // indexOf gives -1 when the name is not in the list; the check for a value above 0
                // also skips index 0, the placeholder entry, so the spinner keeps its current
                // selection in both cases.
                int selectedCountryIndex = Arrays.asList(countryNames).indexOf(userCountry);
                if (selectedCountryIndex > 0) {
                    binding.regCountriesList.setSelection(selectedCountryIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the parallel name and code arrays from resources; they must keep the same length and
     * order, since positions are shared between them.
     */
    private void setUpSpinnerData(){
        countryNames = getResources().getStringArray(R.array.countries_names);
        countryCodes = getResources().getStringArray(R.array.country_codes);
        ArrayAdapter<String> countriesListAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_layout, countryNames);
        binding.regCountriesList.setAdapter(countriesListAdapter);
        // Keeps the keyboard hidden when the screen opens, so the spinner and form show without
        // it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Tinting the buttons is wrapped in its own try so that a failure there still lets the dialog
     * show.
     */
    private void showDobDialog() {
        try {
            try {
                builder.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
                builder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires every tap on the screen; nothing here sends a request until the country, the state and
     * the text fields all pass their checks.
     */
    private void setActionButtons() {
        binding.photoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 1 of the photo flow; Tools reports back through onIntroTextsCompleted.
                Tools.showIntroTexts(getActivity(), 1, true, FragmentProfilePage.this);
            }
        });

        binding.dateOfEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDobDialog();
            }
        });

        // The phone number is not edited inline: both the container and the field open the
        // verification activity.
        binding.phoneNumberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ActivityUserVerification.class));
            }
        });

        binding.phoneEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ActivityUserVerification.class));
            }
        });
        binding.regCountriesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The placeholder entry falls back to a default country
                if (pos == 0) {
                    // Selecting another position fires this listener again, which then loads the
                    // states for that country through the else branch.
                    binding.regCountriesList.setSelection(238);
                } else {
                    // Each real country choice starts a new states request for countryCodes[pos].
                    setStatesList(pos);
                }
                Log.e(" Country Selected: ", "" + parent.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = binding.firstNameEditText.getText().toString().trim();
                String lastName = binding.lastNameEditText.getText().toString().trim();
                String email = binding.emailEditText.getText().toString().trim();
                // Any language choice other than the English button, including none, is sent as
                // "es".
                String language = "";
                if (binding.radioGroupLanguage.getCheckedRadioButtonId() == R.id.radio_english) {
                    language = "en";
                } else {
                    language = "es";
                }
                String gender = "";
                // Likewise, gender is "FEMALE" unless the male button is checked, so an unchecked
                // group submits FEMALE.
                if (binding.radioGroupGender.getCheckedRadioButtonId() == R.id.radio_male) {
                    gender = "MALE";
                } else {
                    gender = "FEMALE";
                }
                String dob = binding.dateOfEditText.getText().toString().trim();
                String selectedCountry = null;
                // Position 0 is the placeholder country; leaving it opens the spinner and stops
                // the submit.
                if (binding.regCountriesList.getSelectedItemPosition() != 0) {
                    selectedCountry = binding.regCountriesList.getSelectedItem().toString();
                }

                if (selectedCountry == null) {
                    binding.regCountriesList.performClick();
                    return;
                }

                String selectedState = null;
                // Before the states arrive the spinner has no adapter and reports -1: no state either.
                if (binding.stateList.getSelectedItemPosition() > 0) {
                    selectedState = binding.stateList.getSelectedItem().toString();
                }

                if (selectedState == null) {
                    binding.stateList.performClick();
                    return;
                }
                // Validation runs only after the country and the state are settled, so those two
                // are prompted for before any field errors show.
                if (isValidation(firstName, lastName, email, gender, dob)) {
                    updateProfile(firstName, lastName, email, language, gender, dob, selectedCountry,selectedState);
                }
            }
        });
    }

    /**
     * Builds the JSON body from the form values and posts it with the same headers as the profile
     * fetch; the date goes through the reverse of the pattern pair used when loading.
     */
    private void updateProfile(String firstName, String lastName, String email, String language, String gender, String dob, String country, String state) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cache-Control", "no-cache");
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        String token = IdCard.getpreference("user_authentication_key");
        String emailAddress = IdCard.getpreference("user_email_adddress");
        client.addHeader("X-User-Token", token);
        client.addHeader("X-User-Phone", emailAddress);
        final CShowProgress progress = CShowProgress.getInstance();
        JSONObject entity = new JSONObject();
        ByteArrayEntity byteArrayEntity = null;
        try {
            entity.put("first_name", firstName);
            entity.put("last_name", lastName);
            entity.put("email", email);
            entity.put("language", language);
            entity.put("gender", gender);
            // The dob string must still be in the "MMMM dd, yyyy" form the date picker and
            // setUiData write, for example "May 07, 1990" becomes "1990-05-07".
            entity.put("date_of_birth", Tools.formatDateInUtc(dob, "MMMM dd, yyyy", "yyyy-MM-dd"));
            entity.put("country",country);
            entity.put("state",state);
            // The body is encoded as UTF-8 bytes so names with non-ASCII letters reach the server
            // unchanged.
            byteArrayEntity = new ByteArrayEntity(entity.toString().getBytes("UTF-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(getContext(), "https://dev.api-host.example/api/profile_update_new", byteArrayEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                try {
                    // false is passed as the third argument here, unlike the profile fetch, which
                    // passes whether the form is already filled.
                    progress.showProgress(getContext(), getString(R.string.pleasewait), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    progress.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Success shows the raw response body to the user as a short toast.
                    Toast.makeText(IdCard.AppInstance, new String(responseBody), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    progress.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (responseBody != null) {
                        Tools.debugResponse(new String(responseBody));
                    }
                    // Same status mapping as the profile fetch: 500, 403, then everything else.
                    if (statusCode == 500) {
                        if (isAdded()) {
                            Toast.makeText(IdCard.AppInstance, getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else if (statusCode == 403) {
                        if (isAdded()) {
                            Toast.makeText(IdCard.AppInstance, getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (isAdded()) {
                            Toast.makeText(IdCard.AppInstance, getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, putting the error on that
     * field and focusing it; it returns true only when all checks pass.
     */
    private boolean isValidation(String firstName, String lastName, String email, String gender, String dob) {
        String message = getString(R.string.error_field_message);
        if (firstName.isEmpty()) {
            binding.firstNameEditText.setError(message);
            binding.firstNameEditText.requestFocus();
        } else if (lastName.isEmpty()) {
            binding.lastNameEditText.setError(message);
            binding.lastNameEditText.requestFocus();
        } else if (email.isEmpty()) {
            binding.emailEditText.setError(message);
            binding.emailEditText.requestFocus();
        } else if (!Tools.isValidEmail(email)) {
            binding.emailEditText.setError(getString(R.string.email_requred_valid_email));
            binding.emailEditText.requestFocus();
        }  else if (dob.isEmpty()) {
            binding.dateOfEditText.setError(message);
            binding.dateOfEditText.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Uses the device default alert theme when Const.CURRENT_API is above LOLLIPOP_MR1; otherwise
     * 0 lets the dialog builder take its theme from the context.
     */
    private void showGalleryAlertTheme() {
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            showGalleryAlert(android.R.style.Theme_DeviceDefault_Dialog_Alert);
        } else {
            showGalleryAlert(0);
        }
    }

    /**
     * Item positions match the array: 0 camera, 1 gallery, 2 cancel, which needs no branch since
     * picking an item closes the dialog.
     */
    private void showGalleryAlert(int theme) {
        final CharSequence[] items = {getResources().getString(R.string.camera),
                getResources().getString(R.string.gallery), getResources().getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), theme);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // The output URI is kept in a field because the camera result handler
                        // reads it from there rather than from the returned intent.
                        mCameraPicLocation = getOutputFileUri();
                    } catch (NullPointerException e) {
                        // Ignore
                    }
                    // If no URI could be made, the field stays null or keeps an older value;
                    // performCrop shows the save error when it is null.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicLocation);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if (item == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_GALLERY);

                }
            }
        });
        builder.show();
    }

    /**
     * Get the image capture URI.
     *
     */
    private Uri getOutputFileUri() {
        Uri photoUri = null;
        try {
            // When getOutputMediaFile returns null the call throws NullPointerException, which is
            // caught here and gives a null URI plus a toast.
            photoUri = FileProvider.getUriForFile(getContext(),
                    "com.ixnobex.developer.idcard.provider",
                    getOutputMediaFile());
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (isAdded()) {
                Toast.makeText(getContext(), getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
            }
        }
        return photoUri;
    }

    /**
     * Create a file to store the image and create folder (if not already
     * available).
     */
    @SuppressLint("SimpleDateFormat")
    private File getOutputMediaFile() {
        // The prefix is "iDcard" plus a yyyyMMdd_HHmmss stamp and an underscore; createTempFile
        // adds a unique suffix before ".jpeg", so two photos in the same second still get
        // different files.
        try {
            String photoStampName = "iDcard" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            photoStampName += "_";
            File photoLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Creates the public pictures folder if it is missing; createTempFile would fail
            // without an existing directory.
            if (!photoLocation.exists()) {
                photoLocation.mkdirs();
            }
            return File.createTempFile(photoStampName, ".jpeg", photoLocation);
        } catch (IOException e) {
            Crashlytics.log(Log.ERROR, "FragmentEdit", "Error in uploading photos");
            Crashlytics.logException(e);
            Log.e("CAM", "Error while creating the image - ", e);
        } catch (Exception ex) {
            Crashlytics.log(Log.ERROR, "FragmentEdit", "Error in uploading photos");
            Crashlytics.logException(ex);
            Log.e("CAM", "Unexpected error", ex);
        }
        // Any failure is logged to Crashlytics and returns null, which getOutputFileUri turns into
        // its null-URI path.
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                boolean externalWriteStorage = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean isCamera = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;

                // The chooser opens only when the camera grant is present and either storage was
                // granted or the fragment is no longer added; every other case gets the
                // no-permission toast.
                if (isCamera && (externalWriteStorage || !isAdded())) {
                    showGalleryAlertTheme();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return here, leaving mCameraPicLocation and the flag as they
        // were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                // For the camera, mCameraPicLocation already holds the URI set before launch, so
                // only the flag changes.
                isImageSelectedFormCamera = true;
                performCrop();
                break;
            case REQUEST_GALLERY:
                isImageSelectedFormCamera = false;
                // For the gallery, the picked image's URI replaces the stored one before cropping.
                mCameraPicLocation = data.getData();
                performCrop();
                break;
            case RESULT_CROP:
                // Decodes the file in croppedFile into a static field of FragmentPhotoCrop, which
                // is how the bitmap is shared between the two fragments.
                FragmentPhotoCrop.mCroppedImage = BitmapFactory.decodeFile(croppedFile.getAbsolutePath());
                break;
        }
    }

    /**
     * Passes the URI and the source flag as arguments and swaps FragmentPhotoCrop into menu_frame;
     * the back stack entry lets back return here, which triggers onResume and a fresh profile
     * fetch.
     */
    private void performCrop() {
        // Send this photo to next fragment for cropping
        String key = "selectedImageForCrop";
        if (mCameraPicLocation != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(key, mCameraPicLocation);
            bundle.putBoolean("isFromRegistration", true);
            bundle.putBoolean("isImageSelectedFormCamera", isImageSelectedFormCamera);
            FragmentPhotoCrop fragmentPhotoCrop = new FragmentPhotoCrop();
            FragmentManager fragmentManager = getFragmentManager();
            fragmentPhotoCrop.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.menu_frame, fragmentPhotoCrop);
            fragmentTransaction.addToBackStack("cropping");
            fragmentTransaction.commit();
        } else {
            // Uses the platform dialog builder, not the support one, and shows it only while
            // attached, since it was built from this fragment's context.
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getContext());
            alert.setTitle(getResources().getString(R.string.alert_title));
            alert.setMessage(getString(R.string.couldnt_save_image));
            alert.setCancelable(true);
            if (isAdded()) {
                alert.show();
            }
        }
    }

    /**
     * Set the States List.
     *
     * @param pos the position
     */
    private void setStatesList(int pos) {
        // Clearing first means that while the request runs, or after it fails, no keys from the
        // previous country stay in use.
        stateCodes = new String[0];

        String country_code = countryCodes[pos];

        //HTTP GET LOAD THE STATES
        AsyncHttpClient client = new AsyncHttpClient();

        // Passing the activity as context ties the request to it, and this request sends none of
        // the auth headers the profile calls use.
        client.get(getActivity(), "https://dev.api-host.example/api/areas/states.json?country_code=" + country_code, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    if (isAdded()) {
                        Tools.debugResponse(new String(responseBody));
                        TreeMap<String, String> stateList = parse(new String(responseBody));
                        // An empty map, which parse returns when detached or when the reply is not
                        // a JSON array, leaves the old spinner adapter in place.
                        if (stateList.size() > 0) {
                            stateCodes = new String[stateList.size()];
                            // values() and keySet() of the same TreeMap iterate in the same key
                            // order, so stateCodes[i] stays the key for the i-th name in the
                            // spinner.
                            stateCodes = stateList.values().toArray(new String[stateList.values().size()]);
                            if (stateCodes.length > 0) {
                                ArrayAdapter<String> userStatesList = new ArrayAdapter<>(getContext(), R.layout.spinner_layout, stateList.keySet().toArray(new String[stateList.keySet().size()]));
                                binding.stateList.setAdapter(userStatesList);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (isAdded()) {
                    statesListFetchFailure();
                }
            }
        });
    }

    /**
     * Parses a JSON array for states, mapping the state names to their respective keys.
     *
     * @param jsonData JSON array for states
     * @return the map
     */
    TreeMap<String, String> parse(String jsonData) {
        TreeMap<String, String> stateCodes = new TreeMap<>();

        try {
            // getString needs an attached fragment, so when detached the map is returned empty and
            // the caller changes nothing.
            if (isAdded()) {
                stateCodes.put(getString(R.string.selector), "0");
                JSONArray states = new JSONArray(jsonData);

                for (int i = 0; i < states.length(); i++) {
                    JSONObject stateObject = states.getJSONObject(i);
                    String state = stateObject.getString("name");
                    String code = stateObject.getString("key");
                    stateCodes.put(state, code);
                }
            }

        } catch (final JSONException e) {
            // Keep whatever was parsed before the malformed entry
        }
        return stateCodes;
    }


    /**
     * Show a state fetch failure dialog, to be displayed when the list of states
     * cannot be retrieved from the server.
     */
    private void statesListFetchFailure() {
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Tools.showErrorDialog(getActivity(),
                    android.R.style.Theme_DeviceDefault_Dialog_Alert,
                    getString(R.string.failed_to_get_states_list));
        } else {
            Tools.showErrorDialog(getActivity(),
                    0, getString(R.string.failed_to_get_states_list));
        }
    }


    /**
     * Called by ActivityMenu when back is pressed while this fragment is shown; it closes the
     * whole activity, not just this fragment.
     */
    @Override
    public void OnBackButtonPressed() {
        onBackPressedButton();
    }

    /**
     * Finishes the host activity without a transition animation.
     */
    private void onBackPressedButton() {
        if (getActivity() != null) {
            getActivity().supportFinishAfterTransition();
            // Passing 0 for both animations removes the exit transition.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onIntroTextsCompleted(boolean uploadPhoto) {
        // Only a true result continues the photo flow; otherwise the intro ends with nothing more
        // done.
        if (!uploadPhoto) return;
        // check for camera intent available and read write permission.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            showGalleryAlertTheme();
        } else {//ask for read write and camera permissions
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onDateSet(com.ixnobex.developer.idcard.ui.date.DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        try {
            builder.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showDateText(selectedYear, selectedMonth, selectedDay);
    }

    /**
     * Listener for the platform date picker: it stores the picked date in selectionCalender and
     * lets updateTextField format it.
     */
    private android.app.DatePickerDialog.OnDateSetListener onDateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            selectionCalender.set(Calendar.YEAR, year);
            selectionCalender.set(Calendar.MONTH, monthOfYear);
            selectionCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateTextField();
        }
    };

    /**
     * Builds the text by hand so it matches the "MMMM dd, yyyy" pattern used elsewhere: (1990, 4,
     * 7) gives "May 07, 1990"; the month name is always formatted with the US locale.
     */
    private void showDateText(int year, int monthOfYear, int dayOfMonth) {
        // Only the month is set on today's calendar, since the month name is all that is read from
        // it.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, monthOfYear);
        binding.dateOfEditText.setText(new StringBuffer()
                .append(String.format(Locale.getDefault(), "%s", new SimpleDateFormat("MMMM", Locale.US).format(cal.getTime()))).append(' ')
                .append(String.format(Locale.getDefault(), "%02d", dayOfMonth)).append(',').append(' ').append(year));
    }
}
