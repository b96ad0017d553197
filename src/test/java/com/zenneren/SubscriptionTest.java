/*
 * Drives the business owner's screens of MainActivity against the test's server and checks both
 * the widgets and the records in server().store() and the app's Realm database. Each test signs
 * in, seeds a business (statistics and scans also seed a running offer subscription with one
 * offer), starts the app and walks the screens with OwnerTest's click, type and choose helpers.
 * Payment depends on PaymentService.paidForTests, a static flag that some tests switch on to buy
 * and unpaid resets after each test. The helpers at the end find the subscription tab, buy a
 * subscription, build dates, read dialogs and charts, and feed QR frames to the camera view.
 */
package com.zenneren;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenneren.activity.MainActivity;
import com.zenneren.fragment.AdsSubscriptionFragment;
import com.zenneren.fragment.BaseFragment;
import com.zenneren.fragment.MyBusinessFragment;
import com.zenneren.fragment.MyBusinessSurveyFragment;
import com.zenneren.fragment.OfferListFragment;
import com.zenneren.fragment.OfferSubscriptionFragment;
import com.zenneren.fragment.SpotlightMyListFragment;
import com.zenneren.fragment.SpotlightSubscribefragment;
import com.zenneren.fragment.SubscriptionFragment;
import com.zenneren.realm.Business;

import eu.branebex.labs.android.camview.ScannerLiveView;
import io.realm.Realm;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import payment.PaymentService;
import server.Store;

import static com.zenneren.OwnerTest.choose;
import static com.zenneren.OwnerTest.click;
import static com.zenneren.OwnerTest.idle;
import static com.zenneren.OwnerTest.list;
import static com.zenneren.OwnerTest.ok;
import static com.zenneren.OwnerTest.open;
import static com.zenneren.OwnerTest.option;
import static com.zenneren.OwnerTest.photo;
import static com.zenneren.OwnerTest.pickDate;
import static com.zenneren.OwnerTest.row;
import static com.zenneren.OwnerTest.screen;
import static com.zenneren.OwnerTest.seedBusiness;
import static com.zenneren.OwnerTest.tap;
import static com.zenneren.OwnerTest.text;
import static com.zenneren.OwnerTest.type;
import static com.zenneren.OwnerTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Subscriptions, my offers and spotlights, statistics and QR scans. */
public class SubscriptionTest extends AppTest {

    /**
     * Runs after every test: the flag is static, so a test that bought something would otherwise
     * leave later tests in the same JVM paying.
     */
    @After
    public void unpaid() {
        PaymentService.paidForTests = false;
    }

