/*
 * Shows collection lists as swipeable tabs. onCreate loads the tab definitions from the
 * application's database into tabList. The inner FragmentPagerAdapter then reads that shared list
 * to give the tab count, each tab's title in Japanese or English, and one fragment per tab. Each
 * fragment receives its Tab as a parcelable argument, and one special tab number selects a
 * different fragment class. The TabLayout is bound to the ViewPager, so the tab headers come from
 * the adapter's titles.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.fragment.CollectionListFragment;
import com.zenvazo.mountain_collector.fragment.MylistCollectionFragment;
import com.zenvazo.mountain_collector.model.Tab;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *
 * 収集品リスト表示Activity
 *
 */
public class CollectionListActivity extends AppCompatActivity {
    /**
     * Tab number that makes getItem build a MylistCollectionFragment instead of a
     * CollectionListFragment.
     */
    public static final int MYLISTCOLLECTION_TAB_NUM = 1001;
    /**
     * Argument key under which getItem stores the Tab for the fragment it creates.
     */
    public static final String PARCELABLE_TAG_TAB = "tab";

    /**
     * Read by the adapter on every getCount, getPageTitle and getItem call, so it must hold the
     * database list before the adapter is attached to the ViewPager.
     */
    public List<Tab> tabList;
    public Bundle bundle;

    /*------------------------------------------------------------------------*/
    /**
     * TabLayoutとViewPagerを使用したタブ
     */
    private CollectionListFragmentPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    /*------------------------------------------------------------------------*/
    /** 各FragmentをTabとして生成するためのAdapter */
    private class CollectionListFragmentPagerAdapter extends FragmentPagerAdapter {
        public CollectionListFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Any exception here, such as a position outside tabList, falls back to the base
            // PagerAdapter title, which is null.
            try {
                final Locale locale = Locale.getDefault();
                String title;
                // A Japanese default locale shows the Japanese name, and every other language gets
                // the English name.
                if (locale.getLanguage() == Locale.JAPANESE.getLanguage()) {
                    title = tabList.get(position).getJp();
                } else {
                    title = tabList.get(position).getEn();
                }
                return title;
            } catch (Exception e) {
                return super.getPageTitle(position);
            }
        }

        @Override
        public Fragment getItem(final int position) {
            Bundle args = null;

            args = new Bundle();
            // The whole Tab is passed so the fragment can read its own number and names.
            args.putParcelable(PARCELABLE_TAG_TAB, tabList.get(position));

            Fragment fragment;
            // Tabs are told apart by their number, not by their position in the list.
            if (tabList.get(position).getnum() == MYLISTCOLLECTION_TAB_NUM) {
                fragment = new MylistCollectionFragment();
            } else {
                fragment = new CollectionListFragment();
            }
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return (tabList.size());
        }
    }

    /*------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);

        tabList = new ArrayList<>();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, which onOptionsItemSelected turns into finish.
        actionBar.setDisplayHomeAsUpEnabled(true);

        final MountainCollector app = (MountainCollector) getApplication();
        // Replaces the empty list from above. This must happen before the adapter is created so
        // that the first getCount sees the database tabs.
        tabList = app.getMountainCollectorDatabase().getTabList();

        // 各タブの中身生成
        mPagerAdapter = new CollectionListFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mPagerAdapter);
        // タブのレイアウト
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Builds one tab header per page from getPageTitle, so the headers follow tabList order.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryLogger.logEvent(getClass().getSimpleName() + " onResume");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The activity closes, but the item is still passed to the base class below.
                this.finish();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public Activity getActivity() {
        return this;
    }
}
