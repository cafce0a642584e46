/*
 * Lists main goods categories by name and highlights the one row whose layout position equals
 * selectedPosition, with its indicator shown and a stronger text color.
 */
package com.kotlin.ordercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.BaseApplication
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.ordercenter.R

/**
 * 主营类目
 */
class OrderRecordCategoryAdapter : BaseQuickAdapter<GoodsCategory, BaseViewHolder>(R.layout.item_rv_order_record_caregory){
    /**
     * The default -1 matches no position, so nothing is highlighted; changing it does not refresh
     * rows, so the caller must notify the adapter.
     */
    var selectedPosition:Int = -1
    override fun convert(helper: BaseViewHolder, item: GoodsCategory) {
        // Every row sets both branches' properties, so a recycled row never keeps another row's
        // indicator or color.
        val isSelected = helper.layoutPosition == selectedPosition
        helper.setText(R.id.tvName, item.categoryName)
        if (isSelected) {
            helper.setVisible(R.id.viewIndicator, true)
            helper.setTextColor(R.id.tvName,BaseApplication.appComponent.resources.getColor(R.color.theme_color_text_level_1_19))

        } else {
            helper.setVisible(R.id.viewIndicator, false)
            helper.setTextColor(R.id.tvName,BaseApplication.appComponent.resources.getColor(R.color.theme_color_text_vice_99))
        }
    }

}
