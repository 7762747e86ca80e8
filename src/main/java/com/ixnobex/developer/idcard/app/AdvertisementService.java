/*
 * Loads a list of ads from a server and shows them one at a time in an ad activity while the app
 * is in the foreground. initiateAdsService starts an asynchronous GET request, and parse fills the
 * static adsModels and indexList, which are shared by every caller. The singleton from getInstance
 * is the Runnable that the one-thread scheduled executor runs: each run takes the next position
 * from a shuffled order kept in the "index" preference, downloads that ad's content into the cache
 * directory and starts the activity on the UI thread. getInstance must be called before
 * setAdsDisabled, start or stop. start and stop share adsTask with run, which checks it for
 * cancellation.
 */
package com.ixnobex.developer.idcard.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnobex.developer.idcard.ActvityAds;
import com.ixnobex.developer.idcard.model.AdsModel;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementService implements Runnable
{
    private Context currentContext;
    private static ScheduledThreadPoolExecutor exe = new ScheduledThreadPoolExecutor(1);
    private int index = 0;
    private ScheduledFuture<?> adsTask;
    private static AdvertisementService mAdvertisementService = null;
    private static ArrayList<AdsModel> adsModels = null;
    private static ArrayList<Integer> indexList;
    private static int totalAdsAvailable;
    public static Context mContext;
    private static CountDownTimer countDownTimer;
    private boolean canShowAds = true;

    private AdvertisementService()
    {
    }

    /**
     * Each call replaces currentContext, so run and startAdActivity use the context of the latest
     * caller. startAdActivity casts that context to Activity.
     */
    public static AdvertisementService getInstance(Context c)
    {
        if(mAdvertisementService == null)
        {
            mAdvertisementService = new AdvertisementService();
        }
        mAdvertisementService.currentContext = c;
        return mAdvertisementService;
    }

    /**
     * start() schedules nothing while ads are disabled. getInstance must have been called first.
     */
    public static void setAdsDisabled(boolean disabled)
    {
        mAdvertisementService.canShowAds = !disabled;
    }

    /**
     * mContext is stored because the retry timer in parse calls back here with it after an empty
     * ad list.
     */
    public static void initiateAdsService(Context context)
    {
        mContext = context;
        countDownTimer = null;
        Log.d("ads" , "fetching the ads details");
        // get all the ads from the server
        try
        {
            fetchAds(context);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private static void fetchAds(Context context) throws JSONException
    {
        String auth_key = IdCard.getpreference("user_authentication_key");
        String phone_number = IdCard.getpreference("user_email_adddress");

        String lastKnownLat = IdCard.getpreference("last_known_user_location_lat");
        String lastKnownLng = IdCard.getpreference("last_known_user_location_lng");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        // The user headers are sent only when neither stored value equals "no-data".
        if (!auth_key.equals("no-data") && !phone_number.equals("no-data"))
        {
            client.addHeader("X-User-Token", auth_key);
            client.addHeader("X-User-Phone", phone_number);
        }
        RequestParams params = new RequestParams();
        params.put("gadget", 2);

        double lat = 0.0;
        double lng =  0.0;
        // If either stored coordinate is missing, both go out as 0.0.
        if (!lastKnownLat.equals("no-data") && !lastKnownLng.equals("no-data"))
        {
            lat = Double.parseDouble(lastKnownLat);
            lng = Double.parseDouble(lastKnownLng);
        }
        params.put("lat", Double.valueOf(lat));
        params.put("lng", Double.valueOf(lng));

        // The response arrives later in a callback. A failure is only logged, with no retry, and
        // the lists keep their earlier contents.
        client.get(context, "https://development.adserver.example/api/ads.json", params, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if(responseBody != null )
                {
                    Log.d("ads" , "https://development.adserver.example/api/ads.json");
                    Log.d("ads" , "Ads available.parsing the ads details");
                    Log.d("ads" , new String(responseBody));
                    Tools.debugResponse(new String(responseBody));
                    parse(new String(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                Tools.debugThrowable(error);
                Log.d("ads" , "https://development.adserver.example/api/ads.json");
                Log.e("Ads status code", String.valueOf(statusCode));

                if (responseBody != null)
                    Tools.debugResponse(new String(responseBody));
            }
        });
    }

    /**
     * A response that is not a JSON array, or has a malformed entry, throws into the final catch,
     * and the earlier lists stay as they were. A non-empty array replaces both lists. indexList
     * starts as 0..n-1 and is then shuffled, and the "index" counter is cleared so the rotation
     * starts again.
     */
    private static void parse(String response)
    {
        try
        {
            JSONArray adsArray = new JSONArray(response);

            if(adsArray.length()> 0)
            {
                indexList = new ArrayList<>();

                adsModels = new ArrayList<>();
                for (int i = 0; i < adsArray.length(); i++)
                {
                    JSONObject jsonObject = adsArray.getJSONObject(i);

                    // A missing string field becomes an empty string. A missing frequency defaults
                    // to 60 seconds.
                    String id = jsonObject.has("id") ? jsonObject.getString("id") : "";
                    String name = jsonObject.has("name") ? jsonObject.getString("name") : "";
                    String ad_type = jsonObject.has("ad_type") ? jsonObject.getString("ad_type") : "";
                    String updated_at = jsonObject.has("updated_at") ? jsonObject.getString("updated_at") : "";
                    String duration = jsonObject.has("duration") ? jsonObject.getString("duration") : "";
                    String content_url = jsonObject.has("url") ? jsonObject.getString("url") : "";
                    String click_url = jsonObject.has("link") ? jsonObject.getString("link") : "";
                    String add_data = jsonObject.has("additional_data") ? jsonObject.getString("additional_data") : "";
                    int frequency = jsonObject.has("frequency") ? jsonObject.getInt("frequency") : 60;
                    // The server sends the interval in seconds, and integer division turns it into
                    // minutes. For example, 150 becomes 2 and the default 60 becomes 1, while
                    // anything under 60 is raised to 1, since fixed-delay scheduling takes no zero
                    // delay.
                    int minuteFrequency = Math.max(1, frequency / 60); // move to minute unit.
                    // A missing flag counts as false.
                    boolean isNotificationAd = jsonObject.has("is_notification_ad") && jsonObject.getBoolean("is_notification_ad");


                    AdsModel adsModel = new AdsModel(id,
                            name,
                            ad_type,
                            updated_at,
                            duration,
                            content_url,
                            click_url ,
                            minuteFrequency,
                            add_data,
                            isNotificationAd);
                    adsModels.add(adsModel);
                    indexList.add(i);
                }

                if(adsModels.size() >0)
                {
                    totalAdsAvailable = adsModels.size();
                    // indexList holds positions into adsModels, so shuffling it changes the order
                    // in which ads are shown without moving the models.
                    Collections.shuffle(indexList);
                    IdCard.clearPreference("index");
                }
            }
            else
            {
                totalAdsAvailable = 0 ;
                // A timer of 2 * 60 * 1000 = 120000 ms asks the server again after two minutes.
                // onTick, called every second, does nothing.
                countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                    }

                    @Override
                    public void onFinish()
                    {
                        initiateAdsService(mContext);
                    }
                }.start();
            }
        }catch (Exception e)
        {
            Tools.debugThrowable(e);
        }
    }

    /**
     * Every download writes to the same "adimage" file in the cache directory and overwrites the
     * one before it. Returns the file's absolute path, or null when opening, reading or writing
     * throws an IOException, including a MalformedURLException for an empty or invalid URL.
     */
    public static String downloadFileFromURL (String fileUrl)
    {
        Log.e("ads", " Downloading Ads image.. ");
        String url = null;
        try {
            URL imageUrl = new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection) imageUrl
                    .openConnection();
            conn.setUseCaches(true);
            File cacheDirectory = IdCard.AppInstance.getCacheDir();
            File tmpFile = new File(cacheDirectory, "adimage");
            FileOutputStream fos = new FileOutputStream(tmpFile);
            InputStream inputStream = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int l = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((l = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, l);
            }
            fos.close();
            return tmpFile.getAbsolutePath();
        }catch (IOException e)
        {
            e.printStackTrace();
            Log.e("ads", " Downloading Ads image failed..");
        }
        return url;
    }

    /**
     * Runs on the executor thread, so the blocking download here stays off the UI thread.
     */
    @Override
    public void run()
    {
        Log.d("ads" , "total ads :- " + totalAdsAvailable);
        Log.d("ads" , "Is application in background? " + IdCard.isAppInForeground(currentContext));
        // Ads run only while the app is in the foreground. adsTask must already have been set by
        // start().
        if(IdCard.isAppInForeground(currentContext) && !adsTask.isCancelled())
        {
            if(totalAdsAvailable > 0)
            {
                Log.i("ads", "getting the ads");
                // The counter kept in the "index" preference picks a slot in the shuffled
                // indexList. The model position found there goes into index, which start also
                // reads to choose the delay. For example, with 4 ads, when indexVal reaches 3 that
                // slot is used, the counter is cleared and the order is shuffled again.
                int indexVal = IdCard.getpreferenceInt("index") + 1;
                IdCard.setpreferenceInt("index", indexVal);
                index = indexList.get(indexVal);
                if(indexVal == totalAdsAvailable - 1)
                {
                    IdCard.clearPreference("index");
                    Collections.shuffle(indexList);
                }

                AdsModel adsModel = adsModels.get(index);
                Log.d("ads" , "showing ad index is " + index);
                // The download runs for every ad type, but startAdActivity only needs the file for
                // image ads.
                String adImageFilePath = downloadFileFromURL(adsModel.getContentUrl());
                // Checked again because stop may cancel the task while the download runs.
                if(!adsTask.isCancelled())
                    startAdActivity(adsModel, adImageFilePath);
            }
        }
    }

    /**
     * The repeat delay in minutes comes from the ad at index, which is the last one shown. It
     * falls back to 1 when no ads are loaded.
     */
    public void start()
    {
        try
        {
            // Ads must be allowed, and the executor must be either not shutting down or fully
            // terminated. Scheduling on a terminated executor throws RejectedExecutionException,
            // which the catch below sends to Crashlytics.
            if(canShowAds && (exe.isTerminated() || !exe.isTerminating()))
            {
                Log.i("ads" , "starting the thread for ads");
                int frequency;
                if(adsModels != null && adsModels.size() >0 && index < adsModels.size())
                    frequency = adsModels.get(index).getFrequency();
                else
                    frequency = 1; // 1 minute

                // Each call schedules a new task and replaces adsTask, so stop() cancels only the most
                // recently scheduled task. The first run comes after 1 minute.
                adsTask = exe.scheduleWithFixedDelay(this , 1 , frequency , TimeUnit.MINUTES);
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    public void stop()
    {
        Log.i("ads" , "stop ad");
        try
        {
            Log.i("ads" , "stopping the thread for ads");
            // cancel(true) interrupts a run already in progress, such as a pending download. Later
            // scheduled runs no longer happen.
            adsTask.cancel(true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the ad's fields into extras for the ad activity. An image ad is skipped when no file
     * was downloaded. FLAG_ACTIVITY_NEW_TASK is added, and the launch is posted to the UI thread
     * through currentContext, which must therefore be an Activity.
     */
    private void startAdActivity(AdsModel adsModel, String adImageFilePath)
    {
        final Intent dialogIntent = new Intent(currentContext, ActvityAds.class);
        Bundle pb = new Bundle();
        pb.putString("id", adsModel.getId());
        pb.putString("name", adsModel.getName());
        pb.putString("addType", adsModel.getAddType());
        pb.putString("update_at", adsModel.getUpdatedAt());
        pb.putString("duration", adsModel.getDuration());
        pb.putString("url", adsModel.getContentUrl());
        pb.putString("link", adsModel.getClickUrl());
        pb.putString("data", adsModel.getAdditional_data());

        Log.i("ads" , "ad id is :- " + adsModel.getId());
        if(adsModel.getAddType().equalsIgnoreCase("image"))
        {
            if(adImageFilePath == null || adImageFilePath.isEmpty())
            {
                Log.e("Ads","No images so skipping the ad activity");
                return;
            }
            pb.putString("image_file", adImageFilePath);
        }

        dialogIntent.putExtras(pb);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("AdvertisementService" , "Image link: " + adsModel.getContentUrl());
        ((Activity)currentContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked once more because stop may run between posting this
                // Runnable and its execution.
                if(!adsTask.isCancelled())
                    currentContext.startActivity(dialogIntent);
            }
        });
    }
}
