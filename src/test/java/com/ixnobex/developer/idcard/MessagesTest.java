/*
 * Tests the message, alert and push features: the conversation list with delete and sponsor chat,
 * the unread message count on the drawer, tab and launcher badges, the daily alert sync and alert
 * list, push registration and notifications, and the rule that messages need a sign-in and then a
 * card. Tests sign in through member(), open screens by building ActivityMenu with a which_frag
 * extra, and wait for backend answers with MainLooper.idleUntil. The app's alarms and broadcasts
 * are found through Robolectric's shadows and delivered by hand through alarmFor, broadcastTo and
 * syncAlerts. Lists are searched by text after layout(), because list views create their row views
 * only once they are measured and laid out.
 */
package com.ixnobex.developer.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.ixnobex.developer.idcard.adapter.AdaptorMessages;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.fragments.FragmentSponsorChat;
import com.ixnobex.developer.idcard.model.Sponsors;
import com.ixnobex.developer.idcard.receiver.BootCompleteReceiver;
import com.ixnobex.developer.idcard.receiver.Receivers;
import com.ixnobex.developer.idcard.services.AlertService;
import com.ixnobex.developer.idcard.services.PushNotificationListenerService;
import com.ixnobex.developer.idcard.services.RegistrationIntentService;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @BeforeClass
    public static void backend() {
        // Starts the backend once for the class; later calls find it already running.
        InProcessBackend.ensureStarted();
    }

    /** Signs in and marks the card held: buying a card is CardTest's job, the backend does not ask for it here. */
    private static void member(String phone) throws InterruptedException {
        Accounts.signIn(phone);
        // Only the local preference is set; no card exists on the backend for this phone.
        IdCard.setpreferenceBoolean("user_having_id_card", true);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent menu(int whichFrag) {
        return new Intent(app(), ActivityMenu.class).putExtra("which_frag", whichFrag);
    }

    /**
     * Measures the whole window at exactly 480 by 1600 and lays it out, so lists create the row
     * views that row() and text() search. It must run again after each change to a list.
     */
    private static void layout(android.app.Activity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 1600);
    }

    /** The first view under root showing exactly this text. */
    private static TextView text(View root, String wanted) {
        // A depth-first search in child order that needs an exact string match, so "WELCOME" and
        // "Welcome" are different. It returns null if nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(wanted)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (direct child of the list) that holds this text. */
    private static View row(ViewGroup list, String wanted) {
        // Searches only the rows attached to the list right now. A null result is what the tests
        // use to assert that a row is gone.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), wanted) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void clickDialog(int button) {
        // The first idle lets a pending dialog show; the second runs the work the click posts. The
        // caller must already have an alert dialog showing.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Intent broadcastTo(Class<?> receiver) {
        // Returns the first recorded broadcast sent explicitly to this receiver class; broadcasts
        // without a component are skipped.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) {
                return i;
            }
        }
        return null;
    }

    private static int lastLauncherBadge() {
        // Returns the badge_count of the last BADGE_COUNT_UPDATE broadcast, or -1 if there is none
        // or it lacks the extra.
        int badge = -1;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                badge = i.getIntExtra("badge_count", -1);
            }
        }
        return badge;
    }

    private static Intent alarmFor(Class<?> cls) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Returns the saved intent of the first scheduled alarm whose PendingIntent targets cls,
        // or null if there is none.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (saved.getComponent().getClassName().equals(cls.getName())) {
                return saved;
            }
        }
        return null;
    }

    private static void syncAlerts() throws InterruptedException {
        // Runs AlertService with the intent of its scheduled alarm, then waits up to 10 s for at
        // least one new broadcast, such as the launcher badge update, as the sign that the sync
        // has finished.
        Intent alarm = alarmFor(AlertService.class);
        assertNotNull(alarm);
        int before = shadowOf(app()).getBroadcastIntents().size();
        Robolectric.buildService(AlertService.class, alarm).create().startCommand(0, 1);
        MainLooper.idleUntil(() -> shadowOf(app()).getBroadcastIntents().size() > before, 10000);
    }

    private static void startSplash() {
        // setup() runs create, start and resume, during which Splash schedules the alarms that
        // alarmFor looks up.
        Robolectric.buildActivity(SplashActivity.class, StartApp.launcherIntent()).setup();
    }

    /** Kahului, Maui: far from the north-shore advisory area of the seed. */
    private static void storedLocation() {
        // Written straight into the preferences the app reads for the last known position, so no
        // location provider is needed.
        IdCard.setpreference("last_known_user_location_lat", "20.8893");
        IdCard.setpreference("last_known_user_location_lng", "-156.4729");
    }

    @Test
    public void messagesListDeletesAConversationAndChatPostsAMessage() throws Exception {
        member("8085550901");
        // For this member the backend lists three conversations; the wait allows for the adapter
        // being set only after the answer arrives.
        ActivityMenu activity = Robolectric.buildActivity(ActivityMenu.class, menu(55)).setup().visible().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.messages_list);
        MainLooper.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 10000);
        assertEquals(3, list.getAdapter().getItemCount());
        layout(activity);
        assertNotNull(row(list, "Lanai Shave Ice"));

        // Edit mode shows each row's deleteImage, and layout() runs again so the rows are rebound
        // with it.
        activity.findViewById(R.id.tvedit).performClick();
        layout(activity);
        row(list, "Kona Bean Roasters").findViewById(R.id.deleteImage).performClick();
        assertEquals(app().getString(R.string.do_you_want_to_delete), dialogMessage());
        // Confirming deletes on the backend. Once the list drops to two, a second dialog,
        // conversation_deleted, replaces the first.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        MainLooper.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        assertEquals(app().getString(R.string.conversation_deleted), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Leaves edit mode before opening a conversation.
        activity.findViewById(R.id.tvedit).performClick();
        layout(activity);
        assertNull(row(list, "Kona Bean Roasters"));

        // Tapping the conversation card opens FragmentSponsorChat with its two stored messages.
        // Sending adds a third once the backend answers.
        row(list, "Lanai Shave Ice").findViewById(R.id.card_view_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Accounts.current(activity) instanceof FragmentSponsorChat);
        RecyclerView chat = (RecyclerView) activity.findViewById(R.id.messages_list_sponsor);
        assertEquals(2, chat.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.compose_edit_text)).setText("Two cones please");
        activity.findViewById(R.id.send_button).performClick();
        MainLooper.idleUntil(() -> chat.getAdapter().getItemCount() == 3, 10000);
        layout(activity);
        assertNotNull(text(chat, "Two cones please"));

        // the stand-in kept it: a fresh list shows it in Lanai Shave Ice's conversation
        ActivityMenu again = Robolectric.buildActivity(ActivityMenu.class, menu(55)).setup().visible().get();
        RecyclerView list2 = (RecyclerView) again.findViewById(R.id.messages_list);
        // A fresh screen loads from the backend, so it shows two conversations and the new message
        // in the chat.
        MainLooper.idleUntil(() -> list2.getAdapter() != null && list2.getAdapter().getItemCount() == 2, 10000);
        layout(again);
        row(list2, "Lanai Shave Ice").findViewById(R.id.card_view_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(again);
        assertNotNull(text(again.findViewById(R.id.messages_list_sponsor), "Two cones please"));
    }

    /** Sponsors handed over as an array are listed, and one can be taken off the list. */
    @Test
    public void sponsorsGivenAsAnArrayAreListedAndOneIsRemoved() {
        Sponsors kona = new Sponsors();
        kona.setSponsor_name("Kona Bean Roasters");
        Sponsors lanai = new Sponsors();
        lanai.setSponsor_name("Lanai Shave Ice");
        // Uses the constructor that takes an array; removeItem(0) drops Kona and leaves one
        // sponsor.
        AdaptorMessages adaptor = new AdaptorMessages(app(), new Sponsors[] {kona, lanai});
        assertEquals(2, adaptor.getItemCount());
        adaptor.removeItem(0);
        assertEquals(1, adaptor.getItemCount());
    }

    @Test
    public void conversationDeletedAsTheMemberLeavesIsGoneOnTheNextVisit() throws Exception {
        member("8085550904");
        // The controller is kept so the activity can be taken down while its delete request is
        // still in flight.
        ActivityController<ActivityMenu> messages = Robolectric.buildActivity(ActivityMenu.class, menu(55)).setup().visible();
        ActivityMenu activity = messages.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.messages_list);
        MainLooper.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 10000);
        activity.findViewById(R.id.tvedit).performClick();
        layout(activity);
        row(list, "Kona Bean Roasters").findViewById(R.id.deleteImage).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the delete has started (its progress shows); the member leaves before the reply
        for (long end = System.currentTimeMillis() + 10000; ShadowDialog.getLatestDialog() == ask && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The activity is destroyed before the backend replies. The 2 s run lets the reply arrive
        // after destroy, with nothing thrown.
        messages.pause().stop().destroy();
        MainLooper.idleUntil(() -> false, 2000);

        ActivityMenu again = Robolectric.buildActivity(ActivityMenu.class, menu(55)).setup().visible().get();
        RecyclerView list2 = (RecyclerView) again.findViewById(R.id.messages_list);
        // Two conversations on the next visit show that the delete reached the backend even though
        // its reply came too late.
        MainLooper.idleUntil(() -> list2.getAdapter() != null && list2.getAdapter().getItemCount() == 2, 10000);
        layout(again);
        assertNull(row(list2, "Kona Bean Roasters"));
    }

    @Test
    public void unreadCountFromTheAlarmShowsOnDrawerTabAndLauncher() throws Exception {
        member("8085550902");
        // the last sync was before the sponsors wrote their four messages
        IdCard.setpreference("last_synced", "2000-01-01 00:00:00");
        // The count starts at 0, so the 4 seen later comes from this fetch.
        IdCard.setpreferenceInt("msgs_count", 0);
        startSplash();
        // Splash schedules a Receivers alarm with fetch_messages set and also sends the first
        // fetch broadcast, which is then delivered by hand to a new Receivers.
        Intent alarm = alarmFor(Receivers.class);
        assertTrue(alarm.getBooleanExtra("fetch_messages", false));
        Intent sent = broadcastTo(Receivers.class);
        assertNotNull("the splash broadcasts the first fetch", sent);
        new Receivers().onReceive(app(), sent);
        MainLooper.idleUntil(() -> IdCard.getpreferenceInt("msgs_count") == 4, 10000);
        assertEquals(4, IdCard.getpreferenceInt("msgs_count"));
        MainLooper.idleUntil(() -> lastLauncherBadge() == 4, 2000);
        assertEquals(4, lastLauncherBadge());

        // MainActivity reads msgs_count, so the header badge and the Messages row of the drawer
        // both show 4.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        MainLooper.idleUntil(() -> false, 200);
        layout(main);
        assertEquals("4", ((TextView) main.findViewById(R.id.badgeTextview)).getText().toString());
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.menu_list);
        View messagesRow = row(drawer, app().getString(R.string.messages));
        assertEquals("4", ((TextView) messagesRow.findViewById(R.id.badgeTextview)).getText().toString());
        assertEquals(View.VISIBLE, messagesRow.findViewById(R.id.badgeTextview).getVisibility());
    }

    @Test
    public void dailyAlarmStoresAlertsWhichOpenAsReadAndDeleteAfterConfirming() throws Exception {
        // Without a stored position the sync stores nothing, as the last test shows.
        storedLocation();
        startSplash();
        syncAlerts();
        assertTrue(unreadTitles().contains("Welcome"));
        int unread = new ChekingDb(app()).getUnreadCount();
        // The badge sent at the end of the sync carries the unread count from the local database.
        assertEquals(unread, lastLauncherBadge());

        ActivityMenu activity = Robolectric.buildActivity(ActivityMenu.class, menu(7)).setup().visible().get();
        layout(activity);
        TextView badge = (TextView) activity.findViewById(R.id.badgeTextviewV);
        assertEquals(String.valueOf(unread), badge.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // An unread alert shows its title in upper case. Tapping it shows the body in a dialog and
        // marks it read, after which the row reads "Welcome" and the unread count drops by one.
        row(list, "WELCOME").performClick();
        assertEquals("Show your virtual ID card at any partner to get your discount.", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        layout(activity);
        assertNotNull(row(list, "Welcome"));
        assertEquals(unread - 1, new ChekingDb(app()).getUnreadCount());
        // The badge is hidden once nothing is unread: if unread was 1, it is now 0 and the badge
        // is GONE.
        assertEquals(unread == 1 ? View.GONE : View.VISIBLE, badge.getVisibility());

        activity.findViewById(R.id.tvedit).performClick();
        layout(activity);
        row(list, "Welcome").findViewById(R.id.deleteImage).performClick();
        assertEquals(app().getString(R.string.do_you_want_to_delete), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        layout(activity);
        assertNull(row(list, "Welcome"));
        // Every synced alert started out unread, so after the one just read is deleted the list
        // holds unread - 1 rows.
        assertEquals(unread - 1, list.getAdapter().getCount());
    }

    private static List<String> unreadTitles() {
        // Reads every stored alert and keeps the titles of those not yet read.
        List<String> titles = new ArrayList<>();
        for (com.ixnobex.developer.idcard.model.AlertModel a : new ChekingDb(app()).getAllAlerts()) {
            if (!a.isRead()) {
                titles.add(a.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void pushRegistrationAskedForAnUpdateAndMessagesPostNotificationsThatOpenTheDeals() throws Exception {
        // An old versionName is set, so the registration answer brings up the update_message
        // dialog.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        Intent registration = shadowOf(app()).getNextStartedService();
        // Started services are read off the queue until RegistrationIntentService comes up.
        while (registration != null && !registration.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
            registration = shadowOf(app()).getNextStartedService();
        }
        assertNotNull(registration);
        // the person leaves and comes back before the backend answers
        controller.pause().stop().restart().start().resume();
        // The service runs only after the activity has come back, and its dialog must still
        // appear.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(app().getString(R.string.update_message), dialogMessage());

        // A RECEIVE intent is handed straight to PushNotificationListenerService, which posts one
        // notification with the title as its title and the body as both its text and its big text.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "555000000000")
                .putExtra("title", "Aloha").putExtra("body", "New iDeals near you");
        Robolectric.buildService(PushNotificationListenerService.class, message).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Aloha", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("New iDeals near you", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals("New iDeals near you", posted.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // The notification's tap intent opens MainActivity, which forwards to ActivityHome with
        // which_frag 104.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent next = shadowOf(opened).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        assertEquals(104, next.getIntExtra("which_frag", 0));

        // after a reboot the broadcast form reaches GcmReceiver
        new BootCompleteReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The c2dm SEND permission is granted, then a RECEIVE broadcast with the app's package as
        // its category is sent. A second notification titled Mahalo must be posted; its position
        // in the list is not fixed.
        shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND");
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("title", "Mahalo").putExtra("body", "Thanks for visiting"));
        shadowOf(Looper.getMainLooper()).idle();
        posted = shadowOf(notifications).getAllNotifications();
        assertEquals(2, posted.size());
        assertTrue("Mahalo".equals(shadowOf(posted.get(0)).getContentTitle().toString())
                || "Mahalo".equals(shadowOf(posted.get(1)).getContentTitle().toString()));
    }

    private static Intent startedMenu(android.app.Activity from) {
        // Empties the started-activity queue as it searches and returns the first ActivityMenu
        // intent, or null if there is none.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ActivityMenu.class.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void messagesNeedASignInThenACard() throws Exception {
        // With no one signed in, tapping Messages in the drawer shows
        // not_authorized_message_feature and starts no ActivityMenu.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        layout(main);
        row((RecyclerView) main.findViewById(R.id.menu_list), app().getString(R.string.messages)).performClick();
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        assertEquals(app().getString(R.string.not_authorized_message_feature), dialogMessage());
        assertNull(startedMenu(main));

        // signed in without a card: the Messages screen itself refuses and closes
        Accounts.signIn("8085550903");
        // Clears the earlier dialog, so dialogMessage reads the one this screen shows.
        ShadowAlertDialog.reset();
        Intent opened = menu(55);
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, opened).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.not_authorized_message_feature), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // OK on the refusal closes the Messages screen.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void alertSyncNeedsALocationAndResumesAfterTheLastAlertInUtc() throws Exception {
        // The default zone is saved and set back in finally, so later tests keep their zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone far from UTC, so reading the UTC stamp as local time would give a different
            // LAST_ID.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
            startSplash();
            // With no stored position, the sync must store no alerts and leave LAST_ID unset.
            Robolectric.buildService(AlertService.class, alarmFor(AlertService.class)).create().startCommand(0, 1);
            MainLooper.idleUntil(() -> false, 1000);
            assertTrue(new ChekingDb(app()).getAllAlerts().isEmpty());
            assertEquals("no-data", IdCard.getpreference("LAST_ID"));

            storedLocation();
            syncAlerts();
            String newest = new ChekingDb(app()).getAllAlerts().get(0).getUpdated();
            // LAST_ID is the first alert's updated stamp, read as a UTC instant, in epoch
            // milliseconds plus 3000; for example "1970-01-01T00:00:01Z" gives 1000 + 3000, stored
            // as "4000".
            assertEquals(String.valueOf(java.time.Instant.parse(newest).toEpochMilli() + 3000), IdCard.getpreference("LAST_ID"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
