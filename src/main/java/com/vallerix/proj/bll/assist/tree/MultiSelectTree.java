/*
 * Extends the selection tree with a parent flag taken from an XzqhDictTree and a link back to its
 * dictionary node. parse follows the base parse, but it registers each new node only in its
 * parent's child map. It reuses a node from the shared static cache only when that node is a
 * MultiSelectTree whose flag is unset or which already has children.
 */
package com.vallerix.proj.bll.assist.tree;

import com.vallerix.proj.bll.assist.dict.DataDictTree;
import com.vallerix.proj.bll.assist.dict.XzqhDictTree;
import com.vallerix.proj.bll.assist.dict.ZLEmptyDataDict;

/**
 * 可多选的选择树；添加树的节点状态判断等<br/>
 *
 */
public class MultiSelectTree extends SelectTree {

    /**
     * 数据字段对应的DataDictTree
     */
    public DataDictTree mDictTree;

    private boolean isParent;

    public MultiSelectTree(SelectTree st) {
        super(st);
    }

    public static MultiSelectTree parse(DataDictTree dataDdic) {
        return parse(dataDdic, null);
    }

    /**
     * Reports the stored flag rather than hasChildren(), so a node can claim to be a parent before
     * any children are attached.
     */
    @Override
    public boolean isParent(){
        return isParent;
    }

    public void setIsParent(boolean isParent){
        this.isParent = isParent;
    }

    public static MultiSelectTree parse(DataDictTree dataDdic, SelectTree parent) {

        if (dataDdic == null) {
            return null;
        }

        Object cached = ourCacheByCode.get(dataDdic.getmCode());
        MultiSelectTree t = cached instanceof MultiSelectTree ? (MultiSelectTree) cached : null;
        if (t != null && !(dataDdic instanceof ZLEmptyDataDict)) {
            if(!(t instanceof MultiSelectTree)){
                return t;
            }
            MultiSelectTree dictTree = (MultiSelectTree)t;
            // A node flagged as parent but still childless is rebuilt, so its children can be
            // parsed in.
            if (!dictTree.isParent || dictTree.hasChildren()) {
                return t;
            }
        }

        t = new MultiSelectTree(parent);
        t.name = dataDdic.getmName();
        t.code = dataDdic.getmCode();
        t.mDictTree = dataDdic;
        if (dataDdic instanceof XzqhDictTree) {
            XzqhDictTree xzqhDict = (XzqhDictTree) dataDdic;
            t.isParent = xzqhDict.isParent();
        }

        // 同时在父节点的孩子索引下备份，方便查找
        if (parent != null) {
            parent.mCache.put(t.code, t);
        }

        if (dataDdic.hasChildren()) {
            for (DataDictTree dataChild : dataDdic.getChildren()) {
                parse(dataChild, t);
            }
        }

        return t;
    }
}
