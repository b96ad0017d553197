/*
 * Robolectric tests that drive the owner's side of the app through MainActivity: the three-step
 * wizards that create and edit businesses and events, the paged list of the user's businesses with
 * its wishlist toggle and delete, the event detail page with delete, and the place picker with
 * search. Each test seeds records straight into the in-memory server store, taps views through the
 * static helpers, and then checks both the server's JSON records and the local Realm copies.
 * Activities started for a result, such as the gallery or SelectLocationActivity, are answered by
 * hand. The dialog helpers act on ShadowDialog's latest dialog, so the tap that opens a dialog has
 * to come right before choose() or ok().
 */
package com.zenneren;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenneren.activity.MainActivity;
import com.zenneren.activity.SelectLocationActivity;
import com.zenneren.activity.ViewMediaActivity;
import com.zenneren.fragment.BaseFragment;
import com.zenneren.fragment.CreateBusiness1Fragment;
import com.zenneren.fragment.CreateBusiness2Fragment;
import com.zenneren.fragment.CreateBusiness3Fragment;
import com.zenneren.fragment.CreateEvent1Fragment;
import com.zenneren.fragment.CreateEvent2Fragment;
import com.zenneren.fragment.CreateEvent3Fragment;
import com.zenneren.fragment.MyBusinessFragment;
import com.zenneren.fragment.MyBusinessListFragment;
import com.zenneren.fragment.MyEventDetailsFragment;
import com.zenneren.fragment.MyEventListFragment;
import com.zenneren.realm.Business;
import com.zenneren.realm.Event;
import com.zenneren.realm.LoginUser;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My businesses and my events: create, edit, list, delete, and picking a place. */
public class OwnerTest extends AppTest {

