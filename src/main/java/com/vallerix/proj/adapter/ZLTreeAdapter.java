/*
 * Flattens a ZLTree into the rows of an XSpinner's drop-down list. mOpenItems records which nodes
 * are expanded; rebuildItems walks down from the root and lists each child, descending only into
 * open nodes, so every expand, collapse or load is followed by a rebuild and notifyDataSetChanged.
 * Clicks arrive in onItemClick: runTreeItem expands or collapses a parent, and a leaf goes to
 * selectItem, which moves the spinner selection and closes the list.
 */
package com.vallerix.proj.adapter;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallerix.proj.bll.assist.tree.ZLTree;
import com.vallerix.proj.widget.XSpinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 树形下拉框适配器：列出根节点下所有已展开的节点（根本身不列出）。
 * 点击父节点展开/收起（首次展开时由 loadChildTreeOf 加载子节点），点击叶子由子类选中
 */
public abstract class ZLTreeAdapter extends BaseAdapter implements View.OnCreateContextMenuListener,
        AdapterView.OnItemClickListener {

    /**
     * 每一级缩进（像素，按密度换算）
     */
    private static final int INDENT_DP = 16;

    private final XSpinner mParent;

    private final ZLTree<?> mRoot;

    /**
     * 当前显示的节点
     */
    private final List<ZLTree<?>> mItems = new ArrayList<ZLTree<?>>();

    /**
     * 已展开的节点
     */
    private final Set<ZLTree<?>> mOpenItems = new HashSet<ZLTree<?>>();

    protected ZLTreeAdapter(XSpinner parent, ZLTree<?> root) {
        mParent = parent;
        mRoot = root;
        if (root != null) {
            // The root is kept open so its children form the first level of rows; the root itself
            // is never put in mItems. Rebuilding here makes the count valid right after
            // construction.
            mOpenItems.add(root);
        }
        rebuildItems();
    }

    private void rebuildItems() {
        mItems.clear();
        if (mRoot != null) {
            addOpenSubTrees(mRoot);
        }
    }

    /**
     * Depth-first in child order: each child is listed just before its own open descendants, so
     * nested rows follow their parent.
     */
    private void addOpenSubTrees(ZLTree<?> tree) {
        for (ZLTree<?> child : tree.subTrees()) {
            mItems.add(child);
            if (mOpenItems.contains(child)) {
                addOpenSubTrees(child);
            }
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ZLTree<?> getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final boolean isOpen(ZLTree<?> tree) {
        return mOpenItems.contains(tree);
    }

    /**
     * 展开或收起节点；展开一个还没有子节点的节点前先加载它的子节点
     */
    public final void expandOrCollapseTree(ZLTree<?> tree) {
        if (mOpenItems.contains(tree)) {
            mOpenItems.remove(tree);
        } else {
            // A node that still has no children after loadChildTreeOf stays closed; if children
            // arrive later, notifyLoadChildTreeFinish opens it.
            if (!tree.hasChildren()) {
                loadChildTreeOf(tree);
            }
            if (tree.hasChildren()) {
                mOpenItems.add(tree);
            }
        }
        // Collapsing removes only this node from mOpenItems, so open descendants stay recorded and
        // reappear expanded when the node is reopened.
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * 加载节点的子节点（子类实现，如从数据库读取下级）；加载后仍没有子节点时子类调用 notifyLoadChildTreeFinish
     */
    public void loadChildTreeOf(ZLTree<?> tree) {
    }

    /**
     * 子节点加载完成：有子节点则展开，没有则作为叶子选中
     */
    public void notifyLoadChildTreeFinish(ZLTree<?> tree) {
        if (tree == null) {
            return;
        }
        if (tree.hasChildren()) {
            mOpenItems.add(tree);
            rebuildItems();
            notifyDataSetChanged();
        } else {
            // When loading produced nothing, the node is taken out of the open set and treated as
            // a leaf, so it is selected directly.
            mOpenItems.remove(tree);
            rebuildItems();
            notifyDataSetChanged();
            selectItem(tree);
        }
    }

    /**
     * 处理节点点击：父节点展开/收起并返回 true；叶子返回 false，由调用方选中
     */
    public boolean runTreeItem(ZLTree<?> tree) {
        // A node whose isParent is true counts as expandable even with no loaded children, so its
        // click starts loading instead of selecting it.
        if (!tree.hasChildren() && !tree.isParent()) {
            return false;
        }
        expandOrCollapseTree(tree);
        return true;
    }

    /**
     * 选中节点：下拉框定位到该项并关闭下拉列表
     */
    public void selectItem(ZLTree<?> tree) {
        if (mParent != null) {
            // A node inside a collapsed branch is not in mItems; the list is still closed but the
            // selection stays where it was.
            int position = mItems.indexOf(tree);
            if (position >= 0) {
                mParent.setSelection(position);
            }
            mParent.dimss();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the current rows are ignored.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        ZLTree<?> tree = getItem(position);
        if (!runTreeItem(tree)) {
            selectItem(tree);
        }
    }

    /**
     * 节点图标：父节点显示展开/收起箭头，叶子不显示；按层级缩进
     */
    public final void setIcon(ImageView imageView, ZLTree<?> tree) {
        if (tree.hasChildren() || tree.isParent()) {
            imageView.setImageResource(isOpen(tree) ? android.R.drawable.arrow_up_float
                    : android.R.drawable.arrow_down_float);
        } else {
            imageView.setImageDrawable(null);
        }
        // The indent counts levels below the first visible level: with the root at level 0, a
        // level-1 row gets no padding and a level-3 row gets 2 * 16dp, 64px at density 2.0.
        int level = Math.max(0, tree.getLevel() - (mRoot == null ? 0 : mRoot.getLevel()) - 1);
        float density = imageView.getResources().getDisplayMetrics().density;
        imageView.setPadding((int) (level * INDENT_DP * density), imageView.getPaddingTop(),
                imageView.getPaddingRight(), imageView.getPaddingBottom());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
