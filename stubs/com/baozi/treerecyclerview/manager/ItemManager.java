// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview.manager.ItemManager): the adapter's row list.
package com.baozi.treerecyclerview.manager;

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.base.BaseItem;
import java.util.List;

public class ItemManager {
    private final TreeRecyclerAdapter adapter;

    public ItemManager(TreeRecyclerAdapter adapter) { this.adapter = adapter; }

    public TreeRecyclerAdapter getAdapter() { return adapter; }

    public void replaceAllItem(List<? extends BaseItem> items) { adapter.setDatas(items); }
}
