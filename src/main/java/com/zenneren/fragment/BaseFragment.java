package com.zenneren.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenneren.activity.BaseActivity;
import com.zenneren.realm.LoginUser;

import io.realm.Realm;

/**
 * Base of every screen fragment. The view is built once: getLayoutId() is inflated into
 * contentView, then loadBundleExtras, initObjects, updateToolbar and startLoad run in that order.
 * A later onCreateView (a ViewPager page coming back) reuses contentView as it is.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The host. It stays set after the fragment is detached, so late callbacks can still read
     * strings and show dialogs through it.
     */
    protected BaseActivity mActivity;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    protected Realm realm;
    protected LoginUser loginUser;
    protected View contentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        loginUser = realm.where(LoginUser.class).findFirst();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            // The arguments are handed on as they are, null when none were set.
            loadBundleExtras(getArguments());
            initObjects();
            updateToolbar();
            startLoad();
        } else if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // FragmentUtils shows a fragment again when the ones above it are popped; it then owns
        // the toolbar again.
        if (!hidden && contentView != null) {
            updateToolbar();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    protected abstract int getLayoutId();

    public void loadBundleExtras(Bundle extra) {

    }

    protected void initObjects() {

    }

    /**
     * Sets the host's title and toolbar options. Runs when the view is built and again each time
     * the fragment comes back on top.
     */
    protected void updateToolbar() {

    }

    protected void startLoad() {

    }

    /**
     * Asks the fragment to reload; FragmentUtils calls it on the fragment that a refreshing pop
     * returns to, with the popped fragment's class name.
     */
    public void onRefreshData(String response) {

    }

    /**
     * Called by FragmentUtils just before the fragment leaves the stack, while its Realm is still
     * open.
     */
    public void onDestroyPop() {

    }

    /**
     * Returns true when the fragment handled Back itself, so the host must not pop it.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    public View getContentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    /**
     * Reads the string through the host activity, so it also works once the fragment is detached.
     */
    protected String getStringA(int resId) {
        return mActivity.getString(resId);
    }

    /**
     * Hides the keyboard when anything but an EditText in the view tree is touched.
     */
    protected void setupUI(View view) {
        mActivity.setupUI(view);
    }
}
