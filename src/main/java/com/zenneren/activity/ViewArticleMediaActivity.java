/*
 * Shows a full-screen swipeable pager of Medias items with a dot indicator. The list arrives
 * through the static setMediaList before the activity starts, and the "pos_key" extra picks the
 * first page. Each page is a ViewArticleMediaFragment, and the close button and back key leave
 * without a transition animation.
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
import com.zenneren.fragment.ViewArticleMediaFragment;
import com.zenneren.realm.Medias;

import java.util.List;

public class ViewArticleMediaActivity extends AppCompatActivity {
    private ViewPager viewPager;
    /**
     * Static hand-off slot: setMediaList stores the caller's list reference here, and it must be
     * set before this activity is started.
     */
    private static List<Medias> articleMediaList;

    public static void setMediaList(List<Medias> mediaList) {
        articleMediaList = mediaList;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_view_media);
        // Index of the page to open first; with no extra it is 0, the first item.
        final int position = getIntent().getIntExtra("pos_key", 0);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // With no list handed over, the pager gets no adapter and the indicator is never bound, so
        // the screen shows only the close button.
        if (articleMediaList != null) {
            viewPager.setAdapter(new ViewMediaAdapter(getSupportFragmentManager(), articleMediaList));
            CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(viewPager);
            viewPager.setCurrentItem(position);
            // The limit equals the item count, so with 4 items every page stays created while the
            // user swipes instead of being rebuilt.
            viewPager.setOffscreenPageLimit(articleMediaList.size());
        }
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared when the screen closes, so the static field does not hold the list past it. An
        // instance re-created on rotation still finds the list.
        if (isFinishing()) {
            articleMediaList = null;
        }
        super.onDestroy();
    }


    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager; getItem is called only
     * for a position that has none yet.
     */
    private class ViewMediaAdapter extends FragmentPagerAdapter {
        private List<Medias> list;

        public ViewMediaAdapter(FragmentManager fm, List<Medias> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {

            return ViewArticleMediaFragment.createFragment(list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the exit animation after the default back handling finishes the activity.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
