package com.kotlin.ordercenter.ui.cart.home

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.BaseEvent
import com.kotlin.base.data.bus.PriceChangeEvent
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.copyDeep
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.ImageUtils
import com.kotlin.base.widgets.DispatchTouchRelativeLayout
import com.kotlin.base.widgets.DragButton
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.bubbleview.BubblePopupWindow
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.base.widgets.bubbleview.BubbleStyle
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.base.ext.setVisible
import com.kotlin.base.ext.showToast
import com.kotlin.business.respository.AuthRepository
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.search.activity.GoodsCategoryActivity
import com.kotlin.ordercenter.adapter.CartListAdapter
import com.kotlin.ordercenter.data.protocol.cart.CartListReq
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpFragment
import com.kotlin.ordercenter.R
import com.kotlin.base.service.ApiService
import app.image.DefaultImages
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The flags in this companion object belong to the class, not to an instance, so they keep their
 * values across every CartListFragment created in the process.
 */
class CartListFragment : BaseCartMvpFragment() {
    companion object {
        private var bubbleShown = false
        private var loadFlag = false
        private val TAG: String = CartListFragment::class.java.simpleName

        fun getLoadFlag(): Boolean {
            return loadFlag
        }

        fun setCartFlag(f: Boolean) {
            loadFlag = f
        }

        fun getFragmentTag(): String {
            return TAG
        }
    }
    private val requestCodeSearch = 0
    @Volatile
    private var cartListReq: CartListReq = CartListReq()
    @Volatile
    private var clientInfo: CartOrderClientInfo = CartOrderClientInfo()
    private lateinit var mTabHeaderBar: SelectLayoutMarketHeaderBar
    private lateinit var mSearchFilterHeaderBar: SearchFilterSubHeaderBar
    private lateinit var shareShowLayout: RelativeLayout
    private lateinit var imageQr: ImageView
    private lateinit var tv_company_name: TextView
    private lateinit var mDispatchTouchRelativeLayout: DispatchTouchRelativeLayout
    private lateinit var tvCheckTips: TextView
    private lateinit var layoutBottomOption: FrameLayout
    private lateinit var tvUserName: TextView
    private lateinit var checkBoxCheckAll: CheckBox
    private lateinit var mBubblePopupWindow: BubbleRelativeLayout
    private lateinit var bubble_title: TextView
    private lateinit var bubble_tvClose: TextView
    private var authorizationElements: AuthorizationElements? = null
    private val paddingMedium = 0
    private var cartInfo: CartInfo? = null
    private var pageInfo: PageInfo? = null
    private var hasMoreData: Boolean = false

    private var cartInfoToggle: Boolean = false
    private var isRefreshing: Boolean = false

    private var cartListAdapter: CartListAdapter? = null
    /**
     * The preference is written both on close and after 10 seconds, so once dismissed the bubble
     * never appears again.
     */
    private fun showGoodsCategoryPickUpBubble() {
        val hasPickUpShown = AppPrefsUtils.getBoolean2("Bubble_PickUp", false)
        if(hasPickUpShown){
            return
        }
        val bubbleLayout = LayoutInflater.from(context).inflate(R.layout.layout_bubble_tips_pick_up,null,false) as BubbleRelativeLayout
        val handle = BubblePopupWindow(bubbleLayout, bubbleLayout)
        val btnClose: TextView = bubbleLayout.findViewById(R.id.tvClose)
        btnClose.setOnClickListener {
            AppPrefsUtils.putBoolean2("Bubble_PickUp", true, false)
            handle.dismiss()
        }
        handle.m(
            mSearchFilterHeaderBar.leftIcon,
            BubbleStyle.ArrowDirection.Down,
            -10
        )
        postDelayed(10000L) {
            AppPrefsUtils.putBoolean2("Bubble_PickUp", true, false)
            handle.dismiss()
        }
    }

    private class DialogListener : RedTipDialog.ConfirmCallback {
        override fun onCancel(dailog: RedTipDialog) {
            dailog.dismiss()
        }

        override fun onConfirm(dailog: RedTipDialog, text: String?) {
            dailog.dismiss()
        }
    }

