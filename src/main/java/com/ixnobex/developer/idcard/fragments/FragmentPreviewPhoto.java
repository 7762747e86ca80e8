/*
 * Shows the user's upper-cased first and last name and the cropped photo passed in the arguments
 * under "croppedImage", and stores that photo in the "profile" JSON kept in the "iDCardPreference"
 * preferences. When the Continue button is tapped, InitialiseOrder checks the promo flag that
 * FragmentPromoCodeDetails wrote. If the flag is set, it builds a coupon order into postData from
 * the stored profile, the payment info and the promo preferences. Either way it ends in
 * checkout(), which replaces this fragment with FragmentCheckout. The shared dialog is the
 * progress popup used by showPB and hidePB, and onStart and onResume stop the advertisement
 * service.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.SharedPreferenceCustom;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPreviewPhoto extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {
    JSONObject postData = new JSONObject();
    Dialog dialog;
    ProgressBar progressBar;
    AdvertisementService service;

    String authkey;
    String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferenceCustom custom = new SharedPreferenceCustom(getContext());

        final View view = inflater.inflate(R.layout.fragment_previwephoto, null);

        service = AdvertisementService.getInstance(getActivity());

        authkey = IdCard.getpreference("user_authentication_key");
        email = IdCard.getpreference("user_email_adddress");


        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.prograss_bar_dialog);

        // Each part is upper-cased and the two are joined by a newline, so "Ann" and "Lee" show as
        // "ANN\nLEE" on two lines.
        String name = custom.getPreference("FirstName").toUpperCase()+"\n"+custom.getPreference("LastName").toUpperCase();
        final TextView text = view.findViewById(R.id.name);
        text.setText("" + name);

        // The photo is saved to preferences as soon as the view is built, before Continue is
        // tapped, so the order built later reads the profile with the photo already in it.
        if (getArguments() != null) {
            Bitmap _bitmap = getArguments().getParcelable("croppedImage");

            if (_bitmap != null) {
                SaveToSharedPreference(_bitmap);
                ImageView _image = view.findViewById(R.id.photo);
                _image.setImageBitmap(_bitmap);
                _image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        Button button = view.findViewById(R.id.Continue_button_Preview);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InitialiseOrder();
            }
        });

        return view;
    }

    private void InitialiseOrder() {

        SharedPreferenceCustom custom = new SharedPreferenceCustom(getContext());
        String packId = custom.getPreference("promo_pack_id");
        showPB(getResources().getString(R.string.progress_indicator));
        // The flag is read, then cleared before the branch; only the true branch writes it back,
        // so a verified value survives this call and anything else ends as false.
        String promoCodeVerified = custom.getPreference("promo_code_verified");
        custom.setPreference("promo_code_verified", false);
        if (promoCodeVerified.equalsIgnoreCase("true")) {
            custom.setPreference("promo_code_verified", true);
            try {
                JSONObject order = new JSONObject();
                SharedPreferences pref = getActivity().getSharedPreferences("iDCardPreference", Context.MODE_PRIVATE);
                String profile = pref.getString("profile", "{}");
                String payment = pref.getString("payment_info", "{}");
                JSONObject payment_info = new JSONObject(payment);
                JSONObject profileObj = new JSONObject(profile);
                payment_info.put("payment_method", "coupon");
                payment_info.put("street_address", "");
                payment_info.put("city", "");
                // getString throws JSONException when the stored profile lacks "state", "country"
                // or "zip"; the catch below swallows it, leaving the order partly built, and
                // checkout still runs.
                payment_info.put("state", profileObj.getString("state"));
                payment_info.put("country", profileObj.getString("country"));
                payment_info.put("zip", profileObj.getString("zip"));
                JSONArray purchases = new JSONArray();
                JSONObject checkoutObj = new JSONObject();
                // The pack id is stored as text by FragmentPromoCodeDetails and parsed here; a
                // non-numeric value throws NumberFormatException, which the JSONException catch
                // does not handle.
                checkoutObj.put("pack_id", Integer.parseInt(packId));
                checkoutObj.put("coupon_code", pref.getString("couponCode", ""));
                JSONArray profiles = new JSONArray();
                // The phone is overwritten only on the copy placed in the order, after state,
                // country and zip have been read from it.
                profileObj.put("phone", "N/A");
                profiles.put(profileObj);
                checkoutObj.put("profiles", profiles);
                purchases.put(checkoutObj);
                // The discounted price is put into the order as a string, exactly as it was stored
                // when the plan was chosen.
                final String price = custom.getPreference("promo_code_new_price");
                order.put("total_price", price);
                order.put("payment_info", payment_info);
                order.put("purchases", purchases);
                postData.put("order", order);
            } catch (JSONException e) { }
            checkout();
        } else {
            custom.setPreference("promo_code_verified", false);
            hidePB();
            checkout();
        }
    }

    private void SaveToSharedPreference(Bitmap _bm) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100 keeps the most detail, at the cost of a larger Base64 string in
            // preferences.
            _bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            String mImage = Base64.encodeToString(b, Base64.DEFAULT);

            SharedPreferences pref = getActivity().getSharedPreferences("iDCardPreference", Context.MODE_PRIVATE);

            String profile = pref.getString("profile", "{}");
            SharedPreferences.Editor editor = pref.edit();

            try {
                JSONObject profileObj = new JSONObject(profile);
                // Both keys get the same data URI; note the space after the comma that the format
                // string adds before the Base64 text.
                profileObj.put("photo", String.format("data:image/jpeg;base64, %s", mImage));
                profileObj.put("preview", String.format("data:image/jpeg;base64, %s", mImage));
                // apply() writes in the background, so a later read of "profile" in the same
                // process already sees the photo.
                editor.putString("profile", profileObj.toString());
                editor.apply();
            } catch (JSONException e) { }
        } catch (Exception e) {
            Log.e("error", "", e);
        }
    }

    @Override
    public void OnBackButtonPressed() {
        // The fragment is removed first and then the back stack is popped, so the screen under it
        // comes back.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
        getFragmentManager().popBackStack();
    }

    public void showPB(String message) {
        progressBar =  dialog.findViewById(R.id.progress_bar);
        TextView text = dialog.findViewById(R.id.progress_text);
        text.setText("" + message);
        text.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        // Unlike the profile-edit progress dialog, this one can be dismissed by back or by a tap
        // outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void hidePB() {

        dialog.dismiss();
    }


    private void checkout() {
        // The progress popup is dismissed before the switch so it does not stay over the checkout
        // screen.
        hidePB();
        Fragment newFragment = new FragmentCheckout();

        // Without an attached activity there is no fragment manager to use, so the switch is
        // skipped silently.
        if (getActivity() != null) {
            try {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.menu_frame, newFragment);
                // Added to the back stack so that pressing back from checkout returns to this
                // preview.
                ft.addToBackStack(null);
                // Commit the transaction
                ft.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onResume() {
        // The service is stopped both here and in onStart, so it is halted whether the fragment is
        // newly started or only resumed.
        service.stop();
        super.onResume();
    }

    @Override
    public void onStart() {
        service.stop();
        super.onStart();
    }
}
