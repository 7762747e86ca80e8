/*
 * Shows a purchase screen that fetches the available plans from a JSON endpoint and offers two
 * buttons, one for the first plan and one for the second. onCreateView reads the arguments, binds
 * the views, then starts the request; onFinish fills the buttons from plansList and reveals them.
 * A button click opens a confirmation dialog, and its positive button builds a Bundle from the
 * chosen plan and the stored email and renewal names, then replaces the menu frame with
 * FragmentOrderDetails. Back presses, from the header image or the host activity, pop one or two
 * back stack entries.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.Plans;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the activity's back-button listener so that a hardware back press takes the same path
 * as the header back image.
 */
public class FragmentCustomPurchaseDetails extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener{

    private TextView yearlyOfferReductionTextView;

    private TextView monthlyOfferReductioTextView;

    private Button perMonthButton;

    private Button perYearButton;

    /**
     * Set by setUpDialog just before the dialog shows and read when its continue button is
     * clicked, so it matches the most recently opened dialog.
     */
    boolean isPerYear = false;

    private CShowProgress cShowProgress;

    private AdvertisementService service;

    /**
     * Filled in response order by the plans request; index 0 feeds the per-year button and index 1
     * the per-month button.
     */
    private List<Plans> plansList = new ArrayList<>();

    private String email = "";
    private String r_last_name = "";
    private String r_first_name = "";

    private LinearLayout buttonContainer;

    private boolean isRenewal = false;

