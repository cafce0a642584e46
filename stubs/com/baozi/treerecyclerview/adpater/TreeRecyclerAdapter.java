// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter): shows the top rows and, by its
// type, their groups' children; each row binds itself, gets its clicks and its span in a grid.
package com.baozi.treerecyclerview.adpater;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.baozi.treerecyclerview.base.BaseItem;
import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.baozi.treerecyclerview.manager.ItemManager;
import java.util.ArrayList;
import java.util.List;

public class TreeRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final TreeRecyclerType type;
    private final ItemManager itemManager = new ItemManager(this);
    private final List<BaseItem> topItems = new ArrayList<>();
    private final List<BaseItem> shown = new ArrayList<>();

    public TreeRecyclerAdapter(TreeRecyclerType type) { this.type = type == null ? TreeRecyclerType.SHOW_DEFAULT : type; }

    public ItemManager getItemManager() { return itemManager; }

    public List<BaseItem> getDatas() { return shown; }

    public void setDatas(List<? extends BaseItem> items) {
        topItems.clear();
        topItems.addAll(items);
        if (type == TreeRecyclerType.SHOW_EXPAND) {
            for (BaseItem item : items) if (item instanceof TreeItemGroup) ((TreeItemGroup<?>) item).setExpand(true);
        }
        rebuild();
    }

    private void rebuild() {
        shown.clear();
        for (BaseItem item : topItems) add(item);
        notifyDataSetChanged();
    }

    private void add(BaseItem item) {
        item.setItemManager(itemManager);
        shown.add(item);
        if (item instanceof TreeItemGroup) {
            TreeItemGroup<?> group = (TreeItemGroup<?>) item;
            if (type == TreeRecyclerType.SHOW_ALL || group.isExpand()) {
                for (BaseItem child : group.getChild()) add(child);
            }
        }
    }

    @Override
    public int getItemCount() { return shown.size(); }

    @Override
    public int getItemViewType(int position) { return shown.get(position).getLayoutId(); }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            BaseItem item = shown.get(position);
            item.onClick(holder);
            if (item instanceof TreeItemGroup && type != TreeRecyclerType.SHOW_ALL) {
                TreeItemGroup<?> group = (TreeItemGroup<?>) item;
                group.setExpand(!group.isExpand());
                rebuild();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) { shown.get(position).onBindViewHolder(holder); }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) { return shown.get(position).getSpanSize(grid.getSpanCount()); }
            });
        }
    }
}
