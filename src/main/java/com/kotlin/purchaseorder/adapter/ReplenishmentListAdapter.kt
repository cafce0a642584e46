/*
 * Binds each recent-order goods row for replenishment: it takes the row's cart info and last-order
 * info from two maps keyed by the goods id as a string, then shows the picture, name, latest order
 * time, running total, an in-cart badge, a changed marker and a price/unit line. Every bind writes
 * `buyInfo` back into the item, so the item carries whatever the maps held the last time it was
 * drawn. Quantity taps on the `AddSubUtilView` stepper go through `notifyAddSubCart` to
 * `cartListener`. Row taps, and taps on a disabled stepper, go to `cartListener.onOrderDetail`.
 * Callers that swap the two maps must rebind for the rows to change.
 */
package com.kotlin.purchaseorder.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.image.DefaultImages
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.order.RecentGoodsBean
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.purchaseorder.R

/**
 * If either map is null, or a goods id has no entry, the row falls back to an empty `BuyInfo` and
 * no last-order info.
 */
class ReplenishmentListAdapter(var hasAuthorization: Boolean = false,
                               /**
                                * 未登录、未认证
                                */
                               var onNoAuthorization: () -> Unit = {},
                               /**
                                * 购物车数据
                                */
                               var goodsListInCartRes: GoodsListInCartRes? = GoodsListInCartRes(HashMap()),

                               /**
                                * 最后一次下单数据
                                */
                               var goodsLastPricesRes: GoodsListInCartRes? = GoodsListInCartRes(lastPrices = HashMap()),
                               data: List<RecentGoodsBean>
) : BaseQuickAdapter<RecentGoodsBean, BaseViewHolder>(
        R.layout.p_item_replenishment_list_item, data) {

    /**
     * 是否具有查看成本价的权限
     */
    var costVisible: Boolean = AuthRepository.hasElementAuthorization(
            AuthorizationPages.GoodsListPage.pageName,
            AuthorizationPages.GoodsListPage.Elements.cost)

    // Receives both order-detail taps and quantity changes. While it is null, those taps and
    // changes do nothing.
    var cartListener: CartItemActionListener<RecentGoodsBean>? = null

    // Row views are recycled, so every field that can be absent is reset or reassigned here before
    // the item's own value is applied.
    override fun convert(helper: BaseViewHolder, item: RecentGoodsBean) {

        val pictureView = helper.itemView.findViewById<ImageView>(R.id.picture)
        val goodsHasChangeView = helper.itemView.findViewById<TextView>(R.id.goodsHasChange)

        val imageView = helper.itemView.findViewById<RelativeLayout>(R.id.image)
        val goodsNameView = helper.itemView.findViewById<TextView>(R.id.goodsName)
        val latestOrderTimeView = helper.itemView.findViewById<TextView>(R.id.latestOrderTime)
        val orderNumberView = helper.itemView.findViewById<TextView>(R.id.orderNumber)
        val inventoryStrLayout = helper.itemView.findViewById<LinearLayout>(R.id.inventoryStr)
        val unitView = helper.itemView.findViewById<TextView>(R.id.unit)
        val addSubCountView = helper.itemView.findViewById<AddSubUtilView>(R.id.add_sub)
        val inCartView = helper.itemView.findViewById<ImageView>(R.id.iamge_InCart)

        // 当前商品添加购物车的信息
        item.buyInfo = goodsListInCartRes?.infoMap?.get(item.goodsId?.toString())
                ?: BuyInfo()

        // 当前商品上次下单的信息
        item.buyInfo?.lastOrderInfo = goodsLastPricesRes?.lastPrices?.get(item.goodsId?.toString())

        pictureView.loadImageWithOptions(item.thumb, defaultRes = DefaultImages.goodsPictureRes,
                ifRoundCorner = true)
        item.goodsName?.let { goodsNameView.text = it }

        // The label is reset first so a recycled row never keeps the previous goods' time when
        // `latestOrderTime` is null.
        latestOrderTimeView.text = "最近下单："
        item.latestOrderTime?.let { latestOrderTimeView.text = "最近下单：${it}" }

        orderNumberView.text = "累计："
        item.orderNumber?.let {
            orderNumberView.text = "累计：${it.toLong().toString()}"
        }

        // 加入购物车角标
        inCartView.setVisibleOrGone(goodsListInCartRes?.isInCart(item.goodsId?.toString()) == true)

        //商品是否有改变
        val noChange = item.isCartInGoodsNoChange()!!
        // The changed marker shows exactly when `isCartInGoodsNoChange()` returns false.
        goodsHasChangeView.setVisibleOrGone(!noChange)

        // 如果商品只是上次下单价，单位价格显示
        if (item.isShowLastPrice() && !item.isShowCartPrice()) {
            // The top tag appears only when the last-order price is shown and no cart price is.
            // The else branch clears it so a recycled row does not keep it.
            unitView.setDrawables(top = mContext.resources.getDrawable(com.kotlin.goodscenter.R.drawable.tag_scj))
        } else {
            unitView.setDrawables(top = null)
        }
        // A missing price or unit name falls back to "0" and "个", so with both null the text is
        // built from "0/个".
        unitView.text = ((item.getAddCartPrice()?:"0").stringToPlainString()+"/"+(item.getAddCartUnitName()?:"个")).styleRelativeDecimal()
        // This overrides the text just set. Without cost permission the price/unit line is hidden
        // whatever its content.
        helper.setVisible(R.id.unit, costVisible)

        // The bind-time position is captured so the listeners can compare it with the position the
        // stepper reports, and ignore events whose positions differ.
        var mPosition = helper.layoutPosition

        // `clearContent` runs before the count is set so a recycled stepper does not show another
        // row's number. Multi items get a disabled stepper, and taps on it fall through to
        // `onDisabledClick`.
        addSubCountView
                .withPosition(mPosition)
                ?.clearContent()
                ?.withHasAuthorization(hasAuthorization)
                ?.setCurrentNumber(item.buyInfo?.showCartNum)
                ?.withContentConfig(decimalSigns = AppSettings.quantityDecimal)
                ?.withCanAddSubOperate(!item.isMulti)
                ?.withAddingCart(item.isAddCartIng())
                ?.withOnChangeValueListener(object : AddSubUtilView.OnChangeValueListener {

                    override fun onMinus(position: Int, tv: TextView?, numCount: Double?) {
                        notifyAddSubCart(mPosition, position, item, numCount, helper, addSubCountView)
                    }

                    override fun onPlus(position: Int, tv: TextView?, numCount: Double?) {
                        notifyAddSubCart(mPosition, position, item, numCount, helper, addSubCountView)
                    }

                    override fun onDisabledClick(position: Int, tv: TextView?) {
                        if (mPosition == position) {
                            cartListener?.onOrderDetail(item, mPosition, helper.itemView)
                        }
                    }

                    // Left empty: quantity changes reach the cart only through `onMinus` and
                    // `onPlus`.
                    override fun onValueChanged(value: Double?, position: Int) {

                    }
                })
                ?.withOnAuthorizationListener(object : AddSubUtilView.OnAuthorizationListener {
                    override fun onUnauthorized() {
                        onNoAuthorization.invoke()
                    }
                })


        // A tap on the whole row opens the detail with the bind-time position, the same as a
        // disabled stepper tap.
        helper.itemView?.setOnClickListener {
            cartListener?.onOrderDetail(item, mPosition, helper.itemView)
        }

    }

    // Acts only when the stepper's position matches the bind-time position. For example, a first
    // plus to 1 on goods with no cart item id marks the item as adding, then sends a bean with a
    // null item id and number 1.0. A minus to 0 on goods that never had an item id returns before
    // calling the listener.
    private fun notifyAddSubCart(mPosition: Int, position: Int, item: RecentGoodsBean?, numCount: Double?, helper: BaseViewHolder?, addSubUtilView: AddSubUtilView?) {
        if (mPosition == position) {
            // The adding flag is true only when the item has no cart item id yet, so an existing
            // cart line clears it.
            item?.setAddCartIng(item?.getItemId().isNullOrEmpty())
            addSubUtilView?.withAddingCart(item?.isAddCartIng())

            val itemId = item?.getItemId()
            if ((numCount ?: 0.0) == 0.0 && TextUtils.isEmpty(itemId)) {
                return
            }
            // Price, price type and unit come from the item's add-cart getters. A null count is
            // sent as 0.0.
            cartListener?.onAddSubCartGoods(item, GoodsInCartBean(itemId = item?.getItemId(),
                    goodsId = item?.goodsId,
                    number = numCount
                            ?: 0.0,
                    price = item?.getAddCartPrice(),
                    priceTypeId = item?.getAddCartPriceTypeId(),
                    unitId = item?.getAddCartUnitId()), position, helper?.itemView)
        }
    }

    override fun setNewData(data: MutableList<RecentGoodsBean>?) {
        // Position counters under "ReplenishmentList" restart before the list is replaced.
        AddSubUtilView.clearGroup("ReplenishmentList")
        super.setNewData(data)
    }

}
