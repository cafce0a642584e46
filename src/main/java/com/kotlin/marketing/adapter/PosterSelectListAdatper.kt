/*
 * Shows one poster thumbnail for each PosterSelectTabBean and reveals a selection overlay only on
 * items whose selected flag is true.
 */
package com.kotlin.marketing.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.goods.poster.PosterSelectTabBean

/**
 * describe: 海报选择列表
 */
class PosterSelectListAdatper : BaseQuickAdapter<PosterSelectTabBean, BaseViewHolder>(R.layout.m_item_poster_list_item_tab) {

    /**
     * These are reassigned on every convert call, so they hold only the views of the row bound
     * last.
     */
    private lateinit var selectLayout: RelativeLayout
    private lateinit var posterImage: ImageView

    override fun convert(helper: BaseViewHolder, item: PosterSelectTabBean?) {
        selectLayout = helper.itemView.findViewById<RelativeLayout>(R.id.reLayoutSelect)
        posterImage = helper.itemView.findViewById<ImageView>(R.id.imagePoster)

        // A null item or null resourceId throws here, because both are forced non-null.
        posterImage.setBackgroundResource(item?.resourceId!!)

        var isSelect = item?.selected!!
        // Both branches set the visibility, so a reused row never keeps another item's overlay.
        if (isSelect){
            selectLayout.setVisibleOrGone(true)
        }else{
            selectLayout.setVisibleOrGone(false)
        }

    }

}
