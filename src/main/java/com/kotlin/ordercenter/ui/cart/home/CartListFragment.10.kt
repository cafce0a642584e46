package com.kotlin.ordercenter.ui.cart.home

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.CommonListener
import com.kotlin.base.data.bus.CartNumEvent
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.bus.StockRefreshEvent
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.setVisible
import com.kotlin.base.manager.GoodsChangeListener
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.LinearRvItemDecoration
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.widget.ScrollDragButton
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.CartListAdapter
import com.kotlin.ordercenter.data.protocol.cart.CartInfoReq
import com.kotlin.ordercenter.data.protocol.cart.CartListReq
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.injection.component.OrderCenterComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpFragment
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.HashMap

class CartListFragment : BaseCartMvpFragment() {

    companion object {
        private val LOG_TAG: String = CartListFragment::class.java.simpleName

        /**
         * Held in the companion object, so one flag is shared by every CartListFragment instance
         * and outlives any single fragment.
         */
        private var bubbleShown: Boolean = false

        fun getLoadFlag():Boolean{
            return bubbleShown
        }

        fun getFragmentTag():String{
            return LOG_TAG
        }

        fun setCartFlag(cartFlag: Boolean){
            bubbleShown=cartFlag
        }
    }


    val firstRequestCode: Int

    val secondRequestCode: Int

    val thirdRequestCode: Int

    val fourthRequestCode: Int

    val fifthRequestCode: Int

    val sixthRequestCode: Int

    val seventhRequestCode: Int

    val eighthRequestCode: Int

    val ninthRequestCode: Int

    var hasLoaded = false

    /**切换客户时为非零客户重置价格类型*/
    var clearPriceTypeOnSwitch = false

    var cartInfo: CartInfo? = null

    private var pageInfo: PageInfo? = null

    var isEditing = false

    var busRegistered = false

    var clientId: String? = null

    var hasMoreData: Boolean = false

    var isEmptyState = false

    var isLoadable = false

    private lateinit var refreshLayout: TwinklingRefreshLayout

    private lateinit var mRecyclerView: SwipeRecyclerView

    var switchClientPopup: CartSwitchClientPopuWindow? = null

    private lateinit var editOrderNum: TextView

    private lateinit var checkoutView: TextView

    private lateinit var mBubblePopupWindow: BubbleRelativeLayout

    private lateinit var selectAllIcon: ImageView

    private lateinit var stockChooseItem: CommonTextItemView

    var authElementsPending = false

    var selectedStock: StockBean? = null

    var scrollListener: RecyclerView.OnScrollListener? = null

    var scrollDragButton: ScrollDragButton? = null

    private var goodsOperateDialog: GoodsOperateDialogFragment? = null

    @Volatile
    var isCheckingStock = false

    /**存储权限元素*/
    var authorizationElements: AuthorizationElements? = null

    @Volatile
    var clickCount = 0

    @Volatile
    protected var cartListReq: CartListReq

    @Volatile
    var clientInfo: CartOrderClientInfo

    protected var goodsInCartMap: HashMap<Long, GoodsInCartBean>

    var cartListAdapter: CartListAdapter? = null

    var mItemList: MutableList<CartGoodsBean>? = null
        get() = cartListAdapter?.data as MutableList<CartGoodsBean>

    var scrollState = 0

    /**页面是否有跟过单*/
    private fun hasRelOrder(): Boolean {
        // A null relOrder stays null instead of becoming "null", so it counts as no related order.
        var localCartType = clientInfo.mCartInfo?.relOrder?.toString()
        return !TextUtils.isEmpty(localCartType)
    }

    fun hasPriceType(): Boolean {
        // The price type matches only when priceTypeId as text equals cart_pricetype_id. A null
        // pricesList gives false.
        var pricesResult = clientInfo.pricesList?.filter { it.priceTypeId?.toString() == clientInfo.cart_pricetype_id }
        return !pricesResult.isNullOrEmpty()
    }

    /** 购买数量是否不超过列表条数 */
    private fun checkItemCount(): Boolean {
        // The list getter throws if the adapter is not set.
        return clickCount <= mItemList!!.size
    }

    private fun showPriceLimitDialog() {
        showTipDialog("售价低于商品的【销售限价】 ，不允许下单", 2, "", "我知道了", true)
    }

