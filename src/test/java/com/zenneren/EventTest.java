/*
 * Exercises the event screens against the test server's store. Each test seeds users, events,
 * comments or relations, signs in, starts MainActivity and walks from a list to one event. Lists
 * are read from the LoadMoreRecyclerBaseAdapter's item list rather than its views, and find
 * scrolls to the footer again and again until a wanted event has paged in. Every action is
 * followed by waitUntil polling. The test then checks both the views and the records the server
 * kept: attend answers, comments, favourites, shares and notifications.
 */
package com.zenneren;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenneren.activity.FriendUserActivity;
import com.zenneren.activity.GiveRatingsActivity;
import com.zenneren.activity.MainActivity;
import com.zenneren.activity.ShareActivity;
import com.zenneren.activity.UserProfileActivity;
import com.zenneren.activity.WeblinkActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.fragment.BaseFragment;
import com.zenneren.fragment.CommonEventListFragment;
import com.zenneren.fragment.EventDetailsFragment;
import com.zenneren.fragment.EventWishlistFragment;
import com.zenneren.fragment.FilteredEventDataFragment;
import com.zenneren.fragment.FilteredLiveEventDataFragment;
import com.zenneren.fragment.MyEventDetailsFragment;
import com.zenneren.realm.Event;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.widgets.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events: the lists, one event's screen and what a visitor does there, reviews, wishlist, sharing. */
public class EventTest extends AppTest {

    /**
     * Coordinates shared by the events that the city and distance filters below are expected to
     * keep; Match is seeded elsewhere so those filters drop it.
     */
    private static final double LAT = 52.3676, LNG = 4.9041;

    /** The server time of a day from now, as events are stored. */
    private static String inDays(int days) {
        // Adds the days to the current local time and formats it with the store's DATE_TIME
        // pattern; inDays(2) is the present time of day, two days ahead.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(Store.DATE_TIME, Locale.US).format(c.getTime());
    }

    /** Seeds an event on the server; type "live" for a live one, null for a custom one. */
    private static long event(long owner, String title, long category, long city, double lat, double lng,
                              int day, String type) throws Exception {
        // Each event ends one day after it starts. The website ends with the title's length, so
        // the ticket test can rebuild the same URL from the title.
        JSONObject e = new JSONObject().put("user_id", owner).put("title", title)
                .put("description", "About " + title).put("venue", "Hall").put("location", "Main street")
                .put("start_time", inDays(day)).put("end_time", inDays(day + 1)).put("cityID", city)
                .put("category_id", category).put("lat", lat).put("lng", lng)
                .put("website", "https://tickets.example/" + title.length());
        // Omitting event_type is how a custom event is seeded; any other value, such as "live", is
        // stored as given.
        if (type != null) {
            e.put("event_type", type);
        }
        return server().store().insert(Store.EVENT, e);
    }

    private static RecyclerView list(BaseFragment fragment) {
        return fragment.getView().findViewById(android.R.id.list);
    }

    private static LoadMoreRecyclerBaseAdapter<?> adapter(RecyclerView list) {
        // The cast fails if the list uses any other adapter type.
        return (LoadMoreRecyclerBaseAdapter<?>) list.getAdapter();
    }

