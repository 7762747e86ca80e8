/*
 * Shows one deal handed in through the fragment arguments, with a countdown to its expiry, a
 * redeem button, a feedback link and a favourite toggle. onCreateView builds the bound views,
 * reads the arguments into the static data model and timeRemaining, then starts the countdown.
 * Redeem opens a keypad fragment with the deal code. The favourite icon sends a POST or a DELETE
 * to the location's favorite endpoint. On success it updates both the model and the cached
 * "ideals_json" preference. The user token and phone are reread in onStart and used by both
 * favourite requests.
 */
package com.ixnobex.developer.idcard.fragments;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.binders.IdealsClickHandler;
import com.ixnobex.developer.idcard.databinding.FragmentIDealFeatureBinding;
import com.ixnobex.developer.idcard.model.IDeals;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.ContentReplace;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentiDealFeature extends Fragment {

  private CShowProgress cShowProgress;
  private FragmentIDealFeatureBinding iDealFeatureBinding;
  private Button redeemButton;
  private CountDownTimer countDownTimer;
  /**
   * Countdown length in milliseconds, set by getArgument before setCountDown reads it.
   */
  private long timeRemaining;
  private TextView sponsorTimerView;
  private AdvertisementService service;
  /**
   * Refreshed in onStart from preferences; "no-data" means absent and suppresses the auth headers.
   */
  private String authkey = "";
  private String email = "";
  private ContentReplace cr = new ContentReplace();

  //model for ideals
  private static IDeals data;
  private Tools tools;

  public FragmentiDealFeature() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    iDealFeatureBinding = DataBindingUtil
        .inflate(inflater, R.layout.fragment_i_deal_feature, container, false);
    // initiateUi assigns sponsorTimerView, and getArgument sets timeRemaining; setCountDown needs
    // both, so this order must hold.
    initiateUi();
    getArgument();
    setCountDown(sponsorTimerView, timeRemaining);
    iDealFeatureBinding.setHandler(new IdealsClickHandler());
    return iDealFeatureBinding.getRoot();
  }

  @Override
  public void onStart() {
    super.onStart();
    authkey = IdCard.getpreference("user_authentication_key");
    email = IdCard.getpreference("user_email_adddress");
  }

  /**
   * The "time_remaining" argument defaults to the current UTC time in millis. It is passed with
   * the current UTC time to Tools.getConvertedTimeString, and that result's timeDifference becomes
   * the countdown length.
   */
  private void getArgument() {
    if (getArguments() != null) {
      //getting time
      this.timeRemaining = Tools
          .getConvertedTimeString(getArguments().getLong("time_remaining",
              Tools.getTimeInMillis(Tools.getCurrentDateToUTC())),
              Tools.getTimeInMillis(Tools.getCurrentDateToUTC())).timeDifference;

      //getting data
      data = (IDeals) getArguments().getSerializable("data");
      Log.e("idcard", data + "");
      if (data != null) {
        iDealFeatureBinding.setShopName(data);
      }

    }
  }

  /**
   * Caches helpers, hooks up the redeem, feedback and favourite clicks, and starts the pulse
   * animation on the redeem button. It also shows the activity's back arrow.
   */
  private void initiateUi() {
    tools = new Tools(getActivity());
    cShowProgress = CShowProgress.getInstance();
    service = AdvertisementService.getInstance(getActivity());

    sponsorTimerView = iDealFeatureBinding.textTimer;
    sponsorTimerView.setTypeface(IdCard.getDigitalFontStyle());
    redeemButton = iDealFeatureBinding.buttonsContainerRedGreen;

    //redeem button click listener
    redeemButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        replaceFragment(new FragmentKeypad());
      }
    });

    iDealFeatureBinding.feedbackIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openFeedbackPage();
      }
    });

    iDealFeatureBinding.iconfav.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setFavorite();
      }
    });
    startShirnkGrowAnimation(redeemButton);

    //back button
    try {
      // Any exception here is logged instead of crashing the screen, for example when the activity
      // has no img_back view.
      getActivity().findViewById(R.id.img_back).setVisibility(View.VISIBLE);
      getActivity().findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // Pops every back-stack entry down to and including the one named "ideal".
            getActivity().getSupportFragmentManager().popBackStack("ideal", FragmentManager.POP_BACK_STACK_INCLUSIVE);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Chooses by the model's current flag: a deal already marked favourite sends a DELETE, any other
   * sends a POST.
   */
  private void setFavorite() {
    if (data.getDiscountFavorite()) {
      deleteFavorites();
    } else {
      setFavorites();
    }
  }

  private void startShirnkGrowAnimation(final Button button) {
    Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
    button.startAnimation(myAnim);
  }

  private void setCountDown(final TextView countDownTextView, final long countdownMilliseconds) {
    // A view made again (back from the keypad) starts a new timer; the old one is cancelled so its
    // onFinish cannot disable the new redeem button.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    try {
      // Ticks every 1000 ms. For example, 3725000 ms remaining gives hours 1, minutes 2 and
      // seconds 5, shown as "01:02:05". Hours are not wrapped, so 100 or more hours show three
      // digits.
      countDownTimer = new CountDownTimer(countdownMilliseconds, 1000) {
        @Override
        public void onTick(long milliseconds) {
          if (isAdded()) {
            if (milliseconds > 0) {
              int seconds = (int) (milliseconds / 1000) % 60;
              int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
              int hours = (int) ((milliseconds / (1000 * 60 * 60)));
              countDownTextView.setText(
                  getFormattedTime(hours) + ":" + getFormattedTime(minutes) + ":" + getFormattedTime(
                      seconds));
            }
          }
        }

        @Override
        public void onFinish() {
          // On expiry the label shows the expired text and redeem is disabled, but only while the
          // fragment is attached.
          if (isAdded()) {
            countDownTextView.setText(getString(R.string.expired));
            redeemButton.setClickable(false);
            redeemButton.setEnabled(false);

          }
        }
      }.start();
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
  }

  /**
   * Cancelling here stops later ticks and onFinish from touching the views after the fragment is
   * destroyed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  /**
   * Passes "Ideal" = true and the deal code to the new fragment, and replaces the home_frame
   * content. The transaction joins the back stack without a name. An IllegalStateException from
   * commit is caught and logged.
   */
  private void replaceFragment(Fragment fragment) {
    if (getActivity() != null) {
      Bundle args = new Bundle();
      args.putBoolean("Ideal", true);
      args.putString("Ideal_code", data.getDeal_code());
      fragment.setArguments(args);
      try {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.home_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
      } catch (IllegalStateException ex) {
        ex.printStackTrace();
      }

    }
  }

  /**
   * Pads to two digits: 7 becomes "07", while 12 stays "12".
   */
  private String getFormattedTime(int time) {
    if (time < 10) {
      return "0" + String.valueOf(time);
    } else {
      return String.valueOf(time);
    }
  }

  /**
   * A valid user on an English-language device opens ActivityMenu with which_frag 15 and the
   * deal's location id parsed as an int. A non-numeric id throws NumberFormatException. Invalid
   * users get a dialog, themed only when the API level is above Lollipop MR1.
   */
  private void openFeedbackPage() {
    boolean isUserValid = Tools.isUserValid();

    if (isUserValid) {
      if (IdCard.isDeviceLanguageEnglish()) {
        Intent feedbackIntent = new Intent(getActivity(), ActivityMenu.class);
        feedbackIntent.putExtra("which_frag", 15);

        if (data != null) {
          feedbackIntent.putExtra("location_pin", Integer.parseInt(data.getLocationId()));
          startActivity(feedbackIntent);
        }

      }
    } else {
      if (isAdded()) {
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
          Tools.unauthorizedToSendFeedbackMessage(getActivity(),
              android.R.style.Theme_DeviceDefault_Dialog);
        } else {
          Tools.unauthorizedToSendFeedbackMessage(getActivity(), 0);
        }
      }

    }
  }

  /**
   * Builds the URL by putting the location id into the template. The auth headers go only when
   * both token and phone are stored. The device id and the three-letter language code always go.
   */
  private void deleteFavorites() {
    String url = cr.replaceLocationid("https://dev.sample-host.example/api/locations/test_id/favorite.json",
        String.valueOf(data.getLocationId()));

    AsyncHttpClient client = new AsyncHttpClient();
    if (!authkey.equals("no-data") && !email.equals("no-data")) {
      client.addHeader("X-User-Token", authkey);
      client.addHeader("X-User-Phone", email);
    }
    client.addHeader("X-Device-id", IdCard.getDeviceUniqueId());
    client.addHeader("Accept-Language", Locale.getDefault().getISO3Language());
    client.delete(url, new AsyncHttpResponseHandler() {
      @Override
      public void onStart() {
        super.onStart();
        if (getActivity() != null && isAdded()) {
          cShowProgress.showProgress(getActivity(), getString(R.string.pleasewait), true);
        }
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        if (isAdded()) {
          cShowProgress.hideProgress();
        }
        Tools.debugResponse(new String(response));
        Log.d("idcard", new String(response));
        parse(new String(response));
      }

      // A reply with "success": true clears the favourite flag in the model and in the cached
      // deals JSON. Otherwise the server's "error" text is toasted. Malformed JSON is only logged.
      private void parse(String response) {
        try {
          JSONObject object = new JSONObject(response.trim());
          boolean isSuccess = object.getBoolean("success");
          if (isSuccess) {
            data.setDiscountFavorite(false);
            toggleFavoriteFlag(false);

          } else {
            String message = object.getString("error");
            if (isAdded()) {
              tools.showToastMessage(message);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        if (isAdded()) {
          cShowProgress.hideProgress();
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        if (isAdded()) {
          cShowProgress.hideProgress();
        }

        // A 403 is left silent; 500 shows a generic error, and every other status logs details and
        // asks the user to retry.
        if (statusCode == 403) {
          // unauthorised user
        } else if (statusCode == 500) {
          if (isAdded()) {
            tools.showToastMessage(getString(R.string.oops_something_went_wrong));
          }
        } else {
          Tools.debugThrowable(e);

          if (errorResponse != null) {
            Tools.debugResponse(new String(errorResponse));
          }
          if (isAdded()) {
            tools.showToastMessage(getString(R.string.please_try_again_later));
          }
        }
        if (isAdded()) {
          cShowProgress.hideProgress();
        }

        if (errorResponse != null) {
          try {
            Log.d("idcard", new String(errorResponse));
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Rewrites the cached "ideals_json": for the first deal whose location_pin matches this deal's
   * pin, it sets "favorite". That happens only when status is "success". The JSON is saved back
   * even when nothing matched. Any parse error is swallowed, and the cache is then left as it was.
   */
  public void toggleFavoriteFlag(boolean checked) {
    int locationId = data.getLocation_pin();
    try {
      String ideals_json = IdCard.getpreference("ideals_json");
      JSONObject jsonObject = new JSONObject(ideals_json);
      String status = jsonObject.getString("status");
      if (status.equalsIgnoreCase("success")) {
        // This local data names the response object and hides the static deal model inside this
        // block.
        JSONObject data = jsonObject.getJSONObject("response");
        JSONArray jsonArray = data.getJSONArray("iDeals");
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject idealObject = jsonArray.getJSONObject(i);
          int location_pin = idealObject.getInt("location_pin");
          if (location_pin == locationId) {
            idealObject.put("favorite", checked);
            break;
          }
        }
      }
      IdCard.setpreference("ideals_json", jsonObject.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same headers and URL as deleteFavorites, but it sends a POST to mark the location as a
   * favourite.
   */
  private void setFavorites() {
    AsyncHttpClient client = new AsyncHttpClient();
    if (!authkey.equals("no-data") && !email.equals("no-data")) {
      client.addHeader("X-User-Token", authkey);
      client.addHeader("X-User-Phone", email);
    }
    client.addHeader("X-Device-id", IdCard.getDeviceUniqueId());
    client.addHeader("Accept-Language", Locale.getDefault().getISO3Language());
    String url = cr.replaceLocationid("https://dev.sample-host.example/api/locations/test_id/favorite.json",
        String.valueOf(data.getLocationId()));
    client.post(url, new AsyncHttpResponseHandler() {
      @Override
      public void onStart() {
        super.onStart();
        if (getActivity() != null && isAdded()) {
          cShowProgress.showProgress(getActivity(), getString(R.string.pleasewait), true);
        }
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        if (isAdded()) {
          cShowProgress.hideProgress();
        }
        Tools.debugResponse(new String(response));
        Log.d("idcard", new String(response));
        parse(new String(response));
        if (isAdded()) {
          cShowProgress.hideProgress();
        }
      }

      // A reply with "success": true sets the favourite flag in the model and the cache, then
      // toasts success. Otherwise the server's "error" text is shown.
      private void parse(String response) {
        try {
          JSONObject object = new JSONObject(response.trim());

          boolean isSuccess = object.getBoolean("success");
          if (isSuccess) {
            data.setDiscountFavorite(true);
            toggleFavoriteFlag(true);

            if (isAdded()) {
              tools.showToastMessage(getString(R.string.success));
            }
          } else {
            String message = object.getString("error");
            if (isAdded()) {
              tools.showToastMessage(message);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        if (isAdded()) {
          cShowProgress.hideProgress();
        }
        if (statusCode == 500) {
          if (isAdded()) {
            tools.showToastMessage(getString(R.string.oops_something_went_wrong));
          }
        } else {
          if (isAdded()) {
            tools.showToastMessage(getString(R.string.please_try_again_later));
          }
        }

        if (errorResponse != null) {
          try {
            Log.d("idcard", new String(errorResponse));
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Stops the advertisement service every time the fragment resumes. A success dialog appears if
   * the "show_succes_feedback" preference is set, themed only above Lollipop MR1.
   */
  @Override
  public void onResume() {
    super.onResume();
    service.stop();
    boolean show_succes_feedback = IdCard.getpreferenceBoolean("show_succes_feedback");

    if (show_succes_feedback) {
      if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
        if (isAdded()) {
          Tools.showFeedbackSuccessMessage(android.R.style.Theme_DeviceDefault_Dialog_Alert,
              getActivity());
        }
      } else {
        if (isAdded()) {
          Tools.showFeedbackSuccessMessage(0, getActivity());
        }
      }
    }
  }
}
