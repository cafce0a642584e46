/*
 * Extends GoodsListAdapter for scanned goods, setting up each row's add/subtract quantity control
 * and reporting quantities and amounts through callbacks. A row is "single" when the list holds
 * exactly one item and that item is not multi-spec. For a single row, quantity changes go to
 * numberChangeListener with an AddCartEvent whose amount is price times quantity, and
 * addCartListener also receives the row's input field. Other rows pass plus and minus changes to
 * notifyAddSubCart. salesMode is recomputed on each bind and decides whether a single row starts
 * from a minimum order quantity and whether it gets an event at all.
 */
package com.kotlin.goodscenter.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.MinOrderAmountHelper
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.data.protocol.event.AddCartEvent

class ScanAddCartListAdapter(
    showCartInfo: Boolean = false,
    data: MutableList<GoodsDetailBean> = mutableListOf(),
    showAvailableInventory: Boolean = true,
    //：(单个数据是否通过单明细方式添加,或者code码添加){AddCartEvent，当前明细的金额}
    //单规格分两种情况，一种是有默认金额的，那么就通过明细的方式，更改明细项，并传递 isSingeSpec true
    //另外一种是没有默认明细的，不能，或者暂时没有解除代码各种问题，不能使用 单明细的方式，数据必须通过 code码的方式 根据数量进行而，那么传递 isSingeSpec false
    //多规格，不能使用明细方式，必须使用code码方式，那么 isSingeSpec false 关闭打开列表，那么，数据需要初始化依然使用 code码的方式
    isSingeSpcSingeDataMethod: (AddCartEvent?,SecurityEditText?) -> Unit = { _,_ ->}
) : GoodsListAdapter(
    showCartInfo = showCartInfo, data = data,
    showAvailableInventory = showAvailableInventory
) {
    //安全键盘
    var securityKeyboard: SecurityKeyboard? = null
    // Shared by all rows. It is only updated inside bindAddSubView when showCartInfo is true, and
    // it is read by getCartNum and the final addCartListener branch.
    var salesMode = false
    // Starts as the constructor callback. It receives an AddCartEvent (or null in sales mode) and
    // the row's SecurityEditText, if the input is one.
    var addCartListener: (AddCartEvent?,SecurityEditText?) -> Unit = isSingeSpcSingeDataMethod
    // Receives the new quantity and the matching AddCartEvent, for the single-row case only.
    var numberChangeListener: (Double?, AddCartEvent?) -> Unit = { _, _ -> }

    private fun buildAddCartEvent(
        number: Double?,
        mCurrentItem: GoodsDetailBean?
    ): AddCartEvent {
        // The price stored in the cart's infoMap, keyed by the goodsId as a string, replaces the
        // default shown price when present. Example: price 12.5 and number 2 give 25.0, which is
        // then passed through formatDouble.
        var price: Any? = mCurrentItem?.defaultShowPrice
        //购物车中已有该商品时，以购物车中的价格为准
        if (goodsListInCartRes?.infoMap?.get("${mCurrentItem?.goodsId}") != null) {
            price = goodsListInCartRes?.infoMap?.get("${mCurrentItem?.goodsId}")?.price
        }
        // A null price or number becomes 0 before parsing, so the amount is 0.
        val amount = (price ?: 0).toString().parseDoubleOrZero() *
            (number ?: 0).toString().parseDoubleOrZero()
        return AddCartEvent(goodsAmount = amount.formatDouble())
    }

    /**
     * 获取购物车中的数量，或者是初始化默认的最小数量
     */
    private fun getCartNum(it: GoodsDetailBean): Double? {
        // A single row outside sales mode falls back to the minimum order amount text when buyInfo
        // has no cart number. Other rows may return null.
        return if (isSingleItem(it) && !salesMode) {
            it.buyInfo?.showCartNum ?: MinOrderAmountHelper.getMinOrderAmountText(it)
                .parseDoubleOrZero()
        } else {
            it.buyInfo?.showCartNum
        }
    }

    override fun bindAddSubView(
        helper: BaseViewHolder,
        addSubView: AddSubUtilView?,
        item: GoodsDetailBean?
    ) {
        // When showCartInfo is false, the control is hidden and its setup is skipped, but the row
        // click and the single-row callbacks below still run.
        addSubView?.setVisibleOrGone(showCartInfo)

        if (showCartInfo) {
            salesMode =
                userType == OrderType.sales.key && SettingManager.isScanOrderEnabled()
            val posit = helper.layoutPosition
            // The previous listener is removed before the view is reconfigured, and the new one is
            // attached last. The !! on isMulti throws if item or isMulti is null.
            addSubView?.withOnChangeValueListener(null)
                ?.withPosition(posit)
                ?.withAddingCart(item?.isAddCartIng)
                ?.withCanAddSubOperate(!item?.isMulti!!)
                ?.clearContent()
                ?.withAvailableStock(item?.availableStock.parseDoubleOrZero())
                ?.setCurrentNumber(getCartNum(item))
                ?.withCanInputMinus(userType != OrderType.stock.key)
                ?.withNeedCheck(userType != OrderType.sales.key)
                ?.withContentConfig(AppSettings.quantityDecimal, isSingleItem(item))
                ?.withOnChangeValueListener(object : AddSubUtilView.OnChangeValueListener {
                    // Minus and plus share the same rule: single rows report through
                    // numberChangeListener, and all others go to notifyAddSubCart.
                    override fun onMinus(mPosition: Int, tv: TextView?, numCount: Double?) {
                        //只有一个添加到购物车，并且没有商品规格
                        if (isSingleItem(item)) {
                            numberChangeListener.invoke(
                                numCount, buildAddCartEvent(
                                    numCount,
                                    item
                                )
                            )
                        } else {
                            notifyAddSubCart(posit, mPosition, item, numCount, helper, addSubView)
                        }
                    }

                    override fun onPlus(mPosition: Int, tv: TextView?, numCount: Double?) {
                        if (isSingleItem(item)) {
                            numberChangeListener.invoke(
                                numCount, buildAddCartEvent(
                                    numCount,
                                    item
                                )
                            )
                        } else {
                            notifyAddSubCart(posit, mPosition, item, numCount, helper, addSubView)
                        }
                    }

                    // Typed values are only reported for a single row; other rows do nothing here.
                    override fun onValueChanged(value: Double?, position: Int) {
                        if (isSingleItem(item)) {
                            numberChangeListener.invoke(
                                value, buildAddCartEvent(
                                    value, item
                                )
                            )
                        }
                    }

                    // Opens the order detail only when the disabled click comes from the row this
                    // listener was bound to.
                    override fun onDisabledClick(position: Int, tv: TextView?) {
                        if (position == posit) {
                            listener?.onOrderDetail(item, position, helper.itemView)
                        }
                    }
                })
            // A single row outside sales mode reports its starting quantity and amount at bind
            // time, before any user input.
            val number = getCartNum(item!!)
            //只有一个添加到购物车，并且没有商品规格
            if (isSingleItem(item) && !salesMode) {
                numberChangeListener.invoke(
                    number, buildAddCartEvent(
                        number,
                        item
                    )
                )
            }
        }
        // Reads layoutPosition at click time, not at bind time.
        helper.itemView.setOnClickListener {
            listener?.onOrderDetail(item, helper.layoutPosition, helper.itemView)
        }
        //只有一个添加到购物车，并且没有商品规格
        if (isSingleItem(item)) {
            // Outside sales mode, the event is built from buyInfo.number; a null number becomes
            // the text "null" before parsing. In sales mode, only the input field is passed, with
            // a null event.
            if (!salesMode) {
                addCartListener.invoke(
                    buildAddCartEvent(
                        item?.buyInfo?.number.toString().parseDoubleOrZero(), item
                    ), (addSubView?.getEt_input() as? SecurityEditText)
                )
            } else {
                addCartListener.invoke(null, (addSubView?.getEt_input() as? SecurityEditText))
            }
        }
    }


    // Throws if item or isMulti is null.
    private fun isSingleItem(item: GoodsDetailBean?) =
        mData.size == 1 && !item?.isMulti!!

}
