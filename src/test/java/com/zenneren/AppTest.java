package com.zenneren;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.zenneren.activity.MainActivity;
import com.zenneren.activity.SplashActivity;
import com.zenneren.fragment.BaseFragment;
import com.zenneren.realm.LoginUser;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.tasks.WorkerThread;

import io.realm.Realm;
import io.realm.RealmObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the API replacement on this machine, permissions granted,
 * location on, and helpers that follow the app from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static ApiServer server;

    /** Starts the API replacement once per run and points the app at it. */
    public static ApiServer server() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("zenneren.api.baseUrl", server.getBaseUrl());
            // Calls to other hosts (the map screens' geocoding) go through the replacement too.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        return server;
    }

    /** Grants the app's permissions and turns location on with a fix, as a device would have. */
    public static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setLocationEnabled(true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.3676);
        location.setLongitude(4.9041);
        location.setTime(System.currentTimeMillis());
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // An installed app is signed; SplashActivity logs its signature's hash.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("00")};
    }

    @Before
    public void setUpDevice() {
        server();
        prepareDevice();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    /**
     * Lets the app's background work finish and hands its results to the screens that asked, so
     * that no answer of this test reaches the next one (all tests share one main looper).
     */
    @After
    public void finishBackgroundWork() throws Exception {
        Field field = WorkerThread.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        BooleanSupplier idle = () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        do {
            waitUntil(idle);
        } while (!idle.getAsBoolean());
    }

    /** Lets the main looper's clock and the app's background work run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one, then creates and shows that one. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Starts the app at its launcher and follows it to the first screen after the splash. */
    public static Activity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static int accounts;

    /** An email address no other test has used on the running API replacement. */
    public static String uniqueEmail(String name) {
        return name.toLowerCase() + "." + System.nanoTime() + "." + (++accounts) + "@example.com";
    }

    /**
     * Makes an account on the API replacement and leaves it signed in on the device, as an earlier
     * login does; returns its user id.
     */
    public static long signIn(String name) {
        String email = uniqueEmail(name);
        long id = server().addUser(name, email, "secret1");
        LoginUser user = new LoginUser();
        user.setUserId(id);
        user.setName(name);
        user.setEmail(email);
        // A login stores the API's image field, which is "" while the user has no picture.
        user.setImage("");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        return id;
    }

    /** Starts the app with a signed-in user and follows it to the main screen. */
    public static MainActivity startMain(String name) {
        signIn(name);
        return (MainActivity) start();
    }

    /** Picks an entry of the main screen's navigation menu. */
    public static BaseFragment navigate(MainActivity main, int itemId) {
        NavigationView navigation = main.findViewById(R.id.navigationView);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        waitUntil(() -> true);
        return main.getFragmentUtils().getCurrentFragment();
    }

    /** A private field's value, for what a user's touch reaches but no public member gives. */
    private static Object field(Class<?> type, String name, Object of) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Drives a shown activity as the system does (a turn of the device re-creates it). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) field(ShadowActivity.class, "controller", shadowOf(activity));
    }

    /** Drops the device's copies of a kind, so that its screens fetch them again. */
    public static void forget(Class<? extends RealmObject> kind) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(kind);
        realm.commitTransaction();
    }

    /** Opens a details screen by the id of what it shows, as a notification does; answers its view. */
    public static View openById(MainActivity main, BaseFragment details, long id) {
        Bundle bundle = new Bundle();
        bundle.putLong("id_key", id);
        details.setArguments(bundle);
        main.getFragmentUtils().pushFragment(details, true, true);
        main.getSupportFragmentManager().executePendingTransactions();
        return details.getContentView();
    }

    /** Opens a details screen offline, with no copy on the device; answers its view, back online. */
    public static View openOffline(MainActivity main, BaseFragment details, long id) {
        Runnable online = offline();
        View view = openById(main, details, id);
        online.run();
        return view;
    }

    /** Opens a details screen with no copy on the device and leaves it before the answer comes. */
    public void leaveBeforeTheAnswer(MainActivity main, BaseFragment details, long id) throws Exception {
        openById(main, details, id);
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        finishBackgroundWork();
    }

    /** Takes the device off the network; the returned task brings it back. */
    public static Runnable offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return () -> shadowOf(cm).setActiveNetworkInfo(on);
    }

    /** A user's pull on a list: the refresh starts and its listener is told. */
    public static void pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", layout)).onRefresh();
    }

    /** Unwishes a wishlist tab's last item; a pull on the tab then leaves no row. */
    public static void unwishLastAndPull(View tab, String kind, long id, long user) {
        server().store().relate(Store.FAVOURITE, kind, id, user, 0);
        SwipeRefreshLayout refresh = tab.findViewById(R.id.swipeRefreshLayout);
        pull(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        RecyclerView list = tab.findViewById(android.R.id.list);
        assertEquals(0, ((LoadMoreRecyclerBaseAdapter<?>) list.getAdapter()).getItemListCount());
    }

    /**
     * Opens the notifications from a list's toolbar and goes back, as a user does between two
     * searches; the search field keeps one watcher per screen, so a keystroke searches once.
     */
    public static void comeBack(MainActivity main) {
        int watchers = ((List<?>) field(TextView.class, "mListeners", main.getEdtSearch())).size();
        main.findViewById(R.id.rlNotifications).performClick();
        waitUntil(() -> true);
        View list = main.getFragmentUtils().getCurrentFragment().getView().findViewById(android.R.id.list);
        waitUntil(() -> !texts(list).isEmpty() && !texts(list).contains("Loading…"));
        main.onBackPressed();
        waitUntil(() -> true);
        assertEquals(watchers, ((List<?>) field(TextView.class, "mListeners", main.getEdtSearch())).size());
    }

    /** Measures and lays out a list as a 480x800 screen would. */
    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The item view at a list position once the list has it, scrolled into view and laid out. */
    public static View row(RecyclerView list, int position) {
        waitUntil(() -> list.getAdapter().getItemCount() > position && !list.hasPendingAdapterUpdates());
        list.scrollToPosition(position);
        waitUntil(() -> true);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // A list that no window lays out (in a dialog or a scroll view) is laid out here.
            layout(list);
            list.scrollToPosition(position);
            layout(list);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A call to the API replacement as another user's device makes it (a url-encoded form). */
    public static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200"));
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
