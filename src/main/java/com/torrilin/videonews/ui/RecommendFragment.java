/*
 * Hosts the tabbed pager of video streams, where each tab title is the tag of a FlowFragment
 * created on first request and cached in fragmentMap. Selecting a page tells that tab's fragment
 * it is visible, so it runs its hourly refresh check, and stops any inline video. The tab strip is
 * linked to the pager and styled once in onCreateView.
 */
package com.torrilin.videonews.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrilin.videonews.R;
import com.torrilin.videonews.services.VideoPlayManager;
import com.torrilin.videonews.view.CustomPagerSlidingTab;

import java.util.HashMap;
import java.util.Map;

public class RecommendFragment extends Fragment implements ViewPager.OnPageChangeListener {
    CustomPagerSlidingTab tabs;
    ViewPager pager;
    VideoPagerAdapter adapter;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A tab the adapter has not yet created has no map entry and is skipped.
        FlowFragment fragment = (FlowFragment)this.fragmentMap.get(TITLES[position]);
        if(fragment != null){
            fragment.onVisible();
        }
        if(VideoPlayManager.getInstance().getVideoView() != null){
            VideoPlayManager.getInstance().getVideoView().stopPlay();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class VideoPagerAdapter extends FragmentPagerAdapter {
        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Caching by title lets onPageSelected find the same instance the pager shows.
            if (fragmentMap.containsKey(TITLES[position])) {
                fragment = fragmentMap.get(TITLES[position]);
            } else {
                fragment = FlowFragment.newInstance(TITLES[position]);
                fragmentMap.put(TITLES[position], fragment);
            }
            return fragment;
        }
    }

    /**
     * Array order sets the tab order and positions; each title is also the tag given to
     * FlowFragment.
     */
    private final String[] TITLES = new String[]{"推荐", "新闻", "社会", "娱乐", "搞笑",
            "美女", "军事", "体育", "动漫",  "旅游", "时尚", "知识"};

    /**
     * Filled only by getItem, keyed by tab title.
     */
    Map<String, Fragment> fragmentMap = new HashMap<String, Fragment>();

    public static Fragment getInstance() {
        return new RecommendFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_activity, null);
        tabs = view.findViewById(R.id.main_tabs);
        pager = view.findViewById(R.id.main_pager);
        adapter = new VideoPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        tabs.setViewPager(pager);

        // Zero heights hide the indicator and underline, and a transparent colour makes the
        // dividers invisible.
        tabs.setIndicatorHeight(0);
        tabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_size));
        tabs.setUnderlineHeight(0);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setTextColorResource(R.color.text_color);
        tabs.setTextSelectColorResource(R.color.colorPrimary);

        pager.setCurrentItem(0);
        return view;
    }
}
