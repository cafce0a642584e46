/*
 * Binds Address rows for an address chooser: a check mark appears only on the row whose addressId
 * equals selectedAddressId, and default addresses get an inline image before the address text.
 */
package com.kotlin.clientcenter.adapter

import android.text.SpannableString
import android.text.Spanned

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.user.Address
import com.kotlin.base.widgets.CenteredImageSpan
import com.kotlin.clientcenter.R

/**
 * 选择地址的adapter
 */
class ChooseAddressRvAdapter : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.item_rv_choose_address) {

    /**
     * -1 means nothing is chosen yet, so no row shows the check mark unless an address carries
     * that id.
     */
    var selectedAddressId: Long = -1


    override fun convert(helper: BaseViewHolder, item: Address) {

        // Routes edit-icon taps to the adapter's child-click listener.
        helper.addOnClickListener(R.id.imgViewEditAddress)

        helper.setVisible(R.id.imgViewSelected, item.addressId == selectedAddressId)
        helper.setText(R.id.tvArea, item.areaName?.joinToString(separator = ""))
        helper.setText(R.id.tvName, "${item.name} ${item.mobile ?: ""}")
        if (item.isDefault == true) {
            val span = SpannableString("默认 ${item.address}")
            // The span covers the first two characters, the "默认" prefix, so the image replaces
            // that word rather than the address.
            span.setSpan(CenteredImageSpan(BaseApplication.context, R.drawable.img_address_default, 1), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            helper.setText(R.id.tvAddress, span)
        } else {
            helper.setText(R.id.tvAddress, item.address)
        }
    }
}
