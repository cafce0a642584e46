// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview.adpater.TreeRecyclerType): which rows of the tree show.
package com.baozi.treerecyclerview.adpater;

public enum TreeRecyclerType {
    SHOW_DEFAULT, SHOW_EXPAND, SHOW_ALL
}
