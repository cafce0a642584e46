/*
 * Shows a paged list of recently bought goods and keeps each row's cart quantity and last price up
 * to date. Pages are requested through mPresenter with a cursor: a reload clears `after`, and
 * load-more sets it to the last page's endCursor. Results arrive in onRecentGoodsResult, which
 * either replaces or extends the adapter's list and then asks for cart info for the goods just
 * loaded. The flags isRefreshing, isLoadingMore and skipStaleLoadMoreResult are shared by the load
 * paths, the result callback and the error handler, and stop the two kinds of load from
 * overlapping. Opening a row's detail records its position, so that on return only that row's cart
 * info is fetched again.
 */
package com.kotlin.purchaseorder.ui.cart.replenishment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.order.RecentGoodsBean
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.base.data.protocol.order.copyDeep
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.ReplenishmentListAdapter
import com.kotlin.purchaseorder.data.protocol.cart.RecentGoodsListReq
import com.kotlin.purchaseorder.data.protocol.cart.copyDeep
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpFragment
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import org.jetbrains.anko.internals.AnkoInternals

class RecentGoodsListFragment: BaseCartMvpFragment() {
    companion object {
        /**
         * The request and the authorization go into the arguments under the keys that initData
         * reads back; with a null authorization, initData keeps the field's default
         * AuthorizationElements.
         */
        fun newInstance(recentGoodsReq: RecentGoodsListReq?,recentGoodsAuthorization: AuthorizationElements?=null): RecentGoodsListFragment {
            val fragment = RecentGoodsListFragment()
            val bundle = Bundle()
            bundle.putSerializable("RECENTGOODSREQ",recentGoodsReq)
            bundle.putSerializable("AuthorizationElements",recentGoodsAuthorization)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 刷新组件
     */
    private lateinit var refreshLayout: TwinklingRefreshLayout

    private var isLoadingMore = false
    private var isRefreshing  =false
    /**
     * Set when a forced reload cancels a load-more that is still in flight. The next
     * onRecentGoodsResult is then dropped once, whatever request it answers.
     */
    private var skipStaleLoadMoreResult = false

    /**
     * Paging state from the last result; its endCursor becomes the `after` of the next load-more,
     * and each reload resets it to an empty PageInfo.
     */
    private var pageInfo: PageInfo?=null
    /**
     * Index in mItemList of the row whose detail or order page was opened. It is cleared on
     * refresh, after that row's cart info is merged, and on any request error.
     */
    protected var lastClickPosition: Int?=null

    /**
     * 列表内容
     */
    private lateinit var mRecyclerView: SwipeRecyclerView

    var itemDecoration: RecyclerView.ItemDecoration? = null

    private val goodsDetailRequestCode = 100

    /**
     * 常用的适配器
     */
    var replenishmentListAdapter: ReplenishmentListAdapter? = ReplenishmentListAdapter(data = mutableListOf())

    private val recentGoods: MutableList<RecentGoodsBean> = mutableListOf()

    /**
     * 最近商品列表
     */
    private val mItemList: MutableList<RecentGoodsBean>
        get() = replenishmentListAdapter?.data as MutableList<RecentGoodsBean>

    @Volatile
    var authorizationElements: AuthorizationElements?= AuthorizationElements()

    var recentGoodsListReq:RecentGoodsListReq? = RecentGoodsListReq()

    //配置TwinklingRefreshLayout
    private fun setupRecyclerView(result:AuthorizationElements? = null) {
        refreshLayout.setAutoLoadMore(true)
        val headerView = CommonRefreshView(context)
        refreshLayout.setHeaderView(headerView)
        val bottomView = CommonLoadingView(context)
        refreshLayout.setBottomView(bottomView)

        val mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.addItemDecoration(createItemDecoration())
        // The adapter gets the flag from hasAuthorization for the goodsAdd element; the lambda
        // shows a toast when a row action needs that permission and it is missing.
        replenishmentListAdapter = ReplenishmentListAdapter(hasAuthorization(result, AuthorizationPages.RecentGoodsPage.Elements.goodsAdd), {
            showFragmentToast("您没有“开单”权限\n无法进行相关操作")
        }, data = mutableListOf())
        mRecyclerView.adapter = replenishmentListAdapter
        showEmptyView()
        replenishmentListAdapter?.cartListener = (object : CartItemActionListener<RecentGoodsBean>{
            override fun onAddSubCartGoods(t: RecentGoodsBean?, goodsInCartBean: GoodsInCartBean, positon: Int, itemView: View?) {
                // A quantity of zero on a row that already has a cart item id means deleting that
                // item. Any other case, including zero with an empty id, is sent as a save.
                if (goodsInCartBean.number==0.0&&!TextUtils.isEmpty(goodsInCartBean.itemId)) {
                    mPresenter.deleteGoodsCart(ApiService.deleteGoodsPath,DeleteGoodsCartReq(goodsInCartBean.itemId))
                }else {
                    addGoodsToCart(goodsInCartBean)
                }
            }

            override fun onGoodsDetail(t: RecentGoodsBean?, positon: Int, itemView: View) {
                lastClickPosition = positon
                // The row is deep-copied, so openGoodsDetail works on a copy and not on the list's
                // own bean.
                openGoodsDetail(mItemList[positon].copyDeep())
            }

            override fun onOrderDetail(t: RecentGoodsBean?, positon: Int, itemView: View) {
                lastClickPosition = positon
                openGoodsDetail(mItemList[positon].copyDeep(), isGotoOrder = true)
            }
        })
    }


    fun addGoodsToCart(params: GoodsInCartBean) {
        mPresenter.commonPostAddGoodsCart(ApiService.saveGoodsPath,params)
    }

    private fun setupRefreshListener() {
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // A pull-to-refresh reloads after one second, without the loading dialog.
                postDelayed(1000L) {
                    reloadCartListData(false)
                }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(500L) {
                    // Runs only if no refresh or load-more is already running; see loadMore.
                    loadMore {
                        recentGoodsListReq?.let { mPresenter.getRecentGoodsList("web/order-srv/v1/Common/RecentGoods", it, false) }
                    }
                }
            }
        })
    }


    /**
     * Built once and cached in itemDecoration, so later calls return the same object.
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        if (itemDecoration == null) {
            val displayUtils =DisplayUtils
            itemDecoration = DefaultItemDecoration(
                    ContextCompat.getColor(BaseApplication.context, com.kotlin.goodscenter.R.color.theme_color_bg_up_pda_line),
                    displayUtils.getScreenMetrics()[0].toInt(),
                    displayUtils.getDimensionResPixels(R.dimen.dp_1)
            )
        }
        return itemDecoration!!
    }

    protected fun fetchSelectedGoodsDetail(){
        // Requires a valid selected position and a goodsId on that row; otherwise nothing is
        // requested.
        if (hasSelectedPosition()&&mItemList[lastClickPosition!!]?.goodsId!=null){
            mPresenter.getGoodsDetail("web/search-srv/v1/search/GetGoods", GoodsDetailBeanReq(goodsId = mItemList[lastClickPosition!!]?.goodsId), false)
        }
    }

    /**
     * 联网获取页面初始化数据，并且清除当前的页面
     */
    override fun loadAsyncData() {
        reloadCartListData()
    }

    /**
     * With an empty list or fouce true, any pending load is cancelled: an in-flight load-more is
     * marked stale, both flags are cleared and both spinners stop. Then, only if no load is
     * running, isRefreshing is set, the cursor is cleared and method runs. Example: fouce false, a
     * non-empty list and isLoadingMore true, so nothing happens.
     */
    protected fun loadData(fouce:Boolean = true, method: (Boolean) -> Unit){
        var isRefresh = false
        if (mItemList.isEmpty()||fouce){
            if (isLoadingMore) skipStaleLoadMoreResult = true
            isLoadingMore = false
            isRefreshing  =false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
            isRefresh = true
        }
        if (!isLoadingMore&&!isRefreshing){
            isRefreshing=true
            recentGoodsListReq?.after =""
            method(isRefresh)
        }
    }

    private fun reloadCartListData(isShowLoding:Boolean = true){
        loadData {
            recentGoodsListReq?.after =""
            pageInfo=PageInfo()
            // The argument passed by loadData is ignored; the reload is always a first-page
            // request with a fresh PageInfo.
            recentGoodsListReq?.let{mPresenter.getRecentGoodsList("web/order-srv/v1/Common/RecentGoods", it,isShowLoding)}
        }
    }

    fun updateRequest(recentGoodsReq:RecentGoodsListReq?){
        // The request is copied, so later changes by the caller do not alter what this fragment
        // sends.
        recentGoodsListReq = recentGoodsReq?.copyDeep()
        reloadCartListData(false)
    }

    override fun onRecentGoodsResult(path:String,result:RecentGoodsBeanInfo) {
        if (skipStaleLoadMoreResult) {
            skipStaleLoadMoreResult = false
            return
        }
        // pageInfo keeps its old value when the result has none.
        result.pageInfo?.let {
            pageInfo = it
        }
        // A refresh replaces the list and clears the cart-info map, so quantities from the old
        // list do not remain. isRefreshing is cleared only inside the posted block, so a load-more
        // cannot start before the list is swapped.
        if (isRefreshing){
            postDelayed {
                mItemList.clear()
                result.goods?.let { mItemList.addAll(it) }
                replenishmentListAdapter?.goodsListInCartRes?.infoMap?.clear()
                replenishmentListAdapter?.setNewData(mItemList)
                refreshLayout.finishRefreshing()
                updateLoadMoreState(result)
                showEmptyView()
                lastClickPosition = null
                fetchGoodsInCart(result.goods)
                isRefreshing=false
            }
        }else if(isLoadingMore){
            // A load-more appends the page. When neither flag is set, the result only updates
            // pageInfo.
            postDelayed {
                result.goods?.let { mItemList.addAll(it) }
                replenishmentListAdapter?.notifyDataSetChanged()
                updateLoadMoreState(result)
                fetchGoodsInCart(result.goods)
                isLoadingMore = false
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the detail screen started with this request code refetches the selected
        // row, whatever the resultCode.
        if (requestCode==goodsDetailRequestCode){
            fetchSelectedGoodsDetail()
        }
    }


    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        val apiSer=ApiService
        // Cart results are told apart by request path: a delete clears the row's quantity, and a
        // save copies the new quantity in.
        if (path==apiSer.deleteGoodsPath){
            updateCartGoodsNum(result,true)
        }else if (path==apiSer.saveGoodsPath){
            updateCartGoodsNum(result)
        }
    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
        if (path==ApiService.goodsListInCartPath){
            // After returning from a detail page, only the selected goods' entries are merged and
            // only that row is redrawn. Without a selection, everything returned is merged.
            if (hasSelectedPosition()){
                // The key is the goodsId's string form, the same key updateCartGoodsNum uses in
                // infoMap.
                val infoKey = mItemList[lastClickPosition!!]?.goodsId.toString()
                result.infoMap?.get(infoKey)?.let {
                    replenishmentListAdapter?.goodsListInCartRes?.infoMap?.put(infoKey,it)
                }
                result.lastPrices?.get(infoKey)?.let {
                    replenishmentListAdapter?.goodsLastPricesRes?.lastPrices?.put(infoKey,it)
                }
                replenishmentListAdapter?.notifyItemChanged(lastClickPosition!!)
                lastClickPosition = null
            }else if (result.infoMap.isNullOrEmpty()&&result.lastPrices.isNullOrEmpty()){
                replenishmentListAdapter?.notifyDataSetChanged()
            }else{
                result.infoMap?.let { replenishmentListAdapter?.goodsListInCartRes?.infoMap?.putAll(it) }
                result.lastPrices?.let { replenishmentListAdapter?.goodsLastPricesRes?.lastPrices?.putAll(it) }
                if (result.infoMap.isNullOrEmpty()&&result.lastPrices.isNullOrEmpty()) {
                    return
                } else {
                    replenishmentListAdapter?.notifyDataSetChanged()
                }
            }
        }
    }


    /**
     * False when nothing is selected or the index is past the end. Example: position 5 with 3
     * items gives false.
     */
    private fun hasSelectedPosition() =lastClickPosition!=null&&lastClickPosition!!<mItemList.size

    override fun getLayoutId(): Int {
        return R.layout.p_fragment_recent_goods_list
    }

    override fun initViews(view: View) {
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
    }

    override fun setListeners() {
       setupRefreshListener()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The request and the authorization come from the arguments written by newInstance.
        recentGoodsListReq=arguments?.getSerializable("RECENTGOODSREQ") as RecentGoodsListReq
        arguments?.getSerializable("AuthorizationElements")?.let{
            authorizationElements = it as AuthorizationElements
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // Builds the list and adapter using the authorization read in initData.
        setupRecyclerView(authorizationElements)
    }

    private fun updateLoadMoreState(result:RecentGoodsBeanInfo?) {
        // Load-more stays enabled only when the page says there is a next one. A missing pageInfo
        // disables it.
        if (result?.pageInfo!=null&&result.pageInfo?.hasNextPage!!){
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        }else{
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        }
    }

    private fun fetchGoodsInCart(list: List<RecentGoodsBean>?) {
        // Null or empty input sends no request; goods without a goodsId are left out of the id
        // list.
        if (list.isNullOrEmpty()) {
            return
        } else {
            mPresenter.getGoodsListInCart(ApiService.goodsListInCartPath, GoodsListInCartReq().apply {
                goodsIds = arrayListOf()
                list?.forEach { bean ->
                    bean.goodsId?.let {
                        goodsIds?.add(it)
                    }
                }
            })
        }
    }

    private fun loadMore(method: () -> Unit) {
        if (!isLoadingMore && !isRefreshing) {
            isLoadingMore = true
            // The cursor is taken from the previous page; with no pageInfo yet, `after` becomes
            // null.
            recentGoodsListReq?.after = pageInfo?.endCursor
            method.invoke()
        }
    }
    /**
     * 搜索结果为空页面
     */
    private fun showEmptyView(){
        // The empty view appears only for an empty list, and tapping it runs a full reload.
        if (mItemList.isEmpty()) replenishmentListAdapter?.run {
            showQuickAdapterEmptyView(activity!!, R.drawable.defaultpage_image_zwsj_h, "暂无数据"){
                reloadCartListData()
            }
        }
    }


    private fun updateCartGoodsNum(cartInfo: CartInfo?, isDelete:Boolean = false) {
        if (isDelete){
            if (cartInfo!=null&&cartInfo.goodsId!=null){
                // Only the first row with a matching goodsId is changed. The goodsId in CartInfo
                // is converted with toLong before the comparison.
                mItemList.filter { it.goodsId==cartInfo.goodsId!!.toLong() }.getOrNull(0)?.let { bean ->
                    bean.buyInfo?.number=null
                    bean.setItemId(null)
                    replenishmentListAdapter?.notifyDataSetChanged()
                }
            }
        }else if (cartInfo!=null&&cartInfo.buyInfo!=null){
            // Copies number, item id, unit and price from the cart result into the row. It also
            // stores the row's buyInfo in the adapter's map under the goodsId string.
            cartInfo.goodsId?.let { id->
                mItemList.filter { it.goodsId==id.toLong() }.getOrNull(0)?.let { bean ->
                    if (bean.buyInfo==null){
                        bean.buyInfo= BuyInfo()
                    }
                    bean.buyInfo?.number=cartInfo.buyInfo?.number
                    bean.setItemId(cartInfo.buyInfo?.itemId)
                    bean.buyInfo?.unit = cartInfo.buyInfo?.unit
                    bean.buyInfo?.price = cartInfo.buyInfo?.price
                    bean.buyInfo?.run {
                        replenishmentListAdapter?.goodsListInCartRes?.infoMap?.put(bean.goodsId.toString(),this)
                    }
                    // A single-row list is redrawn whole; otherwise only the changed row is
                    // redrawn.
                    if (mItemList.size==1){
                        replenishmentListAdapter?.notifyDataSetChanged()
                    }else{
                        replenishmentListAdapter?.notifyItemChanged(mItemList.indexOf(bean))
                    }

                }
            }
        }
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
        if (path=="web/search-srv/v1/search/GetGoods"){
            // A goodsId of 0 is taken as no result and ignored.
            if (result.goodsId==0L){
                return
            }
            if (hasSelectedPosition()){
                // A bean carrying only the goodsId asks for that goods' cart info. The reply is
                // merged for the selected row in onCommonGoodsListInCartResResult.
                fetchGoodsInCart(arrayListOf(RecentGoodsBean(goodsId = result.goodsId)))
            }
        }
    }


    /**
     * Any error clears the selection. For the recent-goods path it also resets every load flag and
     * spinner, so later loads can run. The base class's return value is passed on.
     */
    override fun onCommonInterceptorHandleError(text: String?,path:String?, code: Long?, exception: Throwable?):Boolean {
        lastClickPosition = null
        if (path=="web/order-srv/v1/Common/RecentGoods"){
            isRefreshing = false
            isLoadingMore = false
            skipStaleLoadMoreResult = false
            refreshLayout.finishRefreshing()
            refreshLayout.finishLoadmore()
            showEmptyView()
        }
        return super.onCommonInterceptorHandleError(text,path, code, exception)
    }

    /**
     * 跳转到想要的商品
     */
    private fun openGoodsDetail(cartGoodsBean: RecentGoodsBean,newOrder:Boolean = false,isGotoOrder:Boolean = false) {
        // With newOrder, the copy's item id is cleared before the id is put into the detail bean.
        if (newOrder){
            cartGoodsBean.setItemId(null)
        }
        // A null goodsId turns into a null string here, so it shows the toast and stops.
        if (TextUtils.isEmpty(cartGoodsBean.goodsId?.toString())){
            showFragmentToast("商品id不能为空")
            return
        }
        val goodsDetailBean = GoodsDetailBean()
        goodsDetailBean.goodsId=cartGoodsBean.goodsId
        goodsDetailBean.itemId =cartGoodsBean.getItemId()
        // The extras pick the detail activity's order tab or detail tab, and mark that it was
        // opened from a list.
        val pairs = arrayOf("GOODSBEAN" to goodsDetailBean,
                "SELECTTAB" to (if (isGotoOrder) GoodsDetailActivity.orderTab else GoodsDetailActivity.detailTab),
                "COMFROMLIST" to true)
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), GoodsDetailActivity::class.java, pairs), goodsDetailRequestCode)
    }


    override fun setupComponent(orderCenterComponent: PurchaseOrderComponent?) {
        // Injects this fragment's dependencies, mPresenter among them, when the component is
        // given.
        orderCenterComponent?.injectRecentGoodsListFragment(this)
    }
}
