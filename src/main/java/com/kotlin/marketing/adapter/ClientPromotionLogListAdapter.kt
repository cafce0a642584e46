/*
 * Binds one customer interaction log entry to a timeline row in a BaseQuickAdapter list. The
 * action type key is resolved through InteractionActionType, and the resolved type decides which
 * detail text views and image list show and what they hold. Each bind first hides every optional
 * detail view, then shows only the ones the current type fills. Rows are recycled, so that reset
 * must run before the type-specific branch.
 */
package com.kotlin.marketing.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DateUtils
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.client.InteractionActionType
import com.kotlin.marketing.data.protocol.client.InteractionLogsRespItem
import com.kotlin.marketing.widgets.ClientPromotionLogImageListView

/**
 * 当前文件描述：  客户推广记录item适配器
 */
class ClientPromotionLogListAdapter(data: MutableList<InteractionLogsRespItem> =  mutableListOf<InteractionLogsRespItem>()) :
        BaseQuickAdapter<InteractionLogsRespItem, BaseViewHolder>(R.layout.layout_client_promotion_log_item,data) {
    override fun convert(helper: BaseViewHolder, item: InteractionLogsRespItem?) {
        val timeTv = helper.itemView.findViewById<TextView>(R.id.time)
        val day = helper.itemView.findViewById<TextView>(R.id.day)
        val lineHeight = helper.itemView.findViewById<View>(R.id.lineHeight)
        val line = helper.itemView.findViewById<RelativeLayout>(R.id.line)
        val operateName = helper.itemView.findViewById<TextView>(R.id.operateName)
        val layoutOperate = helper.itemView.findViewById<LinearLayout>(R.id.layoutOperate)
        val tvOne = helper.itemView.findViewById<TextView>(R.id.tvOne)
        val tvTwo = helper.itemView.findViewById<TextView>(R.id.tvTwo)
        val tvThree = helper.itemView.findViewById<TextView>(R.id.tvThree)
        val listView = helper.itemView.findViewById<ClientPromotionLogImageListView>(R.id.mClientPromotionLogImageListView)
        val detail = helper.itemView.findViewById<LinearLayout>(R.id.detail)

        // A null item or an unknown key yields a null type, which leaves the name blank and falls
        // through to the else branch with all detail views hidden.
        val actionType = InteractionActionType.getSInteractionActionTypeByKey(item?.actionType)
        val operateNameValue = actionType?.value ?: ""
        operateName.text = operateNameValue
        // actionAt is parsed with dateTimePattern and split into two outputs: a short time for the
        // time column and a date for the day column.
        item?.actionAt?.let {
            timeTv.text = DateUtils.convertDatePattern(it, DateUtils.dateTimePattern, DateUtils.shortTimePattern).toString()
            day.text = DateUtils.convertDatePattern(it, DateUtils.dateTimePattern, DateUtils.datePattern).toString()
        }
        // Recycled holders keep the visibility from their last bind, so every optional view is
        // hidden here and each branch re-enables only what it uses.
        tvOne.setVisibleOrGone(false)
        tvTwo.setVisibleOrGone(false)
        tvThree.setVisibleOrGone(false)
        listView.setVisibleOrGone(false)
        when (actionType) {
            InteractionActionType.Phone -> {
                //打电话
                tvOne.setVisibleOrGone(true)
                tvTwo.setVisibleOrGone(true)
                tvOne.text = item?.detail?.phone?.name ?: ""
                tvTwo.text = item?.detail?.phone?.phoneNumber ?: ""
            }
            InteractionActionType.Follow -> {
                //跟进
                tvOne.setVisibleOrGone(true)
                tvTwo.setVisibleOrGone(true)
                val images = item?.detail?.follow?.images
                // The image strip shows only for a non-null, non-empty image list, matching the
                // showImages call below so an empty list never leaves a blank strip.
                listView.setVisibleOrGone(images != null && images.isNotEmpty())
                // Each tag name is wrapped in corner brackets and joined with spaces; for example,
                // tags named A and B give "「A」 「B」", and no tags give an empty line.
                val tags = item?.detail?.follow?.tags?.joinToString(" ") { "「${it.name}」" } ?: ""
                tvOne.text = tags
                tvTwo.text = item?.detail?.follow?.remark ?: ""
                images?.takeIf { it.isNotEmpty() }?.let {
                    listView.showImages(it)
                }
            }

            // Uses three lines: order number, then goodsQuantity and skuCount on one line, then
            // amount. Missing fields print as empty after their labels.
            InteractionActionType.StaffOrder -> {

                tvOne.setVisibleOrGone(true)
                tvTwo.setVisibleOrGone(true)
                tvThree.setVisibleOrGone(true)
                val orderNumber = item?.detail?.staffOrder?.orderNumber ?: ""
                tvOne.text = " 单据编号：${orderNumber}"
                val goodsQuantity = item?.detail?.staffOrder?.goodsQuantity ?: ""
                val skuCount = item?.detail?.staffOrder?.skuCount ?: ""
                tvTwo.text = " 商品：${goodsQuantity} 数量：${skuCount}"
                val orderAmount = item?.detail?.staffOrder?.orderAmount ?: ""
                tvThree.text = " 单据金额：${orderAmount}"
            }

            // Same three-line layout as StaffOrder, but read from the clientOrder part of the
            // detail.
            InteractionActionType.ClientOrder -> {

                tvOne.setVisibleOrGone(true)
                tvTwo.setVisibleOrGone(true)
                tvThree.setVisibleOrGone(true)
                val orderNumber = item?.detail?.clientOrder?.orderNumber ?: ""
                tvOne.text = " 单据编号：${orderNumber}"
                val goodsQuantity = item?.detail?.clientOrder?.goodsQuantity ?: ""
                val skuCount = item?.detail?.clientOrder?.skuCount ?: ""
                tvTwo.text = " 商品：${goodsQuantity} 数量：${skuCount}"
                val orderAmount = item?.detail?.clientOrder?.orderAmount ?: ""
                tvThree.text = " 单据金额：${orderAmount}"
            }

            InteractionActionType.VisitMall -> {

                //通过“员工名”分享的店铺链接进入
                tvOne.setVisibleOrGone(true)
                // A missing staffName still gives the sentence, with empty brackets.
                tvOne.text = "通过「${item?.staffName ?: ""}」分享的链接进入"
            }
            InteractionActionType.VisitGoods -> {

                //通过“员工名”分享的商品链接进入
                tvOne.setVisibleOrGone(true)
                tvOne.text = "通过「${item?.staffName ?: ""}」分享的链接进入"
            }
            else -> {
            }
        }
    }
}
