/*
 * Holds one recently bought product and works out which price, unit and item id to use when adding
 * it to the cart. Cart data in buyInfo comes first, then the last order's data when
 * isShowLastPrice allows it, and last the product's own fields. It also keeps an adding-to-cart
 * flag and a cached check of whether the cart unit still matches one of unitList's units.
 */
package com.kotlin.base.data.protocol.order

import android.text.TextUtils
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.utils.BooleanStringType
import java.io.Serializable

data class RecentGoodsBean(
    var buyInfo: BuyInfo? = null,
    var goodsId: Long? = null,
    var goodsName: String? = null,
    var inCart: Boolean = false,
    var isMulti: Boolean = false,
    var latestOrderTime: String? = null,
    var orderNumber: Long? = null,
    var price: String? = null,
    var thumb: String? = null,
    var unitId: Long? = null,
    var unitName: String? = null,
    var unitList: MutableList<RecentGoodsUnit>? = null,
    var inventoryStr: String? = null,
    var stock: String? = null

) : Serializable {
    private var itemId: String? = null
    private var isAddCartIng: Boolean = false
    private var isCartInGoodsNoChange: Boolean? = true

    /**
     * Gives null when tagName is null or not a number.
     */
    fun getAddCartPriceTypeId(): Long? =
        BaseConstant.tagName?.toLongOrNull()

    //以购物车价格为准
    fun getAddCartPrice(): String? {
        return when {
            // A non-empty cart price wins. Otherwise the last order price is used, with a missing
            // lastPrice shown as "0". Otherwise the product's own price is used.
            isShowCartPrice() -> buyInfo?.price

            isShowLastPrice() -> buyInfo?.lastOrderInfo?.lastPrice.run {
                if (this == null) "0"
                else this.toString()
            }
            else -> price
        }
    }

    //以购物车价格单位为准
    fun getAddCartUnitId(): Long? {
        return when {
            // A cart unit id wins even when no cart price is set.
            buyInfo?.unit?.unitId != null -> buyInfo?.unit?.unitId
            isShowLastPrice() -> buyInfo?.lastOrderInfo?.lastUnitId
            else -> unitId
        }
    }

    //以购物车价格单位为准
    fun getAddCartUnitName(): String? {
        return when {
            // Unlike the id, the cart name must be non-empty. The fallbacks give "" instead of
            // null.
            buyInfo?.unit?.unitName.isNullOrEmpty().not() -> buyInfo?.unit?.unitName
            isShowLastPrice() -> buyInfo?.lastOrderInfo?.lastUnitName ?:""
            else -> unitName ?:""
        }
    }

    fun getItemId(): String? {
        // A non-empty itemId on buyInfo wins over the local field.
        return buyInfo?.let {
            if (TextUtils.isEmpty(it.itemId).not()) it.itemId
            else itemId
        } ?: itemId
    }

    /**
     * Keeps the local field and buyInfo in step, creating a BuyInfo if there is none. It clears
     * the adding flag and sets the cached match to null.
     */
    fun setItemId(itemId: String?) {
        this.itemId = itemId
        if (buyInfo == null) {
            buyInfo = BuyInfo(itemId)
        } else {
            buyInfo?.itemId = itemId
        }
        isAddCartIng = false
        isCartInGoodsNoChange = null
    }

    fun isAddCartIng(): Boolean {
        return isAddCartIng
    }

    fun setAddCartIng(isAddCartIng: Boolean) {
        this.isAddCartIng = isAddCartIng
    }

    fun isCartInGoodsNoChange(): Boolean? {
        // Recomputed on every call, so a value stored through the setter lasts only until the next
        // call.
        isCartInGoodsNoChange = queryCartInGoodsNoChange()
        return isCartInGoodsNoChange
    }

    /**
     * 未加入购物车时为 true，否则判断购物车中的单位是否与单位列表中的某一项一致
     */
    protected fun queryCartInGoodsNoChange(): Boolean {
        val cartUnit = buyInfo?.unit
        // With an item id but a null unitList, the result is false.
        return if (getItemId() == null)
            true
        else
            unitList?.any { recentUnit ->
                recentUnit.unitId == cartUnit?.unitId && recentUnit.unitName == cartUnit?.unitName && recentUnit.conversionNumber == cartUnit?.conversionNumber
            }?: false
    }

    fun setCartInGoodsNoChange(cartInGoodsNoChange: Boolean?) {
        isCartInGoodsNoChange = cartInGoodsNoChange
    }

    data class RecentGoodsUnit(
        var conversionNumber: Double? = null,
        var isDefault: Int? = BooleanStringType.NONE.number,
        var unitId: Long? = null,
        var unitName: String? = null
    ) : Serializable

    /**
     * Copies the four values into a new RecentGoodsUnit.
     */
    fun RecentGoodsUnit.copyDeep(): RecentGoodsUnit {
        return RecentGoodsUnit().apply {
            conversionNumber = this@copyDeep.conversionNumber
            isDefault = this@copyDeep.isDefault
            unitId = this@copyDeep.unitId
            unitName = this@copyDeep.unitName
        }
    }

    /**
     * 购物车中的价格是否显示
     */
    fun isShowCartPrice(): Boolean {
        return buyInfo?.price.isNullOrEmpty().not()
    }

    /**
     * 上次采购的价格是否显示
     */
    fun isShowLastPrice(): Boolean {
        // tagName must survive a round trip through Long. For example, "12" passes but "012" fails
        // because it becomes "12". Last order info must also exist.
        return getAddCartPriceTypeId()?.toString() == BaseConstant.tagName && buyInfo?.lastOrderInfo != null
    }
}
