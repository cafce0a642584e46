package com.kotlin.ordercenter.ui.cart.home

import android.content.Intent
import android.os.Handler
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.CommonListener
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.data.utils.HttpErrorCode
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.manager.GoodsChangeListener
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.MinOrderAmountHelper
import com.kotlin.base.utils.SettingManager
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddCartDialogFragment
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.ordercenter.adapter.CartListAdapter
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpFragment

class CartListFragment : BaseCartMvpFragment() {

    companion object {
        private var isLdm = false

        private val TAG: String = CartListFragment::class.java.simpleName

        fun getFragmentTag(): String = TAG

        /**
         * Backed by the companion, so the value is shared by all instances and outlives any one
         * fragment.
         */
        var loadFlag: Boolean
            get() = isLdm
            set(value) {
                isLdm = value
            }
    }


    private var hasLoaded = false
    private var cartInfoToggle = false
    private var isRefreshing = false
    private var isEditing = false
    private var authElementsPending = false

    private var isNoMoreData = false

    private var isEmptyState = false

    private var tvCheckTips: TextView? = null
    private var checkoutView: TextView? = null
    private var tvSelectGoods: TextView? = null
    private var selectAllIcon: ImageView? = null
    private var bottomBarLayout: RelativeLayout? = null

    private var authorizationElements: AuthorizationElements? = null
    private val requestCodeSearch = 0

    private lateinit var handler: Handler
    private var cartListAdapter: CartListAdapter? = null

    private lateinit var cartListener: AuthorizationRepository.Listener
    private lateinit var goodsCallback: GoodsChangeListener
    private lateinit var commonListener: CommonListener
    private var isCheckingStock = false
    private lateinit var delayedRemoveTask: Runnable


    /**
     * 任务: 收到商品数据后，对其进行处理
     */
    override fun onCommonFindGoodsBeanListResult(path: String, goodsBeanList: GoodsDetailBeanListInfo) {
        if (path == "web/goods-srv/v2/search/SearchGoods") {
            goodsBeanList.list?.let {
                // One result that is multi-unit, or any single result when the default setting is
                // off, opens the detail page. Anything else goes to the pick dialog.
                if (it.size == 1 && (it[0].isMulti || !AppSettings.isUseDefault)) {
                    if (AppSettings.isUseDefault) {
                        startGoodsDetailForResult(this, textSizeSmall, it)
                    } else {
                        startGoodsDetailForResult(this, paddingLarge, it)
                    }
                } else {
                    //跳转结果页筛选列表
                    val fragment = ScanAddCartDialogFragment.newInstance(it)
                    // In default mode the cart is refetched only when the callback reports false.
                    // Otherwise the list is always reloaded on dismiss.
                    fragment.setOnDissmissCallBack { dismiss ->
                        if (AppSettings.isUseDefault) {
                            if (!dismiss) {
                                refetchAndRender()
                            }
                        } else {
                            reloadCartListData()
                        }
                    }
                    fragment.show(childFragmentManager, "ScanAddCartDialogFragment")
                }
            }
        }
    }


