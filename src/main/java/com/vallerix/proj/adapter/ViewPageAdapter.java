/*
 * Supplies a fixed list of fragments to a ViewPager through FragmentPagerAdapter, with optional
 * page titles by position.
 */
package com.vallerix.proj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.vallerix.proj.fragment.BaseFragment;

import java.util.List;

/**
 * Fragment页面适配器；标题列表可为空（页面由标签切换，不显示标题）
 */
public class ViewPageAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragments;

    private final List<String> titles;

    public ViewPageAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this mainly when the fragment for this position has not been
        // created in the FragmentManager yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title list or an index outside it gives an empty title instead of an
        // exception.
        if (titles == null || position < 0 || position >= titles.size()) {
            return "";
        }
        return titles.get(position);
    }
}
