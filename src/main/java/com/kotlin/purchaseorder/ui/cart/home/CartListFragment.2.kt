package com.kotlin.purchaseorder.ui.cart.home

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartCasherInfo
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.ext.showToast
import com.kotlin.base.ext.visible
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoBean
import com.kotlin.purchaseorder.data.protocol.cart.CartListReq
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpFragment
import com.kotlin.purchaseorder.ui.order.cashier.CartCashierActivity
import com.kotlin.suppliercenter.ui.client.select.SelectClientActivity
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import org.jetbrains.anko.support.v4.startActivityForResult

class CartListFragment : BaseCartMvpFragment() {
    @Volatile
    private var clickCount = 0


    //切换客户弹窗
    private var switchClientPopupWindow: CartSwitchClientPopuWindow? = null

    private var emptyView: View? = null //普通客户

    private var travelerClientView: View? = null // 游客

    private var cartClientLastOrderTime: TextView? = null

    private var debitText: TextView? = null

    private var clientMessage: TextView? = null

    private var clientItemView: CommonTextItemView? = null






    private lateinit var relayoutEditOrder: RelativeLayout

    private lateinit var canceleditOrder: TextView

    private lateinit var editOrderNum: TextView

    private lateinit var emptyImageView: ImageView

    private lateinit var saveDraftOrder: Button

    private lateinit var refreshLayout: TwinklingRefreshLayout

    private lateinit var mTabHeaderBar: SelectLayoutMarketHeaderBar

    //主布局
    private lateinit var mLayoutCartList: View

    //页面权限
    private var authorizationElements: AuthorizationElements? = null

    private val goodsDetailRequestCode: Int
    private val createGoodsRequestCode: Int

    private val cashierRequestCode: Int

    @Volatile
    private var cartListReq: CartListReq

    @Volatile
    private var cartOrderClientInfo: CartOrderClientInfo

    private lateinit var mLayoutEmpty: View


    private fun startGoodsSearch() {
        // Opening goods search needs the selectGoods permission on the cart page; without it only
        // a toast is shown.
        if (hasAuthorization(authorizationElements, AuthorizationPages.CartPage.Elements.selectGoods)) {
            startActivityForResult<SearchGoodHomeActivity>(createGoodsRequestCode, "showCartInfo" to true,"warehouseId" to cartOrderClientInfo.mStock?.warehouseId)
        } else {
            showToast(" 您没有“开单”权限\n无法进行相关操作")
        }
    }


    /**
     * 启动收银台
     *
     */
    private fun startCashier(result: CheckoutBean) {
        startActivityForResult<CartCashierActivity>(cashierRequestCode, "CARTORDERCLIENTINFO" to
                CartCasherInfo().apply {
                    clientId = getCartOrderClientInfo().cart_client_id
                    clientName = getCartOrderClientInfo().cart_client_name
                    companyName = getCartOrderClientInfo()?.companyName
                    remark = getCartOrderClientInfo()?.remark
                    relOrder = getCartOrderClientInfo()?.mCartInfo?.relOrder?.toString()
                    relOrderNumber = getCartOrderClientInfo()?.mCartInfo?.relOrderNumber
                },"checkoutResult" to result)
    }

    //添加商品
    private fun startGoodsDetail(cartGoodsBean: CartGoodsBean, isNew: Boolean, isGotoOrder: Boolean) {
        // Goods with status 1 stop here with a toast, and every other status goes on to the detail
        // page.
        when(cartGoodsBean.goodsStatus){
            1->{
                BaseApplication.context.showToast("该商品已删除，不能操作")
                return
            }
        }

        // For a new item the existing cart line id is cleared on the caller's bean itself. The
        // detail page then opens without an item id and does not show the goods' cart info.
        if (isNew) {
            cartGoodsBean.buyInfo?.itemId = null
        }
        // A null goodsId gives a null string, which counts as empty, so the detail page is never
        // opened without an id.
        if(TextUtils.isEmpty(cartGoodsBean.goodsId?.toString())){
            showToast("商品id不能为空")
            return
        }
        startActivityForResult<GoodsDetailActivity>(goodsDetailRequestCode,
                "GOODSBEAN" to GoodsDetailBean(goodsId = cartGoodsBean.goodsId).apply {
                    itemId = cartGoodsBean.buyInfo?.itemId
                    needShowGoodsInCartInfo = !isNew
                },
                "SELECTTAB" to if (isGotoOrder) GoodsDetailActivity.orderTab else GoodsDetailActivity.goodsTab,
                "isNew" to isNew)
    }


