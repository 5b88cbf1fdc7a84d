/*
 * Draws each visible tree Node as one list row, built in code rather than inflated: an arrow icon
 * for nodes with children, then the node name, shifted right by its level. Tree handling comes
 * from the superclass; this class only supplies getConvertView and converts dp sizes with dp.
 */
package com.vallerix.proj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallerix.proj.tree.Node;
import com.vallerix.proj.tree.TreeListViewAdapter;

import java.util.List;

/**
 * 树形列表适配器（地区、分类等选择）：每行一个展开/收起图标和名称，按层级缩进
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        // A new row is built only when the ListView has no recycled row to offer; a recycled row
        // keeps its ViewHolder in its tag, so its icon and label are reached without lookups.
        ViewHolder viewHolder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

            viewHolder = new ViewHolder();
            viewHolder.icon = new ImageView(mContext);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
            iconParams.rightMargin = dp(8);
            row.addView(viewHolder.icon, iconParams);

            viewHolder.label = new TextView(mContext);
            viewHolder.label.setTextColor(Color.parseColor("#333333"));
            viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            viewHolder.label.setSingleLine(true);
            // Width 0 with weight 1 lets the label take all the width left after the icon.
            row.addView(viewHolder.label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            row.setTag(viewHolder);
            convertView = row;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // INVISIBLE rather than GONE keeps the icon's 24dp space, so leaf labels stay aligned with
        // their siblings.
        if (node.isLeaf()) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.isExpand() ? android.R.drawable.arrow_up_float
                    : android.R.drawable.arrow_down_float);
        }
        viewHolder.label.setText(node.getName());
        // 每一级缩进 24dp
        convertView.setPadding(dp(12) + node.getLevel() * dp(24), 0, dp(12), 0);
        return convertView;
    }

    /**
     * Converts dp to pixels with the current display density and truncates to int; at density 2.0,
     * dp(24) gives 48.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
