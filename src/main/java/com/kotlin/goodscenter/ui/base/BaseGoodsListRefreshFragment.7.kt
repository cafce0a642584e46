package com.kotlin.goodscenter.ui.base

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.ext.toastShow
import com.kotlin.base.service.ApiService
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsListAdapter
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.ui.create.scan.ScanAddCartDialogFragment
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.jetbrains.anko.support.v4.startActivityForResult
import com.kotlin.base.ext.toDoubleOrZeroLegacy

abstract class BaseGoodsListRefreshFragment : BaseGoodsMvpFragment() {

    companion object {
        private val pageSize: Int

        private val loadMoreThreshold: Int

        private val emptyTypeNone: Int

        private val emptyTypeCangku: Int

        private val REQUEST_CODE_EDIT: Int
    }

    private var searchReq = SearchGoodReq()

    private var goodsListAdapter: GoodsListAdapter? = GoodsListAdapter(data = ArrayList())

    private lateinit var contentLayout: RelativeLayout
    private lateinit var fragmentBottomLayout: FrameLayout
    private lateinit var bottomShareLayout: RelativeLayout
    private lateinit var cancelSelectView: TextView
    private lateinit var shareLayout: RelativeLayout
    private lateinit var openOrderView: TextView
    private lateinit var tvSelectGoodsMount: TextView
    private lateinit var countText: TextView
    private lateinit var bottomLayout: RelativeLayout
    private lateinit var actionButton: Button
    private lateinit var cancelButton: Button
    private lateinit var checkoutTipView: TextView
    private lateinit var checkoutCheckBox: CheckBox
    private lateinit var operateLayout: LinearLayout
    private var refreshLayout: TwinklingRefreshLayout? = null
    private var recyclerView: SwipeRecyclerView? = null

    private lateinit var searchLayout: RelativeLayout

    private lateinit var counterHeaderLayout: RelativeLayout
    private lateinit var counterFilterLayout: RelativeLayout
    private lateinit var filterTipsView: CommonFilterTipsView
    private lateinit var filterIcon: ImageView
    private var filterLayout: RelativeLayout? = null

    private var isHeaderVisible = false

    val deleteTags = mutableMapOf<String, Boolean>()

    @Volatile
    private var lastClickPosition2: Int? = null

    private val listType: Int

    var dismissCallback: ((refresh: Boolean) -> Unit)? = null

    private var isScanning = false

    private var isLoadingMore = false

    private var currentFrom = 0L

    private var isHasMore = false

    protected fun gotoGoodsOrderDetail(goodsBean: GoodsDetailBean, isGotoOrder: Boolean) {
        val goodsId = goodsBean.goodsId
        // A null goodsId becomes a null string, which isEmpty treats as empty, so only the toast
        // is shown.
        if (TextUtils.isEmpty(goodsId?.toString())) {
            toastShow("商品id不能为空")
        } else {
            // Only goodsId, itemId and fromSearchBarcode are copied into a fresh bean. The rest of
            // goodsBean is not passed on.
            startActivityForResult<GoodsDetailActivity>(
                emptyTypeCangku, "GOODSBEAN" to GoodsDetailBean(goodsId = goodsBean.goodsId).apply {
                    itemId = goodsBean.itemId
                    fromSearchBarcode = goodsBean.fromSearchBarcode
                },
                "SELECTTAB" to if (isGotoOrder) GoodsDetailActivity.goodsDetail else GoodsDetailActivity.goodsModify,
                "COMFROMLIST" to true, "warehouseId" to searchReq.warehouseId?.toLong()
            )
        }
    }

    protected fun requestGoodsDetail(goodsId: Long?) {
        goodsId?.let {
            // An explicit id passes a fourth argument, true. Without an id, the item at
            // lastClickPosition2 is used instead, but only when the index is valid and that item
            // has a goodsId.
            mPresenter.getGoodsDetail(
                "web/search-srv/v1/search/GetGoods",
                GoodsDetailBeanReq(goodsId = goodsId),
                false,
                true
            )
        } ?: run {
            lastClickPosition2?.let { position ->
                if (isIndexValid()) {
                    if (mItemList[position]?.goodsId != null) {
                        mPresenter.getGoodsDetail(
                            "web/search-srv/v1/search/GetGoods",
                            GoodsDetailBeanReq(goodsId = mItemList[position]?.goodsId),
                            false
                        )
                    }
                }
            }
        }
    }

