package com.kotlin.goodscenter.ui.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.PriceChangeEvent
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.bus.switchtag.StockChange
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.CheckGoodsOrderStateReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.data.protocol.goods.edit.Category
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.ext.showToast
import com.kotlin.base.ext.setViewVisible
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.business.data.share.MiniShareData
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsListAdapter
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.SorterBean
import com.kotlin.goodscenter.data.protocol.event.GoodsImageUploadCompleteEvent
import com.kotlin.goodscenter.ui.detail.share.GoodsShareBottomDialogFragment
import com.kotlin.goodscenter.ui.home.dailog.SearchSortPop
import com.kotlin.goodscenter.ui.home.fragment.GoodsListFragment
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import sharing.WxShareManager

abstract class BaseGoodsListRefreshFragment : BaseGoodsMvpFragment() {

    internal var searchReq = SearchGoodReq()
    private var companyCode: String? = BaseConstant.userId

    internal var goodsList: MutableList<GoodsDetailBean>? = null
    private var warehouseId: Int? = null

    private var refreshLayout: TwinklingRefreshLayout? = null
    private var recyclerView: SwipeRecyclerView? = null

    private var filterLayout: RelativeLayout? = null
    private var filterTips: CommonFilterTipsBean? = null
    private var filterPopup: SearchSortPop? = null
    private var anchorView: View? = null
    private lateinit var fragmentBottomLayout: FrameLayout

    private lateinit var option_layout: RelativeLayout
    private lateinit var shareLayout: RelativeLayout
    private lateinit var tv_checkout: CheckBox

    private lateinit var bottomShareLayout: RelativeLayout
    private lateinit var tvCancelSelect: TextView
    private lateinit var actionButton: Button

    internal var goodsListAdapter: GoodsListAdapter? = GoodsListAdapter(data = ArrayList())

    private var shareDialog: GoodsShareBottomDialogFragment? = null

    private fun deleteGoods() {
        val dataList = getSelectedGoodsIds()
        // An empty selection shows a toast and sends no request. Otherwise deletion waits for
        // confirmation and an order-state check.
        if (dataList.size <= 0) {
            showToast("\u8bf7\u9009\u62e9\u5546\u54c1")
            return
        }
        showTipDialog(
            "\u786e\u8ba4\u5c06\u8fd9" + resolveSize(dataList.size) + "\u79cd\u5546\u54c1\u5220\u9664\u5417\uff1f"
        ) {
            mPresenter.checkGoodsOrderState(
                "web/goods-srv/v1/Goods/CheckGoodsOrderState",
                CheckGoodsOrderStateReq(dataList),
                true
            )
        }
    }

