package com.ixnobex.developer.idcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.fragments.FragmentOtpSubmit;
import com.ixnobex.developer.idcard.fragments.FragmentPhoneVerify;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: walks people through the app's own screens. */
final class Accounts {
    private Accounts() {
    }

    /** The intent the card tab (MainActivity tab 4, FragmentMenu) sends. */
    static Intent cardTab() {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityMenu.class).putExtra("which_frag", 9)
                .putExtra("is_from_home", true).putExtra("dollar_blue", true);
    }

    /**
     * Signs in with the United States code (+1) and a ten-digit phone, as the card tab offers it to a person not
     * signed in; the backend knows the person as "1" + phone. Returns once user_authentication_key is stored.
     */
    static void signIn(String phone) throws InterruptedException {
        IdCard.setpreference("user_authentication_key", "no-data");
        ActivityController<ActivityMenu> menu = Robolectric.buildActivity(ActivityMenu.class, cardTab()).setup().visible();
        ActivityMenu activity = menu.get();
        MainLooper.idleUntil(() -> current(activity) instanceof FragmentPhoneVerify, 10000);
        typePhone(activity, phone);
        MainLooper.idleUntil(() -> current(activity) instanceof FragmentOtpSubmit, 10000);
        submitCode(activity, InProcessBackend.lastCode("1" + phone));
        MainLooper.idleUntil(() -> !IdCard.getpreference("user_authentication_key").equals("no-data"), 10000);
        if (IdCard.getpreference("user_authentication_key").equals("no-data")) {
            throw new IllegalStateException("sign-in of " + phone + " did not finish");
        }
        menu.pause().stop().destroy();
    }

    /** On FragmentPhoneVerify: chooses UNITED STATES, types the phone, Done, and confirms the number. */
    static void typePhone(ActivityMenu activity, String phone) throws InterruptedException {
        Spinner countries = (Spinner) activity.findViewById(R.id.countries_list);
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).equals("UNITED STATES")) {
                countries.setSelection(i);
            }
        }
        TextView extension = (TextView) activity.findViewById(R.id.country_extension);
        MainLooper.idleUntil(() -> extension.getText().toString().equals("+ 1"), 3000);
        ((EditText) activity.findViewById(R.id.phone_number)).setText(phone);
        activity.findViewById(R.id.done_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** On FragmentOtpSubmit: types the code and submits it. */
    static void submitCode(ActivityMenu activity, String code) {
        ((EditText) activity.findViewById(R.id.otp_received_number)).setText(code);
        activity.findViewById(R.id.otp_submit).performClick();
    }

    /**
     * Signs in through the card tab and buys the yearly plan with billing set to paid, through the purchase screens
     * (no promotion code, no photo). Returns once the app stores a valid card (Tools.isUserValid()); billing is unpaid
     * again afterwards.
     */
    static void buyCard(String phone) throws InterruptedException {
        buyCard(phone, R.id.button_per_year);
    }

    /** As buyCard(phone), with the plan of this button of FragmentCustomPurchaseDetails (R.id.button_per_month). */
    static void buyCard(String phone, int planButton) throws InterruptedException {
        InProcessBackend.setPaid(true);
        IdCard.setpreference("user_authentication_key", "no-data");
        try {
            ActivityController<ActivityMenu> menu = Robolectric.buildActivity(ActivityMenu.class, cardTab()).setup().visible();
            ActivityMenu activity = menu.get();
            toPurchaseChoice(activity, phone, false);
            choosePlan(activity, planButton);
            fillRegistration(activity);
            activity.findViewById(R.id.no_thanks_button).performClick();
            fillCheckout(activity);
            activity.findViewById(R.id.checkout_continue_button).performClick();
            MainLooper.idleUntil(com.ixnobex.developer.idcard.util.Tools::isUserValid, 15000);
            if (!com.ixnobex.developer.idcard.util.Tools.isUserValid()) {
                throw new IllegalStateException("purchase for " + phone + " did not finish");
            }
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            MainLooper.idleUntil(() -> false, 200);
            menu.pause().stop().destroy();
        } finally {
            InProcessBackend.setPaid(false);
        }
    }

    /** From the card tab opened signed out: signs in and answers the promotion-code question (yes: FragmentEnterPromoCode). */
    static void toPurchaseChoice(ActivityMenu activity, String phone, boolean promoCode) throws InterruptedException {
        MainLooper.idleUntil(() -> current(activity) instanceof FragmentPhoneVerify, 10000);
        typePhone(activity, phone);
        MainLooper.idleUntil(() -> current(activity) instanceof FragmentOtpSubmit, 10000);
        submitCode(activity, InProcessBackend.lastCode("1" + phone));
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(current(activity) instanceof FragmentPhoneVerify), 10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(promoCode ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        MainLooper.idleUntil(() -> false, 100);
    }

    /** On FragmentCustomPurchaseDetails: taps a plan button, continues in the price dialog and on the order details. */
    static void choosePlan(ActivityMenu activity, int button) throws InterruptedException {
        MainLooper.idleUntil(() -> activity.findViewById(R.id.button_container) != null
                && activity.findViewById(R.id.button_container).getVisibility() == android.view.View.VISIBLE, 10000);
        activity.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.idleUntil(() -> activity.findViewById(R.id.disclaimer_text) != null, 3000);
        activity.findViewById(R.id.continue_button).performClick();
        MainLooper.idleUntil(() -> activity.findViewById(R.id.registration_continue_button) != null, 3000);
    }

    /** On FragmentRegistration: fills the form (an e-mail address of this phone, United States, first state, birth date from the picker) and continues. */
    static void fillRegistration(ActivityMenu activity) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.first_name_edit_text)).setText("Lani");
        ((EditText) activity.findViewById(R.id.last_name_edit_text)).setText("Kahale");
        String email = "lani" + IdCard.getpreference("user_email_adddress") + "@example.com";
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) activity.findViewById(R.id.email_confirm_edit_text)).setText(email);
        ((android.widget.RadioButton) activity.findViewById(R.id.radio_female)).setChecked(true);
        TextView dob = (TextView) activity.findViewById(R.id.date_of_birth_edit_text);
        dob.performClick();
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof com.ixnobex.developer.idcard.ui.date.DatePickerDialog, 3000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.idleUntil(() -> dob.getText().length() > 0, 3000);
        pickFirstState((Spinner) activity.findViewById(R.id.stateList));
        activity.findViewById(R.id.registration_continue_button).performClick();
        MainLooper.idleUntil(() -> activity.findViewById(R.id.checkout_continue_button) != null // a renewal skips the photo
                || activity.findViewById(R.id.no_thanks_button) != null
                && ((TextView) activity.findViewById(R.id.plan_name_text_view)).getText().length() > 0, 10000);
    }

    /** On FragmentCheckout: fills the address and a payment card. */
    static void fillCheckout(ActivityMenu activity) throws InterruptedException {
        MainLooper.idleUntil(() -> activity.findViewById(R.id.checkout_continue_button) != null, 5000);
        ((EditText) activity.findViewById(R.id.address_edit_text)).setText("1 Kalakaua Ave");
        ((EditText) activity.findViewById(R.id.city_edit_text)).setText("Honolulu");
        pickFirstState((Spinner) activity.findViewById(R.id.stateListUS));
        ((EditText) activity.findViewById(R.id.postal_code_edit_text)).setText("96815");
        ((Spinner) activity.findViewById(R.id.payment_type_spinner)).setSelection(1);
        ((EditText) activity.findViewById(R.id.card_number_edit_text)).setText("4111111111111111");
        ((EditText) activity.findViewById(R.id.exp_month_edit_text)).setText("12");
        ((EditText) activity.findViewById(R.id.exp_year_edit_text)).setText("39");
        ((EditText) activity.findViewById(R.id.cvv_edit_text)).setText("123");
        ((EditText) activity.findViewById(R.id.name_on_card_edit_text)).setText("Lani Kahale");
    }

    /** The screens ask for the states twice (the country spinner moves from 0 to 238): picks again if the list is replaced. */
    private static void pickFirstState(Spinner states) throws InterruptedException {
        for (int i = 0; i < 2 || (i < 20 && states.getSelectedItemPosition() != 1); i++) {
            MainLooper.idleUntil(() -> states.getAdapter() != null && states.getAdapter().getCount() > 1, 10000);
            states.setSelection(1);
            MainLooper.idleUntil(() -> false, 300);
        }
    }

    static Fragment current(ActivityMenu activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }
}
