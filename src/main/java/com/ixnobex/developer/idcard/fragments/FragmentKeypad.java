/*
 * Runs a four-digit PIN keypad screen and sends the PIN to the visits web service, either for a
 * checkout visit or for an iDeal discount, as chosen by the fragment arguments. Each digit key
 * goes through onClick into setBubbleVisibility, which appends the digit to pinNumberGlobal and
 * fills the next bubble. The fourth digit calls pinValidation, which calls callVisitApi. The
 * asynchronous response handler either fades in checkoutLayout and then navigates, or shows an
 * alertBuilder dialog whose button clears the entry. pinNumberGlobal and count are the shared
 * entry state and are changed together, so count matches the number of digits typed.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.interfaces.SocketCallBacks;
import com.ixnobex.developer.idcard.model.MyPrize;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keypad allows user to enter pin and verify the same.
 * <p>
 * Calls the visit api for checkout and for ideals discount
 */

public class FragmentKeypad extends Fragment implements View.OnClickListener, ActivityMenu.onFragmentBackButtonPressedListener, SocketCallBacks {
    /**
     * Shared progress dialog holder from CShowProgress.getInstance(); the request callbacks,
     * pinValidation and the socket callback each hide it before showing another or after a result.
     */
    CShowProgress cShowProgress;

    /**
     * Each of the four bubble positions has a checked and an unchecked image, and the code toggles
     * them as a pair: exactly one of each pair is meant to be visible.
     */
    ImageView firstCheckedCircle;
    ImageView secondCheckedCircle;
    ImageView thirdCheckedCircle;
    ImageView lastCheckedCircle;
    ImageView firstUncheckedCircle;
    ImageView secondUncheckedCircle;
    ImageView thirdUncheckedCircle;
    ImageView lastUncheckedCircle;
    ImageView KeyZero;
    ImageView KeyOne;
    ImageView KeyTwo;
    ImageView KeyThree;
    ImageView KeyFour;
    ImageView KeyFive;
    ImageView KeySix;
    ImageView KeySeven;
    ImageView KeyEight;
    ImageView KeyNine;
    ImageView KeyCancel;
    /**
     * Hidden confirmation layout that is faded in after a successful visit; the end of its
     * animation triggers navigation.
     */
    LinearLayout checkoutLayout;

    /**
     * Digits typed so far, at most four characters; callVisitApi sends this field as the pin, not
     * the argument passed to pinValidation.
     */
    String pinNumberGlobal = "";
    /**
     * Number of digits entered, 0 to 4; digit keys only act while it is below 4, so a fifth press
     * is ignored until cancel or reset.
     */
    int count = 0;

