/*
 * Turns RangeSearchModel entries into SelcectItemBean rows of a multi-select list, each drawn by a
 * CommonMultSelectItemView. createItemBean builds each bean from an item view and copies the
 * model's index, name and select flag into it under one fixed group id. onBindViewHolder styles
 * each row by its position and wires clicks, so that a tap updates the view, writes the new flag
 * back into the model and forwards the model to clickListener. The same group id keys the shared
 * BaseSelectEventItemView.selectionStore, which clearSelection resets and getSelectedTags reads.
 * updateSelection pushes a model's flag back into the matching beans.
 */
package com.kotlin.goodscenter.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.RangeSearchModel

class GoodsFieldSelectAdapter(mContext: Context) :
    BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, RangeSearchModel, GoodsFieldSelectAdapter.ViewHolder>(
        mContext
    ) {


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The base binding runs first; this method then adds the row styling and click handling on
        // top.
        super.onBindViewHolder(holder, position)


        val bean: SelcectItemBean = items.get(position)
        val mSelectItemView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        val isFirst = position == 0
        // In a one-item list, position 0 is both first and last; the first branch wins, so the row
        // gets the top-rounded background and a bottom line.
        val isLast = position == items.size  - 1
        if (isFirst) {
            mSelectItemView.setBackgroundType(1) // 顶部圆角
            bean.showBottomLine = true
        } else if (isLast) {
            mSelectItemView.setBackgroundType(3) // 底部圆角
            bean.showBottomLine = false
        } else {
            mSelectItemView.setBackgroundType(2) // 中间无圆角
            bean.showBottomLine = true
        }
        // The listener is replaced on every bind and captures this bind's position, which is what
        // clickListener receives.
        mSelectItemView?.setMOnBaseItemViewClickLinster(object :
            OnItemViewClickListener<SelcectItemBean> {
            override fun onItemViewClick(
                view: BaseSelectEventItemView<SelcectItemBean>?,
                baseItemBean: SelcectItemBean?
            ) {
                val mSelectItemView = view as CommonMultSelectItemView
                // 更新选中状态
                mSelectItemView.updateSelectState(baseItemBean)
                // 同步选中标签
                mSelectItemView.syncTagSelect(baseItemBean?.curerntTag)
                // 更新视图
                mSelectItemView.updateView(baseItemBean)
                (baseItemBean?.data as RangeSearchModel?)?.select = baseItemBean?.isSelect
                // Copying into a local lets the null check and the call use the same reference.
                val listener = clickListener
                if (listener != null) {
                    listener.onItemClick(baseItemBean?.data as RangeSearchModel?,position)
                }

            }
        })
        // The row is drawn after showBottomLine is set above, so the line matches the row's place
        // in the list.
        mSelectItemView.updateView(bean)
    }

    // 清空所有选择
    @SuppressLint("NotifyDataSetChanged")
    fun clearSelection() {
        // 1. 清除共享存储中的选择状态
        BaseSelectEventItemView.selectionStore.clearGroup("GOODS_FEILD_GROIP_ID")

        // 2. 同步内存中的数据状态
        items.forEach { it.isSelect = false }

        // 3. 通知UI更新
        notifyDataSetChanged()
    }

    // 按 searchModeIndex 同步选中状态并刷新对应条目
    override fun updateSelection(simpleListItem: RangeSearchModel) {
        // A bean is matched on curerntTag against the model's searchModeIndex. A null select flag
        // leaves the bean and its row unchanged.
        items.forEachIndexed { index, selcectItemBean ->
            if (selcectItemBean.curerntTag ==  simpleListItem.searchModeIndex) {
                simpleListItem.select?.let {
                    selcectItemBean.isSelect = it
                    notifyItemChanged(index)
                }
            }
        }
    }



    // 获取当前选中标签
    fun getSelectedTags(): List<String> {
        // The result comes from the shared store under the group id, not from the items list.
        return BaseSelectEventItemView.selectionStore.getSelectedTags("GOODS_FEILD_GROIP_ID")
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_goods_field_choose_layout
    }

    override fun createItemBean(index: Int, model: RangeSearchModel): SelcectItemBean {
        val mSelect: BaseSelectEventItemView<SelcectItemBean>? = obtainItemView()
        val mSelcectItemBean = mSelect?.initBaseItemBean(true)
        bindModelToItem(mSelcectItemBean, model)
        // The !! throws a NullPointerException when no item view or bean was obtained.
        return mSelcectItemBean!!
    }

    private fun bindModelToItem(
        mSelcectItemBean: SelcectItemBean?,
        model: RangeSearchModel?
    ) {
        mSelcectItemBean?.data = model
        // Kotlin's toString on a null value yields "null", so a missing model or index gives the
        // tag "null"; the same holds for value below.
        mSelcectItemBean?.curerntTag = model?.searchModeIndex.toString()
        mSelcectItemBean?.groupId = "GOODS_FEILD_GROIP_ID"
        mSelcectItemBean?.value = model?.searchModelName.toString()
        mSelcectItemBean?.canMultSelect = true
        // A null select flag keeps whatever initBaseItemBean set as the default.
        model?.select?.let {
            mSelcectItemBean?.isSelect = it
        }
    }

    override fun createViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    /**
     * The base adapter receives a default model with no fields set here.
     */
    override fun createNewItem(): RangeSearchModel {
        return RangeSearchModel()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
