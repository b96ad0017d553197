/*
 * Hosts a ShareFragment in the llContent container, passing this activity's intent extras to it as
 * arguments, and enables the up button.
 */
package com.zenneren.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenneren.R;
import com.zenneren.fragment.ShareFragment;

public class ShareActivity extends BaseActivity  {

    private ShareFragment fragment;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initObjects();
    }

    @Override
    public void initObjects() {
        super.initObjects();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fragment = (ShareFragment) getSupportFragmentManager().findFragmentById(R.id.llContent);
        // A fragment that the fragment manager restored after recreation is reused, so a new one
        // is added only when none is found.
        if (fragment == null) {
            fragment = new ShareFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.llContent, fragment).commit();
        }
    }

}
