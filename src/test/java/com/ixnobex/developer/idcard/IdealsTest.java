/*
 * Runs the iDeals features end to end under Robolectric against the in-process backend: the push
 * tap that leads to the iDeals screen, the socket token restart, the list of nearby deals, the
 * deal page's buttons and favourite toggle, PIN redemption that leads to feedback, and the
 * location alarm that refreshes the deal badges. Most tests first call member(), which gets a
 * card-holding account and a connected socket, then build activities and step the paused main
 * looper with MainLooper.idleUntil until the backend's answers arrive. The static bought flag is
 * shared by every test in the class, so only the first member() call buys the card and later calls
 * sign in. The method run after each test ends forced server errors and drops the socket, so one
 * test's socket or failing path does not carry into the next.
 */
package com.ixnobex.developer.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.receiver.UserLocationReceivers;
import com.ixnobex.developer.idcard.services.SocketTokenService;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdealsTest {
    /**
     * Starts the backend once, before any test in the class runs; ensureStarted does nothing if
     * the backend is already up.
     */
    @BeforeClass
    public static void backend() {
        InProcessBackend.ensureStarted();
    }

    @After
    public void closeSocket() {
        // Runs after every test, including failed ones: it ends forced 500 answers and has IdCard
        // let go of its socket callbacks and socket, so the next member() connects afresh.
        InProcessBackend.setFailing(null);
        IdCard.setSocketCallBacks(null);
        IdCard.removeSocketReference();
    }

    @Test
    public void pushTapOpensIdealsScreenWhichTurnsAwayNonMembersWithoutMinusOneBadge() throws Exception {
        // With the push_notification extra, MainActivity is expected to forward at once to
        // ActivityHome, with which_frag 104 and is_push set, as the three asserts below check.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("push_notification", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        Intent toIdeals = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), toIdeals.getComponent().getClassName());
        assertEquals(104, toIdeals.getIntExtra("which_frag", 0));
        assertTrue(toIdeals.getBooleanExtra("is_push", false));

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, toIdeals).setup().visible().get();
        // The condition is never true, so this only runs the looper for the full 200 ms, long
        // enough for the screen's delayed work and the not-authorized dialog to appear.
        MainLooper.idleUntil(() -> false, 200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.not_authorized_feature), shadowOf(dialog).getMessage().toString());
        // No one is signed in here, so no deal count has been stored, and the badge must not show
        // that state as a literal -1.
        assertFalse(((TextView) home.findViewById(R.id.badgeTextViewIdeals)).getText().toString().equals("-1"));
    }

    @Test
    public void invalidSocketTokenRestartsTokenService() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A malformed token is stored, so the socket connection that socketSetUp makes should fail
        // and the app should start SocketTokenService to fetch a new one.
        IdCard.setpreference("socket_api_token", "not-a-token");
        IdCard.AppInstance.socketSetUp();
        // peekNextStartedService leaves the intent in the queue, so getNextStartedService below
        // still reads it.
        MainLooper.idleUntil(() -> app.peekNextStartedService() != null, 15000);
        Intent started = app.getNextStartedService();
        assertNotNull(started);
        assertEquals(SocketTokenService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void idealsTabListsNearbyDealsFromTheSocket() throws Exception {
        member();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The fourth tab indicator is tapped. The HostTabs shadows make the framework place the
        // indicators inside the TabWidget, so getChildAt finds them, and the tap should start
        // ActivityHome with which_frag 104.
        tabs.getTabWidget().getChildAt(3).performClick();
        MainLooper.idleUntil(() -> false, 300);
        Intent toIdeals = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), toIdeals.getComponent().getClassName());
        assertEquals(104, toIdeals.getIntExtra("which_frag", 0));

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, toIdeals).setup().visible().get();
        RecyclerView deals = (RecyclerView) home.findViewById(R.id.recycler_view_i_deals);
        // The list fills only after the socket answers with nearby deals. For this member the
        // answer holds four deals, and the first row shows its shop name in upper case.
        MainLooper.idleUntil(() -> deals.getAdapter().getItemCount() == 4, 15000);
        assertEquals(4, deals.getAdapter().getItemCount());
        View first = row(deals, 0);
        assertEquals("KONA BEAN ROASTERS", ((TextView) first.findViewById(R.id.textShopName)).getText().toString());
        // The countdown text must be in the two-digit form HH:MM:SS, for example 05:12:09.
        assertTrue(((TextView) first.findViewById(R.id.textTimer)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // Both the tab badge and the stored ideals_count follow the size of the list, 4 here.
        assertEquals("4", ((TextView) home.findViewById(R.id.badgeTextViewIdeals)).getText().toString());
        assertEquals(4, IdCard.getpreferenceInt("ideals_count"));
    }

    /** Leaving the deal list for a deal's page ends the list's one-second countdown thread. */
    @Test
    public void leavingTheDealListEndsItsCountdownThread() throws Exception {
        member();
        // A snapshot of the threads that already exist, so countdowns() counts only the timer
        // threads started by this test.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        openDeal(0);
        // Once the tap replaces the list with the deal page, the list's timer thread must end
        // within 3 s.
        MainLooper.idleUntil(() -> countdowns(before) == 0, 3000);
        assertEquals(0, countdowns(before));
    }

    /**
     * java.util.Timer names its thread "Timer-" plus a serial number and makes it non-daemon by
     * default, so the filter picks out live Timer threads that did not exist in the snapshot.
     */
    private static long countdowns(Set<Thread> before) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && !t.isDaemon() && t.getName().startsWith("Timer-") && !before.contains(t)).count();
    }

    @Test
    public void idealsScreenLeftAtOnceDropsItsPendingLookup() throws Exception {
        member();
        // Waits until the socket has cached the deals JSON. "no-data" is what getpreference
        // returns before ideals_json is written.
        MainLooper.idleUntil(() -> !IdCard.getpreference("ideals_json").equals("no-data"), 10000);
        assertFalse(IdCard.getpreference("ideals_json").equals("no-data"));
        // The screen goes from create to destroy in one chain, so the lookup it scheduled is still
        // pending when the screen is destroyed; the looper run below lets that moment pass, and
        // the test only requires that nothing is thrown.
        Robolectric.buildActivity(ActivityHome.class, new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class)
                .putExtra("which_frag", 104)).setup().visible().pause().stop().destroy();
        MainLooper.idleUntil(() -> false, 1000); // the lookup was due 500 ms after onStart
    }

    @Test
    public void backOnIdealsScreenOpensHomeTab() throws Exception {
        member();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityHome.class).putExtra("which_frag", 104)).setup().visible().get();
        MainLooper.idleUntil(() -> false, 300);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what was started before the back press
        }
        // Back on the iDeals screen should start MainActivity with tab_con 2 and leave this
        // activity unfinished; the asserts below check both.
        home.onBackPressed();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("tab_con", 0));
        assertFalse(home.isFinishing());
    }

    @Test
    public void dealPageOpensWebsiteDialAndTogglesFavourite() throws Exception {
        member();
        // The deal page shows the sponsor name in mixed case, although the list row showed it in
        // upper case.
        ActivityHome home = openDeal(0);
        assertEquals("Kona Bean Roasters", ((TextView) home.findViewById(R.id.sponsorName)).getText().toString());
        MainLooper.idleUntil(() -> ((TextView) home.findViewById(R.id.textTimer)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"), 3000);

        // Robolectric's package manager knows no other apps, so a browser for https VIEW and a
        // dialer for tel DIAL are registered to give the page's implicit intents something to
        // resolve to.
        addApp("browser", new IntentFilter(Intent.ACTION_VIEW), "https");
        addApp("dialer", new IntentFilter(Intent.ACTION_DIAL), "tel");
        home.findViewById(R.id.iconWebSite).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/kona-bean", web.getDataString());
        home.findViewById(R.id.iconContactPhone).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        // The first tap marks the deal as a favourite: the cached ideals_json is rewritten with
        // favorite true and a success toast appears. The second tap turns it back to false.
        home.findViewById(R.id.iconfav).performClick();
        MainLooper.idleUntil(() -> IdCard.getpreference("ideals_json").contains("\"favorite\":true"), 10000);
        assertEquals(home.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.iconfav).performClick();
        MainLooper.idleUntil(() -> !IdCard.getpreference("ideals_json").contains("\"favorite\":true"), 10000);
        assertTrue(IdCard.getpreference("ideals_json").contains("\"favorite\":false"));
    }

    @Test
    public void favouriteServerErrorAnsweredAfterBackFromDealPageCrashesNothing() throws Exception {
        member();
        for (int i = 0; i < 2; i++) { // a failed add, then a failed removal, or the other way round
            ActivityHome home = openDeal(0);
            // In the second round the deal is first toggled successfully and the test waits for
            // the cache to change, so the failing tap below goes the opposite way from round one.
            if (i == 1) {
                String cached = IdCard.getpreference("ideals_json");
                home.findViewById(R.id.iconfav).performClick();
                MainLooper.idleUntil(() -> !IdCard.getpreference("ideals_json").equals(cached), 10000);
            }
            // From here on, every answer to a path ending in /favorite.json is a 500. Back is
            // tapped straight after the favourite tap, so the error arrives after the page has
            // closed, and the 2 s run only has to finish without a crash.
            InProcessBackend.setFailing("/favorite.json");
            home.findViewById(R.id.iconfav).performClick();
            home.findViewById(R.id.img_back).performClick();
            MainLooper.idleUntil(() -> false, 2000);
            InProcessBackend.setFailing(null);
        }
    }

    @Test
    public void redeemWithBusinessPinLeadsToFeedbackOfThatLocation() throws Exception {
        member();
        ActivityHome home = openDeal(0);
        // The red/green container starts redemption. The keypad is ready once its numberOne key
        // can be found.
        home.findViewById(R.id.buttons_container_red_green).performClick();
        MainLooper.idleUntil(() -> home.findViewById(R.id.numberOne) != null, 3000);

        // The latest dialog is kept, so the wait below can tell when a newer one, the answer to
        // the PIN, has replaced it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The backend rejects 1234 with invalid_pin. After the OK button closes that dialog, 5151
        // is accepted and leads to the feedback questions.
        typePin(home, "1234");
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000);
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.invalid_pin), shadowOf(wrong).getMessage().toString());
        wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.idleUntil(() -> false, 100);

        typePin(home, "5151");
        // In each looper step the decor view is drawn into an off-screen 480 by 800 bitmap, which
        // gives the screen a draw pass while the test waits for the feedback question list to
        // appear.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        MainLooper.idleUntil(() -> {
            home.getWindow().getDecorView().draw(canvas);
            return home.findViewById(R.id.recycler_view_feedback_questions) != null;
        }, 10000);
        RecyclerView questions = (RecyclerView) home.findViewById(R.id.recycler_view_feedback_questions);
        MainLooper.idleUntil(() -> questions.getAdapter().getItemCount() > 0, 10000);
        // The location reached through PIN 5151 has three feedback questions.
        assertEquals(3, questions.getAdapter().getItemCount());
    }

    @Test
    public void feedbackFromShopPageListsQuestionsAndSubmitsRatings() throws Exception {
        // This account is signed in without a card, and feedback is opened directly from the menu
        // screen for location_pin 1501, which has two questions.
        Accounts.signIn("8085550801");
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityMenu.class).putExtra("which_frag", 15).putExtra("location_pin", 1501)).setup().visible().get();
        RecyclerView questions = (RecyclerView) menu.findViewById(R.id.recycler_view_feedback_questions);
        MainLooper.idleUntil(() -> questions.getAdapter().getItemCount() == 2, 10000);
        assertEquals(2, questions.getAdapter().getItemCount());

        // Continue with no ratings only shows the no_rating_submitted_by_user toast; the screen
        // stays open.
        menu.findViewById(R.id.continue_button).performClick();
        assertEquals(menu.getString(R.string.no_rating_submitted_by_user), ShadowToast.getTextOfLatestToast());

        // Both rows are rated 4 and a comment is typed. Continue then submits the feedback,
        // finishes the activity and sets show_succes_feedback.
        for (int i = 0; i < 2; i++) {
            ((RatingBar) row(questions, i).findViewById(R.id.ratingBar)).setRating(4);
        }
        ((EditText) menu.findViewById(R.id.feed_back_edit_text)).setText("Great shave ice");
        menu.findViewById(R.id.continue_button).performClick();
        MainLooper.idleUntil(menu::isFinishing, 10000);
        assertTrue(menu.isFinishing());
        assertTrue(IdCard.getpreferenceBoolean("show_succes_feedback"));
    }

    @Test
    public void alarmWithTheMemberMovedAsksForNearbyDealsAndTheBadgesFollow() throws Exception {
        member();
        // Waits for the first fetch to store four deals, so a later drop to one can only come from
        // the move.
        MainLooper.idleUntil(() -> IdCard.getpreferenceInt("ideals_count") == 4, 10000);
        Field handler = LocationServiceHandler.class.getDeclaredField("serviceHandler");
        handler.setAccessible(true);
        // LocationServiceHandler's private static serviceHandler is set to null by reflection, as
        // it would be in a fresh process, before this launch.
        handler.set(null, null);
        // A GPS fix in Kahului with the current time, given to the shadow LocationManager as the
        // device's position.
        Location kahului = new Location(LocationManager.GPS_PROVIDER);
        kahului.setLatitude(20.8893);
        kahului.setLongitude(-156.4729);
        kahului.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(kahului);
        // the launch: Splash's first broadcasts reach UserLocationReceivers and the messages fetch before MainActivity
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(SplashActivity.class).create();
        // The first launcher badge broadcast shows that Splash's startup work has run.
        MainLooper.idleUntil(() -> launcherBadge(app, 0) != null, 10000);
        // Location is denied and storage granted, so MainActivity requests location with
        // LOCATION_SETTING_REQUEST. Location is granted afterwards so the receiver below can read
        // the position.
        app.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertEquals(LocationServiceHandler.LOCATION_SETTING_REQUEST, shadowOf(main).getLastRequestedPermission().requestCode);
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent broadcast = null;
        // Looks for the repeating fifteen-minute alarm aimed at UserLocationReceivers; if several
        // match, the last one is kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (UserLocationReceivers.class.getName().equals(saved.getComponent().getClassName()) && alarm.interval == AlarmManager.INTERVAL_FIFTEEN_MINUTES) {
                broadcast = saved;
            }
        }
        assertNotNull(broadcast);
        // Broadcasts sent up to now are counted, so launcherBadge looks only at those sent after
        // the receiver runs.
        int before = app.getBroadcastIntents().size();
        // Calling onReceive with the alarm's saved intent acts as the alarm firing. The receiver
        // stores the new position and asks for nearby deals, and for Kahului there is one.
        new UserLocationReceivers().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        MainLooper.idleUntil(() -> IdCard.getpreferenceInt("ideals_count") == 1, 10000);
        assertEquals(1, IdCard.getpreferenceInt("ideals_count"));
        // The latitude is stored as the string "20.8893", not as a number.
        assertEquals("20.8893", IdCard.getpreference("last_known_user_location_lat"));
        TextView tabBadge = (TextView) main.findViewById(R.id.badgeTextViewIdeals);
        MainLooper.idleUntil(() -> tabBadge.getText().toString().equals("1"), 3000);
        assertEquals("1", tabBadge.getText().toString());
        // The launcher badge sent after the move carries the new count, 1.
        assertEquals(1, launcherBadge(app, before).getIntExtra("badge_count", -1));
    }

    /** The last launcher badge broadcast among those sent from index `from` on. */
    private static Intent launcherBadge(ShadowApplication app, int from) {
        // Only the broadcasts from index from to the end are scanned, and the last
        // BADGE_COUNT_UPDATE among them wins. The result is null if there is none, and subList
        // throws if from is larger than the list.
        List<Intent> sent = app.getBroadcastIntents();
        Intent launcher = null;
        for (Intent i : sent.subList(from, sent.size())) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) launcher = i;
        }
        return launcher;
    }

    /**
     * The phone number used by every member() call in this class.
     */
    private static final String MEMBER = "8085550810";
    /**
     * Becomes true after the first buyCard, so later calls in the same class sign in to the
     * existing account.
     */
    private static boolean bought;

    /**
     * Buys a card (the first time; later the member signs in again on a fresh install), lets the app use the location and
     * runs the token service that socketSetUp starts, which connects the socket.
     */
    private static void member() throws InterruptedException {
        // The first call buys the card for MEMBER; later calls only sign in, since the backend
        // keeps the account between tests.
        if (bought) {
            Accounts.signIn(MEMBER);
        } else {
            Accounts.buyCard(MEMBER);
            bought = true;
        }
        assertTrue(com.ixnobex.developer.idcard.util.Tools.isUserValid());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        IdCard.AppInstance.socketSetUp(); // as SplashActivity does at the next start: no token yet, so it starts the service
        // Other services may be queued ahead of it, so started services are read off the queue
        // until SocketTokenService comes up.
        Intent token = app.getNextStartedService();
        while (token != null && !token.getComponent().getClassName().equals(SocketTokenService.class.getName())) {
            token = app.getNextStartedService();
        }
        assertNotNull(token);
        // Robolectric does not run started services by itself, so the token service is created and
        // started here. It fetches a token, and the method returns once IdCard.mSocket reports
        // connected, or after 15 s.
        Robolectric.buildService(SocketTokenService.class, token).create().startCommand(0, 1);
        MainLooper.idleUntil(() -> IdCard.mSocket != null && IdCard.mSocket.connected(), 15000);
    }

    /** The iDeals screen as FragmentIdealsHolder opens it, then a tap on a deal. */
    private static ActivityHome openDeal(int position) throws InterruptedException {
        // openDeal waits until the list has more rows than position, taps that row, and treats the
        // appearance of buttons_container_red_green as the sign that the deal page is open.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityHome.class).putExtra("which_frag", 104)).setup().visible().get();
        RecyclerView deals = (RecyclerView) home.findViewById(R.id.recycler_view_i_deals);
        MainLooper.idleUntil(() -> deals.getAdapter().getItemCount() > position, 15000);
        row(deals, position).performClick();
        MainLooper.idleUntil(() -> home.findViewById(R.id.buttons_container_red_green) != null, 3000);
        return home;
    }

    private static void addApp(String name, IntentFilter filter, String scheme) throws Exception {
        // The app is given a made-up component, com.example.<name>. CATEGORY_DEFAULT is added
        // because startActivity resolves implicit intents only to filters that have it.
        ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static void typePin(ActivityHome home, String pin) {
        // The array is indexed by digit: c - '0' maps '5' to 5, which is numberFive. A character
        // that is not a digit falls outside 0 to 9.
        int[] keys = {R.id.numberZero, R.id.numberOne, R.id.numberTwo, R.id.numberThree, R.id.numberFour, R.id.numberFive,
                R.id.numberSix, R.id.numberSeven, R.id.numberEight, R.id.numberNine};
        for (char c : pin.toCharArray()) {
            home.findViewById(keys[c - '0']).performClick();
        }
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is first scrolled to the row and then the test waits up to 2 s for its holder.
        list.scrollToPosition(position);
        MainLooper.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
