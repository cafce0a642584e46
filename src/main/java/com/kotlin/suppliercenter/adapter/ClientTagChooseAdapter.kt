/*
 * Shows a list of tags as multi-select rows. Each TagBean is wrapped in a SelcectItemBean that
 * belongs to the single group "ClientTagChooseAdapter". Selection state is kept in
 * BaseSelectEventItemView.selectionStore, keyed by that group and each tag id. Clicks are
 * intercepted so that no more than 4 tags are selected, with limitCallback fired when a new pick
 * is blocked. getGroupTags reads the final selection back from the same store.
 */
package com.kotlin.suppliercenter.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.suppliercenter.R

class ClientTagChooseAdapter(context: Context) :
    BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>,
            TagBean, ClientTagChooseAdapter.ViewHolder>(context) {

    /**
     *   当达到上限时回调
     */
    var limitCallback: (() -> Unit)? = null


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun getLayoutResId(): Int {
        return R.layout.s_layout_client_tag_choose_layout
    }

    override fun createItemBean(index: Int, model: TagBean): SelcectItemBean {
        var itemView: SelcectItemBean? = obtainItemView()?.initBaseItemBean(true)
        bindItemData(itemView, model)
        return itemView!!
    }

    /**
     * String templates turn a null model or field into the text "null". Every item gets the same
     * groupId, which getGroupTags queries by the same literal. isSelect is overwritten only when
     * the model's select is non-null.
     */
    private fun bindItemData(itemView: SelcectItemBean?, model: TagBean?) {
        itemView?.data = model
        itemView?.curerntTag = "${model?.tagId}"
        itemView?.groupId = "ClientTagChooseAdapter"
        itemView?.value = "${model?.tagName}"
        itemView?.canMultSelect = true
        model?.select?.let {
            itemView?.isSelect = it
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = items.get(position)
        val commonSelectView: CommonMultSelectItemView =
            holder!!.itemView.findViewById(R.id.mSelectItemView)
        // Example with 3 items: position 0 gets background 1 with a bottom line, position 1 gets 2
        // with a line, and position 2 gets 3 without one. With a single item, position 0 is both
        // top and bottom, and the top branch wins.
        val isTopItem = position == 0
        val isBottomItem = position == items.size - 1
        if (isTopItem) {
            commonSelectView?.setBackgroundType(1)
            item.showBottomLine = true
        } else if (isBottomItem) {
            commonSelectView?.setBackgroundType(3)
            item.showBottomLine = false

        } else {
            commonSelectView?.setBackgroundType(2)
            item.showBottomLine = true
        }
        commonSelectView?.mOnBaseItemInterceptEvent = object
            : BaseSelectEventItemView.OnItemInterceptListener<SelcectItemBean> {
            override fun intercept(
                view: BaseSelectEventItemView<SelcectItemBean>?,
                mEventBean: SelcectItemBean?
            ): Boolean {
                // 如果已经达到4个不可以再选择。
                val countSelectedTags =
                    BaseSelectEventItemView.selectionStore.countSelectedTags(view?.groupId?.toString())
                // Counts all selected tags in this item's group in the shared store, so the limit
                // applies across the whole list.
                val canIntercept = countSelectedTags >= 4
                // 看下当前 tag是否被选择，如果被选择说明是取消选择动作，
                // 取消动作不可以限制
                val unClickEvent: Boolean =
                    !BaseSelectEventItemView.selectionStore.isTagSelected(
                        mEventBean?.groupId as String,
                        mEventBean?.curerntTag as String
                    ) && canIntercept
                if (unClickEvent && limitCallback != null) {
                    // 限制返回个提示
                    limitCallback?.invoke()
                }
                // Returning true stops the click from going on to the click listener.
                return unClickEvent
            }
        }
        commonSelectView?.setMOnBaseItemViewClickLinster(
            object : OnItemViewClickListener<SelcectItemBean> {
                override fun onItemViewClick(
                    view: BaseSelectEventItemView<SelcectItemBean>?,
                    eventBean: SelcectItemBean?
                ) {
                    (view as CommonMultSelectItemView).updateSelectState(eventBean)
                    view.syncTagSelect(eventBean?.curerntTag)
                    view.updateView(eventBean)
                    (eventBean?.data as TagBean?)?.select = eventBean?.isSelect
                    clickListener?.onItemClick((eventBean?.data as TagBean?), position)
                }
            })
        commonSelectView?.updateView(item)
    }

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun createNewItem(): TagBean {
        return TagBean()
    }

    /**
     * Items whose curerntTag equals the tag's tagId take its select value and are redrawn; a null
     * select changes nothing.
     */
    override fun updateSelection(item: TagBean) {
        items.forEachIndexed { index, selcectItemBean ->
            if (selcectItemBean.curerntTag == item?.tagId) {
                item?.select?.let {
                    selcectItemBean?.isSelect = it
                    notifyItemChanged(index)
                }
            }
        }
    }

    /**
     *   获取当前标签列表
     */
    fun getGroupTags(): MutableList<String> {
        // Reads from the shared store rather than the TagBeans and returns a new mutable list.
        return BaseSelectEventItemView.selectionStore
            .getSelectedTags("ClientTagChooseAdapter").toMutableList()
    }
}
