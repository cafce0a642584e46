package com.kotlin.purchaseorder.ui.cart.home

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.PriceChangeEvent
import com.kotlin.base.data.bus.ScanButtonEvent
import com.kotlin.base.data.bus.switchtag.ChoosePriceType
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.bus.switchtag.RefreshCarList
import com.kotlin.base.data.bus.switchtag.RefreshPriceTypeList
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.search.activity.GoodsCategoryActivity
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpFragment
import com.kotlin.purchaseorder.weiget.InvalidGoodsDialog
import com.kotlin.base.ext.setViewVisible
import com.kotlin.base.ext.showTip
import org.jetbrains.anko.internals.AnkoInternals

class CartListFragment : BaseCartMvpFragment() {

    @Volatile
    private var cartOrderClientInfo: CartOrderClientInfo = CartOrderClientInfo()
    @Volatile
    private var clickCount: Int = 0


    @Volatile
    private var busSubscribed = false

    private val refreshRequestCode = 1001

    private var authorizationElements: AuthorizationElements? = null

    private lateinit var mLayoutEmpty: View
    private lateinit var emptyImageView: ImageView
    private lateinit var emptyTextView: TextView
    private lateinit var mLayoutCartList: View
    private lateinit var mTabHeaderBar: SelectLayoutMarketHeaderBar
    /**
     * Keyed by goodsId; entries mark add-to-cart requests that have not yet succeeded.
     */
    private var goodsInCartMap: HashMap<Long, GoodsInCartBean> = HashMap()

