package com.kotlin.goodscenter.ui.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.data.protocol.TagPrintResultInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.goodscenter.adapter.GoodsListAdapter
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.goodscenter.ui.detail.share.GoodsCoverImageShareActivity
import com.kotlin.goodscenter.ui.search.fragment.GoodsSearchResultFragment
import com.kotlin.altaria.ui.setting.print.PrintSettingActivity
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

// Handles the server results for goods lists, filter tips, share and print actions,
// and the lifecycle callbacks that go with them.
abstract class BaseGoodsListRefreshFragment : BaseGoodsMvpFragment() {

    private var isDataLoaded: Boolean = false

    private var itemDecoration: RecyclerView.ItemDecoration? = null

    private var isRefreshing = false
    private var isLoadingMore = false

    private var goodsCount: Int = 0

    @Volatile
    private var lastClickPosition2: Int? = null

    private var authorizationElements: AuthorizationElements? = null

    // Set after opening the create page, so the list is reloaded on return
    private var needRefreshOnResume: Boolean = false

    // 绑定下面的layout
    private lateinit var fragmentBottomLayout: FrameLayout
    private lateinit var actionButton: Button
    private var refreshLayout: TwinklingRefreshLayout? = null
    private var recyclerView: SwipeRecyclerView? = null
    private lateinit var filterTipsView: CommonFilterTipsView

    private var hasLoaded: Boolean = false

    private var dismissCallback: ((Boolean) -> Unit)? = null

    private var companyCode: String? = BaseConstant.userId

    private var goodsListAdapter: GoodsListAdapter? = GoodsListAdapter(data = ArrayList())

    // Skips the cart reload of the next onResume once
    private var skipResumeRefresh: Boolean = false

    companion object {
        val listType: Int
        var pageTag: String?
        val pageType: Int
        val sourceType: Int
        val selectType: Int
        val displayType: Int
        val filterType: Int
        val sortType: Int
        val requestType: Int
    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
        // Results from any other path are ignored.
        if (path == "web/order-srv/v1/Common/GoodsLastPrices") {
            val lastPrices = result.lastPrices
            if (lastPrices != null) {
                // New prices are merged into the existing map and replace entries with the same
                // key. If that map is null, nothing is stored but the list is still redrawn.
                getAdapter()?.getLastPricesRes()?.lastPrices?.putAll(lastPrices)
                getAdapter()?.notifyDataSetChanged()
            }
        }
    }

