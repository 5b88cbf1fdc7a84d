/*
 * Holds one tree entry: a fixed id, parent id and label, a parent link and child list filled in by
 * the adapter, and an expanded flag. Level and visibility are recomputed on each call by walking
 * up the parent chain, so they always reflect the current links and flags.
 */
package com.vallerix.proj.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点：由标注了 TreeNodeId / TreeNodePid / TreeNodeLabel 的数据生成
 */
public class Node {

    private final int id;

    /**
     * 父节点id
     */
    private final int pId;

    private final String name;

    /**
     * Set only through the package-private setParent. A null value means the node is a root.
     */
    private Node parent;

    private final List<Node> children = new ArrayList<Node>();

    private boolean isExpand = false;

    public Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public Node getParent() {
        return parent;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * Returns the live list, so the adapter can append children to it directly.
     */
    public List<Node> getChildren() {
        return children;
    }

    /**
     * 是否为叶子节点（没有子节点）
     */
    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * 层级，根节点为0
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 收起时同时收起所有下级
     */
    public void setExpand(boolean isExpand) {
        // Expanding is not passed down, so reopening a node shows only its direct children, each
        // of them collapsed.
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    /**
     * 所有上级都已展开时可见
     */
    public boolean isVisible() {
        return parent == null || (parent.isExpand() && parent.isVisible());
    }
}
