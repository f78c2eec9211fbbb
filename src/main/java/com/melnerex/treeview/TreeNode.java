/*
 * Mutable tree whose nodes link both ways. addChild and removeChild keep the parent link and the
 * child list in step. Each then walks up to the root, the only node holding an adapter, and asks
 * it to rebuild its rows.
 */
package com.melnerex.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a tree shown by a TreeView: it carries any data object, knows its parent and keeps
 * its children in order. Adding or removing a child refreshes the adapter that shows the tree, so
 * the change shows in the list at once.
 */
public class TreeNode {

    private final Object data;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    /**
     * Set on a root node by TreeViewAdapter.setRootNode.
     */
    TreeViewAdapter adapter;

    public TreeNode(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * Null for a root node.
     */
    public TreeNode getParent() {
        return parent;
    }

    List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        child.parent = this;
        // Children keep insertion order, which is also the order the adapter shows them.
        children.add(child);
        treeChanged();
    }

    public void removeChild(TreeNode child) {
        // For a node that is not a child, nothing happens: no parent change and no refresh.
        if (children.remove(child)) {
            child.parent = null;
            treeChanged();
        }
    }

    private void treeChanged() {
        TreeNode root = this;
        // Only the root carries an adapter, so the walk climbs to it first.
        while (root.parent != null) {
            root = root.parent;
        }
        // A tree with no adapter set, or a subtree not yet attached, refreshes nothing.
        if (root.adapter != null) {
            root.adapter.notifyDataSetChanged();
        }
    }
}
