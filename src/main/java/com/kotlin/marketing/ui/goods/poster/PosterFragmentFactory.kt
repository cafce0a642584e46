/*
 * Turns a tab index into a new poster fragment and hands it the goods list and share QR response.
 * Cases 0 to 9 follow the order of tabList in GoodsPosterSelectActivity, so both must change
 * together. Each call builds a fresh fragment, and the activity replaces the old one with it. Any
 * other position gives a NewGoodsSalePosterFrament without its two fields set.
 */
package com.kotlin.marketing.ui.goods.poster

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.marketing.ui.goods.poster.posterfragment.BaseGoodsPosterFragment
import com.kotlin.marketing.ui.goods.poster.posterfragment.ClearanceSalePosterFrament
import com.kotlin.marketing.ui.goods.poster.posterfragment.HotProductGoodsPosterFrament
import com.kotlin.marketing.ui.goods.poster.posterfragment.NewGoodsSalePosterFrament
import com.kotlin.marketing.ui.goods.poster.posterfragment.OptimizationGoodsPosterFrament
import com.kotlin.marketing.ui.goods.poster.posterfragment.PopularSeriesPosterFrament
import com.kotlin.marketing.ui.goods.poster.posterfragment.ShopManagerRecommendPosterFrament
import com.kotlin.marketing.ui.goods.poster.posterfragment.TimeLimitGoodsPosterFrament
import com.kotlin.marketing.ui.goods.poster.posterfragment.TodayRecommendPosterFrament
import com.kotlin.marketing.ui.goods.poster.posterfragment.TopOneGoodsPosterFrament
import com.kotlin.marketing.ui.goods.poster.posterfragment.WheekRecommendPosterFrament

object PosterFragmentFactory {
    fun create(
            position: Int,
            goodsList: List<GoodsDetailBean>?,
            resultGoodsShareQrResp: GoodsShareQrResp?
    ): BaseGoodsPosterFragment {
        // Both values are set after construction and before the activity commits the fragment, so
        // they are in place when it is added.
        return when (position) {
            // Position 0 is the template shown first and the tab selected at start.
            0 -> NewGoodsSalePosterFrament().also {
                it.goodsList = goodsList
                it.shareQrResp = resultGoodsShareQrResp
            }

            1 -> OptimizationGoodsPosterFrament().also {
                it.goodsList = goodsList
                it.shareQrResp = resultGoodsShareQrResp
            }

            2 -> ShopManagerRecommendPosterFrament().also {
                it.goodsList = goodsList
                it.shareQrResp = resultGoodsShareQrResp
            }
            3 -> TodayRecommendPosterFrament().also {
                it.goodsList = goodsList
                it.shareQrResp = resultGoodsShareQrResp
            }
            4 -> WheekRecommendPosterFrament().also {
                it.goodsList = goodsList
                it.shareQrResp = resultGoodsShareQrResp
            }

            5 -> HotProductGoodsPosterFrament().also {
                it.goodsList = goodsList
                it.shareQrResp = resultGoodsShareQrResp
            }
            6 -> TopOneGoodsPosterFrament().also {
                it.goodsList = goodsList
                it.shareQrResp = resultGoodsShareQrResp
            }
            7 -> ClearanceSalePosterFrament().also {
                it.goodsList = goodsList
                it.shareQrResp = resultGoodsShareQrResp
            }
            8 -> TimeLimitGoodsPosterFrament().also {
                it.goodsList = goodsList
                it.shareQrResp = resultGoodsShareQrResp
            }
            // Position 9 matches the tenth and last entry in tabList.
            9 -> PopularSeriesPosterFrament().also {
                it.goodsList = goodsList
                it.shareQrResp = resultGoodsShareQrResp
            }
            else -> NewGoodsSalePosterFrament()
        }
    }
}
