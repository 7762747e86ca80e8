/*
 * Runs a short fragment flow inside menu_frame and closes the activity once the user backs out of
 * that flow. onCreate picks the first fragment by whether the intent has a coming_from extra at
 * all. replaceFragment pushes each fragment it shows onto the back stack under its class name, and
 * a back-stack listener finishes the activity when the stack empties. Back presses, from the
 * system or from the on-screen back image, go first to the visible fragment if it implements
 * onFragmentBackButtonPressedListener, and otherwise to the default pop.
 */
package com.ixnobex.developer.idcard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.ixnobex.developer.idcard.fragments.FragmentChangePhoneNumber;
import com.ixnobex.developer.idcard.fragments.FragmentUserVerification;

import java.util.List;

/**
 * Hosts the phone-change flow (FragmentChangePhoneNumber, then FragmentOtpSubmitNew) in menu_frame;
 * Settings (which sends "coming_from") gets the user verification (FragmentUserVerification) first.
 * The activity finishes once its back stack is empty.
 */
public class ActivityUserVerification extends AppCompatActivity {

    private final String TAG = "ActivityUserVerification";
    /**
     * Holds the last fragment that took a back press; it is assigned only in onBackPressed.
     */
    public onFragmentBackButtonPressedListener CallbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verification);
        Log.e(TAG, "Started from " + getIntent().getStringExtra("coming_from"));

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The first fragment is itself on the back stack, so popping it empties the stack. This
        // listener then closes the activity instead of leaving an empty frame.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });

        // After recreation the fragment manager restores the stack, so adding the first fragment
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            // Only the presence of coming_from decides the first fragment; its value is only
            // logged.
            replaceFragment(getIntent().hasExtra("coming_from") ? new FragmentUserVerification() : new FragmentChangePhoneNumber());
        }
    }

    /**
     * Each fragment replaces the current content of menu_frame.
     */
    private void replaceFragment(Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.menu_frame, fragment);
        // Pushing even the first fragment is what lets one back press from it empty the stack and
        // trigger the finish listener.
        ft.addToBackStack(backStateName);
        ft.commit();
    }

    /**
     * A visible fragment implementing onFragmentBackButtonPressedListener takes the back press
     * fully, as in ActivityMenu.
     */
    @Override
    public void onBackPressed() {
        // A null result fails the instanceof test below, so the default back handling runs.
        Fragment currentFragment = getVisibleFragment();
        // Such a fragment takes the whole back press: super.onBackPressed is not called, so the
        // fragment must pop itself or leave by itself.
        if (currentFragment instanceof onFragmentBackButtonPressedListener) {
            CallbackListener = (onFragmentBackButtonPressedListener) currentFragment;
            CallbackListener.OnBackButtonPressed();
        } else {
            super.onBackPressed();
        }
    }

    public interface onFragmentBackButtonPressedListener {
        void OnBackButtonPressed();
    }

    /**
     * Returns the first non-null fragment in the manager's list that is visible, or null if there
     * is none; the outer check also covers a null list.
     */
    private Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }
}