    fun refreshGoodsList(isShowLoding: Boolean, force: Boolean) {
        isHeaderVisible = false
        // 强制刷新或列表为空时，重置加载状态
        if (force || mItemList.isNullOrEmpty()) {
            isLoadingMore = false
            isRefreshing = false
            refreshLayout?.finishRefreshing()
            goodsListAdapter?.loadMoreComplete()
        }
        // Without force, a refresh is ignored while a load-more or another refresh is running.
        // isRefreshing is set before loading so a second call cannot start a parallel first-page
        // load.
        if (!isLoadingMore && !isRefreshing) {
            isRefreshing = true
            // Both the local offset and the request's "from" go back to 0, so the first page loads
            // again.
            currentFrom = 0L
            getListRequest()?.from = 0L
            loadGoodsList(true)
        }
    }

    override fun initViews(view: View) {
        counterHeaderLayout = view.findViewById(R.id.mConterHeader)
        counterFilterLayout = view.findViewById(R.id.mConterFilter)
        filterTipsView = view.findViewById(R.id.filter_tips_layout)
        filterIcon = view.findViewById(R.id.imageUploadTopClose)
        filterLayout = view.findViewById(R.id.imageUploadTipLayout)
        searchLayout = view.findViewById(R.id.frameLayoutTopBar)

        recyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        operateLayout = view.findViewById(R.id.rootView)
        checkoutCheckBox = view.findViewById(R.id.tv_checkout)
        checkoutTipView = view.findViewById(R.id.tv_checkout_tip)
        cancelButton = view.findViewById(R.id.cancel)
        actionButton = view.findViewById(R.id.option)
        bottomLayout = view.findViewById(R.id.option_layout)
        countText = view.findViewById(R.id.tvTip)
        tvSelectGoodsMount = view.findViewById(R.id.tvSelectGoodsMount)
        openOrderView = view.findViewById(R.id.openOrder)
        shareLayout = view.findViewById(R.id.shareLayout)
        cancelSelectView = view.findViewById(R.id.tvCancelSelect)
        bottomShareLayout = view.findViewById(R.id.bottomShareLayout)
        fragmentBottomLayout = view.findViewById(R.id.fragmentBottomLayout)
        contentLayout = view.findViewById(R.id.layoutContent)
    }

    /**
     * 加载异步数据
     */
    override fun loadAsyncData() {
        mPresenter.requestInitData()
        mPresenter.getAuthorizationElements("web/ucenter-srv/v0/auth/elements", pageName, false)
    }

    protected var pageName: String = AuthorizationPages.GoodsListPage.pageName

    /**
     * 鉴权数据
     */
    private var authorizationElements: AuthorizationElements? = null

    /**
     * 是否是刷新
     */
    private var isRefreshing = false

