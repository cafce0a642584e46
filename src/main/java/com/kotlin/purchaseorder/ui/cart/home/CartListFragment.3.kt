package com.kotlin.purchaseorder.ui.cart.home

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.data.bus.HomeMenuAuthorization
import com.kotlin.base.data.bus.VertificationChangeEvent
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.copyDeep
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.ext.showToast
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.CartListAdapter
import com.kotlin.purchaseorder.data.protocol.cart.CartListReq
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutReq
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpFragment
import com.kotlin.suppliercenter.ui.client.select.SelectClientActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.text.NumberFormat
import java.util.Locale
import org.jetbrains.anko.support.v4.startActivityForResult

class CartListFragment : BaseCartMvpFragment() {

    private lateinit var clientNameText: TextView
    private lateinit var countText: TextView
    private lateinit var goodsAmount: TextView

    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var refreshLayoutEmpty: TwinklingRefreshLayout
    private lateinit var mRecyclerView: SwipeRecyclerView

    private var cartListAdapter: CartListAdapter? = null

    private var cartInfo: CartInfo? = null
    private var hasLoadedData = false

    private var isCartLoaded = false

    private var pageInfo: PageInfo? = null
    private var isLoadingMore: Boolean = false

    private lateinit var emptyImageView: ImageView

    private var checkedPosition = 0

    private var switchClientPopupWindow: CartSwitchClientPopuWindow? = null

    private val clientRequestCode = 1

    private val selectClientRequestCode = 2

    private var authorizationElements: AuthorizationElements? = null

    // 当前选中的客户
    @Volatile
    private var cartOrderClientInfo = CartOrderClientInfo()

    // 购物车查询请求参数
    @Volatile
    private var cartListReq = CartListReq()

    @Volatile
    private var clickCount = 0

    private var scrollListener: RecyclerView.OnScrollListener? = null

    // 下拉刷新
    private val refreshListener: RefreshListenerAdapter = object : RefreshListenerAdapter() {
        // Pull-to-refresh on either layout reloads the whole cart through loadAsyncData.
        override fun onRefresh(layout: TwinklingRefreshLayout?) {
            loadAsyncData()
        }
    }

    // 滑动菜单点击
    private val menuClickListener: OnItemMenuClickListener = OnItemMenuClickListener { menuBridge, adapterPosition ->
        dispatchSwipeClick(menuBridge, adapterPosition)
    }

    private fun handleSwitchClientClick(view: View) {
        if (switchClientPopupWindow?.isShowing() == true) {
            return
        }
        showClientSwitchPopup(cartOrderClientInfo)
    }


    /**
     * 点击选择客户
     */
    private fun onAddClientClick(view: View) {
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            startActivityForResult<SelectClientActivity>(
                selectClientRequestCode, "CLIENTID" to cartOrderClientInfo?.cart_client_id?.toLong(),
                "CLIENTNAME" to cartOrderClientInfo?.cart_client_name
            )
        } else {
            showToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }


