package com.kotlin.ordercenter.ui.cart.home

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.ext.setVisible
import com.kotlin.base.ext.showShortToast
import com.kotlin.base.widgets.DispatchTouchRelativeLayout
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.widget.ScrollDragButton
import com.kotlin.elritor.ui.client.select.SelectClientActivity
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.CartListAdapter
import com.kotlin.ordercenter.data.protocol.cart.CartInfoBean
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpFragment
import com.kotlin.ordercenter.ui.cart.draft.DraftListActivity
import com.kotlin.ordercenter.ui.order.cashier.QuickReceiptReturnActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 *
 * Description: 购物车页
 */
class CartListFragment : BaseCartMvpFragment() {

    companion object {
        val LOG_TAG: String = CartListFragment::class.java.simpleName

        /**
         * Shared by every instance of this fragment, since it lives in the companion object.
         */
        var needRefresh: Boolean = false
    }

    private var loadingDialog: ScrollDragButton? = null

    private var cartInfo: CartInfo? = null
    private var cartListAdapter: CartListAdapter? = null
    private var authorizationElements: AuthorizationElements? = null

    private var hasLoaded: Boolean = false
    private var curClientId: String? = null

    private lateinit var emptyLayout: View

    private var switchClientPopup: CartSwitchClientPopuWindow? = null

    private var goodsInCartMap: HashMap<Long, GoodsInCartBean> = HashMap()

    /**
     * Written in onCartInfoLoaded and read in checkItemCount.
     */
    @Volatile
    private var clickCount: Int = 0

    private val requestCodeSearch = 1000
    val requestCodeSelectClient = 1300
    private val requestCodeScan = 1400

    @Volatile
    private var mClientInfo: CartOrderClientInfo = CartOrderClientInfo()

    override fun providePresent(): CartPresenter {
        return CartPresenter()
    }

    override fun loadCart(loadMore: Boolean) {
        super.loadCart(loadMore)
        // super.loadCart always runs, but the presenter is only asked for data when the cart read
        // element is authorized.
        if (checkAuthorization(AuthorizationPages.CartPage.Elements.read)) {
            mPresenter.loadCart(loadMore, hasLoaded, mClientInfo.cart_client_id, mClientInfo.cart_pricetype_id, currentPageInfo)
        }
    }

    /**
     * A null argument leaves that part of the refresh layout unchanged. The calls are posted
     * through handler, so they run after the current work, not inline.
     */
    private fun finishLoadingUi(enableLoadMore: Boolean?, finishLoadMore: Boolean?, finishRefresh: Boolean?) {
        handler.post {
            enableLoadMore?.let { smartRefreshLayout.setEnableLoadMore(it) }
            finishLoadMore?.let { smartRefreshLayout.finishLoadMore(it) }
            finishRefresh?.let { smartRefreshLayout.finishRefresh(it) }
        }
    }

    /**
     * True only when the adapter is non-empty and its data size equals the server total in
     * clickCount. For example, 20 loaded rows with a total of 20 gives true, so load-more is
     * switched off. An empty adapter always gives false.
     */
    private fun checkItemCount(): Boolean {
        if (cartListAdapter?.itemCount != null && cartListAdapter?.itemCount != 0) {
            if (cartListAdapter?.datas?.size == clickCount) {
                return true
            }
            return false
        }
        return false
    }

    override fun getLayoutId(): Int = R.layout.fragment_cart_home

    override fun isActiveAwareOwner(): Boolean = true

    // ui
    private lateinit var mDispatchTouchRelativeLayout: DispatchTouchRelativeLayout
    private lateinit var mTabHeaderBar: SelectLayoutMarketHeaderBar

    private lateinit var editOrderNum: TextView
    private lateinit var relayoutEditOrder: RelativeLayout
    private lateinit var canceleditOrder: TextView

    private lateinit var saveDraftOrder: Button

    // bottom
    private lateinit var layoutBottomOption: FrameLayout // 底部选项
    private lateinit var mSearchFilterHeaderBar: SearchFilterSubHeaderBar // 商品搜索和筛选查找
    private lateinit var buttonAddGoodsCart: ImageView

