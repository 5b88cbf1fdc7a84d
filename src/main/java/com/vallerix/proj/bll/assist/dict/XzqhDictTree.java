/*
 * Administrative-region dictionary node; id and isParent are set after construction and default to
 * null and false.
 */
package com.vallerix.proj.bll.assist.dict;

/**
 * 行政区划字典节点：带地区id，以及是否还有下级地区（下级按需加载，所以单独标记）
 */
public class XzqhDictTree extends DataDictTree {

    private String id;

    /**
     * Kept apart from hasChildren, which stays false until children are actually added.
     */
    private boolean isParent;

    public XzqhDictTree(String code, String name) {
        super(code, name);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean isParent) {
        this.isParent = isParent;
    }
}
