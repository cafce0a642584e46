/*
 * A bottom popup that shows the cart's current client and lets the user switch client, change the
 * price type or pick a stock. The constructor looks up its views and then calls updateClientInfo,
 * which refills priceTypeItems from the client's pricesList, flags the entry matching
 * cart_pricetype_id, and rebinds the list through initAdapter. Both switch buttons, and a tapped
 * list item whose select flag is set, report back through the optional SwitchClientCallback. The
 * price and stock rows instead open ChoosePriceTypeActivity and ChooseStockActivity. The host can
 * push a new client with updateClientInfo, or a new price label with setPriceChooseText.
 */
package com.kotlin.ordercenter.ui.cart.home

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.ui.order.cashier.ChooseStockActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.jetbrains.anko.startActivity
import razerdp.basepopup.BasePopupWindow

class CartSwitchClientPopuWindow(context: Context, var orderClientInfo: CartOrderClientInfo,
                                 var mCartSwitchClientCallBack: SwitchClientCallback? = null) : BasePopupWindow(context) {

    /**
     * The same list instance is cleared, refilled and handed to each new adapter, so it always
     * reflects the latest pricesList that was not null.
     */
    var priceTypeItems = CopyOnWriteArrayList<SimpleListItem>()

    var recyclerView: RecyclerView?
    var adapter: CommonItemChooseAdapter? = null
    var switchClientButton: Button?
    var switchClientButton2: Button?
    var officialClientView: View?
    var travelerClientView: View?
    var lastOrderTimeView: TextView?
    var debtAmountView: TextView?
    var clientMessageView: TextView?
    var priceChooseItem: CommonTextItemView?   //定价方案
    var stockChooseItem: CommonTextItemView?   //仓库


    init {
        // 设置弹窗位置为底部
        setPopupGravity(Gravity.BOTTOM)
        // 获取控件（所有子控件都可以直接获取）
        recyclerView = contentView.findViewById(R.id.mRecyclerView)
        switchClientButton = contentView.findViewById(R.id.switchClientButton)
        switchClientButton2 = contentView.findViewById(R.id.switchClientButton2)
        officialClientView = contentView.findViewById(R.id.officialClient)
        travelerClientView = contentView.findViewById(R.id.travelerClient)
        lastOrderTimeView = contentView.findViewById(R.id.cart_client_last_order_time)
        debtAmountView = contentView.findViewById(R.id.debt_amount)
        clientMessageView = contentView.findViewById(R.id.tv_client_message)
        priceChooseItem = contentView.findViewById(R.id.price_choose)
        stockChooseItem = contentView.findViewById(R.id.stock_choose)

        // Runs only after every view lookup, because updateClientInfo writes text and visibility
        // into those views.
        updateClientInfo()
        // Both buttons fire the same onSwitchClick; with no callback set, the clicks do nothing.
        switchClientButton2?.setOnClickListener { onSwitchClientButton2Click(it) }
        switchClientButton?.setOnClickListener { onSwitchClientButtonClick(it) }


    }

    private fun onSwitchClientButton2Click(view: View) {
        mCartSwitchClientCallBack?.onSwitchClick()
    }

    private fun onSwitchClientButtonClick(view: View) {
        mCartSwitchClientCallBack?.onSwitchClick()

    }

    private fun initAdapter() {
        // A new adapter and click listener are built on every call, so each updateClientInfo with
        // a pricesList replaces the previous ones.
        adapter = CommonItemChooseAdapter(context)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        adapter?.setData(priceTypeItems)
        // The text passed here warns that goods already added keep their price and only goods
        // added later use the new price type.
        adapter?.enableSearchMode("之前已添加的商品价格不变\n之后添加的按切换后的价格类型执行\n确定要切换？")
        // The first flagged item becomes the adapter's selection and fills the price row; if none
        // matches, the row keeps its old text.
        priceTypeItems.firstOrNull { it.select }?.apply {
            adapter?.updateSelection(this)
            priceChooseItem?.setRightText(value)
        }
        adapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // Only an item already flagged select is reported; a null item, select or id makes
                // the !! throw.
                if (item?.select!!) {
                    mCartSwitchClientCallBack?.run {
                        onPriceTypeSelected(item?.id!!)
                    }
                }
            }
        })
    }

    /**
     * Defaults to the constructor's info. A passed clientInfo is stored as orderClientInfo.
     */
    fun updateClientInfo(clientInfo: CartOrderClientInfo = orderClientInfo) {
        // Stored before the with block, so the selection check inside compares against the new
        // client's cart_pricetype_id.
        orderClientInfo = clientInfo
        with(clientInfo) {
            // With a null pricesList, the old items and adapter stay as they were.
            if (pricesList != null) {
                priceTypeItems.clear()
                pricesList?.run {
                    forEach {
                        // For example, cart_pricetype_id "3" and priceTypeId 3 give id "3" and
                        // select true; a null priceTypeId matches only when cart_pricetype_id is
                        // also null.
                        priceTypeItems.add(SimpleListItem(it.priceTypeId?.toString(), value = it.priceName, select = orderClientInfo?.cart_pricetype_id == it.priceTypeId?.toString()))
                    }
                }
                initAdapter()
            }
            // Exactly one of the two client panels is visible at a time.
            officialClientView?.setVisibleOrGone(!isTravelerClient())
            travelerClientView?.setVisibleOrGone(isTravelerClient())

            // 非散客显示最近下单时间、欠款和客户信息
            if (!isTravelerClient()) {
                // Null values show as empty text; with both names null, the message reads just
                // "-".
                lastOrderTimeView?.text = mCartInfo?.lastOrderTime ?: ""
                debtAmountView?.text = mCartInfo?.debit ?: ""
                clientMessageView?.text =  "${cart_client_name ?: ""}-${companyName ?: ""}"

            }
            stockChooseItem?.setRightText(orderClientInfo?.mStock?.name)
            // The stock row is shown only once BaseConstant.initialized is set.
            stockChooseItem?.setVisibleOrGone(BaseConstant.initialized)
            priceChooseItem?.setClickAction {
                // The whole clientInfo goes under "orderClientInfo", the key
                // ChoosePriceTypeActivity reads it back from.
                context.startActivity<ChoosePriceTypeActivity>("orderClientInfo" to clientInfo
                )
            }

            stockChooseItem?.setClickAction {
                // The current stock goes under the key "selete", with "type" set to 1.
                context.startActivity<ChooseStockActivity>("selete" to orderClientInfo?.mStock
                        ,"type" to 1
                )
            }
        }
    }


    override fun onCreateContentView(): View = createPopupById(R.layout.layout_cart_switch_client_popp_view)

    /**
     * Show runs the vertical translation from -1 to 0 with duration 300, and dismiss runs it from
     * 0 to -1.
     */
    protected override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(-1f, 0f, 300)

    protected override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0f, -1f, 300)

    /**
     * Changes only the displayed label; priceTypeItems and the adapter selection are left
     * untouched.
     */
    fun setPriceChooseText(name: String) {
        priceChooseItem?.setRightText(name)
    }


    // 弹窗的各类回调
    interface SwitchClientCallback {
        fun onSwitchClick()
        /**
         * priceId is the tapped item's id, which is the priceTypeId turned into a String.
         */
        fun onPriceTypeSelected(priceId: String)
    }
}
