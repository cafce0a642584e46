/*
 * Turns each TagBean into a multi-select item bean for a list of goods tags. createItemBean
 * obtains a bean and fillItemBean copies the tag into it, with every item in the
 * "goods_tag_groip_id" group. onBindViewHolder styles each row by its position, limits the group
 * to 4 selections and wires clicks. A click copies the new state back into the TagBean and reports
 * it to clickListener. updateSelection pushes outside changes in, and getGroupIds reads the
 * group's selected tags.
 */
package com.kotlin.goodscenter.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.goodscenter.R

/**
 * 商品标签选择adapter
 */
class GoodsTagChooseAdapter(context: Context):
    BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>,TagBean,GoodsTagChooseAdapter.ViewHolder>(context){


    /**
     * Each bind replaces the row's interceptor and click listener, then loads the item bean into
     * the view last.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val mItemBean = items[position]

        //得到itemview
        val mSelectItemView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        //设置背景
        val isFristItem = position == 0
        val isLastItem = position == items.size - 1
        // With 3 items, positions 0, 1 and 2 get background types 1, 2 and 3, and only the last
        // row hides its bottom line. A single item is both first and last; the first branch wins,
        // so it gets type 1 with the line shown.
        if (isFristItem) {
            mSelectItemView.setBackgroundType(1)
            mItemBean.showBottomLine = true
        } else if (isLastItem) {
            mSelectItemView.setBackgroundType(3)
            mItemBean.showBottomLine = false
        } else {
            mSelectItemView.setBackgroundType(2)
            mItemBean.showBottomLine = true
        }

        //设置拦截事件处理类
        mSelectItemView.mOnBaseItemInterceptEvent = ItemInterceptFilter()

        //添加点击事件
        mSelectItemView.setMOnBaseItemViewClickLinster(object : OnItemViewClickListener<SelcectItemBean> {

            override fun onItemViewClick(
                i: BaseSelectEventItemView<SelcectItemBean>?,
                baseItemBean: SelcectItemBean?
            ) {
                // The bean is updated, synced and rendered before isSelect is copied into the
                // TagBean, so the model and clickListener see the state as it stands after these
                // calls.
                val commonMultSelectItemView = i as CommonMultSelectItemView
                commonMultSelectItemView.updateSelectState(baseItemBean)
                //同步标签选择记录
                commonMultSelectItemView.syncTagSelect(baseItemBean?.curerntTag)
                commonMultSelectItemView.updateView(baseItemBean)
                (baseItemBean?.data as TagBean?)?.run {
                    select  = baseItemBean?.isSelect
                }
                clickListener?.onItemClick(baseItemBean?.data as TagBean?, position)
            }
        })
        // 设置数据，加载View
        mSelectItemView.updateView(mItemBean)
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_goods_tag_choose_layout
    }

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * 用标签数据填充itemBean
     */
    private fun fillItemBean(mSelcectItemBean: SelcectItemBean?, model: TagBean?) {
        mSelcectItemBean?.data = model
        mSelcectItemBean?.curerntTag = model?.tagId.toString()
        mSelcectItemBean?.groupId = "goods_tag_groip_id"
        mSelcectItemBean?.value = model?.tagName.toString()
        mSelcectItemBean?.canMultSelect = true
        // A null select leaves isSelect as initBaseItemBean set it.
        model?.select?.let {
            mSelcectItemBean?.isSelect = it
        }
    }

    /**
     * Applies an outside TagBean's select to every item whose curerntTag equals its tagId and
     * redraws those rows; a null select changes and redraws nothing.
     */
    override fun updateSelection(simpleListItem: TagBean) {
        items.forEachIndexed { index, item ->
            if (item.curerntTag == simpleListItem.tagId) {
                simpleListItem.select?.let {
                    item.isSelect = it
                    notifyItemChanged(index)
                }
            }
        }
    }


    /**
     * 创建新的itemBean
     */
    override fun createNewItem(): TagBean {
        return TagBean()
    }

    /**
     * 创建初始化itemBean
     */
    override fun createItemBean(
        index: Int,
        model: TagBean
    ): SelcectItemBean {
        val mSelcectItemBean = obtainItemView()?.initBaseItemBean(true)
        fillItemBean(mSelcectItemBean, model)
        return mSelcectItemBean!!
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * 重写单个标签事件拦截器
     */
    class ItemInterceptFilter : BaseSelectEventItemView.OnItemInterceptListener<SelcectItemBean> {

        /**
         * Returning true blocks the click. With 4 tags selected, tapping an unselected tag is
         * blocked and tapping a selected one passes so it can be cleared; with 3 selected, every
         * tap passes.
         */
        override fun intercept(
            selectItemView: BaseSelectEventItemView<SelcectItemBean>?,
            baseSelectEventItemBean: SelcectItemBean?
        ): Boolean {
            //组内已选中数量达到上限(4)时，点击未选中的标签需要拦截；点击已选中的标签可再次点击取消选中
            val isMaxCount = BaseSelectEventItemView.countSelectedTags(selectItemView?.groupId as String?) >= 4
            val isSelected = BaseSelectEventItemView.isTagSelected(
                baseSelectEventItemBean?.groupId as String, baseSelectEventItemBean?.curerntTag as String
            )
            return isMaxCount && !isSelected
        }

    }

    /**
     * 获取管理组内已选中的标签
     */
    fun getGroupIds(): List<String> {
        // Must use the same group literal as fillItemBean, or it reads a different group.
        return BaseSelectEventItemView.getSelectedTags("goods_tag_groip_id")
    }
}
