/*
 * Plain ListView kept as its own type so layouts can name it; all the tree logic is in the
 * adapter.
 */
package com.melnerex.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that shows a tree, one row per node, given by a TreeViewAdapter.
 */
public class TreeView extends ListView {

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
