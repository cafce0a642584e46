package com.kotlin.goodscenter.ui.base

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.DeleteEvent
import com.kotlin.base.data.bus.PriceChangeEvent
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.bus.switchtag.StockChange
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.data.protocol.goods.edit.Category
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.ToastUtil
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.business.data.pay.OrderRefreshEvent
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.FilterBean
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.event.GoodsImageUploadCompleteEvent
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.home.dailog.CangKuFilterPop
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.internals.AnkoInternals

abstract class BaseGoodsListRefreshFragment : BaseGoodsMvpFragment() {

    private lateinit var tvSelectGoodsMount: TextView
    private var fragmentBottomText: TextView? = null

    private var recyclerView: SwipeRecyclerView? = null

    private lateinit var actionButton: Button
    private lateinit var filterIcon: ImageView
    private lateinit var filter_tips_layout: CommonFilterTipsView

    private var leftFilterPop: CangKuFilterPop? = null
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var goodsCount = 0
    private var searchReq: SearchGoodReq = SearchGoodReq()
    private var filterTips: CommonFilterTipsBean? = null

    @Volatile
    private var isLoadingMore: Boolean = false

    private var keyword: String? = null
    private var isScanning = false
    private var goodsList: List<GoodsDetailBean>? = null
    private var selectedGoods = ArrayList<GoodsDetailBean>()

    /**
     * 扫码页面的请求码
     */
    private val scanRequestCode: Int

    override fun onSearchGoodList(isRefresh: Boolean, result: SearchGoodListBean) {
        // A refresh that returns no goods while a cached goodsList exists re-applies the cached
        // list, and the count tip and selection count are left unchanged.
        if (isRefresh && (result.goods.isNullOrEmpty() && !goodsList.isNullOrEmpty()))
            applyGoodsList(goodsList!!)
        else {
            val tips = CommonFilterTipsBean("商品数：", "${result.count}")
            filter_tips_layout.setData(tips)
            filterTips = tips
            tvSelectGoodsMount.text = selectedGoods.size.toString()
            if (isRefresh) {
                tkDelayTask {
                    itemList.clear()
                    // On initial load, the selection is synced with this page before its goods are
                    // added; otherwise goods pass through filterGoods, and a null result adds
                    // nothing.
                    if (isInitialLoad) {
                        syncSelectedGoods(result.goods)
                        result.goods?.let { itemList.addAll(it) }
                    } else {
                        filterGoods(result.goods)?.let { itemList.addAll(it) }
                    }

                    adapter?.apply {
                        // Cached last prices and cart info are cleared before loadGoodsInCart runs
                        // below, so entries from the replaced list do not carry over.
                        lastPricesRes?.lastPrices?.clear()
                        cartInfo?.infoMap?.clear()
                        setNewData(itemList)
                    }
                    refreshLayout?.finishRefreshing()
                    setLoadingState()
                    // Passes true while the server total differs from the items held; for example,
                    // 45 total with 20 loaded gives true.
                    showLoadingState(result.count != itemList.size)
                    lastClickPosition = null
                    loadGoodsInCart()
                    handleGoodsResult(result.goods)
                    emptyShown = false
                }
            } else {
                tkDelayTask {
                    if (isInitialLoad) {
                        syncSelectedGoods(result.goods)
                        result.goods?.let { adapter?.addData(it) }
                    } else {
                        filterGoods(result.goods)?.let { adapter?.addData(it) }
                    }
                    setLoadingState()
                    showLoadingState(result.count != itemList.size)
                    lastClickPosition = null
                    handleGoodsResult(result.goods)
                    refreshing = false
                }
            }
            hasLoaded = true
        }
    }

    /**
     * 重新加载列表
     */
    open fun reloadGoodsList() {
        // The new request is built from showCartInfo and isInitialLoad alone, then loaded again.
        listRequest = GoodsDetailBeanListReq.initRequestParams(listRequest.showCartInfo, isInitialLoad)
        loadData()
    }

    fun buildFilterTips(): CommonFilterTipsBean {
        val filterDesTmp = StringBuilder()
        if (listRequest.onSale != null && !isInitialLoad)
            filterDesTmp.append(if (listRequest.onSale != null && listRequest.onSale == 1) "商品上架" else "商品下架")
                .append("、")
        if (!listRequest.keyWords.isNullOrEmpty())
            filterDesTmp.append(listRequest.keyWords).append("、")
        if (listRequest.tagId != null)
            // Tag and category filters both show the shared companion filterLabel.
            filterDesTmp.append(filterLabel).append("、")
        if (listRequest.categoryId != null)
            filterDesTmp.append(filterLabel).append("、")
        if (!listRequest.tempOrderBy.isNullOrEmpty())
            filterDesTmp.append(if (listRequest.tempOrderBy == "sort") "按创建时间和权重" else "按编辑时间").append(if (listRequest.tempSort?.lowercase() == "desc") "降序" else "升序")
                .append("、")
        // Drops the last separator, so "商品上架、" becomes "商品上架".
        if (filterDesTmp.length > 2) {
            filterDesTmp.deleteCharAt(filterDesTmp.lastIndexOf("、"))
        }
        // The count shown is goodsCount, and acting on the tip reloads the list.
        val bean = object : CommonFilterTipsBean("商品数：", "${goodsCount}", filterDesTmp.toString()) {
            override fun method() {
                reloadGoodsList()
            }
        }
        filterTips = bean
        return bean
    }

