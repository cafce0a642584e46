package com.kotlin.purchaseorder.ui.cart.home

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.CartListPage
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.bus.switchtag.ChoosePriceType
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.bus.switchtag.RefreshCarList
import com.kotlin.base.data.bus.switchtag.RefreshPriceTypeList
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.showToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.business.respository.AuthRepository
import com.kotlin.business.widget.ScrollDragButton
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.CartListAdapter
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo
import com.kotlin.purchaseorder.data.protocol.cart.DraftReq
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpFragment
import com.kotlin.purchaseorder.ui.cart.draft.DraftListActivity
import com.kotlin.purchaseorder.ui.order.cashier.QuickReceiptReturnActivity
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class CartListFragment : BaseCartMvpFragment() {

    private var cartInfo : CartInfo? = null


    private var switchClientPopupWindow  : CartSwitchClientPopuWindow? = null

    private var stockBean: StockBean? = null
    private var clientItemView: CommonTextItemView? = null
    private var companyItemView: CommonTextItemView? = null
    private var selectLastPrice = false
    private var floatingButton: ScrollDragButton? = null

    private lateinit var buttonAddGoodsCart: ImageView
    private lateinit var layoutLoadFromDraft: LinearLayout
    private lateinit var image_icon_tqcgd: ImageView
    private lateinit var tv_draf: TextView
    private lateinit var layoutSelectGoods: LinearLayout
    private lateinit var tvSelectGoods: TextView
    private lateinit var QuickReceiptReturn: LinearLayout
    private lateinit var tvQuickAmount: TextView
    private lateinit var iamge_icon_kssk: ImageView

    private lateinit var saveDraftOrder: Button

    private lateinit var mRecyclerView: SwipeRecyclerView

    private lateinit var mSearchFilterHeaderBar: SearchFilterSubHeaderBar
    private lateinit var mTabHeaderBar : SelectLayoutMarketHeaderBar
    private var authorizationElements : AuthorizationElements? = null
    private val scanRequestCode = 0x014
    private val clientRequestCode = 0x011
    private val cashierRequestCode = 0x013
    private val refreshRequestCode = 0x010

    @Volatile
    private var cartOrderClientInfo: CartOrderClientInfo = CartOrderClientInfo()
    private var cartListAdapter: CartListAdapter? = null
    /**
     * Each listener captures its permission flag when this runs. If authorizationElements changes,
     * this must run again. Controls without permission stay clickable and show a toast instead of
     * acting.
     */
    private fun bindAuthorizationViews() {
        var amountAuthorization = false
        amountAuthorization = hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.amount)
        QuickReceiptReturn.setOnClickListener {
            onQuickReceiptClick(amountAuthorization, it)
        }
        if (amountAuthorization) {
            iamge_icon_kssk.setBackgroundResource(R.drawable.icon_ksfk)
            tvQuickAmount.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            iamge_icon_kssk.setBackgroundResource(R.drawable.icon_ksfk_disabled)
            tvQuickAmount.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }

        var draftAuthorization = false
        draftAuthorization = hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.draft)
        layoutLoadFromDraft.setOnClickListener {
            onDraftClick(draftAuthorization, it)
        }
        if (draftAuthorization) {
            image_icon_tqcgd.setBackgroundResource(R.drawable.p_icon_tqcgd)
            tv_draf.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            image_icon_tqcgd.setBackgroundResource(R.drawable.p_icon_tqcgd_disabled)
            tv_draf.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }

        var selectGoodsAuthorization = false
        selectGoodsAuthorization = hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.selectGoods)
        if (selectGoodsAuthorization) {
            buttonAddGoodsCart.setBackgroundResource(R.drawable.s_button_txsp)
            tvSelectGoods.setTextColor(resources.getColor(R.color.theme_color_text_level_2_33))
        } else {
            buttonAddGoodsCart.setBackgroundResource(R.drawable.s_button_txsp_disabled)
            tvSelectGoods.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }
        saveDraftOrder.setOnClickListener {
            onSaveDraftClick(it)
        }
        var goodsListSelectGoodsAuthorization = false
        // Unlike the other checks, this one asks AuthRepository directly. Adding from the goods
        // list page or selecting goods on the purchase cart page is enough.
        goodsListSelectGoodsAuthorization = AuthRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName, AuthorizationPages.GoodsListPage.Elements.add) || AuthRepository.hasElementAuthorization(AuthorizationPages.PurchaseCartPage.pageName, AuthorizationPages.CartPage.Elements.selectGoods)
        // An alpha of 0.4 dims the icon without disabling it. Clicks still reach the handler.
        mSearchFilterHeaderBar.rightIcon?.alpha = if (goodsListSelectGoodsAuthorization) 1f else 0.4f
        mSearchFilterHeaderBar.rightIcon?.setOnClickListener {
            onSixthButtonClick(it)
        }
        mSearchFilterHeaderBar.leftIcon?.setOnClickListener {
            onSeventhButtonClick(it)
        }
        mSearchFilterHeaderBar.leftIcon?.alpha = if (selectGoodsAuthorization) 1f else 0.4f
        // The cart rows are editable if either increasing or decreasing quantities is allowed.
        // Without both, the adapter reports through setOnNoAuthorization.
        cartListAdapter?.setHasAuthorization(hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.goodsAdd) ||
                hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.goodsDecrease)
        )
        cartListAdapter?.setOnNoAuthorization {
            showToast(this@CartListFragment," 您没有“开单”权限\n无法进行相关操作")
        }
        mTabHeaderBar.rightIcon?.alpha = if (selectGoodsAuthorization) 1f else 0.4f
        mTabHeaderBar.rightIcon?.setOnClickListener {
            openOrderRecord(selectGoodsAuthorization, it)

        }

        if (goodsListSelectGoodsAuthorization) {
            // The floating scan button shows its packed-up icon when goods cannot be added,
            // instead of being hidden.
            floatingButton?.setIconRes(com.kotlin.ordercenter.R.drawable.p_market_suspendbutton_scan)
        } else {
            floatingButton?.setIconRes(com.kotlin.ordercenter.R.drawable.p_market_suspendbutton_scan_packup)
        }
    }

    private fun onRefreshCarList(id: RefreshCarList) {
        // Bus events are shared across order types, so only events for the purchase module are
        // handled.
        if (id.module_type != OrderType.purchase.key) return
        // The list is reloaded only when updateCartItem2 returns true.
        if (updateCartItem2(id.cardInfo!!)) {
            reloadCartListData()
        }
    }

    private fun onQuickReceiptClick(amountAuthorization: Boolean, it: View?) {
        if (amountAuthorization) {
            requireActivity().startActivity<QuickReceiptReturnActivity>()
        } else {
            showToast(this," 您没有“付款”权限\n无法进行相关操作")
        }
    }

    private fun onRefreshPriceTypeList(id: RefreshPriceTypeList) {
        if (id.module_type != OrderType.purchase.key) return
        // Outside batch mode the last-price choice is cleared, both in memory and in prefs, before
        // the price types are fetched again.
        if (!AppSettings.isBatchMode()) {
            selectLastPrice = false
            AppPrefsUtils.putBoolean2("p_select_last_price", false)
        }
        mPresenter?.getPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
    }

    private fun onDraftClick(draftAuthorization: Boolean, it: View?) {
        if (draftAuthorization) {
            requireActivity().startActivity<DraftListActivity>()
        } else {
            showToast(this," 您没有“开单”权限\n无法进行相关操作")
        }
    }


    private fun onChooseStock(coverBus: ChooseStock) {
        if (coverBus.module_type != OrderType.purchase.key) return
        if (coverBus.type == 1) { // 选仓库回调
            // This is a reference check, so picking the very same stock object does nothing. An
            // equal but separate instance still switches the warehouse and reloads the cart.
            if (stockBean === coverBus.stock) {
                return
            }
            // The shared accessor is updated before local state. A stock with a null name is
            // stored as an empty account name.
            BaseConstant.apply {
                scanTime = coverBus.stock.warehouseId
                userAccount = coverBus.stock.name ?: ""
            }
            this.stockBean = coverBus.stock
            this.cartOrderClientInfo.mStock = stockBean

            switchClientPopupWindow?.updateClientInfo(cartOrderClientInfo)
            companyItemView?.setRightText(cartOrderClientInfo.mStock?.name)
            // A stock without a warehouse id is sent as 0.
            mPresenter.switchWarehouse(stockBean?.warehouseId ?: 0)
            // A traveler client skips the cart reload after a warehouse switch. The warehouse is
            // still switched on the presenter.
            if (!this.cartOrderClientInfo.isTravelerClient) {
                launch(Dispatchers.Main) {
                    reloadCartListData()
                }
            }
        }
    }


    private fun onSaveDraftClick(it: View?) {
        if (hasAuthorization(authorizationElements,AuthorizationPages.CartPage.Elements.saveAsDraft)) {
            mPresenter.updateDraft("web/order-srv/v1/PurchaseCart/SaveAsDraft", DraftReq())
        } else {
            showToast(this," 您没有“开单”权限\n无法进行相关操作")
        }
    }


    private fun onChoosePriceType(coverBus: ChoosePriceType) {
        if (coverBus.module_type != OrderType.purchase.key) return
        // An id of -1 stands for the last-price choice. A null id falls to the else branch. The
        // choice is persisted so it survives restarts.
        if (coverBus.id?.toLong() == -1L) {
            selectLastPrice = true
            AppPrefsUtils.putBoolean2("p_select_last_price", true)
        } else {
            selectLastPrice = false
            AppPrefsUtils.putBoolean2("p_select_last_price", false)
        }
        // The list is reloaded so every item reflects the newly chosen price type.
        loadCartList {
            cartListAdapter?.notifyDataSetChanged()
        }
        switchClientPopupWindow?.setPriceChooseText(coverBus.name!!)
        clientItemView?.setRightText(coverBus.name)
    }



    private fun onHomeBottomTabClick(cardListPage: HomeBottomTabClickEvent) {
        if (cardListPage.module_type != OrderType.purchase.key) return
        // A non-null backTop makes this a scroll-only event, and no cart update or tab reload
        // follows. True scrolls to the top and posts CartListPage(false). False does nothing.
        if (cardListPage.backTop != null) {
            if (cardListPage.backTop == true) {
                mRecyclerView.scrollToPosition(0)
                Bus.post(CartListPage(false))
            }
            return
        }
        // If the carried cart item cannot be applied, the event stops here and the tab reload is
        // skipped.
        if (cardListPage.cardInfo != null) {
            if (!updateCartItem2(cardListPage.cardInfo!!)) {
                return
            }
        }
        // Only the All and CART tab positions schedule a delayed reload. Other positions, or a
        // null position, do nothing more.
        cardListPage.position?.let {
            when (it.toInt()) {
                HomeTabType.All.type, HomeTabType.CART.type -> {
                    runDelayed {
                        reloadCartListData()
                    }
                }
            }
        }
    }

}