    /** The titles of the events a list holds. */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's held items, so off-screen events count too; every item must be an
        // Event or the cast fails.
        for (Object o : adapter(list).getItemList()) {
            out.add(((Event) o).getTitle());
        }
        return out;
    }

    /** Scrolls a list to its end, as a user does, and answers its last row (the footer). */
    private static View scrollToEnd(RecyclerView list) {
        // Layout first so there are rows to scroll past, then a large scroll, then layout again so
        // the last position is bound. findViewByPosition returns null if that row was not laid
        // out.
        layout(list);
        list.scrollBy(0, 100000);
        layout(list);
        return list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
    }

    private static void click(View view) {
        view.performClick();
        waitUntil(() -> true);
    }

    /** Scrolls a list on, page after page, until it holds the event; answers its position. */
    private static int find(RecyclerView list, String title) {
        // Each failed check scrolls to the footer, which requests the next page, so the polling
        // pages the list until the title arrives. The result is the item-list index that row(list,
        // position) expects.
        waitUntil(() -> {
            if (!titles(list).contains(title)) {
                scrollToEnd(list);
            }
            return titles(list).contains(title);
        });
        return titles(list).indexOf(title);
    }

    /** Picks a day in the date dialog a field opens. */
    private static void pickDate(View field, int daysFromNow) {
        click(field);
        // The latest dialog must be the date picker the click opened, or the cast fails.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromNow);
        // Calendar.MONTH is zero-based, as updateDate expects, so no conversion is needed.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void select(View root, int spinnerId, String entry) {
        Spinner spinner = root.findViewById(spinnerId);
        waitUntil(() -> spinner.getAdapter() != null);
        // Compares each adapter entry with equals and selects the last match; an absent entry
        // leaves the spinner unchanged.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
    }

    /** Presses a button of the filter panel and waits for the reloaded list. */
    private static void press(View root, int button, RecyclerView list, int expected) {
        click(root.findViewById(button));
        // Done only when the reloaded list holds exactly the expected count, e.g. 2 after Reset
        // brings back both custom events.
        waitUntil(() -> adapter(list).getItemListCount() == expected);
    }

    @Test
    public void listsSearchFilterAndPageEvents() throws Exception {
        long me = signIn("Bea");
        String key = "Fest" + System.nanoTime();
        // Jazz and Stage share category, city, place and day, but Stage is live. Match differs in
        // all four and starts 20 days ahead.
        event(me, key + " Jazz", 5, 1, LAT, LNG, 2, null);
        event(me, key + " Match", 6, 2, 51.9244, 4.4777, 20, null);
        event(me, key + " Stage", 5, 1, LAT, LNG, 2, "live");
        String many = "Many" + System.nanoTime();
        // Fifteen events under their own unique prefix, used only for the paging check.
        for (int i = 0; i < 15; i++) {
            event(me, many + " " + i, 8, 3, 52.0907, 5.1214, 5, null);
        }
        MainActivity main = (MainActivity) start();

        // Home's "view all" opens every event, custom and live.
        main.findViewById(R.id.fragment_home_item_event_ll_view_all).performClick();
        waitUntil(() -> main.getFragmentUtils().getCurrentFragment() instanceof CommonEventListFragment);
        RecyclerView all = list(main.getFragmentUtils().getCurrentFragment());
        // Both a live and a custom event must be reachable in the "all events" list.
        find(all, key + " Stage");
        find(all, key + " Jazz");

        // Categories > Events: custom events only, searched and filtered.
        navigate(main, R.id.nav_categories).getView().findViewById(R.id.flEvents).performClick();
        waitUntil(() -> main.getFragmentUtils().getCurrentFragment() instanceof FilteredEventDataFragment);
        View custom = main.getFragmentUtils().getCurrentFragment().getView();
        RecyclerView events = list(main.getFragmentUtils().getCurrentFragment());
        // The first, unfiltered page is in (a later one would be added to the search's rows).
        waitUntil(() -> adapter(events).getItemListCount() > 0);
        comeBack(main);
        main.getEdtSearch().setText(key);
        // The custom list matches Jazz and Match only; Stage is live and is left out.
        waitUntil(() -> titles(events).size() == 2 && titles(events).contains(key + " Match"));
        assertTrue(titles(events).contains(key + " Jazz"));

        // Each filter is tried from a reset list: Sports keeps Match, and the next city filter
        // keeps Jazz.
        select(custom, R.id.spinner_category, "Sports");
        press(custom, R.id.btnSearch, events, 1);
        assertEquals(key + " Match", titles(events).get(0));
        press(custom, R.id.btnReset, events, 2);
        select(custom, R.id.spinner_city, "Amsterdam");
        press(custom, R.id.btnSearch, events, 1);
        assertEquals(key + " Jazz", titles(events).get(0));
        press(custom, R.id.btnReset, events, 2);
        ((SeekBar) custom.findViewById(R.id.customSeekBarDistance)).setProgress(10);
        press(custom, R.id.btnSearch, events, 1);
        assertEquals(key + " Jazz", titles(events).get(0));
        press(custom, R.id.btnReset, events, 2);
        // A start date ten days ahead keeps Match (day 20) and drops Jazz (day 2).
        pickDate(custom.findViewById(R.id.tvFromDate), 10);
        press(custom, R.id.btnSearch, events, 1);
        assertEquals(key + " Match", titles(events).get(0));

        // A full page asks for the next; the empty page after it ends paging without an alert.
        press(custom, R.id.btnReset, events, 2);
        main.getEdtSearch().setText(many);
        waitUntil(() -> titles(events).size() == 15);
        // Kept so that assertSame can show that no new dialog appeared while the list was paged.
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 2; i++) {
            // Scrolling to the footer asks for the next page; after the empty one, nothing more.
            waitUntil(() -> scrollToEnd(events).findViewById(R.id.llProgress).getVisibility() == View.GONE);
        }
        // Paging past the end must not add or repeat any of the 15 events.
        assertEquals(15, titles(events).size());
        assertSame(shown, ShadowDialog.getLatestDialog());

        // The drawer's live events: live ones only.
        BaseFragment live = navigate(main, R.id.nav_live_events);
        assertTrue(live instanceof FilteredLiveEventDataFragment);
        comeBack(main);
        main.getEdtSearch().setText(key);
        waitUntil(() -> titles(list(live)).size() == 1);
        assertEquals(key + " Stage", titles(list(live)).get(0));
    }

    /** Opens an event from home's list of all events. */
    private static EventDetailsFragment openFromHome(MainActivity main, String title) {
        main.findViewById(R.id.fragment_home_item_event_ll_view_all).performClick();
        // Waits for the list screen before reading it, so list() does not read the home view.
        waitUntil(() -> main.getFragmentUtils().getCurrentFragment() instanceof CommonEventListFragment);
        RecyclerView all = list(main.getFragmentUtils().getCurrentFragment());
        click(row(all, find(all, title)).findViewById(R.id.artist_fl_main));
        // The cast assumes the click has already replaced the list with the event's screen.
        return (EventDetailsFragment) main.getFragmentUtils().getCurrentFragment();
    }

    private static int answer(long event, long user) {
        // Reads the stored attend answer; the tests expect 1 after Yes and 2 after No.
        return server().store().value(Store.ATTEND, Store.EVENT, event, user);
    }

    @Test
    public void detailsCountOneViewAndTakeEveryAction() throws Exception {
        long me = signIn("Cleo");
        long owner = server().addUser("Otto", uniqueEmail("Otto"), "secret1");
        long gus = server().addUser("Gus", uniqueEmail("Gus"), "secret1");
        String title = "Gala" + System.nanoTime();
        long id = event(owner, title, 7, 1, LAT, LNG, 3, null);
        // Gus already attends, so the attendee list starts with one row before Cleo answers.
        server().store().relate(Store.ATTEND, Store.EVENT, id, gus, 1);

        MainActivity main = (MainActivity) start();
        View details = openFromHome(main, title).getView();
        // Opening the event once must count exactly one view, both on screen and in the store.
        waitUntil(() -> "1".equals(((TextView) details.findViewById(R.id.event_tv_view)).getText().toString()));
        assertEquals(title, ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Otto", ((TextView) details.findViewById(R.id.tvCreatedBy)).getText().toString());
        assertEquals(1, server().store().count(Store.VIEW, Store.EVENT, id));

        click(details.findViewById(R.id.event_ll_like));
        waitUntil(() -> "1".equals(((TextView) details.findViewById(R.id.tvLikes)).getText().toString()));
        assertTrue(server().store().has(Store.LIKE, Store.EVENT, id, me));
        click(details.findViewById(R.id.ivWishlist));
        waitUntil(() -> details.findViewById(R.id.ivWishlist).isSelected());
        assertTrue(server().store().has(Store.FAVOURITE, Store.EVENT, id, me));

        // Yes, then No: the answer is kept on the server and the attendee row follows it.
        RecyclerView attendees = details.findViewById(R.id.listRecycleUsers);
        assertEquals(1, adapter(attendees).getItemListCount());
        click(details.findViewById(R.id.btnYesAttending));
        // Yes adds Cleo to the attendees, making two rows.
        waitUntil(() -> adapter((RecyclerView) details.findViewById(R.id.listRecycleUsers)).getItemListCount() == 2);
        assertEquals(1, answer(id, me));
        click(details.findViewById(R.id.btnNoAttending));
        waitUntil(() -> answer(id, me) == 2);
        waitUntil(() -> adapter((RecyclerView) details.findViewById(R.id.listRecycleUsers)).getItemListCount() == 1);
        // The reset clears earlier toasts, so the wait sees only the toast from the repeated No,
        // which leaves the answer at 2.
        ShadowToast.reset();
        click(details.findViewById(R.id.btnNoAttending));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(2, answer(id, me));

        // After No only Gus remains, so row 0 opens his profile with his id under "id_key".
        click(row(details.findViewById(R.id.listRecycleUsers), 0));
        assertEquals(gus, follow(main, FriendUserActivity.class).getIntent().getLongExtra("id_key", 0));

        click(details.findViewById(R.id.llAddToCalendar));
        Intent calendar = shadowOf(main).getNextStartedActivity();
        // Adding to the calendar starts an ACTION_EDIT intent that carries the event's title.
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals(title, calendar.getStringExtra("title"));
        click(details.findViewById(R.id.btnBookTicket));
        Intent ticket = shadowOf(main).getNextStartedActivity();
        assertEquals(WeblinkActivity.class.getName(), ticket.getComponent().getClassName());
        // Booking opens WeblinkActivity with the seeded website URL.
        assertEquals("https://tickets.example/" + title.length(), ticket.getStringExtra("url_key"));
        // With no copy on the device: offline no actions work; an answer after leaving is dropped.
        forget(Event.class);
        // Offline with no local copy, the bottom bar stays hidden and the calendar tap must not
        // break the screen.
        View empty = openOffline(main, new EventDetailsFragment(), id);
        assertFalse(empty.findViewById(R.id.event_bottom_bar).isShown());
        click(empty.findViewById(R.id.llAddToCalendar));
        main.onBackPressed();
        leaveBeforeTheAnswer(main, new EventDetailsFragment(), id);
    }

    /** Opens one of the user's own events from the drawer's "My events". */
    private static View openMine(MainActivity main, String title) {
        // Waits until the user's own event appears in "My events", opens its row, checks that it
        // is the owner's details screen, and waits until the toolbar shows the title.
        RecyclerView mine = list(navigate(main, R.id.nav_my_events));
        waitUntil(() -> titles(mine).contains(title));
        click(row(mine, titles(mine).indexOf(title)).findViewById(R.id.my_fl_main));
        BaseFragment details = main.getFragmentUtils().getCurrentFragment();
        assertTrue(details instanceof MyEventDetailsFragment);
        waitUntil(() -> texts(main.findViewById(R.id.toolbar)).contains(title));
        return details.getView();
    }

    private static List<JSONObject> comments(long event) {
        // optLong returns 0 and optString returns "" for a missing key, so records without these
        // keys never match. The tests index the result expecting oldest first.
        return server().store().find(Store.COMMENT, c -> c.optLong("target_id") == event
                && Store.EVENT.equals(c.optString("kind")));
    }

    @Test
    public void reviewsAreListedAddedAndRatedWithAComment() throws Exception {
        long me = signIn("Dana");
        long rex = server().addUser("Rex", uniqueEmail("Rex"), "secret1");
        String title = "Opera" + System.nanoTime();
        // Dana owns the event. Rex's rate-4 comment is seeded first, so the dialog opens with one
        // review.
        long id = event(me, title, 7, 1, LAT, LNG, 4, null);
        server().store().insert(Store.COMMENT, new JSONObject().put("user_id", rex).put("kind", Store.EVENT)
                .put("target_id", id).put("comment", "Lovely voices").put("rate", 4));
        MainActivity main = (MainActivity) start();

        EventDetailsFragment details = openFromHome(main, title);
        click(details.getView().findViewById(R.id.llRateEvent));
        waitUntil(() -> !details.getChildFragmentManager().getFragments().isEmpty());
        View dialog = details.getChildFragmentManager().getFragments().get(0).getView();
        RecyclerView reviews = dialog.findViewById(R.id.listRecycleComments);
        waitUntil(() -> reviews.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(reviews, 0)).containsAll(Arrays.asList("Rex", "Lovely voices")));
        ((RatingBar) dialog.findViewById(R.id.ratingBarComment)).setScore(2);
        ((EditText) dialog.findViewById(R.id.fragment_dialog_edt_comment)).setText("Too long");
        click(dialog.findViewById(R.id.fragment_review_iv));
        // The new review is expected at row 0 (newest first), and the average becomes (4 + 2) / 2
        // = 3.0.
        waitUntil(() -> reviews.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(reviews, 0)).containsAll(Arrays.asList("Dana", "Too long")));
        assertEquals("2 Comments:", ((TextView) dialog.findViewById(R.id.fragment_dialog_txt_no_of_comment)).getText().toString());
        assertEquals("3.0", ((TextView) details.getView().findViewById(R.id.tvEventRate)).getText().toString());
        assertEquals(2.0, comments(id).get(1).optDouble("rate"), 0);

        // Stars with a comment from the owner's event screen.
        View mine = openMine(main, title);
        click(mine.findViewById(R.id.llRateEvent));
        // On the owner's screen, rating opens GiveRatingsActivity instead of the dialog. Its
        // comment is expected to be stored third.
        GiveRatingsActivity rating = follow(main, GiveRatingsActivity.class);
        ((android.widget.RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        ((EditText) rating.findViewById(R.id.edtComment)).setText("Great night");
        click(rating.findViewById(R.id.fabDone));
        waitUntil(() -> comments(id).size() == 3);
        assertEquals("Great night", comments(id).get(2).optString("comment"));
        assertEquals(5.0, comments(id).get(2).optDouble("rate"), 0);
        waitUntil(rating::isFinishing);

        // All comments, newest first; the user's own can be deleted there.
        click(mine.findViewById(R.id.btnSeeAllComments));
        RecyclerView all = ShadowDialog.getLatestDialog().findViewById(R.id.listComments);
        waitUntil(() -> adapter(all).getItemListCount() == 3);
        // Row 2 is Rex's oldest comment and hides its delete button. Row 0 is Dana's newest, and
        // deleting it leaves two comments in the store and on screen.
        assertEquals(View.GONE, row(all, 2).findViewById(R.id.ivDelete).getVisibility());
        assertTrue(texts(row(all, 0)).contains("Great night"));
        click(row(all, 0).findViewById(R.id.ivDelete));
        waitUntil(() -> comments(id).size() == 2 && adapter(all).getItemListCount() == 2);
    }

    @Test
    public void theWishlistTabListsWishedEventsAndOpensThem() throws Exception {
        long me = signIn("Eli");
        String title = "Circus" + System.nanoTime();
        long id = event(me, title, 8, 1, LAT, LNG, 6, null);
        event(me, title + " unwished", 8, 1, LAT, LNG, 6, null);
        // Only the first event is favourited, so the unwished one must not appear in the tab.
        server().store().relate(Store.FAVOURITE, Store.EVENT, id, me, 1);
        MainActivity main = (MainActivity) start();

        navigate(main, R.id.nav_wishlist);
        waitUntil(() -> true);
        // tab stays null if no child fragment has the type, and the next line then throws.
        EventWishlistFragment tab = null;
        for (Fragment f : main.getFragmentUtils().getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof EventWishlistFragment) {
                tab = (EventWishlistFragment) f;
            }
        }
        RecyclerView wished = tab.getView().findViewById(android.R.id.list);
        waitUntil(() -> titles(wished).size() == 1);
        assertEquals(title, titles(wished).get(0));
        click(row(wished, 0).findViewById(R.id.artist_fl_main));
        View details = main.getFragmentUtils().getCurrentFragment().getView();
        waitUntil(() -> title.equals(((TextView) details.findViewById(R.id.tvTitle)).getText().toString()));
        // An event opened from the wishlist shows its wishlist icon selected.
        assertTrue(details.findViewById(R.id.ivWishlist).isSelected());
        unwishLastAndPull(tab.getView(), Store.EVENT, id, me);
    }

    @Test
    public void anOwnerAttendsAndSharesAnEventWithFriends() throws Exception {
        long me = signIn("Fay");
        long gil = server().addUser("Gil", uniqueEmail("Gil"), "secret1");
        long hana = server().addUser("Hana", uniqueEmail("Hana"), "secret1");
        // Gil's friendship toward Fay has status 1, while Fay's toward Hana has status 0. The
        // share list is expected to offer Gil only.
        server().store().insert(Store.FRIENDSHIP, new JSONObject().put("user_id", gil).put("touser_id", me).put("status", 1));
        server().store().insert(Store.FRIENDSHIP, new JSONObject().put("user_id", me).put("touser_id", hana).put("status", 0));
        String title = "Picnic" + System.nanoTime();
        long id = event(me, title, 8, 1, LAT, LNG, 7, null);
        MainActivity main = (MainActivity) start();

        View details = openMine(main, title);
        click(details.findViewById(R.id.btnYesAttending));
        // Answering Yes on the owner's screen swaps the question for the attending status.
        waitUntil(() -> details.findViewById(R.id.llAttendStatus).isShown());
        assertEquals(1, answer(id, me));
        assertFalse(details.findViewById(R.id.llAttendQue).isShown());
        assertEquals(main.getString(R.string.you_are_attending),
                ((TextView) details.findViewById(R.id.tvAttendStatus)).getText().toString());
        RecyclerView attendees = details.findViewById(R.id.listRecycleUsers);
        // The owner is the only attendee, and the row opens UserProfileActivity rather than
        // FriendUserActivity.
        waitUntil(() -> adapter(attendees).getItemListCount() == 1);
        click(row(attendees, 0));
        follow(main, UserProfileActivity.class);

        click(details.findViewById(R.id.llShareWithFriends));
        ShareActivity share = follow(main, ShareActivity.class);
        RecyclerView friends = share.findViewById(android.R.id.list);
        waitUntil(() -> adapter(friends).getItemListCount() == 1);
        assertTrue(texts(row(friends, 0)).contains("Gil"));
        click(row(friends, 0));
        // Saving from the toolbar menu sends the share for the selected friend.
        shadowOf(share).clickMenuItem(R.id.action_save);
        // The screen closes with the answer's toast.
        waitUntil(share::isFinishing);
        assertTrue(server().store().has(Store.SHARE, Store.EVENT, id, me));
        // Gil is expected to receive a notification of the share-event type.
        JSONObject note = server().store().findFirst(Store.NOTIFICATION, n -> n.optLong("user_id") == gil);
        assertEquals(ApiConstants.NOTY_SHARE_EVENT_WITH_FRIENDS, note.optString("type"));
        assertEquals("Event shared with 1 friend", ShadowToast.getTextOfLatestToast());
        // Loading the list again keeps one copy of each attendee.
        RecyclerView mine = list(navigate(main, R.id.nav_my_events));
        waitUntil(() -> titles(mine).contains(title));
        // The local copy must hold one attendee even after the list has been loaded again.
        assertEquals(1, Realm.getDefaultInstance().where(Event.class).equalTo("id", id).findFirst().getAttendeeList().size());
    }
}
