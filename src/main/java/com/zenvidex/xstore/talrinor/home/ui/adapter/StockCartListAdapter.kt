/*
 * Binds each goods row with its name, picture, stock, price, custom fields and sale state, plus a
 * quantity stepper that sends cart changes out through `listener`. `convert` looks up the row's
 * cart state in `cartInfo.infoMap` by goodsId and stores it on the bean as `buyInfo`, then hands
 * the row to `bindAddSubView`. The stepper's minus and plus callbacks go through `saveGoods`,
 * which builds a `SaveGoodsReq` and calls `listener.onAddToCart`. Stock checks turn the entered
 * quantity into base units with the unit conversion factor before comparing it to `stock`. The
 * mutable constructor properties, `listener` and `bizType` are read at bind or click time, so
 * callers set them before rows are bound.
 */
package com.zenvidex.xstore.talrinor.home.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.goods.listener.GoodsItemListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.utils.DimenConstants
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.business.utils.parseDoubleOrZero
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import app.image.DefaultImages

/**
 * 商品列表适配器 加购 减购
 */
open class StockCartListAdapter(
    var showCartInfo: Boolean = true,
    var cartInfo: GoodsListInCartRes? = GoodsListInCartRes(HashMap()),
    var hasAuthorization: Boolean = true,
    var onNoAuthorization: () -> Unit = {},
    var layoutId: Int = R.layout.s_item_goods_list_item,
    data: MutableList<GoodsDetailBean> = ArrayList()
) : BaseQuickAdapter<GoodsDetailBean, BaseViewHolder>(layoutId, data) {

    // Receives row clicks, disabled-stepper clicks and cart save requests; when it is null, those
    // events are dropped.
    var listener: GoodsItemListener? = null
    // Read once when the adapter is built, so a later change to the cost permission takes effect
    // only in a new adapter; it controls whether the price view is shown.
    val costAuthorized: Boolean = AuthRepository.getAuthorizationElements(
        AuthorizationPages.GoodsListPage.pageName
    ).hasAuthorization(AuthorizationPages.GoodsListPage.Elements.cost)
    // Sent as `cartType` in every `SaveGoodsReq`; stays -1 unless the caller assigns it.
    var bizType: Int = -1

    /**
     * 加购数量是否超过库存（按基准数量比较）
     */
    private fun exceedsStock(stock: String?, currentNum: Double, item: GoodsDetailBean): Boolean {
        // A null or unparsable stock counts as 0, so any positive base quantity exceeds it.
        val stockNum = stock.parseDoubleOrZero()
        // Example: stock "10", quantity 3, factor 4 gives 12 > 10, so this returns true; with
        // factor 2 it gives 6 and returns false.
        val baseNum = convertToBaseNumber(currentNum, item)
        return baseNum > stockNum
    }

    /**
     * 数量转基准数量：currentNum × 转换系数
     * @param goodsBean 商品对象（换算比可以从这里取）
     */
    private fun convertToBaseNumber(
        number: Double,
        goodsBean: GoodsDetailBean?
    ): Double {
        // When there is no bean or no factor is found, the factor is 1.0 and the quantity is
        // compared as is.
        return number.times(
            goodsBean?.let { findConversionNumber(it) } ?: 1.0
        )
    }

    /**
     * 通过商品对象和单位来找到匹配的换算系数
     */
    private fun findConversionNumber(goodsBean: GoodsDetailBean): Double? {
        // 先看购买单位的换算比
        goodsBean.buyInfo?.let { buyInfo ->
            buyInfo.unit?.let {
                // When the buy unit is set, its factor is returned even if that factor is null;
                // the default unit is then not consulted, and the caller falls back to 1.0.
                return buyInfo.unit?.conversionNumber
            }
        }

        // 再从默认单位找换算比
        return goodsBean.goodsUnit?.find {
            // Used only when `buyInfo` or its unit is null; if no unit is flagged default, the
            // result is null.
            it.isDefault == BooleanStringType.TRUE.number
        }?.conversionNumber
    }

    // Runs once per bound row, so every view state set here must be reset in both branches, or a
    // recycled view keeps a previous row's colour, text or visibility.
    override fun convert(helper: BaseViewHolder, goodsDetail: GoodsDetailBean) {

        val mImgPicture: ImageView = helper.itemView.findViewById(R.id.picture)
        val mImageViewChecked: TextView = helper.itemView.findViewById(R.id.itemCheckout)
        val mOnSale: TextView = helper.itemView.findViewById(R.id.onSale)
        helper.itemView.findViewById<RelativeLayout>(R.id.image)
        val mTextViewInventory: TextView = helper.itemView.findViewById(R.id.goodsName)
        val mCustomNumber: TextView = helper.itemView.findViewById(R.id.customNumber)
        val mTextViewPrice: TextView = helper.itemView.findViewById(R.id.unit)
        val mInventoryStr: TextView = helper.itemView.findViewById(R.id.inventoryStr)
        helper.itemView.findViewById<RelativeLayout>(R.id.rl_unit)
        val mAddSubUtilView: AddSubUtilView = helper.itemView.findViewById(R.id.add_sub)
        val mImageViewInCart: ImageView = helper.itemView.findViewById(R.id.iamge_InCart)
        helper.itemView.findViewById<View>(R.id.item_spilt)
        // Goods missing from the cart map get an empty `BuyInfo`, so later reads of `buyInfo`
        // never meet null here.
        val buyInfo: BuyInfo = cartInfo?.infoMap?.get(goodsDetail.goodsId?.toString()) ?: BuyInfo()
        // Must happen before the stock check and the stepper binding, because
        // `findConversionNumber`, the price line and `saveGoods` all read `buyInfo` from the bean.
        goodsDetail.buyInfo = buyInfo

        goodsDetail.goodsName?.let { mTextViewInventory.text = it }
        // A null or unparsable stock becomes 0.0, which shows the inventory in red.
        val goodsStock = (goodsDetail.stock?.parseDoubleOrZero() ?: 0.0)

        // All stock colouring happens only when `inventoryStr` is present; otherwise the views
        // keep whatever colours they had before.
        goodsDetail.inventoryStr?.let {
            mInventoryStr.text = "库存:${goodsDetail.inventoryStr}"
            if (goodsStock <= 0) {
                mInventoryStr.setTextColor(
                    mContext.resources.getColor(com.kotlin.goodscenter.R.color.theme_color_text_FFF40000)
                )
                mAddSubUtilView.setInputTextColor(
                    mContext.resources.getColor(com.kotlin.goodscenter.R.color.theme_color_text_FFF40000)
                )
            } else {
                mInventoryStr.setTextColor(mContext.resources.getColor(com.kotlin.goodscenter.R.color.theme_color_text_vice_99))
                mAddSubUtilView.setInputTextColor(mContext.resources.getColor(com.kotlin.goodscenter.R.color.color_100000))
            }
            // Runs after the stock-based colouring so that a cart quantity above stock turns the
            // input red even when stock is positive.
            if (goodsDetail.buyInfo?.showCartNum != null && exceedsStock(
                    goodsDetail.stock,
                    goodsDetail.buyInfo?.showCartNum!!,
                    goodsDetail
                )
            ) {
                mAddSubUtilView.setInputTextColor(mContext.resources.getColor(com.kotlin.goodscenter.R.color.theme_color_text_FFF40000))
            }
        }
        var customNumber = ""
        goodsDetail.customNumber?.let {
            // The custom number is shown only when AppSettings.configChanged is set. Each
            // displayed non-empty field is appended after a "/", so "A1" with field "red" gives
            // "A1/red".
            if (AppSettings.configChanged) {
                customNumber = "$it"
            }
        }
        // Only fields flagged for display and holding a value are appended.
        goodsDetail.customFields?.filter {
            it.display == BooleanStringType.TRUE.number
        }?.filterNot {
            it.value.isNullOrEmpty()
        }?.forEach {
            customNumber = if (customNumber.isEmpty()) "${it.value}" else "$customNumber/${it.value}"
        }
        // An empty result clears the text, so a recycled row does not show the previous goods'
        // number.
        if (customNumber != "/" && customNumber.isNotEmpty()) {
            mCustomNumber.text = customNumber
        } else {
            mCustomNumber.text = ""
        }
        // Goods without an itemId show the default price and unit; otherwise the cart's price and
        // unit name are shown. A missing price is shown as "0".
        if (goodsDetail.itemId.isNullOrEmpty()) {
            mTextViewPrice.text =
                "${(goodsDetail.defaultShowPrice ?: "0")
                    .stringToPlainString()}/${goodsDetail.defaultShowUnit}".styleRelativeDecimal()
        } else {
            mTextViewPrice.text = "${(goodsDetail.buyInfo?.price
                ?: "0").stringToPlainString()}/${goodsDetail.buyInfo?.unit?.unitName}".styleRelativeDecimal()
        }

        helper.setVisible(R.id.unit, costAuthorized) //无权限情况不显示价格
        mImgPicture.loadImageWithOptions(
            goodsDetail.picture, DefaultImages.goodsPictureRes,
            ifRoundCorner = true,
            out = DimenConstants.smallSize
        )
        // It is hidden first and then shown for goods not on sale; the check below overrides the
        // text and forces it visible when the cart data has changed, so the later message wins.
        mOnSale.setVisibleOrGone(isVisible = false)
        mOnSale.text = "商城已下架"
        mOnSale.setVisibleOrGone(isVisible = !goodsDetail.isOnSale())
        // Applies only when the flag is explicitly false and cart info is shown; a null flag
        // leaves the on-sale state as set above.
        if (goodsDetail.isCartInGoodsNoChange != null && !goodsDetail.isCartInGoodsNoChange!! && showCartInfo) {
            mOnSale.text = "资料有变更"
            mOnSale.setVisibleOrGone(isVisible = true)
        }
        // A null selection leaves the checkbox's previous selected state in place.
        goodsDetail.isSelect?.let {
            mImageViewChecked.isSelected = it
        }
        mImageViewInCart.setVisibleOrGone(isVisible = cartInfo?.isInCart(goodsDetail.goodsId?.toString()) == true)
        mImageViewChecked.setVisibleOrGone(isVisible = goodsDetail.IsSelectBoxVisiable())
        bindAddSubView(helper, mAddSubUtilView, goodsDetail)
    }

    protected open fun bindAddSubView(
        helper: BaseViewHolder,
        addSubUtilView: AddSubUtilView?,
        item: GoodsDetailBean?
    ) {


        // When cart info is hidden, the stepper is gone and none of its listeners are rebound, but
        // the row click is still set.
        addSubUtilView?.setVisibleOrGone(isVisible = showCartInfo)
        if (showCartInfo) {
            // Captured once per bind; each stepper callback compares it with the position the view
            // reports and ignores events that do not match.
            var position = helper.layoutPosition - 1 // 数据下标比布局位置少一
            // The old change listener is removed at the start of the chain and a new one is
            // attached after the number and content settings are applied.
            addSubUtilView?.withPosition(position)
                ?.withOnChangeValueListener(null)
                ?.withAddingCart(item?.isAddCartIng)
                ?.withCanAddSubOperate(item?.getIsMultiArr()!!.not())
                ?.withHasAuthorization(hasAuthorization)
                ?.withCanInputMinus(false)
                ?.withNeedCheck(false)
                ?.clearContent()
                ?.setCurrentNumber(item?.buyInfo?.showCartNum)
                ?.withContentConfig(AppSettings.quantityDecimal)
                ?.withOnChangeValueListener(object : AddSubUtilView.OnChangeValueListener {
                    override fun onMinus(mPosition: Int,tv:TextView?, numCount: Double?) {
                        saveGoods(position, mPosition, item, numCount, helper, addSubUtilView)
                    }

                    override fun onPlus(mPosition: Int,tv:TextView?, numCount: Double?) {
                        saveGoods(position, mPosition, item, numCount, helper, addSubUtilView)
                    }

                    // Forwards the tap to `listener` only for the row this binding belongs to.
                    override fun onDisabledClick(mPosition: Int, tv: TextView?) {
                        if (position == mPosition) {
                            listener?.onDisabledClick(item, mPosition, helper.itemView)
                        }
                    }

                    // Recolours the input on every value change, turning it red while the base
                    // quantity exceeds stock.
                    override fun onValueChanged(value: Double?,mPosition: Int) {
                        if (position == mPosition) {
                            value?.let {
                                if (exceedsStock(item!!.stock, value, item)) {
                                    addSubUtilView.setInputTextColor(mContext.resources.getColor(com.kotlin.goodscenter.R.color.theme_color_text_FFF40000))
                                } else {
                                    addSubUtilView.setInputTextColor(mContext.resources.getColor(com.kotlin.goodscenter.R.color.color_100000))
                                }
                            }
                        }
                    }
                })?.withOnAuthorizationListener(object : AddSubUtilView.OnAuthorizationListener{
                    // Calls the constructor-supplied callback, which does nothing unless the
                    // caller replaced it.
                    override fun onUnauthorized() {
                        onNoAuthorization.invoke()
                    }

                })
        }
        // The index is read when the click happens, not at bind time, so it follows the row's
        // current layout position minus one.
        helper.itemView.setOnClickListener {
            listener?.onGoodsItemClick(data[helper.layoutPosition - 1], helper.layoutPosition - 1, helper.itemView)
        }
    }

    protected fun saveGoods(
        position: Int,
        mPosition: Int,
        item: GoodsDetailBean?,
        numCount: Double?,
        helper: BaseViewHolder?,
        addSubUtilView: AddSubUtilView?
    ) {

        // Does nothing when the callback comes from a position other than the one captured at bind
        // time.
        if (position == mPosition) {
            var selected = item?.buyInfo?.itemId
            // A null count is treated as 0.0.
            val qty = if (numCount == null) 0.0 else numCount
            // With no cart item id and a quantity of 0, nothing is in the cart and nothing is
            // being added, so no request is sent.
            if (TextUtils.isEmpty(selected) && qty == 0.0) {
                return
            } else {
                if (item != null) {
                    // Marks the goods as being added only when it has no itemId yet; the stepper
                    // gets the same flag before the request goes out.
                    item.isAddCartIng = item.itemId.isNullOrEmpty()
                }
                addSubUtilView?.withAddingCart(item?.isAddCartIng)
                // Price, unit and price type come from `mGoodsInCartBean`, and `version` is null
                // when it is not an integer string.
                listener?.onAddToCart(
                    item,
                    SaveGoodsReq(
                        cartType = bizType,
                        goodsId = item?.goodsId,
                        itemId = selected,
                        number = qty,
                        price = item?.mGoodsInCartBean?.price,
                        unitId = item?.mGoodsInCartBean?.unitId,
                        priceTypeId = item?.mGoodsInCartBean?.priceTypeId,
                        version = item?.version?.toIntOrNull()
                    ),
                    position,
                    helper?.itemView
                )
            }
        }
    }

    override fun setNewData(data: MutableList<GoodsDetailBean>?) {
        // Clears the "StockGoodsList" group held by `AddSubUtilView` before the new list is bound.
        AddSubUtilView.clearGroup("StockGoodsList")
        super.setNewData(data)
    }
}
