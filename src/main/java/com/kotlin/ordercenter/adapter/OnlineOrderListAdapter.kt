/*
 * Binds one OrderBean to one row of an online order list. The row shows a client/company heading,
 * amount, goods kind, creation time, optional remark, payment status, goods thumbnails and a print
 * count. convert runs for each row the list binds. It passes showImages a non-empty thumbnail list
 * of at most five entries, and showImages fills five fixed image slots from it.
 */
package com.kotlin.ordercenter.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.PayStatus
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.utils.DimenConstants
import com.kotlin.ordercenter.R

/**
 * Uses the c_item_online_order_list_item layout for every row; with no argument the adapter starts
 * with an empty ArrayList.
 */
class OnlineOrderListAdapter(data: MutableList<OrderBean> = ArrayList()) : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.c_item_online_order_list_item, data) {

    /**
     * Slot i shows imageUrls[i]. Indices past 4 match no branch and are ignored, and slots with no
     * URL stay hidden. Example: three URLs fill img1–img3 and leave img4 and img5 invisible.
     */
    private fun showImages(helper: BaseViewHolder, imageUrls: List<String>?) {
        val img1 = helper.itemView.findViewById<ImageView>(R.id.img1)
        val img2 = helper.itemView.findViewById<ImageView>(R.id.img2)
        val img3 = helper.itemView.findViewById<ImageView>(R.id.img3)
        val img4 = helper.itemView.findViewById<ImageView>(R.id.img4)
        val img5 = helper.itemView.findViewById<ImageView>(R.id.img5)
        // Every slot is hidden first so a recycled row keeps no image from the item it showed
        // before; INVISIBLE rather than GONE keeps the empty slots taking up space.
        img1.visibility = View.INVISIBLE
        img2.visibility = View.INVISIBLE
        img3.visibility = View.INVISIBLE
        img4.visibility = View.INVISIBLE
        img5.visibility = View.INVISIBLE
        // The !! relies on convert calling this only with a non-null, non-empty list.
        for(i in imageUrls!!.indices){
            when(i){
                0->{
                    img1.setVisibleOrGone(true)
                    img1.loadImageWithOptions(imageUrls[i], out = DimenConstants.smallSize)
                }
                1->{
                    img2.setVisibleOrGone(true)
                    img2.loadImageWithOptions(imageUrls[i], out = DimenConstants.smallSize)
                }
                2->{
                    img3.setVisibleOrGone(true)
                    img3.loadImageWithOptions(imageUrls[i], out = DimenConstants.smallSize)
                }
                3->{
                    img4.setVisibleOrGone(true)
                    img4.loadImageWithOptions(imageUrls[i], out = DimenConstants.smallSize)
                }
                4->{
                    img5.setVisibleOrGone(true)
                    img5.loadImageWithOptions(imageUrls[i], out = DimenConstants.smallSize)
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: OrderBean) {

        val company_message = helper.itemView.findViewById<TextView>(R.id.company_message)
        val createdAt = helper.itemView.findViewById<TextView>(R.id.createdAt)
        val goodsTag = helper.itemView.findViewById<TextView>(R.id.goodsTag)
        val goodsKind = helper.itemView.findViewById<TextView>(R.id.goodsKind)
        val amountTag = helper.itemView.findViewById<TextView>(R.id.amountTag)
        val orderAmount = helper.itemView.findViewById<TextView>(R.id.orderAmount)
        val payStatus = helper.itemView.findViewById<TextView>(R.id.payStatus)
        val center_order_message = helper.itemView.findViewById<LinearLayout>(R.id.center_order_message)
        val ddd = helper.itemView.findViewById<ImageView>(R.id.ddd)
        val goods_img_layout = helper.itemView.findViewById<LinearLayout>(R.id.goods_img_layout)
        val remarkTv = helper.itemView.findViewById<TextView>(R.id.remarkTv)
        val tvPrintTimes = helper.itemView.findViewById<TextView>(R.id.tvPrintTimes)

        item?.business?.let {
            var clientName = it.clientName ?: ""
            var companyName = it?.companyName ?: ""
            // The company part is appended only when present, e.g. client "A" and company "B" give
            // "A-B", while an empty company gives just "A".
            company_message.text = if (companyName.isNotEmpty()) "$clientName-$companyName" else clientName
        }

        item?.orderAmount?.let {
            orderAmount.text = (it.stringToPlainString())
        }

        item?.goodsKind?.let {
            goodsKind.text = it.toLong().toString()
        }

        item?.createdAt?.let {
            createdAt.text = it
        }
        //显示备注
        remarkTv.setVisibleOrGone(!TextUtils.isEmpty(item?.remark))
        // Visibility is set from the remark beforehand, so a null or empty remark hides the view
        // even though its text is left unchanged here.
        item?.remark?.let {
            remarkTv.text = it
        }

        when {
            //已收款
            item.payStatus == PayStatus.paid.key -> {
                // A paid status takes precedence over any owed amount, so a paid order never shows
                // a debt.
                payStatus.text = "（已收款）"
                payStatus.setTextColor(mContext.resources.getColor(R.color.theme_color_text_FF18AA00))
            }
            // Reached only for unpaid orders with a non-empty oweAmount, shown in red as e.g.
            // "（欠12.5）".
            !TextUtils.isEmpty(item?.oweAmount) -> {
                payStatus.text = "（欠${item?.oweAmount?.stringToPlainString() ?: "0"}）"
                payStatus.setTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))

            }
            else -> payStatus.text = ""
        }

        val Goodsthumb = item.goodsThumb
        // A null or empty thumbnail list hides the whole image row and never reaches showImages.
        if (Goodsthumb == null || Goodsthumb.isEmpty()) {
            goods_img_layout.setVisibleOrGone(false)
        } else {
            goods_img_layout.setVisibleOrGone(true)
            //最多显示5张图片
            if (Goodsthumb.size > 5) {
                // ddd marks that more images exist than are shown. Example: seven thumbnails give
                // the first five via subList(0, 5) plus the ddd marker.
                ddd.setVisibleOrGone(true)
                val list = Goodsthumb.subList(0, 5)
                showImages(helper, list)
            } else {
                ddd.setVisibleOrGone(false)
                showImages(helper, Goodsthumb)
            }
        }

        // A null printTimes means the order was never printed and is shown in orange. Otherwise
        // the count is shown in grey, e.g. 2 gives "已打印2次".
        if (item.printTimes == null){
            helper.setText(R.id.tvPrintTimes,"未打印")
            helper.setTextColor(R.id.tvPrintTimes, mContext.resources.getColor(R.color.theme_color_main_orange_9416))
        }else {
            helper.setText(R.id.tvPrintTimes,"已打印${item.printTimes}次")
            helper.setTextColor(R.id.tvPrintTimes, mContext.resources.getColor(R.color.theme_color_text_vice_99))
        }

    }

}
