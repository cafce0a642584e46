package com.kotlin.ordercenter.ui.cart.home

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.CartListPage
import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.ext.setVisible
import com.kotlin.base.ext.showToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.business.utils.setFormattedPrice
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import com.kotlin.ordercenter.adapter.CartListAdapter
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpFragment
import com.kotlin.ordercenter.ui.cart.record.OrderRecordActivity
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * @description 购物车列表Fragment
 */
class CartListFragment : BaseCartMvpFragment() {

    private var isRefreshing = false
    /**
     * Every method here reads clientInfo, so it must be assigned first. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Volatile
    private lateinit var clientInfo: CartOrderClientInfo
    private lateinit var mRecyclerView: SwipeRecyclerView

    private lateinit var clientText: TextView
    private lateinit var checkBoxCheckAll: CheckBox
    private lateinit var price_choose: CommonTextItemView
    private lateinit var officialClient: RelativeLayout
    private lateinit var travelerClient: RelativeLayout
    private lateinit var debt_amount: TextView
    private lateinit var cart_client_last_order_time: TextView
    private var switchClientPopup: CartSwitchClientPopuWindow? = null
    private lateinit var selectAllIcon: ImageView
    private lateinit var tvCheckTips: TextView
    private lateinit var mTabHeaderBar: SelectLayoutMarketHeaderBar
    private lateinit var goodsAmount: TextView
    private lateinit var goodsKind: TextView
    private lateinit var totalGoodsNumber: TextView
    private lateinit var tv_client_message: TextView

    private var cartListAdapter: CartListAdapter? = null

    //授权信息
    private var authorizationElements: AuthorizationElements? = null

    private var pageInfo: PageInfo? = null

    private val requestCodeSearch = 0
    private val cashierRequestCode = 0
    private val reqCodeBatch = 0
    private var cartInfoToggle = false

    /**
     * 高亮购物车列表行
     */
    private fun highlightAndScrollTo(scrollToFirstPosition: Int?) {
        // A null position leaves the current highlight flags and scroll position unchanged.
        scrollToFirstPosition?.let { firstPosition ->
            //告诉适配器修改item更新效果
            mItemList?.forEachIndexed { index, bean ->
                bean.needHighLightBg = index == firstPosition
            }
            // The whole list is redrawn because every row's highlight flag is rewritten, including
            // the one previously highlighted. An offset of 0 puts the row at the top edge.
            getAdapter()?.notifyDataSetChanged()
            (mRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    scrollToFirstPosition,
                    0
            )
        }
    }

    private fun refreshClientInfo() {
        officialClient.setVisible(!clientInfo.isTravelerClient)
        travelerClient.setVisible(clientInfo.isTravelerClient)
        //价格类型赋值
        price_choose.setRightText(clientInfo.cart_pricetype_name)

        if (!clientInfo.isTravelerClient) {
            // For traveler clients these views keep their old text, because they are hidden.
            cart_client_last_order_time.text = clientInfo?.mCartInfo?.lastOrderTime ?: ""
            debt_amount.text = clientInfo.mCartInfo?.debit ?: ""
            tv_client_message.text =
                    "${clientInfo?.cart_client_name ?: ""}-${clientInfo?.companyName ?: ""}"
        }
    }

