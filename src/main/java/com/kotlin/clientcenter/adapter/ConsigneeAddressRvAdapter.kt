/*
 * Fills each consignee-address row from an Address and registers child clicks on the default box,
 * edit icon and delete text, which BaseQuickAdapter routes to its item-child click listener. The
 * default flag decides the delete text colour and the box background.
 */
package com.kotlin.clientcenter.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.user.Address
import com.kotlin.clientcenter.R

/**
 * 页面描述：收货地址适配器
 */
class ConsigneeAddressRvAdapter : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.item_rv_consignee_address) {

    override fun convert(helper: BaseViewHolder, item: Address) {
        // The areaName parts are joined with no separator, so ["X", "Y"] shows as "XY".
        helper.addOnClickListener(R.id.imgViewDefaultAddress)
                .addOnClickListener(R.id.imgViewEditAddress)
                .addOnClickListener(R.id.tvDelete)
                .setText(R.id.tvArea, item.areaName?.joinToString(""))
                .setText(R.id.tvAddress, item.address)
                .setText(R.id.tvName, item.name + " " + (item.mobile ?: ""))

        // Comparing with true sends a null isDefault down the non-default branch.
        if (item.isDefault == true) {
            helper.setTextColor(R.id.tvDelete, Color.parseColor("#FFDFDFDF"))
                    .setBackgroundRes(R.id.imgViewDefaultAddress, R.drawable.box_orange_selected)
        } else {
            helper.setTextColor(R.id.tvDelete, Color.parseColor("#FF999999"))
                    .setBackgroundRes(R.id.imgViewDefaultAddress, R.drawable.box_default)
        }

    }

}
