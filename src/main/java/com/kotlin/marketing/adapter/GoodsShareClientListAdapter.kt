/*
 * Binds one row per client who viewed a shared goods item, showing company, name, a view-count
 * sentence and the last view time. The view time is converted from dateTimePattern to
 * shortDateTimePattern. The count sentence is styled by highlightViewCount, and a null item or
 * field becomes empty text.
 */
package com.kotlin.marketing.adapter

import android.graphics.Color
import android.text.SpannableString
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.createStyledSpannable
import com.kotlin.base.utils.DateUtils
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.goods.ShareGoodsClient

/**
 * @describe(商品推广详细列表 Adapte)
 */
class GoodsShareClientListAdapter(data: MutableList<ShareGoodsClient> = mutableListOf()) : BaseQuickAdapter<ShareGoodsClient,
        BaseViewHolder>(R.layout.layout_goods_share_client_detail_item, data) {
    override fun convert(helper: BaseViewHolder, item: ShareGoodsClient?) {
        helper.itemView.apply {
            val company_name = findViewById<TextView>(R.id.tv_company_name)
            val client_name = findViewById<TextView>(R.id.clientName)
            val shareAmount = findViewById<TextView>(R.id.tvShareMount)
            val lookAmount = findViewById<TextView>(R.id.tvShareTime)
            company_name.text = item?.clientCompany?:""
            client_name.text = item?.name?:""
            // A null views value yields "浏览  次" with nothing between the spaces.
            shareAmount.text = highlightViewCount("浏览 ${item?.views?:""} 次")
            lookAmount.text ="最近浏览 ${DateUtils.convertDatePattern(item?.lastViewAt?:"",DateUtils.dateTimePattern,DateUtils.shortDateTimePattern)}"
        }
    }
    /**
     * The range starts at index 2 and ends before the final character. For "浏览 8 次" (length 6), it
     * covers " 8 ", the number with its surrounding spaces.
     */
    private fun highlightViewCount(shares: String): SpannableString? {
        var length = shares.length
        return shares.createStyledSpannable(
                R.dimen.theme_dimes_text_weak_13dp,
                Color.parseColor("#333333"),2,length-1,true
        )

    }
}
