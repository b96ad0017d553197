/*
 * Drives the signed-in app through offers, spotlights, articles and news against the test server's
 * store. Each test seeds records, starts MainActivity, opens a list from home and narrows it with
 * the toolbar search field. It then opens one row's details, acts there, and checks both the
 * screen and the store. The helpers share one pattern: click a view, then poll with waitUntil
 * until the screen or store shows the result, because lists and server answers arrive later. Each
 * test ends on a details screen that has no local copy of the item.
 */
package com.zenneren;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenneren.activity.MainActivity;
import com.zenneren.activity.ViewArticleMediaActivity;
import com.zenneren.dialog.RateDialogFragment;
import com.zenneren.fragment.BaseFragment;
import com.zenneren.fragment.FilteredOfferFragment;
import com.zenneren.fragment.OfferDetailsFragment;
import com.zenneren.fragment.OfferWishlistFragment;
import com.zenneren.fragment.ArticleDetailsFragment;
import com.zenneren.fragment.ArticleFragment;
import com.zenneren.fragment.ArticleWishlistFragment;
import com.zenneren.fragment.NewsDetailsFragment;
import com.zenneren.fragment.NewsListFragment;
import com.zenneren.fragment.ViewArticleMediaFragment;
import com.zenneren.fragment.FilteredSpotlightFragment;
import com.zenneren.fragment.SpotlightDetailsFragment;
import com.zenneren.fragment.SpotlightWishlistFragment;
import com.zenneren.realm.Article;
import com.zenneren.realm.Offer;
import com.zenneren.realm.News;
import com.zenneren.realm.Spotlight;
import com.zenneren.widgets.RatingBar;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentTest extends AppTest {

    /**
     * Shifts the current time by whole days (86400000 ms each) and formats it as "yyyy-MM-dd" in
     * the US locale, so day(-1) is yesterday's date and day(5) the date five days on. The long
     * literal makes the multiplication long, so large offsets cannot overflow int.
     */
    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /**
     * Builds one record from alternating key/value arguments and inserts it as the given kind,
     * returning the new id. For ("title", "X", "cityID", 1) the loop puts title at i=0 and cityID
     * at i=2. An odd argument count fails on fields[i + 1], and a non-String key fails the cast.
     */
    private static long insert(String kind, Object... fields) {
        JSONObject rec = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            Store.put(rec, (String) fields[i], fields[i + 1]);
        }
        return server().store().insert(kind, rec);
    }

    /** A business of another user beside the device, with an offer that runs today. */
    private static long[] ownerWithOffer(String title) {
        long owner = server().addUser("Owner", uniqueEmail("owner"), "secret1");
        long business = insert(Store.BUSINESS, "user_id", owner, "title", title + " shop", "cityID", 1,
                "category_id", 1, "latitude", 52.3677, "longitude", 4.9042);
        long offer = insert(Store.OFFER, "user_id", owner, "business_id", business, "title", title,
                "description", "Bring a friend", "start_time", day(-1), "end_time", day(5));
        // Callers read the owner at index 0 and the offer at index 2; the business id at index 1
        // is not read in this file.
        return new long[]{owner, business, offer};
    }

    /** The shown row of a list whose texts hold the text, once the list has loaded and laid it out. */
    private static View row(RecyclerView list, String text) {
        // A one-slot array lets the lambda record the row, because a lambda can only capture
        // effectively final locals.
        View[] found = new View[1];
        waitUntil(() -> {
            // The scan runs only when the adapter has no pending updates and no "Loading…" text
            // shows. Otherwise found stays null and waitUntil retries, so a stale or half-loaded
            // list is never matched. If several rows hold the text, the last one scanned wins.
            for (int i = 0; i < list.getChildCount() && !list.hasPendingAdapterUpdates()
                    && !texts(list).contains("Loading…"); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A wishlist tab's fragment (the pages live in the wishlist screen's fragment manager). */
    private static BaseFragment page(MainActivity main, Class<? extends BaseFragment> type) {
        waitUntil(() -> true);
        // Returns the first child fragment of the wishlist screen that has the type. If none has
        // it, an AssertionError names the class, e.g. "OfferWishlistFragment not shown".
        for (android.support.v4.app.Fragment f : current(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (BaseFragment) f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static BaseFragment current(MainActivity main) {
        // Read fresh on every call, so a wait always sees whichever fragment navigation has most
        // recently put in place.
        return main.getFragmentUtils().getCurrentFragment();
    }

    /** Waits until the main screen shows a fragment of the type; returns its content. */
    private static View shown(MainActivity main, Class<? extends BaseFragment> type) {
        waitUntil(() -> type.isInstance(current(main)));
        // The content is fetched only after the wait, so it cannot be the previous screen's view.
        return current(main).getContentView();
    }

    @Test
    public void anOfferIsFoundLikedWishlistedAndReviewed() throws Exception {
        // The nanoTime suffix makes the title unique, so the later search narrows the list to this
        // one offer, whatever else the store holds.
        String title = "Two for one " + System.nanoTime();
        long[] ids = ownerWithOffer(title);
        // The owner's rate of 3 is the base for the averages checked later: the details show "3.0"
        // before the device user rates.
        insert(Store.COMMENT, "user_id", ids[0], "kind", Store.OFFER, "target_id", ids[2], "rate", 3, "comment", "");
        long me = signIn("Olivia");
        MainActivity main = (MainActivity) start();
        // Home content loads after start, so the "view all" link is clicked only once it is shown.
        waitUntil(() -> main.findViewById(R.id.fragment_home_item_offer_ll_view_all_final).isShown());
        main.findViewById(R.id.fragment_home_item_offer_ll_view_all_final).performClick();
        RecyclerView list = shown(main, FilteredOfferFragment.class).findViewById(android.R.id.list);
        comeBack(main);
        // The search runs on the list that is already open; row then waits until the matching row
        // has loaded.
        main.getEdtSearch().setText(title);
        row(list, title).findViewById(R.id.artist_fl_main).performClick();
        View details = shown(main, OfferDetailsFragment.class);
        Store store = server().store();
        // Opening the details is expected to store one view by the signed-in user.
        waitUntil(() -> store.has(Store.VIEW, Store.OFFER, ids[2], me));
        assertTrue(texts(details).contains(title + " shop"));
        assertEquals("3.0", text(details, R.id.tvOfferRate));

        // Like and wishlist each become selected only after their request completes. The like
        // count reads "1" because the device user is the only one who likes this offer.
        details.findViewById(R.id.offer_ll_like).performClick();
        waitUntil(() -> details.findViewById(R.id.offer_tv_like).isSelected());
        details.findViewById(R.id.ivWishlist).performClick();
        waitUntil(() -> details.findViewById(R.id.ivWishlist).isSelected());
        assertTrue(store.has(Store.LIKE, Store.OFFER, ids[2], me) && store.has(Store.FAVOURITE, Store.OFFER, ids[2], me));
        assertEquals("1", text(details, R.id.offer_tv_like));

        details.findViewById(R.id.llRateOffer).performClick();
        // A rating of 4 on top of the owner's 3 averages to (3 + 4) / 2 = 3.5 over two ratings,
        // which the next two asserts expect on the details.
        review(current(main), 4, "Fresh and cheap");
        assertEquals("3.5", text(details, R.id.tvOfferRate));
        assertEquals("2", text(details, R.id.tvRateOffer));

        details.findViewById(R.id.ll_open_business).performClick();
        // Opening the business is confirmed by the toolbar title changing to the business's name.
        waitUntil(() -> (title + " shop").equals(text(main.findViewById(R.id.toolbar), R.id.tvTitle)));

        navigate(main, R.id.nav_wishlist);
        // The wishlist row must show the new 3.5 average, not the 3.0 the offer had when first
        // loaded.
        assertTrue(texts(row(page(main, OfferWishlistFragment.class).getContentView().findViewById(android.R.id.list), title)).contains("3.5"));
        unwishLastAndPull(page(main, OfferWishlistFragment.class).getContentView(), Store.OFFER, ids[2], me);
        // From here on no offer is kept on the device, so the last check opens the details by id
        // alone.
        forget(Offer.class);
        leaveBeforeTheAnswer(main, new OfferDetailsFragment(), ids[2]);
    }

    @Test
    public void aSpotlightIsFoundWishlistedAndOpensItsBusiness() throws Exception {
        String name = "Sunset tasting " + System.nanoTime();
        long owner = server().addUser("Owner", uniqueEmail("owner"), "secret1");
        long business = insert(Store.BUSINESS, "user_id", owner, "title", name + " bar", "cityID", 1,
                "category_id", 1, "latitude", 52.3677, "longitude", 4.9042);
        // The spotlight runs from yesterday to five days on, like the offer in the first test.
        long spotlight = insert(Store.SPOTLIGHT, "user_id", owner, "business_id", business, "name", name,
                "description", "Six wines by the river", "image_path", "", "start_time", day(-1), "end_time", day(5));
        long me = signIn("Sam");
        MainActivity main = (MainActivity) start();
        waitUntil(() -> main.findViewById(R.id.fragment_home_item_spotlight_ll_view_all).isShown());
        main.findViewById(R.id.fragment_home_item_spotlight_ll_view_all).performClick();
        RecyclerView list = shown(main, FilteredSpotlightFragment.class).findViewById(android.R.id.list);
        comeBack(main);
        main.getEdtSearch().setText(name);
        row(list, name).findViewById(R.id.news_fl_main).performClick();
        View details = shown(main, SpotlightDetailsFragment.class);
        assertTrue(texts(details).contains("Six wines by the river"));

        details.findViewById(R.id.ivWishlist).performClick();
        waitUntil(() -> details.findViewById(R.id.ivWishlist).isSelected());
        assertTrue(server().store().has(Store.FAVOURITE, Store.SPOTLIGHT, spotlight, me));
        details.findViewById(R.id.ll_open_business).performClick();
        waitUntil(() -> (name + " bar").equals(text(main.findViewById(R.id.toolbar), R.id.tvTitle)));

        // A spotlight the app holds no copy of is fetched by its id (as a home slide opens one).
        Realm realm = Realm.getDefaultInstance();
        // Realm allows writes only inside a transaction. findFirst returns null when no row
        // matches, so this step also requires that the app stored the spotlight locally earlier.
        realm.beginTransaction();
        realm.where(Spotlight.class).equalTo("id", spotlight).findFirst().deleteFromRealm();
        realm.commitTransaction();
        // With the local row deleted, the details must be built from a fetch by id.
        openById(main, new SpotlightDetailsFragment(), spotlight);
        View again = shown(main, SpotlightDetailsFragment.class);
        waitUntil(() -> texts(again).contains(name));
        // The wishlist state must come back from the server alone, because the local copy that
        // held it was deleted.
        assertTrue(again.findViewById(R.id.ivWishlist).isSelected());

        navigate(main, R.id.nav_wishlist);
        // row waits until the wishlisted spotlight has loaded in its tab.
        row(page(main, SpotlightWishlistFragment.class).getContentView().findViewById(android.R.id.list), name);
        unwishLastAndPull(page(main, SpotlightWishlistFragment.class).getContentView(), Store.SPOTLIGHT, spotlight, me);
        // The offers tab of a user with none shows that, not an error.
        RecyclerView offers = page(main, OfferWishlistFragment.class).getContentView().findViewById(android.R.id.list);
        waitUntil(() -> !offers.hasPendingAdapterUpdates() && !texts(offers).contains("Loading…"));
        // Sam wished no offers, so the tab shows only the empty-state text.
        assertEquals(Arrays.asList("No offer available"), texts(offers));
        // No dialog is left showing, so no error alert came from the empty tab.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        forget(Spotlight.class);
        leaveBeforeTheAnswer(main, new SpotlightDetailsFragment(), spotlight);
    }

    @Test
    public void anArticleIsSearchedLikedWishlistedReviewedAndItsPhotoOpensFullScreen() throws Exception {
        // The article is not seeded here: the test expects id 2 with this title to exist on the
        // server already.
        String title = "A weekend of architecture in Rotterdam";
        long me = signIn("Ada");
        MainActivity main = (MainActivity) start();
        waitUntil(() -> main.findViewById(R.id.fragment_home_item_article_ll_view_all).isShown());
        main.findViewById(R.id.fragment_home_item_article_ll_view_all).performClick();
        RecyclerView list = shown(main, ArticleFragment.class).findViewById(android.R.id.list);
        comeBack(main);
        // A single word of the title is searched, yet the row is still found by its full title.
        main.getEdtSearch().setText("architecture");
        row(list, title).findViewById(R.id.artist_fl_main).performClick();
        View details = shown(main, ArticleDetailsFragment.class);
        Store store = server().store();
        // Opening the article is expected to store a view by the signed-in user, as for offers.
        waitUntil(() -> store.has(Store.VIEW, Store.ARTICLE, 2, me));

        details.findViewById(R.id.artist_ll_like).performClick();
        waitUntil(() -> details.findViewById(R.id.artist_tv_like).isSelected());
        details.findViewById(R.id.ivWishlist).performClick();
        waitUntil(() -> details.findViewById(R.id.ivWishlist).isSelected());
        assertTrue(store.has(Store.LIKE, Store.ARTICLE, 2, me) && store.has(Store.FAVOURITE, Store.ARTICLE, 2, me));
        details.findViewById(R.id.artist_ll_review).performClick();
        review(current(main), 5, "Worth the trip");

        RecyclerView medias = details.findViewById(R.id.listRecycleMedias);
        // The first media tile opens the full-screen viewer activity.
        medias.getChildAt(0).performClick();
        ViewArticleMediaActivity media = follow(main, ViewArticleMediaActivity.class);
        assertTrue(media.getSupportFragmentManager().getFragments().get(0) instanceof ViewArticleMediaFragment);
        // After recreating the activity, as after a configuration change, the pager must have as
        // many pages as the details' media list has items.
        ViewPager turned = controller(media).recreate().get().findViewById(R.id.viewPager);
        assertEquals(medias.getAdapter().getItemCount(), turned.getAdapter().getCount());

        navigate(main, R.id.nav_wishlist);
        row(page(main, ArticleWishlistFragment.class).getContentView().findViewById(android.R.id.list), title);
        unwishLastAndPull(page(main, ArticleWishlistFragment.class).getContentView(), Store.ARTICLE, 2, me);

        // With no copy on the device: offline no actions work; an answer after leaving is dropped.
        forget(Article.class);
        // Offline with no local copy, the bottom bar stays hidden, and a wishlist tap must not
        // break the screen before going back.
        View empty = openOffline(main, new ArticleDetailsFragment(), 2);
        assertFalse(empty.findViewById(R.id.article_bottom_bar).isShown());
        empty.findViewById(R.id.ivWishlist).performClick();
        main.onBackPressed();
        leaveBeforeTheAnswer(main, new ArticleDetailsFragment(), 2);
    }

    @Test
    public void newsIsFilteredByCityAndCategorySharedAndItsAdRowOpensTheBusiness() throws Exception {
        long owner = server().addUser("Owner", uniqueEmail("owner"), "secret1");
        // A business with an ad subscription that is completed, paid and running today, so an ad
        // row can appear in the news list.
        long business = insert(Store.BUSINESS, "user_id", owner, "title", "Canal Cycles", "cityID", 2, "category_id", 2);
        long ad = insert(Store.ADS_SUBSCRIPTION, "business_id", business, "ads_type", 2, "is_completed", 1, "payment_status", "paid",
                "start_time", day(-1), "end_time", day(5));
        // The finally block removes the subscription even if an assertion fails, so it does not
        // stay in the store.
        try {
            MainActivity main = startMain("Nina");
            waitUntil(() -> main.findViewById(R.id.fragment_home_item_news_ll_view_all).isShown());
            main.findViewById(R.id.fragment_home_item_news_ll_view_all).performClick();
            View screen = shown(main, NewsListFragment.class);
            RecyclerView list = screen.findViewById(android.R.id.list);
            // Waits for a known headline, so the unfiltered list has loaded before the filter is
            // used.
            row(list, "Market hall adds a second floor of food stalls");
            comeBack(main);
            Spinner city = screen.findViewById(R.id.spinner_city);
            Spinner category = screen.findViewById(R.id.spinner_category);
            // Both spinners fill from loaded data; more than one entry means real options are
            // present beyond the first.
            waitUntil(() -> city.getCount() > 1 && category.getCount() > 1);
            main.findViewById(R.id.ivFilter).performClick();
            // Position 2 of each spinner is expected to be Rotterdam and Culture, as the next
            // assert checks.
            city.setSelection(2);
            category.setSelection(2);
            assertEquals(Arrays.asList("Rotterdam", "Culture"), Arrays.asList(city.getSelectedItem(), category.getSelectedItem()));
            screen.findViewById(R.id.btnSearch).performClick();
            row(list, "Museum night sells out in record time");
            // The adapter must hold three items after filtering, one more than the two the assert
            // names.
            assertEquals(2, list.getAdapter().getItemCount() - 1);

            row(list, "Museum night sells out in record time").findViewById(R.id.news_fl_main).performClick();
            View details = shown(main, NewsDetailsFragment.class);
            assertTrue(texts(details).containsAll(Arrays.asList("Rotterdam", "Culture")));
            // A plain news item shows no "Open business" link.
            assertFalse(texts(details).contains("Open business"));
            details.findViewById(R.id.news_bottom_bar).performClick();
            // Sharing starts a chooser whose wrapped intent carries text that begins with the
            // headline followed by " - ".
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Museum night sells out in record time - "));

            main.onBackPressed();
            list = shown(main, NewsListFragment.class).findViewById(android.R.id.list);
            // The stored ad row supplies its business id. The store's name for that business is
            // the text its list row shows, and clicking the row must set the toolbar to that name.
            News adRow = Realm.getDefaultInstance().where(News.class).equalTo("list_type", "ads").findFirst();
            String adTitle = server().store().name(Store.BUSINESS, adRow.getBus_id());
            row(list, adTitle).findViewById(R.id.my_fl_main).performClick();
            waitUntil(() -> adTitle.equals(text(main.findViewById(R.id.toolbar), R.id.tvTitle)));
            forget(News.class);
            // Item 1 opened offline with no local news copy must keep its share bar hidden.
            assertFalse(openOffline(main, new NewsDetailsFragment(), 1).findViewById(R.id.news_bottom_bar).isShown());
            main.onBackPressed();
            leaveBeforeTheAnswer(main, new NewsDetailsFragment(), 1);
        } finally {
            server().store().remove(Store.ADS_SUBSCRIPTION, ad);
        }
    }

    /** Gives stars and a comment in the open review dialog of a details screen and waits until it is sent. */
    private static void review(BaseFragment details, int stars, String comment) {
        // The caller must already have opened the review dialog. This waits until the dialog is
        // attached as a child fragment of the details, then uses the first child fragment.
        waitUntil(() -> !details.getChildFragmentManager().getFragments().isEmpty());
        View dialog = details.getChildFragmentManager().getFragments().get(0).getView();
        ((RatingBar) dialog.findViewById(R.id.ratingBarComment)).setScore(stars);
        ((EditText) dialog.findViewById(R.id.fragment_dialog_edt_comment)).setText(comment);
        dialog.findViewById(R.id.fragment_review_iv).performClick();
        // The rating input hides once the review has been sent, and only then is the new comment
        // checked in the list.
        waitUntil(() -> !dialog.findViewById(R.id.addRatingbar).isShown());
        assertTrue(texts(dialog.findViewById(R.id.listRecycleComments)).contains(comment));
        ((RateDialogFragment) details.getChildFragmentManager().getFragments().get(0)).dismiss();
    }

    private static String text(View parent, int id) {
        // Fails with a ClassCastException if the view is not a TextView, or a NullPointerException
        // if the id is not under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
