/*
 * Shows one advert, either as a decoded bitmap or, for adverts that are not images, as its name
 * text. It closes itself when there is neither. The image path comes from image_file, or, when the
 * screen is opened with from_home_timer_icon and no path, from the cached file adimage. Tapping
 * the image or the name sets Const.USE_CLICK, opens the link through Tools if the link is not
 * blank, and finishes; the close button only finishes.
 */
package com.ixnobex.developer.idcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import java.io.File;

/**
 * Full-screen advert handed over by AdvertisementService / AddServices (extras id, name, addType,
 * update_at, duration, url, link, data, image_file), or opened from the home timer icon
 * (from_home_timer_icon), which shows the last downloaded advert image. A tap on the advert opens
 * its link and sets Const.USE_CLICK.
 */
public class ActvityAds extends AppCompatActivity {

    private final String TAG = "ActvityAds";
    /**
     * Replaced in onCreate by the link extra, which may be null; the click listener reads it when
     * a tap happens.
     */
    private String link = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        ImageView adImage = (ImageView) findViewById(R.id.adImage);
        TextView adName = (TextView) findViewById(R.id.adName);

        String addType = getIntent().getStringExtra("addType");
        String imageFile = getIntent().getStringExtra("image_file");
        link = getIntent().getStringExtra("link");
        Log.e(TAG, "Ad " + getIntent().getStringExtra("id") + " type " + addType);

        // The cached file is used only when no path was passed, and only if it exists.
        if (imageFile == null && getIntent().getBooleanExtra("from_home_timer_icon", false)) {
            File lastAd = new File(getCacheDir(), "adimage");
            if (lastAd.exists())
                imageFile = lastAd.getAbsolutePath();
        }

        // decodeFile gives null for a missing or unreadable file, and that case falls through to
        // the branches below.
        Bitmap bitmap = imageFile != null ? BitmapFactory.decodeFile(imageFile) : null;
        // A bitmap wins. Otherwise a non-null addType other than "image" (in any case) shows the
        // name. A null addType, or an image advert without a bitmap, finishes at once; for
        // example, addType "IMAGE" with an unreadable file closes the screen.
        if (bitmap != null) {
            adImage.setImageBitmap(bitmap);
        } else if (addType != null && !addType.equalsIgnoreCase("image")) {
            adName.setText(getIntent().getStringExtra("name"));
        } else {
            // finish does not stop this method, so the return keeps listeners off a closing
            // screen.
            finish();
            return;
        }

        View.OnClickListener openAd = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is set before the link check, so a tap counts as a click even when no page
                // opens.
                Const.USE_CLICK = true;
                if (link != null && !link.trim().isEmpty()) {
                    new Tools(ActvityAds.this).openWebPage(link.trim());
                }
                finish();
            }
        };
        // Both views share one listener, so the advert can be tapped in either display mode.
        adImage.setOnClickListener(openAd);
        adName.setOnClickListener(openAd);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
