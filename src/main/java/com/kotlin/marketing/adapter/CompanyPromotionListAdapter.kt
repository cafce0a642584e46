/*
 * Binds each client row of the promotion list with the display name, the last order and login
 * times, and three counts. Each count is built as a full sentence and then split into styled spans
 * by the private format helpers. Those helpers style a fixed-length label and the final character
 * with "#333333", and the number between them with "#FC770F". The invite button and the whole row
 * report clicks through the two constructor callbacks, and each callback looks up its client by
 * the row's position at click time.
 */
package com.kotlin.marketing.adapter

import android.graphics.Color
import android.text.SpannableString
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.applySpanStyle
import com.kotlin.base.ext.createStyledSpannable
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DateUtils
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.company.CompanyClientBean

/**
 * 客户推广列表 Adapter
 */
class CompanyPromotionListAdapter(data: MutableList<CompanyClientBean> = mutableListOf(),
                                  var inventHandler: (CompanyClientBean) -> Unit,
                                  var onClickListener: (CompanyClientBean) -> Unit) : BaseQuickAdapter<CompanyClientBean,
        BaseViewHolder>(R.layout.item_company_promotion_list_item, data) {
    override fun convert(helper: BaseViewHolder, item: CompanyClientBean) {
        helper.itemView.apply {
            val name = findViewById<TextView>(R.id.tvCompanyName)
            val login = findViewById<TextView>(R.id.tvLoginTip)
            val layout_top = findViewById<LinearLayout>(R.id.toplayout)
            val layout_line = findViewById<View>(R.id.line)
            val day = findViewById<TextView>(R.id.tvOne)
            val order = findViewById<TextView>(R.id.tvTwo)
            val onlie = findViewById<TextView>(R.id.tvThree)
            val layout_center = findViewById<LinearLayout>(R.id.layout_center)
            val lastOrderTv = findViewById<TextView>(R.id.tvTrantTime)
            val lastLoginTv = findViewById<TextView>(R.id.tvLoginTime)
            val forInvent = findViewById<Button>(R.id.invent_order)
            val nameStr = item.name ?: ""
            // A non-empty company name is added after a dash, so name "A" with company "B" shows
            // "A-B". A null name contributes nothing.
            val companyName: String = if (item.companyName.isNullOrEmpty()) {
                ""
            } else {
                "-${item.companyName}"
            }
            name.text = nameStr + companyName
            // The login tip and last-login text are shown only when lastLoginAt is non-empty. The
            // last-order line always stays visible and falls back to "- -" through formatDate.
            login.setVisibleOrGone(!item.lastLoginAt.isNullOrEmpty())
            lastLoginTv.setVisibleOrGone(!item.lastLoginAt.isNullOrEmpty())

            lastOrderTv.text = "最近交易：${formatDate(item.lastOrderAt)}"
            lastLoginTv.text = "最近登陆：${formatDate(item.lastLoginAt)}"
            // Null counts render as 0, so every sentence keeps the label, number and unit that the
            // span ranges expect.
            day.text = formatRegisterDays("已合作${item.registerDays ?: 0}天")
            order.text = formatOrderCount("共交易${item.orderTimes ?: 0}次")
            onlie.text = formatOnlineOrderCount("线上交易${item.onlineOrderTimes ?: 0}次")

            //发邀请
            forInvent.text = if (item.lastLoginAt.isNullOrEmpty()) "去邀请" else "再次邀请"
            // Reads the client from the adapter's list at the holder's layoutPosition when the tap
            // happens, not the item bound in this call.
            forInvent.setOnClickListener {
                inventHandler(data[helper.layoutPosition])
            }
            helper.itemView.setOnClickListener {     onClickListener(data[helper.layoutPosition])}
        }


    }


    /**
     * For "线上交易5次" (length 6), the ranges are 0..4 for the four-character label, 4..5 for the
     * number and 5..6 for the unit. A null from any step makes the whole result null.
     */
    private fun formatOnlineOrderCount(resisterDay: String): SpannableString? {
        var length = resisterDay.length
        return     resisterDay.createStyledSpannable(R.dimen.theme_dimes_text_weak_13dp,Color.parseColor("#333333"),0,4)?.let {

            it.applySpanStyle(R.dimen.theme_dimes_text_weak_13dp,Color.parseColor("#FC770F"),4,length-1)

        }?.let {

            it.applySpanStyle(R.dimen.theme_dimes_text_weak_13dp,Color.parseColor("#333333"),length-1,length,)

        }
    }

    /**
     * Uses the same split with a three-character label, so "共交易7次" (length 5) gives the ranges
     * 0..3, 3..4 and 4..5.
     */
    private fun formatOrderCount(resisterDay: String): SpannableString? {
        var length = resisterDay.length
        return     resisterDay.createStyledSpannable(R.dimen.theme_dimes_text_weak_13dp,Color.parseColor("#333333"),0,3)?.let {

            it.applySpanStyle(R.dimen.theme_dimes_text_weak_13dp,Color.parseColor("#FC770F"),3,length-1)

        }?.let {

            it.applySpanStyle(R.dimen.theme_dimes_text_weak_13dp,Color.parseColor("#333333"),length-1,length)

        }
    }

    /**
     * Uses the same three-character split as formatOrderCount, so "已合作12天" (length 6) gives 0..3,
     * then 3..5 for the two digits, then 5..6.
     */
    private fun formatRegisterDays(resisterDay: String): SpannableString? {
        var length = resisterDay.length
       return     resisterDay.createStyledSpannable(R.dimen.theme_dimes_text_weak_13dp,Color.parseColor("#333333"),0,3)?.let {

            it.applySpanStyle(R.dimen.theme_dimes_text_weak_13dp,Color.parseColor("#FC770F"),3,length-1)

        }?.let {

             it.applySpanStyle(R.dimen.theme_dimes_text_weak_13dp,Color.parseColor("#333333"),length-1,length)

        }
    }

    /**
     * Null and empty input both yield "- -". Otherwise the string is passed through
     * DateUtils.convertDatePattern with dateTimePattern as both the source and the target pattern.
     */
    fun formatDate(item: String?): String {
        return if (item == null || item.isNullOrEmpty()) {
            "- -"
        } else {
            DateUtils.convertDatePattern(item, DateUtils.dateTimePattern, DateUtils.dateTimePattern).toString()
        }
    }
}
