/*
 * Binds one goods row at a time. It looks up the row's cart entry and last-order prices from two
 * maps keyed by the goodsId string. It then fills in the name, actual and available stock, a
 * custom-number line, price per unit, picture, status tag and in-cart mark. Stock labels and the
 * quantity input turn red when stock is not above zero, or when the cart quantity converted to
 * base units exceeds it. With showCartInfo on, bindAddSubView wires the AddSubUtilView so minus
 * and plus reach the CartItemActionListener through notifyAddSubCart. showCost is computed once at
 * construction and recomputed by refreshCostPermission.
 */
package com.kotlin.goodscenter.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.loadImage
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.manager.InventorySettingManager
import com.kotlin.base.utils.DimenConstants
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R
import app.image.DefaultImages

import java.util.ArrayList
import java.util.HashMap

/**
 * Open so subclasses can override bindAddSubView. When either response or its map is null, the row
 * simply gets a fresh BuyInfo or no last-order info.
 */
open class GoodsListAdapter(
    var showCartInfo: Boolean = false,
    var goodsListInCartRes: GoodsListInCartRes? = GoodsListInCartRes(infoMap = HashMap()),
    var goodsLastPricesRes: GoodsListInCartRes? = GoodsListInCartRes(lastPrices = HashMap()),
    // 当前是否具有访问权限
    var hasAuthorization: Boolean = false,
    // 没有权限点击回调
    var onNoAuthorization: () -> Unit = {},
    var layoutId: Int = R.layout.item_goods_list_item,
    data: MutableList<GoodsDetailBean> = ArrayList(),
    var needCheckPositiveNegativeSame: Boolean = true,
    var showAvailableInventory: Boolean = true
) : BaseQuickAdapter<GoodsDetailBean, BaseViewHolder>(layoutId, data) {

    // Receives row taps, disabled-input taps and cart quantity changes; while it is null, all of
    // these are dropped.
    var listener: CartItemActionListener<GoodsDetailBean>? = null

    // 用户角色
    var userType : String? = BaseConstant.orderType
    // 是否显示成本价
    var showCost : Boolean = AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName,AuthorizationPages.GoodsListPage.Elements.cost) || OrderType.sales.key == userType

    // Writes buyInfo into the item object itself, so bindAddSubView and notifyAddSubCart read the
    // cart state set here.
    override fun convert(helper: BaseViewHolder, item: GoodsDetailBean) {
        val itemView: View = helper.itemView
        val itemCheckout: TextView = itemView.findViewById(R.id.itemCheckout) //选择框
        val onSale: TextView = itemView.findViewById(R.id.onSale)
        val image: RelativeLayout = itemView.findViewById(R.id.image)
        val goodsName: TextView = itemView.findViewById(R.id.goodsName)
        val customNumber: TextView = itemView.findViewById(R.id.customNumber)
        val imgViewLastPrice: ImageView = itemView.findViewById(R.id.imgViewLastPrice)
        val unit: AppCompatTextView = itemView.findViewById(R.id.unit) //单位
        val inventoryStr: AppCompatTextView = itemView.findViewById(R.id.inventoryStr)
        val rlUnit: LinearLayout = itemView.findViewById(R.id.rl_unit)
        val addSubUtilView: AddSubUtilView = itemView.findViewById(R.id.add_sub)
        val imageInCart: ImageView = itemView.findViewById(R.id.iamge_InCart)
        val itemSpilt: View = itemView.findViewById(R.id.item_spilt)
        val picture : ImageView = itemView.findViewById(R.id.picture)
        val tvAvailableInventory: TextView = itemView.findViewById(R.id.tvAvailableInventory)

        // A goods id with no cart entry gets a new empty BuyInfo instead of null, so later price,
        // unit and itemId reads fall back to their defaults.
        item.buyInfo = goodsListInCartRes?.let {
            it.takeIf { it.infoMap != null }?.let {
                it.infoMap?.get(item.goodsId?.toString())
            }
        } ?: BuyInfo()
        item.buyInfo?.let {
            // Last-order info is attached to whichever BuyInfo was set above, including a freshly
            // created empty one.
            val map = goodsLastPricesRes?.let { it.takeIf { it.lastPrices != null }?.let { it.lastPrices?.get(item.goodsId?.toString()) } }
            it.lastOrderInfo = map
        }

        item.goodsName?.let {
            goodsName.text = it
        }

        // The label is always shown, but its text is only rewritten when inventoryStr is non-null.
        inventoryStr.setVisibleOrGone(true)
        //库存(实际)
        // 库存大于0
        val stockBigger = (item.stock?.parseDoubleOrZero() ?: 0.0) > 0.0
        // A stock of "0", or a null or unparseable value, counts as 0 and turns both the label and
        // the input red.
        item.inventoryStr?.let {
            inventoryStr.text = "实际:${it}"
            if(!stockBigger){
                inventoryStr.setTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))
                addSubUtilView.setInputTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))
            }else{
                inventoryStr.setTextColor(mContext.resources.getColor(R.color.theme_color_text_vice_99))
                addSubUtilView.setInputTextColor(mContext.resources.getColor(R.color.color_100000))
            }
            // This runs after the colour is chosen, so it can only turn the input red, never back.
            // For example, a stock of "5" with 2 cart units of conversion 3 gives 6 > 5, which is
            // red although stock is positive.
            if(item.buyInfo?.showCartNum!=null){
                if (isStockInsufficient(
                        item.stock,
                        item.buyInfo?.showCartNum!!,
                        item
                    )
                ) {
                    addSubUtilView.setInputTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))
                }
            }
        }

        // 可售总量：启用配置 且 开关开时显示，数量 <=0 标红，同步加购文字颜色
        val showAvailableStock = showAvailableInventory && InventorySettingManager.isInventoryDisplayEnabled()
        // Hidden when either the adapter flag or the global inventory display setting is off.
        tvAvailableInventory.setVisibleOrGone(showAvailableStock)
        if (showAvailableStock) {
            // 可售库存大于0
            val availableStockBigger = (item.availableStock?.parseDoubleOrZero() ?: 0.0) > 0.0
            // Runs after the actual-stock block, so when shown, the input colour chosen here
            // replaces the one set there, unless the cart check below turns it red again.
            item.availableStockStr?.let {
                tvAvailableInventory.text = "可售:${it}"
                if(!availableStockBigger){
                    tvAvailableInventory.setTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))
                    addSubUtilView.setInputTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))
                }else{
                    tvAvailableInventory.setTextColor(mContext.resources.getColor(R.color.theme_color_text_vice_99))
                    addSubUtilView.setInputTextColor(mContext.resources.getColor(R.color.color_100000))
                }
                if(item.buyInfo?.showCartNum!=null){
                    if (isStockInsufficient(
                            item.availableStock,
                            item.buyInfo?.showCartNum!!,
                            item
                        )
                    ) {
                        addSubUtilView.setInputTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))
                    }
                }
            }
        }

        // 自定义编号 开关打开
        var customNumberStr : CharSequence = item.customNumber ?: ""
        if(customNumberStr.isNotEmpty()){
            // The custom number is kept only when isConfigChanged() returns true. Custom fields
            // are still appended after it.
            if(AppSettings.configChanged){
                customNumberStr = "$customNumberStr"
            }else{
                customNumberStr = ""
            }
        }

        // 自定义字段 开关打开 值存在
        item.customFields?.let { fields->
            // 显示的自定义字段
            val tempList : MutableList<CustomField> = mutableListOf()
            // Keeps only fields with a non-empty value whose display flag equals
            // BooleanStringType.TRUE.number, in their original order.
            fields.forEach {
                // 显示 且 值有效
                if(it.value?.isNotEmpty() == true && it.display == BooleanStringType.TRUE.number){
                    tempList.add(it)
                }
            }
            // For example, an empty custom number with shown fields "A" and "B" gives "A/B".
            tempList.forEach {
                // A kept custom number "C1" with a shown field "A" gives "C1/A".
                customNumberStr = if (customNumberStr.isEmpty()) "${it.value}" else "$customNumberStr/${it.value}"
            }
        }

        // An empty result or a lone "/" both set the text to an empty string, so a recycled row
        // never keeps an earlier row's number.
        if(customNumberStr != "/" && customNumberStr.isNotEmpty()){
            customNumber.text = customNumberStr.toString()
        }else{
            customNumber.text = ""
        }


        // This visibility is overridden below for rows that already have an itemId.
        if (item.validShowLastPrice()) {
            helper.setVisible(R.id.imgViewLastPrice, true)
        } else {
            helper.setVisible(R.id.imgViewLastPrice, false)
        }
        // Rows with an itemId show the cart price and unit from buyInfo; the others show the
        // default display price and unit. A missing price shows as "0", e.g. "0/box".
        if (!item.itemId.isNullOrEmpty()) {
            val price: String = item.buyInfo?.price?: "0"
            unit.text = "${price.stringToPlainString()}/${item.buyInfo?.unit?.unitName}".styleRelativeDecimal()
            helper.setVisible(R.id.imgViewLastPrice, false)
        } else {
            val defPrice: String = item.defaultShowPrice ?: "0"
            val defUnit = item.defaultShowUnit
            unit.text ="${defPrice.stringToPlainString()}/$defUnit".styleRelativeDecimal()
        }
        // 售价富文本
        // 禁用状态
        helper.setEnabled(R.id.unit,showCost)
        picture.loadImageWithOptions(
            url = item.picture,
            defaultRes = DefaultImages.goodsPictureRes,
            out = DimenConstants.smallSize
        )
        // Resets the tag to hidden with the off-shelf text, then shows it only when the goods is
        // not on sale.
        onSale.setVisibleOrGone(false)
        onSale.text = "商城已下架"
        onSale.setVisibleOrGone(!item.isOnSale())
        // Comes after the on-sale check, so in cart mode a changed-data flag of false replaces the
        // off-shelf text and forces the tag visible.
        if (item.isCartInGoodsNoChange != null) {
            if (item.isCartInGoodsNoChange == false && showCartInfo) {
                onSale.text = "资料有变更"
                onSale.setVisibleOrGone(true)
            }
        }
        // A null isSelect leaves the checkbox state as the recycled view had it.
        item.isSelect?.let {
            itemCheckout.isSelected = it
        }
        // The in-cart mark is hidden when the cart response is null or does not list this goods
        // id.
        imageInCart.setVisibleOrGone(goodsListInCartRes?.isInCart(item.goodsId?.toString()) == true)
        itemCheckout.setVisibleOrGone(item.IsSelectBoxVisiable())
        bindAddSubView(helper, addSubUtilView, item)
    }


    /**
     * 绑定加减
     */
    protected open fun bindAddSubView(
        helper: BaseViewHolder,
        addSubUtilView: AddSubUtilView?,
        item: GoodsDetailBean?
    ) {
        // The quantity control is hidden outside cart mode, but the row click listener below is
        // still set.
        addSubUtilView?.setVisibleOrGone(showCartInfo)
        if (showCartInfo) {
            val layoutPosition = helper.layoutPosition
            // The previous listener is detached before the content is cleared and the current cart
            // number set; the new listener is attached only after that. The max stock passed in is
            // the available stock, with null or unparseable values read as 0.
            addSubUtilView?.withPosition(layoutPosition)
                ?.withOnChangeValueListener(null)
                ?.withAddingCart(item?.isAddCartIng)
                ?.withCanAddSubOperate(!item?.getIsMultiArr()!!)
                ?.withHasAuthorization(hasAuthorization)
                ?.withNeedCheck(false)
                ?.clearContent()
                ?.withAvailableStock(item!!.availableStock.parseDoubleOrZero()) // 最大库存
                ?.setCurrentNumber(item.buyInfo?.showCartNum) // 设置加购数量
                ?.withContentConfig(AppSettings.quantityDecimal)
                ?.withOnChangeValueListener(object : AddSubUtilView.OnChangeValueListener {
                    override fun onValueChanged(value: Double?, position: Int) {
                        // Ignores callbacks whose position no longer matches the holder's current
                        // position, and ignores null values.
                        if (position == helper.layoutPosition) {
                            value ?: return
                            // Live edits check the actual stock, and the available stock when it
                            // is shown.
                            if (isStockInsufficient(item!!.stock, value, item) ||
                                (showAvailableInventory && InventorySettingManager.isInventoryDisplayEnabled() &&
                                        isStockInsufficient(item.availableStock, value, item))) {
                                addSubUtilView.setInputTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))

                            } else {
                                addSubUtilView.setInputTextColor(mContext.resources.getColor(R.color.color_100000))

                            }
                        }
                    }

                    // Compares against the position captured when the row was bound, not the
                    // current one.
                    override fun onDisabledClick(mPosition: Int, tv: TextView?) {
                        if (mPosition == layoutPosition) {
                            listener?.onOrderDetail(item, mPosition, helper.itemView)
                        }
                    }

                    // Minus and plus share one path, which decides what to send from the new count
                    // alone.
                    override fun onMinus(mPosition: Int, tv: TextView?, numCount: Double?) {
                        notifyAddSubCart(layoutPosition, mPosition, item, numCount, helper, addSubUtilView)
                    }

                    override fun onPlus(mPosition: Int, tv: TextView?, numCount: Double?) {
                        notifyAddSubCart(layoutPosition, mPosition, item, numCount, helper, addSubUtilView)
                    }
                })
                ?.withOnAuthorizationListener(object : AddSubUtilView.OnAuthorizationListener {
                    override fun onUnauthorized() {
                        onNoAuthorization()
                    }
                })
        }

        // Reads the position at click time and checks it against the data size, so a click after
        // the list shrank is dropped.
        helper.itemView.setOnClickListener {
            val layoutPosition = helper.layoutPosition
            if (layoutPosition < data.size) {
                listener?.onGoodsDetail(
                    data[layoutPosition],
                    layoutPosition,
                    helper.itemView
                )
            }
        }
    }

    /**
     * 加减购物车
     */
    protected fun notifyAddSubCart(
        position: Int,
        mPosition: Int,
        item: GoodsDetailBean?,
        numCount: Double?,
        helper: BaseViewHolder?,
        addSubUtilView: AddSubUtilView?
    ) {
        // Acts only when the bound position matches the position reported by the view.
        if (position == mPosition) {
            val itemId = item?.buyInfo?.itemId
            val num = numCount ?: 0.0
            // A count of zero on a row with no cart itemId has nothing to remove, so no request is
            // made. For example, a fresh row reduced to 0 is ignored.
            if (num == 0.0 && TextUtils.isEmpty(itemId)) {
                return
            }
            // Marks the row as adding only when the goods has no itemId yet, and passes that flag
            // back to the view.
            item?.let { it.isAddCartIng = it.itemId.isNullOrEmpty() }
            addSubUtilView?.withAddingCart(item?.isAddCartIng)
            // goodsId and the cart itemId come from the item and its buyInfo, while price type,
            // unit and price come from mGoodsInCartBean; a null count is sent as 0.0.
            listener?.onAddSubCartGoods(
                item,
                GoodsInCartBean(
                    goodsId = item?.goodsId,
                    itemId = itemId,
                    number = num,
                    priceTypeId = item?.mGoodsInCartBean?.priceTypeId,
                    unitId = item?.mGoodsInCartBean?.unitId,
                    price = item?.mGoodsInCartBean?.price
                ),
                position,
                helper?.itemView
            )
        }
    }

    /**
     * 刷新权益变更后的成本权限
     */
    fun refreshCostPermission() {
        // Uses the same rule as the initial value, reading userType as it is now.
        showCost = AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName,AuthorizationPages.GoodsListPage.Elements.cost) || OrderType.sales.key == userType
        // Rebinds every row so the unit price's enabled state follows the new value.
        notifyDataSetChanged()
    }

    override fun setNewData(data: MutableList<GoodsDetailBean>?) {
        // Drops the "GoodsList" entry from the view's shared groupMap before the rows are
        // replaced.
        AddSubUtilView.groupMap.remove("GoodsList")
        super.setNewData(data)
    }

    /**
     * 当前库存是否小于加购库存
     *
     * @param stock 库存
     * @param number 加购数量
     * @return true代表库存 小于加购
     */
    private fun isStockInsufficient(
        stock: String?,
        number: Double,
        item : GoodsDetailBean
    ):Boolean{
        // A null or unparseable stock becomes 0, so any positive quantity counts as insufficient.
        val mStockNum = stock.parseDoubleOrZero()
        // For example, 2 units with a conversion number of 12 gives 24 > 20, so the result is
        // true.
        return convertToBaseNumber(number, item) > mStockNum
    }

    //商品的换算数量
    private fun findConversionNumber(item: GoodsDetailBean): Double? {
        // The unit chosen in the cart entry takes precedence; otherwise the goods' default unit is
        // used.
        if (item.buyInfo != null && item.buyInfo?.unit != null) {
            return item.buyInfo?.unit?.conversionNumber
        }
        return item.goodsUnit?.find { it.isDefault == BooleanStringType.TRUE.number }?.conversionNumber
    }

    private fun convertToBaseNumber(number: Double, item: GoodsDetailBean): Double {
        // With no conversion number found, the quantity is taken as already being in base units
        // (factor 1.0).
        return number * (findConversionNumber(item) ?: 1.0)
    }

}