    private fun openGoodsSearch() {
        if (hasAuthorization(
                        authorizationElements,
                        AuthorizationPages.CartPage.Elements.selectGoods
                )
        ) {
            startActivityForResult<SearchGoodHomeActivity>(
                    requestCodeSearch,
                    "showCartInfo" to true,
                    "warehouseId" to clientInfo.mStock?.warehouseId
            )
        } else {
            showToast(this, " 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * 渲染购物车汇总信息
     */
    private fun showCartSummary(result: CartInfo?) {
        result?.run {
            // A null goodsAmountStr shows "0".
            this@CartListFragment.goodsAmount.text = goodsAmountStr ?: 0.toString()
            this@CartListFragment.goodsKind.setFormattedPrice(goodsKind.toString())
            this@CartListFragment.totalGoodsNumber.setFormattedPrice(totalGoodsNumber.toString())
        }
    }

    /**
     * 绑定header
     */
    private fun bindHeaderBar() {
        mTabHeaderBar.run {
            if (clientInfo.isTravelerClient) {
                selectText?.run {
                    text =
                            "${clientInfo.cart_client_name.orEmpty()}-${clientInfo.cart_pricetype_name.orEmpty()}"
                }
            } else {
                selectText?.run {
                    text =
                            "${clientInfo.cart_client_name.orEmpty()}-${clientInfo.cart_pricetype_name.orEmpty()}"
                }
            }

            // The client can be switched only while there is no related order. Otherwise the
            // listener is removed, so taps do nothing.
            if (!hasRelOrder()) {
                selectText?.setOnClickListener {
                    if (switchClientPopup?.isShowing() != true) {
                        showSwitchClientPopup(clientInfo)
                    }
                }
            } else {
                selectText?.setOnClickListener(null)
            }

            // INVISIBLE keeps the icon's space in the bar. The click listener below is attached in
            // both cases.
            if (!clientInfo.isTravelerClient) {
                rightIcon?.run { visibility = View.VISIBLE }
                showBubbleTip()
            } else {
                rightIcon?.run { visibility = View.INVISIBLE }
            }

            rightIcon?.run {
                setOnClickListener {

                    startActivityForResult<OrderRecordActivity>(
                            reqCodeBatch,
                            "clientId" to clientInfo?.cart_client_id?.toLong(),
                            "orderType" to "ORDER_TYPE_SALE",
                            "warehouseId" to clientInfo.mStock?.warehouseId,
                            "warehouseName" to clientInfo.mStock?.name
                    )
                }
            }

            leftIcon?.run {
                setOnClickListener { onHomeMenuClick(it) }
            }
        }
    }

    /**
     * 处理购物车商品数量已更新
     *
     * @param result 购物车汇总信息
     */
    private fun updateCartItem(result: CartInfo) {

        /** 是否有更新已经存在购物车的商品. */
        var existCartGoods = false
        //新增时进入
        if (mItemList!!.isNotEmpty() && result.buyInfo != null) {
            // A null goodsId is treated as no match, which triggers a full reload.
            result.goodsId?.run {
                val goodsId = this
                //新增时根据itemId遍历选取
                val matchedGoods = mItemList!!.filter { it.buyInfo?.itemId == result.buyInfo?.itemId }.firstOrNull()
                matchedGoods?.run {
                    existCartGoods = true
                    buyInfo?.number = result.buyInfo?.number
                    buyInfo?.itemId = result.buyInfo?.itemId
                    getAdapter()?.notifyItemChanged(mItemList!!.indexOf(matchedGoods))
                }
            }
        }
        // When no matching row exists, the whole list is reloaded. Otherwise only that row and the
        // summary are redrawn.
        if (!existCartGoods) {
            reloadCartListData()
        } else {
            showCartSummary(result)
        }

    }

    /**
     * 显示购物车商品列表
     *
     * @param result 购物车商品列表
     */
    private fun applyCartList(result: CartInfoListBean?) {
        // A null list returns before pageInfo is touched, so the previous page info and both flags
        // stay as they were.
        if (result?.goods?.list == null) {
            return
        }

        // The page info is stored even when neither flag is set, and in that case the list itself
        // is ignored.
        pageInfo = result.goods?.pageInfo

        if (isRefreshing) {
            //清空并添加新数据、刷新界面
            result.goods?.list?.run {
                //首条商品是否与当前列表不同
                var isHandled = if (this.isNotEmpty() && mItemList?.isNotEmpty() == true) {
                    // Only the first rows' itemIds are compared. If they differ after a refresh,
                    // the list jumps back to the top. If either list is empty, the scroll position
                    // is kept.
                    this[0].buyInfo?.itemId != mItemList?.get(0)?.buyInfo?.itemId
                } else {
                    false
                }
                if (isHandled) {
                    mItemList?.clear()
                    mItemList?.addAll(this)
                    getAdapter()?.setNewData(mItemList)
                    mRecyclerView.scrollToPosition(0)
                } else {
                    mItemList?.clear()
                    mItemList?.addAll(this)
                    getAdapter()?.setNewData(mItemList)
                }
            }

            //结束刷新事件
            finishLoadingUi(finishRefresh = true)
            onCartInfoLoaded(result.goods)
            // Clearing the flag here means a later result replaces the list only if a new refresh
            // sets it again.
            isRefreshing = false

        } else if (cartInfoToggle) {
            //追加数据并通知购物车列表页
            result.goods?.list?.run {
                // This appends to the adapter rather than replacing the list, as the refresh
                // branch does.
                getAdapter()?.addData(this)

                Bus.post(CartListPage(true))
            }
            onCartInfoLoaded(result.goods)
            cartInfoToggle = false
        }
    }

    /**
     * 更新全选状态
     */
    private fun updateCheckAllState() {
        tvCheckTips.text = "已选：${getSelectedCount()}"
        var selectCount = cartListAdapter?.selectedItems?.size
                ?: 0
        // With no rows and nothing selected, this counts as all selected.
        val isAll = selectCount >= (cartListAdapter?.data?.size ?: 0)
        // This only ever unchecks the box and never checks it.
        if (!isAll) {
            checkBoxCheckAll.isChecked = isAll
        }
    }

    /**
     * 分享
     */
    private fun onShareClick(view: View) {
        // 比较结果未被使用
        BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key
        val companyId = CompanyInfoCache.loadCompanyInfo().companyId
        // Without a cached companyId, no request is made and nothing is shown.
        if (companyId != null) {
            mPresenter.loadCompanyQrCode(
                    "web/share-srv/v0/company/qrcode", companyId
            )
        }
    }
}
