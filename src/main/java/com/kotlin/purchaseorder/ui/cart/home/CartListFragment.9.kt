package com.kotlin.purchaseorder.ui.cart.home

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.CommonListener
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.bus.ScanButtonEvent
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.manager.GoodsChangeListener
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.LinearRvItemDecoration
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.widget.ScrollDragButton
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.CartListAdapter
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoReq
import com.kotlin.purchaseorder.data.protocol.cart.CartListReq
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpFragment
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter

class CartListFragment : BaseCartMvpFragment() {

    var stockBean: StockBean? = null

    @Volatile
    protected var cartListReq: CartListReq = CartListReq()
    protected var goodsInCartMap: HashMap<Long, GoodsInCartBean> = HashMap()
    private lateinit var root_layout: RelativeLayout

    @Volatile
    var cartOrderClientInfo: CartOrderClientInfo

    private var isCartLoaded: Boolean = false
    var cartInfo: CartInfo? = null
    var isAllChecked: Boolean = false
    var emptyView: View? = null
    var debitText: TextView? = null
    var cartClientLastOrderTime: TextView? = null
    var switchClientButton: Button? = null
    var clientMessage: TextView? = null
    var switchClientButton2: Button? = null
    var travelerClientView: View? = null
    var authorizationElements: AuthorizationElements? = null
    var switchClientPopupWindow: CartSwitchClientPopuWindow? = null
    var scrollListener: RecyclerView.OnScrollListener? = null
    var companyItemView: CommonTextItemView? = null
    var clientItemView: CommonTextItemView? = null
    var scanCode: String? = null

    fun reloadCartListData() {
        reloadCartList {
            // Each reload builds a new purchase-type request, so filters from the previous request
            // are dropped.
            cartListReq = CartListReq().apply {
                orderType = OrderType.purchase.key
            }
            // Resetting pageInfo makes paging start again from the first page.
            pageInfo = PageInfo()

            mPresenter?.getCartInfo("web/order-srv/v1/PurchaseCart/Info", requestBody = cartListReq)
        }


    }

    var autoLoadComplete: Boolean = false
    var isEditMode = false
    /**
     * This must be set before mItemList is read. That getter casts this adapter's data, so a null
     * adapter makes the cast throw, and anything assigned to mItemList is never returned.
     */
    var cartListAdapter: CartListAdapter? = null

    // 列表数据取自适配器
    var mItemList: MutableList<CartGoodsBean>? = null
        get() = cartListAdapter?.data as MutableList<CartGoodsBean>
    var selectLastPrice = false
    @Volatile
    var isLoadingMore = false
    var checkedPosition = 0


    var loadingDialog: ScrollDragButton? = null
    val statusAll: Int
    val statusWaiting: Int
    val statusChecking: Int
    val statusConfirmed: Int
    val statusCancelled: Int
    val statusShipped: Int
    val statusDone: Int

    private var pageInfo: PageInfo? = null

    var hasLoadedData = false
    var isLoggedIn: Boolean = false

    var commonListener: CommonListener

    val refreshListener: RefreshListenerAdapter

    private fun onSixthButtonClick(view: View) {
        checkAddGoodsPermission()
    }

    private fun onSeventhButtonClick(view: View) {
        openGoodsCategory()
    }

    private fun onFifthButtonClick(view: View) {
        openGoodsCategory()

    }

    private fun onFourthButtonClick(view: View) {
        openGoodsCategory()
    }

    private fun onThirdButtonClick(view: View) {
        startGoodsSearch()

    }

    private fun onSecondButtonClick(view: View) {
        checkAddGoodsPermission()
    }

    private fun onFirstButtonClick(view: View) {
        openGoodsCategory()
    }


    private fun onScanButtonEvent(event: ScanButtonEvent) {
        // root_layout is lateinit, so this event must not arrive before the layout has been bound.
        ScrollDragButton.showButton(
            root_layout,
            BaseConstant.loginTime
        )
    }

    private fun openHomeMenu(view: View) {
        Bus.post(HomeMenuEvent())
    }

    override fun getLayoutId(): Int {
        return R.layout.p_fragment_cart_home
    }


    override fun isOpenAsyncLoadLayout() = true

    override fun setupComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectCartListFragment(this)
    }

    protected fun createItemDecoration(): RecyclerView.ItemDecoration =
        object : LinearRvItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // The base offsets are applied first so that only the bottom value is replaced for
                // the padded row.
                super.getItemOffsets(outRect, view, parent, state)
                val viewPosition = parent.getChildLayoutPosition(view)
                // 最后一项下方留出空白
                if (cartListAdapter?.data?.size == viewPosition) {
                    // Only the row whose layout position equals the data size gets the extra 60dp
                    // bottom space. That is the first row after the data rows: with 5 data rows,
                    // position 5 is padded and positions 0 to 4 keep the base offsets.
                    outRect.set(outRect.left, outRect.top, outRect.right, DisplayUtils.dp2px(60f))
                }
            }
        }

    val onCartListener: AuthorizationRepository.AuthListener

    val onGoodsListener: GoodsChangeListener

    // 是否有关联单据
    private fun hasRelatedOrder(): Boolean {
        // A null relOrder makes the string null, which isEmpty treats as empty, so the result is
        // false.
        return !TextUtils.isEmpty(cartOrderClientInfo?.mCartInfo?.relOrder?.toString())
    }

    private fun isPositionValid(): Boolean {
        // The check allows clickCount to equal the size. With 3 items, a clickCount of 3 still
        // passes.
        return (clickCount <= mItemList!!.size)
    }

    @Volatile
    var clickCount = 0


    /**
     * 切换客户
     */
    private fun switchClientViaPresenter(client: Client?) {
        reloadCartList {
            mPresenter.switchClient(
                "web/order-srv/v1/PurchaseCart/SwitchClient",
                CartInfoReq(clientID = client?.userId).apply {
                    // userId 为 0 时不重置价格类型
                    if (selectLastPrice && client?.userId != 0L) {
                        // The reset applies only when selectLastPrice is on and the userId is not
                        // 0. A null client counts as not 0 here.
                        priceTypeId = -1L
                    }
                }
            )
        }


    }

    // 切换客户方法
    private fun switchClientDirect(client: Client?) {
        reloadCartList {
            mPresenter.switchCartClient(
                CartInfoReq(clientID = client?.userId).apply {
                    // Both conditions are needed to reset the price type to -1. A null client also
                    // passes the userId check, because null != 0L, so the reset still happens.
                    if (selectLastPrice && client?.userId != 0L) {
                        priceTypeId = -1L
                    }
                }
            )
        }
    }
}