    /**
     * 任务: 收到加入购物车数据后，对其进行处理
     */
    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
        if (path == ApiService.urls.goodsListInCartPath()) {
            val params = result.params
            // The parameter holds the goods detail that addCartItem stored before asking for last
            // prices; it is read back here to check the unit.
            val goods = params?.parameter as GoodsDetailBean
            goods.let { tempGoods ->
                params?.let { param ->
                    param.goodsId?.toLong()?.let { goodsId ->
                        tempGoods.goodsUnit?.find { goodsUnitElement ->
                            goodsUnitElement.unitId == param.unitId
                        }?.let {
                            // Last prices are keyed by goods id as a string. They replace the unit
                            // and price only when the goods has the unit that was requested.
                            result.lastPrices?.let { lastPrice ->
                                lastPrice[goodsId.toString()]?.let { lastCartBean ->
                                    param.unitId = lastCartBean.lastUnitId
                                    param.price = lastCartBean.lastPrice.toString()
                                }
                            }
                        }
                        // Clears the stored detail before the update so it is not carried on with
                        // params.
                        param.parameter = null
                        updateCartGoods(param, isUpDateCartLastTimeRequestSyncFlag = true)
                    }
                }
            }
        }
    }


    /**
     * 任务: 请求发生错误时进行的处理
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        path?.let {
            when (it) {
                "web/order-srv/v1/Cart/Info" -> {
                    // A failed refresh empties the list, so stale rows are not shown as current.
                    if (isRefreshing) {
                        mItemList?.clear()
                        cartListAdapter?.notifyDataSetChanged()
                        showCartOrEmpty(false)
                    }
                    // Both flags flip on every failure, so a failed refresh leaves isRefreshing
                    // false.
                    isRefreshing = !isRefreshing
                    cartInfoToggle = !cartInfoToggle
                    finishLoadingUi(null, true, true)
                    if (mItemList?.isNotEmpty() == true) {
                        showCartOrEmpty(true)
                    } else {
                        showCartOrEmpty(false)
                    }
                }

                "web/ucenter-srv/v0/auth/elements" -> {
                    // Marks the elements as pending and still loads the cart. Returning true keeps
                    // the base handler from also handling this error.
                    authElementsPending = true
                    loadCartData()
                    return true
                }

                "web/order-srv/v2/Cart/Checkout" -> {
                    // The dialog is shown only with a message. With empty text the error falls
                    // through to the code checks below.
                    if (code == HttpErrorCode.ERROR_CODE_WAREHOUSE_UNAVAILABLE || code == HttpErrorCode.ERROR_CODE_STOCK_NOT_ENOUGH) {
                        if (!text.isNullOrEmpty()) {
                            showErrorDialog(text) {
                                markInactiveCartBottom()
                            }
                            return true
                        }
                    }
                    // These two codes reload the list and consume the error.
                    if (code == 111001401L || code == 111002410L) {
                        reloadCartListData()
                        return true
                    }
                    // Other checkout errors return false here and never reach the base handler.
                    return false
                }
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * 任务: 收到可售价格数据后，对其进行处理
     */
    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
        result.prices?.toMutableList()?.let { pricesList ->
            val finalList: MutableList<PriceTypeBean> = ArrayList()
            // The last-time price type is kept out of the list, but it can still set memberId when
            // it is the default.
            pricesList.asSequence().filter { it.enabled == true }.forEach { item ->
                if (!isLastTimePrice(item.priceTypeId?.toString())) {
                    // Without the price type list authorization, only the client's current price
                    // type is offered.
                    if (hasAuthorization(authElements, AuthorizationPages.CartPage.Elements.pricetypeList)) {
                        finalList.add(item)
                    } else {
                        if (clientInfo.cart_pricetype_id == item.priceTypeId?.toString()) {
                            finalList.add(item)
                        }
                    }
                }
                if (item.isDefault == true) {
                    AppSettings.memberId = item.priceTypeId
                }
            }
            // A last-time selection is dropped so that a default from the list below replaces it.
            if (isLastTimePrice(clientInfo.cart_pricetype_id)) {
                clientInfo.cart_pricetype_id = null
            }
            clientInfo.pricesList = finalList
            // Falls back to the default entry when nothing is chosen or hasPricesList is false.
            // With no default, the id stays empty.
            if (clientInfo.cart_pricetype_id.isNullOrEmpty() || !hasPricesList) {
                clientInfo.pricesList
                    ?.asSequence()
                    ?.filter { it.isDefault == true }
                    ?.firstOrNull()
                    ?.let { clientInfo.cart_pricetype_id = it.priceTypeId?.toString() }
            }
            // If the chosen id is not in the list, the previous name is kept.
            clientInfo.pricesList
                ?.asSequence()
                ?.filter { it.priceTypeId?.toString() == clientInfo.cart_pricetype_id }
                ?.firstOrNull()
                ?.let { clientInfo.cart_pricetype_name = it.priceName }
            bindHeaderBar()
            refreshClientInfo()
            syncPriceTypeAndClient()
        }
    }

    // 反注册增添购物车生命周期
    override fun onDestroy() {
        Bus.removeSubscriptions(this)
        AuthorizationRepository.removeListener(cartListener)
        GoodsChangeNotifier.removeListener(goodsCallback)
        AppSettings.removeConfigChangeListener(commonListener)
        // Stops the delayed task from running after the fragment is gone.
        handler.removeCallbacks(delayedRemoveTask)
        super.onDestroy()
    }

    /**
     * 任务: 收到本地商品数据后，对其进行处理
     */
    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
        if (path == "web/goodslib-srv/v1/goodslib/hxbgetgoods") {
            val isQuick = SettingManager.settingResultInfo.operationSetting?.addGoodsMode == HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY
            if (isQuick) {
                val fragment = ScanAddGoodsDialogFragment.newInstance(goods)
                fragment.setBackMethod {
                    refetchAndRender()
                }
                fragment.show(childFragmentManager, "QuickScanAddGoodsFragment")
            } else {
                val editOrCreate = Intent(context, GoodsCreateOrEditActivity::class.java)
                editOrCreate.putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.fromGoodsLib())
                editOrCreate.putExtra("goodsInLib", goods)
                startActivity(editOrCreate)
                // Makes the next onResume start scanning again once the editor closes.
                isEditing = true
            }
        }
    }

    /**
     * 任务: 页面恢复时，对其进行处理
     */
    override fun onResume() {
        super.onResume()

        // A stock check skips exactly one sale setting load on resume.
        if (!isCheckingStock)
            mPresenter?.loadSaleSetting()
        else
            isCheckingStock = false

        // One-shot flag: the list is reloaded once on the next resume.
        if (isNoMoreData) {
            isNoMoreData = false
            reloadCartListData()
        }

        if (isEditing) {
            isEditing = false
            startScan()
        }
        if (isEmptyState) {
            isEmptyState = false
            cartListAdapter?.notifyDataSetChanged()
        }
    }

    // 加入购物车
    fun addCart(params: GoodsInCartBean) {
        mPresenter.commonPostAddGoodsCart(ApiService.urls.addCartPath(), params) {
            // The list is reloaded only when the callback gets null.
            if (null == it) {
                reloadCartListData()
            }
        }
    }

    // 列表中存在准备加入的商品时 添加商品数量
    fun addCartItem(params: GoodsInCartBean, goodsDetailBean: GoodsDetailBean?) {
        mItemList?.find { it.goodsId == params.goodsId }?.apply {
            params.itemId = buyInfo?.itemId

            // The quantity goes up by one only when the current quantity has reached the minimum
            // order amount. For example, 5 with a minimum of 1 becomes 6. At 2 with a minimum of
            // 3, params keeps the number it came with.
            val orgBuyNum = (buyInfo?.number).toDoubleOrZeroLegacy()
            val transferMinNum = MinOrderAmountHelper.getMinOrderAmountText(goodsDetailBean)
            val minOrderNum = transferMinNum.parseDoubleOrZero()
            if (orgBuyNum >= minOrderNum) {
                params.number = orgBuyNum + 1
            }
            // Keeps the row's current price and unit so that adding does not change them.
            params.price = buyInfo?.price
            params.unitId = buyInfo?.unit?.unitId
            updateCartGoods(params, optionPos = mItemList?.indexOf(this))
        }
            ?: run {
                // Under last-time pricing, the last price is fetched first. The detail travels in
                // params.parameter to onCommonGoodsListInCartResResult.
                if (BaseConstant.salesCode == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()) {
                    params.goodsId?.toLong()?.let { goodsId ->
                        val url = ApiService.urls.goodsListInCartPath()
                        val goodsListInCartReq = GoodsListInCartReq()
                        goodsListInCartReq.goodsIds = ArrayList()
                        goodsListInCartReq.goodsIds?.add(goodsId)
                        params.parameter = goodsDetailBean
                        mPresenter.loadGoodsListInCart(url, goodsListInCartReq, params)
                    }
                } else {
                    updateCartGoods(params)
                }
            }
    }

}
