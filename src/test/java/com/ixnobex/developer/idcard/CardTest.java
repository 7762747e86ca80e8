/*
 * Robolectric end-to-end tests that drive the card app's activities through real taps and typed
 * text, against a backend started once in-process for the whole class. Most tests buy or sign in a
 * user through the Accounts helpers, open the card tab or the drawer, then wait on the main looper
 * with MainLooper.idleUntil and check views, dialogs, toasts, started intents or stored
 * preferences. State carries between steps and tests through the app's preferences (read and
 * written via IdCard) and through the backend's paid flag, which is switched on only around a
 * checkout and switched off again in a finally block. The private helpers at the bottom are shared
 * by every test: they force layout so RecyclerView rows exist, find drawer rows by text, drain
 * started intents, and answer the latest alert dialog.
 */
package com.ixnobex.developer.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RadioButton;
import com.ixnobex.developer.idcard.adapter.AdaptorInflatePlans;
import com.ixnobex.developer.idcard.model.PromoPlans;
import java.util.ArrayList;
import java.util.List;
import com.ixnobex.developer.idcard.Utility.SharedPreferenceCustom;
import com.ixnobex.developer.idcard.fragments.FragmentPhotoCrop;
import com.ixnobex.developer.idcard.fragments.FragmentPreviewPhoto;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.fragments.FragmentCheckout;
import com.ixnobex.developer.idcard.fragments.FragmentCommission;
import com.ixnobex.developer.idcard.fragments.FragmentFreeIdCards;
import com.ixnobex.developer.idcard.fragments.FragmentFreeIdCardsDescription;
import com.ixnobex.developer.idcard.fragments.FragmentPhoneVerify;
import com.ixnobex.developer.idcard.fragments.FragmentPromoCodeDetails;
import com.ixnobex.developer.idcard.fragments.FragmentRegistration;
import com.ixnobex.developer.idcard.priceLocking.ActivityPriceLock;
import com.ixnobex.developer.idcard.priceLocking.ActivityWebLock;
import com.ixnobex.developer.idcard.util.Tools;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts its activities fresh with Robolectric.buildActivity, but the backend and any
 * preferences a test leaves behind are shared, so tests that need a clean sign-in set the
 * preferences themselves first.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
    @BeforeClass
    public static void backend() {
        // Runs once before any test so every purchase, sign-in and card lookup below reaches the
        // same backend.
        InProcessBackend.ensureStarted();
    }

    @Test
    public void cardTabShowsBoughtCardAfterFirstRunIntro() throws Exception {
        // Buying first leaves a user whose card the card tab can load; the intro dialogs still
        // show because the first-run flag is not yet set.
        Accounts.buyCard("8085550701");
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible().get();
        clickThroughIntro();
        // The intro leaves this flag true; later tests set it up front so the card tab opens
        // without the six intro dialogs.
        assertTrue(IdCard.getpreferenceBoolean("show_pop_first_time_video"));
        assertEquals("LANI\nKAHALE", text(menu, R.id.name));
        assertTrue(text(menu, R.id.cardnumber).startsWith("#"));
        // A card bought now is expected to run out next year, so the expiry text must contain the
        // current year plus one.
        assertTrue(text(menu, R.id.expirydate).contains(String.valueOf(java.time.LocalDate.now().getYear() + 1)));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cardHolder).getVisibility());
        assertEquals(R.drawable.pendingapproval,
                shadowOf(((ImageView) menu.findViewById(R.id.expiredLogo)).getDrawable()).getCreatedFromResId());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // as on a device, the public Pictures folder lies under the external storage the FileProvider shares
        ShadowEnvironment.setExternalStorageDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Editing the photo goes through the intro again before the photo source chooser appears.
        shadowOf(menu).clickMenuItem(R.id.edit_action);
        clickThroughIntro();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        IntentForResult camera = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertTrue(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        // The camera result carries no data intent because the photo is written to the
        // EXTRA_OUTPUT location checked above.
        shadowOf(menu).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The assertion after each wait repeats its condition, so a wait that ends on its time
        // limit still fails the test at this point.
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentPhotoCrop, 3000);
        assertTrue(Accounts.current(menu) instanceof FragmentPhotoCrop);
        assertTrue(Tools.isUserValid());
    }

    @Test
    public void cardAnsweredUnauthorizedClearsSignInAndOpensPhoneVerification() throws Exception {
        // A token the backend will not accept makes the card request come back unauthorized, which
        // should wipe these three values.
        IdCard.setpreference("user_authentication_key", "not-a-token");
        // The user is stored by the phone number with a leading 1, the same form the backend
        // helpers below are given.
        IdCard.setpreference("user_email_adddress", "18085550702");
        IdCard.setpreferenceBoolean("user_having_id_card", true);
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible().get();
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentPhoneVerify, 10000);
        assertTrue(Accounts.current(menu) instanceof FragmentPhoneVerify);
        // "no-data" is the value these preferences hold when nobody is signed in; buyWithCode
        // writes it to force a fresh sign-in.
        assertEquals("no-data", IdCard.getpreference("user_authentication_key"));
        assertEquals("no-data", IdCard.getpreference("user_email_adddress"));
        assertFalse(IdCard.getpreferenceBoolean("user_having_id_card"));
    }

    /** The promotion-code path, paid: the complete screen clears the purchase data and returns to MainActivity. */
    @Test
    public void buyWithPromotionCodeThenCardTabShowsNewCard() throws Exception {
        ActivityMenu menu = buyWithCode("8085550703", "MAHALO50", true);
        assertTrue(Tools.isUserValid());
        Intent main = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // An empty promo_code_used shows the completed purchase cleared its saved promotion data.
        assertEquals("", new SharedPreferenceCustom(menu).getPreference("promo_code_used"));

        IdCard.setpreferenceBoolean("show_pop_first_time_video", true);
        ActivityMenu card = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible().get();
        // Waiting on a non-empty name means the card data has arrived from the backend before it
        // is compared.
        MainLooper.idleUntil(() -> text(card, R.id.name).length() > 0, 10000);
        assertEquals("LANI\nKAHALE", text(card, R.id.name));
    }

    /** A promotion code with more plans than the screen holds: the checked plan stays the one checked row as rows are reused. */
    @Test
    public void checkedPlanStaysOnItsOwnRowWhileRowsAreReused() throws Exception {
        List<PromoPlans> plans = plans(20, true);
        // -2 matches no plan id from plans() (ids run from 0 up), so the assertions only pass if
        // the click listener really fired.
        int[] chosen = {-2};
        AdaptorInflatePlans adaptor = new AdaptorInflatePlans(plans);
        adaptor.setOnPlanClick((id, name, description, newPrice, oldPrice, applied) -> chosen[0] = id);
        RecyclerView list = DiscountsTest.listOf(adaptor);
        DiscountsTest.row(list, 0).performClick();
        assertEquals(0, chosen[0]);
        // Scrolling to the far end and back forces rows to be recycled for other positions; after
        // each pass every visible row must show its radio checked exactly when it sits at adapter
        // position 0.
        for (int dy : new int[] {100000, -100000}) {
            list.scrollBy(0, dy);
            // Idling the main looper lets the layout pass that follows the scroll run before the
            // rows are inspected.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                assertEquals(list.getChildAdapterPosition(row) == 0,
                        ((RadioButton) row.findViewById(R.id.radio_button_plan_name)).isChecked());
            }
        }
        // Choosing a second plan has to uncheck the first, so only one row stays checked.
        DiscountsTest.row(list, 1).performClick();
        assertFalse(((RadioButton) DiscountsTest.row(list, 0).findViewById(R.id.radio_button_plan_name)).isChecked());
        assertEquals(1, chosen[0]);
    }

    /** A plan without an applied code shows its own name and price, also in a row reused from another plan. */
    @Test
    public void planWithoutAppliedCodeShowsItsOwnNameAndPrice() throws Exception {
        List<PromoPlans> plans = plans(20, true);
        // Plan 19 has original_price 19 and new_price 9.5 from plans(); with its code not applied
        // the price field must read $19.00 and the struck-through original price must be empty.
        plans.get(19).setCodeApplied(false);
        RecyclerView list = DiscountsTest.listOf(new AdaptorInflatePlans(plans));
        // Scrolling to the end places the last row in a recycled view that earlier showed an
        // applied-code plan.
        list.scrollBy(0, 100000);
        View last = DiscountsTest.row(list, 19);
        assertEquals("Plan 19", ((TextView) last.findViewById(R.id.radio_button_plan_name)).getText().toString());
        assertEquals("$19.00", ((TextView) last.findViewById(R.id.promo_code_applied_new_price)).getText().toString());
        assertEquals("", ((TextView) last.findViewById(R.id.promo_code_original_price)).getText().toString());
    }

    /**
     * Builds count plans where plan i has id i, name "Plan i", original price i and new price i/2,
     * e.g. i = 3 gives 3 and 1.5; all share the same applied flag.
     */
    private static List<PromoPlans> plans(int count, boolean applied) {
        List<PromoPlans> plans = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PromoPlans plan = new PromoPlans();
            plan.id = i;
            plan.name = "Plan " + i;
            plan.original_price = i;
            plan.new_price = i / 2.0;
            plan.setCodeApplied(applied);
            plans.add(plan);
        }
        return plans;
    }

    /** No promotion code, the monthly plan, billing unpaid; the registration form checks on the way. */
    @Test
    public void registrationChecksThenUnpaidMonthlyPlanIsDeclinedAndNoCard() throws Exception {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible().get();
        Accounts.toPurchaseChoice(menu, "8085550704", false);
        // The plan buttons only become visible once the plans are loaded, so the wait checks both
        // that the container exists and that it is shown.
        MainLooper.idleUntil(() -> menu.findViewById(R.id.button_container) != null
                && menu.findViewById(R.id.button_container).getVisibility() == View.VISIBLE, 10000);
        menu.findViewById(R.id.button_per_month).performClick();
        // Picking the monthly plan first shows a confirmation alert naming the price; OK leads to
        // the disclaimer screen.
        assertTrue(shownMessage().contains("$4.99 per month"));
        ok();
        MainLooper.idleUntil(() -> menu.findViewById(R.id.disclaimer_text) != null, 3000);
        assertTrue(text(menu, R.id.disclaimer_text).startsWith("You will be charged $4.99 per month"));
        menu.findViewById(R.id.continue_button).performClick();
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentRegistration, 3000);

        // The same continue button is clicked after each correction; the form keeps the user on
        // FragmentRegistration until every check passes.
        View next = menu.findViewById(R.id.registration_continue_button);
        next.performClick();
        // Field errors appear in this order: empty first name, badly formed email, confirm email
        // that differs, then gender and date of birth, which are reported by toast instead of a
        // field error.
        assertEquals(menu.getString(R.string.error_field_message), error(menu, R.id.first_name_edit_text));
        edit(menu, R.id.first_name_edit_text, "Lani");
        edit(menu, R.id.last_name_edit_text, "Kahale");
        edit(menu, R.id.email_edit_text, "lani@");
        next.performClick();
        assertEquals(menu.getString(R.string.email_requred_valid_email), error(menu, R.id.email_edit_text));
        edit(menu, R.id.email_edit_text, "lani@example.com");
        edit(menu, R.id.email_confirm_edit_text, "lani@example.org");
        next.performClick();
        assertEquals(menu.getString(R.string.email_miss_match), error(menu, R.id.email_confirm_edit_text));
        edit(menu, R.id.email_confirm_edit_text, "lani@example.com");
        next.performClick();
        assertEquals(menu.getString(R.string.gender_missing_text), ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.radio_male).performClick();
        next.performClick();
        assertEquals(menu.getString(R.string.dob_missing_text), ShadowToast.getTextOfLatestToast());
        assertTrue(Accounts.current(menu) instanceof FragmentRegistration);

        // fillRegistration completes the remaining fields, after which the screen shows the chosen
        // plan's name.
        Accounts.fillRegistration(menu);
        assertEquals("Monthly", text(menu, R.id.plan_name_text_view));
        // No thanks skips the photo upload and goes straight to checkout.
        menu.findViewById(R.id.no_thanks_button).performClick();
        Accounts.fillCheckout(menu);
        menu.findViewById(R.id.checkout_continue_button).performClick();
        // The backend's paid flag is off here, so the charge is declined and the user stays on
        // checkout without a valid card.
        MainLooper.idleUntil(() -> "Payment declined by the card issuer.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("Payment declined by the card issuer.", ShadowToast.getTextOfLatestToast());
        assertTrue(Accounts.current(menu) instanceof FragmentCheckout);
        assertFalse(Tools.isUserValid());
    }

    @Test
    public void paymentCardIsUpdated() throws Exception {
        Accounts.buyCard("8085550705");
        // The menu activity is opened straight on a screen chosen by the which_frag extra; the
        // drawer's Payment row and the failed-renewal prompt start the menu with this same value.
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMenu.class).putExtra("which_frag", 63)).setup().visible().get();
        menu.findViewById(R.id.tvedit).performClick();
        // A four-digit number is rejected before anything is sent, with the error set on the card
        // number field.
        edit(menu, R.id.card_number, "4111");
        menu.findViewById(R.id.update_button).performClick();
        assertEquals(menu.getString(R.string.enter_valid_card_details), error(menu, R.id.card_number));
        edit(menu, R.id.card_number, "5500000000000004");
        edit(menu, R.id.exp_month_edit_text, "11");
        edit(menu, R.id.exp_year_edit_text, "38");
        edit(menu, R.id.cvv_edit_text, "321");
        edit(menu, R.id.name_on_card_edit_text, "Lani Kahale");
        edit(menu, R.id.zip_code_edit_text, "96815");
        menu.findViewById(R.id.update_button).performClick();
        waitAlert();
        // The saved message names the last four digits of the number typed above, 5500000000000004
        // giving 0004.
        assertEquals("Your payment card ending in 0004 was saved.", shownMessage());
        ok();
        // The condition never holds, so this only lets posted work run for 50 ms before the
        // started activity is read.
        MainLooper.idleUntil(() -> false, 50);
        assertEquals(9, shadowOf(menu).getNextStartedActivity().getIntExtra("which_frag", 0));
    }

    @Test
    public void cancelMembershipFromDrawerIsStored() throws Exception {
        // This overload buys with the monthly plan button, so there is a renewing subscription to
        // cancel.
        Accounts.buyCard("8085550706", R.id.button_per_month);
        MainActivity main = openDrawer();
        clickRow(main, menuText(R.string.cancel_membership));
        waitAlert();
        assertEquals(main.getString(R.string.cancel_membership_pop_up_message), shownMessage());
        ok();
        // The result of the cancel request is only visible in the log, so the test waits for the
        // logged success and then checks the message text.
        MainLooper.idleUntil(() -> logged("onSuccess"), 10000);
        assertTrue(logged("Your membership will not renew"));

        // Cancelling a second time must be refused because the subscription is already cancelled.
        clickRow(main, menuText(R.string.cancel_membership));
        waitAlert();
        ok();
        MainLooper.idleUntil(() -> logged("There is no subscription to cancel."), 10000);
        assertTrue(logged("There is no subscription to cancel."));
    }

    /** The drawer's free iD card row and the commission row under its drop-down; a friend buys with the code. */
    @Test
    public void referralCodeSharedAndFriendsPurchaseListedAsCommission() throws Exception {
        Accounts.buyCard("8085550707");
        MainActivity main = openDrawer();
        clickRow(main, menuText(R.string.free_rides));
        Intent free = startedMenu(main);
        assertEquals(37, free.getIntExtra("which_frag", 0));
        ActivityMenu invites = Robolectric.buildActivity(ActivityMenu.class, free).setup().visible().get();
        MainLooper.idleUntil(() -> Accounts.current(invites) instanceof FragmentFreeIdCards && text(invites, R.id.referral_code_tv).length() > 0, 10000);
        // The copied code is compared in upper case, so the shown text may differ only in letter
        // case from what reaches the clipboard.
        String code = text(invites, R.id.referral_code_tv).toUpperCase();
        invites.findViewById(R.id.copy_text_view).performClick();
        assertEquals(code, ((ClipboardManager) invites.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // Registering a share target for plain text means the send action resolves to an app, so
        // the share intent is actually started.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        shadowOf(invites.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        invites.findViewById(R.id.send_invites).performClick();
        // The started intent is a chooser; the send intent with the invite text is carried inside
        // it under EXTRA_INTENT.
        Intent share = shadowOf(invites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        invites.findViewById(R.id.how_invites_work_tv).performClick();
        MainLooper.idleUntil(() -> Accounts.current(invites) instanceof FragmentFreeIdCardsDescription, 3000);
        assertTrue(Accounts.current(invites) instanceof FragmentFreeIdCardsDescription);

        // A second user buys with the first user's referral code and skips the photo, which should
        // credit the first user.
        buyWithCode("8085550708", code, false);
        // Signing back in as the referrer and opening the card tab loads that user again before
        // the drawer is read.
        Accounts.signIn("8085550707");
        IdCard.setpreferenceBoolean("show_pop_first_time_video", true);
        ActivityMenu card = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible().get();
        MainLooper.idleUntil(Tools::isUserValid, 10000);
        main = openDrawer();
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.menu_list);
        // The drop-down on the free iD card row inserts one sub-row, so the item count grows by
        // exactly one.
        int before = rows.getAdapter().getItemCount();
        View freeRow = row(main, menuText(R.string.free_rides));
        freeRow.findViewById(R.id.drop_down).performClick();
        assertEquals(before + 1, rows.getAdapter().getItemCount());
        // Sub-rows are shown indented by three spaces, so the row text must include them to match.
        clickRow(main, "   " + main.getString(R.string.commission));
        Intent commission = startedMenu(main);
        assertEquals(11, commission.getIntExtra("which_frag", 0));
        ActivityMenu history = Robolectric.buildActivity(ActivityMenu.class, commission).setup().visible().get();
        MainLooper.idleUntil(() -> Accounts.current(history) instanceof FragmentCommission
                && ((RecyclerView) history.findViewById(R.id.commission_recycler)).getAdapter().getItemCount() > 0, 10000);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.commission_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        // Drawing lays out the list so its first child exists before its name is read.
        draw(history);
        assertEquals("LANI KAHALE", ((TextView) list.getChildAt(0).findViewById(R.id.commission_name)).getText().toString());
    }

    /** Nothing in the app opens the price lock: it is started as its manifest entry allows, with no extras. */
    @Test
    public void priceLockOpensLockPageOfChosenPlan() throws Exception {
        // Only the class name is set, with no extras and no component built from a context.
        ActivityPriceLock lock = Robolectric.buildActivity(ActivityPriceLock.class,
                new Intent().setClassName("com.ixnobex.developer.idcard", ActivityPriceLock.class.getName())).setup().get();
        View buttons = lock.findViewById(R.id.button_container);
        // The plan buttons are waited on because they become visible only after the plans load.
        MainLooper.idleUntil(() -> buttons.getVisibility() == View.VISIBLE, 10000);
        Button year = (Button) lock.findViewById(R.id.button_per_year);
        assertEquals("Yearly", ((Button) lock.findViewById(R.id.button_per_month)).getText().toString());
        assertEquals("Monthly", year.getText().toString());
        year.performClick();
        Intent web = shadowOf(lock).getNextStartedActivity();
        assertEquals(ActivityWebLock.class.getName(), web.getComponent().getClassName());

        ActivityWebLock page = Robolectric.buildActivity(ActivityWebLock.class, web).setup().get();
        WebView view = (WebView) page.findViewById(R.id.web_view);
        // The web page is loaded for the chosen plan, with the user's token and phone sent as
        // extra HTTP headers.
        assertEquals("https://www.vendor.example/app/lock-price/?plan_id=18", shadowOf(view).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        assertTrue(headers.containsKey("X-User-Token") && headers.containsKey("X-User-Phone"));
    }

    /** A lapsed yearly card is drawn expired; renew, the yearly plan, the prefilled form, checkout paid: valid again. */
    @Test
    public void expiredCardIsRenewedFromCardTab() throws Exception {
        Accounts.buyCard("8085550709");
        // The backend's card for this user is switched to the state the card tab draws as expired;
        // the other combination further down draws it blocked.
        InProcessBackend.setCard("18085550709", true, false);
        IdCard.setpreferenceBoolean("show_pop_first_time_video", true);
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible().get();
        MainLooper.idleUntil(() -> text(menu, R.id.name).length() > 0, 10000);
        assertTrue(text(menu, R.id.expirydate).startsWith(menu.getString(R.string.expired)));
        assertEquals(android.graphics.Color.RED, ((TextView) menu.findViewById(R.id.expirydate)).getCurrentTextColor());
        // The expired card hides the red and green buttons and the user is no longer valid.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.buttons_container_red_green).getVisibility());
        assertFalse(Tools.isUserValid());
        // For this yearly card no automatic renewal is started, unlike the monthly case in the
        // next test.
        assertFalse(IdCard.getpreferenceBoolean("auto_renewal_in_progress"));

        menu.findViewById(R.id.renew_button).performClick();
        waitAlert();
        // The negative answer on the renew alert leads on to the plan choice that the next step
        // expects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Accounts.choosePlan(menu, R.id.button_per_year);
        // The registration form comes prefilled from the earlier purchase, first name in upper
        // case.
        assertEquals("LANI", text(menu, R.id.first_name_edit_text));
        assertEquals("lani18085550709@example.com", text(menu, R.id.email_edit_text));
        Accounts.fillRegistration(menu);
        Accounts.fillCheckout(menu);
        // Paid is switched on only for this checkout and switched off in finally, because the flag
        // is shared and other tests expect unpaid charges to be declined.
        InProcessBackend.setPaid(true);
        // Clearing toasts keeps an older success toast from satisfying the wait below.
        ShadowToast.reset();
        try {
            menu.findViewById(R.id.checkout_continue_button).performClick();
            MainLooper.idleUntil(() -> menu.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()), 15000);
        } finally {
            InProcessBackend.setPaid(false);
        }
        ok();

        ActivityMenu card = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible().get();
        MainLooper.idleUntil(() -> text(card, R.id.name).length() > 0, 10000);
        // The expiry text is passed as the failure message so a wrong year shows what was drawn.
        assertTrue(text(card, R.id.expirydate), text(card, R.id.expirydate).contains(String.valueOf(java.time.LocalDate.now().getYear() + 1)));
        assertTrue(Tools.isUserValid());
        assertEquals(View.VISIBLE, card.findViewById(R.id.buttons_container_red_green).getVisibility());
    }

    /** A lapsed monthly card whose charge fails prompts for the payment card and adds the drawer's Payment row; a blocked card. */
    @Test
    public void failedRenewalChargePromptsForPaymentCardAndBlockedCardIsDrawn() throws Exception {
        Accounts.buyCard("8085550710", R.id.button_per_month);
        InProcessBackend.setCard("18085550710", true, false);
        IdCard.setpreferenceBoolean("show_pop_first_time_video", true);
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible().get();
        // Opening a lapsed monthly card tries to renew it; the failed charge shows an alert asking
        // to edit the payment card.
        waitAlert();
        assertEquals(menu.getString(R.string.card_edit_string), shownMessage());
        ok();
        MainLooper.idleUntil(() -> false, 50);
        // OK on that alert opens the payment card screen, the same which_frag value as
        // paymentCardIsUpdated uses.
        assertEquals(63, startedMenu(menu).getIntExtra("which_frag", 0));
        // The renewal attempt is remembered in preferences, which also adds the Payment row opened
        // next from the drawer.
        assertTrue(IdCard.getpreferenceBoolean("auto_renewal_in_progress"));

        MainActivity main = openDrawer();
        clickRow(main, menuText(R.string.payment_tab));
        assertEquals(63, startedMenu(main).getIntExtra("which_frag", 0));

        // With the flags the other way round the card tab draws the card as blocked, with the
        // blocked image in place of the photo.
        InProcessBackend.setCard("18085550710", false, true);
        ActivityMenu card = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible().get();
        MainLooper.idleUntil(() -> text(card, R.id.expirydate).equals("CARD BLOCKED"), 10000);
        assertEquals("CARD BLOCKED", text(card, R.id.expirydate));
        assertEquals(R.drawable.blocked, shadowOf(((ImageView) card.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());
    }

    /** Signs in from the card tab, answers yes to the promotion code, and buys the first plan it offers, paid. */
    private static ActivityMenu buyWithCode(String phone, String code, boolean photo) throws Exception {
        // Resetting the token forces the card tab through sign-in for the given phone number.
        IdCard.setpreference("user_authentication_key", "no-data");
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible().get();
        // The last argument answers yes to having a promotion code, which opens the code field
        // filled in next.
        Accounts.toPurchaseChoice(menu, phone, true);
        edit(menu, R.id.promotion_code_edit_text, code);
        menu.findViewById(R.id.continue_button).performClick();
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentPromoCodeDetails, 10000);
        RecyclerView plans = (RecyclerView) menu.findViewById(R.id.recycler_view_plans);
        // Drawing before and after the click lays out the plan rows so the first row exists and
        // then shows its checked state.
        draw(menu);
        plans.getChildAt(0).performClick();
        draw(menu);
        menu.findViewById(R.id.continue_button).performClick();
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentRegistration, 3000);
        Accounts.fillRegistration(menu);
        if (photo) {
            uploadPhotoFromGallery(menu);
        } else {
            menu.findViewById(R.id.no_thanks_button).performClick();
        }
        Accounts.fillCheckout(menu);
        InProcessBackend.setPaid(true);
        try {
            menu.findViewById(R.id.checkout_continue_button).performClick();
            // Success is judged by the user becoming valid rather than by a toast; paid is
            // switched off again in finally as in the renewal test.
            MainLooper.idleUntil(Tools::isUserValid, 15000);
        } finally {
            InProcessBackend.setPaid(false);
        }
        ok();
        // A short fixed pause lets the activity start that follows OK be recorded before the
        // caller reads it.
        MainLooper.idleUntil(() -> false, 200);
        return menu;
    }

    /** OK on each of the six intro texts (support AlertDialogs). */
    private static void clickThroughIntro() throws InterruptedException {
        // Each intro dialog appears only after the previous one is answered, so every step waits
        // for a showing AlertDialog and then pauses 50 ms.
        for (int step = 1; step <= 6; step++) {
            MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 10000);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            MainLooper.idleUntil(() -> false, 50);
        }
    }

    /** On FragmentPhotoUpload: gallery, crop (turned once), preview, continue. */
    private static void uploadPhotoFromGallery(ActivityMenu menu) throws Exception {
        // Permissions are granted up front so the chooser does not stop for a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        menu.findViewById(R.id.upload_photo_button).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the photo source chooser is the gallery.
        chooser.getListView().performItemClick(null, 1, 1);
        IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        // A blank 300 by 400 PNG in the cache folder stands in as the picked picture, returned as
        // the result's data URI.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentPhotoCrop, 3000);
        draw(menu);
        // One rotation between two draws runs the crop screen's rotate path before sending.
        menu.findViewById(R.id.rotateRight).performClick();
        draw(menu);
        menu.findViewById(R.id.sendBtn).performClick();
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentPreviewPhoto, 3000);
        // The preview shows the photo next to the registered name before continuing to checkout.
        assertEquals("LANI\nKAHALE", text(menu, R.id.name));
        assertTrue(((ImageView) menu.findViewById(R.id.photo)).getDrawable() != null);
        menu.findViewById(R.id.Continue_button_Preview).performClick();
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentCheckout, 3000);
    }

    private static MainActivity openDrawer() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        MainLooper.idleUntil(() -> false, 200);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(0).performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        MainLooper.idleUntil(() -> {
            draw(main);
            return drawer.isDrawerOpen(Gravity.START);
        }, 3000);
        return main;
    }

    /** The last ActivityMenu the activity started (it may start others, such as ads, meanwhile). */
    private static Intent startedMenu(Activity activity) {
        Intent found = null;
        // Drains every started intent, keeping the last one aimed at ActivityMenu; returns null
        // when there is none, and later calls see only intents started afterwards.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ActivityMenu.class.getName())) {
                found = i;
            }
        }
        return found;
    }

    private static String menuText(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The drawer row showing this text, scrolled into view. */
    private static View row(MainActivity main, String title) throws InterruptedException {
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.menu_list);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            draw(main);
            for (int c = 0; c < rows.getChildCount(); c++) {
                View v = rows.getChildAt(c);
                if (((TextView) v.findViewById(R.id.tvMenuItem)).getText().toString().equals(title)) {
                    return v;
                }
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    private static void clickRow(MainActivity main, String title) throws InterruptedException {
        row(main, title).performClick();
        // Clicks run work on the main looper, so a 300 ms pause lets the started intent or dialog
        // appear.
        MainLooper.idleUntil(() -> false, 300);
    }

    /**
     * Measures, lays out and draws the whole window at 480 by 800 onto a bitmap, which makes
     * RecyclerViews create and bind their child rows in the test runner.
     */
    private static void draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        screen.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Searches every captured log message for the given text; entries with no message are skipped.
     */
    private static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static void waitAlert() throws InterruptedException {
        // Waits up to ten seconds for the latest alert dialog to exist and be showing.
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String shownMessage() {
        // Returns the message of the latest alert dialog; it assumes one has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void edit(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Returns null when the field shows no error, otherwise the error text.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }
}
