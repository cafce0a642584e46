/*
 * Lists AttrsSaleItemBean SKUs, each with a switch that mirrors isOpen(). Tapping a row asks
 * `method` to flip that SKU's state. Turning a SKU on goes straight through. Turning one off
 * passes only if noHasStock is set and more than one SKU in mData is open; otherwise a tip dialog
 * is shown instead.
 */
package com.kotlin.goodscenter.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.AttrsSaleItemBean
import com.suke.widget.SwitchButton

class GoodsAttrsOnSaleListAdapter(
    var method: (data: AttrsSaleItemBean, on: Boolean) -> Unit
) : BaseQuickAdapter<AttrsSaleItemBean, BaseViewHolder>(R.layout.item_goods_attr_sale_list_item) {

    override fun convert(helper: BaseViewHolder, item: AttrsSaleItemBean) {
        helper.run {
            val nameTextView = this.itemView.findViewById<TextView>(R.id.attr_name)
            val switchButton = this.itemView.findViewById<SwitchButton>(R.id.switch_button)

            nameTextView.text = item.skuName ?: ""
            // The switch is enabled only while its checked state is set, then left disabled. Its
            // state therefore changes only through `method` and a later rebind.
            switchButton.isEnabled = true
            switchButton.isChecked = item.isOpen()
            switchButton.isEnabled = false
            helper.itemView.setOnClickListener {
                item.let { data ->
                    val on = switchButton.isChecked
                    // The switch is currently off, so `method` receives true with no checks.
                    if (on.not()) {
                        method.invoke(data, !on)
                    } else {
                        if (data.noHasStock) {
                            val onSaleList = ArrayList<AttrsSaleItemBean>()
                            // Counts every open SKU, this one included. Two open SKUs give size 2
                            // and the switch-off is allowed; a single open SKU is refused.
                            for (it in mData) {
                                if (it.isOpen()) {
                                    onSaleList.add(it)
                                }
                            }
                            if (onSaleList.size > 1) {
                                method.invoke(data, !on)
                            } else {
                                showTipDialog("至少需要保留一个规格")
                            }
                        }
                        else{
                            showTipDialog("该规格有未完成的订单或库存数据\n不为零，请处理后再下架")
                        }
                    }
                }
            }
        }
    }


    /**
     * Both the cancel and the confirm callbacks only dismiss the dialog, so it is purely
     * informational.
     */
    fun showTipDialog(title: String) {
        var dialog = RedTipDialog.create(
            mContext,
            title,
            callBack = object : RedTipDialog.ConfirmCallback {
                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }

                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    dailog.dismiss()
                }
            },
            canceledOnTouchOutside = true,
            isTipType = true, btnStyle = 1,
            confirmString = "知道了"
        )
        dialog.show()
    }
}
