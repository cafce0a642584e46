/*
 * Binds goods rows for a stock category list. Each row's cart state is merged in from a shared
 * cart response, then the row shows stock, custom fields, price, sale status and a quantity
 * stepper. convert fills the row and ends by calling bindAddSubView, which configures the
 * AddSubUtilView stepper and sends its plus/minus events through addToCart to the
 * GoodsItemListener as a SaveGoodsReq. Over-stock checks scale the entered number by the unit
 * conversion factor and turn the stepper text red when stock is exceeded.
 */
package com.zenvidex.xstore.talrinor.home.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.utils.DimenConstants
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R as GoodsR
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import app.image.DefaultImages
import app.goods.listener.GoodsItemListener
import java.util.ArrayList
import java.util.HashMap
import kotlin.text.toIntOrNull

/**
 * isShowCartInfo controls both the stepper's visibility and the "data changed" label;
 * goodsListInCartRes supplies per-goods cart info keyed by goodsId as a string;
 * onNoAuthorizationValue runs when the stepper reports an unauthorized action.
 */
open class StockCategoryListAdapter(
    var isShowCartInfo: Boolean      = true,
    var goodsListInCartRes: GoodsListInCartRes? =
        GoodsListInCartRes(HashMap()),
    var isHasAuthorization: Boolean = true,
    var onNoAuthorizationValue: () -> Unit = {},
    var layoutIdValue: Int          = R.layout.s_item_goods_category_list_item,
    data: MutableList<GoodsDetailBean> = ArrayList()
) : BaseQuickAdapter<GoodsDetailBean, BaseViewHolder>(layoutIdValue, data) {
    // Receives row clicks, disabled-stepper clicks and add-to-cart requests; while null, all these
    // events are dropped.
    var goodsItemListener: GoodsItemListener? = null
    // Sent as cartType in every SaveGoodsReq built by addToCart; stays -1 unless set from outside.
    var selectedPositionValue = -1
    //是否有获取成本信息的权限
    val hasCostAuth: Boolean = AuthRepository.getAuthorizationElements(AuthorizationPages.GoodsListPage.pageName)
            .hasAuthorization(AuthorizationPages.GoodsListPage.Elements.cost)

    // Prefers the unit on the cart's buyInfo; without one, falls back to the goods unit flagged as
    // default, and yields null when neither exists.
    private fun getConversionNumber(item: GoodsDetailBean) = if (item.buyInfo?.unit != null)
        item.buyInfo?.unit?.conversionNumber
    else item.goodsUnit
            ?.firstOrNull { it.isDefault == BooleanStringType.TRUE.number }
            ?.conversionNumber

    // Converts a quantity in the chosen unit to base units, e.g. 3 with conversion 12 gives 36; a
    // null conversion counts as 1.
    private fun calcQuantity(number: Double, item: GoodsDetailBean): Double =
            number * (getConversionNumber(item) ?: 1.0)

    // Stock that is null or unparsable counts as 0, e.g. stock "20" with 2 units of conversion 12
    // gives 20 < 24, so true.
    private fun isOverStock(stock: String?, number: Double, item: GoodsDetailBean) =
            stock.parseDoubleOrZero() < calcQuantity(number, item)

    override fun convert(helper: BaseViewHolder, item: GoodsDetailBean) {
        val image = helper.itemView.findViewById<ImageView>(R.id.picture)
        val ibtnCheck = helper.itemView.findViewById<TextView>(R.id.itemCheckout)
        val tvOnSale = helper.itemView.findViewById<TextView>(R.id.onSale)
        val rlImage = helper.itemView.findViewById<RelativeLayout>(R.id.image)
        val tvName = helper.itemView.findViewById<TextView>(R.id.goodsName)
        val tvCode = helper.itemView.findViewById<TextView>(R.id.customNumber)
        val tvUnit: TextView = helper.itemView.findViewById<AppCompatTextView>(R.id.unit)
        val addSub = helper.itemView.findViewById<AddSubUtilView>(R.id.add_sub)
        val llPriceAll = helper.itemView.findViewById<RelativeLayout>(R.id.rl_unit)
        val waitMatchCount = helper.itemView.findViewById<TextView>(R.id.inventoryStr)
        val ivInCart = helper.itemView.findViewById<ImageView>(R.id.iamge_InCart)
        val item_spilt = helper.itemView.findViewById<View>(R.id.item_spilt)
        helper.itemView.apply {
                // Replaced on every bind from the cart map, with an empty BuyInfo when the goods
                // is missing, so a row never keeps cart info from an earlier bind; it must come
                // first because price, conversion and stepper code below read it.
                item.buyInfo = goodsListInCartRes?.let { goodsListInCartRes ->
                    goodsListInCartRes.infoMap?.let { infoMap -> infoMap[item.goodsId?.toString()] }
                } ?: BuyInfo()

                item.goodsName?.let { tvName.text = it }

                waitMatchCount.run {
                    // Hidden when inventoryStr is null or empty, but an empty non-null
                    // inventoryStr still gets its text and colours set below.
                    setVisibleOrGone(!item.inventoryStr.isNullOrEmpty())
                    val stock = item.stock?.parseDoubleOrZero() ?: 0.0
                    if (item.inventoryStr != null) {
                        text = "库存：${item.inventoryStr}"

                        // Zero or negative stock turns both the stock label and the stepper input
                        // red; otherwise they get the vice and normal colours.
                        if (stock <= 0.0) {
                            val theme_color_FFF40000 = mContext.resources.getColor(GoodsR.color.theme_color_text_FFF40000)
                            waitMatchCount.setTextColor(theme_color_FFF40000)
                            addSub.setInputTextColor(theme_color_FFF40000)
                        }else{
                            waitMatchCount.setTextColor(mContext.resources.getColor(GoodsR.color.theme_color_text_vice_99))
                            addSub.setInputTextColor(mContext.resources.getColor(GoodsR.color.color_100000))
                        }

                        // Runs after the colour choice above so a cart quantity above stock turns
                        // the input red even when stock is positive; this check only happens when
                        // inventoryStr is non-null.
                        item.buyInfo?.let {
                            if (item.buyInfo?.showCartNum != null) {
                                if (isOverStock(item.stock, item.buyInfo?.showCartNum!!, item)) {
                                    addSub.setInputTextColor(mContext.resources.getColor(GoodsR.color.theme_color_text_FFF40000))
                                }
                            }
                        }
                    }
                }
                //货号/编码
                val customNumber = item.customNumber?.let { if (AppSettings.configChanged) it else "" } ?: ""
                // Starts from the custom number, which is empty unless the config changed, then
                // adds "/value" for each displayed non-empty field, e.g. "A1/red/L", or "red"
                // with no custom number.
                val customFieldStr = StringBuilder(customNumber).apply {
                    val customFields = item.customFields
                    customFields?.let { dataList ->
                        dataList.filter {
                            // Only fields with a non-empty value whose display flag equals the
                            // TRUE number take part.
                            !it.value.isNullOrEmpty() && it.display == BooleanStringType.TRUE.number
                        }.forEach { append(if (isEmpty()) "${it.value}" else "/${it.value}") }
                    }
                }.toString()
                // A lone "/" or empty result clears the code text.
                tvCode.text = if (customFieldStr == "/" || customFieldStr.isEmpty()) "" else customFieldStr

                // An empty itemId means the goods has no cart item, so the default price and unit
                // are shown; otherwise the cart price and unit name are shown, e.g. "12.5/box",
                // and the right drawable is removed. A missing price shows as "0".
                item.itemId.run {
                    if (this.isNullOrEmpty()) {
                        tvUnit.text = "${(item.defaultShowPrice ?: "0").stringToPlainString()}/${item.defaultShowUnit}".styleRelativeDecimal()
                    } else {
                        tvUnit.text = "${(item.buyInfo?.price ?: "0").stringToPlainString()}/${item.buyInfo?.unit?.unitName}".styleRelativeDecimal()
                        tvUnit.setDrawables(right = null)
                    }
                }
                // Without cost authorization the price/unit view is hidden even though its text
                // was set above.
                helper.setVisible(R.id.unit, hasCostAuth)

                image.loadImageWithOptions(item.picture, DefaultImages.goodsPictureRes, true, out = DimenConstants.smallSize)
                tvOnSale.setVisibleOrGone(false)

                tvOnSale.text = "商城已下架"
                // The delisted label shows when the goods is not on sale; the check below can
                // replace it with "data changed", which therefore wins when both apply.
                tvOnSale.setVisibleOrGone(item.isOnSale().not())
                if (item.isCartInGoodsNoChange != null && item.isCartInGoodsNoChange!!.not() && isShowCartInfo) {
                    tvOnSale.text = "资料有变更"
                    tvOnSale.setVisibleOrGone(true)
                }
                // A null isSelect leaves the check view's previous state.
                item.isSelect?.let {
                    ibtnCheck.isSelected = it
                }
                // The in-cart icon shows only when the cart response reports this goodsId; a null
                // response hides it.
                ivInCart.setVisibleOrGone(goodsListInCartRes?.isInCart(item.goodsId?.toString()) ?: false)
                ibtnCheck.setVisibleOrGone(item.IsSelectBoxVisiable())
                // Called last so the stepper sees the buyInfo merged at the top of convert.
                bindAddSubView(helper, addSub, item)
        }
    }

    // Open for subclasses. When isShowCartInfo is false the stepper is hidden and not configured,
    // but the row click listener below is still set.
    protected open fun bindAddSubView(helper: BaseViewHolder, addSub: AddSubUtilView?, item: GoodsDetailBean?) {
        addSub?.setVisibleOrGone(isShowCartInfo)
        helper.apply {
            if (isShowCartInfo) {
                // Captured at bind time; the stepper callbacks compare their reported position
                // with it and ignore events for any other position.
                val itemPosition = layoutPosition
                addSub?.apply {
                    withPosition(itemPosition)?.apply {
                        // The old listener is removed first and the new one is attached only after
                        // the content is cleared and the current number set.
                        withOnChangeValueListener(null)?.apply {
                            // Goods for which getIsMultiArr is true cannot use plus/minus;
                            // negative input is never allowed.
                            withAddingCart(item?.isAddCartIng)
                                ?.withNeedCheck(false)
                                ?.withCanAddSubOperate(!item?.getIsMultiArr()!!)
                                ?.withHasAuthorization(isHasAuthorization)
                                ?.withCanInputMinus(false)
                                ?.clearContent()?.apply {
                                    // Shows the cart quantity merged from buyInfo.
                                    setCurrentNumber(item?.buyInfo?.showCartNum)?.apply {
                                        // Decimal places for the quantity come from
                                        // AppSettings.quantityDecimal.
                                        withContentConfig(AppSettings.quantityDecimal)?.apply {
                                            withOnChangeValueListener(object : AddSubUtilView.OnChangeValueListener {
                                                override fun onDisabledClick(mPosition: Int, tv: TextView?) {
                                                    if (mPosition == itemPosition) {
                                                        goodsItemListener?.run {
                                                            onDisabledClick(item, mPosition, helper.itemView)
                                                        }
                                                    }
                                                }

                                                // Minus and plus both go through addToCart with the
                                                // bind-time position, so the listener decides from
                                                // the new count alone.
                                                override fun onMinus(mPosition: Int, tv: TextView?, numCount: Double?) = addToCart(itemPosition, mPosition, item, numCount, helper, addSub)
                                                override fun onPlus(mPosition: Int, tv: TextView?, numCount: Double?) = addToCart(itemPosition, mPosition, item, numCount, helper, addSub)
                                                override fun onValueChanged(value: Double?, mPosition: Int) {
                                                    // Compares with the current layoutPosition rather
                                                    // than the captured one, then recolours live as the
                                                    // value changes, e.g. value 2 with conversion 12
                                                    // against stock 20 turns red.
                                                    if (mPosition == helper.layoutPosition && value != null) {
                                                        if (isOverStock(item!!.stock, value, item)) {
                                                            addSub.setInputTextColor(mContext.resources.getColor(GoodsR.color.theme_color_text_FFF40000))
                                                        } else {
                                                            addSub.setInputTextColor(mContext.resources.getColor(GoodsR.color.color_100000))
                                                        }
                                                    }
                                                }
                                            })?.withOnAuthorizationListener(object : AddSubUtilView.OnAuthorizationListener {
                                                override fun onUnauthorized() {
                                                    // Delegates to the constructor callback.
                                                    onNoAuthorizationValue()
                                                }
                                            })
                                        }
                                    }
                                }
                        }
                    }
                }

            }
        }
        // Looks up the item by the current layoutPosition at click time, not the one bound.
        helper.itemView.setOnClickListener {
            goodsItemListener?.run {
                onGoodsItemClick(data[helper.layoutPosition], helper.layoutPosition, helper.itemView)
            }
        }
    }

    // position is the position captured at bind time and mPosition is the one the stepper reports;
    // nothing happens unless they match.
    protected fun addToCart(
        position: Int,
        mPosition: Int,
        item: GoodsDetailBean?,
        numCount: Double?,
        helper: BaseViewHolder?,
        addSubUtilView: AddSubUtilView?
    ) {
        if (position == mPosition) {
            val itemId = item?.buyInfo?.itemId
            val numf = numCount ?: 0.0
            // A zero count for goods with no cart item has nothing to change, so no request is
            // made; zero with an existing itemId is still sent.
            if (numf == 0.0 && TextUtils.isEmpty(itemId)) return
            // adding is only in progress when the goods has no cart item yet
            item?.apply { isAddCartIng = this.itemId.isNullOrEmpty() }

            // Pushes the adding flag back into the stepper; a null item passes null.
            addSubUtilView?.withAddingCart(if (item == null) null else item?.isAddCartIng)
            // Unit, price and price type come from mGoodsInCartBean; version is null when it is
            // not an integer string.
            goodsItemListener?.run {
                onAddToCart(
                        item, SaveGoodsReq(
                        cartType = selectedPositionValue,
                        goodsId = item?.goodsId,
                        itemId = itemId,
                        number = numf,
                        unitId = item?.mGoodsInCartBean?.unitId,
                        price = item?.mGoodsInCartBean?.price,
                        priceTypeId = item?.mGoodsInCartBean?.priceTypeId,
                        version = item?.version?.toIntOrNull()

                ), position, helper?.itemView
                )
            }

        }
    }

    // The stepper group for this list is cleared before the new data replaces the old rows.
    override fun setNewData(data: MutableList<GoodsDetailBean>?) {
        AddSubUtilView.clearGroup("StockCategoryGoodsList")
        super.setNewData(data)
    }
}
