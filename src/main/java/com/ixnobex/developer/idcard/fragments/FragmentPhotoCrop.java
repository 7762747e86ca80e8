/*
 * Shows a chosen image in a zoomable photo view under a crop overlay, lets the user turn it in
 * 90-degree steps, and cuts the area under the crop window into a circle-masked bitmap that is
 * saved as a JPEG. onCreateView reads the image Uri and flags from the arguments, wires the
 * buttons and calls init, which sets zoom limits so the image cannot be shrunk below the crop
 * window. On send, getCroppedImage renders the view as shown, maps the crop edges to bitmap pixels
 * and clears everything outside a centred circle. saveOutput then writes that bitmap to the public
 * static croppedFile. During registration the result goes to a preview fragment; otherwise the
 * file is sent in a PUT request and the back stack is popped on success.
 */
package com.ixnobex.developer.idcard.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.ui.cropoverlay.CropOverlayView;
import com.ixnobex.developer.idcard.ui.cropoverlay.edge.Edge;
import com.ixnobex.developer.idcard.ui.cropoverlay.utils.ImageViewUtil;
import com.ixnobex.developer.idcard.ui.photoview.PhotoView;
import com.ixnobex.developer.idcard.ui.photoview.PhotoViewAttacher;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the activity's back-button listener so that a hardware back press pops the back
 * stack, the same way the toolbar back image does.
 */
@SuppressWarnings("deprecation")
public class FragmentPhotoCrop extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {
    public final String TAG = "FragmentPhotoCrop";
    private PhotoView mImageView;
    private CropOverlayView mCropOverlayView;
    /**
     * Reassigned by every successful saveOutput. saveProfileChanges uploads whatever file it
     * points to. Because it is static it keeps the last crop after this fragment is gone, until
     * the next crop replaces it.
     */
    public static File croppedFile;
    /**
     * Set by getCroppedImage to the circle-masked crop. saveUploadCroppedImage passes a mutable
     * copy of it to the preview.
     */
    public static Bitmap mCroppedImage;
    private ContentResolver mContentResolver;
    private Uri mSelectedImageUri;
    /**
     * Used with quality 100 in saveOutput. JPEG carries no alpha channel.
     */
    private final Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * If either side of the source exceeds this, getBitmap decodes at a power-of-two sample size
     * chosen by rounding, so a side may still end up somewhat above it.
     */
    private final int IMAGE_MAX_SIZE = 1024; //Max dimension when decoding the source image (limits memory usage)
    private boolean isImageSelectedFormCamera;
    /**
     * Recomputed by every init call. It is the smallest zoom at which the image's shorter side
     * still spans the crop window plus one pixel; medium and maximum zoom are 2x and 3x of it.
     */
    private float minScale = 1f;
    /**
     * Each direction keeps its own last target angle. currentRotation is the absolute angle
     * applied to a freshly decoded source, so rotations are never stacked on an already rotated
     * bitmap.
     */
    private int initialLeftRotation = 0;
    private int initialRightRotation = 0;
    private int currentRotation = 0;
    private Button btnSend, btnCancel;
    private ImageView rotateLeft, rotateRight;

    /**
     * Chooses the path after cropping: true opens the preview without uploading, false uploads at
     * once.
     */
    private boolean isUserUnderRegistration;
    /**
     * Shared progress dialog. It is shown while the screen loads and again when the upload starts.
     */
    CShowProgress cShowProgress;