    private lateinit var layoutLoadFromDraft: LinearLayout // 从草稿开单
    private lateinit var tv_draf: TextView
    private lateinit var image_icon_tqcgd: ImageView
    private lateinit var tvSelectGoods: TextView
    private lateinit var QuickReceiptReturn: LinearLayout // 快速收款退货

    private lateinit var tvQuickAmount: TextView
    private lateinit var iamge_icon_kssk: ImageView

    // check
    private lateinit var checkBoxCheckAll: CheckBox // 全选
    private lateinit var tvCheckTips: TextView // 提示

    private lateinit var footerPriceText: TextView

    private fun updateAuthorizationView() {
        val elements = AuthorizationPages.CartPage.Elements
        // 收款
        val hasReceipt = hasAuthorization(authorizationElements, elements.amount)
        // hasReceipt is captured when this method runs. The listener keeps that value, so this
        // method must run again after authorizationElements changes.
        QuickReceiptReturn.setOnClickListener {
            if (hasReceipt) {
                startActivity<QuickReceiptReturnActivity>()
            } else {
                showShortToast(" 您没有“收款”权限\n无法进行相关操作")
            }
        }
        if (hasReceipt) {
            iamge_icon_kssk.setBackgroundResource(R.drawable.icon_kssk)
            tvQuickAmount.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            iamge_icon_kssk.setBackgroundResource(R.drawable.icon_kssk_disabled)
            tvQuickAmount.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }
        // 开单
        val hasDraft = hasAuthorization(authorizationElements, elements.draft)
        layoutLoadFromDraft.setOnClickListener {
            if (hasDraft) {
                startActivity<DraftListActivity>()
            } else {
                showShortToast(" 您没有“开单”权限\n无法进行相关操作")
            }
        }
        if (hasDraft) {
            image_icon_tqcgd.setBackgroundResource(R.drawable.icon_tqcgd)
            tv_draf.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            image_icon_tqcgd.setBackgroundResource(R.drawable.icon_tqcgd_disabled)
            tv_draf.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }

        val hasSelectGoods = hasAuthorization(authorizationElements, elements.selectGoods)
        if (hasSelectGoods) {
            buttonAddGoodsCart.setBackgroundResource(R.drawable.s_button_txsp)
            tvSelectGoods.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            buttonAddGoodsCart.setBackgroundResource(R.drawable.s_button_txsp_disabled)
            tvSelectGoods.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }

        saveDraftOrder.setOnClickListener {
            // 开单
            val hasOrder = hasAuthorization(authorizationElements, elements.saveAsDraft)
            if (hasOrder) {
                mPresenter.saveAsDraft("web/order-srv/v1/Cart/SaveAsDraft", DraftReq())
            } else {
                showShortToast(" 您没有“开单”权限\n无法进行相关操作")
            }
        }
        mSearchFilterHeaderBar.rightIcon?.setOnClickListener {
            onClickRefresh(it)
        }
        mSearchFilterHeaderBar.leftIcon?.setOnClickListener {
            onClickSelectNone(it)
        }

        // 扫码权限
        val hasAddGoods = AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName, AuthorizationPages.GoodsListPage.Elements.add)
        // The scan icon is enabled by either the goods-list add element or the sale-cart
        // selectGoods element. Both are read from AuthorizationRepository, not from
        // authorizationElements.
        val hasSelectGoodsAuthorization = hasAddGoods || AuthorizationRepository.hasElementAuthorization(AuthorizationPages.SaleCartPage.pageName, elements.selectGoods)
        mSearchFilterHeaderBar.rightIcon?.alpha = if (hasSelectGoodsAuthorization) 1f else 0.4f
        mSearchFilterHeaderBar.leftIcon?.alpha = if (hasSelectGoods) 1f else 0.4f

        // Quantity editing in the adapter is allowed if either the add or the decrease element is
        // granted.
        cartListAdapter?.setHasAuthorization(hasAuthorization(authorizationElements, elements.goodsAdd) || hasAuthorization(authorizationElements, elements.goodsDecrease))
        cartListAdapter?.setOnNoAuthorization {
            showShortToast(" 您没有“开单”权限\n无法进行相关操作")
        }

