/*
 * Shows a fixed about screen whose only wired control is a contact button, which opens the contact
 * screen on the host activity's fragment stack.
 */
package com.zenneren.fragment;

import android.view.View;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;

public class AboutUsFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about_us;
    }

    @Override
    protected void initObjects() {
        findViewById(R.id.btnContactUs).setOnClickListener(this);
    }

    /**
     * The title is set and the toolbar options are cleared with null only when the host is
     * MainActivity; any other host keeps the base toolbar.
     */
    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.about_vros_media));
            mainActivity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void startLoad() {

    }

    @Override
    public void onClick(View v) {
        // initObjects registers only the contact button, so this is the only id handled here.
        if (v.getId() == R.id.btnContactUs) {
            ((MainActivity) mActivity).getFragmentUtils().pushFragment(new ContactUsFragment(), true, true);
        }
    }
}
