/*
 * Covers the main activity's dashboard, nearby feed, categories hub, notifications, push messages,
 * settings and about/contact pages. Each test seeds records straight into the server's store,
 * places the fake device at a known location, signs in and drives the screens. It then checks
 * rendered views against the server store or the LoginUser in Realm. Event start dates are
 * relative to today, so date filters work the same on any run day.
 */
package com.zenneren;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenneren.activity.*;
import com.zenneren.fragment.*;
import com.zenneren.realm.LoginUser;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /** A place of its own, so that what lies near the device is this class's seed alone. */
    private static final double LAT = -45.8788, LNG = 170.5028;

    @Before
    public void moveDevice() {
        // Runs before every test, so each starts at LAT/LNG; the nearby-feed test moves the device
        // again afterwards.
        moveDevice(LAT, LNG);
    }

    private static void moveDevice(double lat, double lng) {
        // A GPS fix stamped with the current time becomes the shadow LocationManager's last known
        // location for the GPS provider.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Businesses store their position under latitude/longitude, while events use lat/lng.
     */
    private static long business(String title, long owner, double lat, double lng) {
        JSONObject b = new JSONObject();
        Store.put(b, "user_id", owner);
        Store.put(b, "title", title);
        Store.put(b, "latitude", lat);
        Store.put(b, "longitude", lng);
        return server().store().insert(Store.BUSINESS, b);
    }

    /**
     * Only latitude varies for events; longitude is always LNG. The start is today plus
     * startInDays, so 10 falls inside a 5 to 15 day range and 40 outside it.
     */
    private static long event(String title, long owner, double lat, int startInDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, startInDays);
        JSONObject e = new JSONObject();
        Store.put(e, "user_id", owner);
        Store.put(e, "title", title);
        Store.put(e, "lat", lat);
        Store.put(e, "lng", LNG);
        Store.put(e, "start_time", Store.format(c.getTime(), Store.DATE));
        return server().store().insert(Store.EVENT, e);
    }

    private static BaseFragment current(MainActivity main) {
        // The wait runs first, so the fragment read is the one current after whatever waitUntil
        // does before checking.
        waitUntil(() -> true);
        return main.getFragmentUtils().getCurrentFragment();
    }

    /** Waits until a details screen shows what it fetched, as a user does before going back. */
    private static void loaded(BaseFragment details) {
        // A details screen shows llContent only after its fetch, so leaving before then would
        // interrupt that fetch.
        waitUntil(() -> details.getView().findViewById(R.id.llContent).isShown());
    }

    private static LoginUser loginUser() {
        // The only LoginUser row is the signed-in user.
        return Realm.getDefaultInstance().where(LoginUser.class).findFirst();
    }

    @Test
    public void homeDashboardShowsNearbyCardsOpensThemAndRefreshes() throws Exception {
        MainActivity main = startMain("Hana");
        HomeMenuFragment home = (HomeMenuFragment) current(main);
        // Waits for the first load to fill the dashboard before the business is added.
        waitUntil(() -> home.getView().findViewById(R.id.ll_content_main).getVisibility() == View.VISIBLE);
        long owner = server().addUser("Owner", uniqueEmail("owner"), "secret1");
        // Placed exactly at the device's position.
        business("Harbour Café", owner, LAT, LNG);

        // The first load ran before the business was there: a pull to refresh brings it.
        SwipeRefreshLayout refresh = home.getView().findViewById(R.id.swipeRefreshLayout);
        pull(refresh);
        RecyclerView businesses = home.getView().findViewById(R.id.fragment_home_item_business);
        waitUntil(() -> texts(row(businesses, 0)).get(0).equals("Harbour Café"));
        View card = row(businesses, 0);
        // Refreshing has stopped by the time the new card shows.
        assertFalse(refresh.isRefreshing());
        RecyclerView categories = home.getView().findViewById(R.id.fragment_home_item_category);
        // The category and news rows come from server data this test does not seed.
        assertEquals("Food & Drink", texts(row(categories, 0)).get(0));
        RecyclerView news = home.getView().findViewById(R.id.fragment_home_item_news_other);
        assertEquals("Market hall adds a second floor of food stalls", texts(row(news, 0)).get(0));

        // Opening a business card replaces the dashboard with the details fragment; going back
        // returns to home, whose "view all" opens the event list.
        card.findViewById(R.id.item_home_busniess_rl_main).performClick();
        assertTrue(current(main) instanceof BusinessDetailsFragment);
        loaded(current(main));
        main.onBackPressed();
        home.getView().findViewById(R.id.fragment_home_item_event_ll_view_all).performClick();
        assertTrue(current(main) instanceof CommonEventListFragment);
    }

    @Test
    public void nearbyFeedPagesWithinTheRadiusAndDateRange() {
        // Apart from the other tests' places: 17 places within 20 km, one outside.
        double lat = LAT + 3;
        moveDevice(lat, LNG);
        long owner = server().addUser("Feeder", uniqueEmail("feeder"), "secret1");
        // The places are 0.001° (about 110 m) apart, so all 16 lie within 2 km. "Far away" is
        // about 111 km north, beyond the 20 km radius.
        for (int i = 0; i < 16; i++) {
            business("Near " + i, owner, lat + i * 0.001, LNG);
        }
        business("Far away", owner, lat + 1, LNG);
        // Soon starts in 10 days and Later in 40. Only Soon falls within the 5 to 15 day range,
        // giving 16 + 1 = 17 matches.
        event("Soon", owner, lat, 10);
        event("Later", owner, lat, 40);
        MainActivity main = startMain("Nina");
        HomeFragment feed = (HomeFragment) navigate(main, R.id.nav_nearby);
        RecyclerView list = feed.getView().findViewById(android.R.id.list);
        // The first, unfiltered page is in (a later one would be added to the filtered rows).
        waitUntil(() -> list.getAdapter().getItemCount() > 1);

        main.findViewById(R.id.ivFilter).performClick();
        // Progress 20 is the 20 km radius named above.
        feed.getView().<android.widget.SeekBar>findViewById(R.id.customSeekBarDistance).setProgress(20);
        pickDate(feed.getView().findViewById(R.id.tvFromDate), 5);
        pickDate(feed.getView().findViewById(R.id.tvToDate), 15);
        feed.getView().findViewById(R.id.btnSearch).performClick();

        // One page of 15 and the footer, then the rest when the end comes into view.
        waitUntil(() -> list.getAdapter().getItemCount() == 16);
        // Bringing the footer at position 15 into view and scrolling past it asks for the next
        // page. 17 rows plus the footer make 18.
        list.scrollToPosition(15);
        list.scrollBy(0, 50000);
        waitUntil(() -> list.getAdapter().getItemCount() == 18);
        List<String> titles = new ArrayList<>();
        // Positions 0 to 16 are the 17 data rows; the footer at 17 is not read.
        for (int i = 0; i < 17; i++) {
            list.scrollToPosition(i);
            titles.add(texts(row(list, i)).get(0));
        }
        // The list text is the failure message, showing which titles were listed.
        assertTrue(titles.toString(), titles.contains("Soon"));
        assertTrue(titles.contains("Near 15"));
        assertFalse(titles.contains("Far away"));
        assertFalse(titles.contains("Later"));
    }

    private static void pickDate(View field, int inDays) {
        field.performClick();
        // The click opens a DatePickerDialog; the latest dialog is that picker.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, inDays);
        // Sets today plus inDays; confirming with the positive button fills the field.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void categoriesHubOpensTheListsWithFilledSpinners() {
        MainActivity main = startMain("Cato");
        CategoriesFragment hub = (CategoriesFragment) navigate(main, R.id.nav_categories);
        // Parallel arrays: tile i should open screens[i], whose category spinner holds
        // firstCategory[i] at index 1.
        int[] tiles = {R.id.flBusiness, R.id.flEvents, R.id.flSpecialOffers};
        Class<?>[] screens = {FilteredBusinessDataFragment.class, FilteredEventDataFragment.class, FilteredOfferFragment.class};
        String[] firstCategory = {"Food & Drink", "Music", "Food & Drink"};
        for (int i = 0; i < tiles.length; i++) {
            hub.getView().findViewById(tiles[i]).performClick();
            BaseFragment list = current(main);
            assertEquals(screens[i], list.getClass());
            Spinner cities = list.getView().findViewById(R.id.spinner_city);
            Spinner categories = list.getView().findViewById(R.id.spinner_category);
            // The spinners' adapters arrive after the fragment shows, so both are waited for.
            waitUntil(() -> cities.getAdapter() != null && categories.getAdapter() != null);
            assertEquals("Amsterdam", cities.getAdapter().getItem(1));
            assertEquals(firstCategory[i], categories.getAdapter().getItem(1));
            // Going back each time means the next tile is clicked on the hub's own view.
            main.onBackPressed();
            assertTrue(current(main) instanceof CategoriesFragment);
        }
    }

    @Test
    public void notificationsListMarkReadOpenTheirTargetAndClear() throws Exception {
        long me = signIn("Mia");
        // Mia owns the shop, so Finn's like and favourite notify her.
        long shop = business("Mia's Books", me, 0, 0);
        long fan = server().addUser("Finn", uniqueEmail("finn"), "secret1");
        post("business/like", "user_id=" + fan + "&relation_id=" + shop);
        post("business/favourite", "user_id=" + fan + "&relation_id=" + shop);
        assertEquals(2, server().store().unreadCount(me));

        MainActivity main = (MainActivity) start();
        // The unread count shows as the first text in the toolbar options.
        assertEquals("2", texts(main.findViewById(R.id.llOptions)).get(0));
        main.findViewById(R.id.rlNotifications).performClick();
        NotificationFragment fragment = (NotificationFragment) current(main);
        RecyclerView list = fragment.getView().findViewById(android.R.id.list);
        // Both notifications have come (until then the first row is the loading footer).
        waitUntil(() -> ((com.zenneren.recycle.LoadMoreRecyclerBaseAdapter<?>) list.getAdapter()).getItemListCount() == 2);
        // The favourite came second, and its row mentioning the wishlist is first, so the newest
        // notification is listed first.
        View newest = row(list, 0);
        assertEquals("Finn", texts(newest).get(0));
        assertTrue(texts(newest).get(1).contains("wishlist"));

        newest.performClick();
        // A business notification opens BusinessDetailsActivity with the business id in id_key.
        // The local unread count drops at once.
        assertEquals(shop, follow(main, BusinessDetailsActivity.class).getIntent().getLongExtra("id_key", 0));
        assertEquals(1, loginUser().getNotificationCount());
        // The read mark is sent without waiting for an answer.
        waitUntil(() -> server().store().unreadCount(me) == 1);
        // Clearing empties both the server's notifications for Mia and the Realm copies, and the
        // count goes to zero.
        fragment.getView().findViewById(R.id.btnClearAllData).performClick();
        waitUntil(() -> server().store().find(Store.NOTIFICATION, n -> n.optLong("user_id") == me).isEmpty()
                && Realm.getDefaultInstance().where(com.zenneren.realm.Notification.class).findAll().isEmpty());
        assertEquals(0, loginUser().getNotificationCount());

        // Another entry picked before the (empty) list answers: the app keeps running.
        for (int entry : new int[]{R.id.nav_notifications, R.id.nav_settings}) {
            ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(entry, 0);
            // Forces each drawer pick to take effect at once, so the next screen replaces the
            // notifications list before its answer comes.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Runs the outstanding background work, so the late answer for the replaced list is
        // handled within the test.
        finishBackgroundWork();
    }

    @Test
    public void pushMessageCountsPostsAndItsTapOpensTheTarget() {
        signIn("Pia");
        long finn = server().addUser("Finn", uniqueEmail("finn"), "secret1");
        // Pia's Party starts in two days; its id travels as a string in redirect_id.
        long party = event("Pia's Party", finn, 0, 2);
        Intent push = new Intent().putExtra("from", "fcm").putExtra("post_title", "Finn")
                .putExtra("body", "Finn shared an event with you").putExtra("type", "evt_share")
                .putExtra("redirect_id", "" + party);
        // The message is handled by building the service with the intent and starting it.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        // One push adds one to the local count and posts exactly one system notification, titled
        // from post_title.
        assertEquals(1, loginUser().getNotificationCount());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Finn", shadowOf(posted.get(0)).getContentTitle());
        // A later push for another target leaves the earlier notification's tap as it was.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(push)
                .putExtra("redirect_id", "" + event("Pia's Picnic", finn, 0, 3))).create().startCommand(0, 1);

        // The last intent saved in the first notification's tap opens SplashActivity. Splash leads
        // to Main and then to the event details, which must show Pia's Party and not the later
        // Picnic.
        Intent[] tap = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        Intent open = tap[tap.length - 1];
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        EventDetailsActivity details = follow(follow(splash, MainActivity.class), EventDetailsActivity.class);
        waitUntil(() -> texts(details.findViewById(R.id.tvTitle)).contains("Pia's Party"));
    }

    @Test
    public void settingsAreSentKeptAndOpenPasswordAndProfile() {
        MainActivity main = startMain("Sam");
        long me = loginUser().getUserId();
        SettingFragment settings = (SettingFragment) navigate(main, R.id.nav_settings);
        // Each tap switches a setting; the later asserts show notifications and sound end up off.
        settings.getView().findViewById(R.id.llNotifications).performClick();
        settings.getView().findViewById(R.id.llNotificationSound).performClick();
        settings.getView().findViewById(R.id.llDistanceType).performClick();
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the units list is MILE, written to the LoginUser at once.
        units.getListView().performItemClick(null, 1, 1);
        assertEquals("MILE", loginUser().getDistanceType());

        // The switches are saved when the screen is left.
        navigate(main, R.id.nav_home);
        // The server's user record; the wait covers the save sent when settings were left, after
        // which the other fields are read.
        JSONObject user = server().store().get(Store.USER, me);
        waitUntil(() -> user.optString("distance_type").equals("MILE"));
        assertEquals("OFF", user.optString("is_notification"));
        assertEquals("NO", user.optString("notification_sound"));
        assertFalse(loginUser().isNotifications());
        assertFalse(loginUser().isNotificationSound());

        settings = (SettingFragment) navigate(main, R.id.nav_settings);
        settings.getView().findViewById(R.id.llChangePassword).performClick();
        ChangePasswordFragment change = (ChangePasswordFragment) current(main);
        View form = change.getView();
        // The wrong old password gives a toast and keeps the form open.
        form.<EditText>findViewById(R.id.edtOldPassword).setText("wrong12");
        form.<EditText>findViewById(R.id.edtNewPassword).setText("better7");
        form.<EditText>findViewById(R.id.edtConfirmPassword).setText("better7");
        form.findViewById(R.id.btnChangePassword).performClick();
        waitUntil(() -> "The old password is not correct".equals(ShadowToast.getTextOfLatestToast()));
        // secret1 is the password every helper-created user gets; success returns to settings and
        // the store holds the new password.
        form.<EditText>findViewById(R.id.edtOldPassword).setText("secret1");
        form.findViewById(R.id.btnChangePassword).performClick();
        waitUntil(() -> current(main) instanceof SettingFragment);
        assertEquals("better7", user.optString("password"));

        // Edit profile opens UserProfileActivity.
        current(main).getView().findViewById(R.id.llEditProfile).performClick();
        follow(main, UserProfileActivity.class);
    }

    @Test
    public void aboutContactWebAndPlaceholderPagesOpen() {
        long me = signIn("Ada");
        // Gives the user a Facebook link and a second link whose host has a subdomain.
        server().store().update(Store.USER, me, u -> Store.put(Store.put(u, "fb_link", "facebook.com/ada"), "twitter_link", "m.example.com/ada"));
        MainActivity main = (MainActivity) start();

        AboutUsFragment about = (AboutUsFragment) navigate(main, R.id.nav_about);
        about.getView().findViewById(R.id.btnContactUs).performClick();
        ContactUsFragment contact = (ContactUsFragment) current(main);
        View form = contact.getView();
        EditText name = form.findViewById(R.id.edtName), email = form.findViewById(R.id.edtEmail);
        // An empty form marks the name field first; an invalid email gets the incorrect-email
        // error.
        form.findViewById(R.id.btnSend).performClick();
        assertNotNull(name.getError());
        name.setText("Ada");
        email.setText("not-an-email");
        form.findViewById(R.id.btnSend).performClick();
        assertEquals(main.getString(R.string.e_incorrect_email), email.getError().toString());
        email.setText("ada@example.com");
        form.<EditText>findViewById(R.id.edtPhoneNo).setText("0612345678");
        form.<EditText>findViewById(R.id.edtMessage).setText("Hello");
        // A complete form shows the success toast and returns to About.
        form.findViewById(R.id.btnSend).performClick();
        assertEquals("Message sent successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(current(main) instanceof AboutUsFragment);

        // Web pages: the profile's Facebook link opens in the app's web view.
        navigate(main, R.id.nav_settings).getView().findViewById(R.id.llEditProfile).performClick();
        UserProfileActivity profile = follow(main, UserProfileActivity.class);
        profile.findViewById(R.id.profile_iv_fb).performClick();
        WeblinkActivity web = follow(profile, WeblinkActivity.class);
        waitUntil(() -> true);
        WebView view = web.findViewById(R.id.webView);
        assertEquals("http://www.facebook.com/ada", shadowOf(view).getLastLoadedUrl());
        assertEquals(main.getString(R.string.facebook), web.<android.widget.TextView>findViewById(R.id.tvTitle).getText().toString());
        // A host that is not a bare domain gets no www.
        profile.findViewById(R.id.profile_iv_twitter).performClick();
        WeblinkActivity twitter = follow(profile, WeblinkActivity.class);
        waitUntil(() -> true);
        assertEquals("http://m.example.com/ada", shadowOf((WebView) twitter.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