    /**
     * Allows one page request at a time and none during a refresh. This method never clears
     * cartInfoToggle, so later pages stay blocked until something resets it. A null endCursor, as
     * on the first load, leaves after unset.
     */
    private fun requestPage(method: () -> Unit) {
        if(cartInfoToggle || isRefreshing)return
        cartInfoToggle = true
        cartListReq.after = pageInfo?.endCursor
        method.invoke()
    }

    /**
     * Acts only when the price type or client differs from the global values. The event carries
     * the new price type and is sent before BaseConstant is updated. A null id is stored as an
     * empty string.
     */
    private fun syncPriceTypeAndClient() {
        if (BaseConstant.salesCode != clientInfo.cart_pricetype_id
            || BaseConstant.salesAlias != clientInfo.cart_client_id) {
            val event: BaseEvent = PriceChangeEvent(clientInfo.cart_pricetype_id)
            event.module_type = OrderType.sales.key
            Bus.send(event)
            BaseConstant.salesCode = clientInfo.cart_pricetype_id ?: ""
            BaseConstant.salesAlias = clientInfo.cart_client_id ?: ""
            BaseConstant.cartClientFlag = resolveClientFlag()
        }
    }

    /**
     * Cancel discards the checkout and reloads the cart. Confirm goes on with the same bean.
     */
    private fun showPriceChangedDialog(bean: CheckoutBean) {
        RedTipDialog.create(
            activity,
            "有部份商品信息资料发生了变化,\n是否继续提交？",
            callback = object : RedTipDialog.ConfirmCallback {
                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                    reloadCartListData()
                }
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    dailog.dismiss()
                    handleCheckoutResult(bean)
                }
            },
            cancelable = true,
            type = 3
        ).show()
    }

    /**
     * The menu is closed before anything else, so it also closes when the position is out of
     * range. Positions at or past the end of mItemList are ignored.
     */
    private fun onSwipeMenuItemClick(menuBridge: SwipeMenuBridge, position: Int) {
        menuBridge.closeMenu()
        val direction = menuBridge.direction
        val menuPosition = menuBridge.position
        if (position >= mItemList!!.size) {
            return
        }
        // -1: menu on the right side of the item
        if (direction == -1) {
            when (menuPosition) {
                0 -> {
                    val bean = mItemList!![position]
                    // Items whose goodsStatus is 1 cannot be edited; a toast is shown instead.
                    if (bean?.goodsStatus == 1) {
                        showToast("该商品已删除，不能操作")
                    } else {
                        // The editor receives the result of copyDeep rather than the list item
                        // itself.
                        editCartGoods(mItemList!![position].copyDeep(), true)
                    }
                }
                1 -> enterEditMode()
                2 -> {
                    val bean = mItemList?.get(position)
                    mPresenter.deleteCartGoods(ApiService.getBaseUrl(), DeleteGoodsCartReq(bean?.buyInfo?.itemId))
                }
            }
        }
    }

    /**
     * The list must not be empty; only its first element is opened, and that element is flagged to
     * show its in-cart info.
     */
    private fun openGoodsDetail(requestCode: Int, list: List<GoodsDetailBean>) {
        val goodsBean = list[0].apply { needShowGoodsInCartInfo = true }
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                GoodsDetailActivity::class.java,
                arrayOf("GOODSBEAN" to goodsBean, "SELECTTAB" to GoodsDetailActivity.defaultSelectTab)
            ),
            requestCode
        )
    }

    private fun enterEditMode() {
        // The selection state is refreshed before the select-all box is cleared, and the bottom
        // bar is updated last.
        layoutBottomOption.setVisible(true)
        tvCheckTips.visibility = View.VISIBLE
        cartListAdapter?.setEditMode(true)
        cartListAdapter?.notifyDataSetChanged()
        refreshSelectedState()
        checkBoxCheckAll.isChecked = false
        refreshBottomOption()
    }

    private fun openGoodsCategory() {
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            val intent = Intent(context, GoodsCategoryActivity::class.java)
            intent.putExtra("fromType", 1)
            intent.putExtra("warehouseId", clientInfo.mStock?.warehouseId)
            // Order records are shown only for a real client, meaning an id that is neither empty
            // nor "0".
            intent.putExtra(
                "showOrderRecord",
                !clientInfo.cart_client_id.isNullOrEmpty() && clientInfo.cart_client_id != "0"
            )
            startActivity(intent)
        } else {
            showToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    private fun showGoodsLimitDialog() {
        RedTipDialog.create(
            activity,
            "每个订单最多只能提交500个商品\n超出部份请先提交订单，再开单",
            null,
            DialogListener(),
            true,
            type = 1
        ).show()
    }

    private fun showQuickReplenishBubble() {
        val rightIcon = mTabHeaderBar.rightIcon
        // Skipped when the right icon is hidden or the bubble is already on screen, so it is never
        // shown twice at once.
        if (rightIcon?.visibility != View.VISIBLE || mBubblePopupWindow.visibility == View.VISIBLE) {
            return
        }
        bubbleShown = true
        bubble_title.text = "点这里可以进行快速补货"
        bubble_tvClose.setOnClickListener {
            AppPrefsUtils.putBoolean2("Bubble_Cart", true, false)
            mBubblePopupWindow.setVisible(false)
        }
        mBubblePopupWindow.setVisible(true)
        postDelayedAction(10000L)
    }
    private fun checkAddGoodsPermission() {
        // Either permission is enough: adding goods on the goods list page, or selecting goods for
        // the sale cart.
        val canAddGoodsToCart = AuthRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName, AuthorizationPages.GoodsListPage.Elements.add) || AuthRepository.hasElementAuthorization(AuthorizationPages.SaleCartPage.pageName, AuthorizationPages.CartPage.Elements.selectGoods)
        if (!canAddGoodsToCart) {
            ToastUtils.showResource(R.string.no_add_goods_and_add_cart_permission)
        } else {
            startScan()
        }
    }

    private fun resetTopMargin(showView: View) {
        // This assumes a RelativeLayout parent; any other layout params make the cast throw.
        val params = showView.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = 0
    }

    private fun showScanTips() {
        // The tip only applies when the topmost child of the layout is a visible DragButton.
        val lastView = mDispatchTouchRelativeLayout.getChildAt(mDispatchTouchRelativeLayout.childCount - 1)
        if (lastView is DragButton && lastView.isShown) {
            val showGuideState = AppPrefsUtils.getBoolean2("Bubble_Scan", false)
            if (showGuideState) {
                return
            }
            val bubbleLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_bubble_relayout,null,false) as BubbleRelativeLayout
            val handle = BubblePopupWindow(bubbleLayout, bubbleLayout)
            val btnClose: TextView = bubbleLayout.findViewById(R.id.tvClose)
            btnClose.setOnClickListener {
                AppPrefsUtils.putBoolean2("Bubble_Scan", true, false)
                handle.dismiss()
            }
            handle.m(
                lastView,
                BubbleStyle.ArrowDirection.Down,
                10
            )
            // As with the close button, the timeout marks the tip as seen.
            postDelayed(10000L) {
                AppPrefsUtils.putBoolean2("Bubble_Scan", true, false)
                handle.dismiss()
            }
        }
    }

    private fun fillShareLayout(mCompanyShareQrResp: CompanyShareQrResp?): View {
        AccountInfoCache.getAccountInfo()?.name?.let {
            tvUserName.text = it
        }
        val companyInfoBean = CompanyInfoCache.loadCompanyInfo()
        if (null != companyInfoBean) {
            tv_company_name.text = companyInfoBean.companyName.toString()
        }
        // An empty or missing qrData falls back to the default goods picture. The decode branch is
        // reached only when qrData is non-empty.
        if (TextUtils.isEmpty(mCompanyShareQrResp?.qrData)) {
            imageQr.setImageDrawable(resources.getDrawable(DefaultImages.getGoodsPictureRes()))
        } else {
            imageQr.setImageBitmap(ImageUtils.decodeBase64ToBitmap(mCompanyShareQrResp?.qrData!!))
        }
        // The same shareShowLayout is returned on every call, filled with whatever data the latest
        // call supplied.
        return shareShowLayout
    }
}
