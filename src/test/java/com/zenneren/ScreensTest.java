package com.zenneren;

import android.support.v7.app.AlertDialog;

import com.zenneren.activity.LoginActivity;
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

public class ScreensTest extends AppTest {

    /** Lets a screen's first answers from the API replacement arrive. */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void everyNavigationEntryOpensItsScreenAndAGuestIsAskedToLogIn() {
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
        for (Object[] entry : entries) {
            BaseFragment screen = navigate(main, (Integer) entry[0]);
            settle();
            assertEquals(entry[1], screen.getClass());
            assertTrue(screen.isVisible());
            assertSame(screen, main.getFragmentUtils().getCurrentBaseFragment());
            // No screen ends its first load in an error alert.
            assertNull(screen.getClass().getSimpleName(), ShadowDialog.getLatestDialog());
        }

        // Logged out, a guest gets a login prompt for the account's own screens instead.
        navigate(main, R.id.nav_logout);
        LoginActivity login = follow(main, LoginActivity.class);
        login.findViewById(R.id.ivSkip).performClick();
        MainActivity guestMain = follow(login, MainActivity.class);
        settle();
        int[] accountEntries = {R.id.nav_friends, R.id.nav_my_business, R.id.nav_my_events,
                R.id.nav_notifications, R.id.nav_qr_code};
        AlertDialog prompt = null;
        for (int id : accountEntries) {
            if (prompt != null) {
                prompt.dismiss();
            }
            BaseFragment screen = navigate(guestMain, id);
            assertTrue(screen instanceof HomeMenuFragment);
            prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertTrue(texts(prompt.getWindow().getDecorView()).contains(main.getString(R.string.guest_user)));
        }
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(guestMain, LoginActivity.class);
    }
}
