package com.kotlin.purchaseorder.ui.cart.home

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.CommonListener
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.manager.GoodsChangeListener
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.SettingManager
import com.kotlin.business.respository.AuthRepository
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddCartDialogFragment
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.purchaseorder.adapter.CartListAdapter
import com.kotlin.purchaseorder.data.protocol.cart.CartListReq
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpFragment
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class CartListFragment : BaseCartMvpFragment(){

    private lateinit var refreshLayoutEmpty : TwinklingRefreshLayout
    private lateinit var refreshLayout : TwinklingRefreshLayout
    private lateinit var emptyImageView : ImageView
    private lateinit var emptyTextView : TextView
    private lateinit var recyclerView: SwipeRecyclerView
    private var cartListAdapter: CartListAdapter? = null

    private var authorizationElements : AuthorizationElements? = null
    private var isCartLoaded = false
    private val CREATE_GOODS_REQUEST_CODE: Int
    //开启扫描界面
    private val SCAN_REQUEST_CODE: Int
    private val CLIENT_REQUEST_CODE: Int
    //打开选择客户界面
    private val SELECT_CLIENT_REQUEST_CODE: Int
    private val CASHIER_REQUEST_CODE: Int
    private val EDIT_CART_REQUEST_CODE: Int
    private val REFRESH_REQUEST_CODE: Int
    @Volatile
    private var cartListReq : CartListReq

    private var goodsInCartMap : HashMap<Long,GoodsInCartBean>

    private var isLoadingMore = false
    private var hasLoadedData = false
    private var isLoadingMore2 = false
    // 是否进入扫码添加商品
    private var isEditMode = false
    //商品页面扫码跳转
    private var scanCode : String? = null
    private var authElementsLoaded = false//权限

    private var isAll = false

    private val authListener: AuthRepository.AuthListener
    private val goodsListener: GoodsChangeListener
    private var commonInterceptor : CommonListener

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is never checked, so cancelled screens take the same branch as completed
        // ones.
        when(requestCode){
            SCAN_REQUEST_CODE->{
                data?.let{
                    //保存扫码字符串
                    setSearchKeyword(it.getStringExtra("ScanQRCode"))
                    //扫码搜索商品
                    searchKeyword?.let { keyword ->
                        BarCodeReq().let {
                            it.barcode = keyword
                            mPresenter.searchGoodsByBarcode("web/goods-srv/v2/search/SearchGoods",it)
                        }
                    }
                }
                //扫码有结果则直接返回
                if(data?.getStringExtra("ScanQRCode")?.isNotEmpty() == true){
                    // A non-empty scan result returns here, so scanCode and isCartLoaded keep
                    // their values while the barcode search runs. Only a missing or empty result
                    // falls through and resets them.
                    return
                }
                //扫码为空，清空扫码结果
                scanCode = null
                //更新状态
                isCartLoaded = false
            }
            EDIT_CART_REQUEST_CODE,CASHIER_REQUEST_CODE,CLIENT_REQUEST_CODE,CREATE_GOODS_REQUEST_CODE->{
            }
            REFRESH_REQUEST_CODE->{
                // The scanner reopens whenever this request returns, whatever the result.
                startQrScan()
            }
            SELECT_CLIENT_REQUEST_CODE->{
                data?.let {
                    val clientInfo = data.getSerializableExtra("Client")
                    clientInfo?.let {
                        // The cast throws if the "Client" extra is not a Client.
                        val client = clientInfo as Client
                        client.userId?.let {
                            val customerId = it.toLong()
                            switchClientDirect(client)
                            switchClientPopupWindow?.dismiss()
                        }
                    }
                }

            }

            else -> {
            }
        }
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        // Results for any other path are ignored.
        if(path == "web/ucenter-srv/v0/auth/elements"){
            authElementsLoaded = true
            authorizationElements = result
            bindAuthorizationViews()
            checkAuthorizationAndRefresh()
        }
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        when(path){
            ApiService.saveCartGoodsPath -> {
                // A null isByPda counts as false and only updates the single item.
                if(result.isByPda != null && result.isByPda!!){
                    //重新从服务端加载购物车列表
                    reloadCartListData()
                }else{
                    //更新单项的购物车数据
                    updateCartItem(result)
                }
            }
            ApiService.deleteCartGoodsPath -> {
                setScrollState(0)
            }
            "web/order-srv/v1/PurchaseCart/Clear" -> {
                reloadCartListData()
            }
        }
    }

    override fun onCommonFindGoodsBeanListResult(path: String, goodsBeanList: GoodsDetailBeanListInfo) {
        if(path == "web/goods-srv/v2/search/SearchGoods"){
            goodsBeanList.list?.let { beanList ->
                // 判断功能设置条件选择打开商品详情或弹窗
                if (beanList.size == 1 && (beanList[0].isMulti || !AppSettings.isUseDefault)) {
                    if (AppSettings.isUseDefault) {
                        openGoodsDetail(statusAll, beanList)
                    } else {
                        openGoodsDetail(statusWaiting, beanList)
                    }
                } else {
                    //弹出扫码对话框
                    ScanAddCartDialogFragment.newInstance(beanList).let {
                        // With isUseDefault on, the cart refreshes only when nothing was found.
                        // With it off, the list always reloads from the server.
                        it.setOnDissmissCallBack { isFind ->
                            if (AppSettings.isUseDefault) {
                                if (!isFind) {
                                    refreshCart()
                                }
                            } else {
                                reloadCartListData()
                            }
                        }
                        it.show(childFragmentManager, "ScanAddCartDialogFragment")
                    }
                }
            }
        }
    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
        if(path == ApiService.goodsInCartPath){
            val goodsInCarts = result.params
            // The cast expects params and its parameter to be a non-null GoodsDetailBean, and
            // throws otherwise.
            val goodsDetailBean = goodsInCarts?.parameter as GoodsDetailBean
            goodsInCarts?.goodsId?.let {
                val goodsId = it.toLong()
                //查找商品是否有设置过最近一次的价格
                val currentUnit = goodsDetailBean.goodsUnit?.find { goodsUnit ->
                    return@find goodsUnit.unitId == goodsInCarts.unitId
                }
                //设置了，自动更新为最后一次设置的价格
                if(currentUnit != null){
                    // The last price is applied only when the cart's unit exists on the goods.
                    // lastPrices is keyed by the goods id as a string, e.g. "1001".
                    result.lastPrices?.let {
                        it.get(goodsId.toString())?.let {
                            goodsInCarts.unitId = it.lastUnitId
                            goodsInCarts.price = it.lastPrice.toString()
                        }
                    }
                }
                // The detail bean is dropped so it does not go into addGoodsToCart with the cart
                // item.
                goodsInCarts.parameter = null
                //检查完最后一次设置价格后，加入购物车
                addGoodsToCart(goodsInCarts,true)
            }
        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        when(path){
            "web/order-srv/v1/PurchaseCart/Info" -> {
                if(hasLoadedData){
                    mItemList?.clear()
                    cartListAdapter?.notifyDataSetChanged()
                    setCartListVisible(false)
                }
                hasLoadedData = !hasLoadedData
                isLoadingMore = !isLoadingMore
                refreshLayoutEmpty.finishRefreshing()
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                if(mItemList != null){
                    if(mItemList!!.size != 0){
                        setCartListVisible(true)
                    }else{
                        setCartListVisible(false)
                    }
                }else{
                    setCartListVisible(false)
                }
            }
            "web/order-srv/v2/PurchaseCart/Checkout" -> {
                // Only this exact code with a non-empty message is shown and reported as handled.
                // Any other checkout failure returns false without reaching the super handler.
                if(code == null || code != 111004003L || text.isNullOrEmpty()){
                    return false
                }
                showMessage(text)
                return true
            }
            "web/ucenter-srv/v0/auth/elements" -> {
                // A failed permission request still counts as loaded, so the refresh check can go
                // ahead with whatever authorizationElements already holds. That may be null if no
                // request ever succeeded.
                authElementsLoaded = true
                checkAuthorizationAndRefresh()
                return true
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
        result.prices?.let {
            val pricesList : MutableList<PriceTypeBean> = ArrayList()
            // Only enabled types are offered, and the last-time price type is always excluded.
            val prices = it.filter { it.enabled == true }
            prices.forEach { priceTypeBean ->
                if(!isLastTimePriceType(priceTypeBean.priceTypeId?.toString())){
                    pricesList.add(priceTypeBean)
                }
            }
            // A selection pointing at the excluded last-time type would match nothing, so it falls
            // back to cost price.
            if(isLastTimePriceType(cartOrderClientInfo.cart_pricetype_id)){
                //重新设置
                cartOrderClientInfo.cart_pricetype_id = PurchasePriceType.COST_PRICE.priceTypeId.toString()
            }
            cartOrderClientInfo.pricesList = pricesList
            // An empty selection, or only one remaining type, forces cost price. For example, if
            // only one enabled type remains, cost price is chosen even when another id was
            // selected.
            if(cartOrderClientInfo.cart_pricetype_id.isNullOrEmpty() || (pricesList.size == 1)){
                cartOrderClientInfo.cart_pricetype_id = PurchasePriceType.COST_PRICE.priceTypeId.toString()
            }
            //附加显示价格类型选择
            cartOrderClientInfo.pricesList?.filter {
                // If no listed type matches the id, the previous display name is kept.
                return@filter cartOrderClientInfo.cart_pricetype_id == it.priceTypeId?.toString()
            }?.firstOrNull()?.let {
                cartOrderClientInfo.cart_pricetype_name = it.priceName
            }

            //重新绑定价格类型数据
            updateHeaderBar()
            updateClientInfoView()
            syncPriceTypeAndClient()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering every listener here stops the global notifiers and the bus from calling
        // into a destroyed fragment.
        Bus.removeSubscriptions(this);
        AuthRepository.removeListener(authListener)
        GoodsChangeNotifier.removeListener(goodsListener)
        AppSettings.removeConfigChangeListener(commonInterceptor)
    }

    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
        if (path == "web/goodslib-srv/v1/goodslib/hxbgetgoods") {
            // Quick mode adds the goods through a dialog. Otherwise the editor screen opens.
            val isQuickly =
                SettingManager.settingResultInfo.operationSetting?.addGoodsMode ==
                        HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY
            if (isQuickly) {
                ScanAddGoodsDialogFragment.newInstance(goods).let {
                    it.setBackMethod {
                        refreshCart()
                    }
                    it.show(childFragmentManager, "QuickScanAddGoodsFragment")
                }
            } else {
                // 打开商品编辑页面
                Intent(context, GoodsCreateOrEditActivity::class.java).let {
                    it.putExtra(
                        "GOODS_BEAN_FROM",
                        GoodsCreateOrEditActivity.fromGoodsLib
                    )
                    it.putExtra("goodsInLib", goods)
                    startActivity(it)
                }
                // Set after launching the editor, so that onResume reopens the scanner on return.
                isEditMode = true
            }

        }
    }
    override fun onResume() {
        super.onResume()
        // Each resume flag is cleared before acting, so its action runs once per set.
        if (isAll) {
            isAll = false
            reloadCartListData()
        }
        if (isEditMode) {
            isEditMode = false
            // 重新进入扫码界面
            startQrScan()
        }
        if (isLoadingMore2) {
            isLoadingMore2 = false
            cartListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 开始加载列表数据
     * 如果重新加载或列表为空，则先清空列表
     */
    protected fun reloadCartList(reload : Boolean, method: (Boolean) -> Unit) {
        var isClearList = false
        // A forced reload or an empty list resets the loading flags and clears the adapter before
        // fetching.
        if(reload || mItemList.isNullOrEmpty()){
            //清除原来的购物车列表状态
            isLoadingMore = false
            hasLoadedData = false
            refreshLayoutEmpty.finishRefreshing()
            refreshLayout.finishRefreshing()
            //清空数据列表
            cartListAdapter?.loadMoreComplete()
            isClearList = true
        }
        // This guard stops a second request while one is pending or already done. After a reset it
        // always passes.
        if(!isLoadingMore && !hasLoadedData){

            //更新状态
            hasLoadedData = true

            cartListReq.after = ""

            // The callback is told whether the list was just cleared, so it can tell a fresh load
            // from an append.
            method(isClearList)
        }
    }
}
