/*
 * Turns a list of Sku models into single-select rows for a RecyclerView. The base adapter asks
 * createItemBean for one bean per Sku, and each bean is filled with the sku id as both tag and
 * value under this adapter's groupId. onBindViewHolder then styles each row by its position and
 * sends row clicks to longClickListener with the row's Sku. getGroupTags reads the selection map
 * that BaseSelectEventItemView keeps for the same groupId.
 */
package com.kotlin.ordercenter.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.ordercenter.R

class SkuAdjustListAdapter(var groupId: String = "SKUADJUST_GROIP_ID",context: Context) :
    BaseItemRecycViewAdaper<SelcectItemBean,
            BaseSelectEventItemView<SelcectItemBean>,
            Sku,
            SkuAdjustListAdapter.ViewHolder>(context) {
    private fun fillSelectItemBean(mSelcectItemBean: SelcectItemBean?, model: Sku?) {
        mSelcectItemBean?.data = model
        // A null model or a null skuId becomes the string "null" here, so such beans all share
        // that tag.
        mSelcectItemBean?.curerntTag = (model?.skuId).toString()
        mSelcectItemBean?.groupId = groupId
        mSelcectItemBean?.value = (model?.skuId).toString()
        mSelcectItemBean?.canMultSelect = false
    }

    override fun createViewHolder(mView: View): ViewHolder {
        return ViewHolder(mView)
    }

    override fun createNewItem(): Sku {
        return Sku()
    }

    override fun createItemBean(index: Int, model: Sku): SelcectItemBean {
        // The cast throws if obtainItemView or initBaseItemBean returns null.
        var mSelcectItemBean: SelcectItemBean = obtainItemView()?.initBaseItemBean(true) as SelcectItemBean
        fillSelectItemBean(mSelcectItemBean, model);
        return mSelcectItemBean;
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_sku_adjust_item_layout
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val mSelectItemBean = items[position]
        val mSelectItemView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        // A list with one item matches both first and last, but the first branch wins, so that row
        // gets background type 1 and a bottom line.
        var isFirstItem = position == 0
        val isLastItem = position == items.size - 1
        if (isFirstItem) {
            mSelectItemView.setBackgroundType(1)
            // showBottomLine is set on the bean before updateView reads it on the last line of
            // this method.
            mSelectItemBean.showBottomLine = true
        } else if (isLastItem) {
            mSelectItemView.setBackgroundType(3)
            mSelectItemBean.showBottomLine = false
        } else {
            mSelectItemView.setBackgroundType(2)
            mSelectItemBean.showBottomLine = true
        }
        mSelectItemView?.setMOnBaseItemViewClickLinster(object :OnItemViewClickListener<SelcectItemBean>{
            override fun onItemViewClick(
                view: BaseSelectEventItemView<SelcectItemBean>?,
                baseItemBean: SelcectItemBean?
            ) {
                val selectItemView = view as CommonMultSelectItemView
                // The Sku is read back from the clicked view's own bean, and position is the value
                // captured when this row was bound.
                val mSelectItemBean = selectItemView.initBaseItemBean()
                longClickListener?.onItemClick(mSelectItemBean?.data as Sku?, position)
            }
        })
        mSelectItemView.updateView(mSelectItemBean)
    }



    override fun updateSelection(simpleListItem: Sku) {

    }

    fun getGroupTags(): List<String> {
        // Only entries whose value is true are kept, so a map of "12" to true and "13" to false
        // gives ["12"]. A null map gives an empty list.
        return BaseSelectEventItemView.getGroupTags(groupId)?.filterValues { it }?.keys?.toList() ?: emptyList()
    }

    class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView)
}
