/*
 * Robolectric test that signs in once and opens the navigation entries one after another in a
 * single MainActivity, checking each time that the expected fragment type is shown, visible and
 * current, and that no dialog has appeared by the time its first loads are given to arrive.
 */
package com.zenneren;


import com.zenneren.activity.MainActivity;
import com.zenneren.fragment.AboutUsFragment;
import com.zenneren.fragment.BaseFragment;
import com.zenneren.fragment.CategoriesFragment;
import com.zenneren.fragment.CommonEventListFragment;
import com.zenneren.fragment.CreateScheduleFragment;
import com.zenneren.fragment.FilteredLiveEventDataFragment;
import com.zenneren.fragment.FriendsFragment;
import com.zenneren.fragment.HomeFragment;
import com.zenneren.fragment.HomeMenuFragment;
import com.zenneren.fragment.InviteFriendsFragment;
import com.zenneren.fragment.MyBusinessListFragment;
import com.zenneren.fragment.MyEventListFragment;
import com.zenneren.fragment.MyWishlistFragment;
import com.zenneren.fragment.NotificationFragment;
import com.zenneren.fragment.PollsFragment;
import com.zenneren.fragment.QrCodeReaderFragment;
import com.zenneren.fragment.SettingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * All checks share one activity and one signed-in user, so each entry opens on top of the screen
 * left by the previous one.
 */
public class ScreensTest extends AppTest {

    /** Lets a screen's first answers from the API replacement arrive. */
    private static void settle() {
        // A fixed half-second window, not a condition, because each screen loads different things.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void everyNavigationEntryOpensItsScreen() {
        // Signs in as "Walker" and starts the main screen.
        MainActivity main = startMain("Walker");
        Object[][] entries = {
                {R.id.nav_nearby, HomeFragment.class}, {R.id.nav_categories, CategoriesFragment.class},
                {R.id.nav_live_events, FilteredLiveEventDataFragment.class},
                {R.id.nav_events, CommonEventListFragment.class}, {R.id.nav_wishlist, MyWishlistFragment.class},
                {R.id.nav_friends, FriendsFragment.class}, {R.id.nav_my_business, MyBusinessListFragment.class},
                {R.id.nav_my_events, MyEventListFragment.class}, {R.id.nav_notifications, NotificationFragment.class},
                {R.id.nav_qr_code, QrCodeReaderFragment.class}, {R.id.nav_polls, PollsFragment.class},
                {R.id.nav_invite_friends, InviteFriendsFragment.class},
                {R.id.nav_create_schedule, CreateScheduleFragment.class}, {R.id.nav_settings, SettingFragment.class},
                {R.id.nav_about, AboutUsFragment.class}, {R.id.nav_home, HomeMenuFragment.class}};
        // The home entry comes last, so the walk ends back on the home menu.
        for (Object[] entry : entries) {
            BaseFragment screen = navigate(main, (Integer) entry[0]);
            settle();
            assertEquals(entry[1], screen.getClass());
            assertTrue(screen.isVisible());
            // The screen the helper returned must also be the one the fragment utilities report as
            // current.
            assertSame(screen, main.getFragmentUtils().getCurrentBaseFragment());
            // No screen ends its first load in an error alert.
            assertNull(screen.getClass().getSimpleName(), ShadowDialog.getLatestDialog());
        }
    }
}
