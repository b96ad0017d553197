/*
 * Static invite-friends screen: it supplies its layout and, when hosted by MainActivity, sets the
 * toolbar title and clears the toolbar options; its init, load and click hooks do nothing.
 */
package com.zenneren.fragment;

import android.view.View;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;

public class InviteFriendsFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_friends;
    }

    @Override
    protected void initObjects() {

    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();

        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.invite_friends));
            mainActivity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void startLoad() {

    }

    @Override
    public void onClick(View v) {

    }
}
