/*
 * Binds order entries to list rows that show customer and company, amount, goods kind, creation
 * time, remark, pay status and up to five goods thumbnails. convert fills the text views from the
 * nullable order fields. It then picks the pay-status text and colour from payStatus and
 * oweAmount. Finally it trims the thumbnail list and passes it to loadGoodsImages, which fills the
 * five image slots in order.
 */
package com.kotlin.purchaseorder.adapter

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
import com.kotlin.purchaseorder.R
import org.jetbrains.anko.find

class OnlineOrderListAdapter(data: MutableList<OrderBean> = mutableListOf()) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.s_item_online_order_list_item, data) {

    /**
     * First hides all five slots, so a reused row shows no earlier thumbnails. INVISIBLE keeps
     * their space, so the shown images stay in fixed positions. Then it shows and loads one slot
     * per URL, chosen by index. It needs a non-null list, and any index above 4 matches no branch.
     */
    private fun loadGoodsImages(holder: BaseViewHolder, data: List<String>?) {
        val view = holder.itemView
        val img1 = view.find<ImageView>(R.id.img1)
        val img2 = view.find<ImageView>(R.id.img2)
        val img3 = view.find<ImageView>(R.id.img3)
        val img4 = view.find<ImageView>(R.id.img4)
        val img5 = view.find<ImageView>(R.id.img5)
        img1.visibility = View.INVISIBLE
        img2.visibility = View.INVISIBLE
        img3.visibility = View.INVISIBLE
        img4.visibility = View.INVISIBLE
        img5.visibility = View.INVISIBLE
        // With three URLs, indexes 0 to 2 fill img1 to img3, and img4 and img5 stay invisible.
        for (index in 0 until data!!.size) {
            val url = data[index]
            when (index) {
                0 -> {
                    img1.setVisibleOrGone(true)
                    img1.loadImageWithOptions(url, out = DimenConstants.smallSize)

                }
                1 -> {
                    img2.setVisibleOrGone(true)
                    img2.loadImageWithOptions(url, out = DimenConstants.smallSize)
                }
                2 -> {
                    img3.setVisibleOrGone(true)
                    img3.loadImageWithOptions(url, out = DimenConstants.smallSize)
                }
                3 -> {
                    img4.setVisibleOrGone(true)
                    img4.loadImageWithOptions(url, out = DimenConstants.smallSize)
                }
                4 -> {
                    img5.setVisibleOrGone(true)
                    img5.loadImageWithOptions(url, out = DimenConstants.smallSize)
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: OrderBean?) {
        val itemView = holder.itemView
        val companyName = itemView.find<TextView>(R.id.company_message)
        val createdAt = itemView.find<TextView>(R.id.createdAt)
        val goodsTag = itemView.find<TextView>(R.id.goodsTag)
        val goodsKind = itemView.find<TextView>(R.id.goodsKind)
        val amountTag = itemView.find<TextView>(R.id.amountTag)
        val orderAmount = itemView.find<TextView>(R.id.orderAmount)
        val payStatus = itemView.find<TextView>(R.id.payStatus)

        val linearLayout = itemView.find<LinearLayout>(R.id.center_order_message)
        val goods_img_layout = itemView.find<LinearLayout>(R.id.goods_img_layout)
        val remarkTv = itemView.find<TextView>(R.id.remarkTv)
        val ddd = itemView.find<ImageView>(R.id.ddd)

        // With clientName "A" and companyName "B", the text is "A-B". When companyName is null or
        // empty, it is just "A". A null clientName becomes an empty string.
        item?.business?.let {
            val clientName = it.clientName ?: ""
            val companyName2 = it.companyName ?: ""
            if (companyName2.isNotEmpty()) {
               companyName.text =  "$clientName-$companyName2"
            } else {
                companyName.text =  clientName
            }
        }
        item?.orderAmount?.let {
            orderAmount.text = it.stringToPlainString()
        }
        item?.goodsKind?.let {
            goodsKind.text = it.toString()
        }
        item?.createdAt?.let {
            createdAt.text = it
        }
        // Visibility depends only on the remark, so a null or empty remark hides the view even
        // though the text is not rewritten.
        remarkTv.setVisibleOrGone(!TextUtils.isEmpty(item?.remark))
        item?.remark?.let {
            remarkTv.text = it
        }

        // An unpaid order with an empty oweAmount shows an empty pay status.
        if (item?.payStatus == PayStatus.paid.key) {
            payStatus.text = "（已付款）"
            payStatus.setTextColor(mContext.resources.getColor(R.color.theme_color_text_FF18AA00))
        } else {
            // Reached only when payStatus is not the paid key. A non-empty oweAmount is shown
            // through stringToPlainString in the FFF40000 text colour.
            if (!TextUtils.isEmpty(item?.oweAmount)) {
                payStatus.text = "（欠${item?.oweAmount?.stringToPlainString() ?: "0"}）"
                payStatus.setTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))
            } else {
                payStatus.text = ""
            }
        }

        // isNullOrEmpty covers both a null and an empty list, so the !! below only ever sees a
        // non-null list.
        if (item?.goodsThumb.isNullOrEmpty()) {
            goods_img_layout.setVisibleOrGone(false)
        } else {
            goods_img_layout.setVisibleOrGone(true)
            var firstData = item?.goodsThumb
            // At most five thumbnails are shown; the ellipsis marks the rest
            if (item?.goodsThumb?.size!! > 5) {
                ddd.setVisibleOrGone(true)
                // With seven thumbnails, subList(0, 5) keeps the first five. The result is a view
                // over the original list, not a copy.
                firstData = firstData?.subList(0,5)
            }else{
                ddd.setVisibleOrGone(false)
            }
            // Gets the trimmed or full list, so at most five URLs reach the five image slots.
            loadGoodsImages(holder,firstData)
        }
    }
}
