/*
 * A ListView that asks to be measured at the full height of all its rows. This lets it sit inside
 * a scrolling parent and show every row instead of scrolling on its own.
 */
package com.vallerix.proj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部行的ListView，用于嵌在ScrollView中的列表（自身不滚动，高度为所有行的高度之和）
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受父控件限制，测量出所有行
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MeasureSpec keeps the mode in the top two bits of the int, so the size must fit in the
        // remaining 30 bits. Integer.MAX_VALUE >> 2 is the largest value that fits, and AT_MOST
        // lets the list take as much of it as its rows need.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