        if (hasSelectGoodsAuthorization) {
            loadingDialog?.setIconRes(R.drawable.s_market_suspendbutton_scan)
        } else {
            loadingDialog?.setIconRes(R.drawable.s_market_suspendbutton_scan_packup)
        }
    }

    private fun updateEditOrderView() {
        // Saving as a draft is hidden while the cart is tied to a related order. Only then is the
        // cancel button wired to clear the cart; otherwise its listener is removed.
        saveDraftOrder.setVisible(!hasRelOrder())
        if (hasRelOrder()) {
            relayoutEditOrder.setVisible(true)
            editOrderNum.text = "编辑订单：" + (mClientInfo.mCartInfo?.relOrderNumber ?: "")
            canceleditOrder.setOnClickListener { onClearCartClick(it) }
        } else {
            relayoutEditOrder.setVisible(false)
            canceleditOrder.setOnClickListener(null)
        }
    }

    private fun applyTopMargin(showView: View) {
        // This cast requires the view's parent to be a RelativeLayout, otherwise it throws
        // ClassCastException.
        val p = showView.layoutParams as RelativeLayout.LayoutParams
        val intValue = resources.getDimension(R.dimen.theme_dimes_common_40dp).toInt()
        p.topMargin = intValue
    }

    override fun pageTitle(): String? = AuthorizationPages.CartPage.pageName

    // 购物车 loading
    private fun onCartInfoLoaded(result: CartInfoBean?) {
        // A null result or totalCount becomes the text "null" here. The parsed value is truncated
        // by toInt, so a parsed 12.7 becomes 12.
        clickCount = parseDoubleOrZero((result?.totalCount).toString()).toInt()
        // Load-more stays enabled only when the server reports a next page and the adapter has not
        // yet reached totalCount. If pageInfo is present, hasNextPage must be non-null, or !!
        // throws.
        if (result?.pageInfo != null && result.pageInfo?.hasNextPage!! && !checkItemCount()) {
            finishLoadingUi(true, true, null)
        } else {
            finishLoadingUi(false, true, null)
        }
    }

    private fun updateOrderClientInfo(cartInfo: CartInfo) {
        mClientInfo.mCartInfo = cartInfo
        // Null ids stay null rather than becoming the text "null".
        mClientInfo.cart_pricetype_id = cartInfo.priceTypeId?.toString()
        mClientInfo.cart_client_id = cartInfo.clientId?.toString()
        mClientInfo.cart_client_name = cartInfo.clientName
        mClientInfo.companyName = cartInfo.companyName
        mClientInfo.remark = cartInfo.remark
    }

    /**
     * Selection is cleared before edit mode is turned off and the list is redrawn, so rows render
     * unselected.
     */
    private fun clearSelection() {
        layoutBottomOption.setVisible(false)
        tvCheckTips.visibility = View.GONE
        cartListAdapter?.selectedItems?.clear()
        cartListAdapter?.setEditMode(false)
        cartListAdapter?.notifyDataSetChanged()
        updateSwipeEnabled()
        checkBoxCheckAll.isChecked = false
        updateEditOrderView()
    }

    // 购物车

    private fun startScan() {
        curClientId = null
        // hasLoaded is passed to the presenter on the next loadCart call.
        hasLoaded = true
        startActivityForResult<HwScanQRCodeActivity>(requestCodeScan)
    }

    private fun showSwitchClientPopup(b: CartOrderClientInfo?) {
        // The popup is created once. Later calls only update its client info, while the callback
        // below keeps the b given at creation.
        if (switchClientPopup == null) {
            switchClientPopup = CartSwitchClientPopuWindow(context!!, b, object : CartSwitchClientPopuWindow.SwitchClientCallback {
                override fun onSwitchClick() {
                    // 点击
                    startActivityForResult<SelectClientActivity>(requestCodeSelectClient, "CLIENTID" to b?.cart_client_id?.toLong(), "CLIENTNAME" to b?.cart_client_name)
                }

                override fun onPriceTypeSelected(priceId: String) {
                    updatePrice(priceId, null)
                }
            }).apply { setAlignBackground(true) }
        } else {
            switchClientPopup?.updateClientInfo(b)
        }
        switchClientPopup?.showPopupWindow(mTabHeaderBar)
    }

}
