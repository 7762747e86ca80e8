/*
 * Shows the user's referral code and lets them share it, copy it or open an explanation screen.
 * onCreateView runs setUi first, which reads the saved token and email from IdCard preferences and
 * wires the buttons. It then runs getReferralCode, which shows the stored code, or fetches it over
 * HTTP with those values as headers when the stored value is the no_data string. A successful
 * response fills the text view and saves the code, so later visits skip the request. Back presses,
 * from the activity's back image or the ActivityMenu listener, finish the host activity with no
 * transition animation.
 */
package com.ixnobex.developer.idcard.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONObject;

public class FragmentFreeIdCards extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    private final String TAG="FragmentFreeIdCards";
    private TextView referralCodeTextView;
    private CShowProgress cShowProgress;
    /**
     * Token and email are read from preferences in setUi and sent as headers by
     * getReferralCodeData, so setUi must run before any request is made.
     */
    private String authenticationKey;
    private String email;
    /**
     * The activity's support fragment manager, used by replaceFragment to swap the activity's
     * menu_frame container.
     */
    private FragmentManager fm;

    public FragmentFreeIdCards() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_id_cards, container, false);
        // setUi must come first because getReferralCode writes to referralCodeTextView and the
        // request needs the header values that setUi loads.
        setUi(view);
        getReferralCode();
        return view;
    }

    /**
     * Shows the stored referral code, or fetches it from the server if none is stored yet.
     */
    private void getReferralCode() {
        String referralCode = IdCard.getpreference("referral_code");
        // A stored value equal to the no_data string, ignoring case, marks that no code has been
        // saved yet, so the server is asked; any other value is shown as it is.
        if (referralCode.equalsIgnoreCase(getString(R.string.no_data)))
        {
            getReferralCodeData();
        } else {
            referralCodeTextView.setText(""+referralCode);
        }
    }

    /**
     * Requests the referral code from the server and stores it.
     */
    private void getReferralCodeData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept", "application/json");
        // X-User-Phone carries the value held in the email field.
        client.addHeader("X-User-Token",authenticationKey);
        client.addHeader("X-User-Phone",email);
        // Only the language part of the default locale is sent, so a device set to English in
        // Canada sends "en".
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        client.get(getActivity(), "https://development.cardservice.example/api/virtualidcard.json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                try {
                    // A failure to show the dialog is only printed, so the request still goes
                    // ahead.
                    cShowProgress.showProgress(getContext(), getString(R.string.pleasewait),true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The dialog is hidden before the body is parsed, so it closes even when
                    // parsing fails.
                    cShowProgress.hideProgress();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    Tools.debugResponse(new String(responseBody));
                    Log.d("idcard",new String(responseBody));
                    /*if the fragment had been added and is still there, only then will it continue further operation else return*/
                    if (isAdded()) {
                        // The body must be a JSON object with a referral_code key. Bad JSON or a
                        // missing key throws here and is only printed, which leaves the text view
                        // unchanged and nothing saved.
                        try {
                            JSONObject jsonObject=new JSONObject(new String(responseBody).trim());
                            String referralCode=jsonObject.getString("referral_code");
                            referralCodeTextView.setText(""+referralCode);
                            // Saving the code lets the next getReferralCode call show it without a
                            // network request.
                            IdCard.setpreference("referral_code",referralCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    cShowProgress.hideProgress();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    /*forbidden*/
                    if (statusCode == 403) {
                        // A 403 is only logged and shows the user no message.
                        Tools.debugThrowable(error);
                             /*unauthorised or not found*/
                    } else if (statusCode == 401 || statusCode == 404) {
                        if (getContext() != null && isAdded()) {
                            // The isAdded check matters because getString fails once the fragment
                            // is detached, and the response can arrive after the user has left.
                            Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                             /*internal server error*/
                    } else if (statusCode == 500) {
                        if (getContext() != null && isAdded()) {
                            Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                        /*any other failure, e.g. no internet connection*/
                    } else {
                        if (getContext() != null && isAdded()) {
                            // Any code not handled above gets the shorter "unable to access
                            // server" toast instead of the generic error.
                            Toast.makeText(getContext(), getString(R.string.unable_to_access_server), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Initialise UI fields
     */
    private void setUi(View view) {
        cShowProgress=CShowProgress.getInstance();
        // img_back and menu_frame belong to the activity, not to this fragment's view, so they are
        // reached through getActivity.
        fm=getActivity().getSupportFragmentManager();
        authenticationKey=IdCard.getpreference("user_authentication_key");
        email=IdCard.getpreference("user_email_adddress");
        referralCodeTextView=(TextView)view.findViewById(R.id.referral_code_tv);
        referralCodeTextView.setAllCaps(true);
        view.findViewById(R.id.send_invites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setAllCaps only changes how the text is drawn, so the code is upper-cased here
                // to make the shared text match what the user sees; copying uses the stored
                // casing.
                String referralCode=referralCodeTextView.getText().toString().trim().toUpperCase();
                if (!referralCode.isEmpty()) {
                    shareReferralCode(referralCode);
                }
            }
        });
        view.findViewById(R.id.copy_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyReferralCodeToClipBoard();
            }
        });
        view.findViewById(R.id.how_invites_work_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new FragmentFreeIdCardsDescription();
                replaceFragment(fragment);
            }
        });
        try {
            // findViewById returns null if the activity has no img_back, and the resulting
            // exception is caught so the rest of the screen still works.
            getActivity().findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackButtonPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackButtonPressed() {
        try {
            // overridePendingTransition(0,0) suppresses the exit animation that finishing would
            // otherwise play.
            getActivity().supportFinishAfterTransition();
            getActivity().overridePendingTransition(0,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareReferralCode(String referralCode) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.free_rides));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.promo_referral_invite_final)+" "+referralCode+"\nhttps://www.cardservice.example/app-links");
        share.setType("text/plain");
        // The chooser is started only when some app handles ACTION_SEND for text/plain, which
        // avoids ActivityNotFoundException.
        if(share.resolveActivity(getActivity().getPackageManager())!=null) {
            getActivity().startActivity(Intent.createChooser(share, getString(R.string.share_code)));
        }
    }

    /**
     *
     * @param fragment Fragment
     */
    private void replaceFragment(Fragment fragment) {
        if (getActivity()!=null) {
            try {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.menu_frame, fragment);
                // Adding to the back stack lets the description screen pop back to this fragment;
                // its view is then recreated, and setUi runs again.
                transaction.addToBackStack(null);
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void copyReferralCodeToClipBoard() {
        // Unlike sharing, the copied text is only trimmed, so the clipboard gets the code in its
        // stored casing.
        String referralCode=referralCodeTextView.getText().toString().trim();
        if (!referralCode.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("copy_clipboard", referralCode);
            clipboard.setPrimaryClip(clip);
        }
    }

    @Override
    public void OnBackButtonPressed() {
        onBackButtonPressed();
    }
}
