/*
 * Shows a favourites screen that splits saved items into five swipeable tabs. startLoad builds a
 * ViewPager adapter whose pages are child fragments. Each page gets a Bundle int under
 * "data_type_key" that picks its category, and the TabLayout then takes its tab titles from the
 * adapter. startLoad uses the pager and tab views that initObjects binds, so initObjects must run
 * first. updateToolbar sets the title and puts a notification badge in the toolbar, and tapping
 * the badge opens the notifications screen through MainActivity.
 */
package com.zenneren.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;
import com.zenneren.widgets.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class MyWishlistFragment extends BaseFragment {

    /**
     * Holds the five category pages. Built in setupViewPager and then handed to tabLayout so the
     * tabs match its pages.
     */
    private ViewPager viewPager;

    /**
     * Kept as a field so the page list outlives setupViewPager; each setupViewPager call replaces
     * it with a fresh adapter.
     */
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Badge inside the toolbar layout that updateToolbar inflates; it is rebound on every
     * updateToolbar call.
     */
    private TextView tvNotifications;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wish_list;
    }

    @Override
    protected void initObjects() {
        viewPager = (ViewPager) findViewById(R.id.fragment_wish_list_view_pager);
        // With five pages, a limit of 4 keeps every page alive once built. For example, while on
        // page 0, pages 1 to 4 stay attached, so swiping never rebuilds a list.
        viewPager.setOffscreenPageLimit(4);
        tabLayout = (TabLayout) findViewById(R.id.fragment_wish_list_tab);
    }

    @Override
    protected void startLoad() {
        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.GRAVITY_FILL);
        changeTabsFont();
    }

    private void changeTabsFont() {

        Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_openSans_semi_bold));
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    TextView view = (TextView) tabViewChild;
                }
            }
        }
    }

    /**
     * Pages are added in a fixed order (business, events, articles, offers, spotlights), and that
     * order is the tab order. Every page reads the same "data_type_key", so only the BundleKey
     * value tells them apart.
     */
    private void setupViewPager() {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        BusinessWishlistFragment businessWishList = new BusinessWishlistFragment();
        Bundle businessWishListbundle = new Bundle();
        businessWishListbundle.putInt("data_type_key", BundleKey.DATA_BUSINESS);
        businessWishList.setArguments(businessWishListbundle);
        adapter.addFragment(businessWishList, getString(R.string.business));

        EventWishlistFragment eventWishList = new EventWishlistFragment();
        Bundle eventWishListbundle = new Bundle();
        eventWishListbundle.putInt("data_type_key", BundleKey.DATA_EVENTS);
        eventWishList.setArguments(eventWishListbundle);
        adapter.addFragment(eventWishList, getString(R.string.events));

        ArticleWishlistFragment articleWishlistFragment = new ArticleWishlistFragment();
        Bundle articleWishListbundle = new Bundle();
        articleWishListbundle.putInt("data_type_key", BundleKey.DATA_ARTICLE);
        articleWishlistFragment.setArguments(articleWishListbundle);
        adapter.addFragment(articleWishlistFragment, getString(R.string.articles));

        OfferWishlistFragment offerWishlistFragment = new OfferWishlistFragment();
        Bundle offerWishListbundle = new Bundle();
        offerWishListbundle.putInt("data_type_key", BundleKey.DATA_SPECIAL_OFFERS);
        offerWishlistFragment.setArguments(offerWishListbundle);
        adapter.addFragment(offerWishlistFragment, getString(R.string.offers));

        SpotlightWishlistFragment spotlightWishlistFragment = new SpotlightWishlistFragment();
        Bundle spotlightWishListbundle = new Bundle();
        spotlightWishListbundle.putInt("data_type_key", BundleKey.DATA_SPOTLIGHT);
        spotlightWishlistFragment.setArguments(spotlightWishListbundle);
        adapter.addFragment(spotlightWishlistFragment, getString(R.string.spotlights));

        // Set only after all five addFragment calls, so the pager reads the full count of five on
        // its first getCount.
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.favourites));

            LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_my_wishlist, null, false);
            layout.findViewById(R.id.ivFilter).setVisibility(View.GONE);
            layout.findViewById(R.id.rlNotifications).setOnClickListener(this);
            tvNotifications = (MyTextView) layout.findViewById(R.id.tvNotifications);
            // The badge is hidden when the count is zero or below and shown with the shortened
            // count otherwise.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
            tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));

            // The inflated layout has no parent (null root), so MainActivity's toolbar becomes its
            // container.
            mainActivity.updateToolbarOptions(layout);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlNotifications:
                // Opens notifications only when no login prompt is needed and the host is
                // MainActivity; any other view id or host does nothing.
                if (!mActivity.isNeedToAskForLogin() && mActivity instanceof MainActivity)
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(new NotificationFragment(), true, true);
                break;
        }
    }

    //================================================
    // VIEW PAGER ADAPTER
    //================================================

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * The three lists are parallel and indexed by page position. addFragment is the only place
         * that appends to them, so their sizes always stay equal.
         */
        private final List<BaseFragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        /**
         * Because the ids come from the clock, a later setupViewPager builds an adapter with new
         * ids. FragmentPagerAdapter then cannot find the pages tagged by the earlier adapter and
         * creates fresh ones.
         */
        private final List<Long> mItemId = new ArrayList<>();


        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public BaseFragment getItem(int position) {
            // Returns null for any position past the last added page instead of throwing.
            if (mFragmentList.size() > position)
                return mFragmentList.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // Unlike getItem, this has no range check, so a position at or past the size throws
            // from the list.
            return mItemId.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(BaseFragment fragment, String title) {
            mFragmentList.add(fragment);
            // The item id is the time of adding in milliseconds plus the page index. FragmentPagerAdapter uses
            // getItemId to tag and find page fragments in the manager.
            mItemId.add(System.currentTimeMillis() + mItemId.size());
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the last title return an empty string, so that tab shows no label.
            if (mFragmentTitleList.size() > position)
                return mFragmentTitleList.get(position);
            else
                return "";
        }

        /**
         * Passes the same response to every page in insertion order.
         */
        public void onRefreshData(final String response) {
            for (BaseFragment fragment : mFragmentList) {
                fragment.onRefreshData(response);
            }
        }
    }
}