    @Test
    public void unpaidSubscriptionsStoreNothingAndPaidOnesAreRecorded() throws Exception {
        // signIn gives the new user's id; the seeded business's id is kept to filter store records
        // by business_id.
        long bid = seedBusiness(signIn("Payer"), "Corner Cafe", 0).getLong("id");
        MainActivity main = (MainActivity) start();
        SubscriptionFragment subs = subscriptions(main);
        // The info icon only explains the offers subscription in a dialog; ok() closes it before
        // the purchase button is tried.
        click(subs, R.id.ivInfoOffersSub);
        assertEquals(main.getString(R.string.add_offers_subscription), message());
        ok();
        click(subs, R.id.btnAddOffersSub);
        // idle() runs pending work so the price dialog is shown before message() reads the latest
        // dialog.
        idle();
        assertEquals("30 days for 15", message());
        // Confirming while paidForTests is still false: no payment, so the app shows the
        // not-bought toast and neither the store nor the local Business flag records a
        // subscription.
        ok();
        assertEquals(main.getString(R.string.e_subscription_not_bought), ShadowToast.getTextOfLatestToast());
        assertTrue(server().store().find(Store.OFFER_SUBSCRIPTION, x -> x.optLong("business_id") == bid).isEmpty());
        assertFalse(business(bid).isOfferSubscribe());

        // The ads form needs a banner type, a plan, a photo, both texts, a start date and accepted
        // terms before submit; choose(0) picks the first plan.
        click(subs, R.id.btnActiveAdsSub);
        AdsSubscriptionFragment ads = screen(main, AdsSubscriptionFragment.class);
        click(ads, R.id.tvBannerAds);
        click(ads, R.id.tvSelectPlan);
        choose(0);
        assertEquals("7 days: 10", text(ads, R.id.tvSelectPlan));
        photo(main, view(ads, R.id.ivBannerPhoto));
        type(ads, R.id.edtTitle, "Coffee week");
        type(ads, R.id.edtDescription, "Two for one");
        click(ads, R.id.tvStartDate);
        // ok() accepts the date picker with the date it opens on.
        ok();
        click(ads, R.id.tvTermsConditions);
        click(ads, R.id.btnSubmit);
        assertEquals(main.getString(R.string.e_subscription_not_bought), ShadowToast.getTextOfLatestToast());
        assertTrue(server().store().find(Store.ADS_SUBSCRIPTION, x -> x.optLong("business_id") == bid).isEmpty());

        // Same filled form, now paid: submitting records the subscription with a TX- transaction
        // id and returns to the business screen.
        PaymentService.paidForTests = true;
        click(ads, R.id.btnSubmit);
        screen(main, MyBusinessFragment.class);
        JSONObject sub = server().store().findFirst(Store.ADS_SUBSCRIPTION, x -> x.optLong("business_id") == bid);
        assertTrue(sub.optString("transaction_id").startsWith("TX-"));
        assertEquals("Coffee week", sub.optString("title"));
        assertEquals(1, sub.optInt("is_active"));
        // Looked up again on the returned MyBusinessFragment rather than reusing subs; the modify
        // label only appears once the subscription has loaded, hence the polling.
        SubscriptionFragment shown = subscriptionTab(main);
        waitUntil(() -> main.getString(R.string.modify_ads_subscription).equals(text(shown, R.id.btnActiveAdsSub)));
        assertEquals("Coffee week", text(shown, R.id.tvTitle));
        // Turned while an explanation shows, the re-created screen shows it again.
        click(shown, R.id.ivInfoOffersSub);
        // recreate() rebuilds the activity as a configuration change would; idle() lets the
        // restored screen show its dialog before message() reads it.
        controller(main).recreate();
        idle();
        assertEquals(main.getString(R.string.add_offers_subscription), message());
    }

    @Test
    public void myOffersBehindAPaidOfferSubscription() throws Exception {
        long bid = seedBusiness(signIn("Seller"), "Book Nook", 0).getLong("id");
        MainActivity main = (MainActivity) start();
        // subscribe buys the offers subscription through its dialog; afterwards the Realm flag
        // must be set and the same button opens the offer list instead of the price dialog.
        SubscriptionFragment subs = subscribe(main, bid, R.id.btnAddOffersSub);
        assertTrue(business(bid).isOfferSubscribe());
        click(subs, R.id.btnAddOffersSub);
        RecyclerView rows = list(screen(main, OfferListFragment.class));
        // The add button belongs to whichever fragment is current, here the offer list.
        click(main.getFragmentUtils().getCurrentFragment(), R.id.fabAdd);
        OfferSubscriptionFragment form = screen(main, OfferSubscriptionFragment.class);
        // idle() lets the new form finish its pending work before it is filled.
        idle();
        photo(main, view(form, R.id.ivCoverPhoto));
        type(form, R.id.edtTitle, "Half price novels");
        type(form, R.id.edtDescription, "All week");
        click(form, R.id.tvSelectCity);
        // choose(1) takes the second city; the stored offer gets cityID 2, shown as Rotterdam when
        // the offer is opened again.
        choose(1);
        click(form, R.id.tvStartDate);
        ok();
        click(form, R.id.tvEndDate);
        // pickDate(days(6)) sets the end six days from today.
        pickDate(days(6));
        click(form, R.id.tvTermsConditions);
        click(form, R.id.btnCreateOffer);

        screen(main, OfferListFragment.class);
        JSONObject offer = server().store().findFirst(Store.OFFER, x -> x.optLong("business_id") == bid);
        assertEquals(2, offer.optLong("cityID"));
        // Opening row 0 edits the created offer; its city name is filled in later, so the test
        // waits for it before changing only the title.
        open(rows, 0);
        OfferSubscriptionFragment edit = screen(main, OfferSubscriptionFragment.class);
        waitUntil(() -> "Rotterdam".equals(text(edit, R.id.tvSelectCity)));
        type(edit, R.id.edtTitle, "Novels half price");
        click(edit, R.id.btnCreateOffer);
        screen(main, OfferListFragment.class);
        assertEquals("Novels half price", offer.optString("title"));

        open(rows, 0);
        screen(main, OfferSubscriptionFragment.class);
        // Delete is an options item of the activity; ok() confirms, and the record leaves the
        // store only once the request completes, hence the wait.
        option(main, R.id.ivDelete);
        ok();
        waitUntil(() -> server().store().get(Store.OFFER, offer.optLong("id")) == null);
    }

