/*
 * Shows one business belonging to the logged-in user as a tabbed screen with an information page
 * and a subscription page, and puts edit and delete buttons in the toolbar. The business id comes
 * from the "id_key" argument. If Realm already holds that business, startLoad builds the pager at
 * once. Otherwise it shows a progress dialog, fetches the detail from the server, stores it in
 * Realm, and then builds the toolbar and pager in the response callback. Each startLoad also
 * refreshes pricing into Realm, and refresh data and activity results are passed on to every page
 * through the inner adapter.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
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
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Business;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.FragmentUtils;
import com.zenneren.utils.StringUtils;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBusinessFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Stays 0 when the arguments carry no "id_key", and the detail request then sends "0" as
     * business_id.
     */
    private long businessId;
    private ViewPagerAdapter adapter;
    /**
     * Null until it is found in Realm or parsed from the detail response. onClick ignores taps
     * while it is null, and startLoad uses it to choose between the cached path and the network
     * path.
     */
    private Business business;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_business;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        if (extra.containsKey("id_key")) {
            businessId = extra.getLong("id_key");
            // findFirst gives null when this id has not been stored yet, which sends startLoad
            // down the network path.
            business = realm.where(Business.class).equalTo("id", businessId).findFirst();
        }
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // The toolbar is customised only when the host is MainActivity. This runs again after the
        // detail response so the generic title is replaced by the business title.
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            if (business != null) {
                mainActivity.updateTitle(business.getTitle());
            } else {
                mainActivity.updateTitle(getStringA(R.string.business_details));
            }
            // The options layout is inflated with no parent, and both icons send their clicks to
            // this fragment's onClick.
            LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_my_business, null, false);
            layout.findViewById(R.id.ivEdit).setOnClickListener(this);
            layout.findViewById(R.id.ivDelete).setOnClickListener(this);
            mainActivity.updateToolbarOptions(layout);
        }
    }

    @Override
    protected void initObjects() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    private void changeTabsFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_helvetica_neue_lt));
        // Walks the TabLayout's own view tree: child 0 holds one view per tab, and every TextView
        // inside a tab gets the bold font. It must run after setupWithViewPager, because the tab
        // views do not exist before that.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface, Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Builds a new adapter on each call, replacing the old one. Both pages get the same business
     * id, and their order here decides the tab order.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        BusinessDetailsFragment detailsFragment = new BusinessDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id_key", businessId);
        // Tells the details page it is showing the user's own business.
        bundle.putBoolean("is_my_business", true);
        detailsFragment.setArguments(bundle);
        adapter.addFragment(detailsFragment, getString(R.string.information));

        SubscriptionFragment subscriptionFragment = new SubscriptionFragment();
        bundle = new Bundle();
        bundle.putLong("id_key", businessId);
        subscriptionFragment.setArguments(bundle);
        adapter.addFragment(subscriptionFragment, getString(R.string.subscription));

        viewPager.setAdapter(adapter);
    }

    private void fetchPricing() {
        // Parses the pricing response as a JSON array and writes it to Realm in one transaction.
        // onError is empty, so a failed pricing fetch is silent.
        new CallWebServiceTask(mActivity, "setting/get_pricing", null, new OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    realm.beginTransaction();
                    JSONArray jaData = new JSONArray(data);
                    ApiConstants.parsePriceList(realm, jaData);
                    realm.commitTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(400, null);
                } finally {
                    // After a successful commit there is no open transaction, so this only cancels
                    // a transaction left open by an exception during parsing.
                    if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        }).execute();
    }

    @Override
    protected void startLoad() {
        fetchPricing();
        if (business != null) {
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            changeTabsFont();
        } else {
            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
            // The last known location can be null; then "0" is sent for both latitude and
            // longitude.
            Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
            List<Request> mRequests = new ArrayList<>();
            mRequests.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
            mRequests.add(new Request("deLatitude", mLastLoc != null ? mLastLoc.getLatitude() + "" : "0", Request.TYPE.TEXT));
            mRequests.add(new Request("deLongitude", mLastLoc != null ? mLastLoc.getLongitude() + "" : "0", Request.TYPE.TEXT));
            mRequests.add(new Request("business_id", businessId + "", Request.TYPE.TEXT));
            new CallWebServiceTask(getContext(), "business/detail", mRequests, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        // The dialog is dismissed first, so it closes even when parsing later
                        // throws.
                        mActivity.progressUtils.dismissProgressDialog();
                        JSONObject joData = new JSONObject(data);
                        if (joData != null) {
                            realm.beginTransaction();
                            // The parsed business is saved or merged into Realm inside the same
                            // transaction and kept in the field, so onClick and the next
                            // updateToolbar can use it.
                            business = ApiConstants.parseBusiness(realm, joData);
                            if (business != null) {
                                realm.copyToRealmOrUpdate(business);
                            }
                            realm.commitTransaction();
                        }
                        // The business is known now, so the toolbar shows its title, and the pager
                        // is built here rather than in startLoad.
                        updateToolbar();
                        setupViewPager(viewPager);
                        tabLayout.setupWithViewPager(viewPager);
                        changeTabsFont();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Closes a transaction left open by a parse failure before reporting "data
                        // not valid" through onError, which shows that text because it is not
                        // empty.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        onError(400, "data not valid");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                    // Falls back to the generic error text when the server gives no message.
                    AlertUtils.showErrorToast(getContext(), !StringUtils.isEmpty(message) ? message : getString(R.string.e_unknown));
                }
            }).execute();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (business == null) {
            return;
        }
        if (id == R.id.ivEdit) {
            if (mActivity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) mActivity;
                // Editing works on a copy of the business placed in MainActivity's shared state,
                // which the create-business screens read. The edit flag is set, and the
                // deleted-media list is cleared so deletions from an earlier edit session do not
                // carry over.
                mainActivity.createEditBusiness = new Business(business);
                mainActivity.isEditBusiness = true;
                mainActivity.deletedMediaList.clear();
                mainActivity.getFragmentUtils().pushFragment(new CreateBusiness1Fragment(), true, true);
            }
        } else if (id == R.id.ivDelete) {
            AlertUtils.showConfirmAlert(mActivity, getString(R.string.confirm), getString(R.string.confirm_delete_business), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Runs only after the user confirms the alert.
                    List<Request> mRequests = new ArrayList<>();
                    mRequests.add(new Request("business_id", business.getId() + "", Request.TYPE.TEXT));
                    mRequests.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
                    mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                    new CallSimpleWebServiceTask(mActivity, "user/delete_business", mRequests, new OnResponseListener() {
                        @Override
                        public void onSuccess(String data) {
                            mActivity.progressUtils.dismissProgressDialog();
                            AlertUtils.showSuccessToast(mActivity, data);
                            // The local record is deleted and the user's business count is lowered
                            // only after the server reports success, both in one transaction. For
                            // example, a count of 3 becomes 2.
                            realm.beginTransaction();
                            business.deleteFromRealm();
                            loginUser.setMyBusinessCount(loginUser.getMyBusinessCount() - 1);
                            realm.commitTransaction();
                            FragmentUtils fragmentUtils = ((MainActivity) mActivity).getFragmentUtils();
                            // Leaves this screen by popping one fragment off the stack.
                            fragmentUtils.popFragments(1, true);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            mActivity.progressUtils.dismissProgressDialog();
                            AlertUtils.showErrorToast(mActivity, !StringUtils.isEmpty(message) ? message : getString(R.string.e_unknown));
                        }
                    }).execute();
                }
            });
        }
    }

    @Override
    public void onRefreshData(String response) {
        super.onRefreshData(response);
        // Passes the response on to every page in the pager.
        adapter.onRefreshData(response);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter is null until the pager is built, so results that arrive earlier are handled
        // only by the superclass. Once the pager exists, each page gets the result in order.
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.getItem(i).onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> mFragmentList = new ArrayList<>();
        /**
         * Index-aligned with mFragmentList and mFragmentTitleList, because addFragment appends to
         * all three lists together.
         */
        private final List<Long> mItemId = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public BaseFragment getItem(int position) {
            // Gives null instead of throwing for a position past the end.
            return mFragmentList.size() > position ? mFragmentList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter uses this id to tag and reuse page fragments. Two pages added
            // in the same millisecond T get T and T+1, so pages from a rebuilt pager are created
            // fresh instead of being matched to old tags.
            return mItemId.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(BaseFragment fragment, String title) {
            mFragmentList.add(fragment);
            // The id is the time of adding plus the page position, so pages added in a later
            // setupViewPager usually get new ids.
            mItemId.add(System.currentTimeMillis() + mItemId.size());
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Gives an empty title for a position that has no page.
            return mFragmentTitleList.size() > position ? mFragmentTitleList.get(position) : "";
        }

        public void onRefreshData(String response) {
            for (BaseFragment fragment : mFragmentList) {
                fragment.onRefreshData(response);
            }
        }
    }
}
