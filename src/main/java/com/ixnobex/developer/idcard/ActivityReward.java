/*
 * Shows one reward's name, cost, inventory, detail and picture beside the user's own point total,
 * with both values read from the launching intent. The point total is filled in before the null
 * check, so a missing reward still shows it, while the reward fields keep their layout defaults.
 * The picture is loaded through the shared IdCard.imageLoader, which is initialised here just
 * before displayImage. The banner URL is preferred, and the photo URL is the fallback.
 */
package com.ixnobex.developer.idcard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.Reward;

/**
 * One reward from FragmentReward: extras "data" (Reward) and "myPoint" (the user's available
 * points).
 */
public class ActivityReward extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        // If the extra is absent, the screen shows 0.
        int myPoint = getIntent().getIntExtra("myPoint", 0);
        Reward reward = (Reward) getIntent().getSerializableExtra("data");

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.txt_my_points)).setText(String.valueOf(myPoint));
        // Without a reward there is nothing left to bind, because the back button and the point
        // total are already set.
        if (reward == null) {
            return;
        }
        ((TextView) findViewById(R.id.txt_reward_name)).setText(reward.getName());
        ((TextView) findViewById(R.id.txt_reward_points)).setText(reward.getPoints() + " " + getString(R.string.points));
        ((TextView) findViewById(R.id.txt_reward_inventory)).setText(reward.getInventory() + " " + getString(R.string.invenntory));
        ((TextView) findViewById(R.id.txt_reward_detail)).setText(reward.getDetail());

        // Both caches are on, so reopening the same reward can reuse the image; empty_photo shows
        // while the image loads and when the URI is empty.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .build();
        // The loader has to be initialised before displayImage; this runs on every onCreate.
        IdCard.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        String banner = reward.getBanner_url();
        // An empty string or the literal text "null" counts as no banner. For example, banner_url
        // "null" with photo_url "a.jpg" loads a.jpg. A null or empty photo URL then falls to the
        // empty_photo placeholder.
        if (banner == null || banner.isEmpty() || banner.equals("null")) {
            banner = reward.getPhoto_url();
        }
        IdCard.imageLoader.displayImage(banner, (ImageView) findViewById(R.id.img_reward), options);
    }
}
