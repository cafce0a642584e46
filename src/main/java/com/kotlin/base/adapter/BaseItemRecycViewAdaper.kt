/*
 * Holds a list of selectable item beans, each wrapping one source value of type T, and keeps a
 * RecyclerView in step with it. Subclasses turn sources into beans through createItemBean. The
 * methods setData, addItem, appendData, updateDataItem and removeItem edit the list and then send
 * the matching notify call, so edits made through them keep positions right. onCreateViewHolder
 * inflates getLayoutResId and hands the view to createViewHolder. A separate, lazily inflated item
 * view from obtainItemView is shared with subclasses, and the click, long click and intercept
 * listeners are stored for subclasses to call.
 */
package com.kotlin.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.itembean.BaseSelectItemBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 基础item
 */
abstract class BaseItemRecycViewAdaper<D : BaseSelectItemBean, V : BaseSelectEventItemView<D>, T, VH : RecyclerView.ViewHolder>(
    mContext: Context
) : RecyclerView.Adapter<VH>() {

    /**
     * Listeners are only stored here; the subclass decides when to call them, with the source item
     * and a position.
     */
    var clickListener: OnItemClickListener<T>? = null
    var longClickListener: OnItemClickListener<T>? = null
    var interceptListener: OnItemInterceptListener<T>? = null
    var context: Context = mContext
    abstract fun createItemBean(index: Int, source: T): D
    abstract fun createNewItem(): T
    abstract fun getLayoutResId(): Int
    var itemView: V? = null
    /**
     * Starts as a CopyOnWriteArrayList, but setData replaces it with a plain ArrayList.
     */
    open var items: MutableList<D> = CopyOnWriteArrayList()

    /**
     * Inflates getLayoutResId() once without a parent and caches it. The shared
     * BaseSelectEventItemView.selectionStore is cleared only on that first inflation, so later
     * calls return the same view and keep the store.
     */
    protected fun obtainItemView(): V? {
        if (itemView == null) {
            val inflater = LayoutInflater.from(context)
            @Suppress("UNCHECKED_CAST")
            itemView = inflater.inflate(getLayoutResId(), null) as V
            BaseSelectEventItemView.selectionStore.clearAll()
        }
        return itemView
    }

    /**
     * 清除其他Item选中状态
     */
    protected fun clearOtherSelections(baseItemBean: BaseSelectItemBean?) {
        // Compares by curerntTag, so every item sharing the tag of baseItemBean keeps its state,
        // and a null baseItemBean is compared as a null tag. A full refresh follows because any
        // row may have changed.
        for (selectItemBean in items) {
            if (selectItemBean.curerntTag != baseItemBean?.curerntTag) {
                selectItemBean.isSelect = false
            }
        }
        notifyDataSetChanged()
    }

    abstract fun createViewHolder(view: View): VH

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(context)
            .inflate(getLayoutResId(), parent, false)
        return createViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * 设置数据
     */
    fun setData(sources: List<T>?) {
        // A null list leaves the current items untouched, while an empty list clears them.
        if (sources == null)
            return
        val result = ArrayList<D>()
        // index counts every source, so each bean gets its source's position in sources.
        var index = 0
        for (s in sources) {
            val itemBean = createItemBean(index, s)
            if (itemBean is BaseSelectItemBean) {
                result.add(itemBean)
            }
            index += 1
        }
        this.items = result
        notifyDataSetChanged()
    }

    fun setItemData(data: D, vaule: T) {
        data.data = vaule
    }

    fun updateDataItem(
        data: T,
        select: Boolean? = null,
        value: String? = null,
        needUpdate: Boolean = true
    ) {
        var index = 0
        for (s in this.items) {
            // Matches by equals on the source and stops at the first match. Only a non-null select
            // or value is applied, and the stored source is replaced by the passed instance. With
            // needUpdate false nothing is notified; otherwise the payload string goes to
            // notifyItemChanged for that position.
            if (data == s.data) {
                if (select != null) s.isSelect = select
                if (value != null) s.value = value
                s.data = data
                if (needUpdate)
                    notifyItemChanged(index, "notifyItemRangeChangedTag")

                break
            }
            index += 1
        }
    }

    /**
     * 添加单条数据
     */
    fun addItem(data: T) {
        val itemBean = createItemBean(this.items.size, data)
        this.items.add(itemBean)
        // The new item is inserted at the end, and the previous item, the last one before this
        // add, is rebound too. For example, if the size becomes 5, position 4 is inserted and
        // position 3 refreshed.
        if (this.items.size >= 2) {
            notifyItemChanged(this.items.size - 2)
        }
        notifyItemInserted(this.items.size - 1)
    }

    /**
     * 追加数据
     */
    fun appendData(sources: List<T>) {
        // Indices passed to createItemBean are positions within sources starting at 0, not adapter
        // positions. The inserted range starts at the old size: for example, 3 items plus 2
        // sources inserts positions 3 and 4.
        val result = sources.mapIndexed { index, it ->
            createItemBean(index, it)
        }.toMutableList()
        this.items.addAll(result)
        notifyItemRangeInserted(this.items.size - result.size, result.size)
    }

    fun removeItem(data: T) {
        var index = 0
        for (s in this.items) {
            // Removes only the first match and breaks at once, so the loop does not go on over the
            // changed list. When at most one item is left, the whole list is refreshed; otherwise
            // only the removed position is.
            if (data == s.data) {
                this.items.remove(s)
                if (this.items.size <= 1) {
                    notifyDataSetChanged()
                } else {
                    notifyItemRangeRemoved(index, 1)
                }
                break
            }
            index += 1
        }
    }

    abstract fun updateSelection(simpleListItem: T)

    fun setClickListenerNonNull(clickListener: OnItemClickListener<T>) {
        this.clickListener = clickListener
    }

    fun setLongClickListenerNonNull(longClickListener: OnItemClickListener<T>) {
        this.longClickListener = longClickListener
    }

    fun setInterceptListenerNonNull(interceptListener: OnItemInterceptListener<T>) {
        this.interceptListener = interceptListener
    }

    fun interface OnItemClickListener<in T> {
        fun onItemClick(item: T?, position: Int)
    }

    /**
     * CommonItemChooseAdapter applies !! to the result, so an implementation used there must
     * return non-null. A true result there becomes the row view's intercept answer.
     */
    interface OnItemInterceptListener<in T> {
        fun onItemIntercept(item: T?, position: Int): Boolean?
    }
}
