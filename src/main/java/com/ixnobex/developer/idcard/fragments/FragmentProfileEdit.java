/*
 * Lets the user replace the profile photo and names. The current photo is taken from the static
 * cropped bitmap in FragmentPhotoCrop. A camera shot or gallery pick is passed as a URI to a new
 * FragmentPhotoCrop in the menu frame, which does the cropping. Save sends a multipart PUT with
 * FragmentPhotoCrop.croppedFile and, once the name fields have been opened, the edited names, then
 * finishes the activity on success. mCameraPicLocation must be set before performCrop runs, and
 * counter decides both the name fields' visibility and whether the names are sent.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.SharedPreferenceCustom;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Edits the profile photo and names, and uploads the cropped photo and the names with a PUT
 * request.
 */
public class FragmentProfileEdit extends  Fragment{

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int REQUEST_CAMERA = 100;

    private static final int REQUEST_GALLERY = 101;
    private static final int RESULT_CROP = 102;

    private  ProgressBar progressBar;
    private  Dialog dialog;

    Bitmap croppedImage;

    private ProgressDialog progressDialog;
    private ImageView userPhoto;
    private Button profileEditButton, saveProfileButton, continueButton, uploadPhotoButton;
    private EditText firstNameEditText, lastNameEditText;
    private LinearLayout userInfoContainer;
    private FrameLayout photoEditContainer;
    /**
     * Number of taps on the edit button: odd shows the name fields, even hides them, and any value
     * above zero makes the save send the names.
     */
    private int counter;
     Tools tools;
    /**
     * Holds the camera's output file URI or the picked gallery URI; performCrop reads it as the
     * image to crop.
     */
    private Uri mCroppedImageLocation,  mCameraPicLocation;
    public boolean isFbLogin = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        SharedPreferenceCustom custom = new SharedPreferenceCustom(getContext());

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.prograss_bar_dialog);

        profileEditButton = (Button) view.findViewById(R.id.edit_profile_button);
        uploadPhotoButton = (Button)view.findViewById(R.id.upload_photo_button);
        saveProfileButton = (Button) view.findViewById(R.id.save_profile_button);
        continueButton = (Button) view.findViewById(R.id.Continue_button_Preview);
        userInfoContainer =(LinearLayout)view.findViewById(R.id.profile_names_container);
        photoEditContainer = (FrameLayout)view.findViewById(R.id.photo_crop_image_container);
        firstNameEditText = (EditText) view.findViewById(R.id.first_name_edit_text);
        lastNameEditText = (EditText) view.findViewById(R.id.last_name_edit_text);

        userPhoto = (ImageView) view.findViewById(R.id.photo);
        // The name fields start hidden; the first tap on the edit button reveals them.
        userInfoContainer.setVisibility(View.GONE);

        //get user photo if exists and show it on users' photo icon
        if(FragmentPhotoCrop.mCroppedImage != null && !FragmentPhotoCrop.mCroppedImage.isRecycled())
            userPhoto.setImageBitmap(FragmentPhotoCrop.mCroppedImage);

        // The stored names are read once, when the view is built, and are reused each time the
        // fields are reopened.
        final String firstName = custom.getPreference("FirstName");
        final String lastName = custom.getPreference("LastName");

        saveProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools tools =   new Tools(getContext());
                // Saving only checks that a cropped bitmap exists; the upload itself sends the
                // cropped file.
                if(FragmentPhotoCrop.mCroppedImage != null){
                    saveProfileChanges();
                }
               else
                   tools.showToastMessage("Please upload your image to continue..");


            }
        });

        profileEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                counter++;

                // Trace: tap 1 makes counter 1, so the fields show and are filled with the stored
                // names; tap 2 makes it 2 and hides them; tap 3 shows them again and overwrites
                // any text typed earlier with the stored names.
                if(counter%2 == 0) {
                    userInfoContainer.setVisibility(View.GONE);
                }else {
                    userInfoContainer.setVisibility(View.VISIBLE);
                    firstNameEditText.setText(""+firstName);
                    lastNameEditText.setText(""+lastName);

                }


            }
        });

        // Upload Photo
        uploadPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CharSequence[] items = { getResources().getString(R.string.camera), getResources().getString(R.string.gallery), "Cancel" };
                // show select photo options.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {



                        // Item 0 is the camera and item 1 the gallery; "Cancel" matches neither
                        // branch, so the list simply closes.
                        if (item == 0) {
                            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The target URI is kept in the field before launch, because the
                            // camera writes to EXTRA_OUTPUT and performCrop later reads the
                            // location from the field.
                            mCameraPicLocation = getOutputFileUri();
                            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicLocation);
                            startActivityForResult(takePicture,REQUEST_CAMERA);
                        } else if (item == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_GALLERY);
                        }
                    }
                });
                builder.show();
            }
        });


    return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick is ignored, and no crop screen is opened.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {


                // The camera branch crops the file whose URI was stored before the camera was
                // launched.
                case REQUEST_CAMERA: {
                    performCrop();
                }
                break;

                case REQUEST_GALLERY: {
                    // For a gallery pick, the chosen content URI replaces the stored location
                    // before cropping.
                    mCameraPicLocation = data.getData();
                    performCrop();
                }
                break;

            }

        }
    }



    private void saveProfileChanges() {
        RequestParams requestParams = null;
        try{
            // The names go with the photo once their fields have been opened (they start empty).
            // A missing crop file sends nothing and shows the error.
            requestParams = new RequestParams();
            if (counter > 0) {
                requestParams.put("first_name", firstNameEditText.getText().toString());
                requestParams.put("last_name", lastNameEditText.getText().toString());
            }
            requestParams.put("photo", FragmentPhotoCrop.croppedFile, "image/jpeg");
            // With the JSON streamer off, the parameters and the file go as an ordinary multipart
            // form.
            requestParams.setUseJsonStreamer(false);
        } catch(FileNotFoundException e){
            new Tools(getContext()).showToastMessage(getString(R.string.error));
            return;
        }
        final String authkey = IdCard.getpreference("user_authentication_key");
        final String email = IdCard.getpreference("user_email_adddress");

        AsyncHttpClient client = new AsyncHttpClient();
        // The stored token and email are sent as headers; the email goes under the X-User-Phone
        // name.
        client.addHeader("X-User-Token", authkey);
        client.addHeader("X-User-Phone", email);
        // Sends the device's language code, for example "en".
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        client.put("https://dev.cardapp.example/api/profiles/update", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("idcard",new String(responseBody));

                hideProgressBar();
                Tools tools = new Tools(getContext());
                tools.showToastMessage(getString(R.string.success));
                // On success the whole host activity is closed, not just this fragment.
                getActivity().finish();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Profile edit","Status Code "+statusCode);
                Log.e("idcard", responseBody != null ? new String(responseBody) : "");
                Tools tools = new Tools(getContext());
               tools.showToastMessage(getString(R.string.error));
                hideProgressBar();
            }

            // onStart fires before the request goes out, so the progress dialog covers the whole
            // upload.
            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(getActivity().getResources().getString(R.string.processing_text));
            }
        });
    }

    private Uri getOutputFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    private File getOutputMediaFile() {
        File mediaFile = null;
        try {
            // The timestamp only makes the name prefix unique per second; createTempFile adds its
            // own random digits and the ".jpeg" suffix.
            String imageStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageName = "iDcard" + imageStamp + "_";
            mediaFile = File.createTempFile(imageName, ".jpeg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            // If the file cannot be created, the method returns null.
            Log.e("CAM", "Error while creating the image", e);
        }
        return mediaFile;
    }

    private void performCrop() {
        Uri filePath = mCameraPicLocation;
        Bundle bundle = new Bundle();
        // The crop screen takes the image URI and a flag saying the user is not registering, so it
        // works in profile-edit mode.
        bundle.putParcelable("selectedImageForCrop", filePath);
        bundle.putBoolean("isUserUnderRegistration", false);

        FragmentPhotoCrop newFragment = new FragmentPhotoCrop();
        FragmentManager fm = getFragmentManager();
        newFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.menu_frame, newFragment);
        // The "cropping" entry lets back return from the crop screen to this one.
        fragmentTransaction.addToBackStack("cropping");
        fragmentTransaction.commit();



    }

    public void showProgressBar(String message) {
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        TextView text = (TextView) dialog.findViewById(R.id.progress_text);
        text.setText("" + message);
        progressBar.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        // The dialog blocks back and outside taps while the upload runs; it is closed only by
        // hideProgressBar.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }

    // Hide progress bar; it's called on RequestHandler when response comes
    public void hideProgressBar() {
        // progressBar is set only by showProgressBar, so the dialog is dismissed only if it was
        // shown at least once.
        if (progressBar != null) {

            dialog.dismiss();
        }
    }



}
