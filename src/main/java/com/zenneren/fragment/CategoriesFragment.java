/*
 * Shows the home categories screen with three tiles that open the business, event and
 * special-offer lists, plus a notification shortcut in the toolbar. updateToolbar sets the title
 * and inflates a menu that carries the user's notification count as a badge. onClick sends each
 * tile, or the badge, to a new fragment pushed through MainActivity's fragment utilities.
 */
package com.zenneren.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;
import com.zenneren.widgets.MyTextView;

public class CategoriesFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_categories;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if(mActivity instanceof MainActivity){
            MainActivity activity = (MainActivity) mActivity;
            activity.updateTitle(getString(R.string.home));
            // The menu layout is inflated with no parent and handed to updateToolbarOptions. Its
            // notifications entry sends clicks back to this fragment's onClick.
            LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_categories,null,false);
            layout.findViewById(R.id.rlNotifications).setOnClickListener(this);
            tvNotifications = (MyTextView) layout.findViewById(R.id.tvNotifications);
            // The badge is hidden when the count is zero; otherwise StringUtils.shortCount formats
            // the number for the badge text.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE:View.GONE);
            tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));
            activity.updateToolbarOptions(layout);
        }
    }
    
    

    @Override
    protected void initObjects() {
        
        findViewById(R.id.flBusiness).setOnClickListener(this);
        findViewById(R.id.flEvents).setOnClickListener(this);
        findViewById(R.id.flSpecialOffers).setOnClickListener(this);
        
    }

    @Override
    protected void startLoad() {

    }

    private TextView tvNotifications;
    @Override
    public void onClick(View v) {
        int id  = v.getId();
        // Each tile pushes its list fragment with the matching BundleKey constant under
        // data_type_key, the key that loadBundleExtras reads with getInt. Nothing happens when the
        // host is not MainActivity.
        if(id == R.id.flBusiness){
            if(mActivity instanceof MainActivity){
                FilteredBusinessDataFragment fragment = new FilteredBusinessDataFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("data_type_key",BundleKey.DATA_BUSINESS);
                fragment.setArguments(bundle);
                ((MainActivity)mActivity).getFragmentUtils().pushFragment(fragment,true,true);
            }
        }
        else if(id == R.id.flEvents){
            if(mActivity instanceof MainActivity){
                FilteredEventDataFragment fragment = new FilteredEventDataFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("data_type_key",BundleKey.DATA_EVENTS);
                fragment.setArguments(bundle);
                ((MainActivity)mActivity).getFragmentUtils().pushFragment(fragment,true,true);
            }
        }
        else if(id == R.id.flSpecialOffers){
            if(mActivity instanceof MainActivity){
                FilteredOfferFragment fragment = new FilteredOfferFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("data_type_key",BundleKey.DATA_SPECIAL_OFFERS);
                fragment.setArguments(bundle);
                ((MainActivity)mActivity).getFragmentUtils().pushFragment(fragment,true,true);
            }
        }
        else if(id == R.id.rlNotifications){
            // The notifications screen opens only for a user who needs no login prompt, and only
            // inside MainActivity.
            if(!mActivity.isNeedToAskForLogin()){
                if(mActivity instanceof MainActivity) {
                    NotificationFragment fragment = new NotificationFragment();
                    ((MainActivity)mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                }
            }
        }
    }

  
   
}
