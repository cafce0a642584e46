/*
 * Turns `Sku` models into single-select `SelcectItemBean` rows through the base adapter's hooks.
 * `createItemBean` tags each bean with its sku id under `groupId`. `getGroupValues` reads the
 * selected tags for that group back from `BaseSelectEventItemView`. Each bind picks a rounded
 * background by list position and forwards clicks to `longClickListener` with the row's `Sku`.
 */
package com.kotlin.purchaseorder.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.purchaseorder.R

/**
 * All beans share this group key, so `getGroupValues` reads any selection stored under the same
 * key.
 */
class SkuAdjustListAdapter(var groupId: String = "SKUADJUST_GROIP_ID",
                context: Context) : BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, Sku, SkuAdjustListAdapter.ViewHolder>(context) {

    override fun createNewItem(): Sku = Sku()


    /**
     * Each returned tag is the sku id string written by `fillSelectItem`.
     */
    fun getGroupValues(): List<String> = BaseSelectEventItemView.getSelectedTags(groupId)

    override fun updateSelection(simpleListItem: Sku) {

    }

    /**
     * The tag and the value are both the sku id as a string, so a null model gives the text
     * "null". `canMultSelect` is false, so each bean is single-select.
     */
    private fun fillSelectItem(mSelcectItemBean: SelcectItemBean?, model: Sku?) {

        mSelcectItemBean?.data = model
        mSelcectItemBean?.curerntTag = "${model?.skuId}"
        mSelcectItemBean?.groupId = groupId
        mSelcectItemBean?.value = "${model?.skuId}"
        mSelcectItemBean?.canMultSelect = false
    }

    override fun createItemBean(index: Int, model: Sku): SelcectItemBean {
        val mSelcectItemBean = obtainItemView()?.initBaseItemBean(true)
        fillSelectItem(mSelcectItemBean, model)
        return mSelcectItemBean!!
    }

    override fun getLayoutResId(): Int = R.layout.p_layout_sku_adjust_item_layout

    /**
     * For three items, positions 0, 1 and 2 get background types 1, 2 and 3. A single item is both
     * first and last, and the first branch wins, giving type 1 with a bottom line.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val mSelcectItemBean: SelcectItemBean = items[position]
        val mView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        val isFirstItem = position == 0
        val isEndItem = position == items.size-1
        if (isFirstItem) {
            mView.setBackgroundType(1)
            mSelcectItemBean.showBottomLine = true
        }
        else if(isEndItem){
            mView.setBackgroundType(3)
            mSelcectItemBean.showBottomLine = false
        }
        else{
            mView.setBackgroundType(2)
            mSelcectItemBean.showBottomLine = true
        }
        mView?.setMOnBaseItemViewClickLinster(object : OnItemViewClickListener<SelcectItemBean>{
            // The `Sku` is read back from the view's own bean rather than from the `baseItemBean`
            // argument. It is passed with the bind-time position.
            override fun onItemViewClick(view: BaseSelectEventItemView<SelcectItemBean>?, baseItemBean: SelcectItemBean?) {
                view as CommonMultSelectItemView
                val itemData = view.initBaseItemBean()?.data
                longClickListener?.onItemClick(itemData as Sku? ,position)

            }
        })
        // This runs after `showBottomLine` is set so the line flag for this position is applied.
        mView.updateView(mSelcectItemBean)

    }

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){

    }


}
