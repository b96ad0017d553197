/*
 * Hosts a GiveRatingsFragment in R.id.llContent, passes it the launching intent's extras as its
 * arguments, and shows the up button in the action bar.
 */
package com.zenneren.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenneren.R;
import com.zenneren.fragment.GiveRatingsFragment;

public class GiveRatingsActivity extends BaseActivity {

    private GiveRatingsFragment giveRatingsFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_ratings);

        initObjects();
    }

    @Override
    public void initObjects() {
        super.initObjects();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        giveRatingsFragment = (GiveRatingsFragment) getSupportFragmentManager().findFragmentById(R.id.llContent);
        // After a recreate the fragment manager restores the existing fragment, so a new one is
        // added only on first creation, which avoids stacking two.
        if (giveRatingsFragment == null) {
            giveRatingsFragment = new GiveRatingsFragment();
            giveRatingsFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.llContent, giveRatingsFragment).commit();
        }
    }

}
