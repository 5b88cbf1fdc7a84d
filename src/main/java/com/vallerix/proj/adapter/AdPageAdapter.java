/*
 * Shows a fixed list of ready-made Views as ViewPager pages, one View per page. setData replaces
 * the list, instantiateItem attaches a page's View to the pager, and destroyItem detaches it
 * again. getItemPosition makes the pager rebuild every page after notifyDataSetChanged.
 */
package com.vallerix.proj.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告/引导页的ViewPager适配器，每页一个View
 */
public class AdPageAdapter extends PagerAdapter {

    /**
     * The adapter's own list; setData copies the references into it, so later changes to the
     * caller's list don't change the pages.
     */
    private final List<View> mViews = new ArrayList<View>();

    /**
     * 设置页面；之后调用 notifyDataSetChanged 刷新
     */
    public void setData(List<View> views) {
        mViews.clear();
        // A null list leaves the pager with no pages, giving a count of zero.
        if (views != null) {
            mViews.addAll(views);
        }
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page key is the View itself, so the object returned by instantiateItem is compared
        // by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A View can have only one parent, so it is removed from any earlier container before it
        // is added; the modulo keeps the index inside the list.
        View view = mViews.get(position % mViews.size());
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据更新后重新生成所有页面
        return POSITION_NONE;
    }
}
