/*
 * Binds the field rows of a downloaded sale order table. Each row shows the field name and a
 * checkbox drawn selected when is_export is 1. Taps on both checkbox images go to the adapter's
 * child click listener.
 */
package com.kotlin.settingcenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.TemplateFieldDetail

class SaleOrderDownloadedTableAdapter: BaseQuickAdapter<TemplateFieldDetail, BaseViewHolder>(R.layout.item_rv_sale_order_downloaded_table) {

    override fun convert(helper: BaseViewHolder, item: TemplateFieldDetail) {
        helper.addOnClickListener(R.id.imgViewCheck)
        helper.addOnClickListener(R.id.imgViewCheckDisabled)
        helper.setText(R.id.tvName, item.field_name)
        if (item.is_export == 1L) {
            helper.setImageResource(R.id.imgViewCheck, R.drawable.box_blue_selected)
        } else {
            helper.setImageResource(R.id.imgViewCheck, R.drawable.box_default)
        }
        // The sortNumber field shows the disabled checkbox in place of the tappable one.
        // setGone(id, false) hides a view and setGone(id, true) shows it.
        if (item.field_code == "sortNumber") {
            helper.setGone(R.id.imgViewCheck, false)
            helper.setGone(R.id.imgViewCheckDisabled, true)
        } else {
            helper.setGone(R.id.imgViewCheck, true)
            helper.setGone(R.id.imgViewCheckDisabled, false)
        }

    }
}
