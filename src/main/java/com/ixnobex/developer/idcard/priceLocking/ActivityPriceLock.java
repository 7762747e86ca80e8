/*
 * Loads the list of price-lock plans from a JSON endpoint, stores them in plansList and offers the
 * first two as buttons that open the plan's lock page in ActivityWebLock. onCreate binds the
 * layout and click handlers, setUi caches the views, and getDefaultPlans sends the request. Its
 * callbacks show progress, parse plans, report errors, and finally decide whether the button row
 * appears. plansList is the state shared between the response callbacks and the click path.
 * Buttons only become visible once two plans have been parsed.
 */
package com.ixnobex.developer.idcard.priceLocking;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.databinding.ActivityPriceLockBinding;
import com.ixnobex.developer.idcard.model.Plans;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPriceLock extends AppCompatActivity{

    private ActivityPriceLockBinding binding ;
    private CShowProgress cShowProgress;

    private LinearLayout buttonContainer;
    private Button perMonthButton, perYearButton;
    /**
     * Filled only by onSuccess and read by onFinish and startWebActivity; index 0 labels
     * perMonthButton and index 1 labels perYearButton, whatever the plans' names are.
     */
    private List<Plans> plansList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this , R.layout.activity_price_lock);
        binding.setHandler(new ClickHandlers());

        // setUi must run before getDefaultPlans, because the request callbacks use cShowProgress,
        // buttonContainer and the two buttons that setUi assigns.
        setUi();
        getDefaultPlans();
    }

    private void setUi(){
        cShowProgress = CShowProgress.getInstance();
        buttonContainer = binding.buttonContainer;
        // Starts hidden so no plan button can be tapped before onFinish has confirmed that
        // plansList holds both entries the buttons index into.
        buttonContainer.setVisibility(View.INVISIBLE);

        perMonthButton = binding.buttonPerMonth;
        perYearButton = binding.buttonPerYear;
    }

    private void getDefaultPlans(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        /**----------------USER CREDENTIALS------------------*/
        String uAuthenticationKey = IdCard.getpreference("user_authentication_key");
        String uEmailAddress = IdCard.getpreference("user_email_adddress");
        // Credential headers are added only when neither stored value equals the "no-data" marker;
        // otherwise the plan list is requested without them.
        if (!uAuthenticationKey.equals("no-data") && !uEmailAddress.equals("no-data")) {
            client.addHeader("X-User-Token", uAuthenticationKey);
            client.addHeader("X-User-Phone", uEmailAddress);
        }

        String url = "https://development.vendor.example/api/vcard/plans.json";
        client.get(ActivityPriceLock.this, url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The isFinishing check keeps the progress dialog from being shown on an activity
                // that is already closing.
                if (!isFinishing()) cShowProgress.showProgress(ActivityPriceLock.this, "", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Tools.debugResponse(response);

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        int noOfPlans= jsonArray.length();

                        if (noOfPlans>0){

                            // Each element must carry id, name, description, validity and price. A
                            // missing or mistyped field throws JSONException and jumps to the
                            // catch, but plans already added stay in the list. For example, if the
                            // third element lacks "price", the first two plans remain and onFinish
                            // still shows both buttons.
                            for (int i = 0; i < noOfPlans; i++) {

                                JSONObject jsonArrayObj = jsonArray.getJSONObject(i);
                                Plans plan = new Plans();
                                plan.setId(jsonArrayObj.getInt("id"));
                                plan.setName(jsonArrayObj.getString("name"));
                                plan.setDescription(jsonArrayObj.getString("description"));
                                plan.setValidity(jsonArrayObj.getString("validity"));
                                plan.setPrice(jsonArrayObj.getDouble("price"));

                                plansList.add(plan);
                            }

                        }else {
                            toastError(getString(R.string.no_plans_found));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        toastError(getString(R.string.error));
                    }

                } else {
                    toastError(getString(R.string.error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A 500 status gets its own message; every other failing status gets the retry
                // message.
                if (statusCode == 500) {
                    toastError(getString(R.string.oops_something_went_wrong));
                } else {
                    toastError(getString(R.string.please_try_agian));
                }
                // The body is only logged when non-empty, and any exception while decoding or
                // logging it is swallowed, so failure handling itself never throws.
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        String response = new String(responseBody);
                        Log.e("idcard", response);
                    }
                } catch (Exception x) {

                }
            }

            @Override
            public void onFinish() {

                // Both plan buttons need a plan behind them
                if (plansList.size()>1){
                    String perMonthButtonText = plansList.get(0).getName();
                    String perYearButtonText = plansList.get(1).getName();

                    perMonthButton.setText("" + perMonthButtonText);
                    perYearButton.setText("" + perYearButtonText);

                    buttonContainer.setVisibility(View.VISIBLE);
                }else {
                    buttonContainer.setVisibility(View.INVISIBLE);
                }

                // The progress hide is skipped once the activity is finishing, matching the guard
                // used when it was shown.
                if (!isFinishing()) {
                    cShowProgress.hideProgress();
                }
            }
        });
    }

    /**
     * Errors are dropped silently once the activity is finishing, since a toast needs a live
     * activity context here.
     */
    private void toastError(String errorMsg){
        if (!isFinishing()) Toast.makeText(ActivityPriceLock.this, errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Methods are invoked from the layout through the instance passed to setHandler in onCreate;
     * firstPlan and secondPlan map to plansList indices 0 and 1.
     */
    public class ClickHandlers {

        public void actionBack(View view) {
            Log.e("ClickHandlers", "actionBack: handler clicked");
            onBackButtonPressed();
        }

        public void firstPlan(View view) {
            Log.e("ClickHandlers", "firstPlan: handler clicked");
            startWebActivity(0);
        }

        public void secondPlan(View view) {
            Log.e("ClickHandlers", "secondPlan: handler clicked");
            startWebActivity(1);
        }
    }

    @Override
    public void onBackPressed() {
        onBackButtonPressed();
    }

    /**
     * planIndex is an index into plansList. Callers pass only 0 or 1, and both exist whenever the
     * buttons are visible.
     */
    private void startWebActivity(int planIndex){
        Intent webIntent = new Intent(ActivityPriceLock.this, ActivityWebLock.class);

        // The plan id becomes the plan_id query parameter; an id of 17 gives a URL ending in
        // "?plan_id=17". It travels in the "web_url" extra that ActivityWebLock.getArgument reads.
        String planId = String.valueOf(plansList.get(planIndex).getId());

        webIntent.putExtra("web_url", "https://www.vendor.example/app/lock-price/?plan_id=" + planId);

        startActivity(webIntent);
    }

    private void onBackButtonPressed(){
        // Both the system back key and the layout's back handler end here, and the activity is
        // simply closed.
        finish();
    }
}
