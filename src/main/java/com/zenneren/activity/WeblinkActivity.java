/*
 * Hosts a WeblinkFragment in the llContent container, passing it the launching intent's extras as
 * arguments. The toolbar acts as the action bar with an up arrow, and updateTitle sets the text of
 * its title view.
 */
package com.zenneren.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.fragment.WeblinkFragment;

public class WeblinkActivity extends BaseActivity {
    /**
     * The hosted fragment: created on first launch, looked up again from the fragment manager
     * after re-creation.
     */
    private WeblinkFragment weblinkFragment;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblink);
        // Runs before the fragment is added, so tvTitle is assigned before anything can call
        // updateTitle.
        initObjects();

        // On re-creation the fragment manager restores the fragment itself; adding a new one then
        // would stack a second copy in llContent.
        if (savedInstanceState == null) {
            weblinkFragment = new WeblinkFragment();
            weblinkFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.llContent, weblinkFragment).commit();
        } else {
            weblinkFragment = (WeblinkFragment) getSupportFragmentManager().findFragmentById(R.id.llContent);
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above makes the toolbar the action bar, so getSupportActionBar
        // returns it here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    /**
     * Needs initObjects to have assigned tvTitle; calling it earlier throws.
     */
    public void updateTitle(String title) {
        tvTitle.setText(title);
    }
}
