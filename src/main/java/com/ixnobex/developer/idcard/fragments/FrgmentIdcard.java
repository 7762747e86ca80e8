/*
 * Fetches the signed-in user's virtual ID card from the server, renders it, and handles the
 * profile-photo upload flow. The card request starts from onActivityCreated. Its result goes
 * through a six-step intro dialog chain on first run, or straight into setUpIdcard, which fills
 * the card views, marks expired, blocked or pending cards, and toggles the options menu. A failed
 * request with a 401, 403 or 404 status and a body wipes the stored credentials and moves to
 * FragmentPhoneVerify. The expired-card renew button asks the server whether a purchase is
 * allowed, then routes to a promo-code or purchase screen. The edit menu item leads through the
 * intro texts to a permission check, a camera or gallery chooser and the crop screen, with
 * mCameraPicLocation and isImageSelectedFormCamera carrying the chosen image between those steps.
 */
package com.ixnobex.developer.idcard.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FrgmentIdcard extends Fragment implements Tools.OnIntroTextsVisibility, ActivityMenu.onFragmentBackButtonPressedListener {

    /**
     * Request code for the combined storage and camera permission request made in
     * onIntroTextsCompleted. It has the same value as RESULT_CROP, but permission answers arrive
     * in onRequestPermissionsResult and activity results in onActivityResult, so the two codes are
     * never compared against each other.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    private static final String IMAGE_DIRECTORY = "iDcard_app_images/profile_pictures";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on these to decide
     * whether to crop a camera shot or a gallery pick.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_GALLERY = 101;
    private static final int RESULT_CROP = 102;

    /**
     * URI of the image to crop. It is the FileProvider URI the camera writes into for a capture,
     * or the URI returned by the picker for a gallery choice. performCrop treats null as "no image
     * could be saved".
     */
    private Uri mCameraPicLocation;

    /**
     * The check-in button that opens the keypad screen; it pulses from onCreateView and is hidden
     * when the card has expired.
     */
    Button checkinButtonContainer;

    private LinearLayout checkContainer;

    // VARIABLES
    private Activity activityMenu;
    CircleProgressView progressView;
    /**
     * Set from the "feed_back_submitted" argument; when true, setUpIdcard shows the feedback
     * success popup once after the card appears, then clears it.
     */
    boolean isFeedbackSubmission = false;
    /**
     * Records whether the image to crop came from the camera (true) or the gallery (false); it is
     * forwarded to the crop fragment in its arguments.
     */
    private boolean isImageSelectedFormCamera = false;
    /**
     * Obtained in onCreate and stopped in onStart and onResume; set to null in onDetach.
     */
    private AdvertisementService service;
    /**
     * Stay null until onCreateOptionsMenu runs, which is why every use checks both for null first.
     */
    private MenuItem menuItemInfo, menuItemEdit;
    /**
     * Filled from the can_purchase response in renewService and forwarded in the bundle passed to
     * setUpDialog.
     */
    private String renewalEmail, first_name, last_name;
    private boolean isRenewal;

    private RelativeLayout preloadScreen;

    private ImageView titleImage;

    private ImageView sponerImage;

    private LinearLayout cardHolder;

    private ImageView expiredLogo;

    private Button renewButton;

    private TextView currentDate;

    private TextView expirydate;

    private TextView cardnumber;

    private ImageView photo;

    private TextView name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onStart and onResume call service.stop(); the fragment lifecycle runs
        // onCreate first.
        service = AdvertisementService.getInstance(getActivity());
        // Without this call onCreateOptionsMenu is never invoked and the edit and info items would
        // not exist.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit, menu);
        menuItemEdit = menu.findItem(R.id.edit_action);
        menuItemInfo = menu.findItem(R.id.info_action);
        // The menu may be built before or after the card data arrives, so the items start hidden
        // while the name or card number is empty; setUpIdcard makes them visible later.
        showVisibility();
        backButtonVisibility();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_action:
                // The edit item passes this fragment as the listener, so finishing the texts calls
                // onIntroTextsCompleted and can start the photo flow. The info item passes null
                // and only shows the texts.
                Tools.showIntroTexts(getActivity(), 1, true, this);
                return true;
            case R.id.info_action:
                Tools.showIntroTexts(getActivity(), 1, false, null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showGalleryAlertTheme() {
        // Above LOLLIPOP_MR1 the dialog uses the device-default alert theme. Otherwise a theme id
        // of 0 lets the builder fall back to the theme of its context.
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            showGalleryAlert(android.R.style.Theme_DeviceDefault_Dialog_Alert);
        } else {
            showGalleryAlert(0);
        }
    }

    // SHOW IMAGE SELECTION ALERT DIALOG
    private void showGalleryAlert(int theme) {
        // The order of this array fixes the indexes checked in onClick: 0 is camera, 1 is gallery.
        // Index 2, cancel, matches neither branch, so the dialog simply closes.
        final CharSequence[] options = {
                getResources().getString(R.string.camera),
                getResources().getString(R.string.gallery),
                getResources().getString(R.string.cancel)
        };

        // <---- Show alert dialog ---->
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), theme);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // getOutputFileUri returns null when no file could be created.
                    // mCameraPicLocation is then null, and after the capture returns, performCrop
                    // shows the could-not-save alert instead of cropping.
                    try {
                        mCameraPicLocation = getOutputFileUri();
                    } catch (NullPointerException e) {
                    }
                    // The camera writes the photo straight to this URI. That is why the camera
                    // branch of onActivityResult reads mCameraPicLocation rather than the result
                    // intent.
                    intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicLocation);
                    startActivityForResult(intentPicture, REQUEST_CAMERA);
                } else if (item == 1) {
                    // A pick from external image storage; the chosen URI comes back through
                    // data.getData() in onActivityResult and replaces mCameraPicLocation.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"),
                            REQUEST_GALLERY);
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Indexes follow the order of the array passed to requestPermissions: 0 is
                // storage, 1 is camera. The length checks cover an empty result, which the
                // platform delivers when the request is interrupted. Both grants are needed before
                // the chooser opens.
                boolean storageGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                boolean cameraGranted = (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED);
                // isAdded guards both branches because the answer can arrive after the fragment
                // has been detached, when getString and the dialog would have no context.
                if (cameraGranted && storageGranted && isAdded()) {
                    showGalleryAlertTheme();
                } else if (isAdded()) {
                    // permission denied
                    Toast.makeText(getActivity(),
                            getString(R.string.no_permission),
                            Toast.LENGTH_SHORT).show();
                }

                return;
            }
        }
    }

    private Uri getOutputFileUri() {
        Uri imageUri = null;
        try {
            // getUriForFile only accepts an authority registered as a FileProvider for the app,
            // and the file must sit under one of that provider's configured paths.
            imageUri = FileProvider.getUriForFile(getContext(), "com.ixnobex.developer.idcard.provider", getOutputMediaFile());
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (isAdded())
                Toast.makeText(getContext(), getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
        }
        return imageUri;
    }

    private File getOutputMediaFile() {
        try {

            // The name is "iDcard", a yyyyMMdd_HHmmss stamp and an underscore. createTempFile adds
            // random characters and ".jpeg", so two captures in the same second still get distinct
            // files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "iDcard" + timeStamp + "_";
            // The photo goes into the shared public Pictures directory, which is created first if
            // it does not exist.
            File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            File image = File.createTempFile(imageFileName, ".jpeg", mediaStorageDir);
            return image;
        } catch (IOException e) {
            Crashlytics.log(Log.ERROR, "FragmentEdit", "Error in uploading photos");
            Crashlytics.logException(e);
            Log.e("CAM", "Error while creating the image - ", e);
            return null;
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "FragmentEdit", "Error in uploading photos");
            Crashlytics.logException(e);
            Log.e("CAM", "Unexpected error", e);
            return null;
        }
    }

    private void performCrop() {

        // A null URI means the camera file could not be created or the picker returned nothing; in
        // that case the alert below replaces the crop screen.
        if (mCameraPicLocation != null) {

            Bundle bundle = new Bundle();
            // The crop fragment receives the image URI, a registration flag set to true and the
            // camera-or-gallery flag as its arguments.
            bundle.putParcelable("selectedImageForCrop", mCameraPicLocation);
            bundle.putBoolean("isFromRegistration", true);
            bundle.putBoolean("isImageSelectedFormCamera", isImageSelectedFormCamera);

            FragmentPhotoCrop fragmentPhotoCrop = new FragmentPhotoCrop();

            FragmentManager fm = getFragmentManager();
            fragmentPhotoCrop.setArguments(bundle);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.menu_frame, fragmentPhotoCrop);
            // Named back-stack entry, so pressing back from the crop screen returns to this card.
            transaction.addToBackStack("cropping");
            transaction.commit();

        } else {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getContext());
            alertDialog.setTitle(getResources().getString(R.string.alert_title));
            alertDialog.setMessage(getString(R.string.couldnt_save_image));
            alertDialog.setCancelable(true);
            // The alert is only shown while the fragment is attached, since a detached fragment
            // has no window to show it in.
            if (isAdded()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment after a
     * configuration change or process restart.
     */
    public FrgmentIdcard() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The shared image loader is initialised with the default configuration each time the view
        // is created, before setUpIdcard uses it to fetch the photo and brand logo.
        IdCard.imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // FLAG_SECURE blocks screenshots and screen recording of the whole activity window.
        // Nothing in this fragment clears it, so it stays on the activity after the card screen
        // leaves.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        View view = inflater.inflate(R.layout.fragment_idcard, null);

        // Views must be bound here, before onActivityCreated starts getCardInfo, whose onStart
        // callback calls stateLoading on these views.
        initiateUi(view);

        // Clears the static cropped bitmap that the crop flow leaves behind, so an image from an
        // earlier session is not reused.
        FragmentPhotoCrop.mCroppedImage = null;

        // Tapping check-in swaps in FragmentKeypad on the back stack, so back returns to the card.
        view.findViewById(R.id.buttons_container_red_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrgmentIdcard.this.replaceFragment(new FragmentKeypad());
            }
        });
        setAnimationGrowShrink(checkinButtonContainer);

        renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renewService();
            }
        });
        return view;
    }

    private void renewService() {
        // One shared progress dialog instance is shown in onStart and hidden in both result
        // callbacks.
        final CShowProgress cShowProgress = CShowProgress.getInstance();
        // Same stored credentials as getCardInfo; the header named X-User-Phone carries the stored
        // email value.
        String auth_key = IdCard.getpreference("user_authentication_key");
        String email = IdCard.getpreference("user_email_adddress");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept", "application/json");
        client.addHeader("X-User-Token", auth_key);
        client.addHeader("X-User-Phone", email);
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());

        client.get(getActivity(), "https://development.cardservice.example/api/vcard/can_purchase.json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // Initiated the request
                        super.onStart();
                        // The request may start after the fragment has left its activity, so the
                        // progress dialog is only shown while an activity exists.
                        if (getActivity() != null)
                            cShowProgress.showProgress(getActivity(), getString(R.string.pleasewait), false);
                    }

                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] responseBody) {

                        if (isAdded())
                            cShowProgress.hideProgress();
                        if (responseBody != null) {
                            Tools.debugResponse(new String(responseBody));
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                // A false can_purchase skips to the else branch, which shows the
                                // server's "message" in an alert. A true value reads the profile
                                // for the purchase screens.
                                if (jsonObject.getBoolean("can_purchase")) {
                                    // Renewal is true only when the key exists and is true; a
                                    // missing key counts as a new purchase.
                                    isRenewal = (jsonObject.has("renewal") && jsonObject.getBoolean("renewal") == true);
                                    JSONObject objectProfile = jsonObject.getJSONObject("profile");
                                    // "email" is required: if the profile or its email is missing,
                                    // getString throws, the JSONException is caught and no dialog
                                    // appears. The first and last names fall back to empty
                                    // strings.
                                    renewalEmail = objectProfile.getString("email");
                                    first_name = (objectProfile.has("first_name")) ? objectProfile.getString("first_name") : "";
                                    last_name = (objectProfile.has("last_name")) ? objectProfile.getString("last_name") : "";
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("is_renewal", isRenewal);
                                    bundle.putString("email", renewalEmail);
                                    bundle.putString("first_name_renewal", first_name);
                                    bundle.putString("last_name_renewal", last_name);

                                    // Same theme choice as showGalleryAlertTheme; the dialog then
                                    // asks whether the user has a promo code.
                                    if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        setUpDialog(android.R.style.Theme_DeviceDefault_Dialog_Alert, bundle);
                                    } else {
                                        setUpDialog(0, bundle);
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        if (isAdded()) {
                                            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                showPopUpAlert(android.R.style.Theme_DeviceDefault_Dialog, getString(R.string.error), jsonObject.getString("message"));
                                            } else {
                                                showPopUpAlert(0, getString(R.string.error), jsonObject.getString("message"));
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {

                        if (isAdded())
                            cShowProgress.hideProgress();
                        Tools.debugThrowable(error);
                        if (responseBody != null) {
                            Tools.debugResponse(new String(responseBody));
                        }
                        // A 401 with a body shows the server's "error" field. The toast uses the
                        // application context, so it does not depend on this fragment's activity.
                        if (status == 401 && responseBody != null) {
                            try {
                                String responseString = new String(responseBody);
                                JSONObject jsonObject = new JSONObject(responseString.trim());
                                String errorFromServer = jsonObject.getString("error");
                                if (isAdded())
                                    Toast.makeText(IdCard.AppInstance, errorFromServer, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (status == 500) {
                            if (getContext() != null)
                                if (isAdded())
                                    Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                        } else {
                            if (getContext() != null)
                                if (isAdded())
                                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    /**
     * Modal alert that can only be closed with its OK button, because setCancelable(false) ignores
     * back presses and outside taps.
     */
    private void showPopUpAlert(int theme, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), theme);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }


    /**
     * Resets the circular progress to 0 and shows the preload screen while hiding the card, title
     * and sponsor image. getCardInfo calls this when its request starts, and stateShowCard undoes
     * it.
     */
    void stateLoading() {
        progressView.setValue(0);

        preloadScreen.setVisibility(View.VISIBLE);
        cardHolder.setVisibility(View.INVISIBLE);
        titleImage.setVisibility(View.INVISIBLE);
        sponerImage.setVisibility(View.INVISIBLE);
        progressView.spin();

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are optional; without them, or without the key, no feedback popup is shown.
        if (getArguments() != null)
            isFeedbackSubmission = getArguments().getBoolean("feed_back_submitted", false);

        // The card is fetched here, after onCreateView has bound every view that the response
        // handlers touch.
        getCardInfo();
    }

    /**
     * Runs the first-run intro as a chain of six dialogs. Each dialog tags its message view with
     * its step number, and the OK handler reads that tag to open the next step. Step 6 stores the
     * pref that skips the chain on later loads, then renders the card. For example, a first load
     * shows steps 1 through 6 in turn, and the sixth OK calls setUpIdcard.
     */
    private void showIntroTexts(byte[] responseBody, int step) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog, null, false);
            builder.setView(mView);
            builder.setCancelable(false);
            final TextView messageTv = (TextView) mView.findViewById(R.id.message_text);
            switch (step) {
                case 1:
                    // The intro covers the loading screen, so the spinner stops at the first step.
                    progressView.stopSpinning();
                    // The "@" character in the step 1 text is replaced by the dollar drawable,
                    // scaled to one line height so it sits in the text. If the string has no "@",
                    // indexOf gives -1, setSpan throws, and the outer catch renders the card
                    // without the intro.
                    int textHeight = messageTv.getLineHeight();
                    SpannableString ss = new SpannableString(getString(R.string.tap_smiley_face_at_bottom_of_screen_to_order_or_display_your_idcard));
                    Drawable d = getResources().getDrawable(R.drawable.dollar_unchecked);
                    d.setBounds(0, 0, textHeight, textHeight);
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    ss.setSpan(span, ss.toString().indexOf("@"), ss.toString().indexOf("@") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    messageTv.setText(ss);
                    messageTv.setTag(1);
                    break;
                case 2:
                    messageTv.setText(R.string.show_idcard_to_receive_discounts);
                    messageTv.setTag(2);
                    break;
                case 3:
                    messageTv.setText(R.string.businesses_will_enter_their_code_to_confirm_idcard_is_valid_and_to_receive_analytics_this_is_required);
                    messageTv.setTag(3);
                    break;
                case 4:
                    messageTv.setText(R.string.tap_edit_at_top_of_screen_to_upload_a_photo_of_yourself_this_will_prevent_you_from_showing_a_photo_id_when_using_your_idcard);
                    messageTv.setTag(4);
                    break;
                case 5:
                    messageTv.setText(R.string.important_hat_and_sunglasses_may_not_be_worn_in_photo_do_not_include_anyone_else_or_animals_in_photo_zoom_in_on_photo_so_you_are_easily_recognized_when_presenting_your_idcard);
                    messageTv.setTag(5);
                    break;
                case 6:
                    messageTv.setText(R.string.again_hat_and_sunglasses_may_not_be_worn_in_photo_do_not_include_anyone_else_or_animals_in_photo_zoom_in_on_photo_so_you_are_easily_recognized_when_presenting_your_idcard);
                    messageTv.setTag(6);
                    break;
            }
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // A step outside 1 to 6 sets no tag; the null tag is then treated as 1
                            // and the chain continues at step 2.
                            int tag = messageTv.getTag() != null ? (int) messageTv.getTag() : 1;
                            switch (tag) {
                                case 1:
                                    showIntroTexts(responseBody, 2);
                                    break;
                                case 2:
                                    showIntroTexts(responseBody, 3);
                                    break;
                                case 3:
                                    showIntroTexts(responseBody, 4);
                                    break;
                                case 4:
                                    showIntroTexts(responseBody, 5);
                                    break;
                                case 5:
                                    showIntroTexts(responseBody, 6);
                                    break;
                                case 6:
                                    // The pref is stored before rendering, so the intro is not
                                    // repeated even if rendering fails.
                                    IdCard.setpreferenceBoolean("show_pop_first_time_video", true);
                                    setUpIdcard(responseBody);
                                    break;
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
            setUpIdcard(responseBody);
        }
    }

    /**
     * Switches from the loading state to the card and records that the user has a card. The
     * sponsor image is left as setUpIdcard set it.
     */
    void stateShowCard() {
        progressView.stopSpinning();

        preloadScreen.setVisibility(View.INVISIBLE);
        cardHolder.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.VISIBLE);
        IdCard.setpreferenceBoolean("user_having_id_card", true);
    }


    // SET VIRTUAL ID CARD MAIN FRAME
    // ###########################################################################
    private void getCardInfo() {

        final AsyncHttpClient client = new AsyncHttpClient();
        // When the stored key is the "no-data" placeholder, both headers carry "no-data". The
        // email header depends on the key preference, not on the stored email.
        String auth_key = IdCard.getpreference("user_authentication_key").equals("no-data") ? "no-data" : IdCard.getpreference("user_authentication_key");
        String email = IdCard.getpreference("user_authentication_key").equals("no-data") ? "no-data" : IdCard.getpreference("user_email_adddress");

        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept", "application/json");
        client.addHeader("X-User-Token", auth_key);
        client.addHeader("X-User-Phone", email);
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());

        client.get(getActivity(), "https://development.cardservice.example/api/virtualidcard.json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // Initiated the request
                        super.onStart();
                        // Puts the screen into its loading state as soon as the request begins.
                        stateLoading();
                    }

                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] responseBody) {
                        Tools.debugResponse(new String(responseBody));
                        Log.d("idcard", new String(responseBody));
                        // The first-run pref decides whether the card appears immediately or only
                        // after the six intro dialogs.
                        if (!IdCard.getpreferenceBoolean("show_pop_first_time_video")) {
                            showIntroTexts(responseBody, 1);
                        } else {
                            setUpIdcard(responseBody);
                        }


                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                        // With no card data, the spinner stops and the edit and info items are
                        // hidden, since they only make sense once a card is shown.
                        progressView.stopSpinning();
                        if ((menuItemEdit != null) && (menuItemInfo != null)) {
                            menuItemEdit.setVisible(false);
                            menuItemInfo.setVisible(false);
                        }

                        // A 403 with a body clears the stored credentials and moves to phone
                        // verification, then shows a retry toast. A 401 or 404 with a body does
                        // the same transition without the toast. Either status without a body only
                        // stops the spinner.
                        if (status == 403) {
                            Tools.debugThrowable(error);
                            if (responseBody != null) {
                                Tools.debugResponse(new String(responseBody));
                                // email is the header value computed above, so it may be "no-data"
                                // when no credentials were stored.
                                registrationTransition(email);
                            }

                            if (getContext() != null)
                                if (isAdded())
                                    Toast.makeText(getContext(), getString(R.string.please_try_agian), Toast.LENGTH_SHORT).show();
                        } else if (status == 401 || status == 404) {
                            if (responseBody != null) {
                                Tools.debugResponse(new String(responseBody));
                                registrationTransition(email);
                            }
                        } else if (status == 500) {
                            if (getContext() != null)
                                if (isAdded())
                                    Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                        } else {
                            if (getContext() != null)
                                if (isAdded())
                                    Toast.makeText(getContext(), getString(R.string.unable_to_access_server), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Fills the card from the JSON body. Parsing happens only while attached. A missing field
     * throws, is caught, and leaves the views partly filled. The card is shown only when both the
     * name and card number views have text, so a body without "card_number" keeps the loading
     * screen while the menu items are still shown.
     */
    private void setUpIdcard(byte[] responseBody) {
        if (isAdded()) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody).trim());

                // Upper-cased first and last names go on two lines.
                String firstname = jsonObject.getString("first_name").toUpperCase();
                String lastname = jsonObject.getString("last_name").toUpperCase();
                name.setText(firstname + "\n" + lastname);
                cardnumber.setText("# " + jsonObject.getString("card_number"));
                // "valid_to" is converted to epoch milliseconds, which are used both to display
                // the date and to test expiry against the device clock.
                long longtime = Const.railsTimeToMillies(jsonObject.getString("valid_to"));
                Calendar calendar = Calendar.getInstance();
                // Locale.US keeps weekday and month names in English whatever the device language
                // is; the same formatter prints today's date and the expiry date.
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE MMMM d, yyyy", Locale.US);
                currentDate.setText(getString(R.string.todays_date) + "\t" + formatter.format(calendar.getTime()));
                // The same Calendar first supplies the current time and is then moved to the
                // expiry time.
                calendar.setTimeInMillis(longtime);
                String date = formatter.format(calendar.getTime());
                expirydate.setText(getString(R.string.expires) + ":\t" + date);

                // Only an expiry strictly after now counts as valid; equal to now counts as
                // expired. An expired card gets red "expired" text and the renew button, its
                // check-in controls are hidden, and its subscription is checked for a failed
                // auto-renewal payment.
                if (longtime > System.currentTimeMillis()) {
                    expiredLogo.setVisibility(View.GONE);
                    IdCard.setpreferenceBoolean("has_card_expired", false);
                    IdCard.setpreferenceBoolean("auto_renewal_in_progress", false);
                } else {
                    expiredLogo.setImageResource(R.drawable.expiredlogo);
                    expirydate.setText(getString(R.string.expired) + ":\t" + date);
                    expirydate.setTextColor(Color.RED);
                    expiredLogo.setVisibility(View.VISIBLE);
                    renewButton.setVisibility(View.VISIBLE);
                    checkContainer.setVisibility(View.INVISIBLE);
                    checkinButtonContainer.setVisibility(View.INVISIBLE);
                    IdCard.setpreferenceBoolean("has_card_expired", true);
                    checkUserSubscription(jsonObject);
                }
                // The referral code is stored whether or not the card has expired.
                getReferralCode(jsonObject);
                ImageLoader imageloader = IdCard.imageLoader;

                // status -2 shows the blocked image and overrides the expiry text. -1 puts the
                // pending-approval image in the expired-logo slot, replacing an expired logo if
                // both apply. 0 loads only the photo. 1 loads the photo and an optional brand
                // logo. Any other value loads no photo.
                int status = jsonObject.getInt("status");
                if (status == -2) {
                    photo.setImageResource(R.drawable.blocked);
                    expirydate.setText("CARD BLOCKED");
                } else if (status == -1) {
                    expiredLogo.setImageResource(R.drawable.pendingapproval);
                    expiredLogo.setVisibility(View.VISIBLE);
                } else if (status == 0) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .build();

                    String imageURL = jsonObject.getString("image_url");
                    // A path without "http" anywhere in it is treated as relative and prefixed
                    // with the server base; anything containing "http" is used unchanged.
                    if (!imageURL.contains("http")) {
                        imageURL = "https://development.cardservice.example/" + imageURL;
                    }
                    // Disk caching lets the photo show again without a fresh download.
                    imageloader.displayImage(imageURL + "", photo, options);
                } else if (status == 1) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .build();

                    // The brand logo is shown stretched to the sponsor slot only when "is_branded"
                    // is present and true; otherwise the slot stays invisible.
                    if (jsonObject.has("is_branded") && jsonObject.getBoolean("is_branded")) {
                        String imageURL2 = jsonObject.getString("brand_logo");
                        if (!imageURL2.contains("http")) {
                            imageURL2 = "https://development.cardservice.example/" + imageURL2;
                        }
                        imageloader.displayImage(imageURL2 + "", sponerImage, options);
                        sponerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        sponerImage.setVisibility(View.VISIBLE);
                    } else {
                        sponerImage.setVisibility(View.INVISIBLE);
                    }

                    String imageUrl = jsonObject.getString("image_url");
                    if (!imageUrl.contains("http")) {
                        imageUrl = "https://development.cardservice.example/" + imageUrl;
                    }
                    imageloader.displayImage(imageUrl + "", photo, options);
                    Log.i("image url :- ", imageUrl);
                }

            } catch (JSONException | NullPointerException e) {

                e.printStackTrace();
            }
        }

        // Whether the card is shown depends on the text now in the views, not on whether parsing
        // succeeded, so earlier text in these views also counts.
        String nameStrView = name.getText().toString();
        String cardNoView = cardnumber.getText().toString();

        if (!nameStrView.isEmpty() && !cardNoView.isEmpty()) {
            IdCard.setpreferenceBoolean("user_having_id_card", true);
            stateShowCard();
            // The popup is shown once per submission; clearing the flag keeps a later reload from
            // repeating it.
            if (isFeedbackSubmission) {
                showFeedbackSuccessPopUp();
                isFeedbackSubmission = false;
            }
        }
        // The edit and info items are made visible after every render attempt, even when the card
        // itself stays hidden.
        if ((menuItemEdit != null) && (menuItemInfo != null)) {
            menuItemEdit.setVisible(true);
            menuItemInfo.setVisible(true);
        }
    }

    private void getReferralCode(JSONObject jsonObject) {
        // The code is saved only when the key exists; an absent key leaves any earlier stored code
        // unchanged.
        if (jsonObject.has("referral_code")) {
            try {
                IdCard.setpreference("referral_code", jsonObject.getString("referral_code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called only for expired cards. A missing "subscription" object throws at once and sets
     * auto-renewal to false. Each flag defaults to false when its key is missing or not a boolean.
     * Only a payment error on a subscription plan marks auto-renewal as in progress and prompts
     * the user to edit the payment card.
     */
    private void checkUserSubscription(JSONObject jsonObject) {
        boolean payment_error = false, is_trial, subscription_plan = false;
        try {
            JSONObject subscription = jsonObject.getJSONObject("subscription");
            try {
                payment_error = (subscription.has("payment_error") && subscription.getBoolean("payment_error")) ? true : false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                is_trial = (subscription.has("is_trial") && subscription.getBoolean("is_trial")) ? true : false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                subscription_plan = (subscription.has("is_on_subscription_plan") && subscription.getBoolean("is_on_subscription_plan")) ? true : false;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // isAdded is required here because getString needs an attached fragment; when
            // detached, the else branch runs and the flag is stored as false.
            if (payment_error && subscription_plan && isAdded()) {
                IdCard.setpreferenceBoolean("auto_renewal_in_progress", true);
                showPaymentCardEditAlert(getString(R.string.card_edit_string));
            } else {
                IdCard.setpreferenceBoolean("auto_renewal_in_progress", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IdCard.setpreferenceBoolean("auto_renewal_in_progress", false);
        }
    }

    /**
     * Same theme choice as the other dialogs, selected on Const.CURRENT_API.
     */
    private void showPaymentCardEditAlert(String info_message) {
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            showPopCardEdit(android.R.style.Theme_DeviceDefault_Dialog_Alert, info_message);
        } else {
            showPopCardEdit(0, info_message);
        }
    }


    /**
     * Continue starts ActivityMenu with the which_frag extra set, and overridePendingTransition(0,
     * 0) turns off the switch animation; Cancel only closes the dialog.
     */
    private void showPopCardEdit(int theme, String message) {
        new android.app.AlertDialog.Builder(getActivity(), theme)
                .setTitle(getString(R.string.aloha))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.continue_button_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(), ActivityMenu.class);
                                intent.putExtra("which_frag", 63);
                                startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private void showFeedbackSuccessPopUp() {
        // Both branches require isAdded, so nothing is shown once the fragment has detached.
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1 && isAdded()) {
            Tools.showFeedbackSuccessMessage(android.R.style.Theme_DeviceDefault_Dialog_Alert, getActivity());
        } else if (isAdded()) {
            Tools.showFeedbackSuccessMessage(0, getActivity());
        }
    }


    //############################################################################

    //############ FILE CHOOSING CALLBACK ############
    /*
    * Handles the camera, gallery and crop results
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled capture or pick does nothing and leaves
        // mCameraPicLocation as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // For a capture the image is already at mCameraPicLocation, so only the source
                    // flag changes before cropping.
                    isImageSelectedFormCamera = true;
                    performCrop();
                    break;
                case REQUEST_GALLERY:
                    isImageSelectedFormCamera = false;
                    // The picked image's URI replaces the camera location so performCrop can use
                    // one field for both sources.
                    mCameraPicLocation = data.getData();
                    performCrop();
                    break;
                case RESULT_CROP:
                    Bitmap bitmap = BitmapFactory.decodeFile(croppedFile.getAbsolutePath());
                    FragmentPhotoCrop.mCroppedImage = bitmap;
                    break;
            }
        }
    }

    private File croppedFile = null;

    /**
     * Back from the card restarts MainActivity, with CLEAR_TOP and CLEAR_TASK emptying the task,
     * and finishes the hosting activity.
     */
    @Override
    public void OnBackButtonPressed() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Resets the stored email and key to the "no-data" placeholder that getCardInfo checks, clears
     * the expired and has-card flags, and then moves to phone verification.
     */
    private void registrationTransition(String email) {
        if (getActivity() != null) {
            IdCard.setpreference("user_email_adddress", "no-data");
            IdCard.setpreference("user_authentication_key", "no-data");
            IdCard.setpreferenceBoolean("has_card_expired", false);
            IdCard.setpreferenceBoolean("user_having_id_card", false);
            transitionStart(email);
        }
    }

    /**
     * Opens FragmentPhoneVerify with the email and from_setting set to false. The transaction is
     * posted to a Handler on the calling thread's looper, so it runs after the current network
     * callback returns. An IllegalStateException, such as a commit after the activity saved its
     * state, is only logged.
     */
    private void transitionStart(String email) {
        if (isAdded()) {
            final Fragment fragment = new FragmentPhoneVerify();
            Bundle args = new Bundle();
            args.putString("email", email);
            args.putBoolean("from_setting", false);
            fragment.setArguments(args);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (getActivity() != null) {
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.menu_frame, fragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }

                    } catch (IllegalStateException | NullPointerException e) {
                        Crashlytics.logException(e);
                    }
                }
            });
        }
    }


    /**
     * Keeps the hosting activity in activityMenu for the back-arrow toggles in onStart, onPause
     * and backButtonVisibility, then binds every view. The card starts hidden until stateShowCard,
     * and the renew button stays gone until an expired card is parsed.
     */
    private void initiateUi(View view) {

        activityMenu = getActivity();

        checkinButtonContainer = (Button) view.findViewById(R.id.buttons_container_red_green);
        checkContainer = (LinearLayout) view.findViewById(R.id.check_in_button_container);
        progressView = (CircleProgressView) view.findViewById(R.id.loadingAnim);

        preloadScreen = (RelativeLayout) view.findViewById(R.id.preloadScreen);
        titleImage = (ImageView) view.findViewById(R.id.id_card_title_image);
        sponerImage = (ImageView) view.findViewById(R.id.sponser_image);
        cardHolder = (LinearLayout) view.findViewById(R.id.cardHolder);
        expiredLogo = (ImageView) view.findViewById(R.id.expiredLogo);
        renewButton = (Button) view.findViewById(R.id.renew_button);
        currentDate = (TextView) view.findViewById(R.id.today_date);
        expirydate = (TextView) view.findViewById(R.id.expirydate);
        cardnumber = (TextView) view.findViewById(R.id.cardnumber);
        photo = (ImageView) view.findViewById(R.id.photo);
        name = (TextView) view.findViewById(R.id.name);

        // DEFAULT VISIBILITY SETTINGS
        checkinButtonContainer.setVisibility(View.VISIBLE);
        checkContainer.setVisibility(View.VISIBLE);
        sponerImage.setVisibility(View.INVISIBLE);
        cardHolder.setVisibility(View.INVISIBLE);
        titleImage.setVisibility(View.INVISIBLE);
        renewButton.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The service is stopped whenever the fragment becomes visible, here and again in
        // onResume.
        service.stop();
        // The activity's back arrow is hidden while this screen is showing; onPause makes it
        // visible again.
        if (activityMenu != null)
            activityMenu.findViewById(R.id.img_back).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        service.stop();
    }

    /**
     * Same toggle as onStart, called when the menu is built; any exception from the lookup, such
     * as a missing view, is logged and ignored.
     */
    private void backButtonVisibility() {
        try {
            if (activityMenu != null)
                activityMenu.findViewById(R.id.img_back).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims before testing, so whitespace-only text counts as empty here, while setUpIdcard tests
     * the untrimmed text.
     */
    private void showVisibility() {
        if ((menuItemEdit != null) && (menuItemInfo != null) ) {

            String nameStrView = name.getText().toString().trim();
            String cardNoView = cardnumber.getText().toString().trim();

            if (nameStrView.isEmpty() || cardNoView.isEmpty()) {
                menuItemEdit.setVisible(false);
                menuItemInfo.setVisible(false);
            } else {
                menuItemEdit.setVisible(true);
                menuItemInfo.setVisible(true);
            }
        }
    }

    /**
     * Fills the progress circle to 100, hides it and stops it; MyWebViewClient calls this once
     * page loading finishes.
     */
    public void showWebView() {
        progressView.setValue(100);
        progressView.setVisibility(View.INVISIBLE);
        progressView.stopSpinning();
        Log.e("Check point", "Check");
    }


    private class MyWebViewClient extends WebChromeClient {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            request.grant(request.getResources());
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress of 100 or more means the page has finished loading.
            if (newProgress >= 100) {
                showWebView();
            }
        }
    }

    @Override
    public void onDetach() {
        // The service is dropped on detach; reattaching runs onCreate again, which fetches it
        // before onStart uses it.
        service = null;
        super.onDetach();
    }

    /**
     * Starts the pulse animation on the given button once, when the view is created.
     */
    private void setAnimationGrowShrink(Button btnCheckin) {
        Animation animationScale = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
        btnCheckin.startAnimation(animationScale);
    }

    /**
     * Swaps the given fragment into menu_frame on the back stack. Both catches only log, so a
     * failed commit leaves the card on screen.
     */
    private void replaceFragment(Fragment fragment) {

        try {

            if (getActivity() != null) {
                try {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Replace whatever is in the menu_frame view with this fragment,
                    transaction.replace(R.id.menu_frame, fragment);
                    transaction.addToBackStack(null);
                    // Commit the transaction
                    transaction.commit();

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (activityMenu != null)
            activityMenu.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
    }

    /**
     * A modal choice that only runs while attached: Yes opens the promo-code screen and No opens
     * the purchase details, both with the same renewal bundle.
     */
    private void setUpDialog(int themes, Bundle bundle) {
        if (isAdded()) {
            new android.app.AlertDialog.Builder(getActivity(), themes)
                    .setTitle(getString(R.string.aloha))
                    .setMessage(getString(R.string.promotion_code_text))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    replace(new FragmentEnterPromoCode(), bundle);
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    replace(new FragmentCustomPurchaseDetails(), bundle);
                                }
                            }).show();
        }
    }

    /**
     * The swap is posted to a Handler so it runs after the dialog click handler returns. Arguments
     * are attached inside the runnable, before the transaction adds the fragment, because
     * arguments cannot be set after that.
     */
    private void replace(final Fragment fragment, final Bundle bundle) {
        try {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.setArguments(bundle);
                    try {

                        if (getActivity() != null) {
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();


                            // Replace whatever is in the menu_frame view with this fragment,
                            transaction.replace(R.id.menu_frame, fragment);
                            transaction.addToBackStack(null);

                            // Commit the transaction
                            transaction.commit();
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IllegalArgumentException | NullPointerException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Acts only when the intro ended with a photo upload. With both storage and camera granted the
     * chooser opens at once; otherwise both are requested together, and onRequestPermissionsResult
     * opens the chooser if both are granted.
     */
    @Override
    public void onIntroTextsCompleted(boolean uploadPhoto) {
        if (uploadPhoto) {
            if (ContextCompat.checkSelfPermission(FrgmentIdcard.this.getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(FrgmentIdcard.this.getActivity(),
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showGalleryAlertTheme();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }
}