    /**
     * Walks the business wizard from the empty list's add button to Done, checking the cover-photo
     * guard, the media preview, the saved server record and the local business count.
     */
    @Test
    public void createsABusinessInThreeSteps() throws Exception {
        long uid = signIn("Maker");
        MainActivity main = (MainActivity) start();
        click(navigate(main, R.id.nav_my_business), R.id.fabAdd);
        CreateBusiness1Fragment one = screen(main, CreateBusiness1Fragment.class);
        click(one, R.id.fabNext); // no cover photo: refused before any call
        assertEquals(main.getString(R.string.e_upload_high_res_cover_photo), ShadowToast.getTextOfLatestToast());
        // The refusal leaves step 1 as the current fragment.
        assertSame(one, main.getFragmentUtils().getCurrentFragment());
        photo(main, view(one, R.id.ivCoverPhoto));
        type(one, R.id.edtBusinessName, "Canal Bakery");
        type(one, R.id.edtDescription, "Bread by the water");
        // The Since field opens a list dialog; choose(2) taps its third entry.
        click(one, R.id.lltvSince);
        choose(2);
        // The working-days dialog holds one row per day in llDays; ticking the first row's
        // checkbox and confirming selects one day.
        click(one, R.id.llWorkingDays);
        Dialog days = ShadowDialog.getLatestDialog();
        ((ViewGroup) days.findViewById(R.id.llDays)).getChildAt(0).findViewById(R.id.cbDay).performClick();
        ok();
        // A category is needed before Next.
        pickCategory(one);
        click(one, R.id.fabNext);

        CreateBusiness2Fragment two = screen(main, CreateBusiness2Fragment.class);
        // Waits for the step's loading dialog to close, so that the city list opened below is the
        // latest dialog.
        idle();
        type(two, R.id.edtPhoneNo, "0201234567");
        type(two, R.id.edtWebsite, "http://bakery.example.com");
        click(two, R.id.tvSelectCity);
        // The first city entry; the assertion further down expects it to be stored as cityID 1.
        choose(0);
        // With no search text the picker keeps the place it opens on, and the address it showed
        // must appear in the stored location.
        String place = pickPlace(main, view(two, R.id.ivDropLocationPin), null);
        click(two, R.id.fabNext);

        CreateBusiness3Fragment three = screen(main, CreateBusiness3Fragment.class);
        photo(main, view(three, R.id.iv_gallery));
        // Unlike photo(), no chooser dialog is answered here: the media request is answered
        // straight after the tap.
        tap(view(three, R.id.iv_video));
        answer(main, file("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        RecyclerView media = (RecyclerView) view(three, R.id.rvMedia);
        // One photo and one video, in the order they were added.
        assertEquals(2, media.getAdapter().getItemCount());
        // Tapping the second tile opens the viewer on that item (index 1) with both items as
        // pages.
        tap(row(media, 1));
        ViewPager viewer = follow(main, ViewMediaActivity.class).findViewById(R.id.viewPager);
        assertEquals(1, viewer.getCurrentItem());
        assertEquals(2, viewer.getAdapter().getCount());
        click(three, R.id.fabDone);

        RecyclerView rows = list(screen(main, MyBusinessListFragment.class));
        // The new record is found by its owner id, since its server id is not known to the test.
        JSONObject made = server().store().findFirst(Store.BUSINESS, b -> b.optLong("user_id") == uid);
        assertEquals("Canal Bakery", made.optString("title"));
        assertEquals(1, made.optLong("cityID"));
        assertTrue(made.optString("location").contains(place));
        JSONArray medias = made.getJSONArray("medias");
        assertEquals(2, medias.length());
        // The second media entry is the video, typed "v".
        assertEquals("v", medias.getJSONObject(1).optString("type"));
        // The list fills in asynchronously, so this waits for the new title to appear.
        waitUntil(() -> texts(rows).contains("Canal Bakery"));
        // The signed-in user's stored count is expected to go from 0 to 1.
        assertEquals(1, Realm.getDefaultInstance().where(LoginUser.class).findFirst().getMyBusinessCount());
    }

    /**
     * Edits a seeded business with two photos: it deletes the first, adds one, and expects two
     * media in the end, with the surviving seeded photo kept under its id.
     */
    @Test
    public void editsABusinessPrefilledWithoutDuplicatingMedia() throws Exception {
        long uid = signIn("Editor");
        JSONObject b = seedBusiness(uid, "Old Mill", 2);
        // The second seeded photo is the one that survives, so after the first is deleted it
        // should be first in the saved list.
        long kept = b.getJSONArray("medias").getJSONObject(1).getLong("media_id");
        MainActivity main = (MainActivity) start();
        open(list(navigate(main, R.id.nav_my_business)), 0);
        screen(main, MyBusinessFragment.class);
        option(main, R.id.ivEdit);

        CreateBusiness1Fragment one = screen(main, CreateBusiness1Fragment.class);
        assertEquals("Old Mill", text(one, R.id.edtBusinessName));
        // The spinner's entries load asynchronously; "Shopping" is the name the test expects for
        // the seeded category_id 2.
        waitUntil(() -> "Shopping".equals(((Spinner) view(one, R.id.spnCategory)).getSelectedItem()));
        type(one, R.id.edtBusinessName, "New Mill");
        click(one, R.id.fabNext);
        CreateBusiness2Fragment two = screen(main, CreateBusiness2Fragment.class);
        // The seeded cityID 2 is expected to show as Rotterdam once the cities arrive.
        waitUntil(() -> "Rotterdam".equals(text(two, R.id.tvSelectCity)));
        assertEquals("shop@example.com", text(two, R.id.edtEmail));
        click(two, R.id.fabNext);

        CreateBusiness3Fragment three = screen(main, CreateBusiness3Fragment.class);
        RecyclerView media = (RecyclerView) view(three, R.id.rvMedia);
        assertEquals(2, media.getAdapter().getItemCount());
        // Deleting a tile asks for confirmation first, and the count drops only after the positive
        // button is pressed.
        tap(row(media, 0).findViewById(R.id.ivDelete));
        ok();
        waitUntil(() -> media.getAdapter().getItemCount() == 1);
        // A new gallery photo is appended, so the total is back to two rather than three.
        photo(main, view(three, R.id.iv_gallery));
        click(three, R.id.fabDone);

        screen(main, MyBusinessListFragment.class);
        JSONArray saved = server().store().get(Store.BUSINESS, b.getLong("id")).getJSONArray("medias");
        assertEquals("New Mill", b.optString("title"));
        assertEquals(2, saved.length());
        // The new photo comes after the kept one.
        assertEquals(kept, saved.getJSONObject(0).getLong("media_id"));
        // The local Realm copy must match the server's two entries, with no media doubled.
        assertEquals(2, Realm.getDefaultInstance().where(Business.class).equalTo("id", b.getLong("id")).findFirst().getMediaList().size());
    }

    /**
     * Seeds 16 businesses so that the list needs a second page, then checks paging, newest-first
     * order, the wishlist heart, the detail tabs and deleting from the detail page.
     */
    @Test
    public void listsPagesOpensTogglesWishlistAndDeletesMyBusinesses() throws Exception {
        long uid = signIn("Chain");
        for (int i = 1; i <= 16; i++) {
            seedBusiness(uid, "Shop " + i, 0);
        }
        MainActivity main = (MainActivity) start();
        RecyclerView rows = list(navigate(main, R.id.nav_my_business));
        // The first page holds 15 rows, and the footer makes 16 items.
        waitUntil(() -> rows.getAdapter().getItemCount() == 16); // 15 and the footer
        // Scrolling far past the end triggers the next page: 16 rows plus the footer gives 17.
        rows.scrollBy(0, 100000);
        waitUntil(() -> rows.getAdapter().getItemCount() == 17);
        rows.scrollToPosition(0);
        // Shop 16 was seeded last and is expected on the top row.
        waitUntil(() -> texts(row(rows, 0)).contains("Shop 16"));
        long id = server().store().findFirst(Store.BUSINESS, x -> x.optString("title").equals("Shop 16")).getLong("id");

        tap(row(rows, 0).findViewById(R.id.my_iv_wishlist));
        // The heart writes a favourite of this user for this business on the server.
        waitUntil(() -> server().store().has(Store.FAVOURITE, Store.BUSINESS, id, uid));
        idle();
        // After the answer, the row's heart is shown as selected.
        assertTrue(row(rows, 0).findViewById(R.id.my_iv_wishlist).isSelected());

        open(rows, 0);
        TabLayout tabs = (TabLayout) view(screen(main, MyBusinessFragment.class), R.id.tabs);
        // The tabs are added asynchronously; the second one is the subscription tab.
        waitUntil(() -> tabs.getTabCount() == 2);
        assertEquals(main.getString(R.string.subscription), tabs.getTabAt(1).getText().toString());
        option(main, R.id.ivDelete);
        ok();
        // Delete is confirmed through the dialog, and the test waits for the server record to go.
        waitUntil(() -> server().store().get(Store.BUSINESS, id) == null);
        screen(main, MyBusinessListFragment.class);
        // The local copy is removed as well.
        assertNull(Realm.getDefaultInstance().where(Business.class).equalTo("id", id).findFirst());
    }

    /**
     * Creates an event through its three steps, checks that Back from step 2 returns to step 1,
     * then edits it from the owner's detail page, replacing its one photo.
     */
    @Test
    public void createsThenEditsAnEventInThreeSteps() throws Exception {
        long uid = signIn("Host");
        MainActivity main = (MainActivity) start();
        click(navigate(main, R.id.nav_my_events), R.id.fabAdd);
        CreateEvent1Fragment one = screen(main, CreateEvent1Fragment.class);
        photo(main, view(one, R.id.ivCoverPhoto));
        type(one, R.id.edtEventsName, "Jazz Night");
        type(one, R.id.edtDescription, "Live jazz");
        Calendar day = Calendar.getInstance();
        // Three days from now, so both times fall on a day after the test runs.
        day.add(Calendar.DAY_OF_MONTH, 3);
        // Each time field opens a date picker and then a time picker; this gives 20:00 to 23:30 on
        // that day.
        click(one, R.id.llDayStartTime);
        pickDateTime(day, 20, 0);
        click(one, R.id.llDayEndTime);
        pickDateTime(day, 23, 30);
        pickCategory(one);
        click(one, R.id.fabNext);
        screen(main, CreateEvent2Fragment.class);
        main.onBackPressed(); // step 2 was pushed once: back is step 1
        // Next from step 1 again brings step 2 back.
        click(screen(main, CreateEvent1Fragment.class), R.id.fabNext);

        CreateEvent2Fragment two = screen(main, CreateEvent2Fragment.class);
        idle();
        type(two, R.id.edtPhoneNo, "0207654321");
        type(two, R.id.edtBookTicketUrl, "http://tickets.example.com");
        click(two, R.id.tvSelectCity);
        // The second city entry; the assertion below expects cityID 2.
        choose(1);
        pickPlace(main, view(two, R.id.ivDropLocationPin), null);
        click(two, R.id.fabNext);
        CreateEvent3Fragment three = screen(main, CreateEvent3Fragment.class);
        RecyclerView media = (RecyclerView) view(three, R.id.rvMedia);
        // Step 3's media list starts with an "add" tile at row 0; after one photo the list holds
        // the photo and that tile.
        photo(main, row(media, 0).findViewById(R.id.iv));
        assertEquals(2, media.getAdapter().getItemCount());
        click(three, R.id.fabDone);

        RecyclerView rows = list(screen(main, MyEventListFragment.class));
        JSONObject made = server().store().findFirst(Store.EVENT, e -> e.optLong("user_id") == uid);
        assertEquals("Jazz Night", made.optString("title"));
        assertEquals(2, made.optLong("cityID"));
        // The start time is stored as the store's date format followed by a space and HH:mm.
        assertEquals(Store.format(day.getTime(), Store.DATE) + " 20:00", made.optString("start_time"));
        // The add tile is not sent; only the one photo is saved.
        assertEquals(1, made.getJSONArray("medias").length());

        // Edit from the owner's page: prefilled, the stored photo once and one "add" tile.
        open(rows, 0);
        screen(main, MyEventDetailsFragment.class);
        option(main, R.id.ivEdit);
        CreateEvent1Fragment editOne = screen(main, CreateEvent1Fragment.class);
        assertEquals("Jazz Night", text(editOne, R.id.edtEventsName));
        // Position 1, chosen at creation, is expected to show as "Music".
        waitUntil(() -> "Music".equals(((Spinner) view(editOne, R.id.spnCategory)).getSelectedItem()));
        type(editOne, R.id.edtEventsName, "Jazz Night II");
        click(editOne, R.id.fabNext);
        CreateEvent2Fragment editTwo = screen(main, CreateEvent2Fragment.class);
        // cityID 2 shows as Rotterdam, the same as the seeded business.
        waitUntil(() -> "Rotterdam".equals(text(editTwo, R.id.tvSelectCity)));
        click(editTwo, R.id.fabNext);
        CreateEvent3Fragment editThree = screen(main, CreateEvent3Fragment.class);
        RecyclerView edited = (RecyclerView) view(editThree, R.id.rvMedia);
        // The stored photo and one add tile.
        assertEquals(2, edited.getAdapter().getItemCount());
        tap(row(edited, 0).findViewById(R.id.ivDelete));
        ok();
        waitUntil(() -> edited.getAdapter().getItemCount() == 1);
        // The assertion expects the server record to lose the photo as soon as the delete is
        // confirmed, before Done is pressed.
        assertEquals(0, made.getJSONArray("medias").length());
        // After the delete, the add tile is row 0.
        photo(main, row(edited, 0).findViewById(R.id.iv));
        click(editThree, R.id.fabDone);

        screen(main, MyEventListFragment.class);
        assertEquals("Jazz Night II", made.optString("title"));
        assertEquals(1, made.getJSONArray("medias").length());
        // The local event also ends with one media entry.
        assertEquals(1, Realm.getDefaultInstance().where(Event.class).equalTo("id", made.getLong("id")).findFirst().getMediaList().size());
    }

    /**
     * Opens a seeded event from the user's event list, checks its detail page, deletes it, then
     * checks a detail page left before its answer arrives.
     */
    @Test
    public void listsOpensAndDeletesMyEvents() throws Exception {
        long uid = signIn("Organiser");
        JSONObject e = seedEvent(uid, "Harbour Fair");
        MainActivity main = (MainActivity) start();
        RecyclerView rows = list(navigate(main, R.id.nav_my_events));
        waitUntil(() -> texts(rows).contains("Harbour Fair"));
        open(rows, 0);
        BaseFragment page = screen(main, MyEventDetailsFragment.class);
        // The toolbar carries the title and the body the seeded description "A fair".
        waitUntil(() -> texts(main.findViewById(R.id.toolbar)).contains("Harbour Fair") && texts(page.getView()).contains("A fair"));
        option(main, R.id.ivDelete);
        ok();
        // Deleting returns to the list, and the event is gone from the server and from the list.
        MyEventListFragment mine = screen(main, MyEventListFragment.class);
        assertNull(server().store().get(Store.EVENT, e.optLong("id")));
        assertFalse(texts(mine.getView()).contains("Harbour Fair"));
        // One with no copy on the device: an answer after leaving it is dropped.
        leaveBeforeTheAnswer(main, new MyEventDetailsFragment(), seedEvent(uid, "Dock Market").optLong("id"));
    }

    /**
     * Moves a seeded business with the picker's search, first with a query that finds nothing,
     * then with "Utrecht", and checks a search dialog that survives the picker being re-created.
     */
    @Test
    public void picksAPlaceBySearchingTheMap() throws Exception {
        JSONObject b = seedBusiness(signIn("Mover"), "Moving Shop", 0);
        MainActivity main = (MainActivity) start();
        open(list(navigate(main, R.id.nav_my_business)), 0);
        screen(main, MyBusinessFragment.class);
        option(main, R.id.ivEdit);
        CreateBusiness1Fragment one = screen(main, CreateBusiness1Fragment.class);
        waitUntil(() -> "Shopping".equals(((Spinner) view(one, R.id.spnCategory)).getSelectedItem()));
        click(one, R.id.fabNext);
        CreateBusiness2Fragment two = screen(main, CreateBusiness2Fragment.class);
        idle();
        // pickPlace returns the address the picker showed after the Utrecht result was chosen.
        assertEquals("Utrecht", pickPlace(main, view(two, R.id.ivDropLocationPin), "Utrecht"));
        // Turned while the search shows, the re-created picker shows it again; a pick there closes it.
        view(two, R.id.ivDropLocationPin).performClick();
        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Opens the search dialog before the re-creation.
        shadowOf(picker).clickMenuItem(R.id.action_search);
        controller(picker).recreate();
        // A condition that already holds lets pending work run once before the dialog is read.
        waitUntil(() -> true);
        // The latest dialog is the one the re-created picker showed again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtSearch)).setText("Utrecht");
        tap(dialog.findViewById(R.id.ivSearch));
        ListView found = dialog.findViewById(R.id.lvLocations);
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // Choosing a result closes the dialog.
        waitUntil(() -> !dialog.isShowing());
        // This second picker is neither saved nor answered back to main, so the stored place is
        // the one saved by pickPlace above.
        click(two, R.id.fabNext);
        click(screen(main, CreateBusiness3Fragment.class), R.id.fabDone);
        screen(main, MyBusinessListFragment.class);
        assertEquals("Utrecht\nUtrecht", b.optString("location"));
        // A tolerance of 0.05 degrees around the expected coordinates.
        assertEquals(52.09, b.optDouble("latitude"), 0.05);
        assertEquals(5.12, b.optDouble("longitude"), 0.05);
    }

    // ---------------------------------------------------------------- helpers

    /** A business of the user on the server, in Rotterdam, category Shopping, with photos. */
    static JSONObject seedBusiness(long uid, String title, int photos) throws Exception {
        // Media URLs are built under the fake server's files URL.
        String files = server().getFilesUrl();
        JSONArray medias = new JSONArray();
        for (int i = 0; i < photos; i++) {
            // Each photo gets the next id from the store's shared media counter, so ids stay
            // distinct across seeded records; image and thumb share one path.
            long id = server().store().increment("media|next_id");
            medias.put(new JSONObject().put("media_id", id).put("type", "i").put("image_path", files + "seed/p" + id + ".png")
                    .put("thumb", files + "seed/p" + id + ".png"));
        }
        // working_hours is stored as a JSON string, not as a nested array; category 2 and city 2
        // are the values the edit tests expect to show as Shopping and Rotterdam.
        JSONObject b = new JSONObject().put("title", title).put("description", "A shop").put("email", "shop@example.com")
                .put("mobile", "0101234567").put("cityID", 2).put("category_id", 2).put("latitude", 51.92)
                .put("longitude", 4.47).put("location", "Rotterdam").put("address", "Rotterdam").put("since", "2010")
                .put("working_hours", "[{\"day\":\"Mon\",\"is_working\":1,\"start\":\"09:00\",\"end\":\"18:00\"}]")
                .put("website", "http://shop.example.com").put("cover_image", files + "seed/cover.png").put("user_id", uid)
                .put("medias", medias);
        // The object passed to insert is the one returned, and callers read its ids and fields
        // from it.
        server().store().insert(Store.BUSINESS, b);
        return b;
    }

    /** A custom event of the user on the server, in three days, in Utrecht. */
    static JSONObject seedEvent(long uid, String title) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        // Both times use the store's date format, the same one the create test checks.
        String date = Store.format(day.getTime(), Store.DATE);
        // Events use the keys lat and lng, where businesses use latitude and longitude.
        JSONObject e = new JSONObject().put("title", title).put("description", "A fair").put("email", "fair@example.com")
                .put("mobile", "0301234567").put("cityID", 3).put("category_id", 8).put("lat", 52.09).put("lng", 5.12)
                .put("location", "Utrecht").put("start_time", date + " 10:00").put("end_time", date + " 17:00")
                .put("cover_image", server().getFilesUrl() + "seed/fair.png").put("user_id", uid).put("medias", new JSONArray());
        server().store().insert(Store.EVENT, e);
        return e;
    }

    /** The main screen's current fragment, once it is of the type. */
    static <T extends BaseFragment> T screen(MainActivity main, Class<T> type) {
        // An instance check, so a subclass of the type is accepted too.
        waitUntil(() -> type.isInstance(main.getFragmentUtils().getCurrentFragment()));
        return type.cast(main.getFragmentUtils().getCurrentFragment());
    }

    static View view(BaseFragment fragment, int id) {
        // Looks up the id under the fragment's root view, so the fragment must already have
        // created its view.
        return fragment.getView().findViewById(id);
    }

    static RecyclerView list(BaseFragment fragment) {
        // The fragment's list is expected under the platform id android.R.id.list.
        return (RecyclerView) view(fragment, android.R.id.list);
    }

    static void tap(View view) {
        // Each tap is followed by a settle step so that what it triggers can run before the caller
        // checks.
        view.performClick();
        waitUntil(() -> true);
    }

    static void click(BaseFragment fragment, int id) {
        // Finds the view by id in the fragment and taps it.
        tap(view(fragment, id));
    }

    static void type(BaseFragment fragment, int id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    static String text(BaseFragment fragment, int id) {
        // Reads what the view shows as a plain String.
        return ((TextView) view(fragment, id)).getText().toString();
    }

    /** Taps a toolbar option of the current screen once it shows. */
    static void option(MainActivity main, int id) {
        // Toolbar options appear only once the new screen has set them up, so the lookup waits for
        // the view first.
        waitUntil(() -> main.findViewById(id) != null);
        tap(main.findViewById(id));
    }

    /** Taps the list's row at the position (its card, if it has one) once it shows. */
    static void open(RecyclerView list, int position) {
        // Waits for one more item than the position, so the row and the item after it, such as the
        // footer of the paged list, are both present.
        waitUntil(() -> list.getAdapter().getItemCount() > position + 1);
        // Rows with a my_fl_main card take the tap there; other rows take it on the row itself.
        View card = row(list, position).findViewById(R.id.my_fl_main);
        tap(card != null ? card : row(list, position));
    }

    /** Waits until no progress dialog shows. */
    static void idle() {
        // Returns at once when the latest dialog is not a progress dialog or is no longer showing.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Presses the positive button of the latest dialog. */
    static void ok() {
        // button1 is the platform id of an alert dialog's positive button.
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
    }

    /** Picks an entry of the latest list dialog. */
    static void choose(int which) {
        // Handles both the support and the framework AlertDialog, since the app shows both kinds.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lv = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        // Builds the row from the adapter and passes the same index as position and id.
        lv.performItemClick(lv.getAdapter().getView(which, null, lv), which, which);
        waitUntil(() -> true);
    }

    static void pickCategory(BaseFragment fragment) {
        Spinner category = (Spinner) view(fragment, R.id.spnCategory);
        // Waits for the entries to load before selecting position 1, the first entry after
        // position 0.
        waitUntil(() -> category.getCount() > 1);
        category.setSelection(1);
    }

    /** Sets the day in the date picker the app shows, then the time in the time picker it shows next. */
    static void pickDateTime(Calendar day, int hour, int minute) {
        // The date picker shows first; confirming it brings up the time picker, which is set and
        // confirmed in turn.
        pickDate(day);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        ok();
    }

    static void pickDate(Calendar day) {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        // Confirms the date so that the next dialog can open.
        ok();
    }

    /** Taps the view that asks for a picture (ImageSelectUtils), picks the gallery and answers with one. */
    static void photo(Activity activity, View tap) throws IOException {
        tap(tap);
        // The second entry of the chooser dialog is the gallery.
        choose(1);
        // A small 64x48 bitmap filled with one colour, written as PNG; the quality value has no
        // effect on PNG output.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc0000);
        // Created empty here and then filled with the PNG bytes.
        File f = file("photo.png", null);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(activity, f);
    }

    /** Answers the gallery request the activity made last with the file. */
    static void answer(Activity activity, File file) {
        // Takes the oldest unanswered request of the activity, so each request is answered once
        // and in order.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Sends RESULT_OK with the file's URI as the data, as a gallery or file picker would.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil(() -> true);
    }

    static File file(String name, byte[] bytes) throws IOException {
        // The nanoTime prefix keeps repeated names such as photo.png from clashing within one
        // test.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A null byte array gives an empty file.
            out.write(bytes != null ? bytes : new byte[0]);
        }
        return f;
    }

    /**
     * Taps the pin, lets the place picker (SelectLocationActivity) look up where it opens or, with a
     * search text, look for a place it does not know and then for the text and pick the first
     * answer; saves, and returns the address it showed.
     */
    static String pickPlace(MainActivity main, View pin, String search) {
        pin.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The picker is built as a separate activity from main's request intent and brought to
        // resumed.
        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, asked.intent).setup().get();
        TextView address = picker.findViewById(R.id.tvAddress);
        View progress = picker.findViewById(R.id.progressBar);
        waitUntil(() -> true);
        // Waits until the picker has finished its first lookup and shows an address longer than
        // one character.
        waitUntil(() -> !progress.isShown() && address.getText().length() > 1);
        if (search != null) {
            shadowOf(picker).clickMenuItem(R.id.action_search);
            waitUntil(() -> true);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edtSearch)).setText("Atlantis");
            tap(dialog.findViewById(R.id.ivSearch));
            waitUntil(() -> dialog.findViewById(R.id.tvMessage).isShown());
            ((EditText) dialog.findViewById(R.id.edtSearch)).setText(search);
            tap(dialog.findViewById(R.id.ivSearch));
            ListView found = dialog.findViewById(R.id.lvLocations);
            // Waits until the real query has results, then picks the first one.
            waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
            found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
            waitUntil(() -> true);
            // Picking a result starts a new lookup; this waits until it ends and the address
            // equals the search text.
            waitUntil(() -> !progress.isShown() && search.equals(address.getText().toString()));
        }
        String shown = address.getText().toString();
        shadowOf(picker).clickMenuItem(R.id.action_save);
        // Saving must finish the picker.
        assertTrue(picker.isFinishing());
        // The picker was built on its own, so its result code and intent are passed back to main
        // by hand as the answer to its request.
        shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(() -> true);
        return shown;
    }
}
