// Stand-in for FlowLayout (com.zhy.view.flowlayout.TagAdapter): the tags' data and views of a TagFlowLayout.
package com.zhy.view.flowlayout;

import android.view.View;
import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;
    private Runnable onDataChanged;

    public TagAdapter(List<T> datas) { mTagDatas = datas; }

    public int getCount() { return mTagDatas == null ? 0 : mTagDatas.size(); }

    public T getItem(int position) { return mTagDatas.get(position); }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Rebuilds the tag views from the data. */
    public void notifyDataChanged() { if (onDataChanged != null) onDataChanged.run(); }

    void setOnDataChangedListener(Runnable listener) { onDataChanged = listener; }
}
