/*
 * Binds one stock receipt row: goods count, document number, staff, time, print count, warehouse
 * names and a status shown as text or a top drawable. The order type picks a one-warehouse or
 * two-warehouse layout. Status and order type together pick the status text, its color and the
 * drawable. Only the listed types and statuses touch those views, so a row with any other value
 * keeps what the reused views showed before.
 */
package com.zenvidex.xstore.talrinor.home.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setDrawableResources
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessConstant
import com.zenvidex.xstore.talrinor.home.data.network.response.ReceiptsBean

class ReceiptsRvAdapter : BaseQuickAdapter<ReceiptsBean, BaseViewHolder>(R.layout.item_rv_receipts) {

    override fun convert(helper: BaseViewHolder, item: ReceiptsBean) {

        val tvStockName = helper.getView<TextView>(R.id.tvStockName)
        val layoutSingleStock = helper.getView<LinearLayout>(R.id.layoutSingleStock)
        val tvOutStockName = helper.getView<TextView>(R.id.tvOutStockName)
        val tvInStockName = helper.getView<TextView>(R.id.tvInStockName)
        val layoutTwoStock = helper.getView<LinearLayout>(R.id.layoutTwoStock)
        helper.getView<LinearLayout>(R.id.layoutStock)
        val outstockStatus = helper.getView<TextView>(R.id.outstockStatus)
        val orderStatus = helper.getView<TextView>(R.id.orderStatus)
        helper.getView<RelativeLayout>(R.id.layout_status)
        helper.getView<TextView>(R.id.goodsTag)
        val orderAmount = helper.getView<TextView>(R.id.orderAmount)
        helper.getView<LinearLayout>(R.id.center_order_message)
        helper.getView<TextView>(R.id.tvPrintTimes)
        helper.getView<View>(R.id.viewDivider)
        val orderNumber = helper.getView<TextView>(R.id.orderNumber)
        val staffName = helper.getView<TextView>(R.id.staffName)
        val createdAt = helper.getView<TextView>(R.id.createdAt)
        helper.getView<RelativeLayout>(R.id.orderNumLayout)

        orderAmount.text = item.goodsNum.toString()
        orderNumber.text = item.inventoryDocumentsNum
        staffName.text = item.staffUserName
        createdAt.text = item.time
        // Null and zero both read "未打印" in color_395FAD_stock; any other count, e.g. 3, reads
        // "已打印3次" in the secondary text color.
        if (item.printTimes != null) {
            if (item.printTimes == 0L) {
                helper.setText(R.id.tvPrintTimes, "未打印")
                helper.setTextColor(R.id.tvPrintTimes, mContext.resources.getColor(R.color.color_395FAD_stock))
            } else {
                helper.setText(R.id.tvPrintTimes, "已打印${item.printTimes}次")
                helper.setTextColor(R.id.tvPrintTimes, mContext.resources.getColor(R.color.theme_color_text_vice_99))
            }
        } else {
            helper.setText(R.id.tvPrintTimes, "未打印")
            helper.setTextColor(R.id.tvPrintTimes, mContext.resources.getColor(R.color.color_395FAD_stock))
        }
        // Transfers show the two-warehouse layout with source as out and target as in; inbound and
        // outbound both use the single layout with the source name.
        if (item.orderType == HttpBusinessConstant.BILLING_TYPE_TRANSFERRING) {
            layoutSingleStock.visibility = View.GONE
            layoutTwoStock.visibility = View.VISIBLE
            tvOutStockName.text = item.sourceWarehouseName
            tvInStockName.text = item.targetWarehouseName
        } else if (item.orderType == HttpBusinessConstant.BILLING_TYPE_IN) {
            layoutSingleStock.visibility = View.VISIBLE
            layoutTwoStock.visibility = View.GONE
            tvStockName.text = item.sourceWarehouseName
        } else if (item.orderType == HttpBusinessConstant.BILLING_TYPE_OUT) {
            layoutSingleStock.visibility = View.VISIBLE
            layoutTwoStock.visibility = View.GONE
            tvStockName.text = item.sourceWarehouseName
        }

        // Canceled rows get fixed text in the secondary color, and setDrawableResources is passed
        // a null top resource.
        if (item.status == HttpBusinessConstant.RECEIPTS_STATUS_CANCELED) {
            orderStatus.text = "已取消"
            outstockStatus.setDrawableResources(topResourcesId = null)
            orderStatus.setTextColor(mContext.resources.getColor(R.color.theme_color_text_vice_99))
        } else if (item.status == HttpBusinessConstant.RECEIPTS_STATUS_CONFIRMED) {
            // Confirmed rows show no status text; the drawable chosen below carries the state, and
            // the text color is not set here.
            orderStatus.text = ""
            // Outbound picks image_yck, inbound image_yrk, and a transfer or any other type falls
            // back to image_receipts_confirmed.
            val resId: Int = when (item.orderType) {
                HttpBusinessConstant.BILLING_TYPE_OUT -> {
                    R.drawable.image_yck
                }
                HttpBusinessConstant.BILLING_TYPE_IN -> {
                    R.drawable.image_yrk
                }
                HttpBusinessConstant.BILLING_TYPE_TRANSFERRING -> {
                    R.drawable.image_receipts_confirmed
                }
                else -> {
                    R.drawable.image_receipts_confirmed
                }
            }
            outstockStatus.setDrawableResources(topResourcesId = resId)
        } else if (item.status == HttpBusinessConstant.RECEIPTS_STATUS_TO_BE_CONFIRMED) {
            // Pending text follows the type: "待出库" outbound, "待入库" inbound, "待确认" transfer; any
            // other type keeps the empty string.
            var str = ""
            when (item.orderType) {
                HttpBusinessConstant.BILLING_TYPE_OUT -> {
                    str = "待出库"
                }
                HttpBusinessConstant.BILLING_TYPE_IN -> {
                    str = "待入库"
                }
                HttpBusinessConstant.BILLING_TYPE_TRANSFERRING -> {
                    str = "待确认"
                }
            }
            orderStatus.text = str
            // As for canceled rows, the top resource is passed as null, and the text takes
            // color_1E49A1_stock.
            outstockStatus.setDrawableResources(topResourcesId = null)
            orderStatus.setTextColor(mContext.resources.getColor(R.color.color_1E49A1_stock))
        }


    }
}
