package com.kotlin.ordercenter.ui.cart.home

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.copyDeep
import com.kotlin.base.ext.showToast
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.elritor.ui.client.select.SelectClientActivity
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.CartListAdapter
import com.kotlin.ordercenter.data.protocol.cart.CartListReq
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpFragment
import com.kotlin.ordercenter.ui.cart.modify.BatchModifyNumberActivity
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.text.NumberFormat
import java.util.Locale
import org.jetbrains.anko.intentFor

class CartListFragment : BaseCartMvpFragment() {

    companion object {
        var loadFlag: Boolean = false

        val tag: String = CartListFragment::class.java.simpleName
    }

    private var cartInfo: CartInfo? = null

    @Volatile
    private var clickCount = 0

    private lateinit var goodsAmount: TextView

    private lateinit var refreshLayout: TwinklingRefreshLayout

    private lateinit var mRecyclerView: SwipeRecyclerView

    private lateinit var bottomLayout: LinearLayout

    private lateinit var clientNameText: TextView

    private var operateDialog: GoodsOperateDialogFragment? = null

    private lateinit var goodsCountText: TextView

    private lateinit var priceTypeText: TextView

    private lateinit var selectAllImage: ImageView

    private var emptyRefreshLayout: TwinklingRefreshLayout? = null

    private var authorizationElements: AuthorizationElements? = null

    private val addGoodsRequestCode: Int

    @Volatile
    private var cartListReq: CartListReq

    @Volatile
    private var clientInfo: CartOrderClientInfo

    private val handler: Handler

    private var adapter: CartListAdapter? = null

    /**
     * 开启批量改数
     *
     * 只对已选中的单规格商品批量改数
     */
    private fun openBatchModify() {
        //修改已选中的条目
        val selectedItems = adapter?.selectedItems
        // This also covers a null adapter.
        if (selectedItems.isNullOrEmpty()) {
            ToastUtils.showMessage("请选择商品")
            return
        }
        //获取单规格的商品id
        val cartItemIds: ArrayList<String> = getAdapter()?.selectedItems?.filter {
            !it.isMulti //单规格
        }?.map {
            it.buyInfo?.itemId ?: ""
        }?.toCollection(ArrayList()) ?: ArrayList()
        if (cartItemIds.isEmpty()) {
            ToastUtils.showMessage("没有可修改的单规格商品")
            return
        }
        val intent = Intent(context, BatchModifyNumberActivity::class.java)
            .apply {
                putExtra("cartItemIds", cartItemIds)
            }
        startActivityForResult(intent, batchModifyRequestCode)
        // The operate dialog is closed only after the batch screen has been launched.
        operateDialog?.dismiss()
    }

