/*
 * Runs a background ad rotation for the app: on creation it fetches a JSON array of ads, parses
 * each entry into an AdsModel, and if the list is non-empty schedules AdsTimer to fire first after
 * DELAY and then every PERIOD. Each timer run shows at most one ad through startAdActivity, and
 * only while this app's task is on top and the ad screen is not already showing. The timer, the ad
 * list and the rotation index adIndex are state shared by the service and its inner task, and the
 * list must be filled by parse before any timer run reads it. Image ads are downloaded to one
 * shared file before their activity starts.
 */
package com.ixnobex.developer.idcard.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActvityAds;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AddServices extends Service {

    /**
     * Created only in parse once ads exist, or replaced inside AdsTimer when Const.USE_CLICK is
     * set; onDestroy cancels it and sets it to null.
     */
    Timer timer = null;
    /**
     * Stays null until a successful response is parsed; each parse replaces it with a new list.
     */
    ArrayList<AdsModel> adsModels = null;
    /**
     * Index of the next ad to show, moved only by AdsTimer.run; it goes 0, 1, … up to the last
     * index and then back to 0.
     */
    int adIndex = 0;

    /**
     * interval and scheduling for timer
     */
    public static final long DELAY = 5 * (1000 * 60);
    /**
     * Example: PERIOD is 30 × 60000 = 1,800,000 ms between runs, and DELAY above is 5 × 60000 =
     * 300,000 ms before the first run.
     */
    public static final long PERIOD = 30 * (1000 * 60);

    /**
     * Holds one ad's fields as strings; parse passes "" for any key missing from the JSON, so no
     * getter returns a value that came from an absent key.
     */
    public class AdsModel implements Serializable {
        private String id = "";
        private String name = "";
        private String addType = "";
        private String updatedAt = "";
        private String duration = "";
        private String contentUrl = "";
        private String clickUrl = "";

        public AdsModel(String id, String name, String addType, String updatedAt, String duration, String contentUrl, String clickUrl) {
            this.id = id;
            this.name = name;
            this.addType = addType;
            this.updatedAt = updatedAt;
            this.duration = duration;
            this.contentUrl = contentUrl;
            this.clickUrl = clickUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddType() {
            return addType;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public String getDuration() {
            return duration;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }
    }

    /**
     * timer for performing specific task at specific interval
     */
    public class AdsTimer extends TimerTask {
        @Override
        public void run() {
            // Last ad in the list: after it is shown the index wraps to 0. Example with 3 ads:
            // runs show index 0, then 1, then 2, and adIndex goes 1, 2, then 0.
            if (adIndex == adsModels.size() - 1) {
                Tools.debugResponse("I VALUE  : " + adIndex);
                // Nothing is shown and adIndex does not move while another app is in front or the
                // ad activity is already on top, so the same ad waits for the next period.
                if ( isApplicationInForeground() && isAdActivityOnTop() == false ) {
                    Tools.debugResponse("APP FORGROUND  : "+adIndex);
                    // A set USE_CLICK flag skips this run's ad and restarts the schedule, so the
                    // next ad comes DELAY (5 minutes) from now rather than on the old period;
                    // adIndex is left unchanged.
                    if (Const.USE_CLICK) {
                        // Here timer still means the outer field, because the local AdsTimer named
                        // timer is declared only further down.
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        timer = new Timer();
                        // Cancels this task as well, so it cannot run again on anything that still
                        // holds it.
                        this.cancel();

                        //reset timer
                        AddServices.AdsTimer timer = new AdsTimer();
                        // The local variable shadows the field, so the field is reached through
                        // AddServices.this. Unlike the daemon Timer made in parse, this
                        // replacement Timer is not a daemon.
                        AddServices.this.timer.scheduleAtFixedRate(timer, DELAY, PERIOD);
                        // Clearing the flag means one click causes one restart.
                        Const.USE_CLICK = false;
                    } else {

                        try {
                            // The post-increment reads the current index before adIndex changes,
                            // and the next line sets it to 0 either way.
                            startAdActivity(adsModels.get(adIndex++));
                            adIndex = 0;
                        } catch (Exception e) {
                            // Any exception from the lookup or from startAdActivity falls back to
                            // showing the last ad in the list.
                            startAdActivity(adsModels.get(adsModels.size() - 1));
                            adIndex = 0;
                        }
                    }
                } else {
                    Tools.debugResponse("APP BACKGROUND  : "+adIndex);
                }
            } else {

                if ( isApplicationInForeground() && isAdActivityOnTop() == false ) {
                    Tools.debugResponse("APP FORGROUND  : "+adIndex);
                    if (Const.USE_CLICK) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        timer = new Timer();
                        this.cancel();

                        //reset timer
                        AddServices.AdsTimer timer = new AdsTimer();
                        AddServices.this.timer.scheduleAtFixedRate(timer, DELAY, PERIOD);
                        Const.USE_CLICK = false;
                    } else {
                        try {
                            // Shows the ad at the current index and moves the index to the next ad
                            // for the following run.
                            startAdActivity(adsModels.get(adIndex++));
                        } catch (Exception e) {
                            // When the index lookup or the start fails, the last ad is shown
                            // instead; adIndex has already been advanced by the post-increment.
                            startAdActivity(adsModels.get(adsModels.size() - 1));
                        }
                    }
                } else {
                    Tools.debugResponse("APP BACKGROUND  : "+adIndex);
                }
            }
        }
    }

    /**
     * <p>
     * download file and return the file loction back
     * it is stored as the file "adimage"
     * in the external storage directory
     */
    public static String downloadFileFromURL(String path) {
        String outuri = null;
        try {
            // Every call writes to the same external-storage file "adimage", so a new download
            // overwrites the previous image. The result is that file's absolute path, or null on
            // any IOException.
            HttpURLConnection urlc = (HttpURLConnection) (new URL(path).openConnection());
            urlc.setUseCaches(true);
            File localFile = null;
            File outputDir = Environment.getExternalStorageDirectory();
            localFile = new File(outputDir, "adimage");

            // File Output Stream
            FileOutputStream fout = new FileOutputStream(localFile);

            // receive data stream from an open IO connection
            InputStream in = urlc.getInputStream();
            // transfer now file to localFile

            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop; only the len bytes actually
            // read are written each time.
            while ((len = in.read(buffer)) > 0) {
                fout.write(buffer, 0, len);
            }
            fout.close();
            outuri = localFile.getAbsolutePath();
            return outuri;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The request is asynchronous, so onCreate returns before any ad is parsed and no timer
        // exists until the response arrives.
        downlodAdsData();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stops further AdsTimer runs after the service is destroyed.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        super.onDestroy();
    }

    /**
     * downlaod the add json array from server
     */
    private void downlodAdsData() {
        String url = "https://development.sample-host.example/api/ads.json";

        AsyncHttpClient client = new AsyncHttpClient();
        // The second argument is null, so the GET sends no request parameters.
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Tools.debugResponse(new String(bytes));
                // parse is reached only on success, so a failed fetch leaves adsModels null and no
                // timer is scheduled.
                parse(new String(bytes));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Tools.debugThrowable(throwable);
                if (bytes != null) Tools.debugResponse(new String(bytes));
            }
        });

    }

    /**
     * method for parsing the downloaded data
     * it parses the ads and schedules the ad timer
     */
    private void parse(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);
            // A body that is not a JSON array throws here and is caught below, so adsModels keeps
            // its old value and no timer is scheduled.
            adsModels = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id, name, addType, updatedAt, duration, contentUrl, clickUrl;
                id = "";
                name = "";
                addType = "";
                updatedAt = "";
                duration = "";
                contentUrl = "";
                clickUrl = "";

                // Each field is read only if its key is present, so a missing key keeps the ""
                // default instead of throwing.
                if (jsonObject.has("id"))
                    id = jsonObject.getString("id");

                if (jsonObject.has("name"))
                    name = jsonObject.getString("name");

                if (jsonObject.has("ad_type"))
                    addType = jsonObject.getString("ad_type");

                if (jsonObject.has("updated_at"))
                    updatedAt = jsonObject.getString("updated_at");

                if (jsonObject.has("duration"))
                    duration = jsonObject.getString("duration");

                if (jsonObject.has("url"))
                    contentUrl = jsonObject.getString("url");

                if (jsonObject.has("link"))
                    clickUrl = jsonObject.getString("link");

                AdsModel adsModel = new AdsModel(id, name, addType, updatedAt, duration, contentUrl, clickUrl);
                adsModels.add(adsModel);
            }
            // With no ads there is nothing to show, so no timer is scheduled.
            if (adsModels.isEmpty())
                return;
            AdsTimer timer = new AdsTimer();
            // Timer(true) makes the timer thread a daemon, so it does not keep the process alive
            // by itself.
            this.timer = new Timer(true);
            this.timer.scheduleAtFixedRate(timer, DELAY, PERIOD);

        } catch (Exception e) {
            Tools.debugThrowable(e);
        }
    }

    /**
     * open the ad activity, downloading the image first for image ads
     */
    @SuppressWarnings("static-access")
    private void startAdActivity(AdsModel adsModel) {
        // Every AdsModel field is copied into the extras under fixed keys for ActvityAds to read.
        Intent intent = new Intent(AddServices.this, ActvityAds.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", adsModel.getId());
        bundle.putString("name", adsModel.getName());
        bundle.putString("addType", adsModel.getAddType());
        bundle.putString("update_at", adsModel.getUpdatedAt());
        bundle.putString("duration", adsModel.getDuration());
        bundle.putString("url", adsModel.getContentUrl());
        bundle.putString("link", adsModel.getClickUrl());

        String response;

        // An image ad is shown only if the download succeeded; on null the method returns and
        // nothing starts. Any other ad type skips the download.
        if (adsModel.getAddType().equalsIgnoreCase("image")) {
            response = downloadFileFromURL(adsModel.getContentUrl());
            if (response == null)
                return;
            bundle.putString("image_file", response);
        }
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AddServices.this.getApplicationContext().startActivity(intent);
    }

    /**
     * returns true when the top task belongs to this application
     */
    private boolean isApplicationInForeground() {
        // From API 21, getRunningTasks returns only the caller's own tasks.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(this.ACTIVITY_SERVICE);
        // Asks only for the single most recent task; its top activity decides the answer.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

        if (!tasks.isEmpty()) {
            // Compares the package of the top activity with this app's package.
            if (tasks.get(0).topActivity.getPackageName().equals(this.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * to detect whether the ad activity is currently on top
     */
    private boolean isAdActivityOnTop() {
        ActivityManager am = (ActivityManager) this.getSystemService(this.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            Log.d("TAG ", topActivity.getClassName());
            // The check matches the fully qualified class name exactly, so any other activity on
            // top gives false.
            if (topActivity.getClassName().equals("com.ixnobex.developer.idcard.ActvityAds"))
                return true;
            else
                return false;
        }
        return false;
    }
}
