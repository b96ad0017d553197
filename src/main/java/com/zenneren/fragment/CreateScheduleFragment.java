/*
 * Screen for creating a schedule that only sets its toolbar: when hosted by MainActivity it shows
 * the create-schedule title and clears the options; it supplies its layout id, and its setup,
 * loading and click handlers do nothing.
 */
package com.zenneren.fragment;

import android.view.View;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;

public class CreateScheduleFragment extends BaseFragment {


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_schedule;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.create_schedule));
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