    /**
     * 客户信息（添加商品到购物车）
     */
    private fun onSelectClientClick2(view: View) {
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            val cartClientId = clientInfo.cart_client_id
            startActivityForResult(
                requireActivity().intentFor<SelectClientActivity>("CLIENTID" to cartClientId?.toLong(),
                    "CLIENTNAME" to clientInfo.cart_client_name),
                paddingTiny)
        } else {
            showToast(this, " 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * 客户信息（已选中）
     *
     */
    private fun onSelectClientDetailClick(view: View) {
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            startActivityForResult(
                requireActivity().intentFor<SelectClientActivity>("CLIENTID" to clientInfo.cart_client_id?.toLong(),
                    "CLIENTNAME" to clientInfo.cart_client_name),
                paddingTiny)
        } else {
            showToast(this, " 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * 关闭刷新、加载
     *
     *
     * @param refreshFinished   刷新完成
     * @param loadMoreFinished  加载更多完成
     * @param enableLoadMore    是否启用加载更多
     * @param state             刷新状态
     */
    private fun onRefreshFinished(refreshFinished: Boolean?,
                                  loadMoreFinished: Boolean?,
                                  enableLoadMore: Boolean?,
                                  state: Int?) {
        // The empty-state layout is finished on every call. The main layout only changes where a
        // flag is true.
        emptyRefreshLayout?.finishRefreshing()

        if (refreshFinished == true) {
            refreshLayout.finishRefreshing()
        }

        if (loadMoreFinished == true) {
            refreshLayout.finishLoadmore()
        }

        // A null value leaves load-more as it was.
        enableLoadMore?.run {
            refreshLayout.setEnableLoadmore(this)
        }
    }

    /**
     * 购物车（点击结算）
     *
     * @param view
     */
    private fun onCheckoutClick(view: View) {
        //订单商品超过500项时弹出限额提示
        if (clickCount > 500) {
            showOrderLimitDialog()
        } else {
            //订单金额超过上限时提示，否则进入结算流程
            val amount = goodsAmount.text?.toString().parseDoubleOrZero()
            val limitManager = AmountLimitManager
            // A total equal to the limit is allowed; only a larger one is refused.
            if (amount > limitManager.orderAmountLimit) {
                // US grouping puts commas in the limit, e.g. 1000000 is shown as "1,000,000".
                showTipDialog("订单金额不能超过\n" +
                    NumberFormat.getNumberInstance(Locale.US).format(limitManager.orderAmountLimit))
                return
            }
            mPresenter.loadCheckout("web/order-srv/v2/Cart/Checkout", CheckoutReq())
        }

    }

    private val paddingTiny: Int

    private val batchModifyRequestCode: Int

    /**
     * 更新购物车
     */
    private fun updateCartItem2(info: CartInfo): Boolean {
        cartInfo = info
        val position = mItemList?.indexOfFirst { it.buyInfo?.itemId == getCartInfo()?.buyInfo?.itemId }
        // The flag is true when the updated item is already in the list, and also when there is no
        // list at all (index is null). Only an item that is missing from a present list returns
        // true early, after the summary is shown.
        val flag = position == null || position != -1
        cartInfo?.run {
            showCartSummary(this)
            //1、进行校验
            if (!flag) {
                return true
            }
            cartInfo.toString()
            val buyInfo = cartInfo?.buyInfo
            // A missing quantity, or one that parses to zero, means the row is removed rather than
            // updated. The removal also needs a real index, so a null list never reaches removeAt.
            if ((buyInfo?.number == null || buyInfo?.number.parseDoubleOrZero() == 0.0)
                && position != null) {
                //删除
                mItemList?.removeAt(position)
                // Emptying the list through this path reloads the whole cart instead of leaving an
                // empty adapter.
                if (mItemList != null && mItemList!!.isEmpty()) {
                    //如果列表为空就刷新整个列表
                    loadAsyncData()
                }
            } else {
                // Every row with the same itemId gets the new buyInfo, so duplicate rows stay in
                // step.
                mItemList?.run {
                    forEach {
                        if (it.buyInfo?.itemId == buyInfo?.itemId) {
                            it.buyInfo = buyInfo
                        }
                    }
                }
            }
            // A full refresh is used because a row may have been removed as well as changed.
            adapter?.notifyDataSetChanged()
            syncPriceTypeAndClient()
        }
        return false
    }


    /***购物车列表部分 begin  ******/
    //滑动菜单布局
    private val swipeMenuCreator: CartSwipeMenuCreator = CartSwipeMenuCreator()
    //滑动菜单点击监听器
    private val itemClickListener: OnItemMenuClickListener = CartListItemClickListener()
    /***购物车列表部分 end  ******/

    /**
     * 初始化刷新机制和列表
     */
    private fun initRefreshAndList() {
        emptyRefreshLayout?.setHeaderView(CommonRefreshView(context))
        refreshLayout.setAutoLoadMore(true)
        //刷新控件设置刷新头布局
        refreshLayout.setHeaderView(CommonRefreshView(context))
        refreshLayout.setBottomView(CommonLoadingView(context))

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.addItemDecoration(createItemDecoration())
        //菜单创建器
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator)
        //菜单点击监听器
        mRecyclerView.setOnItemMenuClickListener(itemClickListener)
        val footView = layoutInflater.inflate(R.layout.layout_item_cart_add_goods_foot,
            mRecyclerView,
            false)
        // A tap on the footer selects all items.
        footView.setOnClickListener {onClickSelectAll(it)}
        mRecyclerView.addFooterView(footView)
        mRecyclerView.setAdapter(adapter)
        //列表条目点击监听
        adapter?.setListener(object : CartItemActionListener<CartGoodsBean> {
            override fun onAddSubCartGoods(t: CartGoodsBean?, goodsInCartBean: GoodsInCartBean, positon: Int, itemView: View?) {
                // A quantity of zero with a known itemId deletes the item on the server. Zero with
                // an empty id falls through to addCart.
                if (goodsInCartBean.number == 0.0 && !TextUtils.isEmpty(goodsInCartBean.itemId)) {

                    mPresenter?.deleteGoodsFromCart(ApiService.urls.getUrl(),
                        DeleteGoodsCartReq(goodsInCartBean.itemId))
                } else {
                    addCart(goodsInCartBean)
                }
            }

            override fun onGoodsDetail(t: CartGoodsBean?, positon: Int, itemView: View) {
                if (mItemList?.isNotEmpty() == true) {
                    val cartGoodsBean = mItemList!![positon]
                    // In edit mode, a tap toggles the item's selection and updates the total
                    // instead of opening the detail.
                    if (getAdapter()?.isEditMode == true) {
                        // contains uses equals, so an equal but different bean also counts as
                        // selected.
                        val selected: Boolean = getAdapter()?.selectedItems?.contains(cartGoodsBean) == true
                        if (selected) {
                            getAdapter()?.selectedItems?.remove(cartGoodsBean)
                        } else {
                            getAdapter()?.selectedItems?.add(cartGoodsBean)
                        }
                        getAdapter()?.notifyDataSetChanged()
                        refreshPrice()
                        return
                    } else {
                        // The detail gets the result of copyDeep, not the list element itself.
                        showDetail(copyDeep(mItemList!![positon]))
                    }
                }

            }

            override fun onOrderDetail(t: CartGoodsBean?, positon: Int, itemView: View) {
                if (mItemList?.isNotEmpty() == true) {
                    val cartGoodsBean = mItemList!![positon]
                    if (getAdapter()?.isEditMode == true) {
                        val selected: Boolean = getAdapter()?.selectedItems?.contains(cartGoodsBean) == true
                        if (selected) {
                            getAdapter()?.selectedItems?.remove(cartGoodsBean)
                        } else {
                            getAdapter()?.selectedItems?.add(cartGoodsBean)
                        }
                        getAdapter()?.notifyDataSetChanged()
                        refreshPrice()
                    } else {
                        showDetail(copyDeep(mItemList!![positon]), isOrder = true)
                    }
                }
            }

        })
    }
}
