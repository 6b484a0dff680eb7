/*
 * Shows call history in two tabs, missed and answered calls, each a HistoryFragment with its own
 * filter, paged by a ViewPager tied to a TabLayout. The lists fragments and titles run in parallel
 * and are shared with TabPagerAdapter, so index i gives both the page and its tab label. onCreate
 * runs initFragments before initTabs because setupWithViewPager builds the tabs from the adapter
 * already set on the pager. Picking a tab reloads that tab's history, and permission results with
 * the activity's request code are passed to both fragments.
 */
package com.solvevik.zalroza.ritto.history;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.calldetail.HistoryFilter;
import app.calldetail.HistoryFragment;
import androidx.core.content.ContextCompat;
import app.session.BaseActivity;
import app.support.FeatureFlags;
import app.support.Logger;
import app.widget.TabLayoutUtil;

import com.google.android.material.tabs.TabLayout;
import com.solvevik.zalroza.ritto.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {



    public ArrayList fragments;
    public List titles;
    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public HistoryFragment missedFragment;
    public HistoryFragment savedFragment;
    /**
     * Request code matched in onRequestPermissionsResult; results with any other code are ignored
     * there.
     */
    public final int permissionRequestCode=100;

    /**
     * Non-static inner class so it reads the activity's lists directly; getCount uses titles, so
     * titles and fragments must hold the same number of entries.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }


    }


    private void initTitleBar() {
        TextView title = findViewById(R.id.menu_title_text);
        title.setText(R.string.main_menu_history);
        findViewById(R.id.set_back).setOnClickListener(this::onBackClick);
    }


    public final void onBackClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        initTitleBar();


        tabLayout = findViewById(R.id.tlTab);
        // The selection indicator is sized to the tab label rather than to the whole tab.
        tabLayout.setTabIndicatorFullWidth(false);
        viewPager = findViewById(R.id.vpContent);

        initFragments();
        initTabs();
    }

    public final void initTabs() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The first color is for unselected tabs (white), the second for the selected tab (green),
        // matching the indicator color set next.
        tabLayout.setTabTextColors(
                ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.bg_green));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.bg_green));

        TabLayoutUtil.adjustTabs(tabLayout, 10f);

        tabLayout.setupWithViewPager(viewPager);

        // Added after setupWithViewPager, so selections made while the tabs are built do not reach
        // it; a tab's position equals its index in fragments, so position 1 reloads savedFragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The message string is only built when the flag is on; otherwise an empty string
                // is logged.
                Logger.d("HistoryActivity",FeatureFlags.isEnabled() ? "onTabSelected:"+tab.getPosition():"");
                // 重新加载 History
                HistoryFragment fragment = (HistoryFragment) fragments.get(tab.getPosition());
                fragment.reloadHistory();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public final void initFragments() {
        titles = new ArrayList<>();
        fragments = new ArrayList();
        // After a recreation the pager shows the fragments the manager restored under its own tags,
        // so those are used instead of new instances.
        FragmentManager manager = getSupportFragmentManager();

        // Tab:未接来电
        titles.add(getString(R.string.missed_calls));
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<item id>, and the
        // default item id is the position, so :0 finds the first page and :1 the second.
        missedFragment = (HistoryFragment) manager.findFragmentByTag("android:switcher:" + R.id.vpContent + ":0");
        if (missedFragment == null) missedFragment = HistoryFragment.newInstance(HistoryFilter.MISSED);
        fragments.add(missedFragment);

        // Tab:已接来电
        titles.add(getString(R.string.answered_calls));
        savedFragment = (HistoryFragment) manager.findFragmentByTag("android:switcher:" + R.id.vpContent + ":1");
        if (savedFragment == null) savedFragment = HistoryFragment.newInstance(HistoryFilter.SAVED);
        fragments.add(savedFragment);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both fragments receive the result whichever of them asked for the permission.
        if (requestCode == permissionRequestCode) {
            missedFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
            savedFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }
}
