/*
 * Binds each cart goods entry of an order into an item_order_goods_list_item row, filling the
 * thumbnail, the name, a slash-joined code line, the remark, a "price x quantity unit = amount"
 * line and, when present, a list of per-SKU quantities. Cost visibility is decided once, when the
 * adapter is created, and every call to convert reads it. Because rows are recycled, convert hides
 * the optional parts (remark, SKU container) and clears the SKU rows before showing them again
 * from the current item. hasSingleNamedSku decides both whether the SKU container is visible and
 * whether SKU rows are inflated.
 */
package com.kotlin.ordercenter.adapter

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.business.utils.formatAmount
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.multiplyStrings
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.styleUnitSpannable
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.utils.DimenConstants
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.ordercenter.R
import app.image.DefaultImages

class OrderGoodsListAdapter : BaseQuickAdapter<CartGoodsBean, BaseViewHolder>(R.layout.item_order_goods_list_item) {

    /**
     * Requires both the app setting and the cost element of the order-detail page's authorization.
     * It is a var, but changing it only affects rows bound afterwards.
     */
    var showCost = AppSettings.orderGoodsCost && AuthRepository.getAuthorizationElements(AuthorizationPages.OrderDetailPage.pageName).hasAuthorization(AuthorizationPages.OrderDetailPage.Elements.cost)

    override fun convert(helper: BaseViewHolder, item: CartGoodsBean) {
        helper.run {
            val image: ImageView
            val deleteTips:TextView
            val goodsName: TextView
            val inventoryStr: TextView
            val unit: TextView
            val tvCostPrice:TextView
            val remark: TextView
            val layoutTop:RelativeLayout
            val skuListContainer:LinearLayout
            val tvPosition:TextView
            itemView.run {
                image = findViewById(R.id.image)
                deleteTips=findViewById(R.id.deleteTips)
                goodsName = findViewById(R.id.goodsName)
                inventoryStr = findViewById(R.id.inventoryStr)
                unit = findViewById(R.id.unit)
                tvCostPrice = findViewById(R.id.tvCostPrice)
                remark = findViewById(R.id.remark)
                layoutTop = findViewById(R.id.layoutTop)
                skuListContainer = findViewById(R.id.skuListContainer)
                tvPosition = findViewById(R.id.tv_position)
            }

            // The text is written only when cost is shown, so a hidden row may keep old text that
            // is never seen.
            tvCostPrice.setVisibleOrGone(showCost)
            if (showCost) {
                setText(R.id.tvCostPrice, "成本价：" + (item.cost ?: "") + "，毛利：${item.grossProfit}")
            }
            // layoutPosition is zero-based, so the first row shows "1".
            setText(R.id.tv_position, (layoutPosition + 1).toString())
            // The delete tip shows only when goodsStatus is present and converts to 1; any other
            // value, or null, hides it.
            deleteTips.setVisibleOrGone(item.goodsStatus != null && (item.goodsStatus!!.toInt() == 1))
            image.loadImageWithOptions(item.thumb, DefaultImages.goodsPictureRes, true, out = DimenConstants.smallSize)
            goodsName.text = item.goodsName ?: ""
            // Starts from customNumber (empty if null) and appends each custom field whose value
            // is non-empty and whose display flag equals BooleanStringType.TRUE.number. With
            // customNumber "A01" and fields "red" (shown), "" and "L" (not displayed), the result
            // is "A01/red". With a null customNumber the first value gets no leading slash.
            inventoryStr.text = item.customNumber.let { it ?: "" }.run {
                var str = this
                item.customFields?.filterNot { it.value.isNullOrEmpty() || it.display != BooleanStringType.TRUE.number }?.forEach {
                    str += if (str.isEmpty()) "${it.value}" else "/${it.value}"
                }
                return@run str
            }
            // The remark is hidden first so a recycled row never keeps another item's remark; it
            // is shown only when buyInfo.remark is non-null.
            remark.setVisibleOrGone(false)
            item.buyInfo?.let { buyInfo ->
                buyInfo.remark?.let {
                    remark.setVisibleOrGone(true)
                    remark.text = "备注：${it}"
                }
            }
            // Falls back to "个" when the item has no unit name.
            val unitName = item.unitName.let { it ?: "个" }
            val price = item.buyInfo?.price ?: "0"
            // A missing price counts as "0". Both values are strings, and the product is passed
            // through formatAmount for display.
            val amount = price.multiplyStrings(item.buyInfo?.number)
            // The text reads, for example, "2.5 x 4 个 = " followed by the formatted amount, and
            // unitName is handed to styleUnitSpannable.
            unit.text = "$price x ${item.buyInfo?.number} $unitName = ${amount.toString().formatAmount()}".styleUnitSpannable(unitName)
            skuListContainer.setVisibleOrGone(hasSingleNamedSku(item.buyInfo))
            // Old SKU rows are removed every bind; otherwise recycled rows would pile up entries
            // from earlier items.
            skuListContainer.removeAllViews()
            if (hasSingleNamedSku(item.buyInfo)) {
                item.buyInfo?.numbers?.forEach {
                    // Inflated with attachToRoot false so the row gets the container's layout
                    // params and is then added once by addView.
                    val itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_sku_num, skuListContainer, false)
                    val tvSkuName = itemView.findViewById<TextView>(R.id.skuName)
                    val tvNumber = itemView.findViewById<TextView>(R.id.number)
                    tvSkuName.text = it.skuName.let { it } ?: ""
                    // A null number is shown as "0".
                    tvNumber.text = (it.number ?: "0").toString().stringToPlainString()
                    skuListContainer.addView(itemView)
                }
            }
        }
    }

    /**
     * Returns true when there is more than one entry, or exactly one entry with a non-empty
     * skuName. One unnamed entry gives false, and the container is then hidden.
     */
    private fun hasSingleNamedSku(buyInfo: BuyInfo?): Boolean {
        val numbers = buyInfo?.numbers
        return when {
            numbers.isNullOrEmpty() -> false
            numbers.size != 1 -> true
            else -> !numbers[0].skuName.isNullOrEmpty()
        }
    }

    companion object {
        const val TAG = "OrderGoodsListAdapter"
    }
}