    @Test
    public void mySpotlightsBehindAPaidSpotlightSubscription() throws Exception {
        long bid = seedBusiness(signIn("Shiner"), "Glow Bar", 0).getLong("id");
        MainActivity main = (MainActivity) start();
        // Same path as offers with the spotlight button: a paid subscription, after which the
        // button opens the user's spotlight list.
        SubscriptionFragment subs = subscribe(main, bid, R.id.btnAddSpotlightSub);
        assertTrue(business(bid).isSpotlightSubscribe());
        click(subs, R.id.btnAddSpotlightSub);
        RecyclerView rows = list(screen(main, SpotlightMyListFragment.class));
        click(main.getFragmentUtils().getCurrentFragment(), R.id.fabAdd);
        SpotlightSubscribefragment form = screen(main, SpotlightSubscribefragment.class);
        photo(main, view(form, R.id.ivCoverPhoto));
        type(form, R.id.edtTitle, "Neon night");
        type(form, R.id.edtDescription, "Glow drinks");
        // The spotlight form also submits with btnCreateOffer; its title is stored under the
        // record's name field.
        click(form, R.id.btnCreateOffer);

        screen(main, SpotlightMyListFragment.class);
        JSONObject spot = server().store().findFirst(Store.SPOTLIGHT, x -> x.optLong("business_id") == bid);
        assertEquals("Neon night", spot.optString("name"));
        // The row appears only after the list reloads, so the test polls for its text before
        // tapping the row's own delete icon and confirming.
        waitUntil(() -> texts(rows).contains("Neon night"));
        tap(row(rows, 0).findViewById(R.id.iv_delete_inner));
        ok();
        waitUntil(() -> server().store().get(Store.SPOTLIGHT, spot.optLong("id")) == null);
    }

