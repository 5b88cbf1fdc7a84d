/*
 * Builds a tree of named, coded nodes by recursively copying a dictionary tree, and indexes the
 * nodes two ways. A static map, shared with subclasses, maps each code to a node, so parsing an
 * already-seen code returns the existing node. Each node also keeps its own map of direct children
 * by code, filled as the children are created. findTreeByCode searches these per-node maps
 * downward, and clearCache empties only the static map.
 */
package com.vallerix.proj.bll.assist.tree;

import com.vallerix.proj.bll.assist.dict.DataDictTree;
import com.vallerix.proj.bll.assist.dict.ZLEmptyDataDict;

import java.util.HashMap;

/**
 * 选择树，由字典树解析生成，并按code缓存节点<br/>
 *
 */
public class SelectTree extends ZLTree<SelectTree> {
    /**
     * 静态的缓存，主要在解析多棵字典树时防止重复解析，也防止同一个树下重复解析
     */
    protected static final HashMap<String, SelectTree> ourCacheByCode = new HashMap<String, SelectTree>();

    /**
     * 直接孩子的缓存，以code为key
     */
    protected final HashMap<String, SelectTree> mCache = new HashMap<String, SelectTree>();

    protected String name;

    protected String code;

    public SelectTree(SelectTree st) {
        super(st);
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean isParent(){
        return hasChildren();
    }

    /**
     * 清除缓存。
     */
    public static void clearCache() {
        ourCacheByCode.clear();
    }

    public SelectTree findTreeByCode(String code) {

        if (code == null) {
            return null;
        }

        // Checks direct children first, then recurses depth-first into each subtree in order and
        // returns the first match, or null if nothing below has the code.
        SelectTree t = mCache.get(code);
        if (t == null && hasChildren()) {
            for (SelectTree child : subTrees()) {
                t = child.findTreeByCode(code);
                if (t != null) {
                    break;
                }
            }
        }

        return t;
    }

    public static SelectTree parse(DataDictTree dataDdic) {
        return parse(dataDdic, null);
    }

    public static SelectTree parse(DataDictTree dataDdic, SelectTree parent) {

        if (dataDdic == null) {
            return null;
        }

        // A ZLEmptyDataDict is always rebuilt, and the new node then replaces the cached entry for
        // its code.
        SelectTree t = ourCacheByCode.get(dataDdic.getmCode());
        if (t != null && !(dataDdic instanceof ZLEmptyDataDict)) {
            return t;
        }

        t = new SelectTree(parent);
        t.name = dataDdic.getmName();
        t.code = dataDdic.getmCode();

        // 同时在父节点的孩子索引下备份，方便查找
        if (parent != null) {
            parent.mCache.put(t.code, t);
        }

        // Children are parsed before this node is cached, so every descendant enters the static
        // map ahead of its ancestor.
        if (dataDdic.hasChildren()) {
            for (DataDictTree dataChild : dataDdic.getChildren()) {
                parse(dataChild, t);
            }
        }

        // 同时以code为key备份到静态索引中方便其他节点使用
        ourCacheByCode.put(dataDdic.getmCode(), t);

        return t;
    }

}
