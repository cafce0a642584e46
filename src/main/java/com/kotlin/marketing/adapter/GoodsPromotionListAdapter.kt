/*
 * Reuses GoodsListAdapter's goods-row binding with a promotion layout and adds share and view
 * counts for each goods item. Before the base binding runs, each item gets the app-wide price
 * type. After it runs, two views from the base row are hidden and the item is paired with a
 * ShareGoodsBean taken from the goods map. Taps on the share-count, view-count and shareWx areas
 * all go to shareItemClick, with the codes 1, 2 and 3 respectively.
 */
package com.kotlin.marketing.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.ShareGoodsBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.goodscenter.adapter.GoodsListAdapter
import com.kotlin.marketing.R

/**
 * 商品推广列表 Adapter
 */
class GoodsPromotionListAdapter(var goods: HashMap<String, ShareGoodsBean>? = hashMapOf(),
                                var shareItemClick: (GoodsDetailBean, Int) -> Unit) : GoodsListAdapter(layoutId = R.layout
.item_goods_promotion_list_item) {
    override fun convert(helper: BaseViewHolder, item: GoodsDetailBean) {
        helper.itemView.apply {
            val shareCount = findViewById<TextView>(R.id.tvShareCount)
            val shareCountLinearLayout = findViewById<RelativeLayout>(R.id.shareCount)

            val nameview = findViewById<TextView>(R.id.tvBlowCount)
            val nameLinearLayout = findViewById<RelativeLayout>(R.id.shareBlowCount)

            val shareWXView = findViewById<RelativeLayout>(R.id.shareWx)
            val shareWX = findViewById<View>(R.id.spilt)
            val iamge = helper.getView<RelativeLayout>(R.id.image)
            // Registers the image as a child view, so its taps reach the adapter's item-child
            // click listener rather than the row click.
            helper.addOnClickListener(R.id.image)

            // Set before super.convert, so the item already carries AppSettings.priceTypeId while
            // the base row is bound.
            item.mSpecifyPriceTypeId = AppSettings.priceTypeId
            super.convert(helper, item)
            findViewById<View>(R.id.item_spilt)?.setVisibleOrGone(false)
            findViewById<ImageView>(R.id.iamge_InCart)?.setVisibleOrGone(false)

            // The map is keyed by goodsId as a string. A null map, a null goodsId or an absent key
            // all fall back to a new ShareGoodsBean for this goodsId, and the result is stored on
            // the item.
            var shareGoodsBean: ShareGoodsBean? = null
            if (goods != null) {
                var goodsId: String? = item.goodsId?.toString()
                shareGoodsBean = goodsId?.let { goods?.get(it) }
            }
            if (shareGoodsBean == null) {
                shareGoodsBean = ShareGoodsBean(item.goodsId)
            }
            item.shareGoodsBean = shareGoodsBean

            // Null share or view counts show as 0.
            shareCount.text = "${item.shareGoodsBean?.shares ?: 0}"
            shareCountLinearLayout.setOnClickListener {
                shareItemClick(item, 1)
            }
            nameview.text = "${item.shareGoodsBean?.views ?: 0}"
            nameLinearLayout.setOnClickListener {
                shareItemClick(item, 2)
            }
            shareWXView.setOnClickListener {
                shareItemClick(item, 3)
            }
        }
    }

}
