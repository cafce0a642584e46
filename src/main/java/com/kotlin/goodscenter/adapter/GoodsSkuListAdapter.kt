/*
 * Shows each GoodsSkuItem's name and stock text in a row. An arrow is shown on every row or on
 * none, depending on hasAuthorization.
 */
package com.kotlin.goodscenter.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.GoodsSkuItem
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.goodscenter.R

class GoodsSkuListAdapter(var hasAuthorization: Boolean = false) :
    BaseQuickAdapter<GoodsSkuItem, BaseViewHolder>(R.layout.layout_item_goods_sku_list) {

    override fun convert(helper: BaseViewHolder, item: GoodsSkuItem?) {
        val itemView = helper.itemView
        val textView: TextView = itemView.findViewById(R.id.tvSkuName)

        val tvStock: TextView = itemView.findViewById(R.id.skuInventoryString)
        val arrowsMore: TextView = itemView.findViewById(R.id.arrowsMore)

        // Kotlin's toString on a null value gives the text "null", so a missing item or field
        // shows that word.
        textView.text = (item?.skuNametring).toString()
        tvStock.text = item?.skuInventoryString.toString()
        // hasAuthorization is read at bind time, so changing it only affects rows bound
        // afterwards.
        arrowsMore.setVisibleOrGone(hasAuthorization)
    }

}
