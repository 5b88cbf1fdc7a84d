/*
 * A SwipeRefreshLayout that adds "load more" to the first ListView found among its descendants.
 * Loading starts when scrolling stops with the last row shown, or when a drag moves upward by at
 * least the touch slop while the last row is visible. Both paths go through loadData, which calls
 * the listener only when it is set, not already loading and not refreshing. It sets the loading
 * flag before the call, so the caller must call setLoading(false) when done. While the list can
 * still scroll up, a pull-down scrolls the list instead of refreshing.
 */
package com.vallerix.proj.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新 + 上拉加载更多：列表滚动到底部（或在底部继续上拉）时回调 OnLoadListener.onLoad
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    /**
     * 加载更多的回调
     */
    public interface OnLoadListener {
        void onLoad();
    }

    private final int mScaledTouchSlop;
    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean mIsLoading = false;
    private float mDownY;

    public SwipeRefreshView(Context context) {
        this(context, null);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's minimum distance for a movement to count as a drag, in pixels for this
        // screen density.
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 找到内容中的列表并监听它的滚动
        if (mListView == null) {
            // The search runs at layout time because children are added after the constructor.
            // Once a list is found it is kept and never searched for again. If none is found, the
            // search is repeated on every layout.
            mListView = findListView(this);
            if (mListView != null) {
                // A ListView holds one scroll listener, so this replaces any listener set earlier,
                // and a later setOnScrollListener on the list would replace this one.
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == SCROLL_STATE_IDLE && isBottom()) {
                            loadData();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }
        }
    }

    /**
     * Depth-first in child order. The first ListView reached wins, even if another list appears
     * later in the tree.
     */
    private static ListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView lv = findListView((ViewGroup) child);
                if (lv != null) {
                    return lv;
                }
            }
        }
        return null;
    }

    @Override
    public boolean canChildScrollUp() {
        // 列表未到顶部时不触发下拉刷新
        if (mListView != null && mListView.getVisibility() == View.VISIBLE && mListView.canScrollList(-1)) {
            return true;
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 列表已到底部仍继续上拉：加载更多
                if (mDownY - ev.getY() >= mScaledTouchSlop && isBottom()) {
                    loadData();
                }
                break;
            default:
                break;
        }
        // Every event still goes to the normal refresh and list handling, whether or not a load
        // started.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 列表有数据且最后一行已显示
     */
    private boolean isBottom() {
        if (mListView == null) {
            return false;
        }
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        // For example, 20 items with the last visible position at 19 counts as the bottom.
        return mListView.getLastVisiblePosition() == adapter.getCount() - 1;
    }

    private void loadData() {
        // Setting the flag before onLoad stops the next MOVE or idle-scroll event from starting a
        // second load while this one runs.
        if (mOnLoadListener != null && !mIsLoading && !isRefreshing()) {
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /**
     * 设置加载更多的监听，传 null 表示没有更多数据、不再加载
     */
    public void setOnLoadListener(OnLoadListener listener) {
        this.mOnLoadListener = listener;
    }

    /**
     * 设置是否正在加载；加载结束后置为 false 才能再次加载
     */
    public void setLoading(boolean loading) {
        this.mIsLoading = loading;
        if (!loading) {
            // After a reset, a MOVE that arrives without a fresh DOWN gives 0 minus y, which is
            // negative, so no load starts until the next touch begins.
            mDownY = 0;
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }
}
