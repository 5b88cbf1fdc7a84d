/*
 * Category picker laid out as side-by-side columns inside a white panel under a title. The
 * constructor fills the first column; each click in a column removes every column to its right,
 * then either reports the category to the listener or opens a new column of its children. Children
 * come from the categories passed in, or from the local category table when none are found there.
 * Each column has its own MenuAdapter that highlights the clicked row.
 */
package com.vallerix.proj.cascading;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallerix.proj.bean.CategoryBean;
import com.vallerix.proj.data.SQLiteDBHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 级联菜单：顶部一块面板，按层级并排显示分类列表。点击有下级的分类时在右侧列出下级
 * （首项“全部”表示选中该分类本身），点击没有下级的分类即选中；面板外的区域点击时由弹窗关闭
 */
public class CascadingMenuView extends LinearLayout {

    private final Activity mContext;

    /**
     * 传入的分类
     */
    private final List<CategoryBean> mAreas = new ArrayList<CategoryBean>();

    /**
     * 并排的各级列表
     */
    private final LinearLayout mColumns;

    /**
     * One ListView per open level; a column's index equals its level, and mColumns holds the same
     * views in the same order.
     */
    private final List<ListView> mListViews = new ArrayList<ListView>();

    /**
     * May stay null; selections are then dropped.
     */
    private CascadingMenuViewOnSelectListener mListener;

    public CascadingMenuView(Activity context, List<CategoryBean> areas, String titleStr) {
        super(context);
        this.mContext = context;
        // The list is copied, so later changes to the caller's list don't affect the menu.
        if (areas != null) {
            mAreas.addAll(areas);
        }
        setOrientation(VERTICAL);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // 面板自己消费点击，避免点到面板空白处时关闭弹窗
        panel.setClickable(true);

        TextView titleTv = new TextView(context);
        titleTv.setText(titleStr == null ? "" : titleStr);
        titleTv.setTextColor(Color.parseColor("#333333"));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setPadding(dp(12), 0, dp(12), 0);
        panel.addView(titleTv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#DDDDDD"));
        panel.addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        mColumns = new LinearLayout(context);
        mColumns.setOrientation(HORIZONTAL);
        // Columns share a fixed 300dp height below the title and divider.
        panel.addView(mColumns, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(300)));

        addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 第一级：顶级分类（父id为0）及传入列表中找不到父分类的项
        Set<Integer> ids = new HashSet<Integer>();
        // All ids are gathered before the scan so each parent lookup is a set check; a
        // self-parented category also counts as top level.
        for (CategoryBean bean : mAreas) {
            ids.add(bean.getId());
        }
        List<MenuEntry> first = new ArrayList<MenuEntry>();
        for (CategoryBean bean : mAreas) {
            if (bean.getParentId() == 0 || bean.getParentId() == bean.getId() || !ids.contains(bean.getParentId())) {
                first.add(new MenuEntry(bean, bean.getCateName(), false));
            }
        }
        addColumn(first);
    }

    public void setCascadingMenuViewOnSelectListener(CascadingMenuViewOnSelectListener listener) {
        this.mListener = listener;
    }

