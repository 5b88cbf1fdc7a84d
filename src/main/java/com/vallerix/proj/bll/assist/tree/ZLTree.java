/*
 * Base for self-typed trees: a node links itself to its parent in the constructor, so a tree is
 * built just by creating nodes top-down, and a node's parent and level never change afterwards.
 */
package com.vallerix.proj.bll.assist.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通用树节点：创建时即挂到父节点下（父节点为空时为根）
 */
public abstract class ZLTree<T extends ZLTree<T>> {

    private final T mParent;

    private final int mLevel;

    private List<T> mSubTrees;

    @SuppressWarnings("unchecked")
    protected ZLTree(T parent) {
        mParent = parent;
        if (parent != null) {
            ZLTree<T> parentTree = parent;
            mLevel = parentTree.getLevel() + 1;
            // The cast relies on each subclass declaring T as itself; children are kept in
            // creation order.
            parentTree.addSubTree((T) this);
        } else {
            mLevel = 0;
        }
    }

    private void addSubTree(T subTree) {
        // A leaf has no list until its first child is added.
        if (mSubTrees == null) {
            mSubTrees = new ArrayList<T>();
        }
        mSubTrees.add(subTree);
    }

    public final T getParent() {
        return mParent;
    }

    /**
     * 层级，根为0
     */
    public final int getLevel() {
        return mLevel;
    }

    public boolean hasChildren() {
        return mSubTrees != null && !mSubTrees.isEmpty();
    }

    /**
     * 直接子节点（只读），没有时为空列表
     */
    public List<T> subTrees() {
        if (mSubTrees == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(mSubTrees);
    }

    /**
     * 是否为父节点（可展开），默认即是否有子节点
     */
    public boolean isParent() {
        // Subclasses may override this to mark nodes whose children are not loaded yet.
        return hasChildren();
    }
}