    private Tools tools;

    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270 for the matching rotate constants.
     * Any other value, flips included, gives 0, and so does any exception, which is printed.
     */
    public static int getCameraPhotoOrientation(@NonNull Context context, Uri imageUri) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);

            // ExifInterface is opened on the Uri's path string, so tags are only read when that
            // path names a readable file.
            ExifInterface exif = new ExifInterface(imageUri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Stopped in both onStart and onResume, before the superclass call, while this screen is
     * shown.
     */
    AdvertisementService service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be set; they are used without a null check. A missing image Uri makes
        // saveOutput return false later.
        Bundle args = getArguments();
        service = AdvertisementService.getInstance(getActivity());
        mSelectedImageUri = args.getParcelable("selectedImageForCrop");
        isUserUnderRegistration = args.getBoolean("isUserUnderRegistration", false);
        isImageSelectedFormCamera = args.getBoolean("isImageSelectedFormCamera", false);
        View view = inflater.inflate(R.layout.fragment_photo_crop, container, false);
        cShowProgress = CShowProgress.getInstance();
        try {
            // The dialog is closed by hideProgress on a fixed delay, not when the image finishes
            // loading.
            cShowProgress.showProgress(getContext(), "Loading image...", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rotateRight = (ImageView) view.findViewById(R.id.rotateRight);
        rotateLeft = (ImageView) view.findViewById(R.id.rotateLeft);
        tools = new Tools(getActivity());

        mImageView = (PhotoView) view.findViewById(R.id.iv_photo);
        // Glide loads and shows the image asynchronously. init only calls setImageDrawable when
        // rotating, so the first picture on screen comes from Glide.
        Glide.with(getActivity()).load(mSelectedImageUri).into(mImageView);

        mCropOverlayView = (CropOverlayView) view.findViewById(R.id.crop_overlay);
        mContentResolver = getContext().getContentResolver();
        mImageView = (PhotoView) view.findViewById(R.id.iv_photo);
        // Gives the photo view attacher the crop window's current rectangle, read from the shared
        // Edge coordinates, as its image bounds.
        mImageView.addListener(new PhotoViewAttacher.IGetImageBounds() {
            @Override
            public Rect getImageBounds() {
                return new Rect((int) Edge.LEFT.getCoordinate(),
                        (int) Edge.TOP.getCoordinate(),
                        (int) Edge.RIGHT.getCoordinate(),
                        (int) Edge.BOTTOM.getCoordinate());
            }
        });
        btnSend = (Button) view.findViewById(R.id.sendBtn);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUploadCroppedImage();
            }
        });

        btnCancel = (Button) view.findViewById(R.id.cancelBtn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving anything. croppedFile and mCroppedImage keep their earlier
                // values.
                getFragmentManager().popBackStack();
            }
        });


        rotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace from 0: presses give -90, -180, -270, then the reset to 0. After a right
                // turn to 90, a left press gives 0, because the new target is currentRotation
                // minus 90.
                if (initialLeftRotation == -270) {
                    FragmentPhotoCrop.this.initialLeftRotation = 0;
                } else {
                    FragmentPhotoCrop.this.initialLeftRotation = FragmentPhotoCrop.this.currentRotation - 90;
                }
                FragmentPhotoCrop.this.currentRotation = FragmentPhotoCrop.this.initialLeftRotation;
                FragmentPhotoCrop.this.setRotate(FragmentPhotoCrop.this.currentRotation);
            }
        });

        rotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace from 0: 90, 180, 270, then 0. The reset tests this direction's own field,
                // so at -270 reached by left presses, a right press gives -180.
                if (initialRightRotation == 270) {
                    FragmentPhotoCrop.this.initialRightRotation = 0;
                } else {
                    FragmentPhotoCrop.this.initialRightRotation = FragmentPhotoCrop.this.currentRotation + 90;
                }
                currentRotation = initialRightRotation;
                setRotate(currentRotation);
            }
        });


        // Angle 0 without rotation: the source is decoded only to compute zoom limits, and the
        // displayed drawable is left as Glide sets it.
        init(mSelectedImageUri, 0, false);
        // Canvas.clipPath is not supported with hardware acceleration before API 18, so the
        // overlay is drawn in software on API 11 to 17.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mCropOverlayView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        backButtonAction();
        hideProgress();
        return view;
    }

    /**
     * Hooks the activity's own back image, which lies outside this fragment's layout. Any failure,
     * such as the view being absent, is only printed.
     */
    private void backButtonAction() {
        try {
            if (getActivity() != null) {
                getActivity().findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moveBackStack();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void moveBackStack() {
        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Closes the loading dialog after 2.5 seconds on the main looper, whether or not the image has
     * appeared by then.
     */
    private void hideProgress() {
        int delayMillis = 2500;
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The upload may have left this screen within the delay.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                cShowProgress.hideProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, delayMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the source again, rotates it by the absolute angle, replaces the drawable and resets
     * the zoom to the new minimum.
     */
    private void setRotate(int rotation) {
        init(mSelectedImageUri, rotation, true);
    }

    /**
     * saveOutput must succeed first, because it both crops (setting mCroppedImage) and writes
     * croppedFile, which the upload reads.
     */
    private void saveUploadCroppedImage() {
        if (saveOutput()) {
            Bundle args = new Bundle();
            // The copy is made mutable, so the preview gets its own bitmap rather than the static
            // one.
            args.putParcelable("croppedImage", mCroppedImage.copy(mCroppedImage.getConfig(), true));
            // During registration the cropped result stays in the static croppedFile and
            // mCroppedImage fields, no upload is made here, and the preview comes next.
            if (isUserUnderRegistration) {
                Fragment preview = new FragmentPreviewPhoto();
                preview.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.menu_frame, preview).addToBackStack(null).commit();
            } else {
                // Upload path: the file just written is sent to the profile endpoint.
                if (mCroppedImage != null) {
                    saveProfileChanges();
                }
            }
        }
    }

    /**
     * Crops first, then writes the JPEG. The crop runs even when the Uri is null and false is
     * returned. Only IOException is caught and reported to Crashlytics; other exceptions reach the
     * caller.
     */
    private boolean saveOutput() {
        Bitmap croppedImage = FragmentPhotoCrop.this.getCroppedImage();
        if (mSelectedImageUri != null) {
            OutputStream outputStream = null;
            try {
                // The pattern uses the default locale and builds a prefix of "iDcard_crop", the
                // time stamp and an underscore.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "iDcard_crop" + timeStamp + "_";

                // createTempFile puts a generated number between prefix and suffix, so repeated
                // crops within the same second still get distinct files. Nothing here deletes
                // older ones.
                croppedFile = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpeg",         /* suffix */
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                );

                outputStream = new FileOutputStream(croppedFile);
                // The boolean result of compress is not checked; success is judged only by the
                // absence of an IOException.
                croppedImage.compress(mOutputFormat, 100, outputStream);
            } catch (IOException e) {
                Crashlytics.logException(e);
                return false;
            } finally {
                closeSilently(outputStream);
            }

            return true;
        } else {
            Log.e(TAG, "not defined image url");
            return false;
        }
    }

    //Cropping the image after crop view over-lapping the image with certain alpha
    public Bitmap getCroppedImage() {
        // Works on the view as rendered, so current zoom, pan and rotation are already applied.
        // Crop edges in view coordinates are shifted by the displayed rect's origin and multiplied
        // by the bitmap-to-display ratio. Example: bitmap width 2000 shown 1000 wide gives factor
        // 2, so a left edge 100 px inside the displayed image becomes x = 200.
        Bitmap mBitmap = getCurrentDisplayedImage();
        Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);
        // Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for width and height.
        float actualImageWidth = mBitmap.getWidth();
        float actualImageHeight = mBitmap.getHeight();
        float displayedImageWidth = displayedImageRect.width();
        float displayedImageHeight = displayedImageRect.height();
        float scaleFactorWidth = actualImageWidth / displayedImageWidth;
        float scaleFactorHeight = actualImageHeight / displayedImageHeight;
        // Get crop window position relative to the displayed image.
        float cropWindowX = (Edge.LEFT.getCoordinate() - displayedImageRect.left);
        float cropWindowY = (Edge.TOP.getCoordinate() - displayedImageRect.top);
        float cropWindowWidth = Edge.getWidth();
        float cropWindowHeight = Edge.getHeight();
        //Scale crop window position to the actual size of the Bitmap.
        float actualCropX = cropWindowX * scaleFactorWidth;
        float actualCropY = cropWindowY * scaleFactorHeight;
        float actualCropWidth = cropWindowWidth * scaleFactorWidth;
        float actualCropHeight = cropWindowHeight * scaleFactorHeight;
        // Crop the subset from the original Bitmap.
        mBitmap = Bitmap.createBitmap(mBitmap, (int) actualCropX, (int) actualCropY, (int) actualCropWidth, (int) actualCropHeight);

        // The radius is half the crop window's on-screen width, centred on the cropped bitmap. A
        // window 800 px wide gives radius 400 around the bitmap's centre.
        float width = Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate();
        float radius = width / 2;
        Canvas canvas = new Canvas(mBitmap);

        // clear everything outside the centered circle
        final Path path = new Path();
        path.addCircle(
                (float) (mBitmap.getWidth() / 2),
                (float) (mBitmap.getHeight() / 2),
                radius,
                Path.Direction.CW);

        // The DIFFERENCE clip limits drawing to outside the circle, and the CLEAR mode then erases
        // those pixels, leaving the circle's contents untouched.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Stored statically as well as returned, so saveUploadCroppedImage can copy it after
        // saveOutput.
        mCroppedImage = mBitmap;
        return mBitmap;
    }

    //render the photo view as currently displayed into a bitmap
    private Bitmap getCurrentDisplayedImage() {
        // The bitmap is sized to the view's current pixel size, so the view must already be laid
        // out with nonzero width and height. RGB_565 has no alpha and uses two bytes per pixel.
        Bitmap result = Bitmap.createBitmap(mImageView.getWidth(), mImageView.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(result);
        mImageView.draw(c);
        return result;
    }

    /**
     * Swallows any Throwable from close, so cleanup in a finally block cannot replace the result
     * or exception of the code before it.
     */
    public void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    //as size and image display type change accordingly, adjust the photo view to mach the crop overlay view
    private void init(Uri imageUri, int rotation, boolean isRotate) {
        // Any exception, for example from a failed decode, is sent to Crashlytics and skips the
        // remaining steps, leaving the earlier zoom limits in place.
        try {
            Bitmap bitmap = getBitmap(imageUri);

            if (isRotate) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            Drawable drawable = new BitmapDrawable(getResources(), bitmap);

            int height = drawable.getIntrinsicHeight();
            int width = drawable.getIntrinsicWidth();

            float fix = 1f;
            float dHeight = Edge.getHeight();
            float dWidth = Edge.getWidth();

            // Scales the shorter side to the crop window plus one pixel. Example: crop 800x800 and
            // a 1024x768 drawable give minScale = 801 / 768, about 1.043. A portrait 768x1024 uses
            // the width instead, with the same value.
            if (height <= width) {
                minScale = (dHeight + fix) / height;
            } else if (width < height) {
                minScale = (dWidth + fix) / width;
            }

            mImageView.setMaximumScale(minScale * 3);
            mImageView.setMediumScale(minScale * 2);
            mImageView.setMinimumScale(minScale);

            // Only a rotation replaces the picture; the first call keeps the image Glide loaded.
            if (isRotate) {
                mImageView.setImageDrawable(drawable);
            }

            mImageView.setScale(minScale);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    // Decode Uri into Bitmap. Supports scaling down.
    private Bitmap getBitmap(Uri imageUri) {
        // Two passes over the stream: the first decodes only the bounds to choose inSampleSize,
        // and the second reopens the Uri and decodes the pixels. The first stream is already
        // consumed, so it cannot be reused.
        InputStream imageStream;

        try {
            imageStream = mContentResolver.openInputStream(imageUri);
            BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
            decodeBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imageStream, null, decodeBoundsOptions);
            imageStream.close();

            int sampleSize = 1;
            if (decodeBoundsOptions.outHeight > IMAGE_MAX_SIZE || decodeBoundsOptions.outWidth > IMAGE_MAX_SIZE) {
                // The sample size is 2 raised to the rounded log base 2 of longest side / 1024.
                // Example: 4000 gives 1.97, rounded to 2, so size 4 and 1000 px. A 2800 px side
                // gives 1.45, rounded to 1, so size 2 and 1400 px, still above the limit.
                sampleSize = (int) Math.pow(
                        2d, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(decodeBoundsOptions.outHeight, decodeBoundsOptions.outWidth)) / Math.log(0.5)));
            }

            // Decode bitmap with inSampleSize set
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            imageStream = mContentResolver.openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
            imageStream.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.d(TAG, "FileNotFoundException");
        } catch (IOException e) {
            Log.d(TAG, "IOException");
        }
        return null;
    }

    /**
     * Camera images are rotated by their EXIF angle. Gallery images are rotated by the MediaStore
     * orientation column. Any exception, such as a null cursor or a missing orientation value, is
     * printed and null is returned.
     */
    private Bitmap fixOrientationBugOfProcessedBitmap(Bitmap bitmap) {
        try {
            if (isImageSelectedFormCamera) {
                int rotation = getCameraPhotoOrientation(getContext(), mSelectedImageUri);
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                return bitmap;
            } else {
                // Requires a Uri the content resolver can query for these two MediaStore columns.
                String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
                Cursor cursor = getActivity().getContentResolver().query(mSelectedImageUri, projection, null, null, null);
                cursor.moveToFirst();

                int pathColumnIndex = cursor.getColumnIndex(projection[0]);
                int orientationColumnIndex = cursor.getColumnIndex(projection[1]);
                String imagePath = cursor.getString(pathColumnIndex);
                String orientation = cursor.getString(orientationColumnIndex);

                cursor.close();
                // A null or non-numeric orientation throws NumberFormatException here, which ends
                // in the null return.
                int rotation = Integer.parseInt(orientation);
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sends croppedFile as a multipart PUT. The stored token and user preference go into the
     * headers, along with the device language.
     */
    private void saveProfileChanges() {
        String USER_AUTHENTICATION_KEY = IdCard.getpreference("user_authentication_key");
        String USER_EMAIL = IdCard.getpreference("user_email_adddress");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("X-User-Token", USER_AUTHENTICATION_KEY);
        client.addHeader("X-User-Phone", USER_EMAIL);
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());

        RequestParams requestParams = new RequestParams();
        // If croppedFile cannot be opened, the exception is ignored and the request is sent
        // without the photo part.
        try {
            requestParams.put("photo", croppedFile, "image/jpeg");
            // Without the JSON streamer, the library builds a multipart form body that can carry
            // the file.
            requestParams.setUseJsonStreamer(false);
        } catch (FileNotFoundException e) {
        }

        // The request is asynchronous, and its callbacks can arrive after the fragment has left
        // the screen. That is why getFragmentManager and isAdded are checked before use.
        client.put(getActivity(), "https://development.profile-service.example/api/profiles/update", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // On success the response body is only logged, and one back-stack pop leaves the
                // crop screen.
                cShowProgress.hideProgress();
                if (bytes != null && bytes.length > 0) {
                    Log.e("idcard", new String(bytes));
                }
                // Hide Progress Dialog
                cShowProgress.hideProgress();
                try {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.popBackStack();
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                cShowProgress.hideProgress();
                Log.e("Profile edit", "Status Code " + statusCode);

                try {
                    if (responseBody != null && responseBody.length > 0) {
                        Log.e("idcard", new String(responseBody));
                    }

                    // getString needs an attached fragment. A nonempty body is shown as the
                    // generic error and an empty one as a network error. IllegalStateException and
                    // NullPointerException from this block are ignored.
                    if (FragmentPhotoCrop.this.isAdded()) {
                        if (responseBody != null && responseBody.length > 0) {
                            tools.showToastMessage(getString(R.string.error));
                        } else {
                            tools.showToastMessage(getResources().getString(R.string.network_error));
                        }
                    }
                    cShowProgress.hideProgress();
                } catch (IllegalStateException | NullPointerException ignored) {
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                cShowProgress.hideProgress();
                if (getActivity() != null) {
                    cShowProgress.showProgress(getActivity(), getString(R.string.processing_text), true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        service.stop();
        super.onResume();
    }

    @Override
    public void onStart() {
        service.stop();
        super.onStart();
    }


    @Override
    public void OnBackButtonPressed() {
        moveBackStack();
    }
}
