/*
 * Binds goods rows for ordering from past order records. Each row shows the picture, name,
 * identifiers, last purchase summary, cart mark, price, status and stock, and the add and minus
 * images are reported as child clicks. The caller supplies buyInfoMap, keyed by goods id as a
 * string, along with the priceVisible flag, and convert reads them on every bind. Cart quantities
 * are given in a chosen unit; they are converted to base units through findConversionNumber and
 * toBaseUnitNumber before isStockEnough and isOverStock compare them with stock.
 */
package com.kotlin.goodscenter.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.detail.OrderRecordGoods
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.loadImage
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.manager.InventorySettingManager
import com.kotlin.base.utils.DimenConstants
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R
import app.image.DefaultImages

class OrderRecordRvAdapter(layoutId: Int = R.layout.item_rv_goods_order_record) :
    BaseQuickAdapter<OrderRecordGoods, BaseViewHolder>(layoutId) {
    /**
     * Read once when the adapter is built, so this instance does not see a later change to the
     * global order type.
     */
    val orderType = BaseConstant.orderType
    /**
     * A null map means no cart entries, so every row is bound as not in the cart.
     */
    var buyInfoMap: HashMap<String, BuyInfo>? = null
    var selectable: Boolean = false
    var layoutId = layoutId
    var priceVisible = true
    /**
     * Cost figures are hidden only for purchase orders when the user lacks the cost element on the
     * goods list page. This value is computed once, at construction.
     */
    var showCost = AuthorizationRepository.hasElementAuthorization(
        AuthorizationPages.GoodsListPage.pageName,
        AuthorizationPages.GoodsListPage.Elements.cost
    )
            || orderType != OrderType.purchase.key

    /**
     * Uses the cart entry's unit when it has a unit id; otherwise it uses the goods unit whose
     * isDefault equals the TRUE code. It returns null when neither exists, and toBaseUnitNumber
     * then uses 1.
     */
    private fun findConversionNumber(item: OrderRecordGoods, buyInfo: BuyInfo?): Double? {
        val conversionNumber = if (buyInfo?.unit?.unitId != null) {
            buyInfo?.unit?.conversionNumber
        } else {
            item.goodsUnit?.firstOrNull {
                it.isDefault == BooleanStringType.TRUE.number
            }?.conversionNumber
        }
        return conversionNumber
    }
    override fun convert(helper: BaseViewHolder, item: OrderRecordGoods) {
        // Registers the add and minus images so the adapter's child-click listener receives taps
        // on them.
        helper.addOnClickListener(R.id.imgViewAdd, R.id.imgViewMinus)
        val imgViewGoodsPicture = helper.getView<ImageView>(R.id.imgViewGoodsPicture)
        imgViewGoodsPicture.loadImageWithOptions(
            url = item.thumb,
            defaultRes = DefaultImages.goodsPictureRes,
            ifRoundCorner = true,
            out = DimenConstants.smallSize
        )
        //根据商品id在map中获取选择的数量
        val buyInfo = buyInfoMap?.get(item.goodsId.toString())
        helper.setText(R.id.tvName, item.goodsName)
        //自定义商品标识
        var goodsItemNo = ""
        // The custom number is included only when continuous scanning is on. Every custom field is
        // then added after a slash, including empty ones, so a single empty field gives "/", which
        // is shown as blank.
        if (item.customNumber != null){
            if (AppSettings.continuousSweepCode){
                goodsItemNo += "${item.customNumber}"
            }
        }
        item.customGoodsFields?.forEach {
            goodsItemNo += "/$it"
        }
        if (goodsItemNo == "/" || goodsItemNo.isEmpty()){
            helper.setText(R.id.tvGoodsItemNo,"")
        }else{
            helper.setText(R.id.tvGoodsItemNo,goodsItemNo)
        }
        // With cost visible, the line shows the order time, the price, " x ", the quantity and the
        // unit name. Without cost, the price is left out.
        helper.setText(
            R.id.tvLastOrderTimeAndUnit,
            if (showCost) "上次：${item.lastPurchaseInfo.orderTime}，${item.lastPurchaseInfo.price.doubleToPlainString()} x ${item.lastPurchaseInfo.number.doubleToPlainString()}${item.lastPurchaseInfo.unitName}"
            else "上次：${item.lastPurchaseInfo.orderTime}，${item.lastPurchaseInfo.number.doubleToPlainString()}${item.lastPurchaseInfo.unitName}"
        )
        val tvLastOrderQuantityAndMoney = helper.getView<TextView>(R.id.tvLastOrderQuantityAndMoney)
        val text =
            if (showCost) {
                "总量：${item.lastPurchaseInfo.orderBaseUnitNumbers.doubleToPlainString()}，总额：${item.lastPurchaseInfo.orderAmount.doubleToPlainString()}"
            } else {
                "总量：${item.lastPurchaseInfo.orderBaseUnitNumbers.doubleToPlainString()}"
            }
        // The safe call leaves the text unset when the view is absent from the layout.
        tvLastOrderQuantityAndMoney?.text = text
        //判断是否在购物车选择中
        helper.setVisible(R.id.imgViewInCart, buyInfo != null)
        // When billing with negative stock is blocked, the add button is dimmed and disabled once
        // the cart amount in base units reaches available stock. For example, 2 cartons of 12
        // against 24 available gives 24 >= 24, so add is disabled. Every branch sets alpha and
        // isEnabled because recycled rows may carry the disabled state.
        if (AppSettings.negativeStockCanNotBilling) {
            val goodsNumber = toBaseUnitNumber(buyInfo?.number.parseDoubleOrZero(), item, buyInfo)
            if (isStockEnough(goodsNumber, item.availableStock.parseDoubleOrZero())) {
                helper.getView<ImageView>(R.id.imgViewAdd).apply {
                    alpha = 0.3f
                    isEnabled = false
                }
            } else {
                helper.getView<ImageView>(R.id.imgViewAdd).apply {
                    alpha = 1.0f
                    isEnabled = true
                }
            }
        } else {
            helper.getView<ImageView>(R.id.imgViewAdd).apply {
                alpha = 1.0f
                isEnabled = true
            }
        }
        // An empty quantity is shown when the goods is not in the cart.
        helper.setText(R.id.tvQuantity, buyInfo?.number?.stringToPlainString() ?: "")

        if (priceVisible) {
            helper.setVisible(R.id.layoutPriceAndQuantity, true)//显示选择数量以及价格
            val price: String?
            val unitName: String?
            if (buyInfo != null) {
                helper.setGone(R.id.imgViewLastPrice, false)//如果购物车已经添加商品，则不展示
                price = buyInfo.price.stringToPlainString()
                unitName = buyInfo.unit?.unitName
            } else if (item.isUseLastPrice()) {
                helper.setGone(R.id.imgViewLastPrice, true)//使用该价格后会有商品价格变动标志
                price = item.selectPrice.stringToPlainString()
                unitName = item.selectUnitName
            } else {
                helper.setGone(R.id.imgViewLastPrice, false)
                price = item.selectPrice.stringToPlainString()
                unitName = item.selectUnitName
            }
            helper.setText(R.id.tvPrice, "$price/$unitName".styleRelativeDecimal())

        } else {
            helper.setGone(R.id.layoutPriceAndQuantity, false)//隐藏选择数量以及价格
        }
        //设置商品状态
        when (item.goodsStatus) {
            1 -> {
                if (item.isCartInGoodsNoChange()) {
                    helper.setVisible(R.id.tvGoodsStatus, false)
                } else {
                    helper.setVisible(R.id.tvGoodsStatus, true)
                    helper.setText(R.id.tvGoodsStatus, "资料有变更")
                }
            }
            2 -> {
                helper.setVisible(R.id.tvGoodsStatus, true)
                helper.setText(R.id.tvGoodsStatus, "商品已删除")
            }
            3 -> {
                helper.setVisible(R.id.tvGoodsStatus, true)
                helper.setText(R.id.tvGoodsStatus, "商品已下架")
            }
        }

        val inventoryStr = helper.getView<TextView>(R.id.inventoryStr)
        // Stock at or below zero turns the stock and quantity text red. The quantity also turns
        // red when the cart amount in base units exceeds the stock; for example, 3 boxes of 10
        // against a stock of 25 gives 30 > 25.
        if (item.stock != null) {
            inventoryStr?.visibility = View.VISIBLE

            item.inventoryStr?.run {
                helper.setText(R.id.inventoryStr, "实际:${this}")
            }

            if ((item.stock ?: 0.0) <= 0.0) {
                helper.setTextColor(R.id.inventoryStr, mContext.resources.getColor(R.color.theme_color_text_FFF40000))
                helper.setTextColor(R.id.tvQuantity, mContext.resources.getColor(R.color.theme_color_text_FFF40000))
            } else {
                helper.setTextColor(
                    R.id.inventoryStr,
                    mContext.resources.getColor(R.color.theme_color_text_vice_99)
                )
                helper.setTextColor(R.id.tvQuantity, mContext.resources.getColor(R.color.theme_color_text_level_3_66))
            }
            if (buyInfo != null && isOverStock(
                    item.stock ?: 0.0,
                    buyInfo?.number.parseDoubleOrZero(),
                    item,
                    buyInfo
                )
            ) {
                helper.setTextColor(R.id.tvQuantity, mContext.resources.getColor(R.color.theme_color_text_FFF40000))
            }
        } else {
            inventoryStr?.visibility = View.GONE
        }
        // 判断是否开启了展示当前可销售库存
        val tvAvailableInventory = helper.itemView.findViewById<TextView>(R.id.tvAvailableInventory)
        tvAvailableInventory?.setVisibleOrGone(InventorySettingManager.isInventoryDisplayEnabled())
        if (InventorySettingManager.isInventoryDisplayEnabled()) {
            // A null availableStock counts as 0, which makes the label red.
            val availableStock = item.availableStock?.let { it.parseDoubleOrZero() } ?: 0.0
            if (item.availableStockStr != null) {
                tvAvailableInventory?.text = "可售:${item.availableStockStr}"
                if (availableStock <= 0.0) {
                    helper.setTextColor(
                        R.id.tvAvailableInventory,
                        mContext.resources.getColor(R.color.theme_color_text_FFF40000)
                    )
                    helper.setTextColor(R.id.tvQuantity, mContext.resources.getColor(R.color.theme_color_text_FFF40000))
                } else {
                    helper.setTextColor(
                        R.id.tvAvailableInventory,
                        mContext.resources.getColor(R.color.theme_color_text_vice_99)
                    )
                    helper.setTextColor(R.id.tvQuantity, mContext.resources.getColor(R.color.theme_color_text_level_3_66))
                }
                if (buyInfo != null && isOverStock(
                        availableStock,
                        buyInfo?.number.parseDoubleOrZero(),
                        item,
                        buyInfo
                    )
                ) {
                    helper.setTextColor(R.id.tvQuantity, mContext.resources.getColor(R.color.theme_color_text_FFF40000))
                }
            }
        }
    }

    /**
     * 是否下单超出可销售库存
     */
    private fun isOverStock(
        maxStock: Double,
        value: Double,
        item: OrderRecordGoods,
        buyInfo: BuyInfo?
    ): Boolean {
        // 将下单的商品单位量 -> 基本单位量
        val orderBaseUnitNumber = toBaseUnitNumber(value, item, buyInfo)
        // The comparison is strict, so ordering exactly the available amount is not counted as
        // over stock.
        return orderBaseUnitNumber > maxStock
    }

    /**
     * 下单的基本单位量是否已达到可售库存
     */
    fun isStockEnough(numberWithUnit: Double?, availableStock: Double?): Boolean {
        // Null values count as 0. A negative amount always returns false, while zero against zero
        // stock returns true and so disables adding.
        return (numberWithUnit?:0.0) >= 0.0 && (numberWithUnit?:0.0) >= (availableStock?:0.0)
    }


    /**
     * 将下单的单位量转为基本单位量
     */
    private fun toBaseUnitNumber(
        number: Double,
        item: OrderRecordGoods,
        buyInfo: BuyInfo?
    ): Double {
        // A missing factor defaults to 1, so the number is taken as already in base units. For
        // example, 3 at a factor of 12 gives 36.
        val conversionNumber = this.findConversionNumber(item,buyInfo) ?: 1.0
        return number * conversionNumber
    }
}
