package com.zenneren.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenneren.activity.MainActivity;
import com.zenneren.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps MainActivity's stack of screens in its fragment container. The first fragment is the base
 * (a top-level screen picked from the menu); screens opened from it are pushed on top. Only the top
 * one is shown; the ones below are hidden, not destroyed, and take the toolbar back when they come
 * on top again.
 */
public class FragmentUtils {

    private final MainActivity activity;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<BaseFragment> stack = new ArrayList<>();

    public FragmentUtils(MainActivity activity, int containerId) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.containerId = containerId;
    }

    /**
     * Opens fragment on top of the current one. With shouldAdd false it takes the place of the
     * current top instead of stacking on it.
     */
    public void pushFragment(BaseFragment fragment, boolean shouldAnimate, boolean shouldAdd) {
        if (stack.isEmpty()) {
            pushToBaseFragments(fragment, shouldAnimate);
            return;
        }
        resetToolbar();
        FragmentTransaction transaction = beginTransaction(shouldAnimate);
        BaseFragment top = getCurrentFragment();
        if (shouldAdd) {
            transaction.hide(top);
        } else {
            stack.remove(top);
            destroyPop(top);
            transaction.remove(top);
        }
        transaction.add(containerId, fragment);
        stack.add(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Drops every screen and makes fragment the only one, as the new base.
     */
    public void pushToBaseFragments(BaseFragment fragment, boolean shouldAnimate) {
        resetToolbar();
        FragmentTransaction transaction = beginTransaction(shouldAnimate);
        for (int i = stack.size() - 1; i >= 0; i--) {
            BaseFragment old = stack.get(i);
            destroyPop(old);
            transaction.remove(old);
        }
        // Fragments the manager restored into the container after a recreation are not on the
        // stack; they go too.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment old : fragments) {
                if (old != null && old.getId() == containerId && !stack.contains(old)) {
                    transaction.remove(old);
                }
            }
        }
        stack.clear();
        transaction.add(containerId, fragment);
        stack.add(fragment);
        transaction.commitAllowingStateLoss();
    }

    public void popFragments() {
        popFragments(1, false);
    }

    /**
     * Pops up to count screens, never the base. With shouldRefresh the screen returned to gets
     * onRefreshData with the class name of the last screen popped.
     */
    public void popFragments(int count, boolean shouldRefresh) {
        int popCount = Math.min(count, stack.size() - 1);
        if (popCount <= 0) {
            return;
        }
        resetToolbar();
        FragmentTransaction transaction = beginTransaction(false);
        String callingClass = null;
        for (int i = 0; i < popCount; i++) {
            BaseFragment popped = stack.remove(stack.size() - 1);
            destroyPop(popped);
            transaction.remove(popped);
            callingClass = popped.getClass().getName();
        }
        BaseFragment top = getCurrentFragment();
        // Showing it fires its onHiddenChanged, which puts its toolbar back.
        transaction.show(top);
        transaction.commitAllowingStateLoss();
        if (shouldRefresh) {
            top.onRefreshData(callingClass);
        }
    }

    /**
     * Pops every screen above the base.
     */
    public void popToBaseFragments() {
        popFragments(stack.size() - 1, false);
    }

    public boolean canPop() {
        return stack.size() > 1;
    }

    public BaseFragment getCurrentBaseFragment() {
        return stack.isEmpty() ? null : stack.get(0);
    }

    public BaseFragment getCurrentFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private FragmentTransaction beginTransaction(boolean shouldAnimate) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (shouldAnimate) {
            // Only the screen that appears fades in; the one that leaves goes at once.
            transaction.setCustomAnimations(android.R.anim.fade_in, 0);
        }
        return transaction;
    }

    /**
     * A fragment whose transaction has not run yet has set nothing up, so it gets no
     * onDestroyPop.
     */
    private void destroyPop(BaseFragment fragment) {
        if (fragment.isAdded()) {
            fragment.onDestroyPop();
        }
    }

    /**
     * The search field and the title are shared by all screens: each change of the top screen
     * starts from the plain title, and the new top screen sets the rest.
     */
    private void resetToolbar() {
        KeyboardUtils.hideKeyboard(activity);
        activity.setTitleVisibility(View.VISIBLE);
        if (activity.getEdtSearch() != null) {
            activity.getEdtSearch().setVisibility(View.GONE);
        }
    }
}
