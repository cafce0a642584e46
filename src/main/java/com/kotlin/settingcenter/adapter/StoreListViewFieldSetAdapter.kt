/*
 * Binds display column rows for the store list field settings and reuses the sale order table row
 * layout. Each row shows the column's value text and a checkbox drawn selected when enable is
 * true. Taps on both checkbox images go to the child click listener.
 */
package com.kotlin.settingcenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.goods.DisplayColumn

class StoreListViewFieldSetAdapter: BaseQuickAdapter<DisplayColumn, BaseViewHolder>(R.layout.item_rv_sale_order_downloaded_table) {

    /**
     * 实现此方法，用于将 [item] 中的数据绑定到 [helper] 中，如填充数据、设置监听器等操作
     * @param helper BaseViewHolder 实例
     * @param item 实体类数据
     */
    override fun convert(helper: BaseViewHolder, item: DisplayColumn) {
        helper.addOnClickListener(R.id.imgViewCheck)
        helper.addOnClickListener(R.id.imgViewCheckDisabled)
        helper.setText(R.id.tvName, item.value)
        if (item.enable) {
            helper.setImageResource(R.id.imgViewCheck, R.drawable.box_blue_selected)
        } else {
            helper.setImageResource(R.id.imgViewCheck, R.drawable.box_default)
        }
        // Required columns show the disabled checkbox in place of the tappable one, whatever
        // enable holds.
        if (item.required) {
            helper.setGone(R.id.imgViewCheck, false)
            helper.setGone(R.id.imgViewCheckDisabled, true)
        } else {
            helper.setGone(R.id.imgViewCheck, true)
            helper.setGone(R.id.imgViewCheckDisabled, false)
        }

    }
}