    protected open fun resisterBus() {
        // Works as a once-only guard: the first call sets it and later calls return, so each bus
        // subscription is registered a single time.
        if (isLoadingMore) return
        isLoadingMore = true
        Bus.bus.ofType(PriceChangeEvent::class.java).subscribe {
            onPriceChange(it)
        }.addToBus(this)
        Bus.bus.ofType(GoodsImageUploadCompleteEvent::class.java)
                .subscribe { ev ->
                    onGoodsImageUploadComplete(ev)
                }.addToBus(this)

        Bus.bus.ofType(DeleteEvent::class.java).subscribe {
            onDeleteEvent(it)
        }.addToBus(this)
        //监听订单状态的变化
        Bus.bus.ofType(OrderRefreshEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            onOrderRefresh(it)
        }.addToBus(this)

        Bus.bus.ofType(ChooseStock::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            onChooseStock(it)
        }.addToBus(this)

        Bus.bus.ofType(StockChange::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            onStockChange(it)
        }.addToBus(this)
    }

    /**
     * 选中库存
     */
    fun selectStock(stockBean: StockBean) {
        // The warehouse id is kept as a string; openGoodsDetail converts it back with toLong.
        searchReq.warehouseId = "${stockBean.warehouseId}"
        fragmentBottomText?.text = stockBean.name
        leftFilterPop?.setStockData(searchReq,1,stockList)
        refreshList(true)
    }

    fun collectSelectedCategories(
        mCategoryList: ArrayList<Category>?,
        categoryMap: java.util.HashMap<Long, GoodsCategory>?
    ) {
        // Only leaf categories are collected, and selected children are walked recursively; a null
        // map or list adds nothing.
        categoryMap?.values?.forEach {
            if (it.selectChildren.isNullOrEmpty()) {
                mCategoryList?.add(Category(it.categoryId, it.categoryName))
            } else {
                collectSelectedCategories(mCategoryList, it.selectChildren)
            }
        }
    }

    fun scanQRCode() {
        // Scanning is allowed if either the add-goods or the cart select-goods permission is held.
        if (!AuthorizationRepository.hasElementAuthorization(
                AuthorizationPages.GoodsListPage.pageName,
                AuthorizationPages.GoodsListPage.Elements.add) &&
            !AuthorizationRepository.hasElementAuthorization(
                AuthorizationPages.CartPage.pageName,
                AuthorizationPages.CartPage.Elements.selectGoods)
        ) {
            ToastUtil.showResource(R.string.no_add_goods_and_add_cart_permission)
            return
        }
        // The keyword is cleared and the scanning flag set before launch; the result comes back
        // under scanRequestCode.
        keyword = null
        isScanning = true
        startActivityForResult(
            AnkoInternals.createIntent(requireActivity(), HwScanQRCodeActivity::class.java, arrayOf<Pair<String, Any?>>()),
            scanRequestCode
        )
    }

    fun openGoodsDetail(goods: List<GoodsDetailBean>) {
        // Only the first item is opened, so the list must not be empty.
        val selectedBean = goods[0].apply { needShowGoodsInCartInfo = true }
        AnkoInternals.internalStartActivity(requireActivity(), GoodsDetailActivity::class.java,
            arrayOf<Pair<String, Any?>>("GOODSBEAN" to selectedBean,
                "SELECTTAB" to GoodsDetailActivity.selectTab, "warehouseId" to searchReq.warehouseId?.toLong()))
    }

    fun applyFilter(type: Int, reslut: Int) {
        when (type) {
            0 -> {
                if (searchReq.filter == null) {
                    searchReq.filter = FilterBean()
                }
                searchReq.filter?.inStock = reslut
                // For type 0, reslut indexes these three labels and must be 0 to 2.
                sortTipText?.text = arrayListOf("全部商品", "有货商品", "无货商品")[reslut]
            }
            else -> {
                // For any other type, reslut is a warehouse id; the label becomes null when no
                // stock entry matches.
                searchReq.warehouseId = "$reslut"
                fragmentBottomText?.apply {
                    text = stockList.firstOrNull { it.warehouseId == reslut }?.name
                }
            }
        }
        refreshList(true)
    }

    private var hasLoaded = false

    private var sortTipText: TextView? = null

    private var stockList: MutableList<StockBean> = ArrayList()

    companion object {
        var filterLabel: String? = null
    }
}