    private var keyword: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pageSize) {
            onCategoriesSelected(data)
        } else if (requestCode == loadMoreThreshold) {
            onTagsSelected(data)
        } else if (requestCode == emptyTypeNone) {
            onModifyPriceResult(data)
        } else if (requestCode == REQUEST_CODE_EDIT || requestCode == emptyTypeCangku) {
            refreshGoodsDetail()
        } else if (requestCode == listType) {
            // The scan search runs only when getKeyword2 returns a value. A missing or empty scan
            // extra, or no data at all, clears the keyword and ends scanning.
            if (data != null) {
                setKeyword2(data.getStringExtra("ScanQRCode"))
                getKeyword2()?.also {
                    var req = BarCodeReq()
                    req.barcode = it
                    mPresenter.searchGoodsByBarcode("web/goods-srv/v2/search/SearchGoods", req)
                }
                var keyword2 = data.getStringExtra("ScanQRCode")
                if (keyword2.isNullOrEmpty()) {
                    this@BaseGoodsListRefreshFragment.keyword = null
                    isScanning = false
                }
            } else {
                this@BaseGoodsListRefreshFragment.keyword = null
                isScanning = false
            }
        }
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                // The elements are stored before the list is refreshed, so the list loads only
                // after authorization is known.
                this.authorizationElements = result
                onAuthorizationResult(result)
                refreshList()
            }
        }
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        when (path) {
            ApiService.saveCartGoodsPath -> {
                updateCartGoodsNum(result)
            }

            ApiService.deleteCartGoodsPath -> {
                // totalGoodsNumber is parsed as a double and truncated, so "3.0" gives 3. A null
                // value counts as 0.
                val num =
                    result.totalGoodsNumber?.let {
                        it.toDoubleOrZeroLegacy().toInt()
                    } ?: 0
                // When the cart becomes empty, every entry in deleteTags is set to true.
                if (num == 0) {
                    for (key in deleteTags.keys) {
                        deleteTags[key] = true
                    }
                }
                updateCartGoodsNum(result, true)
            }
        }
    }

    override fun onCommonFindGoodsBeanListResult(path: String, goodsBeanList: GoodsDetailBeanListInfo) {
        when (path) {
            "web/goods-srv/v2/search/SearchGoods" -> {
                goodsBeanList.list?.let {
                    // A single hit opens the detail page directly when it is multi, or when the
                    // default setting is off. The setting decides whether priceType or sortType is
                    // passed. Any other count, including an empty list, shows the add-to-cart
                    // dialog.
                    if (it.size == 1 && (it[0].isMulti || !AppSettings.isUseDefault)) {
                        if (AppSettings.isUseDefault) {
                            openGoodsDetail(this, priceType, it)
                        } else {
                            openGoodsDetail(this, sortType, it)
                        }
                    } else {
                        val fragment = ScanAddCartDialogFragment.newInstance(it)
                        fragment.setOnDissmissCallBack { handled ->
                            if (AppSettings.isUseDefault && !handled) {
                                onScanResultDismissed()
                            }
                        }
                        fragment.show(childFragmentManager, "ScanAddCartDialogFragment")
                    }
                }
            }

        }
    }

    override fun onCommonGoodsListBatchRespResult(
        path: String,
        result: GoodsListBatchResp
    ) {
        when (path) {
            "web/goods-srv/v1/Goods/CheckGoodsOrderState" -> {
                checkGoodsOrderState()
            }

            "web/goods-srv/v1/Goods/ChangeGoodsSaleState" -> {
                toastShow("批量操作成功")
                reloadGoodsList()
            }

        }
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
        when (path) {
            "web/search-srv/v1/search/GetGoods" -> {
                result.apply {
                    // 取当前仓库对应的库存信息
                    inventoryStr = inventoryStrList?.findLast {
                        it.warehouseId.toString() == searchRequest.warehouseId
                    }?.unitNums
                    // With no matching warehouse, or a null sumStock, stock becomes the text
                    // "null", because toString() is called on a nullable value.
                    stock = inventoryStrList?.findLast {
                        it.warehouseId.toString() == searchRequest.warehouseId
                    }?.sumStock.toString()
                    goodsId?.apply {
                        if (goodsId == 0L) {
                            // A goodsId of 0 hands the last clicked position to the adapter's T0
                            // and leaves the whole method, because the return inside apply exits
                            // onCommonGoodsDetailResult. Nothing is replaced in that case.
                            lastClickPosition2?.let {
                                getAdapter()?.remove(it)
                            }
                            return
                        }
                    }
                    // An image-upload result clears isHasMore and replaces the item without
                    // checking the clicked index. Otherwise a valid index is required before the
                    // item is replaced and re-processed.
                    if (isFromImageUploadComplete) {
                        this@BaseGoodsListRefreshFragment.isHasMore = false
                        replaceGoodsItem(result)
                    } else {
                        if (!isIndexValid()) return
                        replaceGoodsItem(result)
                        handleGoodsResult(
                            arrayListOf(
                                GoodsDetailBean(goodsId = result.goodsId)
                            )
                        )
                    }
                }
            }

            "web/goods-srv/v1/Goods/BatchUpdate" -> {
                // The toast and reload happen only when complete is non-null.
                result.complete?.let {
                    toastShow("批量操作成功")
                    reloadGoodsList()
                }
            }

            "web/goods-srv/v1/Goods/BatchDelete" -> {
                result.complete?.let {
                    toastShow("批量操作成功")
                    reloadGoodsList()
                }
            }

        }
    }
}
