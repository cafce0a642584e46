package com.kotlin.ordercenter.ui.cart.addcart

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.addDoubles
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.setEditNumber
import com.kotlin.base.ext.setViewVisible
import com.kotlin.base.ext.showToast
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.manager.PriceTypeManager
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setNumberText
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.goodscenter.data.protocol.event.AddCartEvent
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import com.kotlin.ordercenter.util.SkuStockChecker
import addcart.nav.AddCartView
import app.pda.PdaScanListener

@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment() , AddCartView, PdaScanListener {


    companion object {

        /**
         * The tag is the class's simple name, so every instance shares it.
         */
        fun getFragmentTag(): String = AddCartNewFragment::class.java.simpleName
    }

    /**  单商品 */
    private lateinit var layout_item_goods_add_cart_singe_spc_bottom: View
    /**  多规格 */
    private lateinit var layout_item_goods_add_cart_mulitspc_bottom: View

    @Volatile
    private var goodsDetail: GoodsDetailBean? = null

    /** 当前价格方案ID */
    private var priceTypeId: Long? = null
    private var selectedUnitId: Long? = null
    private var hasPriceChanged: Boolean = false

    private lateinit var Re_Header : ConstraintLayout
    private lateinit var priceUnit2: TextView
    private lateinit var customField2: TextView
    private lateinit var singleGoodsAmount: TextView
    private lateinit var closeButton: ImageButton
    private lateinit var new_price_edit: LimitEditText

    /** 商品种类数 */
    private lateinit var goodsKind : TextView
    /** 订货数 */
    private lateinit var optionCount: TextView
    /** 多规格商品总金额 */
    private lateinit var goodsAmount: TextView

    private lateinit var single_add_layout : View
    private lateinit var price_layout: View

    /** 价格列表以unitId_priceTypeId为标识 */
    private val priceBeanMap = LinkedHashMap<String, PriceBean>()


    /** 更新加购底部栏的商品信息 */
    private fun updateAddCartInfoView(event: AddCartEvent) {
        // Exactly one of the two bottom bars is visible, chosen by isMultSpc.
        layout_item_goods_add_cart_singe_spc_bottom.setViewVisible(!event.isMultSpc)
        layout_item_goods_add_cart_mulitspc_bottom.setViewVisible(event.isMultSpc)
        if (event.isMultSpc) {
            event.goodsAmount?.let { setPlainPriceText(goodsAmount, it) }
            event.goodsKind?.let { setNumberText(goodsKind, it) }
            event.optionCount?.let { setNumberText(optionCount, it) }
        } else {
            event.goodsAmount?.let {
                setPlainPriceText(singleGoodsAmount, it ) }
        }
    }

    /**
     * 从多个价格来源中，解析并确定当前商品的“最终应显示的价格”
     */
    private fun resolveCurrentPrice(): PriceBean? {

        // When the goods are already in the cart, the cart entry's price type and unit win over
        // the selected price scheme.
        if (goodsDetail?.goodsInCart?.number?.toDouble() != null) {
            setDefaultPriceTypeId(getGoodsDetail()?.goodsInCart!!.priceTypeId)
            // The cart entry has no price type. With a price required and no last price,
            // lastRefreshTime is used; otherwise tagName is parsed.
            if (getDefaultPriceTypeId() == null) {
                if (isNeedPrice()) {
                    if (getGoodsDetail()?.goodsInCart?.lastOrderInfo?.lastPrice == null) {
                        setDefaultPriceTypeId(BaseConstant.lastRefreshTime)
                    } else {
                        setDefaultPriceTypeId(BaseConstant.tagName?.toLongOrNull())
                    }
                } else {
                    setDefaultPriceTypeId(BaseConstant.tagName?.toLongOrNull())
                }
            }
            setCurrentUnitId(getGoodsDetail()?.goodsInCart!!.unitId)

            return PriceBean().apply {
                // When isChanged() is true, the default price bean replaces the cart's stored
                // price and unit.
                if (isChanged()) {
                    price = getGoodsDetail()?.defaultPriceBean?.price

                    unitName = getGoodsDetail()?.defaultPriceBean?.unitName
                    setCurrentUnitId(getGoodsDetail()?.defaultPriceBean?.unitId)
                } else {
                    // A cart entry without a price is shown as "0" rather than left empty.
                    if (getGoodsDetail()?.goodsInCart!!.price == null) {
                        price = "0"
                        unitName = getGoodsDetail()?.goodsInCart!!.unit?.unitName
                    } else {
                        price = getGoodsDetail()?.goodsInCart!!.price.stringToPlainString()
                        unitName = getGoodsDetail()?.goodsInCart!!.unit?.unitName
                    }
                }
            }
        } else {
            // hasPriceChanged is set only by the last-time-price branch of resolvePriceTypeId.
            // That method must run before this one for the last order price to be used here.
            if (hasPriceChanged) {
                val lastOrderInfo = goodsDetail?.goodsInCart?.lastOrderInfo
                if (lastOrderInfo != null) {
                    val lastUnit =
                        goodsDetail?.goodsUnit?.firstOrNull { it.unitId == lastOrderInfo.lastUnitId }
                    // The last ordered unit is no longer among goodsUnit. The price falls back to
                    // the unit whose conversionNumber is 1.0, priced with lastSmallPrice.
                    if (lastUnit == null) {
                        //获取最小计量单位
                        val mixUnit =
                            goodsDetail?.goodsUnit?.firstOrNull { it.conversionNumber == 1.0 }
                        val latestOrderInfo = goodsDetail?.goodsInCart?.lastOrderInfo
                        val lastTimePrice = latestOrderInfo?.lastPriceBean
                        lastTimePrice?.unitId = mixUnit?.unitId
                        selectedUnitId = mixUnit?.unitId
                        lastTimePrice?.price = latestOrderInfo?.lastSmallPrice
                        lastTimePrice?.unitName = mixUnit?.unitName
                        return lastTimePrice
                    }
                    selectedUnitId = lastOrderInfo.lastUnitId
                    return PriceBean().apply {
                        val scanBasePricePlain =
                            lastOrderInfo.lastPrice?.doubleToPlainString()
                                ?: "0"
                        price = scanBasePricePlain
                        unitName = lastOrderInfo.lastUnitName
                    }
                }
            }
            getDefaultUnitId()?.let { setCurrentUnitId(it) }
            // The key follows the unitId_priceTypeId form of priceBeanMap. A null priceTypeId
            // turns into the text "null" in the key, so the lookup then finds nothing and returns
            // null.
            var widthPriceCode:String = "${getUnitKey(selectedUnitId)}_$priceTypeId"

            return priceBeanMap[widthPriceCode]
        }
    }

    /**
     * 验证当前输入的商品价格是否低于允许销售的最低限价
     */
    private fun checkLowerPrice() {
        // 获取当前设置的最低销售限价策略类型
        val bean: PriceTypeBean? = PriceTypeManager.saleOrderLimitType
        val curLimitPriceTypeId: Long? = bean?.priceTypeId

        // 如果限价策略为“无限制”，则跳过检查；否则查找与当前单位和限价策略匹配的价格
        val priceBean = when {
            // The unlimited scheme gives no limit price, so no check is made.
            curLimitPriceTypeId == PriceTypeManager.unlimitedPriceId -> null
            // The cost price limit is looked up in the purchase price list, not the sale price
            // list.
            curLimitPriceTypeId == PriceTypeManager.costPriceId -> {
                goodsDetail?.mPurchasePriceList?.find { it.unitId == getCurrentUnitId() && it.priceTypeId == curLimitPriceTypeId }
            }

            else -> {//匹配当前单位+限价方案
                goodsDetail?.priceLists?.find { it.unitId == getCurrentUnitId() && it.priceTypeId == curLimitPriceTypeId }
            }
        }

        priceBean?.let {
            // 将用户输入的价格与限价比较
            if (new_price_edit.text.toString().parseDoubleOrZero() < it.price.parseDoubleOrZero()) {
                showTipDialog(
                    "售价低于商品的【销售限价】 ，不允许下单",
                    2, "", "我知道了", true
                )
            }
        }
    }

    /**
     * 适配小屏机型，调整头部布局间距
     */
    private fun adjustHeaderLayout() {
        val height = Resources.getSystem().displayMetrics.heightPixels
        // Only screens 1300 px tall or less are compacted. Each call divides the current values
        // again, so this must run once per inflated view. For example, a paddingTop of 60 becomes
        // 20, then 6.
        if (height > 1300) return
        //1. 动态调整 ConstraintLayout 的 paddingTop 和 paddingBottom
        Re_Header.apply {
            setPadding(
                paddingLeft,//原始左
                paddingTop/3,
                paddingRight,//原始右
                paddingBottom/2
            )
        }
        //2. 动态调整其他 View 的 topMargin
        price_layout.apply {
            (layoutParams as ViewGroup.MarginLayoutParams).let {
                it.topMargin = it.topMargin/2
                // Assigning layoutParams back requests a new layout, so the changed margin is
                // applied.
                layoutParams = it  // 重新赋值后更新布局
            }
        }
        single_add_layout.apply {
            (layoutParams as ViewGroup.MarginLayoutParams).let {
                it.topMargin =  it.topMargin/2
                layoutParams = it  // 重新赋值后更新布局
            }
        }
    }

    /**
     * 解析并确定当前应使用的价格类型ID [priceTypeId]
     * 流程概要（Pseudocode）：
     * 1. 判断当前是否为旅行客户：
     *    - 是：tagName 不为空时从 tagName 解析 -> 若有则使用，无则使用默认 priceTypeId。
     *    - 否：
     *        2. tagName 为空：
     *            - 使用默认 priceTypeId
     *        3. 存在 tagName：
     *              4. tagName = [${PurchasePriceType.LASTTIME_PRICE.priceTypeId}]：
     *                 - 标记 hasPriceChanged；
     *                 - 若存在上次下单价格：使用 tagName 解析出的值；
     *                 - 否则使用 lastRefreshTime，仍为空则使用默认
     *              5. 其他 tagName：
     *                 - 尝试将 tagName 转为 Long，有值则用，否则使用默认
     *
     *
     * @return 最终确定的价格类型 ID [Long?]，默认值也为空时返回 null
     */
    private fun resolvePriceTypeId(): Long? {
        val cartOrderClientInfo = CartOrderClientInfo()
        cartOrderClientInfo.cart_client_id = BaseConstant.selectedAlias
        // For traveler clients a null tagName keeps the earlier priceTypeId. The default applies
        // only when priceTypeId is still null, including when tagName is not numeric.
        return if (cartOrderClientInfo.isTravelerClient) {
            if (BaseConstant.tagName != null) {
                priceTypeId = BaseConstant.tagName?.toLongOrNull()
            }
            if (priceTypeId == null) {
                priceTypeId = getDefaultPriceTypeId()
            }
            priceTypeId
        } else {
            val tagName = BaseConstant.tagName
            when {
                tagName.isNullOrEmpty() -> {
                    priceTypeId = getDefaultPriceTypeId()
                    return getDefaultPriceTypeId()
                }

                tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString() -> {
                    var lastPrice = goodsDetail?.goodsInCart?.lastOrderInfo?.lastPrice
                    // This flag makes resolveCurrentPrice prefer the last order price.
                    hasPriceChanged = true
                    if (lastPrice != null) {
                        priceTypeId = tagName?.trim()?.toLongOrNull()
                    } else {
                        // With no last price, the scheme falls back to lastRefreshTime, then to
                        // the default.
                        priceTypeId = BaseConstant.lastRefreshTime
                        if (priceTypeId == null){
                            priceTypeId = getDefaultPriceTypeId()
                        }
                    }
                    return priceTypeId
                }

                else -> {//其他方案
                    priceTypeId = BaseConstant.tagName?.toLongOrNull()
                    if (priceTypeId == null){
                        priceTypeId = getDefaultPriceTypeId()
                    }
                    return priceTypeId

                }
            }
        }
    }
    private fun applyChangedNum(
        editText: EditText,
        changedNum: Double
    ) {
        // addDoubles may return null; the upper limit is then not checked.
        val targetNum = addDoubles(editText.text.toString().parseDoubleOrZero(), changedNum)
        if (targetNum != null) {
            // The limit is inclusive. 999999 + 1 reaches 1000000 and is rejected, leaving the
            // field unchanged.
            if (targetNum >= 1_000_000) {
                showToast("商品的订购数量不能超过1000000.0")
                return
            }
        }

        val orderType = BaseConstant.orderType
        if (orderType == OrderType.sales.key) {
            // Stock is checked only for sales orders and only when the quantity grows, so
            // decreases are always allowed.
            if (changedNum > 0 && SkuStockChecker.exceedsStock(convertNumberByUnit(targetNum?.toString()), getAvailableStockNumber())){
                showStockShortage()//超卖提示
                return
            }
        }

        editText.setEditNumber(targetNum)
    }

}