    /**
     * When true, returnFragment pops a second back stack entry, skipping the screen that opened
     * this one.
     */
    private boolean removeBackStack = false;

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
         // setUi must run before getDefaultPlans because the request callbacks use cShowProgress,
         // the buttons and buttonContainer that setUi assigns.
         View view;
         view = inflater.inflate(R.layout.fragment_custom_details, container, false);
         getArgument();
         setUi(view);
         getDefaultPlans();
         return view;
     }

    private void getArgument() {

        // Arguments are read only when an "email" key is present; otherwise email, the renewal
        // names and both flags keep their empty or false defaults.
        if (this.getArguments() != null && this.getArguments().containsKey("email")){

            removeBackStack = getArguments().getBoolean("remove_back_stack", false);

            email = this.getArguments().getString("email");
            isRenewal = this.getArguments().getBoolean("is_renewal", false);

            // The renewal names are read only for renewals, so a non-renewal purchase forwards
            // empty strings to the order screen.
            if (isRenewal){

                r_first_name = getArguments().getString("first_name_renewal", "");
                r_last_name  = getArguments().getString("last_name_renewal", "");
            }

        }

    }

    private void getDefaultPlans(){

        AsyncHttpClient client = new AsyncHttpClient();

        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());

        // getpreference returns the text "no-data" when a preference is unset, and that text is
        // compared here rather than null or empty.
        String authentication_key = IdCard.getpreference("user_authentication_key");
        String user_phone = IdCard.getpreference("user_email_adddress");


        if (!authentication_key.equals("no-data")){

            client.addHeader("X-User-Token", authentication_key);

            // The phone header is sent only together with the token; a stored value with no token
            // sends neither header.
            if (!user_phone.equals("no-data")) {

                client.addHeader("X-User-Phone", user_phone);

            }

        }

        client.get(this.getActivity(), "https://development.vcard-service.example/api/vcard/plans.json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The callback can run after the fragment is detached, so the progress view is
                // shown only while it is still attached to an activity.
                if (getActivity() != null && isAdded()){
                    cShowProgress.showProgress(getActivity(), "", true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {


                if (response != null) {

                    String result = new String(response);

                    Tools.debugResponse(result);

                    try {

                        // The body must be a top-level JSON array; an object or invalid text
                        // throws JSONException and leaves plansList as it was.
                        JSONArray jsonArray = new JSONArray(result);

                        int arrayLength = jsonArray.length();

                        if (arrayLength > 0) {

                            // Each element needs id, name, description, validity and price; a
                            // missing key throws on that element, and plans already added stay in
                            // the list, so onFinish still shows them.
                            for (int i = 0; i < arrayLength; i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                Plans plans = new Plans();
                                plans.setId(jsonObject.getInt("id"));
                                plans.setName(jsonObject.getString("name"));
                                plans.setDescription(jsonObject.getString("description"));
                                plans.setValidity(jsonObject.getString("validity"));
                                plans.setPrice(jsonObject.getDouble("price"));


                                plansList.add(plans);
                            }

                        } else if (isAdded()) {
                            toastError(getString(R.string.no_plans_found));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (isAdded()) {
                    toastError(getString(R.string.error));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] resposneBytes, Throwable error) {

                // A 500 status gets its own message; every other failure status gets the generic
                // retry message. getString throws once the fragment is detached, hence isAdded.
                if (statusCode == 500){
                    if (isAdded()) toastError(getString(R.string.oops_something_went_wrong));
                }
                else{
                    if (isAdded()) toastError(getString(R.string.please_try_agian));
                }

                try{
                    // The error body is logged only when it has content, and any failure while
                    // logging is ignored so the failure path still finishes.
                    if (resposneBytes != null && resposneBytes.length > 0) {
                        Log.e("idcard", new String(resposneBytes));
                    }
                }catch (Exception ex){}

            }

            @Override
            public void onFinish() {

                // onFinish runs after both success and failure. The buttons become visible only
                // when at least one plan was parsed. The per-year handler reads plansList.get(0)
                // and the per-month handler plansList.get(1), so this visibility keeps them from
                // indexing an empty list; the per-month one also needs a second plan.
                if (plansList.size() > 0){

                        // The first plan's name and description label the per-year button and its
                        // caption text.
                        String yearlyPlanName = plansList.get(0).getName();
                        perYearButton.setText(yearlyPlanName + "");
                        yearlyOfferReductionTextView.setText(plansList.get(0).getDescription() + "");
                    buttonContainer.setVisibility(LinearLayout.VISIBLE);

                }

                else {

                    buttonContainer.setVisibility(LinearLayout.INVISIBLE);

                }

                // hideProgress runs only while attached, matching the isAdded check used when the
                // progress view was shown.
                if (isAdded())
                    cShowProgress.hideProgress();

            }
        });


    }

    /**
     * Shows a long toast only while the fragment has a context and is attached; an exception while
     * showing is printed and not passed on.
     */
    private void toastError(String message) {

        try {

            if (getContext() != null && isAdded()) {

                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setUi(View view)
    {

        cShowProgress = CShowProgress.getInstance();

        service = AdvertisementService.getInstance(getContext());

        buttonContainer = (LinearLayout) view.findViewById(R.id.button_container);
        // Starts hidden so neither plan button can be clicked before the request fills plansList.
        buttonContainer.setVisibility(LinearLayout.INVISIBLE);

        yearlyOfferReductionTextView = (TextView)view.findViewById(R.id.yearly_offer_reduction);

        monthlyOfferReductioTextView = (TextView)view.findViewById(R.id.monthly_offer_reduction);

        perMonthButton = (Button)view.findViewById(R.id.button_per_month);


        perMonthButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){

                // The price text is "$" followed by the plan's price, so a price of 9.99 shows as
                // "$9.99"; index 1 and isPerMonth true select the second plan.
                alertPopUpSelector("$" + plansList.get(1).getPrice(), 1, true);


            }
        });

        perYearButton = (Button)view.findViewById(R.id.button_per_year);

        perYearButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){

                // Index 0 and isPerMonth false select the first plan and lead setUpDialog to set
                // isPerYear to true.
                alertPopUpSelector("$" + plansList.get(0).getPrice(), 0, false);


            }
        });


        /* SET UP THE BACK BUTTON */
        ImageView back = (ImageView)getActivity().findViewById(R.id.img_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                returnFragment();

            }
        });

    }

    private void alertPopUpSelector(String price, int selectedPlanIndex, boolean isPerMonth)
    {
        // Above API 22 the dialog uses the device-default alert theme; otherwise a style of 0 lets
        // the builder fall back to the context's default dialog theme.
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1){

            setUpDialog(android.R.style.Theme_DeviceDefault_Dialog_Alert, isPerMonth, price, selectedPlanIndex);

        }else {

            setUpDialog(0, isPerMonth, price, selectedPlanIndex);

        }

    }

    private void returnFragment(){

        if (getActivity() != null){

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            // Nothing is popped when the stack is empty. With two entries and removeBackStack
            // true, both pops are queued and the user returns two screens back.
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0){

                fragmentManager.popBackStack();

                if (removeBackStack){

                    fragmentManager.popBackStack();
                }

            }

        }

    }

    private void setUpDialog(int style, boolean isPerMonth, String price, int planSelectedIndex){

        String message = "";

        if (isPerMonth){

            isPerYear = false;

            // The message is the formatted price text, a space, today's date from Tools.formatDate
            // in month/day/year form, and a closing period.
            message = String.format(Locale.getDefault(), getString(R.string.per_month_price_text), price) + " " + Tools.formatDate("MM/dd/yyyy") + ".";

        }else{

            isPerYear = true;

            message  = String.format(Locale.getDefault(), getString(R.string.per_year_price_text), price) + " " + Tools.formatDate("MM/dd/yyyy") + ".";

        }

        // The dialog is built only while attached, since getString and the activity context are
        // needed to create it.
        if (isAdded() && getActivity() != null) {

            new AlertDialog.Builder(getActivity(), style).setTitle(getString(R.string.mahalo))
                    .setMessage("" + message)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.continue_button_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            // Passes the isPerYear field as it is when the button is clicked,
                            // which is the value set by the setUpDialog call that built this
                            // dialog.
                            replaceFragment(planSelectedIndex, isPerYear);

                        }
                    }).show();

        }

    }

    private void replaceFragment(int index, boolean isPerYear){

        // The index comes from the button that opened the dialog, so it is 0 or 1 into the list
        // filled by the plans request.
        Plans plans = plansList.get(index);

        Bundle bundle = new Bundle();
        // The order screen reads these keys; the coupon flag is always false from this screen.
        bundle.putBoolean("is_coupon_provided", false);
        bundle.putString("selected_plan_name", plans.getName());
        bundle.putString("selected_plan_description", plans.getDescription());
        bundle.putString("selected_plan_price", plans.getPrice());
        bundle.putString("selected_plan_validity", plans.getValidity());
        bundle.putString("email",email);
        bundle.putInt("selected_plan_id", plans.getId());
        bundle.putBoolean("is_renewal", isRenewal);
        bundle.putString("r_first_name", r_first_name);
        bundle.putString("r_last_name", r_last_name);
        bundle.putBoolean("is_per_year", isPerYear);

        try {

            FragmentOrderDetails fragmentOrderDetails = new FragmentOrderDetails();
            FragmentManager fragmentManager = getFragmentManager();
            fragmentOrderDetails.setArguments(bundle);
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.menu_frame, fragmentOrderDetails);
            // Added to the back stack so that back from the order details returns to this screen.
            ft.addToBackStack(null);
            ft.commit();

        }catch (Exception ex){

            // A failed transaction, for example when the fragment manager is unavailable, is
            // logged to Crashlytics and the user stays on this screen.
            Crashlytics.logException(ex);

        }

    }


    @Override
    public void OnBackButtonPressed() {
        returnFragment();
    }

    @Override
    public void onResume() {

        // The advertisement service is stopped each time the fragment resumes, before the
        // superclass call, so it stays stopped while this screen is visible.
        service.stop();

        super.onResume();
    }

    @Override
    public void onStart() {

        // Also stopped on start, so the service is halted as soon as the fragment becomes visible,
        // ahead of onResume.
        service.stop();

        super.onStart();
    }
}
