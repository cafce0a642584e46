// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview.factory.ItemHelperFactory): one row of a class per datum.
package com.baozi.treerecyclerview.factory;

import com.baozi.treerecyclerview.base.BaseItem;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import java.util.ArrayList;
import java.util.List;

public class ItemHelperFactory {
    public static <T extends BaseItem> List<T> createItems(List<?> list, Class<T> iClass) {
        return createItems(list, iClass, null);
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseItem> List<T> createItems(List<?> list, Class<T> iClass, TreeItemGroup treeItemGroup) {
        List<T> items = new ArrayList<>();
        if (list == null) return items;
        for (Object data : list) {
            try {
                T item = iClass.getDeclaredConstructor().newInstance();
                if (item instanceof TreeItem) ((TreeItem<?>) item).setParentItem(treeItemGroup);
                ((BaseItem<Object>) item).setData(data);
                items.add(item);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return items;
    }
}
