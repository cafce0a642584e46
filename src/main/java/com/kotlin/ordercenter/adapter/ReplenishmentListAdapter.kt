/*
 * Binds each recent-goods row of a replenishment list and turns its quantity stepper into cart
 * requests. On every bind, convert() copies cart info from goodsListInCartRes and the last order
 * price from goodsLastPricesRes into the item's buyInfo. It then fills the texts, tags and price,
 * and sets up the AddSubUtilView stepper. Plus and minus events go through handleAddSubCart to
 * listener.onAddSubCartGoods. Quantities are multiplied by the unit's conversion factor and
 * compared with the stock text; any that exceed it are shown in red. setNewData clears the stepper
 * group "ReplenishmentList" before new rows are bound.
 */
package com.kotlin.ordercenter.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.order.RecentGoodsBean
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.ordercenter.R
import app.image.DefaultImages

/**
 * 功能：补货列表的adapter
 */

class ReplenishmentListAdapter(
    var hasAuthorization: Boolean = false,
    var onNoAuthorization: () -> Unit = {},
    var goodsListInCartRes: GoodsListInCartRes? = GoodsListInCartRes(
        HashMap()
    ),
    var goodsLastPricesRes: GoodsListInCartRes? = GoodsListInCartRes(
        lastPrices = HashMap()
    ),
    data: MutableList<RecentGoodsBean>
) : BaseQuickAdapter<RecentGoodsBean, BaseViewHolder>(R.layout.item_replenishment_list_item, data) {
    // Receives row and disabled-stepper taps as onOrderDetail, and cart changes as
    // onAddSubCartGoods; while null, those actions do nothing.
    var listener: CartItemActionListener<RecentGoodsBean>? = null

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: RecentGoodsBean) {
        // Views are looked up again on every bind, and every value below is reset or overwritten
        // because holders are recycled between rows.
        val picture = helper.itemView.findViewById<ImageView>(R.id.picture)
        val goodsHasChange = helper.itemView.findViewById<TextView>(R.id.goodsHasChange)
        val image = helper.itemView.findViewById<RelativeLayout>(R.id.image)
        val goodsName = helper.itemView.findViewById<TextView>(R.id.goodsName)
        val latestOrderTime = helper.itemView.findViewById<TextView>(R.id.latestOrderTime)
        val orderNumber = helper.itemView.findViewById<TextView>(R.id.orderNumber)
        val inventoryStr = helper.itemView.findViewById<LinearLayout>(R.id.inventoryStr)
        val unit = helper.itemView.findViewById<TextView>(R.id.unit)
        val inventory_str = helper.itemView.findViewById<TextView>(R.id.inventory_str)
        val unit_layout = helper.itemView.findViewById<RelativeLayout>(R.id.unit_layout)
        val add_sub = helper.itemView.findViewById<AddSubUtilView>(R.id.add_sub)
        val iamge_InCart = helper.itemView.findViewById<ImageView>(R.id.iamge_InCart)
        //buyInfo
        item.buyInfo = goodsListInCartRes?.infoMap?.get(item.goodsId?.toString()).run {
            // Falls back to a new BuyInfo when the response, its map or the goodsId entry is
            // missing, so buyInfo is non-null for the lastOrderInfo write and the stepper below.
            this ?: BuyInfo()
        }
        // Looked up by the same string goodsId key as the cart map; it becomes null when there is
        // no last price for this goods.
        item.buyInfo?.lastOrderInfo = goodsLastPricesRes?.lastPrices?.get(item.goodsId?.toString())//单独给buyInfo设置 订单最新价格
        //goods picture

        picture.loadImageWithOptions(item.thumb, DefaultImages.commodityImageRes)

        //goods name
        item.goodsName?.let { goodsName.text = it }
        //最近下单时间
        latestOrderTime.text = "最近下单："

        // The bare prefix is set first so a recycled row never keeps another item's time when this
        // one has none.
        item.latestOrderTime?.let { latestOrderTime.text = "最近下单：${it}" }
        //累计下单次数
        orderNumber.text = "累计："
        // The count is reset first for the same reason and is shown through toLong().
        item.orderNumber?.let {
            orderNumber.text = "累计：${it.toLong()}"
        }
        //加入过购物车的标签
        iamge_InCart.setVisibleOrGone(
            goodsListInCartRes?.isInCart(item.goodsId?.toString()) == true
        )

        //商品已变更标签
        goodsHasChange.setVisibleOrGone(
            !item.isCartInGoodsNoChange()!!
        )
        //最新售价
        if (item.isShowLastPrice() && !item.isShowCartPrice()) {
            // The tag drawable appears only when the last price applies and the cart price does
            // not; otherwise any drawable left by a recycled row is removed.
            val drawable = mContext.resources.getDrawable(com.kotlin.goodscenter.R.drawable.tag_scj)
            unit.setDrawables(null, drawable)
        } else {
            unit.setDrawables(null, null)
        }

        // The price and unit name default to "0" and "个" when missing, so the text is always
        // "price/unit".
        val unitName: String =
            (item.getAddCartPrice() ?: "0").stringToPlainString() + "/" + (item.getAddCartUnitName() ?: "个")

        unit.text = unitName.styleRelativeDecimal()

        // Bind-time position, captured by the callbacks; events whose reported position differs
        // come from a view that now shows another row and are ignored.
        val positionSelf = helper.layoutPosition //[add sub view with the goods in cart]
        add_sub.withPosition(positionSelf)?.clearContent()
            ?.withHasAuthorization(hasAuthorization)?.setCurrentNumber(
                item.buyInfo?.showCartNum
            )?.let {
                // The stepper cannot be operated for multi items, and it shows the item's
                // pending-add state.
                it.withContentConfig(AppSettings.quantityDecimal)
                    ?.withCanAddSubOperate(!item.isMulti)
                    ?.withAddingCart(item.isAddCartIng())
                    ?.withOnChangeValueListener(object : AddSubUtilView.OnChangeValueListener {
                        // Plus and minus both pass the new count to the same handler, which sends
                        // the absolute number rather than a delta.
                        override fun onPlus(position: Int, tv: TextView?, numCount: Double?) {
                            handleAddSubCart(
                                positionSelf,
                                position,
                                item,
                                numCount,
                                helper,
                                add_sub
                            )
                        }

                        override fun onMinus(position: Int, tv: TextView?, numCount: Double?) {
                            handleAddSubCart(
                                positionSelf,
                                position,
                                item,
                                numCount,
                                helper,
                                add_sub
                            )
                        }

                        override fun onValueChanged(value: Double?, position: Int) {
                            // Checks against the holder's current position instead of
                            // positionSelf, then recolors live input: red when the converted value
                            // exceeds stock, default otherwise.
                            if (position == helper.layoutPosition && value != null) {
                                if (isExceedInventory(
                                        item.inventoryStr, value, item
                                    )
                                ) {
                                    add_sub.setInputTextColor(
                                        mContext.resources.getColor(
                                            com.kotlin.goodscenter.R.color.theme_color_text_FFF40000
                                        )
                                    )

                                } else {
                                    add_sub.setInputTextColor(
                                        mContext.resources.getColor(
                                            com.kotlin.goodscenter.R.color.color_100000
                                        )
                                    )
                                }
                            }
                        }

                        override fun onDisabledClick(position: Int, tv: TextView?) {
                            // Tapping a disabled stepper opens the detail, just like a row tap.
                            if (positionSelf == position) {
                                listener?.onOrderDetail(item, positionSelf, helper.itemView)
                            }
                        }
                    })?.withOnAuthorizationListener(object : AddSubUtilView.OnAuthorizationListener {
                        override fun onUnauthorized() {
                            // Delegates to the constructor callback when the stepper reports no
                            // authorization.
                            onNoAuthorization()
                        }
                    })
            }

        //item click
        helper.itemView.setOnClickListener {
            listener?.onOrderDetail(item, positionSelf, helper.itemView)
        }
        // The stock text and both colors are reset to defaults before the item's own inventoryStr
        // is applied.
        inventoryStr.run {
            inventory_str.text = ""
            inventory_str.setTextColor(mContext.resources.getColor(com.kotlin.goodscenter.R.color.theme_color_text_vice_99))
            add_sub.setInputTextColor(mContext.resources.getColor(com.kotlin.goodscenter.R.color.color_100000))
            item.inventoryStr?.let {
                inventory_str.text = it
                //库存不足
                if (it.startsWith("-")) {
                    inventory_str.setTextColor(
                        mContext.resources.getColor(
                            com.kotlin.goodscenter.R.color.theme_color_text_FFF40000
                        )
                    )
                    add_sub.setInputTextColor(
                        mContext.resources.getColor(
                            com.kotlin.goodscenter.R.color.theme_color_text_FFF40000
                        )
                    )
                } else {
                    inventory_str.setTextColor(
                        mContext.resources.getColor(
                            com.kotlin.goodscenter.R.color.theme_color_text_vice_99
                        )
                    )
                    add_sub.setInputTextColor(
                        mContext.resources.getColor(
                            com.kotlin.goodscenter.R.color.color_100000
                        )
                    )
                }
                //计算购物车中数量
                item.buyInfo?.showCartNum?.let {
                    // Runs after the shortage colors, so a cart amount above stock turns the input
                    // red even when the stock text is positive.
                    if (isExceedInventory(item.inventoryStr, it, item)) {
                        add_sub.setInputTextColor(
                            mContext.resources.getColor(
                                com.kotlin.goodscenter.R.color.theme_color_text_FFF40000
                            )
                        )
                    }
                }

            }
        }
    }

    // For example, 2 units with conversion 12 give 24, which is greater than an inventoryStr of
    // "20", so the result is true.
    private fun isExceedInventory(
        inventoryStr: String?, s: Double, item: RecentGoodsBean
    ): Boolean {
        return convertedQuantity(s, item) > parseDoubleOrZero(inventoryStr)
    }

    // Prefers the unit chosen in buyInfo; otherwise it uses the unitList entry whose isDefault
    // equals BooleanStringType.TRUE.number, and null when there is neither.
    private fun findConversionNumber(item: RecentGoodsBean): Double? {
        if (item.buyInfo?.unit == null) {
            return item.unitList?.find { it.isDefault == BooleanStringType.TRUE.number }?.conversionNumber
        }
        return item.buyInfo?.unit?.conversionNumber
    }

    /**
     * 保存购物车
     */
    private fun handleAddSubCart(
        currentPosition: Int,
        newPosition: Int,
        item: RecentGoodsBean,
        numCount: Double?,
        helper: BaseViewHolder,
        add_sub: AddSubUtilView
    ) {
        // Only events from the row this listener was bound to are acted on.
        if (currentPosition == newPosition) {
            // The adding flag is set only while the item has no itemId yet, that is, before a cart
            // line exists.
            item.setAddCartIng(item.getItemId().isNullOrEmpty())
            add_sub.withAddingCart(item.isAddCartIng())

            val itemId = item.getItemId()
            // Skips only a zero count with no itemId, since there is no cart line to remove; a
            // zero count with an itemId is still sent.
            if (!((numCount ?: 0.0) == 0.0 && TextUtils.isEmpty(itemId))) {
                // storeId becomes null when BaseConstant.userId is null or not numeric.
                val storeId = BaseConstant.userId?.toLongOrNull()
                listener?.onAddSubCartGoods(
                    item, GoodsInCartBean(
                        number = numCount ?: 0.0,
                        itemId = item.getItemId(),
                        price = item.getAddCartPrice(),
                        unitId = item.getAddCartUnitId(),
                        goodsId = item.goodsId,
                        storeId = storeId,
                    ), newPosition, helper.itemView
                )
            }
        }
    }


    // A missing conversion factor is treated as 1, so the count is compared unchanged.
    private fun convertedQuantity(number: Double, item: RecentGoodsBean): Double {
        val conversionNumber = findConversionNumber(item) ?: 1.0
        return number * conversionNumber
    }

    // Stepper cache entries from the previous list are dropped so they cannot leak into rows bound
    // for the new data.
    override fun setNewData(data: MutableList<RecentGoodsBean>?) {
        //addSubViewUtils clear cache
        AddSubUtilView.clearGroup("ReplenishmentList")
        super.setNewData(data)
    }
}
