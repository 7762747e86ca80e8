/*
 * Loads the user's referral commission history and shows it as a list with a dollar total.
 * onCreateView runs setUi first, which creates the progress helper and an adapter over the shared
 * commissionList, and then getCommissionList issues a GET. A successful reply goes to parse. parse
 * either fills commissionList from a JSON array, sorts it by name and refreshes the adapter, or,
 * when the array is empty, shows an alert that closes the screen. onFinish then sums the list into
 * the total view. Back presses, from ActivityMenu or from the alert, finish the host activity.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.ixnobex.developer.idcard.adapter.AdaptorCommission;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.databinding.FragmentCommissionBinding;
import com.ixnobex.developer.idcard.model.Commission;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCommission extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    private AdaptorCommission adaptorCommission;
    /**
     * Handed to the adapter in setUi; parse adds to it and setTotalOnUi sums it.
     */
    private List<Commission> commissionList = new ArrayList<>();
    private TextView totalTextView;
    private CShowProgress cShowProgress;
    private FragmentCommissionBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_commission, container, false);
        // setUi must come first, because it assigns cShowProgress and the adapter that the request
        // callbacks use.
        setUi();
        getCommissionList();
        return binding.getRoot();
    }

    private void getCommissionList() {
        try {
            // Shown with an empty message; if this throws, the exception is printed and the
            // request still goes out.
            cShowProgress.showProgress(getActivity(), "", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AsyncHttpClient commisionHistoryClient = new AsyncHttpClient();
        // Sends the language code of the default locale, such as "en".
        commisionHistoryClient.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        // The token header is sent only when the stored value is not "no-data". The phone header,
        // which carries the stored email, is added only alongside a token and only under the same
        // rule.
        if (!IdCard.getpreference("user_authentication_key").equals("no-data")) {
            commisionHistoryClient.addHeader("X-User-Token", IdCard.getpreference("user_authentication_key"));
            if (!IdCard.getpreference("user_email_adddress").equals("no-data")) {
                commisionHistoryClient.addHeader("X-User-Phone", IdCard.getpreference("user_email_adddress"));
            }
        }
        commisionHistoryClient.get("https://development.appbackend.example/api/vcard/referral_history", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only a non-null body is parsed; the progress dialog is hidden either way while
                // the fragment is still added.
                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                    parse(new String(responseBody));
                }
                try {
                    if (isAdded()) {
                        cShowProgress.hideProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Tools.debugThrowable(error);
                // A 500 gets a generic error message and every other failure status a try-again
                // message; neither is shown once detached.
                if (statusCode == 500) {
                    if (getContext() != null && isAdded()) {
                        Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (getContext() != null && isAdded()) {
                        Toast.makeText(getContext(), getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
                    }
                }
                try {
                    if (isAdded()) {
                        cShowProgress.hideProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // onFinish runs after onSuccess or onFailure, so the total reflects what parse added;
            // with an empty list the total view keeps its layout text.
            @Override
            public void onFinish() {
                super.onFinish();
                if (commissionList != null && commissionList.size() > 0) {
                    setTotalOnUi();
                }
            }
        });
    }

    private void setTotalOnUi() {
        // Summed as a double and printed in cents: 12.5 and 3 give "$15.50", and 0.1 and 0.2 give
        // "$0.30".
        double total = 0;
        for (Commission commission : commissionList) {
            total = total + commission.getCommission_earned();
        }
        totalTextView.setText("$" + Tools.round(total));
    }

    /**
     * Expects the body to be a top-level JSON array; an object or malformed text throws
     * JSONException, which is printed and changes nothing further. Each entry needs first_name,
     * last_name, commission_earned, joined_on, status and status_can_be. A missing key throws at
     * that entry, ending the loop with the earlier entries kept in the list and no adapter
     * refresh.
     */
    private void parse(String responseBody) {
        if (isAdded()) {
            adaptorCommission.clearAdaptor();
            try {

                JSONArray jsonArrayCommission = new JSONArray(responseBody);
                if (jsonArrayCommission.length() > 0) {
                    for (int i = 0; i < jsonArrayCommission.length(); i++) {
                        JSONObject jsonObjCommission = jsonArrayCommission.getJSONObject(i);
                        Commission commission = new Commission();
                        // Names are upper-cased here, so the sort below compares upper-case names.
                        commission.setFirst_name(jsonObjCommission.getString("first_name").toUpperCase());
                        commission.setLast_name(jsonObjCommission.getString("last_name").toUpperCase());
                        commission.setCommission_earned(jsonObjCommission.getDouble("commission_earned"));
                        commission.setJoined_on(jsonObjCommission.getString("joined_on"));
                        commission.setStatus(jsonObjCommission.getString("status"));
                        commission.setStatus_can_be(jsonObjCommission.getString("status_can_be"));
                        commissionList.add(commission);
                    }
                    if (commissionList.size() > 1) {
                        // Orders by "FIRST LAST" ignoring case: "ANA LEE" comes before "ANA
                        // SMITH", and "BO KIM" comes after both.
                        Collections.sort(commissionList, new Comparator<Commission>() {
                            @Override
                            public int compare(final Commission object1, final Commission object2) {
                                String userName1 = object1.getFirst_name() + " " + object1.getLast_name();
                                String userName2 = object2.getFirst_name() + " " + object2.getLast_name();
                                return userName1.compareToIgnoreCase(userName2);
                            }
                        });
                    }
                    if (isAdded()) {
                        adaptorCommission.notifyDataSetChanged();
                    }
                } else {
                    // An empty array means there are no commissions; the alert shown closes the
                    // screen on OK.
                    showNoCommissionAlert();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void showNoCommissionAlert() {
        if (isAdded()) {
            // Above API 22 the device-default alert theme is used; otherwise 0 lets the builder
            // take the context's default alert theme.
            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                showErrorAlohaMessage(android.R.style.Theme_DeviceDefault_Dialog_Alert, getContext(), getString(R.string.no_commission));
            } else {
                showErrorAlohaMessage(0, getContext(), getString(R.string.no_commission));
            }
        }
    }

    /**
     * Cancelable, so back or a touch outside only dismisses the dialog and leaves the screen open,
     * while OK dismisses it and then finishes the activity. An error while building or showing,
     * such as a null context, is printed and no dialog appears.
     */
    public void showErrorAlohaMessage(int theme, Context context, String message) {
        try {
            new AlertDialog.Builder(context, theme)
                    .setTitle(context.getString(R.string.aloha))
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackButtonPressed();
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUi() {
        RecyclerView recycler = binding.commissionRecycler;
        cShowProgress = CShowProgress.getInstance();
        totalTextView = binding.totalCommissionView;
        adaptorCommission = new AdaptorCommission(commissionList, getContext());
        adaptorCommission.clearAdaptor();
        recycler.setAdapter(adaptorCommission);
        // A fixed size lets the list skip resizing itself when items change; rows run vertically
        // from the top.
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void OnBackButtonPressed() {
        onBackButtonPressed();
    }

    /**
     * Finishes the host activity, running any return transition, then turns off the exit window
     * animation.
     */
    private void onBackButtonPressed() {
        try {
            if (getActivity() != null) {
                getActivity().supportFinishAfterTransition();
                getActivity().overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