    /**
     * Variables for iDeals
     */
    boolean isReporting;
    /**
     * True when the fragment was opened with the "Ideal" argument; it selects whether an
     * ideal_code is sent and where navigation goes after success.
     */
    private boolean isIdealDiscount = false;
    /**
     * Read from "Ideal_code" only when isIdealDiscount is true, so it stays empty for checkout
     * visits.
     */
    private String iDealCode = "";
    private MenuItem menuInfo;
    /**
     * Advertisement service that is stopped in both onStart and onResume while the keypad is
     * shown.
     */
    AdvertisementService service;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setHasOptionsMenu(true) is needed or the framework never calls onCreateOptionsMenu and
        // onOptionsItemSelected for this fragment.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    // Menu Inflater
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_info, menu);
        menuInfo = menu.findItem(R.id.info_action);
        menuInfo.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info item opens intro text page 1 through Tools; any other item falls through to the
        // default handling.
        if (item.getItemId() == R.id.info_action) {
            Tools.showIntroTexts(getActivity(), 1, false, null);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_keypad, container, false);
        // The dialog holder is fetched here, before any request can start, so the response
        // callbacks always find it set.
        cShowProgress = CShowProgress.getInstance();

        //Checks bundle for ideals
        Bundle b = getArguments();
        // Missing arguments leave every flag false, which means a plain checkout visit with no
        // report flag and an empty iDeal code.
        if (b != null) {
            isReporting = b.getBoolean("isReporting", false);
            isIdealDiscount = b.getBoolean("Ideal", false);

            if (isIdealDiscount) {
                iDealCode = b.getString("Ideal_code", "");
            }
        }

        // initiateUI must run before the listeners below, because the Key fields are null until it
        // binds them to views.
        initiateUI(view);
        setBackButtonAction();

        KeyZero.setOnClickListener(this);
        KeyOne.setOnClickListener(this);
        KeyTwo.setOnClickListener(this);
        KeyThree.setOnClickListener(this);
        KeyFour.setOnClickListener(this);
        KeyFive.setOnClickListener(this);
        KeySix.setOnClickListener(this);
        KeySeven.setOnClickListener(this);
        KeyEight.setOnClickListener(this);
        KeyNine.setOnClickListener(this);
        KeyCancel.setOnClickListener(this);

        return view;
    }

    /**
     * Sets on click listener for back button
     */
    private void setBackButtonAction() {
        try {
            // Uses the activity's shared back image, so this replaces whatever listener another
            // screen put on it; a missing view throws and is only logged.
            getActivity().findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Back press pops the top back-stack entry of the activity's fragment
                        // manager, which leaves the keypad without sending anything.
                        getActivity().getSupportFragmentManager().popBackStack();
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
     * Method pinValidation
     * <p>This method validates the user pin</p>
     *
     * @param pinNumber contains pin number
     */
    private void pinValidation(String pinNumber) {
        // The value stored under this preference key goes into the X-User-Phone header of the
        // request.
        String user_phone = IdCard.getpreference("user_email_adddress");
        // Starts the asynchronous request right away; the progress dialog below is shown while it
        // is running.
        callVisitApi(isIdealDiscount, user_phone);

        // In iDeal mode any existing progress dialog is replaced with the verification dialog, but
        // only while the fragment still has an activity.
        if (isIdealDiscount) {
            /**
             * Hides the existing dialog
             */
            cShowProgress.hideProgress();
            if (getActivity() != null)
                cShowProgress.showProgress(getActivity(), getString(R.string.pin_verification), true);
        }
    }

    /**
     * Method callVisitApi
     * <p>
     * Web service api call for checkout/ideal discount.
     * <p>
     *
     * @param isIdealDiscount is false if referred from checkout page otherwise true from ideal page
     * @param user_phone      contains email address
     */

    private void callVisitApi(final boolean isIdealDiscount, String user_phone) {
        // Request body: pin, an optional report=true, and ideal_code, which is always present and
        // is the empty string for checkout.
        RequestParams params = new RequestParams();
        try {
            params.put("pin", pinNumberGlobal);
            if (isReporting) {
                params.put("report", true);
            }
            if (isIdealDiscount) {
                //Add iDeal code
                params.put("ideal_code", iDealCode);
            } else {
                params.put("ideal_code", "");
            }
        } catch (Exception e) {
            /**
             * Handles exception
             */
            return;
        }
        // The stored authentication key goes into the X-User-Token header; the device language
        // code, such as "en", goes into Accept-Language.
        String authentication_key = IdCard.getpreference("user_authentication_key");
        AsyncHttpClient client = new AsyncHttpClient();

        client.addHeader("X-User-Token", authentication_key);
        client.addHeader("X-User-Phone", user_phone);
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        Log.e("FragmentKeypad ", " Pin entered");
        // The response callbacks below run later, after the fragment may have been detached, which
        // is why each one checks getActivity() or isAdded() before touching views or resources.
        client.post("https://development.api-host.example/api/visits.json", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Hides any progress dialog already showing before opening the verification one,
                // so only one dialog is up at a time.
                cShowProgress.hideProgress();
                if (getActivity() != null)
                    cShowProgress.showProgress(getActivity(), getString(R.string.pin_verification), true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cShowProgress.hideProgress();

                // A null body ends the handler with the progress hidden and nothing else done; the
                // pin and bubbles keep their state.
                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                    try {
                        JSONObject root = new JSONObject(new String(responseBody));
                        String locationId;

                        /**
                         * Call socket API for sending user current location to server
                         */
                        try {
                            // The current location is sent over the socket after every parsed
                            // response, whether success is true or false; failures here are only
                            // logged.
                            IdCard.emitSocketIO(null, LocationServiceHandler.getInstance(getActivity()).getCurrentLocation());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A true success flag requires a location object with an id, otherwise
                        // JSONException skips to the catch below; a false flag shows the server's
                        // message.
                        if (root.getBoolean("success")) {
                            locationId = root.getJSONObject("location").getString("id");
                            // The scratch-and-win screen reads the visit's prize and sponsor
                            MyPrize prize = new MyPrize();
                            prize.setSponsorId(locationId);
                            prize.setPrize(root.has("prize") ? root.getJSONObject("prize") : new JSONObject());
                            // Skipped once the user has left: a detached fragment has no context
                            if (isAdded()) {
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in);
                                // A 400 ms fade-in of the confirmation layout; navigation waits
                                // for the animation to end, so the user sees the confirmation
                                // first.
                                animation.setDuration(400);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // iDeal visits go through redirection with the location
                                        // id; checkout visits open the scratch screen through
                                        // replaceFragment, which gives it is_ideal=false.
                                        if (isIdealDiscount) {
                                            redirection(isIdealDiscount, locationId);
                                        } else {
                                            replaceFragment(new FragmentScratchAndWin());
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                checkoutLayout.startAnimation(animation);
                                // Visibility is set after starting the animation; the layout then
                                // fades in from transparent.
                                checkoutLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (isAdded()) {
                                // Above API 22 the device default alert theme is used; 0 lets
                                // AlertDialog.Builder use the context's default dialog theme.
                                if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    // validPin is false, so pressing OK clears the entered PIN and
                                    // lets the user type it again.
                                    alertBuilder(android.R.style.Theme_DeviceDefault_Dialog_Alert, getContext(), getResources().getString(R.string.error), root.getString("message"), getString(R.string.ok), false);
                                } else {
                                    alertBuilder(0, getContext(), getResources().getString(R.string.error), root.getString("message"), getString(R.string.ok), false);
                                }
                            }
                        }
                    } catch (JSONException je) {
                        // On a parse error no alert is shown and the four-digit entry remains, so
                        // only the cancel key changes the keypad until the screen is left.
                        je.printStackTrace();
                    }
                    /***
                     * Update badge
                     */
                    try {
                        // The badge update runs after every non-null response, even a failed one,
                        // and uses stored counts plus the unread count from ChekingDb.
                        int checkoutCount = IdCard.getpreferenceInt("msgs_count");
                        int idealCount = IdCard.getpreferenceInt("ideals_count");
                        ChekingDb chekingDb = new ChekingDb(getActivity().getApplicationContext());
                        int unreadFavCount = chekingDb.getUnreadCount();
                        // Example: favourites 2, checkout -1, ideals 3 gives 2 + 3 = 5. If none of
                        // the three is above zero, for example -1, 0 and 0, the badge is set to 0.
                        if (unreadFavCount > 0 || checkoutCount > 0 || idealCount > 0) {
                            int unreadCount = 0;
                            // -1 marks a count that could not be read
                            if (unreadFavCount != -1) {
                                unreadCount = unreadCount + unreadFavCount;
                            }
                            if (checkoutCount != -1) {
                                unreadCount = unreadCount + checkoutCount;
                            }
                            if (idealCount != -1) {
                                unreadCount = unreadCount + idealCount;
                            }
                            Log.e("ideals", "call: Ui Update send for app badge count " + unreadCount);
                            // getActivity() may be null once detached; the resulting exception is
                            // caught and only logged.
                            IdCard.setAppBadges(unreadCount, getActivity());
                        } else {
                            IdCard.setAppBadges(0, getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure hides the progress dialog, and the alert is only built while the
                // fragment is attached.
                cShowProgress.hideProgress();
                Tools.debugThrowable(error);
                if (isAdded()) {
                    // Status 404 is shown as an invalid PIN and 500 as a server error; any other
                    // code, including 0 when no response was received, asks the user to try again
                    // later.
                    if (statusCode == 404) {
                        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            // Each alert passes validPin false, so dismissing it resets the keypad
                            // to an empty four-bubble entry.
                            alertBuilder(android.R.style.Theme_DeviceDefault_Dialog_Alert, getContext(), getResources().getString(R.string.error), getString(R.string.invalid_pin), getString(R.string.ok), false);
                        } else {
                            alertBuilder(0, getContext(), getResources().getString(R.string.error), getString(R.string.invalid_pin), getString(R.string.ok), false);
                        }
                    } else if (statusCode == 500) {
                        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            alertBuilder(android.R.style.Theme_DeviceDefault_Dialog_Alert, getContext(), getResources().getString(R.string.error), getString(R.string.oops_something_went_wrong), getString(R.string.ok), false);
                        } else {
                            alertBuilder(0, getContext(), getResources().getString(R.string.error), getString(R.string.oops_something_went_wrong), getString(R.string.ok), false);
                        }
                    } else {
                        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            alertBuilder(android.R.style.Theme_DeviceDefault_Dialog_Alert, getContext(), getResources().getString(R.string.error), getString(R.string.please_try_again_later), getString(R.string.ok), false);
                        } else {
                            alertBuilder(0, getContext(), getResources().getString(R.string.error), getString(R.string.please_try_again_later), getString(R.string.ok), false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Method redirection
     * <p>
     * This is called after successful pin validation
     * </p>
     *
     * @param isIdeal      whether its checkout or ideal discount
     * @param locationPIN contains location id used for redirection
     */
    private void redirection(boolean isIdeal, String locationPIN) {
        // English devices go to the feedback screen, with the location id in the bundle; other
        // devices go to the ID card screen, or for iDeal they pop back to the ideal entry.
        if (IdCard.isDeviceLanguageEnglish()) {
            if (!isIdeal) {
                // Checkout feedback goes into menu_frame through replace, with
                // is_from_play_page=true.
                replace(new FragmentFeedback(), locationPIN);
            }else {
                // iDeal feedback goes into home_frame through replaceFrag, with the ideal flag and
                // the location id.
                replaceFrag(new FragmentFeedback(),isIdeal, locationPIN);
            }
        } else {
            /**
             * callback from visit checkout
             */
            if (!isIdeal) {
                replaceFragment(new FrgmentIdcard());
            } else {
                /**
                 * callback from ideal discount
                 */
                replaceToIdeals();
            }
        }
    }

    /**
     * Unlike replace and replaceFragment, this targets home_frame and passes the "ideal" flag with
     * the location id.
     */
    private void replaceFrag(Fragment frag, boolean isIdeal, String locationPIN) {
        // With no activity attached the fragment is dropped without navigating; a commit after
        // state save throws IllegalStateException, which is only logged.
        if (getActivity() != null) {
            Bundle b = new Bundle();
            b.putBoolean("ideal", isIdeal);
            b.putString("location_pin", locationPIN);
            frag.setArguments(b);
            try {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.home_frame, frag);
                ft.addToBackStack(null);
                ft.commit();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void replaceToIdeals() {
        // Pops every entry down to and including the one added under the name "ideal";
        // getActivity() is called without a null check here.
        getActivity().getSupportFragmentManager().popBackStack("ideal",FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Redirect to checkout screen
     *
     * @param frag contains fragment object
     */
    private void replace(Fragment frag, String locationPIN) {
        if (getActivity() != null) {
            try {
                Bundle b = new Bundle();
                // is_from_play_page is always true from here, and the location id passes straight
                // through to the target fragment.
                b.putString("location_pin", locationPIN);
                b.putBoolean("is_from_play_page", true);
                frag.setArguments(b);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.menu_frame, frag);
                ft.addToBackStack(null);
                ft.commit();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Redirect to home screen
     *
     * @param frag contains fragment object
     */
    private void replaceFragment(Fragment frag) {
        Bundle b = new Bundle();

        /***
         * Location pin is added as empty
         */
        if (frag instanceof FrgmentIdcard) {
            b.putString("location_pin", "");
            frag.setArguments(b);
        } else {
            b.putBoolean("is_ideal", isIdealDiscount);
            frag.setArguments(b);
        }
        // Arguments are attached even if no activity is present; the transaction itself only runs
        // while attached.
        if (getActivity() != null) {
            try {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.menu_frame, frag);
                ft.addToBackStack(null);
                ft.commit();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Digit cases share one pattern: the count is pre-incremented and passed as the new
        // position, so the first digit fills bubble 1 and the fourth fills bubble 4 and submits.
        switch (v.getId()) {
            case R.id.numberZero:
                if (count < 4) {
                    // Example: pressing 1, 2, 3 leaves count 3, pinNumberGlobal "123", and bubbles
                    // 1 to 3 checked.
                    setBubbleVisibility(++count, "0");
                }
                break;
            case R.id.numberOne:
                if (count < 4) {
                    setBubbleVisibility(++count, "1");
                }
                break;
            case R.id.numberTwo:
                if (count < 4) {
                    setBubbleVisibility(++count, "2");
                }
                break;
            case R.id.numberThree:
                if (count < 4) {
                    setBubbleVisibility(++count, "3");
                }
                break;
            case R.id.numberFour:
                if (count < 4) {
                    setBubbleVisibility(++count, "4");
                }
                break;
            case R.id.numberFive:
                if (count < 4) {
                    setBubbleVisibility(++count, "5");
                }
                break;
            case R.id.numberSix:
                if (count < 4) {
                    setBubbleVisibility(++count, "6");
                }
                break;
            case R.id.numberSeven:
                if (count < 4) {
                    setBubbleVisibility(++count, "7");
                }
                break;
            case R.id.numberEight:
                if (count < 4) {
                    setBubbleVisibility(++count, "8");
                }
                break;
            case R.id.numberNine:
                if (count < 4) {
                    setBubbleVisibility(++count, "9");
                }
                break;
            case R.id.numberCanel:
                // Cancel decrements first and then clears every bubble after the new count; from
                // count 3 it goes to 2, trims "123" to "12", and unchecks bubbles 3 and 4.
                count--;
                // The empty check keeps substring from being called with -1 when cancel is pressed
                // with nothing entered.
                if (!pinNumberGlobal.equals("")) {
                    pinNumberGlobal = pinNumberGlobal.substring(0, pinNumberGlobal.length() - 1);
                }
                if (count == 0) {
                    firstCheckedCircle.setVisibility(View.GONE);
                    firstUncheckedCircle.setVisibility(View.VISIBLE);
                    secondCheckedCircle.setVisibility(View.GONE);
                    secondUncheckedCircle.setVisibility(View.VISIBLE);
                    thirdCheckedCircle.setVisibility(View.GONE);
                    thirdUncheckedCircle.setVisibility(View.VISIBLE);
                    lastCheckedCircle.setVisibility(View.GONE);
                    lastUncheckedCircle.setVisibility(View.VISIBLE);
                } else if (count == 1) {
                    secondCheckedCircle.setVisibility(View.GONE);
                    secondUncheckedCircle.setVisibility(View.VISIBLE);
                    thirdCheckedCircle.setVisibility(View.GONE);
                    thirdUncheckedCircle.setVisibility(View.VISIBLE);
                    lastCheckedCircle.setVisibility(View.GONE);
                    lastUncheckedCircle.setVisibility(View.VISIBLE);
                } else if (count == 2) {
                    thirdCheckedCircle.setVisibility(View.GONE);
                    thirdUncheckedCircle.setVisibility(View.VISIBLE);
                    lastCheckedCircle.setVisibility(View.GONE);
                    lastUncheckedCircle.setVisibility(View.VISIBLE);
                } else if (count == 3) {
                    lastCheckedCircle.setVisibility(View.GONE);
                    lastUncheckedCircle.setVisibility(View.VISIBLE);
                } else if (count < 0) {
                    count = 0;
                }
                break;
        }
    }

    /**
     * Method setBubbleVisibility
     * <p>
     * After keypad have been clicked based on the position numbers will be
     * captured into bubbles from left to right
     * </p>
     *
     * @param count  contains current count
     * @param number pin number entered
     */
    private void setBubbleVisibility(int count, String number) {
        // Appends the digit before updating the bubbles, so pinNumberGlobal already holds all four
        // digits when pinValidation runs.
        pinNumberGlobal += number;
        // Each branch sets every bubble up to count, not only the newest, so the display is
        // correct regardless of the earlier state.
        if (count == 1) {
            firstUncheckedCircle.setVisibility(View.GONE);
            firstCheckedCircle.setVisibility(View.VISIBLE);
        } else if (count == 2) {
            firstUncheckedCircle.setVisibility(View.GONE);
            secondUncheckedCircle.setVisibility(View.GONE);
            firstCheckedCircle.setVisibility(View.VISIBLE);
            secondCheckedCircle.setVisibility(View.VISIBLE);
        } else if (count == 3) {
            firstUncheckedCircle.setVisibility(View.GONE);
            secondUncheckedCircle.setVisibility(View.GONE);
            firstCheckedCircle.setVisibility(View.VISIBLE);
            secondCheckedCircle.setVisibility(View.VISIBLE);
            thirdUncheckedCircle.setVisibility(View.GONE);
            thirdCheckedCircle.setVisibility(View.VISIBLE);
        } else if (count == 4) {
            firstUncheckedCircle.setVisibility(View.GONE);
            secondUncheckedCircle.setVisibility(View.GONE);
            firstCheckedCircle.setVisibility(View.VISIBLE);
            secondCheckedCircle.setVisibility(View.VISIBLE);
            thirdUncheckedCircle.setVisibility(View.GONE);
            thirdCheckedCircle.setVisibility(View.VISIBLE);
            lastUncheckedCircle.setVisibility(View.GONE);
            lastCheckedCircle.setVisibility(View.VISIBLE);
            // Submitting happens only at the fourth digit; onClick blocks further digits because
            // count is now 4.
            pinValidation(pinNumberGlobal);
        } else {
            firstUncheckedCircle.setVisibility(View.GONE);
            secondUncheckedCircle.setVisibility(View.GONE);
            firstCheckedCircle.setVisibility(View.VISIBLE);
            secondCheckedCircle.setVisibility(View.VISIBLE);
            thirdUncheckedCircle.setVisibility(View.GONE);
            thirdCheckedCircle.setVisibility(View.VISIBLE);
            lastUncheckedCircle.setVisibility(View.GONE);
            lastCheckedCircle.setVisibility(View.VISIBLE);
        }
    }

    /*initializing UI and Variables*/
    private void initiateUI(View getview) {

        // The ad service is fetched here and used in onStart and onResume, which run after
        // onCreateView.
        service = AdvertisementService.getInstance(getActivity());

        firstUncheckedCircle = (ImageView) getview.findViewById(R.id.bubbleUncheckedOne);
        secondUncheckedCircle = (ImageView) getview.findViewById(R.id.bubbleUncheckedTwo);
        thirdUncheckedCircle = (ImageView) getview.findViewById(R.id.bubbleUncheckedThree);
        lastUncheckedCircle = (ImageView) getview.findViewById(R.id.bubbleUncheckedFour);

        firstCheckedCircle = (ImageView) getview.findViewById(R.id.bubbleCheckedOne);
        secondCheckedCircle = (ImageView) getview.findViewById(R.id.bubbleCheckedTwo);
        thirdCheckedCircle = (ImageView) getview.findViewById(R.id.bubbleCheckedThree);
        lastCheckedCircle = (ImageView) getview.findViewById(R.id.bubbleCheckedFour);

        KeyZero = (ImageView) getview.findViewById(R.id.numberZero);
        KeyOne = (ImageView) getview.findViewById(R.id.numberOne);
        KeyTwo = (ImageView) getview.findViewById(R.id.numberTwo);
        KeyThree = (ImageView) getview.findViewById(R.id.numberThree);
        KeyFour = (ImageView) getview.findViewById(R.id.numberFour);
        KeyFive = (ImageView) getview.findViewById(R.id.numberFive);
        KeySix = (ImageView) getview.findViewById(R.id.numberSix);
        KeySeven = (ImageView) getview.findViewById(R.id.numberSeven);
        KeyEight = (ImageView) getview.findViewById(R.id.numberEight);
        KeyNine = (ImageView) getview.findViewById(R.id.numberNine);
        KeyCancel = (ImageView) getview.findViewById(R.id.numberCanel);
        // Only the checked bubbles are hidden here; the unchecked ones keep the visibility given
        // in the layout, so the keypad starts with four empty bubbles.
        firstCheckedCircle.setVisibility(View.GONE);
        secondCheckedCircle.setVisibility(View.GONE);
        thirdCheckedCircle.setVisibility(View.GONE);
        lastCheckedCircle.setVisibility(View.GONE);
        checkoutLayout = (LinearLayout) getview.findViewById(R.id.checkbox_layout);
        try {
            // Shows the activity's shared back image, whose click listener is set by
            // setBackButtonAction.
            getActivity().findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method alertBuilder
     * <p>Common method for displaying alerts</p>
     *
     * @param theme     theme of the alert dialog
     * @param context   context of parent view
     * @param heading   title of the alert
     * @param message   contains message to display
     * @param buttonMsg contains button text
     * @param validPin  used to know status if its a valid pin
     */
    public void alertBuilder(int theme, Context context, String heading, String message, String buttonMsg, final boolean validPin) {
        // The builder uses the theme passed by the caller: the device default alert style above
        // API 22 and 0 otherwise.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
        builder.setTitle(heading);
        builder.setMessage(message);
        // Not cancelable, so the positive button is the only way out and its reset or pop always
        // runs.
        builder.setCancelable(false);
        builder.setPositiveButton(buttonMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (validPin) {
                    // if iDeals is verifes then back press required
                    try {
                        // With validPin true it pops back to the entry named after FragmentiDeals;
                        // flag 0 keeps that entry on the stack.
                        getActivity().getSupportFragmentManager().popBackStack(FragmentiDeals.class.getName(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Clears the pin and count together and unchecks all four bubbles, returning
                    // the keypad to its starting state.
                    pinNumberGlobal = "";
                    count = 0;
                    firstCheckedCircle.setVisibility(View.GONE);
                    firstUncheckedCircle.setVisibility(View.VISIBLE);
                    secondCheckedCircle.setVisibility(View.GONE);
                    secondUncheckedCircle.setVisibility(View.VISIBLE);
                    thirdCheckedCircle.setVisibility(View.GONE);
                    thirdUncheckedCircle.setVisibility(View.VISIBLE);
                    lastCheckedCircle.setVisibility(View.GONE);
                    lastUncheckedCircle.setVisibility(View.VISIBLE);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onStart() {
        /** Pausing Ad's   */
        service.stop();
        super.onStart();

        // The home logo is hidden only in iDeal mode; onStop shows it again whatever the mode.
        if (getActivity() != null && isAdded() && isIdealDiscount) {
            try {
                getActivity().findViewById(R.id.activity_home_logo).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        /** Pausing Ad's   */
        service.stop();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null && isAdded()) {
            try {
                getActivity().findViewById(R.id.activity_home_logo).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnBackButtonPressed() {
        // Back press from the activity always opens the ID card screen with an empty location_pin,
        // rather than popping the back stack as the back image does.
        replaceFragment(new FrgmentIdcard());
    }

    @Override
    public void OnSocketConnected() {

    }

    @Override
    public void OnSocketDisconnected() {

    }

    @Override
    public void OnSocketResponseReceived(String event, boolean isConnected) {
        // Any socket response hides the progress dialog, but only while the fragment is attached.
        if (isAdded()) {
            cShowProgress.hideProgress();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