    private fun updateSwipeEnabled() {
        // The swipe menu is enabled only outside edit mode. With no adapter, null == false is
        // false, so swipe stays off.
        mRecyclerView.setSwipeItemMenuEnabled(cartListAdapter?.isEditMode() == false)
    }

    private fun getSelectedCount(): Int {
        // Returns 0 when there is no adapter or no selection list.
        return cartListAdapter?.getSelectedItems()?.size ?: 0
    }

    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : LinearRvItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                when (parent.getChildLayoutPosition(view)) {
                    // This matches the row just past the last data item, for example position 5
                    // when there are 5 items, and gives it a 60dp bottom gap. A null adapter gives
                    // a null size, which never equals a position.
                    cartListAdapter?.data?.size -> {
                        outRect.set(outRect.left, outRect.top, outRect.right, DisplayUtils.dp2px(60f))
                    }
                }
            }
        }
    }

    override fun onCartItemResult(path: String, result: CartInfo, itemId: String) {
        showCartSummary(result)

        mItemList?.run {
            // Only the first entry with the given itemId is removed. An unknown id leaves the list
            // unchanged.
            indexOfFirst { it.buyInfo?.itemId == itemId }.let { index ->
                if (index >= 0) {
                    removeAt(index)
                }
            }
        }

        // 通知购物车商品种类数量
        val newEvent = CartNumEvent((result.goodsKind ?: 0L).toString())
        newEvent.module_type = OrderType.sales.key
        Bus.post(newEvent)

        // A full refresh is used after the removal because positions after the removed row have
        // shifted.
        cartListAdapter?.notifyDataSetChanged()
        setScrollState(0)
    }

    private fun switchClient1(client: Client?) {
        checkBeforeRequest {
            val req = CartInfoReq(clientId = client?.clientId)
            // 非零客户时重置价格类型
            if (clearPriceTypeOnSwitch) {
                // A null client also passes this check, since null != 0L, so the price type is
                // reset then too.
                if (client?.clientId != 0L) {
                    req.priceTypeId = -1L
                }
            }
            mPresenter.updateCartInfo(req)
        }
    }

    fun reloadCartListData() {
        checkBeforeRequest {
            val req = CartListReq()
            req.orderType = OrderType.sales.key
            // A fresh request and PageInfo make the next load start again from the first page.
            cartListReq = req
            pageInfo = PageInfo()
            getFragmentTag()
            mPresenter?.loadCartList("web/order-srv/v1/Cart/Info", req = cartListReq)
        }
    }

    /** 在主线程更新刷新控件状态 */
    private fun updateRefreshLayoutState(enable: Boolean?, finishLoadMore: Boolean?, finishRefresh: Boolean?) {
        // A single item is emitted and observed on the main thread, so this can be called from any
        // thread. Errors are dropped by the empty handler. The arguments reach
        // applyRefreshLayoutState in reverse order.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ applyRefreshLayoutState(finishRefresh, finishLoadMore, enable) }, { })
    }

    private fun hideBubblePopup() {
        mBubblePopupWindow.setVisible(false)
    }

    /**
     * The option handlers below all route to onOptionClick, whichever view was tapped.
     */
    private fun onOptionViewClick(view: View) {
        onOptionClick()
    }

    private fun onOptionTextClick(view: View) {
        onOptionClick()
    }

    private fun onOptionIconClick(view: View) {
        onOptionClick()
    }

    private fun onOptionLayoutClick(view: View) {
        onOptionClick()
    }

    private fun onOperateViewClick(view: View) {
        onOperateClick()
    }

    private fun onOperateTextClick(view: View) {
        onOperateClick()
    }

    private fun onSubmitViewClick(view: View) {
        onSubmitClick()
    }

    private fun onMoreViewClick(view: View) {
        onMoreClick()
    }

    private fun onClearCartClick(view: View) {
        mPresenter.clearCart("web/order-srv/v1/Cart/Clear")
    }

    private fun onHomeMenuClick(view: View) {
        Bus.post(HomeMenuEvent())
    }

    private fun onStockRefresh(event: StockRefreshEvent) {
        mPresenter.loadStockList("web/stock-srv/v0/warehouse/list")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cart_home
    }

    override fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }

    override fun injectComponent(orderCenterComponent: OrderCenterComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    val listener: AuthorizationRepository.AuthListener

    val goodsCallback: GoodsChangeListener

    var commonListener: CommonListener

    val refreshListener: RefreshListenerAdapter

}
