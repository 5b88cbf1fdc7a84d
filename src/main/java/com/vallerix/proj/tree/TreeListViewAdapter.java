/*
 * Builds a tree from arbitrary annotated objects and shows it in a ListView as a flat list of
 * visible nodes. The constructor reads the annotated fields by reflection, links nodes to their
 * parents, orders them depth first into mAllNodes and derives mNodes from the expand flags. Each
 * click toggles the clicked node and rebuilds mNodes from mAllNodes before notifying the list.
 * Subclasses only supply the row view through getConvertView.
 */
package com.vallerix.proj.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表适配器：按注解从数据生成节点，点击父节点展开/收起，每次点击都回调 OnTreeNodeClickListener
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    /**
     * 节点点击回调
     */
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;

    protected LayoutInflater mInflater;

    /**
     * 所有节点，按树的先序排列
     */
    protected List<Node> mAllNodes;

    /**
     * 当前可见的节点
     */
    protected List<Node> mNodes;

    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * @param mTree              显示的列表，点击其中的项时展开/收起
     * @param context            上下文
     * @param datas              数据，字段上标注 TreeNodeId、TreeNodePid、TreeNodeLabel
     * @param defaultExpandLevel 默认展开的层数，0为全部收起
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAllNodes = getSortedNodes(datas, defaultExpandLevel);
        // Must run after mAllNodes is built, because mNodes is the subset of mAllNodes whose
        // ancestors are all expanded.
        mNodes = filterVisibleNodes(mAllNodes);

        if (mTree != null) {
            mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position < 0 || position >= mNodes.size()) {
                        return;
                    }
                    Node node = mNodes.get(position);
                    // The node is captured before toggling, so the listener receives the clicked
                    // node and its old position even though mNodes has already been rebuilt.
                    expandOrCollapse(position);
                    if (onTreeNodeClickListener != null) {
                        onTreeNodeClickListener.onClick(node, position);
                    }
                }
            });
        }
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * 展开或收起某个可见位置上的父节点，叶子不处理
     */
    public void expandOrCollapse(int position) {
        Node n = mNodes.get(position);
        if (n != null && !n.isLeaf()) {
            n.setExpand(!n.isExpand());
            // The visible list is recomputed in full rather than patched, because collapsing a
            // node also collapses all of its descendants.
            mNodes = filterVisibleNodes(mAllNodes);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever a node above is expanded or
        // collapsed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        return getConvertView(node, position, convertView, parent);
    }

    /**
     * 生成一行的视图
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    private static List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        // Walking the depth-first mAllNodes keeps each visible child directly after its parent.
        for (Node node : nodes) {
            if (node.isVisible()) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * 由数据生成节点并连成树，按先序排列，默认展开前 defaultExpandLevel 层
     */
    private static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = convertDatas2Nodes(datas);

        // 按id建立索引（同id取第一个），再挂到父节点下
        Map<Integer, Node> byId = new HashMap<Integer, Node>();
        for (Node node : nodes) {
            // With duplicate ids, the first node keeps the index entry, so children naming that id
            // attach to it. Later duplicates are still placed in the tree themselves.
            if (!byId.containsKey(node.getId())) {
                byId.put(node.getId(), node);
            }
        }
        // 父id为0（或指向自己、找不到）的是根节点
        List<Node> roots = new ArrayList<Node>();
        for (Node node : nodes) {
            Node parent = (node.getpId() == 0 || node.getpId() == node.getId()) ? null : byId.get(node.getpId());
            // Example: A (id 1, parent 2) comes before B (id 2, parent 1). A goes under B because
            // B has no parent yet. For B, A's chain already reaches B, so B becomes a root and
            // shows above A.
            if (parent != null && !isAncestor(node, parent)) {
                node.setParent(parent);
                parent.getChildren().add(node);
            } else {
                roots.add(node);
            }
        }

        List<Node> result = new ArrayList<Node>();
        for (Node root : roots) {
            // Each node is either under exactly one parent or in roots, so this depth-first walk
            // visits every node once.
            addNode(result, root, defaultExpandLevel);
        }
        return result;
    }

    /**
     * node 是否为 other 的祖先（或本身），防止数据成环
     */
    private static boolean isAncestor(Node node, Node other) {
        for (Node n = other; n != null; n = n.getParent()) {
            if (n == node) {
                return true;
            }
        }
        return false;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel) {
        result.add(node);
        // Levels count from 0. A defaultExpandLevel of 1 expands only the roots and shows their
        // children, and 0 leaves only the roots visible.
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel);
        }
    }

    /**
     * 通过反射读取标注的字段生成节点（未连接父子关系）
     */
    private static <T> List<Node> convertDatas2Nodes(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        if (datas == null) {
            return nodes;
        }
        for (T t : datas) {
            if (t == null) {
                continue;
            }
            int id = 0;
            int pId = 0;
            String label = null;
            // The walk starts at the concrete class and climbs through superclasses, so annotated
            // fields in a base class are found too. If several fields carry the same annotation,
            // the one read last wins.
            for (Class<?> c = t.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getAnnotation(TreeNodeId.class) != null) {
                        f.setAccessible(true);
                        id = toInt(f.get(t));
                    }
                    if (f.getAnnotation(TreeNodePid.class) != null) {
                        f.setAccessible(true);
                        pId = toInt(f.get(t));
                    }
                    if (f.getAnnotation(TreeNodeLabel.class) != null) {
                        f.setAccessible(true);
                        Object value = f.get(t);
                        label = value == null ? "" : value.toString();
                    }
                }
            }
            // An object with no TreeNodeId or TreeNodePid keeps 0 for both, so it becomes a root.
            nodes.add(new Node(id, pId, label == null ? "" : label));
        }
        return nodes;
    }

    private static int toInt(Object value) {
        // Numbers are truncated by intValue, so a Double of 3.9 gives 3. Other values are parsed
        // from their trimmed text, so " 12 " gives 12, and non-numeric text raises
        // IllegalArgumentException.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("tree node id is not a number: " + value, e);
            }
        }
        // A null field reads as 0, which makes a null parent id mean a root.
        return 0;
    }
}
