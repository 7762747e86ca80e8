/*
 * Drives the app's screens under Robolectric and checks what they show and which intents they
 * start, covering the rewards catalogue, winners list, info screens, hourly ad fetch and ad timer,
 * and the check-in scratch game with its feedback. Most tests start from MainActivity, click a
 * drawer row, take the intent that row started and open it in its host activity. The static field
 * last holds the one host currently resumed: open pauses it before building the next, and
 * pauseLast pauses and clears it after each test. Asynchronous loading is waited out with
 * MainLooper.idleUntil, either until a condition holds or, with a never-true condition, for a
 * fixed time.
 */
package com.ixnobex.developer.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.fragments.FragmentFeedback;
import com.ixnobex.developer.idcard.fragments.FrgmentAboutUs;
import com.ixnobex.developer.idcard.model.Reward;
import com.ixnobex.developer.idcard.receiver.AdsReceiver;
import com.ixnobex.developer.idcard.services.AddServices;
import com.ixnobex.developer.idcard.ui.ScratchViewLib.WScratchView;
import com.ixnobex.developer.idcard.util.Const;
import java.util.Collections;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /**
     * Runs once before any test in the class, so every screen that waits for loaded data finds the
     * in-process backend already started.
     */
    @BeforeClass
    public static void backend() {
        InProcessBackend.ensureStarted();
    }

    /**
     * Controller of the most recently opened host, or null when none is open; it is shared by
     * every test, which is why pauseLast clears it.
     */
    private static ActivityController<? extends Activity> last;

    /** Opens a host activity, pausing the one before it as the system would, so one ad timer runs at a time. */
    private static <T extends Activity> T open(Class<T> host, Intent intent) {
        // Pausing first means the earlier host is no longer resumed when the new one is set up.
        if (last != null) {
            last.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(host, intent).setup().visible();
        last = controller;
        return controller.get();
    }

    /**
     * Pauses the last host and nulls the field, so the first open of the next test does not pause
     * an activity left over from this one.
     */
    @After
    public void pauseLast() {
        if (last != null) {
            last.pause();
            last = null;
        }
    }

    /**
     * The condition is never true, so this is a plain wait of up to 200 for work posted while
     * MainActivity was set up.
     */
    private static MainActivity main() throws InterruptedException {
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainLooper.idleUntil(() -> false, 200);
        return main;
    }

    /** Clicks the drawer row with this title and returns the activity it starts. */
    private static Intent drawerRow(Activity host, String title) throws InterruptedException {
        // The list is laid out before the search because a RecyclerView creates row views only
        // during layout; before that, find would see no rows.
        RecyclerView rows = (RecyclerView) host.findViewById(R.id.menu_list);
        View row = find(laidOut(rows), title);
        assertNotNull("drawer row " + title, row);
        // find returns the TextView holding the title, so this climbs to the list's direct child,
        // the row itself; performClick on the TextView would run only that view's own listener.
        while (!(row.getParent() == rows)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Gives the click's handler up to 300 to start its activity before the started intent is
        // taken.
        MainLooper.idleUntil(() -> false, 300);
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Gives the list a fixed 480 by 3000 size and lays it out, so rows further down are also bound
     * and findViewHolderForAdapterPosition can return them.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose trimmed text equals the given text, so " Rewards " matches "Rewards"; it returns null
     * when nothing matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Registers a placeholder activity so an implicit intent with this action and a data URI of
     * this scheme resolves in the shadow package manager. The class name is action plus scheme, so
     * each pair gets its own component; for example ACTION_DIAL with "tel" gives
     * "android.intent.action.DIALtel".
     */
    private static void handles(String action, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName app = new ComponentName("com.example.handler", action + scheme);
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // An implicit startActivity only matches filters that list CATEGORY_DEFAULT, so without it
        // the filter would never be chosen.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void rewardsRowShowsCatalogueAndARewardOpensItsPage() throws Exception {
        // A member with no check-ins yet, so both the list header and the reward page show 0
        // points.
        ActivityReward reward = rewardPage("0");
        assertEquals("Surfboard rental day", ((TextView) reward.findViewById(R.id.txt_reward_name)).getText().toString());
        assertEquals("0", ((TextView) reward.findViewById(R.id.txt_my_points)).getText().toString());
    }

    /** The drawer's Rewards row, its header's points, and the page a reward's row opens. */
    private static ActivityReward rewardPage(String points) throws InterruptedException {
        MainActivity main = main();
        Intent tab = drawerRow(main, "Rewards");
        // The Rewards row opens MainActivity again with tab_con set to 0, checked before that
        // intent is opened.
        assertEquals(0, tab.getIntExtra("tab_con", -1));
        MainActivity rewards = open(MainActivity.class, tab);
        RecyclerView list = (RecyclerView) rewards.findViewById(R.id.discount_list);
        // The catalogue arrives asynchronously, so this waits up to 10000 for the adapter to be
        // set before counting rows.
        MainLooper.idleUntil(() -> list.getAdapter() != null, 10000);
        assertEquals(5, list.getAdapter().getItemCount()); // header, three rewards, footer
        View header = laidOut(list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(points, ((TextView) header.findViewById(R.id.txt_rewards_points)).getText().toString());
        // Position 0 is the header, so position 2 is the second of the three rewards, the one
        // expected to be the surfboard rental day.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent page = shadowOf(rewards).getNextStartedActivity();
        assertEquals(ActivityReward.class.getName(), page.getComponent().getClassName());
        assertEquals("Surfboard rental day", ((Reward) page.getSerializableExtra("data")).getName());
        // Built directly, not through open, so it is not stored in last and pauseLast leaves it
        // alone.
        return Robolectric.buildActivity(ActivityReward.class, page).setup().get();
    }

    @Test
    public void winnersRowListsWinnersNewestFirst() throws Exception {
        Intent open = drawerRow(main(), "Winners");
        // The Winners row starts ActivityMenu with which_frag 85.
        assertEquals(85, open.getIntExtra("which_frag", 0));
        ActivityMenu menu = open(ActivityMenu.class, open);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler_view_winners);
        // Waits up to 10000 until all three winners are loaded, not just until an adapter exists.
        MainLooper.idleUntil(() -> list.getAdapter().getItemCount() == 3, 10000);
        View first = laidOut(list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("KEOLA K.", ((TextView) first.findViewById(R.id.winner_name)).getText().toString());
        assertEquals("Surfboard rental day", ((TextView) first.findViewById(R.id.winner_prize)).getText().toString());
        // The fetched list is also cached in the winners_json preference; a winner other than the
        // first row's is checked there.
        assertTrue(IdCard.getpreference("winners_json").contains("Malia P."));
    }

    @Test
    public void infoScreensShowTheirTextsAndDialMailOrOpenTheirPages() throws Exception {
        // Handlers are registered before any screen opens, so the dial, mail and web intents below
        // all resolve.
        handles(Intent.ACTION_DIAL, "tel");
        handles(Intent.ACTION_SENDTO, "mailto");
        handles(Intent.ACTION_VIEW, "https");
        MainActivity main = main();

        Intent about = drawerRow(main, "About us");
        assertEquals(2, about.getIntExtra("which_frag", 0));
        ActivityMenu aboutUs = open(ActivityMenu.class, about);
        assertTrue(aboutUs.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof FrgmentAboutUs);
        assertEquals(View.GONE, aboutUs.findViewById(R.id.textView2).getVisibility()); // English device

        // Every row is clicked from the same MainActivity, and each screen's heading is compared
        // with the localized title that title maps the row to.
        String[][] screens = { // drawer row, view clicked, action, data, mail address
            {"Contact us", "contactPhone", Intent.ACTION_DIAL, "tel:555-555-0142", null},
            {"Contact us", "contactMail", Intent.ACTION_SENDTO, "mailto:", "support@example.com"},
            {"Contact us", "contactWeb", Intent.ACTION_VIEW, "https://www.example.com/contact", null},
            {"Follow us / Like us", "followFacebook", Intent.ACTION_VIEW, "https://facebook.example.com/idcard", null},
            {"Free advertising", "contactPhone", Intent.ACTION_DIAL, "tel:555-555-0100", null},
            {"Free advertising", "contactMail", Intent.ACTION_SENDTO, "mailto:", "contact@mail.example"},
            {"Fun riser", "contactPhone", Intent.ACTION_DIAL, "tel:555-010-0199", null},
            {"Fun riser", "contactMail", Intent.ACTION_SENDTO, "mailto:", "info@cardservice.example"},
        };
        for (String[] s : screens) {
            Intent open = drawerRow(main, main.getString(title(s[0])));
            ActivityMenu screen = open(ActivityMenu.class, open);
            assertEquals(main.getString(title(s[0])), ((TextView) screen.findViewById(R.id.textHeading)).getText().toString());
            // The clicked view's id is looked up by its resource name in the app's package, so the
            // table can name views as strings.
            screen.findViewById(screen.getResources().getIdentifier(s[1], "id", screen.getPackageName())).performClick();
            Intent sent = shadowOf(screen).getNextStartedActivity();
            assertEquals(s[0] + " " + s[1], s[2], sent.getAction());
            assertEquals(s[3], sent.getDataString());
            if (s[4] != null) {
                // For mail the data is a bare mailto: and the address travels as the first entry
                // of EXTRA_EMAIL.
                assertEquals(s[4], sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            }
        }
    }

    /**
     * Maps a row's English name to its string resource; the default branch covers "Fun riser" and
     * any other text.
     */
    private static int title(String row) {
        switch (row) {
            case "Contact us": return R.string.contact_us;
            case "Follow us / Like us": return R.string.follow_us_like_us;
            case "Free advertising": return R.string.free_advertising;
            default: return R.string.fun_riser;
        }
    }

    /** The top task, as the system reports it to IdCard.isAppInForeground. */
    private static void onTop(Class<?> activity) {
        // A single task whose top activity is the given one; setTasks replaces the whole list, and
        // the test that needs no task in front passes an empty list instead.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Splash's hourly alarm reaches AdsReceiver, which fetches ads.json; returns once ads are there. */
    private static void hourlyAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class, StartApp.launcherIntent()).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent fired = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (saved.getComponent() != null && saved.getComponent().getClassName().equals(AdsReceiver.class.getName())) {
                assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
                fired = saved;
            }
        }
        assertNotNull(fired);
        new AdsReceiver().onReceive(app, fired);
        MainLooper.idleUntil(() -> false, 1500);
    }

    @Test
    public void hourlyAlarmFetchesAdsAndTheTimerShowsOneWhileTheAppIsInFront() throws Exception {
        handles(Intent.ACTION_VIEW, "https");
        hourlyAlarm();
        MainActivity main = main();
        onTop(MainActivity.class);
        AdvertisementService.getInstance(main).run(); // the timer MainActivity.onResume started
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(ActvityAds.class.getName(), ad.getComponent().getClassName());
        // The fetched ad is an image ad whose link extra starts with the test https address, which
        // handles made resolvable.
        assertEquals("image", ad.getStringExtra("addType"));
        assertTrue(ad.getStringExtra("link").startsWith("https://www.example.com/"));

        ActvityAds shown = Robolectric.buildActivity(ActvityAds.class, ad).setup().get();
        ImageView image = (ImageView) shown.findViewById(R.id.adImage);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // Reset first, so the check after the click proves the click itself set USE_CLICK.
        Const.USE_CLICK = false;
        image.performClick();
        assertTrue(Const.USE_CLICK);
        assertEquals(ad.getStringExtra("link"), shadowOf(shown).getNextStartedActivity().getDataString());
        // Opening the ad's link also finishes the ad screen.
        assertTrue(shown.isFinishing());

        // ActivityHome which_frag 105 shows the last ad again
        ActivityHome home = open(ActivityHome.class, new Intent(main, ActivityHome.class).putExtra("which_frag", 105));
        Intent again = shadowOf(home).getNextStartedActivity();
        // ActivityHome may start other activities before the ad, so intents are taken off the
        // queue until the ad's intent is found.
        while (!again.getComponent().getClassName().equals(ActvityAds.class.getName())) {
            again = shadowOf(home).getNextStartedActivity();
        }
        // The replayed ad carries from_home_timer_icon set to true, and it again shows its image
        // as a BitmapDrawable.
        assertTrue(again.getBooleanExtra("from_home_timer_icon", false));
        ActvityAds replay = Robolectric.buildActivity(ActvityAds.class, again).setup().get();
        assertTrue(((ImageView) replay.findViewById(R.id.adImage)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void adsWaitWhileDisabledOrWhileTheAppIsBehindOrAnAdIsOnTop() throws Exception {
        hourlyAlarm();
        // Built directly rather than through open so the controller stays at hand for pause and
        // resume; it is still stored in last so pauseLast pauses it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible();
        last = controller;
        MainActivity main = controller.get();
        AdvertisementService service = AdvertisementService.getInstance(main);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the location and storage permission requests
        }

        // With no task in front the timer run must start nothing; with the ad screen itself on top
        // it must also start nothing.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        service.run();
        assertNull(shadowOf(main).getNextStartedActivity());
        onTop(ActvityAds.class);
        service.run();
        assertNull(shadowOf(main).getNextStartedActivity());

        onTop(MainActivity.class);
        // The flag is changed between pause and resume with MainActivity on top: while set, a
        // timer run starts nothing, and once cleared the same run starts an activity.
        controller.pause();
        AdvertisementService.setAdsDisabled(true);
        controller.resume();
        service.run();
        assertNull(shadowOf(main).getNextStartedActivity());

        controller.pause();
        AdvertisementService.setAdsDisabled(false);
        controller.resume();
        service.run();
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void adServiceTimerOpensTheAdOnceWhileTheAppIsInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the service and waits up to 1500 for its start-up work before the timer runs.
        AddServices ads = Robolectric.buildService(AddServices.class).create().get();
        MainLooper.idleUntil(() -> false, 1500);
        onTop(MainActivity.class);
        Const.USE_CLICK = false;
        // A single timer run with MainActivity on top must start the ad screen from the
        // application, and exactly once, as the second null read shows.
        ads.new AdsTimer().run();
        assertEquals(ActvityAds.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void checkInPlaysScratchAndWinWhereEverySecondVisitWinsTheLocationsPrizeThenFeedbackAndPoints() throws Exception {
        // Buys a card for this number so the card tab has a member to check in; the same PIN is
        // then used for two visits in a row.
        Accounts.buyCard("8085550990");
        ActivityMenu lost = scratchAfterCheckIn("4821");
        assertEquals(lost.getString(R.string.winner_no), text(lost, R.id.winner_or_not));
        assertEquals(lost.getString(R.string.better_luck_nexxt_time), text(lost, R.id.won_prize_desc));
        assertEquals(lost.getString(R.string.ok), text(lost, R.id.ok_or_redeem));
        lost.findViewById(R.id.ok_or_redeem).performClick();
        // After OK on a lost round the feedback screen follows with two questions.
        feedbackQuestions(lost, 2);

        ActivityMenu won = scratchAfterCheckIn("4821");
        assertEquals(won.getString(R.string.winner_yes), text(won, R.id.winner_or_not));
        assertEquals("Free shave ice with ice cream", text(won, R.id.won_prize_desc));
        assertEquals(won.getString(R.string.redeem), text(won, R.id.ok_or_redeem));
        won.findViewById(R.id.ok_or_redeem).performClick();
        // Redeem on a won round shows an alert whose message is contact_user; its positive button
        // leads on to the same two-question feedback.
        android.app.AlertDialog mahalo = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(won.getString(R.string.contact_user), shadowOf(mahalo).getMessage().toString());
        mahalo.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        feedbackQuestions(won, 2);

        // each visit earns the seed's 10 points, which the member's rewards show
        assertEquals("20", text(rewardPage("20"), R.id.txt_my_points));
    }

    @Test
    public void checkInAnsweredAfterTheMemberLeftTheKeypadStillCounts() throws Exception {
        // The PIN is typed and the card screen is then paused, stopped and destroyed at once;
        // after a wait of up to 3000 the member's points show 10, so the check-in completed
        // without the screen.
        Accounts.buyCard("8085550991");
        ActivityController<ActivityMenu> card = Robolectric.buildActivity(ActivityMenu.class, Accounts.cardTab()).setup().visible();
        ActivityMenu menu = card.get();
        MainLooper.idleUntil(() -> menu.findViewById(R.id.buttons_container_red_green) != null, 10000);
        menu.findViewById(R.id.buttons_container_red_green).performClick();
        MainLooper.idleUntil(() -> menu.findViewById(R.id.numberOne) != null, 3000);
        for (int key : new int[] {R.id.numberFour, R.id.numberEight, R.id.numberTwo, R.id.numberOne}) {
            menu.findViewById(key).performClick();
        }
        card.pause().stop().destroy();
        MainLooper.idleUntil(() -> false, 3000);
        assertEquals("10", text(rewardPage("10"), R.id.txt_my_points));
    }

    @Test
    public void feedbackShownAgainFromTheBackStackListsEachQuestionOnce() throws Exception {
        // which_frag 15 with location_pin 1501 opens ActivityMenu on the feedback screen directly,
        // without a check-in.
        ActivityMenu menu = open(ActivityMenu.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMenu.class)
                .putExtra("which_frag", 15).putExtra("location_pin", 1501));
        feedbackQuestions(menu, 2);
        // Replacing feedback with About us on the back stack and popping it back recreates the
        // feedback view; the second count must still be 2, not 4.
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new FrgmentAboutUs()).addToBackStack(null).commit();
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FrgmentAboutUs, 3000);
        menu.getSupportFragmentManager().popBackStack();
        MainLooper.idleUntil(() -> menu.findViewById(R.id.continue_button) != null
                && menu.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE, 10000);
        feedbackQuestions(menu, 2);
    }

    /** The card screen's check-in, the business PIN, a ball, then a finger across the scratch pad. */
    private static ActivityMenu scratchAfterCheckIn(String pin) throws InterruptedException {
        ActivityMenu menu = open(ActivityMenu.class, Accounts.cardTab());
        MainLooper.idleUntil(() -> menu.findViewById(R.id.buttons_container_red_green) != null, 10000);
        menu.findViewById(R.id.buttons_container_red_green).performClick();
        MainLooper.idleUntil(() -> menu.findViewById(R.id.numberOne) != null, 3000);
        // Indexed by digit, so c - '0' picks the key: '4' gives index 4, numberFour, and "4821"
        // presses four, eight, two, one.
        int[] keys = {R.id.numberZero, R.id.numberOne, R.id.numberTwo, R.id.numberThree, R.id.numberFour, R.id.numberFive,
                R.id.numberSix, R.id.numberSeven, R.id.numberEight, R.id.numberNine};
        for (char c : pin.toCharArray()) {
            menu.findViewById(keys[c - '0']).performClick();
        }
        // The ball and the pad appear through animations, which only advance while the window is
        // drawn, hence drawUntil and not a plain wait.
        drawUntil(menu, () -> menu.findViewById(R.id.second_ball_container) != null);
        menu.findViewById(R.id.second_ball_container).performClick();
        WScratchView pad = (WScratchView) menu.findViewById(R.id.scratch_completed_scratch_view);
        drawUntil(menu, () -> pad.isShown() && pad.getHeight() > 100);
        assertTrue(pad.isShown() && pad.getHeight() > 100);
        // The OK or Redeem button stays invisible until the pad has been scratched.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.ok_or_redeem).getVisibility());
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down at the top-left corner, zigzags across the full width every 20
        // pixels down, and lifts at the bottom. A pad 300 high gets rows at y = 0, 20, up to 300,
        // that is 16 rows and 32 moves.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= pad.getHeight(); y += 20) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, pad.getWidth(), y, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, pad.getHeight(), 0));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ok_or_redeem).getVisibility());
        return menu;
    }

    /**
     * Waits until the current fragment is FragmentFeedback and its question list is filled, then
     * asserts the exact count, so duplicated questions fail.
     */
    private static void feedbackQuestions(ActivityMenu menu, int count) throws InterruptedException {
        MainLooper.idleUntil(() -> Accounts.current(menu) instanceof FragmentFeedback, 3000);
        RecyclerView questions = (RecyclerView) menu.findViewById(R.id.recycler_view_feedback_questions);
        MainLooper.idleUntil(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() > 0, 10000);
        assertEquals(count, questions.getAdapter().getItemCount());
    }

    /** Animations run only while the window is drawn. */
    private static void drawUntil(Activity activity, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Off-screen 480 by 800 canvas that the decor view is drawn into; nothing is displayed.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        View window = activity.getWindow().getDecorView();
        // Each poll measures, lays out and draws the whole window before checking the condition,
        // giving up after 30000.
        MainLooper.idleUntil(() -> {
            window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 480, 800);
            // the frame time a real frame would give the views' animations
            org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(window, "mAttachInfo"),
                    "mDrawingTime", android.os.SystemClock.uptimeMillis());
            window.draw(canvas);
            return condition.getAsBoolean();
        }, 30000);
    }

    /**
     * Reads the text of the view with this id, which must be a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
