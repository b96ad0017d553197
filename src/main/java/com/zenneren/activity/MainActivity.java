package com.zenneren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.api.ApiConstants;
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
import com.zenneren.fragment.MyBusinessFragment;
import com.zenneren.fragment.MyBusinessListFragment;
import com.zenneren.fragment.MyEventListFragment;
import com.zenneren.fragment.MyWishlistFragment;
import com.zenneren.fragment.NotificationFragment;
import com.zenneren.fragment.OfferDetailsFragment;
import com.zenneren.fragment.PollsFragment;
import com.zenneren.fragment.QrCodeReaderFragment;
import com.zenneren.fragment.SettingFragment;
import com.zenneren.realm.Business;
import com.zenneren.realm.Event;
import com.zenneren.realm.Media;
import com.zenneren.utils.BundleKey;
import com.zenneren.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a toolbar shared by all screens (title, search field, options area), a
 * fragment container run by FragmentUtils, and a navigation drawer with the top-level screens.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Edit state of the create/edit business pages: the business being built and whether it is
     * an edit of an existing one.
     */
    public Business createEditBusiness;
    public boolean isEditBusiness;
    /**
     * Edit state of the create/edit event pages.
     */
    public Event createEditEvents;
    public boolean isEditEvents;
    public List<Media> deletedMediaList = new ArrayList<>();

    private FragmentUtils fragmentUtils;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView tvTitle;
    private EditText edtSearch;
    private LinearLayout llToolbarOptions;

    private boolean fromNoty;
    private String notyType;
    private long notyRedirectId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initObjects();

        fragmentUtils = new FragmentUtils(this, R.id.container);
        pushToBaseInHome();
        // A tap on a push message comes here through SplashActivity with its extras.
        if (fromNoty) {
            doActionOnNotification(notyType, notyRedirectId);
        }
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        if (extra != null && extra.getBoolean(BundleKey.FROM_NOTY, false)) {
            fromNoty = true;
            notyType = extra.getString(BundleKey.TYPE);
            notyRedirectId = extra.getLong(BundleKey.REDIRECT_ID);
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is the toolbar's own TextView, so the action bar shows none.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtSearch.setVisibility(View.GONE);
        llToolbarOptions = (LinearLayout) findViewById(R.id.llOptions);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
    }

    public FragmentUtils getFragmentUtils() {
        return fragmentUtils;
    }

    public void updateTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        tvTitle.setVisibility(visibility);
    }

    /**
     * The one search field of the toolbar; list screens show it, watch it and hide it again.
     */
    public EditText getEdtSearch() {
        return edtSearch;
    }

    /**
     * Puts the screen's own toolbar actions in the options area; null leaves it empty.
     */
    public void updateToolbarOptions(View view) {
        llToolbarOptions.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            llToolbarOptions.addView(view);
        }
    }

    /**
     * Goes back to the home screen: pops to it when it is already the base, else makes it the
     * base.
     */
    public void pushToBaseInHome() {
        if (fragmentUtils.getCurrentBaseFragment() instanceof HomeMenuFragment) {
            fragmentUtils.popToBaseFragments();
        } else {
            fragmentUtils.pushToBaseFragments(new HomeMenuFragment(), false);
        }
        navigationView.setCheckedItem(R.id.nav_home);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_logout) {
            doLogOut();
            return false;
        }
        if (id == R.id.nav_home) {
            pushToBaseInHome();
            return true;
        }
        // A guest is asked to log in instead of opening a screen of their own account.
        if ((id == R.id.nav_friends || id == R.id.nav_my_business || id == R.id.nav_my_events
                || id == R.id.nav_notifications || id == R.id.nav_qr_code) && isNeedToAskForLogin()) {
            return false;
        }
        BaseFragment fragment = createMenuFragment(id);
        if (fragment == null) {
            return false;
        }
        fragmentUtils.pushToBaseFragments(fragment, true);
        return true;
    }

    private BaseFragment createMenuFragment(int id) {
        if (id == R.id.nav_nearby) {
            return new HomeFragment();
        } else if (id == R.id.nav_categories) {
            return new CategoriesFragment();
        } else if (id == R.id.nav_live_events) {
            FilteredLiveEventDataFragment fragment = new FilteredLiveEventDataFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(BundleKey.DATA_TYPE_KEY, BundleKey.DATA_EVENTS);
            fragment.setArguments(bundle);
            return fragment;
        } else if (id == R.id.nav_events) {
            return new CommonEventListFragment();
        } else if (id == R.id.nav_friends) {
            return new FriendsFragment();
        } else if (id == R.id.nav_wishlist) {
            return new MyWishlistFragment();
        } else if (id == R.id.nav_my_business) {
            return new MyBusinessListFragment();
        } else if (id == R.id.nav_my_events) {
            return new MyEventListFragment();
        } else if (id == R.id.nav_notifications) {
            return new NotificationFragment();
        } else if (id == R.id.nav_settings) {
            return new SettingFragment();
        } else if (id == R.id.nav_about) {
            return new AboutUsFragment();
        } else if (id == R.id.nav_polls) {
            return new PollsFragment();
        } else if (id == R.id.nav_invite_friends) {
            return new InviteFriendsFragment();
        } else if (id == R.id.nav_qr_code) {
            return new QrCodeReaderFragment();
        } else if (id == R.id.nav_create_schedule) {
            return new CreateScheduleFragment();
        }
        return null;
    }

    /**
     * Opens what a notification points at: redirectId is the id of the business, offer, event or
     * user named by type (one of the ApiConstants.NOTY_ types).
     */
    public void doActionOnNotification(String type, long redirectId) {
        if (type == null) {
            type = "";
        }
        switch (type) {
            case ApiConstants.NOTY_FAVORITE_BUSINESS:
            case ApiConstants.NOTY_LIKE_BUSINESS:
            case ApiConstants.NOTY_COMMENT_BUSINESS:
            case ApiConstants.NOTY_SHARE_BUSINESS:
            case ApiConstants.NOTY_SHARE_BUSINESS_WITH_FRIENDS:
                startActivity(new Intent(this, BusinessDetailsActivity.class).putExtra(BundleKey.ID, redirectId));
                break;
            case ApiConstants.NOTY_FAVORITE_OFFER:
            case ApiConstants.NOTY_LIKE_OFFER:
            case ApiConstants.NOTY_COMMENT_OFFER:
            case ApiConstants.NOTY_SHARE_OFFER:
            case ApiConstants.NOTY_SHARE_OFFER_WITH_FRIENDS: {
                OfferDetailsFragment fragment = new OfferDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putLong(BundleKey.ID, redirectId);
                fragment.setArguments(bundle);
                fragmentUtils.pushFragment(fragment, true, true);
                break;
            }
            case ApiConstants.NOTY_SHARE_EVENT_WITH_FRIENDS:
                startActivity(new Intent(this, EventDetailsActivity.class).putExtra(BundleKey.ID, redirectId));
                break;
            case ApiConstants.NOTY_ADS_SUB:
            case ApiConstants.NOTY_ADS_EXP:
            case ApiConstants.NOTY_OFFER_SUB:
            case ApiConstants.NOTY_OFFER_EXP: {
                // Subscription news concern the owner's business: its page holds the
                // subscription tab.
                MyBusinessFragment fragment = new MyBusinessFragment();
                Bundle bundle = new Bundle();
                bundle.putLong(BundleKey.ID, redirectId);
                fragment.setArguments(bundle);
                fragmentUtils.pushFragment(fragment, true, true);
                break;
            }
            case ApiConstants.NOTY_SENT_REQ: {
                // Someone sent a friend request: the requests tab of the friends screen.
                FriendsFragment fragment = new FriendsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt(BundleKey.SET_POS, 1);
                fragment.setArguments(bundle);
                fragmentUtils.pushFragment(fragment, true, true);
                break;
            }
            case ApiConstants.NOTY_ACT_REQ:
                // The request was accepted: the new friend's profile.
                startFriendUserActivity(redirectId);
                break;
            default:
                // An admin message (or an unknown type) has nothing to open beyond the
                // notification list itself.
                if (!(fragmentUtils.getCurrentFragment() instanceof NotificationFragment)) {
                    fragmentUtils.pushFragment(new NotificationFragment(), true, true);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started through a fragment carry its index in the upper 16 bits and are
        // delivered by super. The rest were started through this activity on behalf of the
        // screen on top.
        if ((requestCode & 0xffff0000) == 0) {
            BaseFragment fragment = fragmentUtils.getCurrentFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        BaseFragment fragment = fragmentUtils.getCurrentFragment();
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        if (fragmentUtils.canPop()) {
            fragmentUtils.popFragments();
        } else if (!(fragmentUtils.getCurrentBaseFragment() instanceof HomeMenuFragment)) {
            pushToBaseInHome();
        } else {
            super.onBackPressed();
        }
    }
}
