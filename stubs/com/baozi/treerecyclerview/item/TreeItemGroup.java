// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview.item.TreeItemGroup): a row with child rows built from its data.
package com.baozi.treerecyclerview.item;

import com.baozi.treerecyclerview.base.BaseItem;
import java.util.ArrayList;
import java.util.List;

public abstract class TreeItemGroup<D> extends TreeItem<D> {
    private List<? extends BaseItem> child;
    private boolean isExpand;

    @Override
    public void setData(D data) {
        super.setData(data);
        child = initChild(data);
    }

    protected abstract List<? extends BaseItem> initChild(D data);

    public List<? extends BaseItem> getChild() { return child == null ? new ArrayList<>() : child; }

    public boolean isExpand() { return isExpand; }

    public void setExpand(boolean expand) { isExpand = expand; }
}