    private fun updateLoadMoreState(result: GoodsDetailBeanListInfo) {
        if (hasMorePages(result)) {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    private fun onChooseStock(stock: ChooseStock) {
        // Acts only while the current company code still matches the one captured when this
        // fragment was created, and only for type 1 events that carry a stock.
        if (companyCode == BaseConstant.userId && stock.type == 1 && stock.stock != null) {
            selectStock(stock.stock!!)
        }
    }

    private fun updateLoadMoreState(status: Boolean) {
        if (status) {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    private fun onStockChange(change: StockChange) {
        // Stock changes are ignored once the current company code differs from the one captured at
        // creation.
        if (companyCode != BaseConstant.userId) {
            return
        }
        updateTipsLayout()
    }

    private fun exitEditMode() {
        filterTips?.let { bindFilterTips(it) }
        dismissCallback?.invoke(false)
        fragmentBottomLayout.setViewVisible(false)
        setSelectBoxVisible(false)
        // The bottom padding is reset to zero because the bottom layout is hidden above.
        recyclerView?.let {
            it.setPadding(
                it.paddingLeft,
                it.paddingTop,
                it.paddingRight,
                DisplayUtils.getDimensionPixel(R.dimen.dp_0)
            )
        }
    }

    private fun initShareMode() {
        // Runs only on the initial load, so edit mode and the click listeners are not set up
        // twice.
        if (isInitialLoad()) {
            option_layout.setViewVisible(false)
            bottomShareLayout.setViewVisible(true)
            enterEditMode()
            shareLayout.setOnClickListener { onShareClick(it) }
            tvCancelSelect.setOnClickListener { onCancelSelectClick(it) }
        }
    }

    private fun onGoodsImageUploaded(event: GoodsImageUploadCompleteEvent) {
        filterLayout?.setViewVisible(!event.isStop)
        if (event.isStop) {
            if (event.goodsId.isNullOrEmpty()) {
                loadGoodsDetail(event.goodsId?.toLongOrNull())
            }
        }
    }

    private fun updateCartGoodsNum(result: CartInfo, isDelete: Boolean) {
        if (isDelete) {
            if (result.goodsId == null) return
            // toLong throws NumberFormatException if the goods id is not numeric.
            val newGoodsId = result.goodsId?.toLong()
            // Cart entries are keyed by the goods id as a decimal string, matching the key used
            // when adding.
            getAdapter()?.cartInfo?.infoMap?.remove(newGoodsId.toString())
            val matchedGood = getMItemList().filter { it.goodsId == newGoodsId }.firstOrNull()
            matchedGood?.let {
                it.itemId = null
                it.buyInfo?.number = null
                getAdapter()?.notifyDataSetChanged()
            }
        } else {
            if (result.buyInfo == null) return
            // A missing goods id or missing buyInfo leaves the list and the cart map unchanged.
            val newGoodsId = result.goodsId?.toLong() ?: return
            val matchedGood = getMItemList().filter {
                it.goodsId == newGoodsId
            }.firstOrNull()

            matchedGood?.let {
                it.itemId = result.buyInfo?.itemId
                it.buyInfo?.number = result.buyInfo?.number
                it.buyInfo?.unit = result.buyInfo?.unit
                it.buyInfo?.price = result.buyInfo?.price

                // The map stores the item's own buyInfo after its fields were overwritten above. A
                // matched item with no buyInfo is not added to the map.
                it.buyInfo?.let { buyInfo ->
                    getAdapter()?.cartInfo?.infoMap?.put(newGoodsId.toString(), buyInfo)
                }


                // A one-item list is refreshed in full. Otherwise only the row at the matched
                // item's position is redrawn.
                if (getMItemList().size == 1) {
                    getAdapter()?.notifyDataSetChanged()
                } else {
                    getAdapter()?.notifyItemChanged(getMItemList().indexOf(it))
                }
            }
        }
    }

    private fun onShareClick(view: View) {
        BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key
        if (selectedGoods.isNullOrEmpty()) {
            showToast("\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u5206\u4eab\u5546\u54c1")
            return
        }
        // At most 50 goods can be shared at once. An empty selection is rejected before this
        // check.
        if (selectedGoods.size > 50) {
            showToast("\u4e00\u6b21\u6700\u591a\u53ea\u53ef\u9009\u62e950\u4e2a\u5546\u54c1")
            return
        }
        val intent = Intent()
        // The activity is resolved by class name at run time, and context!! throws if the fragment
        // is detached.
        intent.setClassName(context!!, "com.kotlin.marketing.ui.goods.GoodsPromotionSelectedActivity")
        intent.putExtra("shareSelectedGoods", getSelectedGoods2())
        startActivity(intent)
    }

    private fun shareToMini(goodsBean: GoodsDetailBean?, qrResp: GoodsShareQrResp?) {
        val shareManager = WxShareManager
        val data = MiniShareData()
        data.title = goodsBean?.goodsName
        data.corverImag = goodsBean?.picture
        data.shareParams = qrResp?.shareParams
        shareManager.shareMiniProgram(data)
    }


    private var categoryList: List<GoodsCategory> = mutableListOf()

    // 保存已经选中的商品
    var selectedGoods = arrayListOf<GoodsDetailBean>()

    internal var dismissCallback: ((isEdit: Boolean) -> Unit)? = null


    private fun onPriceChanged(priceChangeEvent: PriceChangeEvent) {

        // Only events whose module_type equals this store's id are handled, and only
        // GoodsListFragment instances reload.
        if (getStoreId() != priceChangeEvent.module_type) {
            return
        }

        if (this is GoodsListFragment)
            refreshList()

    }

    fun applySelectState(goodsList: List<GoodsDetailBean>?): List<GoodsDetailBean>? {
        goodsList?.forEach {  // 是否显示选中按钮刷新
            // Every item takes the check-all box state, overwriting any earlier per-item
            // selection.
            it.isSelect = tv_checkout.isChecked
            updateSelectBoxVisible(it)
        }
        return goodsList
    }

    /** 全选 */
    fun setAllSelected(status: Boolean) {
        getMItemList().forEach {
            it.isSelect = status
        }
        goodsListAdapter?.notifyDataSetChanged()
    }


    fun filterGoodsByStock(goodsDetailBeanList: List<GoodsDetailBean>) {
        // goodsList is cleared before the filtered result is delivered.
        goodsList = null
        val mapList = mutableListOf<GoodsDetailBean>() // 新结果集

        goodsDetailBeanList.forEach {
            // Stock is read from the inventory entry whose warehouseId equals the request's
            // warehouse.
            val warehousId = getSearchRequest().warehouseId?.toLong()
            val inventoryInfo = it.inventoryStrList?.find { //匹配仓库
                it.warehouseId == warehousId
            }

            it.inventoryStr = inventoryInfo?.unitNums
            it.stock = inventoryInfo?.sumStock.toString()

            val stockNum: Double = inventoryInfo?.sumStock ?: 0.0
            // With no inStock filter every item is kept. 0 keeps all items, 1 keeps items with
            // stock above zero, and 2 keeps items at zero or below. Any other value drops every
            // item. A goods with no entry for the chosen warehouse counts as 0.0 stock, so inStock
            // 2 keeps it.
            if (getSearchRequest().filter?.inStock != null) {
                when (getSearchRequest().filter?.inStock) {
                    0 -> { // 全部
                        mapList.add(it)
                    }
                    1 -> { // 有货
                        if (stockNum > 0) mapList.add(it)
                    }
                    2 -> { // 缺货
                        if (stockNum <= 0) mapList.add(it)
                    }
                }
            } else {
                mapList.add(it)
            }
        }

        // The reported total is the filtered count, not the server's count.
        onSearchGoodList(true, SearchGoodListBean(mapList.size, mapList.toMutableList()))



    }

    fun setSelectBoxVisible(visible: Boolean) {
        getMItemList().forEach {
            it.isSelectBoxVisible = visible
        }
        goodsListAdapter?.notifyDataSetChanged()
    }

    private fun buildCategories(): List<Category> {
        return categoryList.map {
            Category(categoryId = it.categoryId, categoryName = it.categoryName)
        }
    }

    private fun buildSorter(
        sort: String?, sortType: Int
    ): SorterBean = SorterBean().apply {
        // Only one sort field is set per call. An unknown or null key ignores sortType and sets
        // updatedSort to 2.
        when (sort) {
            "sort_price" -> priceSort = sortType
            "sort_sale" -> salesSort = sortType
            "sort_name" -> goodsNameSort = sortType
            "sort_stock" -> stockSort = sortType
            "sort_order" -> sortField = sortType
            "created_at" -> updatedSort = sortType
            else -> updatedSort = 2
        }
    }

    fun showShareDialog(shareDatas: List<GoodsOperateBean>?, function: (GoodsOperateBean) -> Unit) {

        // Each call replaces the stored dialog reference with a new instance.
        shareDialog = GoodsShareBottomDialogFragment
            .newInstance(OperateDataList(shareDatas))
            .setOnOperateListener(function)

        shareDialog?.show(childFragmentManager, "GoodsOperateDialogFragment")
    }


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Runs after the parent's initData. A null warehouseId leaves the request's warehouse
        // null.
        searchReq.warehouseId = warehouseId?.toString()
    }

}