    /**
     * 点击选择客户
     */
    private fun onSelectClientClick(view: View) {
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            startActivityForResult<SelectClientActivity>(
                selectClientRequestCode, "CLIENTID" to cartOrderClientInfo?.cart_client_id?.toLong(),
                "CLIENTNAME" to cartOrderClientInfo?.cart_client_name
            )
        } else {
            showToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * Returns true only when the list exists and has no row whose itemId matches; a null list
     * leaves loadPosition null, which counts as found and returns false.
     */
    private fun updateCartItem2(data: CartInfo): Boolean {
        cartInfo = data

        var loadPosition: Int? = null
        mItemList?.also {
            loadPosition = it.indexOfFirst { cart ->
                cart.buyInfo?.itemId == getCartInfo()?.buyInfo?.itemId
            }
        }

        // indexOfFirst gives -1 when no row matches, which marks the item as absent from the list.
        val refresh = loadPosition == -1

        cartInfo?.let {
            showCartSummary(it)
            if (!refresh) {
                // 列表应该刷新
                cartInfo.toString()
                val buyInfo: BuyInfo? = cartInfo?.buyInfo
                // A null quantity, or one that parses to 0.0, removes the row; the loadPosition
                // null check keeps removeAt off a missing list.
                if ((buyInfo?.number == null || buyInfo?.number.parseDoubleOrZero() == 0.0) && loadPosition != null) {
                    // 数量变成了0，删除
                    mItemList?.removeAt(loadPosition!!)
                    // Once the last row is gone the whole cart is fetched again instead of only
                    // redrawing an empty list.
                    if (mItemList?.isEmpty() == true) {
                        // 没有数据了，重新加载
                        this.loadAsyncData()
                    }
                } else {
                    // Every row with the same itemId gets the new buyInfo, not just the row at
                    // loadPosition.
                    mItemList?.forEach { cart ->
                        if (cart.buyInfo?.itemId == buyInfo?.itemId) {
                            cart.buyInfo = buyInfo
                        }
                    }
                }
                cartListAdapter?.notifyDataSetChanged()
            } else {
                // 列表中没有该商品
                return true
            }
        }
        return false
    }

    /**
     * 设置滚动状态并通知滚动监听
     */
    private fun setScrollState(scrollState: Int) {
        // The state is stored before notifying, and nothing is notified while scrollListener is
        // null.
        checkedPosition = scrollState
        scrollListener?.onScrollStateChanged(mRecyclerView, checkedPosition)
    }

    /**
     * 点“结算”按钮时在这里检测订单金额限额
     */
    private fun onCheckoutClick(view: View) {
        // Above 500 the limit tip is shown and neither the amount check nor checkout runs.
        if (clickCount > 500) {
            showOrderLimitTip()
            return
        }
        val goodsAmountStr = goodsAmount.text?.toString()
        // The amount is read back from the displayed total, so it is whatever showCartSummary last
        // wrote. The check is strictly greater than, so an amount equal to orderMoneyMax still
        // checks out.
        val orderAmount = goodsAmountStr.parseDoubleOrZero()
        if (orderAmount > AmountLimitManager.orderMoneyMax) {
            // Locale.US groups thousands with commas whatever the device locale, e.g. 1000000 is
            // shown as "1,000,000".
            showTipDialog("订单金额不能超过\n${NumberFormat.getNumberInstance(Locale.US).format(AmountLimitManager.orderMoneyMax)}")
            return
        }

        mPresenter.checkout("web/order-srv/v2/PurchaseCart/Checkout", CheckoutReq())
    }

    private fun initRecyclerView() {
        // Both refresh layouts get a header because both share refreshListener in
        // initRefreshListeners.
        refreshLayoutEmpty.setHeaderView(CommonRefreshView(context))

        // Only the list layout loads more automatically; the empty layout only supports
        // pull-to-refresh.
        refreshLayout.setAutoLoadMore(true)
        refreshLayout.setHeaderView(CommonRefreshView(context))
        refreshLayout.setBottomView(CommonLoadingView(context))

        mRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mRecyclerView.addItemDecoration(createItemDecoration())
        // 设置创建器
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator)
        mRecyclerView.setOnItemMenuClickListener(menuClickListener)

        val footView = layoutInflater.inflate(R.layout.p_layout_item_cart_add_goods_foot, mRecyclerView, false)
        footView.setOnClickListener(this::onFifthButtonClick)
        mRecyclerView.addFooterView(footView)

        mRecyclerView.adapter = cartListAdapter

        cartListAdapter?.setListener(object : CartItemActionListener<CartGoodsBean> {
            override fun onAddSubCartGoods(
                activeBean: CartGoodsBean?,
                goodsInCartBean: GoodsInCartBean,
                positon: Int,
                itemView: View?
            ) {
                // 数量为0时删除
                if (goodsInCartBean.number == 0.0 &&
                    !TextUtils.isEmpty(goodsInCartBean.itemId)
                ) {
                    mPresenter.deleteGoodsCart(ApiService.deleteGoodsCartUrl(), DeleteGoodsCartReq(itemId = goodsInCartBean.itemId))
                } else {
                    refreshGoodsPrice(goodsInCartBean)
                }
            }

            override fun onGoodsDetail(data: CartGoodsBean?, positon: Int, itemView: View) {
                // 跳转到商品详情页
                showGoodsDetail(mItemList!![positon].copyDeep())
            }

            override fun onOrderDetail(data: CartGoodsBean?, positon: Int, itemView: View) {
                // 跳转到订货单详情页
                showGoodsDetail(mItemList!![positon].copyDeep(), isOrderDetail = true)
            }
        })
    }

