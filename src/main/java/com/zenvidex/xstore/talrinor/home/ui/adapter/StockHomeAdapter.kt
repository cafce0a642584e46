/*
 * Binds each goods row of a stock list and reads the two public fields on every bind: showCost
 * decides whether the cost and money rows appear, and cartItems decides whether the in-cart marker
 * shows.
 */
package com.zenvidex.xstore.talrinor.home.ui.adapter

import android.widget.ImageView
import app.image.DefaultImages
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.utils.DimenConstants
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.response.GoodsBean
import com.zenvidex.xstore.talrinor.home.data.network.response.StockCartItem

class StockHomeAdapter : BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_stock_goods_list_item) {
    /**
     * Keyed by goods id. Replacing this map or changing showCost affects only rows bound
     * afterwards, because nothing here redraws rows that are already shown.
     */
    var cartItems: HashMap<Long, StockCartItem> = hashMapOf()
    var showCost = false
    override fun convert(helper: BaseViewHolder, item: GoodsBean) {
        val img: ImageView = helper.itemView.findViewById(R.id.imageView)
        helper.setGone(R.id.llytCost, showCost)
        helper.setGone(R.id.llytMoney, showCost)


        // Appends the name of the first unit whose conversionNumber is exactly 1.0, or nothing if
        // there is none; stock "12" with such a unit "box" shows "12box".
        helper.setText(R.id.tvStockAmount, item.stock + (item.goodsUnit?.filter { it.conversionNumber == 1.0 }?.firstOrNull()?.unitName?:""))
        // A leading minus sign picks the first colour; inventoryStr below uses the same test.
        if (item.stock.startsWith("-")) {
            helper.setTextColor(R.id.tvStockAmount, mContext.resources.getColor(R.color.theme_color_text_FFF40000))
        } else {
            helper.setTextColor(R.id.tvStockAmount, mContext.resources.getColor(R.color.theme_color_text_vice_99))
        }

        helper.setText(R.id.tvCost, item.purchasePrice)
        helper.setText(R.id.tvGoodsName, item.goodsName)
        helper.setText(R.id.tvMoney, item.totalCostPrice)


        helper.setText(R.id.tvAssistantAmount, item.inventoryStr)
        if (item.inventoryStr.startsWith("-")) {
            helper.setTextColor(R.id.tvAssistantAmount, mContext.resources.getColor(R.color.theme_color_text_FFF40000))
        } else {
            helper.setTextColor(R.id.tvAssistantAmount, mContext.resources.getColor(R.color.theme_color_text_vice_99))
        }
        img.loadImageWithOptions(item.resource?.path ?: "", DefaultImages.goodsPictureRes, true, out = DimenConstants.smallSize)
        // setVisible hides with INVISIBLE, so the marker keeps its space whether or not the id,
        // converted to Long, is in cartItems.
        helper.setVisible(R.id.imgViewInCart, cartItems[item.goodsId.toLong()] != null)

    }
}
