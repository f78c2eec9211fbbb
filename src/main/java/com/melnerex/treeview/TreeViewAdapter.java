/*
 * Flattens the tree into a row list on every notifyDataSetChanged, which TreeNode calls after each
 * add or remove. getCount, getItem and getView all index that snapshot. setRootNode links the
 * adapter to one root at a time. Subclasses supply the holder and the binding, and depth indenting
 * is done here.
 */
package com.melnerex.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tree under a root node as a list: the root first, then every node depth-first, each
 * row (a CardView) indented inside the list's width by its depth. A row view is inflated from the
 * item layout, its holder made once by onCreateViewHolder and its node's data bound by
 * onBindViewHolder each time it is shown.
 */
public abstract class TreeViewAdapter extends BaseAdapter {

    private static final int INDENT_DP = 16;

    private final LayoutInflater inflater;
    private final int itemLayout;
    private final float indent;
    private TreeNode rootNode;
    private final List<TreeNode> rows = new ArrayList<>();

    public TreeViewAdapter(Context context, int itemLayout) {
        this.inflater = LayoutInflater.from(context);
        this.itemLayout = itemLayout;
        // Sixteen dp in pixels; on a density 2.0 screen one level indents 32 px.
        this.indent = INDENT_DP * context.getResources().getDisplayMetrics().density;
    }

    public abstract Object onCreateViewHolder(View view);

    public abstract void onBindViewHolder(Object holder, Object data, int position);

    public void setRootNode(TreeNode rootNode) {
        // The old root is unlinked so its later changes no longer rebuild this adapter's rows.
        if (this.rootNode != null) {
            this.rootNode.adapter = null;
        }
        this.rootNode = rootNode;
        // rootNode must not be null here.
        rootNode.adapter = this;
        notifyDataSetChanged();
    }

    public TreeNode getNode(int position) {
        return rows.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt from scratch each time, so the list shows the tree as of the last
        // notify.
        rows.clear();
        if (rootNode != null) {
            addRows(rootNode);
        }
        // The base notify runs after the rebuild so the list reads the new count.
        super.notifyDataSetChanged();
    }

    private void addRows(TreeNode node) {
        // Pre-order traversal: a root R with children A (which has child B) and C yields R, A, B,
        // C.
        rows.add(node);
        for (TreeNode child : node.getChildren()) {
            addRows(child);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row view gets its holder once, kept in the tag; recycled views reuse it.
        if (view == null) {
            view = inflater.inflate(itemLayout, parent, false);
            view.setTag(onCreateViewHolder(view));
        }
        TreeNode node = rows.get(position);
        // Depth counts ancestors, so the root is 0 and its children 1. Depth times indent becomes
        // the card's left content padding. The padding is set on every call because a recycled
        // view keeps the padding of the row it showed before. The item layout's root must be a
        // CardView for the cast.
        int depth = 0;
        for (TreeNode n = node.getParent(); n != null; n = n.getParent()) {
            depth++;
        }
        ((CardView) view).setContentPadding((int) (depth * indent), 0, 0, 0);
        // Binding gets the node's own data object, not the TreeNode.
        onBindViewHolder(view.getTag(), node.getData(), position);
        return view;
    }
}