    private fun updateEditOrderView() {
        // While a related order is being edited, saving a draft is hidden and the lists are
        // shifted down to make room for the edit banner. Leaving edit mode reverses this and
        // removes the cancel handler.
        saveDraftOrder.visible(!hasRelOrder())
        if (hasRelOrder()) {
            adjustTopMargin(mLayoutCartList)
            adjustTopMargin(mLayoutEmpty)
            relayoutEditOrder.visible(true)
            editOrderNum.text = "编辑采购单：${cartOrderClientInfo.mCartInfo?.relOrderNumber ?: ""}"
            canceleditOrder.setOnClickListener { onClearClick(this, it) }
        } else {
            relayoutEditOrder.visible(false)
            resetTopMargin(mLayoutCartList)
            resetTopMargin(mLayoutEmpty)
            canceleditOrder.setOnClickListener(null)
        }
    }


    private fun handleCartInfoResult(result: CartInfoBean?) {
        // totalCount is turned into text and parsed as a number, so a null result or count goes
        // through the same parse path, and a parsed value such as 3.7 is truncated to 3 by toInt.
        clickCount = result?.totalCount.toString().parseDoubleOrZero().toInt()
        // Load-more is switched on only when the page info says another page exists and
        // isPositionValid() is false; every other case turns it off.
        if (result?.pageInfo != null && result?.pageInfo?.hasNextPage!! && !isPositionValid()) {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(true)
        } else {
            refreshLayout.finishLoadmore()
            refreshLayout.setEnableLoadmore(false)
        }

    }


    /**
     * 更新客户选择
     *
     */
    private fun initCartSwitchClientPopuView(b: CartOrderClientInfo?) {
        // The popup is built once and then reused. Later calls only pass the new client info to
        // it, and the callbacks below keep the b given on that first call.
        if (switchClientPopupWindow == null) {
            switchClientPopupWindow = CartSwitchClientPopuWindow(context!!, b, object : CartSwitchClientPopuWindow.CartSwitchClientCallBack {
                override fun onSwitchPrice(priceId: String) {
                    if(!TextUtils.isEmpty(priceId)){
                        // A price id of -1 sets the switching flag and the stored
                        // "p_select_last_price" preference to true, and any other id sets both to
                        // false. Both are written before the cart list refresh is requested.
                        if(priceId.toLong()==-1L){
                            setSwitchingClient(true)
                            AppPrefsUtils.putBoolean2("p_select_last_price",true)
                        }else{
                            setSwitchingClient(false)
                            AppPrefsUtils.putBoolean2("p_select_last_price",false)
                        }
                        refreshCartList { switchPriceFunction(priceId) }
                        getSwitchClientPopupWindow()?.dismiss()
                    }
                }

                override fun onSwitchClientClick() {
                    startActivityForResult<SelectClientActivity>(getStatusShipped(), "CLIENTID" to b?.cart_client_id?.toLong(), "CLIENTNAME" to b?.cart_client_name)
                }

            }).apply { setAlignBackground(true) }
        } else {
            switchClientPopupWindow?.updateClientInfo(b)
        }
        switchClientPopupWindow?.showPopupWindow(mTabHeaderBar)
    }


    /**
     * 更新客户信息
     *
     */
    private fun updateClientInfoView() {
        clientItemView?.setRightText(cartOrderClientInfo.cart_pricetype_name)
        // The normal-client view and the traveler view are always shown one at a time, never both.
        emptyView?.visible(!cartOrderClientInfo.isTravelerClient())            //普通客户
        travelerClientView?.visible(cartOrderClientInfo.isTravelerClient())    //游客


        // Last order time, debit and the name line are filled only for normal clients, and each
        // missing value shows as an empty string.
        if (!cartOrderClientInfo.isTravelerClient()) {
            cartClientLastOrderTime?.run {
                text = cartOrderClientInfo?.mCartInfo?.lastOrderTime ?: ""
            }

            debitText?.run {
                text = cartOrderClientInfo.mCartInfo?.debit ?: ""
            }

            clientMessage?.text = "${cartOrderClientInfo?.cart_client_name ?: ""}-${cartOrderClientInfo?.companyName ?: ""}"
        }

    }


    /**
     * 更新标题栏信息
     *
     */
    private fun updateHeaderBar() {
        if (cartOrderClientInfo.isTravelerClient()) {
            mTabHeaderBar.selectText?.run { text = (cartOrderClientInfo.cart_client_name
                    ?: "") + "-" + (cartOrderClientInfo.cart_pricetype_name ?: "") }
        } else {
            mTabHeaderBar.selectText?.run { text = (cartOrderClientInfo.cart_client_name
                    ?: "") + "-" + (cartOrderClientInfo.cart_pricetype_name ?: "") }
        }

        // Switching client from the title bar is allowed only when no related order is being
        // edited.
        if (!hasRelOrder()) {
            mTabHeaderBar.selectText?.setOnClickListener { handleSwitchClientClick(this, it) }
        } else {
            mTabHeaderBar.selectText?.setOnClickListener(null)
        }

        if (!cartOrderClientInfo.isTravelerClient()) {
            mTabHeaderBar.rightIcon?.visibility = View.VISIBLE
        } else {
            mTabHeaderBar.rightIcon?.visibility = View.INVISIBLE
        }


        mTabHeaderBar.leftIcon?.setOnClickListener { openHomeMenu(it) }

    }


}
