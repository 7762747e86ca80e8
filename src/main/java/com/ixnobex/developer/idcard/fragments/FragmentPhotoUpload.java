/*
 * Shows the card plan the user will buy and, during registration, lets them add a profile photo
 * before moving on to checkout. onCreateView reads the arguments first, then getPacks asks the
 * server whether a purchase is allowed. The async handler stores the plan in the plan_* fields and
 * the success flag, and onFinish reads them to pick one of four outcomes. In the registration path
 * it fills the plan views, or shows an error and pops the back stack. In the renewal path it saves
 * the price and pack id to preferences and goes to FragmentCheckout, or shows a popup that
 * restarts MainActivity. The photo path runs permission check, then the camera-or-gallery dialog,
 * then onActivityResult, then FragmentPhotoCrop, which shares its result through the static
 * FragmentPhotoCrop.mCroppedImage. The "no thanks" button copies that bitmap into the stored
 * profile, builds a coupon order when a promo code is verified, and calls checkout.
 */
package com.ixnobex.developer.idcard.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPhotoUpload extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {
    /**
     * REQUEST_CAMERA and REQUEST_GALLERY both lead to performCrop in onActivityResult, while
     * RESULT_CROP decodes the cropped file into the shared static bitmap.
     */
    private static final int REQUEST_CAMERA = 100, REQUEST_GALLERY = 101, RESULT_CROP = 102;
    /**
     * Has the same value, 102, as RESULT_CROP, but the two never meet: this code goes only through
     * onRequestPermissionsResult, and RESULT_CROP only through onActivityResult.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    private static final String IMAGE_DIRECTORY = "iDcard_app_images/profile_pictures";
    private final String stringTag = "FragmentPhotoUpload";
    /**
     * Gets an "order" object from initialiseOrderData, and only when the promo code is verified.
     */
    private JSONObject postData = new JSONObject();
    private File croppedFile = null;
    /**
     * The image to crop. Before the camera starts it is set to a FileProvider URI, and the camera
     * writes the photo there. For a gallery pick it is the content URI the picker returns.
     * performCrop treats null as a failed capture.
     */
    private Uri mCameraPicLocation;
    /**
     * success is reset in onStart, set in onSuccess or onFailure, and read in onFinish.
     * isImageSelectedFormCamera is passed on to the crop fragment.
     */
    private boolean success, isImageSelectedFormCamera;
    private Button noThanksButton;
    /**
     * Both come from the arguments in getArgument. isRenewal decides whether any layout is
     * inflated at all.
     */
    private boolean isPromoCodeApplied = false, isRenewal = false;
    /**
     * If all four selected* strings are empty and selectedPlanId is -1, getPacks uses the server's
     * default plan instead of these values.
     */
    private String selectedPlanName = "", selectedDescription = "", selectedValidity = "", selectedPrice = "", oldPrice = "";
    private int selectedPlanId = -1;
    private AdvertisementService service;
    private TextView promoCodePrice;

    /**
     * Only param2 is put into the arguments. getArgument acts only when "is_coupon_provided" is
     * present, so a fragment made here keeps the default field values and shows the server's
     * default plan.
     */
    public static FragmentPhotoUpload newInstance(String param1, String param2) {
        FragmentPhotoUpload fragment = new FragmentPhotoUpload();
        Bundle args = new Bundle();
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentPhotoUpload() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Promo-code values read from preferences in getArgument when a coupon is applied. In onFinish
     * they replace the default plan's name, description and price, and they are written back as
     * "default_price" and "promo_pack_id".
     */
    private String planNameToDisplay;
    private String planDescriptionToDisplay;
    private String planPriceToDisplay;
    private String planIdToDisplay;

    /**
     * Bound in initiateUi, so they exist only in the registration path, which is also the only
     * path whose onFinish touches them.
     */
    private TextView planTextView;
    private TextView priceTextView;
    private TextView productDescriptionTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArgument must run before getPacks, because the response handler reads the selected
        // plan fields and isPromoCodeApplied that it fills.
        SharedPreferenceCustom spc = new SharedPreferenceCustom(getContext());
        service = AdvertisementService.getInstance(getActivity());
        getArgument(spc);
        View rootView = null;
        // Renewal inflates no layout and returns a null view. getPacks(false) then goes straight
        // to checkout once the server allows the purchase.
        if (isRenewal) {
            getPacks(false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_photoupload, null);
            getPacks(true);
            initiateUi(rootView);
            initiateButton(rootView);
        }
        // Points the activity's back image at onBackPressed. A host that is not an ActivityMenu,
        // or a missing view, throws, and the exception is only logged.
        try {
            ((ActivityMenu) getActivity()).findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityMenu) getActivity()).onBackPressed();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    private void initiateButton(View rootView) {
        Button upload = (Button) rootView.findViewById(R.id.upload_photo_button);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both storage and camera must already be granted for the dialog to open. If
                // either is missing, both are requested together under one request code.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    showGalleryAlert();
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
        });
        noThanksButton = (Button) rootView.findViewById(R.id.no_thanks_button);
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static bitmap is set only after a crop finishes. If the user skipped the
                // photo, the stored profile is left unchanged.
                if (FragmentPhotoCrop.mCroppedImage != null) {
                    saveToSharedPreference(FragmentPhotoCrop.mCroppedImage);
                }
                // initialiseOrderData runs before checkout. Each reads "promo_code_verified" and
                // writes back the same true or false, so the order between them does not change
                // that value.
                initialiseOrderData();
                checkout(new SharedPreferenceCustom(getContext()));
            }
        });
    }

    private void initiateUi(View rootView) {
        planTextView = (TextView) rootView.findViewById(R.id.plan_name_text_view);
        priceTextView = (TextView) rootView.findViewById(R.id.price_text_view);
        productDescriptionTextView = (TextView) rootView.findViewById(R.id.product_description_text_view);
        promoCodePrice = (TextView) rootView.findViewById(R.id.promo_code_price_text_view);
    }

    private void getArgument(SharedPreferenceCustom spc) {
        // Every field keeps its default ("" or -1) unless the caller passed "is_coupon_provided".
        // That key is the signal that plan arguments were supplied.
        if (getArguments() != null && getArguments().containsKey("is_coupon_provided")) {
            isPromoCodeApplied = getArguments().getBoolean("is_coupon_provided");
            selectedPlanId = getArguments().getInt("selected_plan_id", -1);
            selectedPlanName = getArguments().getString("selected_plan_name", "");
            selectedDescription = getArguments().getString("selected_plan_description", "");
            selectedPrice = getArguments().getString("selected_plan_price", "");
            selectedValidity = getArguments().getString("selected_plan_validity", "");
            oldPrice = getArguments().getString("selected_plan_old_price", "");
            isRenewal = getArguments().getBoolean("is_renewal", false);
            if (isPromoCodeApplied) {
                planIdToDisplay = spc.getPreference("promo_pack_id");
                planNameToDisplay = spc.getPreference("promo_code_name");
                planDescriptionToDisplay = spc.getPreference("promo_code_description");
                planPriceToDisplay = spc.getPreference("promo_code_new_price");
            } else {
                // Without a coupon the verification flag is cleared, so checkout and
                // initialiseOrderData treat the order as a non-coupon purchase.
                spc.setPreference("promo_code_verified", false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Indexes follow the array passed to requestPermissions: index 0 is storage and
                // index 1 is camera. The length checks cover an empty result, which happens when
                // the request is cancelled.
                boolean isWriteExternalStorage = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                boolean isCamera = (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED);
                // Camera permission is required in every case. The storage result may be denied
                // only when the fragment is no longer added.
                if (isCamera && (isWriteExternalStorage || !isAdded())) {
                    showGalleryAlert();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    private void showGalleryAlert() {
        // The handler below depends on this order: index 0 is the camera, index 1 is the gallery,
        // and Cancel (index 2) has no branch, so choosing it only closes the dialog.
        final CharSequence[] options = {getResources().getString(R.string.camera),
                getResources().getString(R.string.gallery),
                getResources().getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intentCaptureFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // getOutputFileUri returns null when the file cannot be created. In that
                        // case performCrop later shows the "couldn't save image" alert instead of
                        // cropping.
                        mCameraPicLocation = getOutputFileUri();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    intentCaptureFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicLocation);
                    startActivityForResult(intentCaptureFromCamera, REQUEST_CAMERA);

                } else if (item == 1) {
                    // A gallery pick returns its URI in the result intent, which onActivityResult
                    // reads through data.getData().
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "Select File"), REQUEST_GALLERY);
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so mCameraPicLocation and the cropped bitmap
        // keep their earlier values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The camera wrote straight to mCameraPicLocation, so the result intent is not
                    // read here.
                    isImageSelectedFormCamera = true;
                    performCrop();
                    break;
                case REQUEST_GALLERY:
                    isImageSelectedFormCamera = false;
                    mCameraPicLocation = data.getData();
                    performCrop();
                    break;
                case RESULT_CROP:
                    FragmentPhotoCrop.mCroppedImage = BitmapFactory.decodeFile(croppedFile.getAbsolutePath());
                    break;
            }
        }
    }

    /**
     * Wraps the new file in a content URI under the app's provider authority. When
     * getOutputMediaFile returns null, getUriForFile throws a NullPointerException, which is
     * turned into a null result and a toast if the fragment is still attached.
     */
    private Uri getOutputFileUri() {
        Uri mUri;
        try {
            mUri = FileProvider.getUriForFile(getContext(), "com.ixnobex.developer.idcard.provider", getOutputMediaFile());
        } catch (NullPointerException e) {
            mUri = null;
            if (isAdded())
                Toast.makeText(getContext(), getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
        }
        return mUri;
    }

    /**
     * Builds a name of "iDcard", a yyyyMMdd_HHmmss timestamp and "_". createTempFile then adds a
     * unique numeric part and the ".jpeg" suffix, so two captures in the same second still get
     * different files.
     */
    private File getOutputMediaFile() {
        File mediaFile = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String timeStamp = sdf.format(new Date());
            String imageFileName = "iDcard" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // Creates the public Pictures directory if it is missing. An IOException is logged and
            // null is returned.
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            mediaFile = File.createTempFile(imageFileName, ".jpeg", storageDir);
        } catch (IOException ex) {
            Crashlytics.logException(ex);
        }
        return mediaFile;
    }

    private void performCrop() {
        // Hands the image URI, the registration flag and the source flag to FragmentPhotoCrop in
        // menu_frame. The "cropping" back-stack entry makes Back return to this fragment.
        if (mCameraPicLocation != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("selectedImageForCrop", mCameraPicLocation);
            bundle.putBoolean("isUserUnderRegistration", true);
            bundle.putBoolean("isImageSelectedFormCamera", isImageSelectedFormCamera);
            Fragment fragment = new FragmentPhotoCrop();
            FragmentManager fm = getFragmentManager();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.menu_frame, fragment);
            transaction.addToBackStack("cropping");
            transaction.commit();
        } else {
            // Reached when capture or picking gave no URI. The cancelable alert is the only
            // feedback, and the user stays on this screen.
            android.app.AlertDialog.Builder alertImageSave = new android.app.AlertDialog.Builder(this.getContext());
            alertImageSave.setTitle(getResources().getString(R.string.alert_title));
            alertImageSave.setMessage(getString(R.string.couldnt_save_image));
            alertImageSave.setCancelable(true);
            alertImageSave.show();

        }
    }

    /**
     * Written in the handler's onSuccess and read in its onFinish. The HTTP library calls onFinish
     * after onSuccess or onFailure, so the values are ready when the views are filled.
     */
    private String plan_id;
    private String plan_name;
    private String plan_desc;
    private String plan_price;

    private void getPacks(final boolean isUnderRegistration) {
        final SharedPreferenceCustom spc = new SharedPreferenceCustom(getContext());
        final CShowProgress cShowProgress = CShowProgress.getInstance();
        // The stored auth key and email are sent as headers, along with the device language so the
        // server can localise its text.
        String auth = IdCard.getpreference("user_authentication_key");
        String email = IdCard.getpreference("user_email_adddress");

        AsyncHttpClient client = new AsyncHttpClient();

        client.addHeader("X-User-Token", auth);
        client.addHeader("X-User-Phone", email);

        client.addHeader("Accept-Language", Locale.getDefault()
                .getLanguage());
        client.get(getActivity(), "https://development.cardservice.example/api/vcard/can_purchase.json", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Resetting the flag at the start keeps a true from an earlier request from
                // carrying into this request's onFinish.
                success = false;
                if (getActivity() != null) {
                    cShowProgress.showProgress(getActivity(), getString(R.string.pleasewait), false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (isAdded())
                    cShowProgress.hideProgress();

                Tools.debugResponse(new String(response));

                try {
                    JSONObject jsonObject;
                    JSONObject defaultPlanObject;

                    jsonObject = new JSONObject(new String(response));
                    // When can_purchase is false, success stays false and a popup restarts
                    // MainActivity. A missing key throws a JSONException, which is only logged,
                    // with the same false result.
                    if (jsonObject.getBoolean("can_purchase")) {
                        defaultPlanObject = jsonObject.getJSONObject("default_plan");
                        // Selection rule: if every selected field is at its default, the server's
                        // default_plan is used; otherwise the selected values are used. For
                        // example, selectedPlanId 3 with a name and price set gives plan_id "3".
                        if (selectedPlanName.equals("") && selectedPrice.equals("") && selectedPlanId == -1 && selectedValidity.equals("")) {
                            plan_id = defaultPlanObject.getString("id");
                            plan_name = defaultPlanObject.getString("name");
                            plan_desc = defaultPlanObject.getString("description");
                            plan_price = defaultPlanObject.getString("price");
                        } else {
                            plan_id = String.valueOf(selectedPlanId);
                            plan_name = selectedPlanName;
                            plan_desc = selectedDescription;
                            plan_price = selectedPrice;
                        }
                        // Saves the whole response and the chosen plan id for later screens.
                        spc.setPreference("user_json_object", jsonObject);
                        spc.setPreference("default_plan_coupon_id", plan_id);
                        success = true;
                    } else {
                        String popupTitle = getString(R.string.error);
                        String message = getString(R.string.please_try_again_later);
                        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            showPopUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, popupTitle, message, cShowProgress, true);
                        } else {
                            showPopUp(0, popupTitle, message, cShowProgress, true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logs the raw body in every case, whether or not parsing succeeded.
                Log.e(stringTag, new String(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // success is set to false again so onFinish also takes its failure branch. In the
                // renewal path that branch shows the same error popup a second time.
                success = false;
                Tools.debugThrowable(error);
                if (responseBody != null)
                    Tools.debugResponse(new String(responseBody));
                if (isAdded()) {
                    cShowProgress.hideProgress();

                    if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        showPopUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, getString(R.string.error), getString(R.string.please_try_again_later), cShowProgress, true);
                    } else {
                        showPopUp(0, getString(R.string.error), getString(R.string.please_try_again_later), cShowProgress, true);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Four outcomes. Registration with success fills the views. Registration with
                // failure shows a toast and pops the back stack. Renewal with success saves the
                // price and pack, then goes to checkout. Renewal with failure shows a popup.
                if (isUnderRegistration) {
                    if (success) {

                        //display default price;
                        planTextView.setText(plan_name + "");
                        // The server's price string gets a "$" in front, so "9.99" shows as
                        // "$9.99".
                        priceTextView.setText("$" + plan_price);
                        productDescriptionTextView.setText(plan_desc + "");
                        spc.setPreference("default_price", plan_price);
                        // With a promo applied, the name and description are replaced by the
                        // promo's. The promo price goes in its own view, and the original price
                        // (oldPrice if given, otherwise the plan price) is shown struck through in
                        // white.
                        if (isPromoCodeApplied) {
                            planTextView.setText(planNameToDisplay + "");
                            promoCodePrice.setText("$" + planPriceToDisplay);
                            productDescriptionTextView.setText(planDescriptionToDisplay + "");
                            if (!oldPrice.equals("")) {
                                priceTextView.setText("$" + oldPrice);
                            }
                            priceTextView.setPaintFlags(priceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            priceTextView.setTextColor(Color.WHITE);
                            // Overwrites the default price saved just above, so later screens see
                            // the promo price.
                            spc.setPreference("default_price", planPriceToDisplay);
                            spc.setPreference("promo_pack_id", planIdToDisplay);
                        }
                    } else {
                        if (getActivity() != null && isAdded()) {
                            try {
                                Toast.makeText(IdCard.AppInstance, getString(R.string.error), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            if (getActivity() != null) {
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                if (fm != null) {
                                    fm.popBackStack();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (success) {
                    // In renewal there is no UI, so only the preferences checkout depends on are
                    // written: the promo values or the selected ones.
                    if (isPromoCodeApplied) {
                        spc.setPreference("default_price", planPriceToDisplay);
                        spc.setPreference("promo_pack_id", planIdToDisplay);
                    } else {
                        spc.setPreference("default_price", selectedPrice);
                        // Saves the int plan id. It is -1 if the caller passed no
                        // selected_plan_id.
                        spc.setPreference("promo_pack_id", selectedPlanId);
                    }
                    checkout(spc);
                } else {
                    if (isAdded()) {
                        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            showPopUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, getString(R.string.error), getString(R.string.please_try_again_later), cShowProgress, true);
                        } else {
                            showPopUp(0, getString(R.string.error), getString(R.string.please_try_again_later), cShowProgress, true);
                        }
                    }
                }
            }

        });
    }

    @Override
    public void OnBackButtonPressed() {
        onBackPressedButton();
    }

    private void onBackPressedButton() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null) {
                fm.popBackStack();
            }
        }
    }

    /**
     * theme is the dialog theme id, with 0 meaning default. Every call in
     * this class passes finishToMain as true, which restarts MainActivity on a cleared task.
     */
    private void showPopUp(int theme, String title, String message, final CShowProgress cProgressDialog, final boolean finishToMain) {
        try {
            if (isAdded())
                cProgressDialog.hideProgress();

            // Any open progress dialog is hidden first. The popup cannot be cancelled, so only OK
            // closes it. An exception, such as one from a missing activity, is only logged.
            new AlertDialog.Builder(getActivity(), theme).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (finishToMain) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // Clearing the task makes the new MainActivity the only activity.
                        // Finishing the current one with no transition makes the switch instant.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                    } else {
                        if (getActivity() != null) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            if (fm != null) {
                                fm.popBackStack();
                            }
                        }
                    }
                }
            }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkout(SharedPreferenceCustom spc) {
        // A stored value equal to "true" in any case becomes boolean true, and anything else
        // becomes false, so the flag is a clean boolean before FragmentCheckout reads it.
        String isPromoCodeVerified = spc.getPreference("promo_code_verified");
        spc.setPreference("promo_code_verified", false);
        if (isPromoCodeVerified.equalsIgnoreCase("true")) {
            spc.setPreference("promo_code_verified", true);
        } else {
            spc.setPreference("promo_code_verified", false);
        }
        try {
            ((ActivityMenu) getActivity()).findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityMenu) getActivity()).onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces menu_frame with FragmentCheckout and adds an unnamed back-stack entry. A commit
        // after the activity saved its state throws IllegalStateException, which is only logged.
        Fragment fragment = new FragmentCheckout();
        if (getActivity() != null) {
            try {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.menu_frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            } catch (IllegalStateException | NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void saveToSharedPreference(Bitmap picture) {
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // Quality 100 keeps the full JPEG detail. The Base64 text is stored in the profile
            // JSON as a data URI with a space after the comma.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            byte[] ba = bao.toByteArray();
            String image64 = Base64.encodeToString(ba, Base64.DEFAULT);
            SharedPreferences pref = getActivity().getSharedPreferences("iDCardPreference", Context.MODE_PRIVATE);
            // The profile defaults to "{}" when nothing is stored, so the photo and preview keys
            // are written into a new JSON object.
            String cardUserDetail = pref.getString("profile", "{}");
            SharedPreferences.Editor mEditor = pref.edit();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(cardUserDetail);
                jsonObject.put("photo", String.format("data:image/jpeg;base64, %s", image64));
                jsonObject.put("preview", String.format("data:image/jpeg;base64, %s", image64));
                mEditor.putString("profile", jsonObject.toString());
                mEditor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("error", "", e);
        }
    }

    private void initialiseOrderData() {
        SharedPreferenceCustom spc = new SharedPreferenceCustom(getContext());
        String packId = spc.getPreference("promo_pack_id");
        String isPromoCodeVerified = spc.getPreference("promo_code_verified");
        spc.setPreference("promo_code_verified", false);
        // An order is built only when the promo code is verified. Otherwise postData is left
        // unchanged.
        if (isPromoCodeVerified.equalsIgnoreCase("true")) {
            spc.setPreference("promo_code_verified", true);
            try {
                JSONObject order = new JSONObject();
                SharedPreferences pref = getActivity().getSharedPreferences("iDCardPreference", Context.MODE_PRIVATE);
                String cardUserDetail = pref.getString("profile", "{}");
                String paymentInfo = pref.getString("payment_info", "{}");
                JSONObject paymentInfoJsonObject = new JSONObject(paymentInfo);
                JSONObject userDetailJsonObject = new JSONObject(cardUserDetail);
                // Copies the saved payment info, sets the method to "coupon", blanks the street
                // and city, and takes state, country and zip from the profile. If the profile
                // lacks any of those three, getString throws and the whole order is skipped.
                paymentInfoJsonObject.put("payment_method", "coupon");
                paymentInfoJsonObject.put("street_address", "");
                paymentInfoJsonObject.put("city", "");
                paymentInfoJsonObject.put("state", userDetailJsonObject.getString("state"));
                paymentInfoJsonObject.put("country", userDetailJsonObject.getString("country"));
                paymentInfoJsonObject.put("zip", userDetailJsonObject.getString("zip"));
                JSONArray purchases = new JSONArray();
                JSONObject purhaseObject = new JSONObject();
                // One purchase entry: the pack id parsed from its stored string ("5" becomes 5),
                // the saved coupon code, and the profile with its phone set to "N/A".
                purhaseObject.put("pack_id", Integer.parseInt(packId));
                purhaseObject.put("coupon_code", pref.getString("couponCode", ""));
                JSONArray profileArray = new JSONArray();
                userDetailJsonObject.put("phone", "N/A");
                profileArray.put(userDetailJsonObject);
                purhaseObject.put("profiles", profileArray);
                purchases.put(purhaseObject);
                // The order total is the promo's new price as stored, not the plan's default
                // price.
                order.put("total_price", spc.getPreference("promo_code_new_price"));
                order.put("payment_info", paymentInfoJsonObject);
                order.put("purchases", purchases);
                postData.put("order", order);
            } catch (JSONException je) {
                je.printStackTrace();
            }

        } else {
            spc.setPreference("promo_code_verified", false);
        }
    }

    @Override
    public void onResume() {
        // service is assigned in onCreateView, which runs before onStart and onResume, so it is
        // set here.
        service.stop();
        super.onResume();
    }

    @Override
    public void onStart() {
        service.stop();
        super.onStart();
    }
}
