/*
 * Binds StockBean rows into the item_stock_setting layout, showing each name with a separator line
 * between rows.
 */
package com.kotlin.settingcenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.settingcenter.R

class CangKuSettingAdapter : BaseQuickAdapter<StockBean, BaseViewHolder>(R.layout.item_stock_setting) {

    override fun convert(helper: BaseViewHolder, item: StockBean?) {
        helper.setText(R.id.tv_name, item?.name)
        // The separator is hidden only on the last row: with three items, positions 0 and 1 show
        // it and position 2 does not.
        helper.setVisible(R.id.view_split, helper.layoutPosition != data.size - 1)
    }
}
