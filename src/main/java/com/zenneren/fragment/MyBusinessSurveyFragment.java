/*
 * Shows three graph pages for a business, ad or offer (by impression, click and QR code) in a
 * tabbed ViewPager. loadBundleExtras reads the three ids from the arguments and loads the matching
 * Business and Offer from Realm, and updateToolbar builds the title from those records. startLoad
 * builds the adapter, gives every page the same three ids, links the tabs and restyles their text.
 * Refreshed data and activity results are passed on to every page through the adapter.
 */
package com.zenneren.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.realm.Business;
import com.zenneren.realm.Offer;

import java.util.ArrayList;
import java.util.List;

public class MyBusinessSurveyFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;

    private Business business;
    /**
     * Each id is 0 when its key is absent. businessId is only set when id_key is present.
     */
    private long businessId , adId , offerId;
    private Offer offer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_business_survey;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // business stays null when id_key is missing or Realm finds no matching row.
        if (extra.containsKey("id_key")) {
            businessId = extra.getLong("id_key");
            business = realm.where(Business.class)
                    .equalTo("id", businessId)
                    .findFirst();
        }
        adId = extra.getLong("ad_id_key",0);
        offerId = extra.getLong("offer_id_key",0);
        // Only a positive offer id triggers a lookup, so 0 leaves offer null and the title falls
        // back to the business.
        if(offerId > 0)
            offer = realm.where(Offer.class)
                    .equalTo("id", offerId)
                    .findFirst();
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            // Title precedence is offer, then business, then a generic string. For example,
            // offerId 0 with a found business shows the business title.
            if(offer != null)
                mainActivity.updateTitle(offer.getTitle());
            else if(business != null)
                mainActivity.updateTitle(business.getTitle());
            else
                mainActivity.updateTitle(getString(R.string.business_details));

            // Inflated without a parent and not attached, then handed to the activity to place in
            // its toolbar.
            LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_graph_business, null, false);
            mainActivity.updateToolbarOptions(layout);
        }
    }

    @Override
    protected void initObjects() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 4 is more than the three pages added, so every graph page stays alive instead
        // of being recreated when the user swipes.
        viewPager.setOffscreenPageLimit(4);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setFillViewport(true);
    }

    private void changeTabsFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_helvetica_neue_lt));
        // Relies on TabLayout's internal structure: the first child is the strip holding one
        // ViewGroup per tab, and every TextView inside a tab gets the custom font in bold. It
        // finds tabs only after setupWithViewPager has created them.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(customFont, Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Pages are added in a fixed order (impression, click, QR code), which sets tab positions 0, 1
     * and 2. Each page gets its own Bundle with the same keys this fragment reads.
     */
    private void setupViewPager() {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        GraphByImpressionFragment impressionFragment = new GraphByImpressionFragment();
        Bundle impressionBundle = new Bundle();
        impressionBundle.putLong("id_key",businessId);
        impressionBundle.putLong("ad_id_key",adId);
        impressionBundle.putLong("offer_id_key",offerId);
        impressionFragment.setArguments(impressionBundle);
        adapter.addFragment(impressionFragment, getString(R.string.impression_poll));

        GraphByClickFragment clickFragment = new GraphByClickFragment();
        Bundle clickBundle = new Bundle();
        clickBundle.putLong("id_key", businessId);
        clickBundle.putLong("ad_id_key",adId);
        clickBundle.putLong("offer_id_key",offerId);
        clickFragment.setArguments(clickBundle);
        adapter.addFragment(clickFragment, getString(R.string.click_poll));

        GraphByQRCodeFragment qrcodeFragment = new GraphByQRCodeFragment();
        Bundle qrBundle = new Bundle();
        qrBundle.putLong("id_key", businessId);
        qrBundle.putLong("ad_id_key",adId);
        qrBundle.putLong("offer_id_key",offerId);
        qrcodeFragment.setArguments(qrBundle);
        adapter.addFragment(qrcodeFragment, getString(R.string.qrcode_poll));

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Returning false reports home as unhandled, so normal menu processing
                    // continues elsewhere.
                    return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void startLoad() {
        setupViewPager();
        // Creates one tab per adapter page, titled by getPageTitle, so it must run after
        // setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
        changeTabsFont();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onRefreshData(String response) {
        super.onRefreshData(response);
        adapter.onRefreshData(response);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // adapter is null until startLoad has run. Until then the results go only to the base
        // handling.
        if(adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.getItem(i).onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Three parallel lists share one position index. addFragment appends to all three, so they
     * always have the same length.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<Long> mItemId = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public BaseFragment getItem(int position) {
            // An out-of-range position gives null here, and an empty string in getPageTitle.
            return mFragmentList.size() > position ? mFragmentList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter uses this id in the tag it stores a page under. Time-based ids
            // give each new adapter's pages tags that differ from an earlier adapter's.
            return mItemId.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(BaseFragment fragment, String title) {
            mFragmentList.add(fragment);
            // offset by position so fragments added within the same millisecond get distinct ids
            mItemId.add(System.currentTimeMillis() + mItemId.size());
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.size() > position ? mFragmentTitleList.get(position) : "";
        }

        public void onRefreshData(String response) {
            // Sends the same response to every page in insertion order.
            for(BaseFragment item : mFragmentList){
                item.onRefreshData(response);
            }
        }
    }
}
