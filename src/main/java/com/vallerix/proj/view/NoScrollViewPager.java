/*
 * A ViewPager with touch handling turned off, so pages change only through setCurrentItem calls.
 * Its child views still receive touches.
 */
package com.vallerix.proj.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的ViewPager，只能通过 setCurrentItem（如点击标签）切换页面
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不拦截，触摸事件交给页面内的子控件
        return false;
    }

    /**
     * Returning false means the pager does not consume the gesture, so it goes back to the parent
     * views instead of moving a page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不处理滑动
        return false;
    }
}
