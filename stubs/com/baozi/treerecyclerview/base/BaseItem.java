// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview.base.BaseItem): one row: its data, layout, span and binding.
package com.baozi.treerecyclerview.base;

import com.baozi.treerecyclerview.manager.ItemManager;

public abstract class BaseItem<D> {
    private D data;
    private ItemManager itemManager;

    public D getData() { return data; }

    public void setData(D data) { this.data = data; }

    public ItemManager getItemManager() { return itemManager; }

    public void setItemManager(ItemManager itemManager) { this.itemManager = itemManager; }

    public abstract int getLayoutId();

    public int getSpanSize(int maxSpan) { return maxSpan; }

    public abstract void onBindViewHolder(ViewHolder viewHolder);

    public void onClick(ViewHolder viewHolder) {}
}
