/*
 * Models a goods row from an order record, read through Gson, and works out which unit and price
 * to preselect for it. The default unit is resolved first, and then the default price. A
 * last-price entry whose priceTypeId is -1 decides both the unit and the price. Otherwise,
 * purchase orders take a cost price built from purchasePrice and the unit's conversion, and other
 * orders match priceList by unit and price type. The results are cached in backing fields, and the
 * select* properties read through those caches.
 */
package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.formatPrice
import com.kotlin.base.ext.toDoubleOrZeroLegacy

import com.google.gson.annotations.SerializedName

data class OrderRecordGoods(
    val buyInfo: BuyInfoNew?,
    val customGoodsFields: List<String>?,
    val customNumber: String?,
    val goodsId: Long,
    val goodsName: String,
    val goodsStatus: Int,
    val inCart: Boolean,
    val isMultiAttr: Boolean,
    val stock: Double?,
    val inventoryStr: String?,
    val thumb: String,
    val goodsUnit: List<GoodsUnitBean>?,
    val version: Int,
    @SerializedName("price")
    val priceList: List<PriceBean>?,
    val purchasePrice: Double?,//进货价
    val lastPriceInfo: LastPriceInfo?,
    val lastPurchaseInfo: LastPurchaseInfo,
    val priceTypeId: Long?,//选中
    var availableStock: String? = null,
    var availableStockStr: String? = null
) {

    /**
     * Resolved on first read and cached; if resolution yields null, the field stays null and
     * resolution runs again on the next read.
     */
    var defaultPriceBean: PriceBean? = null
        get()  {
            if (field == null){
                field = initDefaultPriceBean()
            }
            return field
        }

    var defaultUnitBean:GoodsUnitBean? = null
        get() {
            if (field == null) {
                field = initDefaultUnitBean()
            }
            return field
        }

    var mPurchasePriceBean: PriceBean? = null
        get() {
            if (field == null){
                // Reads defaultUnitBean, so the unit is always resolved before the purchase price.
                field = generatePurchasePriceList().firstOrNull { it.unitId == defaultUnitBean?.unitId }
            }
            return field
        }

    private fun generatePurchasePriceList(): ArrayList<PriceBean> {
        val purChasePriceList  = ArrayList<PriceBean>()
        goodsUnit?.forEach {
            purChasePriceList.add(
                PriceBean().apply {
                    priceTypeId = PurchasePriceType.COST_PRICE.priceTypeId
                    // Missing values count as zero; for example, conversionNumber 12 and
                    // purchasePrice 2.5 give "30.0", which is then formatted to
                    // AppSettings.priceDecimal places.
                    price = ((it?.conversionNumber ?: 0.0).toString().toDoubleOrZeroLegacy()  * (this@OrderRecordGoods.purchasePrice ?: "0").toString().toDoubleOrZeroLegacy()).toString().
                    formatPrice(priceDecimal = AppSettings.priceDecimal)
                    unitId = it?.unitId
                    unitName = it?.unitName
                }
            )
        }
        return purChasePriceList
    }

    private fun initDefaultPriceBean(): PriceBean? {
        // A priceTypeId of -1 marks a last-price record, which is used as is instead of any
        // priceList entry.
        return if (lastPriceInfo != null&&lastPriceInfo.priceTypeId == -1L ){
            PriceBean().apply {
                price = lastPriceInfo.price.doubleToPlainString()
                priceTypeId = lastPriceInfo.priceTypeId
                unitId = lastPriceInfo.unitId
                unitName = lastPriceInfo.unitName
            }
        } else {
            if (OrderType.purchase.key == BaseConstant.orderType){
                mPurchasePriceBean
            } else {
                priceList?.find {
                    defaultUnitBean?.unitId == it.unitId && initShowPriceTypeId(it)
                }
            }
        }
    }

    private fun initDefaultUnitBean(): GoodsUnitBean? {
        return if (lastPriceInfo != null && lastPriceInfo.priceTypeId == -1L) {
            goodsUnit?.find { it.unitId == lastPriceInfo.unitId }
        } else goodsUnit?.find { BooleanStringType.getBoleanByNum(it.isDefault).value } ?: goodsUnit?.find { it.conversionNumber == 1.0 }
    }


    /**
     * When the row's priceTypeId is set and is not -1, it must equal the entry's type. When it is
     * null, the entry flagged as default is taken. When it is -1, the entry is compared with
     * BaseConstant.lastRefreshTime instead.
     */
    private fun initShowPriceTypeId(it:PriceBean): Boolean {
        return if (priceTypeId == null || priceTypeId != -1L) {
            if (priceTypeId != null) priceTypeId == it.priceTypeId else BooleanStringType.getBoleanByNum(it.isDefault).value
        } else {
            if (BaseConstant.lastRefreshTime != null) BaseConstant.lastRefreshTime == it.priceTypeId else BooleanStringType.getBoleanByNum(it.isDefault).value
        }
    }


    /**
     * True when nothing is in the cart, or when the cart's unit still matches a goods unit by id,
     * name and conversion.
     */
    fun isCartInGoodsNoChange(): Boolean {
        if (buyInfo?.itemId == null) {
            return true
        }
        val find = goodsUnit?.find { it.unitId == buyInfo.unitId &&
                it.unitName == buyInfo.unitName &&
                it.conversionNumber == buyInfo.conversionNumber}
        return  find != null
    }

    fun isUseLastPrice(): Boolean {
        return lastPriceInfo != null && lastPriceInfo.priceTypeId == -1L
    }

    /**
     * Setters store into the backing field, but getters always read from the resolved defaults, so
     * an assigned value is never returned.
     */
    var selectPriceTypeId: Long? = null
       get() = defaultPriceBean?.priceTypeId
       set(value) {field = value}
    var selectUnitId: Long? = null
       get() = defaultUnitBean?.unitId
       set(value) {field = value}
    var selectPrice: String? = "0"
       get() = defaultPriceBean?.price
       set(value) {field = value}
    var selectUnitName: String? = ""
       get() = defaultUnitBean?.unitName
       set(value) {field = value}

}
