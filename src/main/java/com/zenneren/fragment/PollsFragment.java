/*
 * Shows the polls screen from the fragment_polls layout. Its only behaviour is setting the toolbar
 * title to the polls string and clearing the toolbar options when hosted by MainActivity; it does
 * no view setup, loading or click handling.
 */
package com.zenneren.fragment;

import android.view.View;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;

public class PollsFragment extends BaseFragment {


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_polls;
    }

    @Override protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.polls));
            mainActivity.updateToolbarOptions(null);
        }
    }


    @Override
    protected void initObjects() {

    }

    @Override
    protected void startLoad() {

    }

    @Override
    public void onClick(View v) {

    }


}
