/*
 * Shows one business's details by hosting a BusinessDetailsFragment in the llContent container.
 * The business id comes from the intent's "id_key" extra. The base onCreate calls loadBundleExtras
 * first, so businessId is set before the fragment's arguments are built.
 */
package com.zenneren.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.zenneren.R;
import com.zenneren.fragment.BusinessDetailsFragment;
import com.zenneren.utils.AlertUtils;

public class BusinessDetailsActivity extends BaseActivity {

    private long businessId;

    private BusinessDetailsFragment detailsFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);
        initObjects();
        // After recreation, the fragment manager has already restored the fragment. It is looked
        // up again instead of being added, so no second copy is stacked.
        if (savedInstanceState != null) {
            detailsFragment = (BusinessDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.llContent);
        } else {
            detailsFragment = new BusinessDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("id_key", businessId);
            detailsFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.llContent, detailsFragment).commit();
        }
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        if (extra != null && extra.containsKey("id_key")) {
            businessId = extra.getLong("id_key");
        } else {
            AlertUtils.showErrorToast(getContext(), "Please pass Business details");
            onBackPressed();
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
