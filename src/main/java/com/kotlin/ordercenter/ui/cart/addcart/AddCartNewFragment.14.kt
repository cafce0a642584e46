package com.kotlin.ordercenter.ui.cart.addcart

import android.app.Activity
import android.content.Intent
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import addcart.nav.AddCartView
import app.pda.PdaScanListener
import app.pda.PdaScanManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.LastOrderInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.ext.removeWhere
import com.kotlin.base.ext.showToast
import com.kotlin.base.ext.toPlainString
import com.kotlin.base.service.ApiService
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import kotlinx.coroutines.launch

@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), AddCartView, PdaScanListener {
    private lateinit var newPriceEdit: LimitEditText
    private lateinit var addButton: ImageButton
    private lateinit var minusImageView: ImageView
    private lateinit var charGLabel: TextView
    private lateinit var unitText: TextView
    private lateinit var nameView: TextView
    private lateinit var sevenKey: TextView
    private lateinit var priceUnit2: TextView
    private lateinit var singleGoodsAmount: TextView
    private lateinit var remark: TextView
    private var isChecked = false
    private var remarkRequestCode = 100
    private var authorizationElements: AuthorizationElements? = null
    private var asyncAddCart = false
    /**
     * Written from result, error and lifecycle callbacks, so kept volatile for visibility across
     * threads.
     */
    @Volatile
    private var addInProgress = false
    private var selectedUnitId: Long? = null

    companion object {
        private val TAG = AddCartNewFragment::class.java.simpleName
        val fragmentTag: String
            get() = TAG
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {

        // A failed authorization request clears the stored elements, and returning true ends
        // handling here.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            setAuthorization(path, null)
            return true
        }

        if (path == ApiService.addCartPath()) {
            // A failed add-to-cart clears the in-progress flag so another add can start.
            addInProgress = false
        }

        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        if (path == ApiService.addCartPath()) {
            // An asynchronous add keeps the page open and only stops the loading state.
            if (result.isAsycAddCart == true) {
                setLoading(false)
            } else {
                //从列表进入时返回列表
                if (isComeFromList()) {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                } else {//否则直接关闭页面
                    showToast("添加成功")
                    activity?.finish()
                }
            }
        }

    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        super.onAuthorizationElementsResult(path, result)
        if (path == "web/ucenter-srv/v0/auth/elements") {
            setAuthorization(path, result)
        }
    }


    private fun setAuthorization(path: String?, authorizationElements: AuthorizationElements?) {
        this.authorizationElements = authorizationElements
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The remark is taken whenever data is present; resultCode is not checked.
        if (requestCode == remarkRequestCode && data != null) {
            getCartGoods()?.remark = data.getStringExtra("CONTENT")
            remark.text = getCartGoods()?.remark ?: ""
        }
    }

    override suspend fun loadData(): Boolean? {
        // Stock is only checked while the price is not yet marked changed; its result becomes the
        // changed flag.
        if (!isPriceChanged()) {
            setPriceChanged(checkStockEnough())
        }
        return isPriceChanged()
    }

    override fun refreshCart() {

        // Only an asynchronous add is repeated on refresh.
        if (asyncAddCart) {
            addToCart(true)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Stock is only rechecked when the page becomes visible after isChecked is set.
        if (isVisibleToUser && isChecked) {
            launch {
                checkStockEnough()
                setRefreshingFlag(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Scans reach this page only while it is resumed; onPause clears the listener.
        PdaScanManager.setScanListener(this)
    }

    override fun onPause() {
        super.onPause()
        PdaScanManager.setScanListener(null)
    }

    override fun onDestroyView() {
        // Reset before the view goes so a recreated view can add again.
        addInProgress = false
        super.onDestroyView()
    }

    /**
     * 商品详情接口回调
     */
    override fun onGoodsDetailResult(path: String, result: GoodsDetailBean) {
        val cartClientInfo = CartOrderClientInfo()
        //客户信息
        cartClientInfo.cart_client_id = BaseConstant.selectedAlias
        val isTravelerClient = cartClientInfo.isTravelerClient
        try {
            if (path == "web/goods-srv/v1/search/OrderDetailInfo") {

                resetState()

                initWarehouseId()
                //获取组件授权列表
                mPresenter.loadAuthElements(
                    "web/ucenter-srv/v0/auth/elements",
                    AuthorizationPages.addCartDetailPage.pageName,
                    false
                )

                //商品在购物车中的上次下单信息
                val lastOrderInfo: LastOrderInfo? = result.goodsInCart?.lastOrderInfo

                val unit: GoodsUnitBean? = result.goodsUnit?.firstOrNull {
                    it.unitId == result.goodsInCart?.lastOrderInfo?.lastUnitId
                }
                var lastPrice = lastOrderInfo?.lastPrice
                var lastUnitId = lastOrderInfo?.lastUnitId
                var hasLastOrder = false
                // If the last ordered unit is not among the goods units, the small-unit price (0
                // when unparseable) and the first unit are used instead.
                if (unit == null) {//如最后下单的单位在商品单位里面找不到，就从原始单位入手
                    lastPrice = lastOrderInfo?.lastSmallPrice.parseDoubleOrZero()
                    lastUnitId = result.goodsUnit?.get(0)?.unitId  //上次下单的价格和价格单位
                }
                //上次下单的价格和最小计量单位的折算
                if (lastOrderInfo != null) {
                    val lastPriceInSmallUnit = convertPrice(lastPrice, lastUnitId, result.goodsUnit)
                    val goodsUnit = result.goodsUnit
                    if (goodsUnit != null) {
                        for (unit1 in goodsUnit) {
                            // Same unit, or any missing input, keeps lastPrice as it is; otherwise
                            // the small-unit price is scaled, e.g. 2.5 with conversionNumber 12
                            // gives 30.
                            val convertedPrice = if (lastUnitId == unit1.unitId || lastPrice == null || unit1.conversionNumber == null || lastPriceInSmallUnit == null)
                                lastPrice
                            else lastPriceInSmallUnit * unit1.conversionNumber!!
                            val convertedPriceBean = PriceBean(unitPrice = convertedPrice.toPlainString()
                                .formatDecimal(AppSettings.retryCount), priceTypeId = -1, priceTypeName = "上次价", priceListId = -1, conversionUnitId = unit1.unitId, conversionUnitName = unit1.unitName)
                            if (AppSettings.isPrintEnabled && !isTravelerClient) {
                                // With no price list there is nothing to insert into, so
                                // hasLastOrder stays false for this unit.
                                val priceLists = result.priceLists ?: continue
                                // Each entry goes in at index 0, so the last-price entries end up
                                // first, in reverse order of goodsUnit.
                                priceLists.add(0, convertedPriceBean)
                                hasLastOrder = true
                            }
                        }
                    }
                }

                //如果没有添加上次价，则添加默认的上次价
                if (!hasLastOrder) {
                    for (unit1 in result.goodsUnit.orEmpty()) {
                        val convertedPriceBean = PriceBean(unitPrice = "0", priceTypeId = -1, priceTypeName = "上次价", priceListId = -1, conversionUnitId = unit1.unitId, conversionUnitName = unit1.unitName)
                        if (AppSettings.isPrintEnabled && !isTravelerClient) {
                            result.priceLists?.add(0, convertedPriceBean)
                        }
                    }
                }

                if (!result.needShowGoodsInCartInfo) {//不显示购物车商品信息
                    // The emptied bean keeps lastOrderInfo, taken before the replacement, so the
                    // later last-price checks still see it.
                    result.goodsInCart = GoodsInCartBean()
                    result.goodsInCart?.lastOrderInfo = lastOrderInfo
                }


                //无改价权限的销售单只保留选中价格类型的价格
                if (!hasAuthorization(
                        getAuthorizationElements(),
                        AuthorizationPages.addCartDetailPage.Elements.modifyPrice
                    ) && BaseConstant.orderType == OrderType.sales.key
                ) {
                    // Each setSelectedUnitId call overrides the previous one; the last one reached
                    // wins.
                    setSelectedUnitId(BaseConstant.tagName?.toLongOrNull())
                    getGoodsDetail()?.goodsInCart?.apply {
                        setSelectedUnitId(priceTypeId)
                        if (isNeedPrice()) {
                            if (lastOrderInfo?.lastPrice == null) {
                                setSelectedUnitId(BaseConstant.lastRefreshTime)
                            } else {
                                setSelectedUnitId(lastOrderInfo?.priceTypeId)
                            }
                        }
                    }
                    // This also removes the last-price entries (priceTypeId -1) unless the default
                    // type is -1.
                    result.priceLists?.removeWhere { it.priceTypeId != getDefaultPriceTypeId() }
                } else if (BaseConstant.orderType == OrderType.purchase.key) {
                    setSelectedUnitId(BaseConstant.tagName?.toLongOrNull())
                    if (getGoodsDetail()?.goodsInCart?.lastOrderInfo == null) {
                        // -2 is set for purchase orders when there is no last order info.
                        setSelectedUnitId(-2L)
                    }
                }
                // The steps below read through getGoodsDetail(), so the result is stored before
                // them.
                setGoodsDetail(result)

                setGoodsCode(getGoodsDetail()?.fromSearchBarcode)

                this.getCartGoods()?.goodsId = getGoodsDetail()?.goodsId
                this.getCartGoods()?.itemId = getGoodsDetail()?.itemId
                //更新价格类型列表到界面
                if (BaseConstant.orderType == OrderType.sales.key) {
                    // 设置当前商品的价格数据信息。
                    setPriceTypeInfo(getGoodsDetail()?.priceTypes?.configPriceTypeList)
                } else {
                    setPriceTypeInfo(getGoodsDetail()?.priceTypes?.purchasePriceTypeList)
                }

                if (getGoodsDetail()?.goodsInCart?.numbers != null) {
                    // numbers being non-null means goodsInCart is non-null too.
                    setChanged(handleGoodsChange(getGoodsDetail()?.goodsInCart!!))
                }

                //更新价格到界面
                if (BaseConstant.orderType == OrderType.sales.key) {
                    indexPricesByUnit()
                } else {
                    indexAllPrices()
                }


                if (getGoodsDetail()?.isMulti ?: false) {
                    buildOptionData()
                }
                checkStockEnough()
            }
        } catch (ex: Exception) {
            // Any exception stops the remaining steps; state set before it stays as it is.
            ex.printStackTrace()
        }
    }
}
