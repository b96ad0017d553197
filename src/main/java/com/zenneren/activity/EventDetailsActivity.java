/*
 * Hosts an event details fragment under a toolbar with an up arrow and hands it the event id read
 * from the launch extras under "id_key". The id is passed on as a fragment argument under the same
 * key. eventId must therefore be set by loadBundleExtras before onCreate builds the fragment, and
 * if it never is, it stays 0.
 */
package com.zenneren.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.zenneren.R;
import com.zenneren.fragment.EventDetailsFragment;
import com.zenneren.utils.AlertUtils;

public class EventDetailsActivity extends BaseActivity {
    private EventDetailsFragment detailsFragment;
    private long eventId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        initObjects();
        detailsFragment = new EventDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id_key", eventId);
        detailsFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.llContent, detailsFragment).commit();
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // When the key is missing, an error toast is shown and the screen goes back instead of
        // storing an id.
        if (extra.containsKey("id_key"))
            eventId = extra.getLong("id_key");
        else {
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
