/*
 * Binds one goods row of an order: thumbnail, name, a 1-based position, a deleted tip, an optional
 * remark, cost per unit, quantity and hand-built SKU rows. costAuthorized is read once when the
 * adapter is created, and every row then uses that value. shouldShowSkus drives both the SKU
 * container's visibility and whether rows are inflated, so the two always agree.
 */
package com.zenvidex.xstore.talrinor.home.ui.adapter

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.utils.DimenConstants
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.response.GoodsInfo
import com.zenvidex.xstore.talrinor.home.data.network.response.SkuInfo

import app.image.DefaultImages

/**
 * 商品列表Adapter
 */
class OrderGoodsListAdapter : BaseQuickAdapter<GoodsInfo, BaseViewHolder>(R.layout.s_item_order_goods_list_item) {


    //成本价
    val costAuthorized = AuthRepository.getAuthorizationElements(AuthorizationPages.StockOrderDetailPage.pageName)
        .hasAuthorization(AuthorizationPages.StockOrderDetailPage.Elements.cost)

    // 判断是否显示 SKU 数量列表
    private fun shouldShowSkus(skuInfos: List<SkuInfo>?): Boolean {
        // 检查 skuInfos 是否为 null 或空
        if (skuInfos.isNullOrEmpty()) {
            return false
        }

        // 检查是否有多个 SKU
        if (skuInfos.size != 1) {
            // Two or more SKUs show even with empty names; with exactly one, the name decides, so
            // one SKU named "" gives false.
            return true
        }

        // 检查唯一的 SKU 是否有名称
        return skuInfos[0].skuName.isNullOrEmpty().not()
    }

    /**
     * Row views are reused between items, so the containers are cleared and visibility is set both
     * ways below.
     */
    override fun convert(helper: BaseViewHolder, item: GoodsInfo) {

        val image = helper.getView<ImageView>(R.id.image)
        val deleteTips = helper.getView<TextView>(R.id.deleteTips)
        val goodsName = helper.getView<TextView>(R.id.goodsName)
        val inventoryStr = helper.getView<TextView>(R.id.inventoryStr)
        val unit = helper.getView<TextView>(R.id.unit)
        val goodsMount = helper.getView<TextView>(R.id.goodsMount)
        helper.getView<TextView>(R.id.remark)
        val skuListContainer = helper.getView<LinearLayout>(R.id.skuListContainer)
        val position = helper.getView<TextView>(R.id.tv_position)

        // layoutPosition is zero-based, so the first row reads "1".
        helper.setText(R.id.tv_position, "${helper.layoutPosition + 1}")
        deleteTips.setVisibleOrGone(item.goodsStatus == 1)

        image.loadImageWithOptions(
            item.thumb,
            DefaultImages.goodsPictureRes,
            true,
            out = DimenConstants.smallSize
        )
        goodsName.text = item.goodsName ?: ""

        // customNumber is written only while configChanged is true; otherwise this text is left as
        // it was.
        if (AppSettings.configChanged) {
            inventoryStr.text = item.customNumber
        }

        if (item.remark.isNullOrEmpty()) {
            helper.getView<TextView>(R.id.remark).setVisibleOrGone(false)
        } else {
            helper.getView<TextView>(R.id.remark).setVisibleOrGone(true)
            helper.getView<TextView>(R.id.remark).text = "备注：${item.remark}"
        }
        // Builds "<costPrice>/<unit>", using "个" when unitName is null, before
        // styleRelativeDecimal restyles it.
        unit.text = "${item.costPrice.doubleToPlainString()}/${item.unitName ?: "个"}".styleRelativeDecimal()

        // BaseViewHolder.setGone shows the view when the flag is true and makes it GONE otherwise,
        // so cost shows only with the permission.
        helper.setGone(R.id.unit, costAuthorized)

        goodsMount.text =
            "x ${item.num.doubleToPlainString()} ${item.unitName ?: "个"}"

        // 控制 SKU 数量列表的显示
        skuListContainer.setVisibleOrGone(shouldShowSkus(item.skuInfos))
        // Without this a reused row would keep the SKU rows of the item it showed before.
        skuListContainer.removeAllViews()

        // A single SKU with no name adds no rows, and the container above is hidden in that case.
        if (shouldShowSkus(item.skuInfos)) {
            // A null SKU name shows as empty text.
            item.skuInfos?.forEach { skuInfo ->
                val skuView = LayoutInflater.from(mContext).inflate(
                    R.layout.p_layout_item_sku_num, skuListContainer, false
                )
                val skuNameText = skuView.findViewById<TextView>(R.id.skuName)
                val numberText = skuView.findViewById<TextView>(R.id.number)
                skuNameText.text = skuInfo.skuName ?: ""
                numberText.text = skuInfo.num.toString().stringToPlainString()
                skuListContainer.addView(skuView)
            }
        }
    }


}