    private void addColumn(List<MenuEntry> entries) {
        // A column's level is the number of columns before it; the listener captures level and
        // adapter so each click knows which column it came from.
        final int level = mListViews.size();
        final MenuAdapter adapter = new MenuAdapter(entries);
        ListView listView = new ListView(mContext);
        listView.setAdapter(adapter);
        // Even levels are white and odd levels light grey, so neighbouring columns are told apart.
        listView.setBackgroundColor(level % 2 == 0 ? Color.WHITE : Color.parseColor("#F7F7F7"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(level, adapter, position);
            }
        });
        mListViews.add(listView);
        mColumns.addView(listView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private void onEntryClick(int level, MenuAdapter adapter, int position) {
        MenuEntry entry = adapter.getItem(position);
        // The highlight is set first, so the clicked row stays marked while the columns to its
        // right are replaced.
        adapter.setSelected(position);
        // 去掉右侧更深的列
        while (mListViews.size() > level + 1) {
            ListView last = mListViews.remove(mListViews.size() - 1);
            mColumns.removeView(last);
        }
        // The first row of a child column (whole is true) carries the parent bean, so choosing it
        // selects the parent instead of opening its children again.
        if (entry.whole) {
            select(entry.bean);
            return;
        }
        List<CategoryBean> children = getChildren(entry.bean);
        // A category with no children in either source is a final choice; otherwise the new column
        // lists the whole-parent row at index 0, then the children in the order found.
        if (children.isEmpty()) {
            select(entry.bean);
        } else {
            List<MenuEntry> entries = new ArrayList<MenuEntry>();
            entries.add(new MenuEntry(entry.bean, "全部", true));
            for (CategoryBean child : children) {
                entries.add(new MenuEntry(child, child.getCateName(), false));
            }
            addColumn(entries);
        }
    }

    private void select(CategoryBean bean) {
        if (mListener != null) {
            mListener.getValue(bean);
        }
    }

    /**
     * 下级分类：先在传入的列表中找，没有时到本地分类表中按同一分类标题查找
     */
    private List<CategoryBean> getChildren(CategoryBean parent) {
        List<CategoryBean> list = new ArrayList<CategoryBean>();
        // Id 0 and self-parented categories are treated as having no children.
        if (parent.getId() == 0 || parent.getId() == parent.getParentId()) {
            return list;
        }
        for (CategoryBean bean : mAreas) {
            // The identity check keeps the category out of its own child list.
            if (bean != parent && bean.getParentId() == parent.getId()) {
                list.add(bean);
            }
        }
        // The table is only read when the passed list holds no children and the category has a
        // title, since the title is part of the query.
        if (!list.isEmpty() || parent.getTitle() == null) {
            return list;
        }
        Cursor c = null;
        try {
            // Reads CategoryTbl rows matching both parentId and title, in ascending id order; each
            // row becomes a new CategoryBean with id, name, parentId, title and thumb.
            c = SQLiteDBHelper.Companion.getInstance().queryTheCursor("CategoryTbl", null,
                    "parentId=? and title=?",
                    new String[]{String.valueOf(parent.getId()), parent.getTitle()},
                    null, null, "id asc");
            while (c.moveToNext()) {
                CategoryBean bean = new CategoryBean();
                bean.setId(c.getInt(c.getColumnIndex("id")));
                bean.setCateName(c.getString(c.getColumnIndex("name")));
                bean.setParentId(c.getInt(c.getColumnIndex("parentId")));
                bean.setTitle(c.getString(c.getColumnIndex("title")));
                bean.setThumb(c.getString(c.getColumnIndex("thumb")));
                list.add(bean);
            }
        } catch (RuntimeException e) {
            // 读不到本地分类表时按没有下级处理
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after a failed read.
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * 菜单中的一项；whole 为 true 表示“全部”，即选中 bean 本身
     */
    private static class MenuEntry {
        final CategoryBean bean;
        final String label;
        final boolean whole;

        MenuEntry(CategoryBean bean, String label, boolean whole) {
            this.bean = bean;
            this.label = label;
            this.whole = whole;
        }
    }

    private class MenuAdapter extends BaseAdapter {

        private final List<MenuEntry> entries;

        /**
         * -1 means no row is highlighted, the state of every new column.
         */
        private int selected = -1;

        MenuAdapter(List<MenuEntry> entries) {
            this.entries = entries;
        }

        void setSelected(int position) {
            selected = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public MenuEntry getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            // Only TextView rows are reused; anything else is replaced with a freshly styled row.
            if (convertView instanceof TextView) {
                tv = (TextView) convertView;
            } else {
                tv = new TextView(mContext);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setSingleLine(true);
                tv.setPadding(dp(12), 0, dp(8), 0);
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
            }
            MenuEntry entry = entries.get(position);
            tv.setText(entry.label == null ? "" : entry.label);
            // Colours are set in both branches because a recycled row keeps whatever colours it
            // was last given.
            if (position == selected) {
                tv.setTextColor(Color.parseColor("#FF6600"));
                tv.setBackgroundColor(Color.parseColor("#EEEEEE"));
            } else {
                tv.setTextColor(Color.parseColor("#333333"));
                tv.setBackgroundColor(Color.TRANSPARENT);
            }
            return tv;
        }
    }
}
