/*
 * Asks whether the user is an existing or new user and routes to the next screen. The radio group
 * records the choice in selectedOption, and the continue button acts on it. An existing user goes
 * to email verification. A new user gets a dialog whose yes and no buttons open the promo-code
 * screen or the purchase-details screen, each given the email taken from the arguments. Both the
 * on-screen back image and the activity's back callback restart MainActivity. The shared service
 * is stopped on start and on resume.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.util.Const;

public class FragmentUserVerification extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    /**
     * "" means no choice yet. The radio handler sets "existing_user" or "new user".
     */
    private String selectedOption = "";
    private String email = "";
    AdvertisementService service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_verification, container, false);
        initiateUi(view);
        return view;
    }

    private void initiateUi(View view) {
        // Set in onCreateView, which runs before the onStart and onResume calls that stop the
        // service.
        service = AdvertisementService.getInstance(getActivity());
        Button continueButton = (Button) view.findViewById(R.id.continue_button);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.user_verification_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two options leave the previous choice unchanged.
                switch (checkedId) {
                    case R.id.user_verification_radio_existing:
                        selectedOption = "existing_user";
                        break;
                    case R.id.user_verification_radio_new_user:
                        selectedOption = "new user";
                        break;
                }
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedOption.equals("") && isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.please_select_user), Toast.LENGTH_LONG).show();
                } else if (selectedOption.equals("existing_user")) {
                    replaceFragment(new FragmentEmailVerification(), false);
                } else {
                    if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        setUpDialog(android.R.style.Theme_DeviceDefault_Dialog_Alert);
                    } else {
                        setUpDialog(0);
                    }
                }
            }
        });
        ImageView imageViewBack;
        // The back image is looked up in the activity's layout, not in this fragment's view, and
        // is made visible while this screen is shown.
        imageViewBack = (ImageView) getActivity().findViewById(R.id.img_back);
        imageViewBack.setVisibility(View.VISIBLE);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnFragment();
            }
        });
    }

    private void returnFragment() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // The flags clear the existing activities so MainActivity starts fresh, and the
            // current activity is then finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        service.stop();
        super.onStart();

        // Read on every start, so the email is in place before any continue or dialog button can
        // be pressed.
        if (getArguments() != null)
            email = getArguments().getString("email", "");
    }

    /**
     * When fromSetting is true, only the email is passed. When it is false, "from_setting" is
     * false and "redirect_id_card" is true, and no email is passed.
     */
    private void replaceFragment(android.support.v4.app.Fragment fragment, boolean fromSetting) {
        try {
            Bundle args = new Bundle();
            if (fromSetting)
                args.putString("email", email);
            else {
                args.putBoolean("from_setting", false);
                args.putBoolean("redirect_id_card", true);
            }
            fragment.setArguments(args);
            if (getActivity() != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                // Replaces the content of menu_frame and adds an unnamed back-stack entry, so back
                // returns to this screen.
                ft.replace(R.id.menu_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        } catch (IllegalArgumentException | NullPointerException error) {
            Crashlytics.logException(error);
        }
    }

    @Override
    public void OnBackButtonPressed() {
        returnFragment();
    }

    @Override
    public void onResume() {
        service.stop();
        super.onResume();
    }

    private void setUpDialog(final int Theme) {
        // Theme 0 falls back to the activity's default alert dialog theme. Both buttons dismiss
        // the dialog before navigating.
        new AlertDialog.Builder(getActivity(), Theme)
                .setTitle(getString(R.string.aloha))
                .setMessage(getString(R.string.promotion_code_text))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        replaceFragment(new FragmentEnterPromoCode(), true);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        replaceFragment(new FragmentCustomPurchaseDetails(), true);
                    }
                })
                .show();
    }
}