    private fun showChangedGoodsConfirm(changeBean: CheckoutBean) {
        val goodsCountChange = "有部份商品信息资料发生了变化,\n是否继续提交？"
        val dialog = InputTipDialog.InputTipDialogBuilder.createDialog(context = activity, tipText = goodsCountChange,  listener = object : InputTipDialog.InputTipListener {
            // Cancelling reloads the cart so the changed goods data is shown instead of submitted.
            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
                reloadCartListData()
            }

            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                // Confirming goes on with the same checkout result despite the changes.
                dailog.dismiss()
                handleCheckoutResult(changeBean)
            }
        }, isCancelable = true, gravity = 3)
        dialog.show()
    }

    private fun syncPriceTypeAndClient() {
        // Sync the saved price type and client when they differ from the cart's
        if (BaseConstant.code != cartOrderClientInfo.cart_pricetype_id ||
                BaseConstant.alias != cartOrderClientInfo.cart_client_id) {
            // The event carries the cart's price type before the saved values are overwritten
            // below.
            Bus.post(PriceChangeEvent(cartOrderClientInfo.cart_pricetype_id).apply {
                module_type = OrderType.purchase.key
            })

            // A null id from the cart is stored as an empty string.
            BaseConstant.code = cartOrderClientInfo.cart_pricetype_id ?: ""
            BaseConstant.alias = cartOrderClientInfo.cart_client_id ?: ""
            BaseConstant.scanFlag = hasRelOrder()
        }
    }

    private fun showOrderLimitTip() {
        val dialog = InputTipDialog.InputTipDialogBuilder.createDialog(context = activity,
                tipText = "每个采购单最多只能提交500个商品\n超出部份请先提交订单，再开单",
                listener = object : InputTipDialog.InputTipListener {
                    override fun onCancel(dailog: InputTipDialog) {
                        dailog.dismiss()
                    }

                    override fun onConfirm(dailog: InputTipDialog, content: String?) {
                        dailog.dismiss()
                    }

                }, isCancelable = true, gravity = 1)
        dialog.show()
    }

    private fun openGoodsDetail(requestCode: Int, goodsList: List<GoodsDetailBean>) {

        // Only the first goods is opened, so the list must not be empty or this throws
        // IndexOutOfBoundsException.
        goodsList[0].needShowGoodsInCartInfo=true
        val pairs = arrayOf("GOODSBEAN" to goodsList[0],
                "SELECTTAB" to GoodsDetailActivity.selectTab)
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), GoodsDetailActivity::class.java, pairs), requestCode)
    }

    private fun showInvalidGoodsDialog(result: CheckoutBean?) {
        // Nothing is shown when the result or its invalid goods list is null.
        result?.let {
            result.invalidGoods?.let { invalidGoods ->
                InvalidGoodsDialog.factory.create(activity, invalidGoods, CheckoutDialogListener(result, this), 1).show()
            }
        }
    }

    private fun openGoodsCategory() {
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            startActivity(Intent(context, GoodsCategoryActivity::class.java).apply {
                putExtra("fromType",2)
                putExtra("warehouseId",cartOrderClientInfo.mStock?.warehouseId)
                // Order records are offered only for a real client: a non-empty id other than "0".
                putExtra("showOrderRecord", !cartOrderClientInfo.cart_client_id.isNullOrEmpty() &&  cartOrderClientInfo.cart_client_id != "0")
            })
        } else {//没有开单权限
            showTip(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    private fun startAddGoodsCartByPda(params: GoodsInCartBean, isByPda: Boolean?, scrollToFirstPosition: Int?) {
        // With an itemId present, the in-flight entry for this goods is cleared and the request is
        // sent without the duplicate guard.
        if (!params.itemId.isNullOrEmpty()) {
            //移除相同商品记录，前一个请求
            goodsInCartMap?.remove(params.goodsId)
            mPresenter.addGoodsToCart(ApiService.urls, params, isByPda = isByPda, apiSuccess = {
                scrollToPosition(scrollToFirstPosition)
            })
            return
        }

        // Drops repeated taps: while an add for this goodsId is still marked in flight, a second
        // request is never sent.
        if (goodsInCartMap[params.goodsId]?.isAddCartIng == true) {
            return
        }

        // A null goodsId is never tracked, so requests for it are not de-duplicated.
        params.goodsId?.let {
            getGoodsInCartMap().put(it, GoodsInCartBean().apply {
                isAddCartIng = true//加入购物车中
            })
        }

        // The in-flight mark is cleared only from the success callback.
        mPresenter.addGoodsToCart(ApiService.urls, params, isByPda = isByPda, apiSuccess = {
            getGoodsInCartMap()[params.goodsId!!]?.isAddCartIng = false
            scrollToPosition(scrollToFirstPosition)
        })
    }

    private fun checkAddGoodsPermission() {
        // Either the goods-list add permission or the cart select-goods permission is enough to
        // scan.
        if (AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName,
                        AuthorizationPages.GoodsListPage.Elements.add) || AuthorizationRepository.hasElementAuthorization(AuthorizationPages.PurchaseCartPage.pageName,
                        AuthorizationPages.CartPage.Elements.selectGoods)) {
            startQrScan()
        } else {
            ToastUtils.showToast(R.string.no_add_goods_and_add_cart_permission)
        }
    }

    private fun resetTopMargin(showView: View) {
        // The cast throws ClassCastException unless the view sits in a RelativeLayout.
        val layoutParams = showView.layoutParams as RelativeLayout.LayoutParams
        // The existing params object is changed in place; no layout request is made here.
        layoutParams.topMargin = 0
    }

    /**
     * 设置购物车列表是否可见
     * @param visible true: 购物车列表可见, false: 购物车列表不可见
     */
    private fun setCartListVisible(visible: Boolean) {
        // The list and the empty layout are always shown in opposite states.
        setViewVisible(mLayoutCartList, visible)
        setViewVisible(mLayoutEmpty, !visible)
        // The header's select text is usable only while the list is shown.
        mTabHeaderBar.selectText?.isEnabled = visible
        mTabHeaderBar.updateCenterTextIcon(visible)
    }

    /**
     * 注册总线, 只能注册一次
     */
    @SuppressLint("AutoDispose")
    private fun subscribeBusEvents() {
        // Each event type gets exactly one subscription; subscribing again would run every handler
        // once per extra subscription.
        if (busSubscribed) return
        busSubscribed = true

        // 购物车数据刷新
        val thiz = this@CartListFragment
        Bus.bus
                .ofType(RefreshCarList::class.java)
                .subscribe { event -> this@CartListFragment.onRefreshCarList(thiz,event) }
                .addToBus(this)

        Bus.bus
                .ofType(RefreshPriceTypeList::class.java)
                .subscribe { event -> this@CartListFragment.onRefreshPriceTypeList(thiz,event) }
                .addToBus(this)

        Bus.bus
                .ofType(ChooseStock::class.java)
                .subscribe { event -> this@CartListFragment.onChooseStock(thiz,event) }
                .addToBus(this)

        Bus.bus
                .ofType(ChoosePriceType::class.java)
                .subscribe { event -> this@CartListFragment.onChoosePriceType(thiz,event) }
                .addToBus(this)

        Bus.bus
                .ofType(HomeBottomTabClickEvent::class.java)
                .subscribe { event -> this@CartListFragment.onHomeBottomTabClick(thiz,event) }
                .addToBus(this)

        Bus.bus
                .ofType(ScanButtonEvent::class.java)
                .subscribe { event -> this@CartListFragment.onScanButtonEvent(thiz,event) }
                .addToBus(this)
    }

    private class CheckoutDialogListener(
            private val bean: CheckoutBean, private val fragment: CartListFragment)
        : InvalidGoodsDialog.InvalidGoodsDialogListener {

        override fun onConfirm(dialog: InvalidGoodsDialog, invalidGoods: List<CartInfo>?, addedGoods: List<CartInfo>?, deleteInvalid: Boolean) {
            // Acts only while the dialog is still showing, so a repeated confirm does nothing.
            if (dialog.isShowing) {
                dialog.dismiss()
                // Deleting the invalid goods replaces the reload; otherwise the cart is reloaded
                // as is.
                if (deleteInvalid) {
                    // 如果有失效产品删除失效产品
                    fragment.deleteCartInfoList(invalidGoods,null)
                } else {
                    fragment.reloadCartListData()
                }
            }
        }

    }

}
