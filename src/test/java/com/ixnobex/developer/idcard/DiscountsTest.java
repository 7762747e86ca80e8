/*
 * These Robolectric tests drive the app's screens end to end against a backend that is started
 * in-process once for the class. They open a tab of MainActivity, click a view, read the intent it
 * started with shadowOf(activity).getNextStartedActivity(), and build the next activity
 * (ActivityHome, ActivityLocation, ActivityFavorites or ActivityMenu) from that captured intent.
 * Because loading is asynchronous, they then run the main looper until a fragment or list rows
 * appear. Each test starts from device(); tests that need a position must call placeDevice()
 * before opening any screen. Adapter tests skip the activities and render rows through listOf().
 */
package com.ixnobex.developer.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ixnobex.developer.idcard.adapter.AdapterDiscounts;
import com.ixnobex.developer.idcard.adapter.AdapterSearch;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.app.LocationServiceHandler;
import com.ixnobex.developer.idcard.fragments.FragmentCategory;
import com.ixnobex.developer.idcard.fragments.FragmentCountries;
import com.ixnobex.developer.idcard.fragments.FragmentDetail;
import com.ixnobex.developer.idcard.fragments.FragmentDiscounts;
import com.ixnobex.developer.idcard.fragments.FragmentFav;
import com.ixnobex.developer.idcard.fragments.FragmentRegions;
import com.ixnobex.developer.idcard.fragments.FragmentStates;
import com.ixnobex.developer.idcard.model.Discounts;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiscountsTest.PlayServices.class)
public class DiscountsTest {
    /** A device with Google Play services: the app's own checkPlayServices() then lets the map and directions open. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        /**
         * Robolectric sends each static call to
         * GooglePlayServicesUtil.isGooglePlayServicesAvailable here, whatever context is passed.
         */
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @BeforeClass
    public static void backend() {
        InProcessBackend.ensureStarted();
    }

    /**
     * Every device has an ANDROID_ID (favourites of a person not signed in belong to it), and each test is a fresh
     * process: the location singleton must not keep the previous test's application.
     */
    @Before
    public void device() throws Exception {
        // The hex form of System.nanoTime() gives each test a different id, so favourites saved
        // under an earlier test's device are not found under this one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        // getDeclaredField needs the exact private name; if the field is renamed it throws
        // NoSuchFieldException and every test fails in setup.
        Field handler = LocationServiceHandler.class.getDeclaredField("serviceHandler");
        handler.setAccessible(true);
        // For a static field Field.set ignores the instance argument, so the first null is allowed
        // and the second clears the field.
        handler.set(null, null);
    }

    /** The device stands in Waikiki, Honolulu, location allowed. */
    private static void placeDevice() {
        // Both fine and coarse permissions are granted, so a check on either one finds location
        // allowed before the fix is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched on before simulateLocation, so code that asks whether the
        // provider is enabled gets true.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.2810);
        here.setLongitude(-157.8370);
        // The fix carries the current time rather than 0.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
    }