    @Test
    public void statisticsShowOnePointADayOfTheRecordedCounts() throws Exception {
        long uid = signIn("Counter");
        long bid = seedBusiness(uid, "Busy Deli", 0).getLong("id");
        // seedOffer gives the business a running offer subscription and one offer to count
        // against.
        long offer = seedOffer(uid, bid);
        for (int i = 0; i < 6; i++) { // 1 QR scan (type 3), 2 clicks (1), 3 impressions (2)
            post("setting/add_business_revenue_count", "type=" + (i < 1 ? 3 : i < 3 ? 1 : 2) + "&business_id=" + bid + "&offer_id=" + offer);
        }
        MainActivity main = (MainActivity) start();
        // With the seeded paid subscription the offers button opens the offer list instead of a
        // price dialog.
        click(subscriptions(main), R.id.btnAddOffersSub);
        RecyclerView rows = list(screen(main, OfferListFragment.class));
        // The survey link exists only once the row is bound, so the test waits before tapping it.
        waitUntil(() -> row(rows, 0).findViewById(R.id.llOfferSurvey) != null);
        tap(row(rows, 0).findViewById(R.id.llOfferSurvey));
        ViewPager pager = (ViewPager) view(screen(main, MyBusinessSurveyFragment.class), R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        // Impressions: three counted here and one by the offer list showing the offer, all today.
        float[] today = {4, 2, 1};
        // Pages run impressions, clicks, QR scans, matching today = {4, 2, 1}. Each default graph
        // holds 14 daily points ending today at index 13, so index 12 is yesterday and must be 0.
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            BaseFragment graph = (BaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
            // Polls until the page's chart is shown and holds its 14 points, since data and page
            // arrive asynchronously.
            waitUntil(() -> points(graph).size() == 14 && view(graph, R.id.chart).isShown());
            assertEquals(today[tab], points(graph).get(13).getY(), 0);
            assertEquals(0f, points(graph).get(12).getY(), 0);
        }
        pager.setCurrentItem(0);
        BaseFragment impressions = (BaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);

        // Five days back to today, both ends included, gives 6 points (days -5 to 0); the last,
        // today, holds the 4 impressions.
        click(impressions, R.id.tvFromDate);
        pickDate(days(-5));
        click(impressions, R.id.tvToDate);
        pickDate(days(0));
        waitUntil(() -> points(impressions).size() == 6);
        assertEquals(4f, points(impressions).get(5).getY(), 0);
        click(impressions, R.id.tvFromDate);
        pickDate(days(-20)); // twenty days back to today: more than 14 days, a warning too
        // Twenty days back to today spans 21 days, more than the 14 allowed.
        assertEquals(main.getString(R.string.warning_text), message());
        click(impressions, R.id.tvToDate);
        pickDate(days(20)); // more than 14 days: a warning and no new graph
        assertEquals(main.getString(R.string.warning_text), message());
        // The rejected ranges left the six-point graph in place.
        assertEquals(6, points(impressions).size());
    }

    @Test
    public void aScannedQrCodeFavouritesAndCountsOnlyForItsJsonPayload() throws Exception {
        // The business and offer belong to another user; the app runs as Scanner, signed in
        // afterwards, whose favourites are checked.
        long owner = server().addUser("Owner", uniqueEmail("owner"), "secret1");
        long bid = seedBusiness(owner, "Tea House", 0).getLong("id");
        long offer = seedOffer(owner, bid);
        long uid = signIn("Scanner");
        MainActivity main = (MainActivity) start();
        ScannerLiveView camera = (ScannerLiveView) view(navigate(main, R.id.nav_qr_code), R.id.camview);
        waitUntil(camera::isScanning);
        // In the background the camera is let go; it is taken again on return.
        controller(main).pause();
        assertFalse(camera.isScanning());
        // Resuming the activity must restart scanning, which happens asynchronously.
        controller(main).resume();
        waitUntil(camera::isScanning);
        // Counter keys are counted, then the offer id (0 for a business scan), then today in
        // Store.DATE form; e.g. business 7 scanned as a business gives revenue|3|7|0|0|<today>,
        // and offer 12 gives revenue|3|7|0|12|<today>. Type 3 is the QR scan count.
        String counted = "revenue|3|" + bid + "|0|";
        String today = "|" + Store.format(new Date(), Store.DATE);

        // The dialog count taken before the bad scans shows that neither opens a confirmation.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A frame holding no code must do nothing; "not json" decodes but is rejected with the
        // invalid-data toast.
        scan(camera, null);
        scan(camera, "not json");
        assertEquals(main.getString(R.string.e_qr_invalid_data), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(server().store().counters(counted).isEmpty());

        // A business payload first asks for confirmation; after ok() the app counts one scan with
        // offer 0 and adds the business to the scanner's favourites.
        scan(camera, "{\"title\":\"Tea House\",\"type\":\"business\",\"id\":" + bid + ",\"business_id\":" + bid + "}");
        assertEquals(main.getString(R.string.cofirm_qr_business), message());
        ok();
        waitUntil(() -> server().store().counter(counted + 0 + today) == 1);
        assertTrue(server().store().has(Store.FAVOURITE, Store.BUSINESS, bid, uid));
        // An offer payload takes the same path, counting under the offer's id and favouriting the
        // offer.
        scan(camera, "{\"title\":\"Biscuit\",\"type\":\"offer\",\"id\":" + offer + ",\"business_id\":" + bid + "}");
        ok();
        waitUntil(() -> server().store().counter(counted + offer + today) == 1);
        assertTrue(server().store().has(Store.FAVOURITE, Store.OFFER, offer, uid));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the user's only business from My businesses and shows its subscription tab. */
    static SubscriptionFragment subscriptions(MainActivity main) {
        open(list(navigate(main, R.id.nav_my_business)), 0);
        return subscriptionTab(main);
    }

    /**
     * Waits for the pager's adapter, switches to page 1 and waits until that fragment has a view,
     * so callers can click its buttons at once.
     */
    static SubscriptionFragment subscriptionTab(MainActivity main) {
        ViewPager pager = (ViewPager) view(screen(main, MyBusinessFragment.class), R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1);
        SubscriptionFragment subs = (SubscriptionFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        waitUntil(() -> subs.getView() != null);
        return subs;
    }

    /** Buys a subscription with the button's dialog, paid from the test (the paid transaction is recorded). */
    static SubscriptionFragment subscribe(MainActivity main, long bid, int button) {
        SubscriptionFragment subs = subscriptions(main);
        // Set before the click; unpaid() switches it off after the test.
        PaymentService.paidForTests = true;
        click(subs, button);
        idle();
        ok();
        // Only the offers button maps to offer subscriptions; any other button is taken as the
        // spotlight one.
        String kind = button == R.id.btnAddOffersSub ? Store.OFFER_SUBSCRIPTION : Store.SPOTLIGHT_SUBSCRIPTION;
        // Requiring a TX- transaction id leaves out the SEED- records that seedOffer writes.
        waitUntil(() -> server().store().findFirst(kind, x -> x.optLong("business_id") == bid
                && x.optString("transaction_id").startsWith("TX-")) != null);
        // Lets the screen refresh after the purchase before the caller clicks the same button
        // again.
        idle();
        return subs;
    }

    /**
     * Reads the local Realm copy, not the server; gives null when no Business with that id is
     * stored.
     */
    static Business business(long id) {
        return Realm.getDefaultInstance().where(Business.class).equalTo("id", id).findFirst();
    }

    /**
     * Now plus fromToday days, keeping the time of day; e.g. days(-5) is five days ago, with month
     * and year ends rolling over.
     */
    static Calendar days(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    /** A running offer subscription of the business with one offer under it. */
    static long seedOffer(long uid, long bid) throws Exception {
        // The subscription runs from today to 30 days on, both written in Store.DATE form.
        String from = Store.format(new Date(), Store.DATE);
        String to = Store.format(days(30).getTime(), Store.DATE);
        JSONObject paid = new JSONObject().put("business_id", bid).put("user_id", uid).put("transaction_id", "SEED-" + bid)
                .put("payment_status", "paid").put("payment_date", from).put("start_time", from).put("end_time", to);
        // The copy gets the duration, so duration stays off the offer record and the offer fields
        // put next don't reach the subscription object.
        server().store().insert(Store.OFFER_SUBSCRIPTION, new JSONObject(paid.toString()).put("duration", 30));
        // The offer reuses paid with its own fields, city 2 and an image under the server's files
        // URL; the id insert gives the offer is returned.
        return server().store().insert(Store.OFFER, paid.put("title", "Soup deal").put("description", "Today only")
                .put("cityID", 2).put("is_active", 1).put("cover_image", server().getFilesUrl() + "seed/offer.png"));
    }

    static String message() {
        // Reads the message view of the latest shown dialog, as AlertDialog lays it out; with no
        // dialog shown this throws a NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static List<PointValue> points(BaseFragment graph) {
        // Before data arrives the chart may hold no lines; the empty list then lets waitUntil keep
        // polling instead of failing. Only the first line is read.
        List<Line> lines = ((LineChartView) view(graph, R.id.chart)).getLineChartData().getLines();
        return lines.isEmpty() ? new ArrayList<>() : lines.get(0).getValues();
    }

    /** Hands the camera stand-in a 300x300 frame (NV21 size) with a QR code of the text in its middle, or none. */
    static void scan(ScannerLiveView camera, String text) throws Exception {
        // 300 * 450 is the NV21 size of a 300x300 frame: 90,000 luminance bytes followed by 45,000
        // interleaved chroma bytes.
        byte[] yuv = new byte[300 * 450];
        // Only the luminance plane is painted white; the chroma bytes stay 0.
        java.util.Arrays.fill(yuv, 0, 300 * 300, (byte) 255);
        // With null text an empty 200x200 matrix leaves the frame all white, so there is no code
        // to find.
        BitMatrix code = text != null ? new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200) : new BitMatrix(200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // The code sits 50 pixels in from the left and top, centred with a white border;
                // e.g. module (0,0) lands at 50*300+50 = 15050. Dark modules are 0, light ones
                // 255.
                yuv[(y + 50) * 300 + x + 50] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Handed to the view as a camera frame, width then height.
        camera.onFrame(yuv, 300, 300);
        waitUntil(() -> true);
    }
}
