/*
 * Binds each ShareGoodsStaff into a list row showing the avatar, name with role, a share count and
 * the last share time. convert fills the row's views from one item. highlightShareCount styles the
 * part of the share text between its fixed prefix and suffix so the count stands out.
 */
package com.kotlin.marketing.adapter

import android.graphics.Color
import android.text.SpannableString
import android.widget.TextView
import app.image.DefaultImages
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.createStyledSpannable
import com.kotlin.base.ext.loadCircleImageWithOptions
import com.kotlin.base.utils.DateUtils
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.goods.ShareGoodsStaff
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The list defaults to an empty ArrayList, so the adapter can be created before any data arrives.
 */
class GoodsShareStaffListAdapter(data:MutableList<ShareGoodsStaff> = ArrayList()) :  BaseQuickAdapter<ShareGoodsStaff, BaseViewHolder>(
    R.layout.layout_goods_share_staff_detail_item,data){
    override fun convert(helper: BaseViewHolder, item: ShareGoodsStaff) {
        var headImg = helper.itemView.findViewById<CircleImageView>(R.id.image_head)
        var name = helper.itemView.findViewById<TextView>(R.id.staffName)
        var shareMount = helper.itemView.findViewById<TextView>(R.id.tvShareMount)
        var lastShareTime = helper.itemView.findViewById<TextView>(R.id.tvShareTime)
        headImg.loadCircleImageWithOptions(item.headImgUrl,DefaultImages.avatarDefaultRes)
        name.text ="${item.name}-${item.roleTitle}"

        // A null share count is shown as 0 rather than as the text null.
        var share = "分享 ${item.shares?:0} 次"
        shareMount.text = highlightShareCount(share)

        // lastShareAt is reformatted from the full date-time pattern to the short one, and a null
        // value is passed on as an empty string.
        var shareTime =DateUtils.convertDatePattern(item.lastShareAt?:"",DateUtils.dateTimePattern,DateUtils.shortDateTimePattern)
        lastShareTime.text = "最近分享 $shareTime"

    }

    /**
     * Styles from index 2 to length minus 1. For "分享 5 次" (length 6) that is 2 to 5, which lies
     * past the prefix 分享 and before the final 次.
     */
    private fun highlightShareCount(shares:String):SpannableString?{
        return shares.createStyledSpannable(
            theme = R.dimen.theme_dimes_text_weak_13dp,
            color = Color.parseColor("#333333"),
            start = 2,
            end = shares.length -1,
            strong = true
        )
    }

}