    /**
     * Runs the main looper until the condition holds or the 10000 limit passes, then asserts it,
     * so a timeout fails the test here instead of letting it go on with a screen that never
     * loaded.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        MainLooper.idleUntil(condition, 10000);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Tab 2 is the home tab and tab 1 is the search tab, as the callers use them.
     */
    private static MainActivity mainTab(int tab) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // A condition that is always false runs the looper for the whole 200 span, which lets
        // posted work settle before the tab switch; the second idle does the same after it.
        MainLooper.idleUntil(() -> false, 200);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        MainLooper.idleUntil(() -> false, 200);
        return main;
    }

    /** Home tab: taps "Discounts" (layoutDis) or "Categories" (layoutCat) and opens the ActivityHome it asks for. */
    private static ActivityHome fromHome(int button, int whichFrag) throws InterruptedException {
        // which_frag is read with a default of 0, so an intent without the extra fails the
        // assertion. The callers expect 101 for the Discounts button and 102 for Categories.
        MainActivity main = mainTab(2);
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(whichFrag, next.getIntExtra("which_frag", 0));
        return Robolectric.buildActivity(ActivityHome.class, next).setup().visible().get();
    }

    /**
     * Returns whatever fragment sits in home_frame now, or null before one is attached.
     */
    private static Fragment shown(ActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_frame);
    }

    /** Waits for the list in the given view to show rows, and returns it. */
    private static RecyclerView rows(android.app.Activity activity) throws InterruptedException {
        // Waiting for the view holder at position 0, and not only for an adapter, means at least
        // one row has been laid out; a list that stays empty times out.
        waitFor(() -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.discount_list);
            return list != null && list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null;
        });
        // The view is looked up again because the list found inside the lambda is not visible out
        // here.
        return (RecyclerView) activity.findViewById(R.id.discount_list);
    }

    /**
     * Scrolls and then idles so the row is laid out. findViewHolderForAdapterPosition returns null
     * for a row that is not laid out, which would throw here.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Shows the adapter's rows in a list of their own. */
    static RecyclerView listOf(RecyclerView.Adapter<?> adapter) {
        // A bare platform Activity hosts the list, so an adapter can be rendered without any of
        // the app's screens or their loading.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().visible().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Only the name and the category vary; every other constructor argument is fixed, and the
     * tests that use it check only name, category and row position.
     */
    private static Discounts shop(String name, String category) {
        return new Discounts(name, 1, "", "", "", "", "", "", "", 0, 0, 1.5, "", "", "", "", "", category, false, false, "false", true);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId gives the drawable resource the background was inflated from, so tests
     * compare it with R.drawable ids.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Registers a placeholder handler activity for the intent, so a package-manager lookup for it
     * finds one and the app goes on to start it.
     */
    private static void canOpen(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void nearbyDiscountsListNearestFirstInMilesAndTheMapMarksEach() throws Exception {
        // Placing the device first matters: without a position the Discounts button shows the
        // location dialog instead, as discountsWithoutLocationShowTheLocationMessage checks.
        placeDevice();
        ActivityHome home = fromHome(R.id.layoutDis, 101);
        assertTrue(shown(home) instanceof FragmentDiscounts);
        RecyclerView list = rows(home);
        int count = list.getAdapter().getItemCount();
        assertEquals(10, count); // the first page
        assertEquals("Lanai Shave Ice Waikiki", text(row(list, 0), R.id.textShopName));
        // Starting from -1 lets the first distance, which is at least 0, pass the nearest-first
        // check.
        double last = -1;
        for (int i = 0; i < count; i++) {
            String distance = text(row(list, i), R.id.textDistance);
            assertTrue(distance, distance.endsWith("mi"));
            // The mi suffix is stripped before parsing; for example a text of 0.4mi parses to 0.4,
            // which must be no less than the previous row and at most 100.
            double miles = Double.parseDouble(distance.replace("mi", ""));
            assertTrue(miles >= last && miles <= 100);
            last = miles;
        }

        home.findViewById(R.id.imageView).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityLocation.class.getName(), map.getComponent().getClassName());
        assertEquals(204, map.getIntExtra("maptype", 0));
        ActivityLocation location = Robolectric.buildActivity(ActivityLocation.class, map).setup().visible().get();
        GoogleMap[] shownMap = new GoogleMap[1];
        ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shownMap[0] = m);
        // Waits for one marker per listed shop, 10 for the first page, because the markers arrive
        // after the map is ready.
        waitFor(() -> shownMap[0] != null && shownMap[0].getMarkers().size() == count);
        List<String> titles = new ArrayList<>();
        for (Marker marker : shownMap[0].getMarkers()) {
            titles.add(marker.getTitle());
        }
        // A marker title is the shop name, a comma and a space, then its address.
        assertTrue(titles.contains("Lanai Shave Ice Waikiki, 100 Beachwalk Ave"));
    }

    @Test
    public void discountsListTellsItsItemClickCallbacksWhichRowWasTapped() throws Exception {
        ArrayList<Discounts> shops = new ArrayList<>();
        shops.add(shop("Lanai Shave Ice Waikiki", "Food"));
        shops.add(shop("Kona Bean Roasters Lihue", "Food"));
        AdapterDiscounts adapter = new AdapterDiscounts(shops, IdCard.AppInstance);
        List<Integer> tapped = new ArrayList<>();
        // The callback receives the adapter position of the tapped row; tapped::add records each
        // one in order.
        adapter.setRecyclerCallBacks(tapped::add);
        // Tapping the second row must report position 1 exactly once.
        row(listOf(adapter), 1).performClick();
        assertEquals(java.util.Collections.singletonList(1), tapped);
    }

    @Test
    public void discountsWithoutLocationShowTheLocationMessage() throws Exception {
        // No placeDevice call here, so location permission is not granted.
        MainActivity main = mainTab(2);
        main.findViewById(R.id.layoutDis).performClick();
        // getNextStartedActivity returns null once the queue of started intents is empty, so this
        // loop drains all of them and checks none of them.
        for (Intent started = shadowOf(main).getNextStartedActivity(); started != null; started = shadowOf(main).getNextStartedActivity()) {
            assertFalse(ActivityHome.class.getName().equals(String.valueOf(started.getComponent())));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.should_enable_location_service), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void categoriesOfTheRegionFromSettingsOpenThatRegionsDiscounts() throws Exception {
        // Storing region 102 as the user's region before the tap is what lets the Categories
        // button show categories directly.
        IdCard.setpreferenceInt("region_selected_by_user", 102);
        ActivityHome home = fromHome(R.id.layoutCat, 102);
        assertTrue(shown(home) instanceof FragmentCategory);
        RecyclerView list = rows(home);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        // startsWith allows text after the category name; the title is passed as the assertion
        // message so a failure shows it.
        assertTrue(text(first, R.id.tvCategoryTitle), text(first, R.id.tvCategoryTitle).startsWith("Health & Beauty"));
        first.performClick();
        waitFor(() -> shown(home) instanceof FragmentDiscounts);
        RecyclerView discounts = rows(home);
        assertEquals(1, discounts.getAdapter().getItemCount());
        assertEquals("Palm Grove Spa Kahului", text(row(discounts, 0), R.id.textShopName));
    }

    @Test
    public void detailCallsOpensWebAndDirectionsTogglesFavouriteAndOpensFeedback() throws Exception {
        placeDevice();
        ActivityHome home = fromHome(R.id.layoutDis, 101);
        row(rows(home), 0).performClick();
        waitFor(() -> shown(home) instanceof FragmentDetail);
        assertEquals("Lanai Shave Ice Waikiki", ((TextView) home.findViewById(R.id.textName)).getText().toString());

        // Both intents are registered through canOpen before any click, so the app finds a handler
        // and the clicks actually start them.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:808-555-0101"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/lanai-shave-ice"));
        canOpen(dial);
        canOpen(web);
        home.findViewById(R.id.iconContactPhone).performClick();
        assertEquals(dial.getData(), shadowOf(home).getNextStartedActivity().getData());
        home.findViewById(R.id.iconWebSite).performClick();
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
        home.findViewById(R.id.iconMap).performClick();
        Intent directions = shadowOf(home).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
        // The directions link puts the shop's latitude and longitude into the daddr parameter.
        assertEquals("http://maps.google.com/maps?&daddr=21.2793,-157.8292", directions.getDataString());

        View fav = home.findViewById(R.id.iconfav);
        // The first click saves the favourite: the background turns to round_select and the
        // success toast shows. The second click at 277 takes the background back to
        // selector_round_view2.
        fav.performClick();
        waitFor(() -> background(fav) == R.drawable.round_select);
        assertEquals(home.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        fav.performClick();
        waitFor(() -> background(fav) == R.drawable.selector_round_view2);

        // Without the card preferences, tapping feedback only shows the alert. Once
        // user_having_id_card is true and has_card_expired is false, the same tap starts
        // ActivityMenu with which_frag 15 and location_pin 1501.
        home.findViewById(R.id.feedbackIcon).performClick();
        assertEquals(home.getString(R.string.feedback_alert_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        IdCard.setpreferenceBoolean("user_having_id_card", true);
        IdCard.setpreferenceBoolean("has_card_expired", false);
        home.findViewById(R.id.feedbackIcon).performClick();
        Intent feedback = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityMenu.class.getName(), feedback.getComponent().getClassName());
        assertEquals(15, feedback.getIntExtra("which_frag", 0));
        assertEquals(1501, feedback.getIntExtra("location_pin", 0));
    }

    @Test
    public void twoShopPagesEachCallTheirOwnShop() throws Exception {
        placeDevice();
        // Two ActivityHome instances show detail pages for rows 0 and 1. Calling from the first
        // must dial its own shop's number, not the one the second page loaded last.
        ActivityHome first = fromHome(R.id.layoutDis, 101);
        row(rows(first), 0).performClick();
        waitFor(() -> shown(first) instanceof FragmentDetail);
        ActivityHome second = fromHome(R.id.layoutDis, 101);
        row(rows(second), 1).performClick();
        waitFor(() -> shown(second) instanceof FragmentDetail);
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:808-555-0101"));
        canOpen(dial);
        first.findViewById(R.id.iconContactPhone).performClick();
        assertEquals(dial.getData(), shadowOf(first).getNextStartedActivity().getData());
    }

    @Test
    public void favouriteWithAStaleSignInTellsTheErrorAndStopsWaiting() throws Exception {
        placeDevice();
        ActivityHome home = fromHome(R.id.layoutDis, 101);
        row(rows(home), 0).performClick();
        waitFor(() -> shown(home) instanceof FragmentDetail);
        // The key and the address are stored after the detail page is open, so only the favourite
        // request uses them.
        IdCard.setpreference("user_authentication_key", "stale-token");
        IdCard.setpreference("user_email_adddress", "15550000000");
        home.findViewById(R.id.iconfav).performClick();
        // Waits for the error toast rather than a background change, because a failed request must
        // still end with a message.
        waitFor(() -> home.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        // At least one dialog must have been shown, so the loop that follows checks real progress
        // dialogs; each must be dismissed once the error arrives.
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
        for (Dialog progress : ShadowDialog.getShownDialogs()) {
            assertFalse(progress.isShowing());
        }
        assertFalse(R.drawable.round_select == background(home.findViewById(R.id.iconfav)));
    }

    /** Search tab: types the words and waits for the first page. */
    private static MainActivity search(String words) throws InterruptedException {
        // Setting the text starts the search; callers then wait through rows().
        MainActivity main = mainTab(1);
        ((EditText) main.findViewById(R.id.edt_search)).setText(words);
        return main;
    }

    /** Opens result `position` of a search on the shop page. */
    private static ActivityFavorites shopPage(MainActivity main, int position) throws InterruptedException {
        // Tapping a search result starts ActivityFavorites, the shop page, which is built from the
        // captured intent.
        row(rows(main), position).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFavorites.class.getName(), shop.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityFavorites.class, shop).setup().visible().get();
    }

    @Test
    public void searchFindsShopsWhosePageCallsDirectsAndKeepsAFavourite() throws Exception {
        MainActivity main = search("kona bean");
        RecyclerView list = rows(main);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Kona Bean Roasters Lihue", text(row(list, 0), R.id.textShopName));

        ActivityFavorites shop = shopPage(main, 0);
        assertEquals("Kona Bean Roasters Lihue", ((TextView) shop.findViewById(R.id.textName)).getText().toString());
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:808-555-0108"));
        canOpen(dial);
        shop.findViewById(R.id.iconContactPhone).performClick();
        assertEquals(dial.getData(), shadowOf(shop).getNextStartedActivity().getData());
        shop.findViewById(R.id.iconMap).performClick();
        assertEquals("com.google.android.apps.maps", shadowOf(shop).getNextStartedActivity().getComponent().getPackageName());
        View fav = shop.findViewById(R.id.iconfav);
        // A shop that is not yet a favourite starts with the plain selector background.
        assertEquals(R.drawable.selector_round_view2, background(fav));
        fav.performClick();
        waitFor(() -> background(fav) == R.drawable.round_select);
        assertEquals(shop.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheSearchEmptiesTheListAndUnknownWordsSayNoResults() throws Exception {
        MainActivity main = search("shave ice");
        RecyclerView list = rows(main);
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) main.findViewById(R.id.edt_search)).setText("");
        // Idles the full 300 span with no condition, so any reply to the cleared words would
        // already have been applied before the checks.
        MainLooper.idleUntil(() -> false, 300);
        assertEquals(0, list.getAdapter().getItemCount());
        // l_empty is the view that must become visible when the list holds no rows.
        assertTrue(main.findViewById(R.id.l_empty).getVisibility() == View.VISIBLE);
        ((EditText) main.findViewById(R.id.edt_search)).setText("zzzz");
        // Words that match no shop show the no_results toast instead of rows.
        waitFor(() -> main.getString(R.string.no_results).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLateAnswerToTheWordsTypedBeforeIsNotMixedIntoTheNewSearch() throws Exception {
        MainActivity main = search("shave ice");
        ((EditText) main.findViewById(R.id.edt_search)).setText("kona bean");
        RecyclerView list = rows(main);
        // After the new rows appear, the looper runs the full 1000 span so that a late reply to
        // the first words has time to arrive; the list must still hold only the 3 rows of the
        // second search.
        MainLooper.idleUntil(() -> false, 1000);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(text(row(list, i), R.id.textShopName).startsWith("Kona Bean"));
        }
    }

    /** A result whose category is the word null shows none, also in a row that showed another shop. */
    @Test
    public void searchResultWithoutCategoryShowsNoCategoryOfAnotherShop() throws Exception {
        ArrayList<Discounts> shops = new ArrayList<>();
        // 29 rows carry Food and only the last one carries the word null as its category.
        for (int i = 0; i < 30; i++) {
            shops.add(shop("Shop " + i, i < 29 ? "Food" : "null"));
        }
        RecyclerView list = listOf(new AdapterSearch(shops, IdCard.AppInstance));
        assertEquals("Food", text(row(list, 0), R.id.textShopType));
        // Scrolling far past the end makes the list reuse view holders that showed Food, so row 29
        // must clear the category text to an empty string rather than keep the old one.
        list.scrollBy(0, 100000);
        assertEquals("", text(row(list, 29), R.id.textShopType));
    }

    private static Intent favouritesFromDrawer() {
        // which_frag 25 makes ActivityMenu open the favourites list.
        return new Intent(RuntimeEnvironment.getApplication(), ActivityMenu.class).putExtra("which_frag", 25);
    }

    @Test
    public void favouritesOfASignedInPersonShowOnShopPagesAndListAndRemoveAfterAsking() throws Exception {
        Accounts.signIn("8085550150");
        View fav = shopPage(search("haleiwa"), 0).findViewById(R.id.iconfav);
        fav.performClick();
        waitFor(() -> background(fav) == R.drawable.round_select);
        // a later search reports the favourite, and the shop page starts from it
        assertEquals(R.drawable.round_select, background(shopPage(search("haleiwa"), 0).findViewById(R.id.iconfav)));

        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, favouritesFromDrawer()).setup().visible().get();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof FragmentFav);
        RecyclerView list = rows(menu);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityFavorites.class.getName(), page.getComponent().getClassName());

        // tvedit switches the list to edit mode. Rows are fetched again because the list shown may
        // be a new one with delete icons.
        menu.findViewById(R.id.tvedit).performClick();
        MainLooper.idleUntil(() -> false, 200);
        RecyclerView deleting = rows(menu);
        row(deleting, 0).findViewById(R.id.deleteImage).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.do_you_want_to_delete), shadowOf(ask).getMessage().toString());
        // Confirming with the positive button deletes the favourite; the list must shrink to 0
        // rows and the success toast show.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> deleting.getAdapter().getItemCount() == 0);
        assertEquals(menu.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesAskAPersonNotSignedInToSignIn() throws Exception {
        // No sign-in here, unlike the test before, so opening favourites must show the sign-in
        // prompt instead of a list.
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, favouritesFromDrawer()).setup().visible().get();
        MainLooper.idleUntil(() -> false, 300);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertEquals(menu.getString(R.string.you_must_signing_with), shadowOf(prompt).getMessage().toString());
    }

    @Test
    public void areasLeadFromCountryToStateToRegionToItsCategoriesAndDiscounts() throws Exception {
        // Without a region, the Categories flow shows FragmentCountries first. Clicking the
        // layoutCat view there moves to the states, then pick() chooses the state and the region
        // in turn.
        ActivityHome home = fromHome(R.id.layoutCat, 102);
        waitFor(() -> shown(home) instanceof FragmentCountries);
        home.findViewById(R.id.layoutCat).performClick();
        waitFor(() -> shown(home) instanceof FragmentStates);
        pick(home, "Hawaii");
        waitFor(() -> shown(home) instanceof FragmentRegions);
        pick(home, "Maui");
        waitFor(() -> shown(home) instanceof FragmentCategory);
        RecyclerView categories = rows(home);
        assertEquals(3, categories.getAdapter().getItemCount());
        row(categories, 1).performClick();
        waitFor(() -> shown(home) instanceof FragmentDiscounts);
        // Maui's categories lead to the same spa that region 102 shows in
        // categoriesOfTheRegionFromSettingsOpenThatRegionsDiscounts.
        assertEquals("Palm Grove Spa Kahului", text(row(rows(home), 0), R.id.textShopName));
    }

    @Test
    public void categoriesGivenNoAreaAskForTheAreaFirst() throws Exception {
        ActivityHome home = fromHome(R.id.layoutCat, 102);
        // A FragmentCategory given an empty Bundle has no area to list. commitNow puts it in place
        // synchronously, and it must then hand over to FragmentCountries.
        FragmentCategory categories = new FragmentCategory();
        categories.setArguments(new android.os.Bundle());
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_frame, categories).commitNow();
        waitFor(() -> shown(home) instanceof FragmentCountries);
    }

    @Test
    public void scrollingToTheEndOfNearbyDiscountsAppendsTheNextPage() throws Exception {
        placeDevice();
        RecyclerView list = rows(fromHome(R.id.layoutDis, 101));
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling past the last of the 10 rows asks for the next page; the wait expects 2 more
        // rows, 12 in all.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < 12; i++) {
            names.add(text(row(list, i), R.id.textShopName));
        }
        // Collecting the 12 names in a set proves the second page repeats none of the first page's
        // shops.
        assertEquals(12, names.size());
        assertEquals("Lanai Shave Ice Haleiwa", text(row(list, 10), R.id.textShopName));
        assertEquals("Palm Grove Spa Kahului", text(row(list, 11), R.id.textShopName));
    }

    /**
     * Waits until the grid has items, then clicks the first item whose toString() equals area
     * exactly. performItemClick gets a null view and uses the position as the id too; a missing
     * name fails with an AssertionError.
     */
    private static void pick(ActivityHome home, String area) throws InterruptedException {
        waitFor(() -> {
            GridView grid = (GridView) home.findViewById(R.id.gridView);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        });
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i).toString().equals(area)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(area + " not listed");
    }
}
