/*
 * Dictionary tree node with a fixed code and name plus a child list that is created on the first
 * addChild, so leaf nodes carry no list.
 */
package com.vallerix.proj.bll.assist.dict;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 字典树节点：编码、名称与子节点
 */
public class DataDictTree {

    private final String mCode;

    private final String mName;

    private List<DataDictTree> mChildren;

    public DataDictTree(String code, String name) {
        this.mCode = code;
        this.mName = name;
    }

    public String getmCode() {
        return mCode;
    }

    public String getmName() {
        return mName;
    }

    public boolean hasChildren() {
        return mChildren != null && !mChildren.isEmpty();
    }

    /**
     * 子节点（只读），没有时为空列表
     */
    public List<DataDictTree> getChildren() {
        if (mChildren == null) {
            return Collections.emptyList();
        }
        // Callers get a read-only view, so children can only be added through addChild; the view
        // still reflects later additions.
        return Collections.unmodifiableList(mChildren);
    }

    public void addChild(DataDictTree child) {
        if (child == null) {
            return;
        }
        if (mChildren == null) {
            mChildren = new ArrayList<DataDictTree>();
        }
        mChildren.add(child);
    }
}
