/*
 * A Spinner that shows its drop-down list in its own AlertDialog instead of the platform popup.
 * performClick builds a new ListView over the spinner's adapter each time and shows it, with the
 * current selection scrolled into view. If the adapter implements OnItemClickListener, the adapter
 * handles the click and the dialog stays open until dimss() is called. Otherwise the item is
 * selected and the dialog closes. mPopup is the only state shared between opening, closing and
 * detaching.
 */
package com.vallerix.proj.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * 下拉框：下拉列表在自己的对话框中显示，点击某项后不自动关闭，
 * 由适配器决定（如树形适配器点击父节点时展开/收起，选中叶子后调用 dimss() 关闭）
 */
public class XSpinner extends Spinner {

    /**
     * The dialog currently or last shown. It is null after dimss().
     */
    private AlertDialog mPopup;

    /**
     * Kept so each newly built list gets the same context-menu listener as the spinner itself.
     */
    private OnCreateContextMenuListener mContextMenuListener;

    public XSpinner(Context context) {
        super(context);
    }

    public XSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        super.setOnCreateContextMenuListener(l);
        // 同时用于下拉列表中的长按菜单
        mContextMenuListener = l;
    }

    @Override
    public boolean performClick() {
        final SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            // Reports the click as handled even though nothing opens when there is no adapter.
            return true;
        }
        // Stops a second click from stacking another dialog on top of the open one.
        if (mPopup != null && mPopup.isShowing()) {
            return true;
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new DropDownAdapter(adapter));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter decides what a click does, and may expand or collapse rows without
                // closing the dialog.
                if (adapter instanceof AdapterView.OnItemClickListener) {
                    ((AdapterView.OnItemClickListener) adapter).onItemClick(parent, view, position, id);
                } else {
                    setSelection(position);
                    dimss();
                }
            }
        });
        if (mContextMenuListener != null) {
            listView.setOnCreateContextMenuListener(mContextMenuListener);
        }
        // Skips preselection when nothing is selected (-1) or the stored position is past the
        // adapter's current count.
        int selected = getSelectedItemPosition();
        if (selected >= 0 && selected < adapter.getCount()) {
            listView.setSelection(selected);
        }
        // The dialog has no buttons. Back, a touch outside or dimss() closes it.
        mPopup = new AlertDialog.Builder(getContext())
                .setView(listView)
                .create();
        mPopup.show();
        return true;
    }

    /**
     * 关闭下拉列表
     */
    public void dimss() {
        // Safe to call repeatedly. The reference is cleared even if the dialog was already gone.
        if (mPopup != null) {
            if (mPopup.isShowing()) {
                mPopup.dismiss();
            }
            mPopup = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closing the dialog here keeps it from staying on screen after the spinner has left its
        // window.
        dimss();
        super.onDetachedFromWindow();
    }

    /**
     * 用 SpinnerAdapter 的下拉视图作为列表项，数据变化随原适配器通知
     */
    private static class DropDownAdapter extends BaseAdapter {

        private final SpinnerAdapter mAdapter;

        DropDownAdapter(SpinnerAdapter adapter) {
            mAdapter = adapter;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            return mAdapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