    override fun onCommonGoodsListInventoryResult(path: String, result: List<InventoryInfoBean>) {
        if (path == "web/inventory-srv/v0/logic/goodsTotalList") {
            val inventoryMap = LinkedHashMap<Long, String?>()
            for (bean in result) {
                // A null goodsId throws here. If the same id appears twice, the later unitNum
                // wins.
                inventoryMap[bean.goodsId!!] = bean.unitNum
            }
            // Copy the fetched inventory onto the goods shown in the list
            goodsListAdapter?.data
                    ?.filter { inventoryMap.containsKey(it.goodsId) }
                    ?.forEach { it.inventoryStr = inventoryMap[it.goodsId] }
            // Only the last clicked row is redrawn while its position is valid; otherwise the
            // whole list is redrawn, because the inventory may have changed for any row.
            if (isLastClickPositionValid()) {
                goodsListAdapter?.notifyItemChanged(lastClickPosition2!!)
            } else {
                goodsListAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCommonGoodsListResult(path: String, result: GoodsDetailBeanListInfo) {
        result.page
        // A refresh replaces the list and restarts detailId at 1. A load-more appends and adds 1
        // to detailId, so after a refresh and two load-mores it is 3.
        if (isRefreshRequest()) {
            runDelayed {
                detailId = 1L
                mItemList.clear()
                if (isSelectMode()) {
                    // In select mode the incoming page is synced with the selection and added
                    // unfiltered. Otherwise fetchFilters decides what is added, and a null result
                    // adds nothing.
                    syncSelectedGoods(result.list)
                    if (result.list != null) {
                        mItemList.addAll(result.list!!)
                    }
                } else {
                    fetchFilters(result.list)?.let { mItemList.addAll(it) }
                }
                // Buy info is cleared on refresh so entries for goods no longer listed are not
                // kept.
                getAdapter()?.getBuyInfoRes()?.infoMap?.clear()
                getAdapter()?.setNewData(mItemList)
                refreshLayout?.finishRefreshing()
                handleGoodsDetailInfo(result)
                refreshEmptyView()
                // The list was rebuilt, so an old click position could point at a different row in
                // the partial redraw of the inventory result.
                setLastClickPosition(null)
                loadGoodsInCart()
                handleGoodsResult(result.list)
                setRefreshRequest(false)
                if (fragmentBottomLayout.visibility == View.VISIBLE && !isSelectMode()) {
                    // The tip count is the number of rows now in the adapter. For example, 20 rows
                    // after the first page and 40 after one load-more.
                    pageIndex = getAdapter()?.data?.size ?: 0
                    bindFilterTips(CommonFilterTipsBean("\u5df2\u9009\uff1a", pageIndex.toString()))
                }
            }
        } else if (isLoadMoreRequest()) {
            runDelayed {
                detailId += 1L
                if (isSelectMode()) {
                    syncSelectedGoods(result.list)
                    if (result.list != null) {
                        getAdapter()?.addData(result.list!!)
                    }
                } else {
                    fetchFilters(result.list)?.let { getAdapter()?.addData(it) }
                }
                handleGoodsDetailInfo(result)
                refreshEmptyView()
                setLastClickPosition(null)
                handleGoodsResult(result.list)
                setLoadMoreRequest(false)
                if (fragmentBottomLayout.visibility == View.VISIBLE && !isSelectMode()) {
                    pageIndex = getAdapter()?.data?.size ?: 0
                    bindFilterTips(CommonFilterTipsBean("\u5df2\u9009\uff1a", pageIndex.toString()))
                }
            }
        }
        // This runs straight away, not inside runDelayed, so hasLoaded and the total count are set
        // before the list itself is updated.
        hasLoaded = true
        if (fragmentBottomLayout.visibility == View.GONE) {
            // totalCount is narrowed with toInt(), so a count above Int.MAX_VALUE would wrap.
            result.totalCount?.let { goodsCount = it.toInt() }
            bindFilterTips(buildFilterTips())
        }
    }

    /**
     * Any fromType other than 1, 3, 300 or 400 is ignored.
     */
    override fun onCommonGoodsShareQrRespsResult(path: String, result: GoodsShareQrResp) {
        if (result.fromType == 3) {
            showGoodsShareDialog(result.goodsDetailBean, result)
        } else if (result.fromType == 1) {
            startActivity<GoodsCoverImageShareActivity>(
                    "GOODSBEAN" to result.goodsDetailBean,
                    "GOODSSHAREQRRESP" to result)
        } else if (result.fromType == 300) {
            shareGoodsToWeChat(result, result.goodsDetailBean)
        } else if (result.fromType == 400) {
            goPosterSelect(result)
        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        setLastClickPosition(null)
        // A failed search clears both loading flags, since the failed request could have been
        // either a refresh or a load-more.
        if (path == "web/goods-srv/v2/search/SearchGoods") {
            isLoadingMore = false
            isRefreshing = false
            refreshLayout?.finishRefreshing()
            refreshLayout?.finishLoadmore()
            refreshEmptyView()
        } else if (path == "web/ucenter-srv/v0/auth/elements") {
            // The cached elements are dropped, but the scan still goes ahead.
            authorizationElements = null
            scanQRCode()
        } else if (path == "web/goods-srv/v1/Goods/CheckGoodsOrderState") {
            handleBatchResult()
        } else if (path == ApiService.getServerPath()) {
        }
        // Every branch falls through to super, and its result is what gets returned.
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    override fun onCommonTagPrintResult(path: String, result: TagPrintResultInfo) {
        // errType 1 asks the user to open print settings (request code 100, index_page 2). Any
        // other value posts the job id to the bus.
        if (result.errType == 1) {
            val dialog = RedTipDialog.create(activity, "\u8bf7\u5148\u8bbe\u7f6e\u6807\u7b7e\u6253\u5370\u673a", "",
                    object : RedTipDialog.DialogListener {
                        override fun onConfirm(dailog: RedTipDialog, text: String?) {
                            startActivityForResult<PrintSettingActivity>(100, "index_page" to 2)
                            dailog.dismiss()
                        }

                        override fun onCancel(dailog: RedTipDialog) {
                            dailog.dismiss()
                        }
                    }, true)
            dialog.setConfirmText("\u524d\u53bb\u8bbe\u7f6e")
            dialog.show()
        } else {
            Bus.post(PrintContentEvent(result.jobId, 2))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With lazy loading the bus is not registered here, yet onDestroy still removes
        // subscriptions in both cases.
        if (!isLazyLoad()) {
            resisterBus()
        }
    }

    override fun onDestroy() {
        Bus.removeSubscriptions(this)
        AuthorizationRepository.removeListener(repositoryHolder)
        super.onDestroy()
    }

    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
        if (path == "web/goodslib-srv/v1/goodslib/hxbgetgoods") {
            val operationSetting = SettingManager.getSettingResultInfo().operationSetting
            // Quick mode refreshes through the dialog's back callback. The full create page
            // instead sets needRefreshOnResume.
            if (operationSetting?.addGoodsMode == HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY) {
                val fragment = ScanAddGoodsDialogFragment.newInstance(goods)
                fragment.setBackMethod { refreshList() }
                fragment.show(childFragmentManager, "QuickScanAddGoodsFragment")
            } else {
                val intent = Intent(context, GoodsCreateOrEditActivity::class.java)
                intent.putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.getFromGoodsLib())
                intent.putExtra("goodsInLib", goods)
                startActivity(intent)
                needRefreshOnResume = true
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (isDataLoaded) {
                // Only the search-result subclass reloads when shown again, but every subclass
                // clears the flag.
                if (this is GoodsSearchResultFragment) {
                    requestGoodsList(isDataLoaded)
                }
                isDataLoaded = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (needRefreshOnResume) {
            // The flag is cleared before refreshing so that a second resume does not reload again.
            needRefreshOnResume = false
            refreshList()
        }
        // The cart reloads only while notificationSound still matches the value captured when this
        // fragment was created. The else branch also clears skipResumeRefresh when the values
        // differ.
        if (!skipResumeRefresh && BaseConstant.userId == companyCode) {
            loadGoodsInCart()
        } else {
            skipResumeRefresh = false
        }
    }
}
