/*
 * Fills one order-goods row from a cart item: position, deleted tip, thumbnail, name, a
 * slash-joined label, an optional remark, a quantity line and a per-SKU breakdown. The showCost
 * flag picks one of two quantity views for every row. In money mode the unit text shows price,
 * quantity and total; otherwise tvQuantity shows only the quantity. isSingleNamedSku decides both
 * whether the SKU container is visible and whether it is refilled with inflated rows.
 */
package com.kotlin.purchaseorder.adapter

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.image.DefaultImages
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.business.utils.formatPrice
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.multiplyStrings
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.styleUnitSpannable
import com.kotlin.base.utils.DimenConstants
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.purchaseorder.R

class OrderGoodsListAdapter :
    BaseQuickAdapter<CartGoodsBean, BaseViewHolder>(R.layout.p_item_order_goods_list_item) {
    /**
     * Read from the authorization repository when the adapter is created; because it is a var,
     * assigning it affects only rows bound afterwards.
     */
    var showCost: Boolean = AuthRepository.getAuthorizationElements(AuthorizationPages.OrderDetailPage.pageName)
        .hasAuthorization(AuthorizationPages.OrderDetailPage.Elements.cost)

    override fun convert(helper: BaseViewHolder, item: CartGoodsBean) {
        with(helper) {
            with(itemView) {
                val image = findViewById<ImageView>(R.id.image)
                val deleteTips = findViewById<TextView>(R.id.deleteTips)
                val goodsName = findViewById<TextView>(R.id.goodsName)
                val inventoryStr = findViewById<TextView>(R.id.inventoryStr)
                val unit = findViewById<TextView>(R.id.unit)
                val tvQuantity = findViewById<TextView>(R.id.tvQuantity)
                val remark = findViewById<TextView>(R.id.remark)
                val skuListContainer = findViewById<LinearLayout>(R.id.skuListContainer)
                val tvPosition = findViewById<TextView>(R.id.tv_position)
                // layoutPosition is zero-based, so the first row shows 1.
                setText(R.id.tv_position, "${layoutPosition + 1}")
                // Only a goodsStatus of exactly 1 shows the deleted tip; any other value hides it.
                deleteTips.setVisibleOrGone(item.goodsStatus == 1)
                image.loadImageWithOptions(
                    item.thumb,
                    DefaultImages.goodsPictureRes,
                    true,
                    out = DimenConstants.smallSize
                )
                goodsName.text = item.goodsName ?: ""
                //自定义字段信息
                var customNumberStr: String = item.customNumber?.run {
                    "$this"
                } ?: ""
                // Keeps only fields with a non-empty value whose display flag equals
                // BooleanStringType.TRUE.number. Example: customNumber 12 with displayed values
                // red and L gives "12/red/L". With no customNumber the first value gets no leading
                // slash, giving "red/L".
                val customFieldsStillUse = item.customFields?.filter {
                    !it.value.isNullOrEmpty() && it.display == BooleanStringType.TRUE.number
                }
                customFieldsStillUse?.forEach {
                    customNumberStr += (if (customNumberStr.isEmpty()) "" else "/") + it.value
                }
                inventoryStr.text = customNumberStr

                // Hidden first so a recycled view never keeps an earlier item's remark; it is
                // shown again only when buyInfo carries a non-null remark.
                remark.setVisibleOrGone(false)
                item.buyInfo?.remark?.also {
                    remark.setVisibleOrGone(true)
                    remark.text = "备注：$it"
                }
                // Falls back to 个 when the item has no unit name.
                val unitName = item.unitName ?: "个"
                if (showCost) {
                    //金额模式
                    val price = item.buyInfo?.price ?: "0"
                    // A missing price counts as "0" in both the product and the label.
                    val itemTotal = "$price".multiplyStrings(item.buyInfo?.number)
                    // Produces text such as "2.5 x 4 箱 = " followed by the formatted product of
                    // price and number. styleUnitSpannable receives the unit name used in the
                    // label.
                    unit.text = "$price x ${item.buyInfo?.number.toString() + " ${unitName} =" + " ${
                        itemTotal.toString().formatPrice()
                    }"}".styleUnitSpannable(unitName)
                    unit.setVisibleOrGone(true)
                    tvQuantity.setVisibleOrGone(false)
                } else {
                    //数量模式
                    setText(
                        R.id.tvQuantity,"x ${item.buyInfo?.number.toString() + " ${unitName}"}"
                    )
                    unit.setVisibleOrGone(false)
                    tvQuantity.setVisibleOrGone(true)
                }

                // Visibility and contents both depend on isSingleNamedSku, so a hidden container
                // is also left empty.
                skuListContainer.setVisibleOrGone(isSingleNamedSku(item.buyInfo))
                // Cleared on every bind because recycled holders would otherwise pile up SKU rows
                // from earlier items.
                skuListContainer.removeAllViews()
                if(isSingleNamedSku(item.buyInfo)){
                    item.buyInfo?.numbers?.forEach {
                        with(LayoutInflater.from(context)){
                            // Inflated with attachToRoot false and then added explicitly, so each
                            // SKU gets exactly one child view.
                            this.inflate(R.layout.p_layout_item_sku_num,skuListContainer,false).apply {
                                findViewById<TextView>(R.id.skuName).text = it.skuName ?: ""
                                // A missing SKU number is shown as 0.
                                findViewById<TextView>(R.id.number).text = (it.number ?: "0").toString().stringToPlainString()
                            }.also {
                                skuListContainer.addView(it)
                            }
                        }
                    }
                }
            }
        }
    }

    // True when there are several SKUs, or a single SKU that carries a name
    private fun isSingleNamedSku(buyInfo: BuyInfo?): Boolean {
        // A null buyInfo or an empty numbers list means no breakdown.
        if (buyInfo == null || buyInfo.numbers.isNullOrEmpty()) {
            return false
        }
        // One SKU with an empty name returns false, so the container is hidden; two SKUs return
        // true.
        return buyInfo.numbers!!.size != 1 || !buyInfo.numbers!![0].skuName.isNullOrEmpty()
    }
}
