// Stand-in for the SwipeMenuListView library (outside code that can't be had): a ListView whose rows show a menu when swiped left.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView that wraps every row of its adapter in a horizontal layout: the adapter's own row
 * view, then a menu of buttons that stays hidden until the row is swiped to the left. The menu of
 * a row is built by the {@link SwipeMenuCreator} each time the row is bound. A tap on a menu button
 * reports (row position, menu, button index) to the {@link OnMenuItemClickListener} and closes the
 * menu; swiping the row right, or touching anywhere else, closes it too.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    private final int mTouchSlop;
    /** The row whose menu is showing, or null. */
    private SwipeRow mOpenRow;
    /** The row under the finger since ACTION_DOWN, or null. */
    private SwipeRow mTouchRow;
    private float mDownX;
    private float mDownY;
    /** The gesture is a horizontal swipe of mTouchRow: the list itself no longer sees it. */
    private boolean mSwiping;
    /** The gesture moved vertically first: it belongs to the list (scrolling). */
    private boolean mScrolling;
    /** The gesture only closed an open menu: it is swallowed whole. */
    private boolean mClosing;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        mTouchRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mSwiping = false;
                mScrolling = false;
                mClosing = false;
                mTouchRow = rowAt(x, y);
                if (mOpenRow != null && (mOpenRow != mTouchRow || !mOpenRow.isOnMenu(x))) {
                    // A touch outside the open menu only closes it.
                    closeOpenRow();
                    mClosing = true;
                    mTouchRow = null;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mClosing) {
                    return true;
                }
                if (!mSwiping && !mScrolling && mTouchRow != null && mTouchRow.hasMenu()) {
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(y - mDownY);
                    if (dx > mTouchSlop && dx > dy) {
                        mSwiping = true;
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        // The list and the row stop treating the gesture as a press or a scroll.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (dy > mTouchSlop) {
                        mScrolling = true;
                    }
                }
                if (mSwiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mClosing) {
                    mClosing = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDownX - x > mTouchSlop) {
                        openRow(mTouchRow);
                    } else if (mTouchRow == mOpenRow) {
                        closeOpenRow();
                    }
                    mTouchRow = null;
                    return true;
                }
                mTouchRow = null;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    private void openRow(SwipeRow row) {
        if (row == null) {
            return;
        }
        if (mOpenRow != null && mOpenRow != row) {
            mOpenRow.setMenuShown(false);
        }
        row.setMenuShown(true);
        mOpenRow = row;
    }

    private void closeOpenRow() {
        if (mOpenRow != null) {
            mOpenRow.setMenuShown(false);
            mOpenRow = null;
        }
    }

    private void onMenuButtonClick(SwipeRow row, int index) {
        int position = row.mPosition;
        SwipeMenu menu = row.mMenu;
        if (mOpenRow == row) {
            closeOpenRow();
        }
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
        }
    }

    /** One list row: the adapter's row view, then the menu buttons (hidden until swiped). */
    private class SwipeRow extends LinearLayout {

        private View mContent;
        private final LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mPosition;

        SwipeRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(HORIZONTAL);
            mMenuView.setVisibility(GONE);
            addView(mMenuView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        void setContent(View content) {
            if (content == mContent) {
                return;
            }
            if (mContent != null) {
                removeView(mContent);
            }
            mContent = content;
            ViewGroup.LayoutParams old = content.getLayoutParams();
            int height = old == null || old.height == ViewGroup.LayoutParams.MATCH_PARENT
                    ? ViewGroup.LayoutParams.WRAP_CONTENT : old.height;
            ViewParent parent = content.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(content);
            }
            addView(content, 0, new LinearLayout.LayoutParams(0, height, 1f));
        }

        void bind(int position, SwipeMenu menu) {
            mPosition = position;
            mMenu = menu;
            setMenuShown(false);
            mMenuView.removeAllViews();
            if (menu == null) {
                return;
            }
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                mMenuView.addView(createButton(items.get(i), i));
            }
        }

        private View createButton(SwipeMenuItem item, final int index) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            if (item.getBackground() != null) {
                button.setBackground(item.getBackground());
            }
            if (item.getTitle() != null) {
                button.setText(item.getTitle());
            }
            button.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            // A width of 0 or less falls back to wrap-content in this stub, whereas the library
            // uses the item's width as given.
            int width = item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
            button.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            button.setClickable(true);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButtonClick(SwipeRow.this, index);
                }
            });
            return button;
        }

        boolean hasMenu() {
            return mMenuView.getChildCount() > 0;
        }

        /** Whether x (in list coordinates) falls on the shown menu. */
        boolean isOnMenu(float x) {
            return mMenuView.getVisibility() == VISIBLE && x >= getLeft() + mMenuView.getLeft();
        }

        void setMenuShown(boolean shown) {
            // Showing the menu only switches its visibility, with no slide: the content, which
            // takes the remaining width by weight, shrinks to make room. The library instead
            // scrolls the content left with an animation to uncover the menu.
            mMenuView.setVisibility(shown ? VISIBLE : GONE);
        }

        View getContent() {
            return mContent;
        }
    }

    /** Wraps the caller's adapter so that each of its rows is given a swipe menu. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            View oldContent = null;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                oldContent = row.getContent();
                if (row == mOpenRow) {
                    mOpenRow = null;
                }
            } else {
                row = new SwipeRow(getContext());
            }
            View content = mAdapter.getView(position, oldContent, parent);
            row.setContent(content);
            SwipeMenu menu = null;
            if (mMenuCreator != null) {
                menu = new SwipeMenu(getContext());
                // The creator runs on every bind, recycled rows included, so it fills a new
                // SwipeMenu each time; the library builds a row's menu only when the row view is
                // first made and keeps it when the row is recycled.
                mMenuCreator.create(menu);
            }
            row.bind(position, menu);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