    private fun initRefreshListeners() {
        refreshLayoutEmpty.setOnRefreshListener(refreshListener)
        refreshLayout.setOnRefreshListener(refreshListener)
    }

    /**
     * 散客且价格类型为上次售价
     */
    private fun isLastTimePriceType(priceTypeId: String?): Boolean {
        // The price type is matched against the string form of the enum's priceTypeId, and only
        // for a traveler client.
        return cartOrderClientInfo.isTravelerClient() && priceTypeId == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()
    }

    /**
     * The cart reloads every time; authorization events are posted first only when a refresh is
     * needed.
     */
    private fun checkAuthorizationAndRefresh() {
        val needRefresh = needRefreshAuthorization()
        if (needRefresh) {
            postAuthorizationEvents()
        }
        reloadCartListData()
    }

    /**
     * mPresenter is called with a safe call here but directly elsewhere, so this path tolerates a
     * null presenter.
     */
    private fun postAuthorizationEvents() {
        mPresenter?.getSystemProcurementSetting()
        Bus.post(VertificationChangeEvent())
        Bus.post(HomeMenuAuthorization())
    }

    /**
     * 滑动菜单点击处理
     */
    private fun dispatchSwipeClick(closeable: SwipeMenuBridge, adapterPosition: Int) {
        closeable.closeMenu()
        val direction = closeable.getDirection()
        // 被点击的菜单在该侧菜单中的位置
        val menuPosition = closeable.getPosition()

        // A position at or past the list size returns without acting on any row.
        if (adapterPosition >= mItemList!!.size) {
            return
        }

        // Only the right-side menu is handled. Positions follow the order items are added in
        // swipeMenuCreator: 0 is details and 1 is delete. A row with goodsStatus 1 has a single
        // item at position 0, so tapping it lands in the toast branch.
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            when (menuPosition) {
                0 -> {
                    val bean = mItemList!![adapterPosition]
                    if (bean?.goodsStatus == 1) {
                        showToast("该商品已删除，不能操作")
                    } else {
                        showGoodsDetail(mItemList!![adapterPosition].copyDeep(), true)
                    }
                }
                1 -> {
                    val bean = mItemList?.get(adapterPosition)
                    val itemId = bean?.buyInfo?.itemId
                    mPresenter.deleteGoodsCart(ApiService.deleteGoodsCartUrl(), DeleteGoodsCartReq(itemId))
                }
            }
        }
    }

    private val swipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, position: Int) {
            val bean = mItemList!![position]
            // 添加右侧的，如果不添加，则右侧不会出现菜单
            val width = resources.getDimensionPixelSize(R.dimen.p_dp_100)
            // The order of addMenuItem calls fixes the menuPosition values that dispatchSwipeClick
            // switches on.
            if (bean.goodsStatus != 1) {
                val manageItem = SwipeMenuItem(context).apply {
                    setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.c_blue_btn))
                    setText("详情")
                    setTextColor(Color.WHITE)
                    setWidth(width)
                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                }
                rightMenu.addMenuItem(manageItem)

                val deleteItem = SwipeMenuItem(context).apply {
                    setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.c_red_btn))
                    setText("删除")
                    setTextColor(Color.WHITE)
                    setWidth(width)
                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                }
                rightMenu.addMenuItem(deleteItem)
            } else {
                // 已删除
                val deleteItem = SwipeMenuItem(context).apply {
                    setBackground(R.drawable.p_selector_add_to_cart)
                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                }
                rightMenu.addMenuItem(deleteItem)
            }
        }
    }


    /**
     * isLoadingMore is set before loadAction runs, so calls made while a page is pending are
     * ignored. A null pageInfo sends a null cursor.
     */
    private fun loadNextPage(loadAction: () -> Unit) {
        if (!isLoadingMore && !hasLoadedData) {
            isLoadingMore = true
            cartListReq.after = pageInfo?.endCursor
            loadAction()
        }
    }

}
