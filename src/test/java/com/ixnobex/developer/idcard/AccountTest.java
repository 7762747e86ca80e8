package com.ixnobex.developer.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.fragments.FragmentCustomPurchaseDetails;
import com.ixnobex.developer.idcard.fragments.FragmentOtpSubmit;
import com.ixnobex.developer.idcard.fragments.FragmentOtpSubmitNew;
import com.ixnobex.developer.idcard.fragments.FragmentPhoneVerify;
import com.ixnobex.developer.idcard.services.RegistrationIntentService;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void backend() {
        InProcessBackend.ensureStarted();
    }

    private static ActivityMenu menu(Intent intent) throws InterruptedException {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, intent).setup().visible().get();
        MainLooper.idleUntil(() -> false, 300);
        return menu;
    }

    private static ActivityMenu menu(int whichFrag) throws InterruptedException {
        return menu(new Intent(RuntimeEnvironment.getApplication(), ActivityMenu.class).putExtra("which_frag", whichFrag));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static boolean toastHas(String part) {
        return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part);
    }

    @Test
    public void signInFromCardTabStoresKeyAndAsksForPromoCode() throws Exception {
        ActivityMenu menu = menu(Accounts.cardTab());
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentPhoneVerify, 10000);
        Accounts.typePhone(menu, "5550100001");
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentOtpSubmit, 10000);
        assertEquals("+ 1 5550100001", text(menu, R.id.phone_number_title));

        Accounts.submitCode(menu, InProcessBackend.lastCode("15550100001"));
        MainLooper.idleUntil(() -> !IdCard.getpreference("user_authentication_key").equals("no-data"), 10000);
        assertEquals("15550100001", IdCard.getpreference("user_email_adddress"));
        assertEquals("5550100001", IdCard.getpreference("user_phone_number"));
        assertFalse(IdCard.getpreferenceBoolean("user_having_id_card"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you have a promotion code?", shadowOf(ask).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentCustomPurchaseDetails, 3000);
        assertTrue(Accounts.current(menu) instanceof FragmentCustomPurchaseDetails);
    }

    @Test
    public void planScreenLeftBeforeItsPlansAreRefusedClosesQuietly() throws Exception {
        ActivityController<ActivityMenu> controller = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible();
        ActivityMenu menu = controller.get();
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentPhoneVerify, 10000);
        Accounts.typePhone(menu, "5550100046");
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentOtpSubmit, 10000);
        Accounts.submitCode(menu, InProcessBackend.lastCode("15550100046"));
        MainLooper.idleUntil(() -> !IdCard.getpreference("user_authentication_key").equals("no-data"), 10000);
        IdCard.setpreference("user_authentication_key", "stale-token"); // the plans request is refused
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Accounts.current(menu) instanceof FragmentCustomPurchaseDetails);
        controller.pause().stop().destroy();
        MainLooper.idleUntil(() -> false, 1000); // the refusal reaches the detached screen
    }

    @Test
    public void signInRejectsEmptyPhoneAndWrongCodeAndOffersCallAfterTimer() throws Exception {
        ActivityMenu menu = menu(Accounts.cardTab());
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentPhoneVerify, 10000);
        Accounts.typePhone(menu, "");
        assertEquals("This field cannot be empty.", ((EditText) menu.findViewById(R.id.phone_number)).getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Accounts.typePhone(menu, "5550100002");
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentOtpSubmit, 10000);
        TextView call = (TextView) menu.findViewById(R.id.countdown_txtview);
        assertTrue(call.getText().toString(), call.getText().toString().startsWith("Call me in 04 :"));
        assertFalse(call.isEnabled());

        String code = InProcessBackend.lastCode("15550100002");
        Accounts.submitCode(menu, code.equals("000000") ? "111111" : "000000");
        MainLooper.idleUntil(() -> toastHas("Incorrect code"), 10000);
        assertEquals("Incorrect code. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("no-data", IdCard.getpreference("user_authentication_key"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("Call me", call.getText().toString());
        assertTrue(call.isEnabled());
        call.performClick();
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentPhoneVerify, 3000);
        assertTrue(Accounts.current(menu) instanceof FragmentPhoneVerify);
    }

    @Test
    public void changePhoneStoresAndSendsTheNewNumber() throws Exception {
        Accounts.signIn("5550100003");
        ActivityUserVerification change = Robolectric.buildActivity(ActivityUserVerification.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityUserVerification.class)).setup().visible().get();
        ((Spinner) change.findViewById(R.id.spinner_country_code)).setSelection(194);
        ((EditText) change.findViewById(R.id.phone_edit_text_old)).setText("5550100003");
        ((Spinner) change.findViewById(R.id.spinner_country_code_new)).setSelection(194);
        ((EditText) change.findViewById(R.id.phone_edit_text_new)).setText("5550100004");
        change.findViewById(R.id.done_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        MainLooper.idleUntil(() -> change.getSupportFragmentManager().findFragmentById(R.id.menu_frame)
                instanceof FragmentOtpSubmitNew, 10000);

        ((EditText) change.findViewById(R.id.otp_received_number)).setText(InProcessBackend.lastCode("15550100004"));
        change.findViewById(R.id.otp_submit).performClick();
        MainLooper.idleUntil(change::isFinishing, 10000);
        assertEquals("15550100004", IdCard.getpreference("user_email_adddress"));

        ActivityMenu profile = menu(65);
        MainLooper.idleUntil(() -> text(profile, R.id.phone_edit_text).length() > 0, 10000);
        assertEquals("+15550100004", text(profile, R.id.phone_edit_text));
        assertEquals("Account phone: ******0004", text(menu(70), R.id.id_card));
    }

    @Test
    public void profileLoadsStatesTakesBirthDateAndSaves() throws Exception {
        Accounts.signIn("5550100005");
        ActivityMenu page = menu(65);
        Spinner states = (Spinner) page.findViewById(R.id.stateList);
        MainLooper.idleUntil(() -> states.getAdapter() != null && states.getAdapter().getCount() > 1, 10000);
        assertEquals("United States", ((Spinner) page.findViewById(R.id.regCountriesList)).getSelectedItem());
        assertTrue(toastHas("doesn't have any iDcard"));

        ((EditText) page.findViewById(R.id.first_name_edit_text)).setText("Ana");
        ((EditText) page.findViewById(R.id.last_name_edit_text)).setText("Lopez");
        ((EditText) page.findViewById(R.id.email_edit_text)).setText("ana.lopez@example.com");
        page.findViewById(R.id.date_of_edit_text).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        String birthDate = text(page, R.id.date_of_edit_text);
        assertTrue(birthDate, birthDate.matches("[A-Z][a-z]+ \\d\\d, \\d{4}"));
        states.setSelection(1);
        String state = states.getItemAtPosition(1).toString();
        page.findViewById(R.id.submit_button).performClick();
        MainLooper.idleUntil(() -> toastHas("Your profile was updated."), 10000);
        assertTrue(toastHas("Your profile was updated."));

        ActivityMenu again = menu(65);
        MainLooper.idleUntil(() -> text(again, R.id.first_name_edit_text).length() > 0, 10000);
        assertEquals("Lopez", text(again, R.id.last_name_edit_text));
        assertEquals("ana.lopez@example.com", text(again, R.id.email_edit_text));
        assertEquals(birthDate, text(again, R.id.date_of_edit_text));
        assertNotEquals("", state);
    }

    @Test
    public void profileSubmittedBeforeItsStatesArriveAsksForAState() throws Exception {
        Accounts.signIn("5550100009");
        ActivityMenu page = Robolectric.buildActivity(ActivityMenu.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMenu.class).putExtra("which_frag", 65)).setup().visible().get();
        Spinner countries = (Spinner) page.findViewById(R.id.regCountriesList);
        Spinner states = (Spinner) page.findViewById(R.id.stateList);
        // the country's default comes at once; its states are asked for, not yet here
        for (long end = System.currentTimeMillis() + 10000; countries.getSelectedItemPosition() <= 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("United States", countries.getSelectedItem());
        assertNull(states.getAdapter());
        page.findViewById(R.id.submit_button).performClick();
        MainLooper.idleUntil(() -> states.getAdapter() != null && states.getAdapter().getCount() > 1, 10000);
        assertFalse(toastHas("Your profile was updated."));
    }

    @Test
    public void settingsStoresAreaDistanceAlertsAndOpensPhoneEdit() throws Exception {
        Accounts.signIn("5550100006");
        ActivityMenu settings = menu(70);
        Spinner states = (Spinner) settings.findViewById(R.id.statesList);
        ((Spinner) settings.findViewById(R.id.countriesList)).setSelection(1);
        // the first visit's own default (United States) loads its states too; wait for Canada's
        MainLooper.idleUntil(() -> states.getAdapter() != null && states.getAdapter().getCount() > 1
                && "British Columbia".equals(states.getAdapter().getItem(1)), 10000);
        assertEquals(1, IdCard.getpreferenceInt("country_selected_by_user"));
        states.setSelection(1);
        Spinner regions = (Spinner) settings.findViewById(R.id.regionList);
        MainLooper.idleUntil(() -> regions.getAdapter() != null && regions.getAdapter().getCount() > 1, 10000);
        MainLooper.idleUntil(() -> false, 1000); // the spinner's own layout asks for the regions again
        assertEquals(1, IdCard.getpreferenceInt("state_selected_by_user_position"));
        assertTrue(IdCard.getpreferenceInt("state_selected_by_user") > 0);
        regions.setSelection(1);
        assertEquals(211, IdCard.getpreferenceInt("region_selected_by_user")); // Vancouver

        boolean km = IdCard.getpreferenceBoolean("convert_distance");
        settings.findViewById(R.id.modeDistance).performClick();
        assertEquals(!km, IdCard.getpreferenceBoolean("convert_distance"));

        settings.findViewById(R.id.text_alert_off).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(IdCard.getpreferenceBoolean("set_alert_toggle"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());

        assertEquals("Account phone: ******0006", text(settings, R.id.id_card));
        settings.findViewById(R.id.phone_edit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent verify = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityUserVerification.class.getName(), verify.getComponent().getClassName());

        settings.findViewById(R.id.toggle_canada).performClick();
        Intent area = shadowOf(settings).getNextStartedActivity();
        assertEquals(11101, area.getIntExtra("which_frag", 0));
        assertEquals(40, area.getIntExtra("which_state", 0));

        // the choice stays on the next visit
        ActivityMenu again = menu(70);
        MainLooper.idleUntil(() -> false, 1000);
        assertEquals("Canada", ((Spinner) again.findViewById(R.id.countriesList)).getSelectedItem());
        assertEquals(1, IdCard.getpreferenceInt("country_selected_by_user"));
        assertEquals(211, IdCard.getpreferenceInt("region_selected_by_user"));
    }

    @Test
    public void settingsPhoneEditAsksExistingUserForEmailThenPhone() throws Exception {
        Accounts.buyCard("5550100007");
        IdCard.setpreferenceBoolean("user_having_id_card", false);
        ActivityMenu settings = menu(70);
        settings.findViewById(R.id.phone_edit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        ActivityUserVerification verify = Robolectric.buildActivity(ActivityUserVerification.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        verify.findViewById(R.id.continue_button).performClick();
        assertEquals("Please select a user.", ShadowToast.getTextOfLatestToast());
        verify.findViewById(R.id.user_verification_radio_new_user).performClick();
        verify.findViewById(R.id.continue_button).performClick();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you have a promotion code?", shadowOf(promo).getMessage().toString());
        promo.cancel();

        verify.findViewById(R.id.user_verification_radio_existing).performClick();
        verify.findViewById(R.id.continue_button).performClick();
        MainLooper.idleUntil(() -> verify.findViewById(R.id.email_submit_button) != null, 3000);
        ((EditText) verify.findViewById(R.id.enter_email_edit_text)).setText("lani15550100007@example.com");
        ((EditText) verify.findViewById(R.id.enter_confirm_email_edit_text)).setText("lani15550100007@example.com");
        verify.findViewById(R.id.email_submit_button).performClick();
        MainLooper.idleUntil(() -> verify.getSupportFragmentManager().findFragmentById(R.id.menu_frame)
                instanceof FragmentPhoneVerify, 10000);
        assertTrue(IdCard.getpreferenceBoolean("user_having_id_card"));
        assertEquals("lani15550100007@example.com",
                verify.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getArguments().getString("email"));
    }

    @Test
    public void profilePhotoIsCroppedUploadedAndShownOnReload() throws Exception {
        Accounts.signIn("5550100008");
        ActivityMenu page = menu(65);
        MainLooper.idleUntil(() -> text(page, R.id.phone_edit_text).length() > 0, 10000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        page.findViewById(R.id.photo_frame).performClick();
        for (int i = 0; i < 6; i++) {
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        File picture = File.createTempFile("pick", ".png");
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        MainLooper.idleUntil(() -> page.findViewById(R.id.sendBtn) != null, 3000);

        page.findViewById(R.id.sendBtn).performClick();
        MainLooper.idleUntil(() -> page.findViewById(R.id.sendBtn) == null, 10000);
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        MainLooper.idleUntil(() -> photo.getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable, 10000);
        assertTrue(String.valueOf(photo.getDrawable()), photo.getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable);
    }
}
