/*
 * Shows a full-screen swipeable pager of Media items with a dot indicator. The list is handed in
 * through the static setMediaList before launch, and the "pos_key" extra picks the starting page.
 * Each page is built by ViewMediaFragment, and closing by button or back key skips the transition
 * animation.
 */
package com.zenneren.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;
import com.zenneren.R;
import com.zenneren.fragment.ViewMediaFragment;
import com.zenneren.realm.Media;

import java.util.List;

public class ViewMediaActivity extends AppCompatActivity {
    private ViewPager viewPager;
    /**
     * Set by setMediaList from the launching code and read in onCreate; the field holds the
     * caller's list reference itself.
     */
    private static List<Media> mediaList;

    public static void setMediaList(List<Media> mediaList) {
        ViewMediaActivity.mediaList = mediaList;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_view_media);
        // Starting page index; defaults to 0 when the launching intent carries no extra.
        final int position = getIntent().getIntExtra("pos_key", 0);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A null list leaves the pager without an adapter and the indicator unbound.
        if (mediaList != null) {
            viewPager.setAdapter(new ViewMediaAdapter(getSupportFragmentManager(), mediaList));
            CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(viewPager);
            viewPager.setCurrentItem(position);
            // Limit set to the item count, so every page is kept alive while swiping; 6 items
            // means all 6 fragments stay created.
            viewPager.setOffscreenPageLimit(mediaList.size());
        }
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the static reference when the screen closes. Any later instance must be handed
        // a list again, or it shows an empty pager; one re-created on rotation keeps it.
        if (isFinishing()) {
            mediaList = null;
        }
        super.onDestroy();
    }


    /**
     * Page adapter over the handed-in list; fragments it creates are kept by the fragment manager,
     * so getItem runs once per position.
     */
    private class ViewMediaAdapter extends FragmentPagerAdapter {
        private List<Media> list;

        public ViewMediaAdapter(FragmentManager fm, List<Media> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {

            // One fragment per Media item, built from the element at the requested position.
            return ViewMediaFragment.createFragment(list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }
}
