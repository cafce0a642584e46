// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview.item.TreeItem): a row that may sit under a group.
package com.baozi.treerecyclerview.item;

import com.baozi.treerecyclerview.base.BaseItem;

public abstract class TreeItem<D> extends BaseItem<D> {
    private TreeItemGroup parentItem;

    public TreeItemGroup getParentItem() { return parentItem; }

    public void setParentItem(TreeItemGroup parentItem) { this.parentItem = parentItem; }
}
