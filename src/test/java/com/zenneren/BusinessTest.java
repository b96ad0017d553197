/*
 * End-to-end checks of the business screens: browsing from a home category, search, filter and
 * reset, the wishlist heart, the details screen opened from a notification with its likes, views,
 * contact links and reviews, and the wishlist tab. Each test seeds the API replacement's store
 * directly through insert and business, signs a user in on the device, then drives the real
 * screens with the AppTest helpers and waits on shown texts. Assertions check both the screen and
 * the store, so a change that updates only one side fails. The shared row, text and dialog helpers
 * read views by id and fail with the texts found when a wanted row never shows.
 */
package com.zenneren;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenneren.activity.BusinessDetailsActivity;
import com.zenneren.activity.MainActivity;
import com.zenneren.activity.WeblinkActivity;
import com.zenneren.fragment.BusinessDetailsFragment;
import com.zenneren.fragment.BusinessWishlistFragment;
import com.zenneren.fragment.FilteredBusinessDataFragment;
import com.zenneren.realm.Business;
import com.zenneren.realm.LoginUser;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.widgets.CustomSeekBar;
import com.zenneren.widgets.RatingBar;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusinessTest extends AppTest {

    /** Inserts a server record from key/value pairs; returns its id. */
    static long insert(String kind, Object... pairs) {
        // The arguments alternate key then value, so an odd count makes pairs[i + 1] run past the
        // end, and a key that is not a String fails the cast.
        JSONObject rec = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Store.put(rec, (String) pairs[i], pairs[i + 1]);
        }
        return server().store().insert(kind, rec);
    }

    /** A business of another user (category, place), with phone, email and website. */
    static long business(String title, int category, double lat, double lng) {
        // A fresh owner per business keeps the signed-in user from ever owning it, so the details
        // screen shows a visitor's actions.
        long owner = server().addUser("Owner", uniqueEmail("owner"), "secret1");
        return insert(Store.BUSINESS, "user_id", owner, "title", title, "cityID", 1, "category_id", category,
                "latitude", lat, "longitude", lng, "mobile", "+31201234567", "email", "shop@example.com",
                "website", "https://example.com/shop");
    }

    static String text(View view, int id) {
        // Null is returned both for a missing view and for a missing id, so callers can skip rows
        // that lack the text. A view at that id that is not a TextView fails the cast instead.
        View text = view == null ? null : view.findViewById(id);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** The texts of the given view in each row. */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // row waits until the adapter has position i and lays the list out when no window
            // does. Rows without the text view, such as a loading row, are left out of the result.
            String t = text(row(list, i), textId);
            if (t != null) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * The first row whose text equals value, fetched a second time so it is scrolled into view and
     * laid out when returned. If none matches, the error lists every row's text to show what was
     * there instead.
     */
    static View row(RecyclerView list, int textId, String value) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (value.equals(text(row(list, i), textId))) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row " + value + " in " + rows(list, textId));
    }

    /** The texts shown in the latest dialog. */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing keeps its old texts out of the
        // result.
        return dialog == null || !dialog.isShowing() ? List.of() : texts(dialog.getWindow().getDecorView());
    }

    /** Opens the business from a notification about it in the main screen's list, once it shows it. */
    static BusinessDetailsActivity openDetails(long id) {
        // findFirst is only non-null after signIn, so every caller signs in before this.
        long me = Realm.getDefaultInstance().where(LoginUser.class).findFirst().getUserId();
        // The notification is sent from the business's owner to the signed-in user and points at
        // this business id, so its row opens that business's details.
        server().store().addNotification(me, server().store().get(Store.BUSINESS, id).optLong("user_id"), "bns_share", id, "Look");
        MainActivity main = (MainActivity) start();
        main.findViewById(R.id.rlNotifications).performClick();
        waitUntil(() -> true);
        RecyclerView notes = main.getFragmentUtils().getCurrentFragment().getView().findViewById(android.R.id.list);
        waitUntil(() -> ((LoadMoreRecyclerBaseAdapter<?>) notes.getAdapter()).getItemListCount() > 0);
        row(notes, 0).performClick();
        BusinessDetailsActivity screen = follow(main, BusinessDetailsActivity.class);
        // Shown content alone is not enough; the business must also be saved on the device before
        // likes or reviews are read.
        waitUntil(() -> screen.findViewById(R.id.llContent).isShown()
                && Realm.getDefaultInstance().where(Business.class).equalTo("id", id).findFirst() != null);
        return screen;
    }

    @Test
    public void browseFromAHomeCategorySearchFilterWishlistAndOpenAnAd() throws Exception {
        // The nanoTime suffix keeps the search key's results to the businesses made here, whatever
        // earlier tests left on the server.
        String key = "Gouda" + System.nanoTime();
        long near = business(key + " Cheese", 1, 52.3676, 4.9041);
        business(key + " Shoes", 2, 52.3676, 4.9041);
        // Same category as near, but placed away from the device's fix, so the distance filter can
        // tell the two apart.
        long far = business(key + " Far Cheese", 1, 51.9244, 4.4777);
        // One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the ad runs from yesterday to
        // tomorrow, so it counts as running now.
        long day = 86_400_000L;
        long ad = insert(Store.ADS_SUBSCRIPTION, "business_id", far, "ads_type", 2, "is_completed", 1, "payment_status", "paid",
                "start_time", Store.format(new Date(System.currentTimeMillis() - day), Store.DATE),
                "end_time", Store.format(new Date(System.currentTimeMillis() + day), Store.DATE));
        try {
            MainActivity main = startMain("Browser");
            RecyclerView categories = main.findViewById(R.id.fragment_home_item_category);
            waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
            row(categories, R.id.item_home_category_tv_name, "Food & Drink")
                    .findViewById(R.id.item_home_category_ll_main).performClick();
            waitUntil(() -> main.getFragmentUtils().getCurrentFragment() instanceof FilteredBusinessDataFragment);
            View list = main.getFragmentUtils().getCurrentFragment().getView();
            RecyclerView rv = list.findViewById(android.R.id.list);
            waitUntil(() -> !rows(rv, R.id.my_tv_title).isEmpty());

            comeBack(main);
            // The category picked on home stays on for a search; a running ad comes first.
            main.findViewById(R.id.ivSearch).performClick();
            main.getEdtSearch().setText(key);
            waitUntil(() -> rows(rv, R.id.my_tv_title).size() == 3);
            // Three rows: the far business once as the ad and once more as a result, with the near
            // one between. The Shoes business is left out by the category picked on home.
            assertEquals(List.of(key + " Far Cheese", key + " Cheese", key + " Far Cheese"), rows(rv, R.id.my_tv_title));

            main.findViewById(R.id.ivFilter).performClick();
            ((CustomSeekBar) list.findViewById(R.id.customSeekBarDistance)).setProgress(10);
            list.findViewById(R.id.btnSearch).performClick();
            waitUntil(() -> rows(rv, R.id.my_tv_title).equals(List.of(key + " Cheese")));

            View heart = row(rv, R.id.my_tv_title, key + " Cheese").findViewById(R.id.my_iv_wishlist);
            heart.performClick();
            waitUntil(heart::isSelected);
            long me = Realm.getDefaultInstance().where(LoginUser.class).findFirst().getUserId();
            assertTrue(server().store().has(Store.FAVOURITE, Store.BUSINESS, near, me));

            list.findViewById(R.id.btnReset).performClick();
            // The count rises from three to four, so the reset lifts the category as well as the
            // distance while the search key stays.
            waitUntil(() -> rows(rv, R.id.my_tv_title).size() == 4);
            // Row 0 is the ad, so the details screen opened here is the far business's.
            row(rv, 0).findViewById(R.id.my_fl_main).performClick();
            waitUntil(() -> main.getFragmentUtils().getCurrentFragment() instanceof BusinessDetailsFragment);
            assertEquals(key + " Far Cheese", text(main.getFragmentUtils().getCurrentFragment().getView(), R.id.tvTitle));
            // With no copy on the device: offline no actions work; an answer after leaving is dropped.
            forget(Business.class);
            // With no copy on the device and no network, the bottom bar stays hidden. A phone tap
            // there must not throw, since the test fails on any error.
            View empty = openOffline(main, new BusinessDetailsFragment(), far);
            assertFalse(empty.findViewById(R.id.business_bottom_bar).isShown());
            empty.findViewById(R.id.businessllPhone).performClick();
            main.onBackPressed();
            // finishBackgroundWork inside this drains the late answer now, so it cannot reach a
            // later test's screens.
            leaveBeforeTheAnswer(main, new BusinessDetailsFragment(), far);
        } finally {
            // Other classes' lists show every running ad: this one ends with the test.
            server().store().remove(Store.ADS_SUBSCRIPTION, ad);
        }
    }

    @Test
    public void detailsFromANotificationCountOneViewAndLikeListWishlistAndLinksWork() {
        long fan = server().addUser("Early Fan", uniqueEmail("fan"), "secret1");
        long id = business("Tulip Bar", 1, 52.37, 4.90);
        server().store().relate(Store.LIKE, Store.BUSINESS, id, fan, 1);
        long me = signIn("Visitor");
        BusinessDetailsActivity screen = openDetails(id);
        // The view count reads 1 for this one visit, and the store records that view against this
        // user.
        waitUntil(() -> "1".equals(text(screen.getWindow().getDecorView(), R.id.busines_tv_view)));
        assertEquals("Tulip Bar", text(screen.getWindow().getDecorView(), R.id.tvTitle));
        assertTrue(server().store().has(Store.VIEW, Store.BUSINESS, id, me));

        TextView likes = screen.findViewById(R.id.tvLikes);
        // The like seeded for the other user shows as 1. Tapping like raises it to 2, and tapping
        // again brings it back to 1.
        assertEquals("1", likes.getText().toString());
        screen.findViewById(R.id.business_ll_like).performClick();
        waitUntil(() -> "2".equals(likes.getText().toString()));
        assertTrue(server().store().has(Store.LIKE, Store.BUSINESS, id, me));
        screen.findViewById(R.id.business_ll_like).performClick();
        waitUntil(() -> "1".equals(likes.getText().toString()));

        likes.performClick();
        waitUntil(() -> dialogTexts().containsAll(List.of("1 Like :", "Early Fan")));
        ShadowDialog.getLatestDialog().dismiss();

        View heart = screen.findViewById(R.id.ivWishlist);
        heart.performClick();
        waitUntil(heart::isSelected);
        assertTrue(server().store().has(Store.FAVOURITE, Store.BUSINESS, id, me));

        screen.findViewById(R.id.businessllPhone).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // ACTION_DIAL keeps the number in its data Uri, so the scheme-specific part is the bare
        // number with no tel prefix.
        assertEquals("+31201234567", call.getData().getSchemeSpecificPart());
        screen.findViewById(R.id.businessllEmail).performClick();
        // The email tap starts a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("shop@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        screen.findViewById(R.id.businessllWebsite).performClick();
        WeblinkActivity web = follow(screen, WeblinkActivity.class);
        waitUntil(() -> true);
        assertEquals("https://example.com/shop", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // Opening the business again counts no second view.
        BusinessDetailsActivity again = openDetails(id);
        assertEquals("1", text(again.getWindow().getDecorView(), R.id.busines_tv_view));
        assertEquals(1, server().store().count(Store.VIEW, Store.BUSINESS, id));

        // Turned while the likes show, the re-created screen shows them again.
        again.findViewById(R.id.tvLikes).performClick();
        waitUntil(() -> dialogTexts().contains("Early Fan"));
        controller(again).recreate();
        waitUntil(() -> dialogTexts().containsAll(List.of("1 Like :", "Early Fan")));
    }

    @Test
    public void reviewsPageAddsAReviewAndRecomputes() {
        long critic = server().addUser("Critic", uniqueEmail("critic"), "secret1");
        long id = business("Herring Stand", 1, 52.37, 4.90);
        // Seven reviews rated 4 fill more than the first page, which holds six, as the next assert
        // shows.
        for (int i = 1; i <= 7; i++) {
            insert(Store.COMMENT, "user_id", critic, "kind", Store.BUSINESS, "target_id", id, "comment", "Visit " + i, "rate", 4);
        }
        signIn("Reviewer");
        BusinessDetailsActivity screen = openDetails(id);
        screen.findViewById(R.id.llRatebusiness).performClick();
        waitUntil(() -> dialogTexts().contains("Visit 7"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView reviews = dialog.findViewById(R.id.listRecycleComments);
        // Offline, the next page waits; it comes on the next scroll once back online.
        Runnable online = offline();
        // A long scroll reaches the list's end, where the next page would be asked for. Offline it
        // is not fetched, so six rows remain.
        reviews.scrollBy(0, 10000);
        waitUntil(() -> true);
        assertEquals(6, reviews.getAdapter().getItemCount());
        online.run();
        // Scrolling back a little and then down again makes a new scroll at the end, which is what
        // asks for the page once back online.
        reviews.scrollBy(0, -100);
        reviews.scrollBy(0, 10000);
        waitUntil(() -> reviews.getAdapter().getItemCount() == 7);

        ((RatingBar) dialog.findViewById(R.id.ratingBarComment)).setScore(2);
        ((TextView) dialog.findViewById(R.id.fragment_dialog_edt_comment)).setText("Too salty");
        dialog.findViewById(R.id.fragment_review_iv).performClick();
        waitUntil(() -> texts(dialog).contains("8 Comments:"));
        assertEquals(List.of("Reviewer", "2/5", "Too salty"), texts(row(reviews, 0)));
        // Seven ratings of 4 plus the new 2 give 30 / 8 = 3.75, shown as 3.8, and the review count
        // becomes 8.
        assertEquals("3.8", text(screen.getWindow().getDecorView(), R.id.tvEventRate));
        assertEquals("8", text(screen.getWindow().getDecorView(), R.id.busines_tv_review));
        // Turned, the re-created screen lists the reviews again.
        controller(screen).recreate();
        waitUntil(() -> dialogTexts().contains("Too salty"));
    }

    @Test
    public void wishlistTabListsWishedBusinessesAndUnwishesInline() {
        long kept = business("Canal Boat", 1, 52.37, 4.90);
        long dropped = business("Bike Rental", 1, 52.37, 4.90);
        business("Not Wished", 1, 52.37, 4.90);
        long me = signIn("Wisher");
        // Both favourites are made on the server, so the tab must fetch them rather than read
        // device copies.
        server().store().relate(Store.FAVOURITE, Store.BUSINESS, kept, me, 1);
        server().store().relate(Store.FAVOURITE, Store.BUSINESS, dropped, me, 1);
        MainActivity main = (MainActivity) start();
        navigate(main, R.id.nav_wishlist);
        // The wishlist screen holds its tabs as child fragments; the business tab is the one of
        // type BusinessWishlistFragment.
        Fragment tab = main.getFragmentUtils().getCurrentFragment().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BusinessWishlistFragment).findFirst().get();
        RecyclerView rv = tab.getView().findViewById(android.R.id.list);
        // The business never wished is absent, so the tab lists only this user's favourites.
        waitUntil(() -> rows(rv, R.id.my_tv_title).equals(List.of("Bike Rental", "Canal Boat")));

        View heart = row(rv, R.id.my_tv_title, "Bike Rental").findViewById(R.id.my_iv_wishlist);
        assertTrue(heart.isSelected());
        heart.performClick();
        waitUntil(() -> !heart.isSelected());
        // The inline unwish reaches the server, leaving only the kept business among this user's
        // favourites.
        assertEquals(List.of(kept), server().store().targets(Store.FAVOURITE, Store.BUSINESS, me));
        unwishLastAndPull(tab.getView(), Store.BUSINESS, kept, me);
    }
}
