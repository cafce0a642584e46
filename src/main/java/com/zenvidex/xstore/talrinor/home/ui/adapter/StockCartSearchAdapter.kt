/*
 * Binds each goods item in the stock cart search list to a row showing its price, name and
 * picture; BaseQuickAdapter calls convert for each row it binds.
 */
package com.zenvidex.xstore.talrinor.home.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.stringToPlainString
import com.zenvidex.xstore.talrinor.R
import app.image.DefaultImages

class StockCartSearchAdapter : BaseQuickAdapter<GoodsDetailBean, BaseViewHolder>(R.layout.item_stock_cart_item){

    override fun convert(helper: BaseViewHolder, item: GoodsDetailBean) {
        // A null display price falls back to "0", so stringToPlainString always receives a string.
        helper.setText(R.id.tvCostPrice, (item.defaultShowPrice ?: "0").stringToPlainString())
        helper.setText(R.id.tvGoodsName, item.goodsName)
        val imageView: ImageView = helper.getView(R.id.imageView)
        imageView.loadImageWithOptions(item.picture, DefaultImages.goodsPictureRes, true)
    }
}
