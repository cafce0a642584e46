/*
 * Binds goods rows for a list built on BaseQuickAdapter, showing name, custom number, price per
 * unit, stock warnings, status labels, a cart badge and an add/subtract quantity control. Each
 * bind of a row first copies that goods' cart info and last order price from goodsListInCartRes
 * and goodsLastPricesRes into item.buyInfo, because the price, stock colouring and quantity
 * control all read it. Stock text and the quantity input turn red when stock is zero or below, or
 * when the cart quantity converted to base units exceeds that stock. bindAddSubView wires the
 * quantity control so that minus and plus go through addToCart, which passes a GoodsInCartBean to
 * the listener, and a tap on the row asks the listener to open goods detail. Replacing the data
 * through setNewData also clears the "GoodsList" entry in AddSubUtilView.groupMap.
 */
package com.kotlin.goodscenter.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.loadImage
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.manager.InventorySettingManager
import com.kotlin.base.utils.DimenConstants
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R
import app.image.DefaultImages

/**
 * The class is open and bindAddSubView is protected open, so subclasses can change how the
 * quantity control is wired. goodsListInCartRes and goodsLastPricesRes are public vars read on
 * every bind, so a new value only shows in rows that are bound again.
 */
open class GoodsListCategoryAdapter(
    var showCartInfo: Boolean = true, //显示购物车控件
    var goodsListInCartRes: GoodsListInCartRes? = GoodsListInCartRes(hashMapOf()),
    var goodsLastPricesRes: GoodsListInCartRes? = GoodsListInCartRes(lastPrices = hashMapOf()),
    var hasAuthorization: Boolean = false,//是否授权
    var onNoAuthorization: () -> Unit = {},

    var layoutId: Int = R.layout.item_goods_category_list_item,
    data: MutableList<GoodsDetailBean> = arrayListOf(),
    var needCheckPositiveNegativeSame: Boolean = true
) :
    BaseQuickAdapter<GoodsDetailBean, BaseViewHolder>(layoutId, data) {
    // Receives cart changes, requests to open detail from a row tap, and taps on a disabled
    // quantity control; while it is null, all of these events are dropped.
    var listener: CartItemActionListener<GoodsDetailBean>? = null
    // Compares the count in base units with the parsed stock. Example: 3 of a unit with conversion
    // number 12 gives 36, which exceeds a stock of "30".
    private fun isQuantityExceedingStock(
        stockStr: String?,
        count: Double,
        item: GoodsDetailBean
    ): Boolean {
        return count.toBaseQuantity(item) > stockStr.parseDoubleOrZero()
    }

    // Prefers the unit already chosen in the cart's buyInfo and otherwise uses the goods unit
    // marked as default. It returns null when neither exists, and toBaseQuantity then treats the
    // conversion as 1.0.
    private fun findConversionNumber(item: GoodsDetailBean): Double? {
        return if (item.buyInfo != null && item.buyInfo?.unit != null) item.buyInfo?.unit?.conversionNumber
        else item.goodsUnit?.firstOrNull { it.isDefault == BooleanStringType.TRUE.number }?.conversionNumber
    }

    override fun convert(helper: BaseViewHolder, item: GoodsDetailBean) = helper.itemView.run {
        val picture = findViewById<ImageView>(R.id.picture)
        val itemCheckout = findViewById<TextView>(R.id.itemCheckout)//左选择框
        val onSale = findViewById<TextView>(R.id.onSale)//商品上架状态
        val image = findViewById<RelativeLayout>(R.id.image)
        val goodsName = findViewById<TextView>(R.id.goodsName)//商品名称
        val customNumber = findViewById<TextView>(R.id.customNumber)//商品货号
        val imgViewLastPrice = findViewById<ImageView>(R.id.imgViewLastPrice)
        val unit = findViewById<AppCompatTextView>(R.id.unit)//价格单位
        val addSubCart = findViewById<AddSubUtilView>(R.id.add_sub)//添加购物车
        val inventoryStr = findViewById<TextView>(R.id.inventoryStr)//库存
        val iamge_InCart = findViewById<ImageView>(R.id.iamge_InCart)//购物车

        val itemspilt = findViewById<View>(R.id.item_spilt)

        val tvAvailableInventory = findViewById<TextView>(R.id.tvAvailableInventory)//可销库存

        // Overwritten on every bind, keyed by goodsId as a string. If the cart map has no entry,
        // the item gets an empty BuyInfo, so cart data from an earlier bind does not stay on the
        // item.
        item.buyInfo = goodsListInCartRes?.infoMap?.get(item.goodsId?.toString()) ?: BuyInfo()
        item.buyInfo?.lastOrderInfo = goodsLastPricesRes?.lastPrices?.get(item.goodsId?.toString())
        item.goodsName?.let { tempGoodsName -> goodsName.text = tempGoodsName }

        //库存小于等于0，就显示框红色
        val valStock = item.stock?.parseDoubleOrZero() ?: 0.0
        // Visibility needs a non-empty string, but the text and colours below are set for any
        // non-null value, so an empty inventoryStr is hidden yet still coloured.
        val showInventory = item.inventoryStr.isNullOrEmpty().not()
        inventoryStr.setVisibleOrGone(showInventory)
        if (item.inventoryStr != null) {
            inventoryStr.text = "实际:${item.inventoryStr}"
            // The colour follows the numeric stock field, not the displayed inventoryStr.
            if (valStock <= 0) {
                inventoryStr.setTextColor(
                    this@GoodsListCategoryAdapter.mContext.resources.getColor(
                        R.color.theme_color_text_FFF40000
                    )
                )
                addSubCart.setInputTextColor(
                    this@GoodsListCategoryAdapter.mContext.resources.getColor(
                        R.color.theme_color_text_FFF40000
                    )

                )
            } else {
                inventoryStr.setTextColor(
                    this@GoodsListCategoryAdapter.mContext.resources.getColor(
                        R.color.theme_color_text_vice_99
                    )
                )
                addSubCart.setInputTextColor(
                    this@GoodsListCategoryAdapter.mContext.resources.getColor(
                        R.color.color_100000
                    )
                )
            }
            // Runs after the branch above so that red wins whenever the cart quantity in base
            // units is more than the actual stock.
            item.buyInfo?.showCartNum?.let { number ->
                if (isQuantityExceedingStock(item.stock, number, item)) {
                    addSubCart.setInputTextColor(
                        this@GoodsListCategoryAdapter.mContext.resources.getColor(
                            R.color.theme_color_text_FFF40000
                        )
                    )
                }
            }
        }
        val showAvailableInventory = InventorySettingManager.isInventoryDisplayEnabled()
        tvAvailableInventory.setVisibleOrGone(showAvailableInventory)
        // This block runs after the actual-stock block, so its input colour replaces that one.
        // Example: actual stock 0 turns the input red, but available stock 5 sets it back to black
        // unless the cart quantity exceeds 5.
        if (InventorySettingManager.isInventoryDisplayEnabled()) {
            val valAvailableStock = item.availableStock?.parseDoubleOrZero() ?: 0.0
            if (item.availableStockStr != null) {
                tvAvailableInventory.text = "可售:${item.availableStockStr}"
                if (valAvailableStock <= 0) {
                    tvAvailableInventory.setTextColor(
                        this@GoodsListCategoryAdapter.mContext.resources.getColor(
                            R.color.theme_color_text_FFF40000
                        )
                    )
                    addSubCart.setInputTextColor(
                        this@GoodsListCategoryAdapter.mContext.resources.getColor(
                            R.color.theme_color_text_FFF40000
                        )
                    )
                } else {
                    tvAvailableInventory.setTextColor(
                        this@GoodsListCategoryAdapter.mContext.resources.getColor(
                            R.color.theme_color_text_vice_99
                        )
                    )
                    addSubCart.setInputTextColor(
                        this@GoodsListCategoryAdapter.mContext.resources.getColor(
                            R.color.color_100000
                        )
                    )
                }
                item.buyInfo?.showCartNum?.let {
                    if (isQuantityExceedingStock(item.availableStock, it, item)) {
                        addSubCart.setInputTextColor(
                            this@GoodsListCategoryAdapter.mContext.resources.getColor(
                                R.color.theme_color_text_FFF40000
                            )
                        )
                    }
                }
            }
        }
        //显示商品货号
        var showCustomNumber = ""
        item.customNumber?.let {
            // The custom number itself is kept only when AppSettings.configChanged is set.
            // Visible custom fields are appended either way. Example: "A1" with fields "red" and
            // "L" gives "A1/red/L", or "red/L" when the setting is off.
            showCustomNumber = if (AppSettings.configChanged) "$showCustomNumber${it}"
            else ""
        }
        // Only custom fields with a value and a display flag equal to
        // BooleanStringType.TRUE.number are joined with "/".
        item.customFields?.filter {
            it.value.isNullOrEmpty()
                .not() && it.display == BooleanStringType.TRUE.number
        }?.forEach { cField ->
            showCustomNumber += if (showCustomNumber.isEmpty()) "${cField.value}" else "/${cField.value}"
        }
        // Setting empty text otherwise keeps a recycled row from showing the previous goods'
        // custom number.
        if (showCustomNumber != "/" && !showCustomNumber.isNullOrEmpty())
            customNumber.text = showCustomNumber.toString()
        else
            customNumber.text = ""
        //显示上一次价
        helper.setVisible(
            R.id.imgViewLastPrice, item.validShowLastPrice()
        )
        // A non-empty itemId means the goods is already in the cart, so the cart price and unit
        // are shown and the last-price icon is hidden. Otherwise the default display price and
        // unit are used, and a null price shows as "0".
        if (item.itemId.isNullOrEmpty().not()) {
            unit.text = "${(item.buyInfo?.price ?: "0").stringToPlainString()}/${item.buyInfo?.unit?.unitName}".styleRelativeDecimal()
            helper.setVisible(R.id.imgViewLastPrice, false)
        } else {
            unit.text = "${(item.defaultShowPrice ?: "0").stringToPlainString()}/${item.defaultShowUnit}".styleRelativeDecimal()
        }

        //显示商品图片
        picture.loadImageWithOptions(
            url = item.picture,
            defaultRes = DefaultImages.goodsPictureRes,
            out = DimenConstants.smallSize,
        )

        //显示状态
        onSale.setVisibleOrGone(false)
        // Text and visibility are reset on each bind because the view may be reused. The off-sale
        // label is shown only when isOnSale() is false.
        onSale.text = "商城已下架"
        onSale.setVisibleOrGone(item.isOnSale().not())
        // When showCartInfo is on and isCartInGoodsNoChange is false, the "data changed" label
        // replaces the off-sale label and is always shown.
        if (item.isCartInGoodsNoChange != null && !item.isCartInGoodsNoChange!! && showCartInfo) {//加入过购物车，则检测资料是否有变化
            onSale.text = "资料有变更"
            onSale.setVisibleOrGone(true)
        }

        //勾选状态
        item.isSelect?.let {
            itemCheckout.isSelected = it
        }
        // 购物车
        iamge_InCart.setVisibleOrGone(goodsListInCartRes?.isInCart(item.goodsId?.toString()) ?: false)

        //是否显示勾选框
        itemCheckout.setVisibleOrGone(item.IsSelectBoxVisiable())

        //显示加减框
        bindAddSubView(helper, addSubCart, item)
    }

    //点击加减的监听
    protected open fun bindAddSubView(
        helper: BaseViewHolder?,
        addSubView: AddSubUtilView?,
        item: GoodsDetailBean?
    ) {

        // The whole control is hidden when showCartInfo is false, and none of its listeners are
        // set up then.
        addSubView?.setVisibleOrGone(showCartInfo)
        if (showCartInfo) {
            // The position is captured at bind time. The callbacks below compare it with the
            // control's own position so that events from a view that was reused for another row
            // are ignored.
            val position = helper?.layoutPosition ?: 0

            // The change listener is removed before the control is cleared and refilled, and a new
            // one is attached at the end, so the reset happens with no listener attached. Goods
            // with multiple specs get a control that cannot add or subtract.
            addSubView?.withPosition(position)?.withOnChangeValueListener(null)
                ?.withAddingCart(if (item == null) null else item.isAddCartIng)
                ?.withCanAddSubOperate(!item?.getIsMultiArr()!!)//多规格不能加减
                ?.withHasAuthorization(hasAuthorization)
                ?.withNeedCheck(false)
                ?.clearContent()
                ?.withAvailableStock(item.availableStock.parseDoubleOrZero())
                ?.setCurrentNumber(item.buyInfo?.showCartNum)
                ?.withContentConfig(
                    AppSettings.quantityDecimal
                )?.withOnChangeValueListener(object : AddSubUtilView.OnChangeValueListener {
                    // Minus and plus both send the resulting count to addToCart, which decides
                    // whether to add, update or do nothing.
                    override fun onMinus(mPosition: Int, tv: TextView?, numCount: Double?) {
                        addToCart(position, mPosition, item, numCount, helper, addSubView)
                    }

                    override fun onPlus(mPosition: Int, tv: TextView?, numCount: Double?) {
                        addToCart(position, mPosition, item, numCount, helper, addSubView)
                    }

                    // Only recolours the input as the value changes, checked against the actual
                    // stock field rather than available stock. Events for another position or with
                    // a null value are ignored.
                    override fun onValueChanged(value: Double?, mPosition: Int) {
                        helper?.let {
                            if (mPosition != it.layoutPosition) {
                                return
                            }
                            if (value == null) {
                                return
                            }
                            addSubView.let {
                                val stockExceeded =
                                    isQuantityExceedingStock(item.stock, value, item)
                                if (stockExceeded) {
                                    it.setInputTextColor(mContext.resources.getColor(R.color.theme_color_text_FFF40000))
                                } else {
                                    it.setInputTextColor(mContext.resources.getColor(R.color.color_100000))
                                }
                            }
                        }
                    }

                    //加减不可用时点击，跳转详情
                    override fun onDisabledClick(mPosition: Int, tv: TextView?) {
                        // A tap on the disabled control asks the listener to open order detail,
                        // but only for the row this control was bound to.
                        if (mPosition == position) {
                            listener?.onOrderDetail(item, mPosition, helper?.itemView!!)
                        }
                    }

                })?.withOnAuthorizationListener {
                    // Called by the control when an action needs authorization that the user
                    // lacks.
                    onNoAuthorization.invoke()
                }

        }

        //跳转到详情
        helper?.itemView?.let {
            it.setOnClickListener {
                // The goods is read from data at the current layout position when the tap happens,
                // not from the item captured at bind time.
                listener?.onGoodsDetail(data[helper.layoutPosition], helper.layoutPosition, helper.itemView)
            }
        }
    }

    protected fun addToCart(
        position: Int, mPosition: Int, item: GoodsDetailBean?,
        numCount: Double?, helper: BaseViewHolder?, addSubUtilView: AddSubUtilView?
    ) {
        // Drops events raised by a control that now belongs to another row.
        if (position != mPosition) return
        // The cart line id comes from buyInfo, which convert filled from the cart map.
        val itemId = if (item != null && item.buyInfo != null) {
            item.buyInfo?.itemId
        } else null
        val number = numCount ?: 0.0

        //数量为0且没有itemId时不处理
        if (number == 0.0 && (TextUtils.isEmpty(itemId))) {
            return
        }

        if (item != null) {
            //没有itemId时标记为正在加入购物车
            item.isAddCartIng = item.itemId.isNullOrEmpty()
        }
        addSubUtilView?.withAddingCart(if (item == null) null else item.isAddCartIng)

        //添加或修改该商品的数量
        listener?.onAddSubCartGoods(
            item,
            GoodsInCartBean(goodsId = item?.goodsId, itemId = itemId,
                unitId = item?.mGoodsInCartBean?.unitId, priceTypeId = item?.mGoodsInCartBean?.priceTypeId,
                price = item?.mGoodsInCartBean?.price, number = number),
            position, helper?.itemView
        )
    }
    override fun setNewData(list: MutableList<GoodsDetailBean>?) {
        // Clearing this shared entry only here keeps the state of the "GoodsList" group while rows
        // are rebound or paged.
        AddSubUtilView.groupMap.remove("GoodsList") //只在重新设置数据源的时候清除
        super.setNewData(list)
    }
    /**
     * 输入的数量转换为基础数量
     * @receiver Double 输入的数量
     * @param item GoodsDetailBean 此次添加或者修改购物车的商品
     */
    private fun Double.toBaseQuantity(item: GoodsDetailBean): Double {
        // Example: 2.5 boxes with a conversion number of 10 gives 25 base units, and with no unit
        // found it stays 2.5.
        return this * (findConversionNumber(item) ?: 1.0)
    }
}
