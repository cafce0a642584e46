/*
 * Shows a bottom popup for the cart's current client. It lists the client's price types in a
 * chooser, shows either the official-client details or the traveler-client panel, and shows the
 * chosen stock. Construction looks up the views, then updateClientInfo refills the price list,
 * rebuilds the adapter through setupAdapter and binds the rows. Callers can call updateClientInfo
 * again with new client data, or call updatePriceTypeName to change only the label. User actions
 * leave the popup through CartSwitchClientCallBack or by starting ChoosePriceTypeActivity or
 * ChooseStockActivity.
 */
package com.kotlin.purchaseorder.ui.cart.home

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
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo
import com.kotlin.purchaseorder.ui.order.cashier.ChooseStockActivity

import java.util.concurrent.CopyOnWriteArrayList

import org.jetbrains.anko.startActivity

import razerdp.basepopup.BasePopupWindow

class CartSwitchClientPopuWindow(context: Context,
                                 orderClientInfo: CartOrderClientInfo,
                                 callBack: CartSwitchClientCallBack? = null) : BasePopupWindow(context) {

    var chooseAdapter: CommonItemChooseAdapter? = null
    var clientInfo: CartOrderClientInfo = orderClientInfo
    var callBack: CartSwitchClientCallBack? = callBack
    /**
     * Shared list that updateClientInfo clears and refills in place, then hands to the adapter;
     * the select flag marks the client's current price type.
     */
    var priceTypeList = CopyOnWriteArrayList<SimpleListItem>()

    /**
     * Property initializers run in declaration order before the init block, so these views are
     * already looked up when init calls updateClientInfo.
     */
    var recyclerView: RecyclerView? = getContentView().findViewById<RecyclerView>(R.id.mRecyclerView)
    var switchClientButton: Button? = getContentView().findViewById<Button>(R.id.switchClientButton)
    var switchClientButton2: Button? = getContentView().findViewById<Button>(R.id.switchClientButton2)
    var officialClient: View? = getContentView().findViewById<View>(R.id.officialClient)
    var travelerClient: View? = getContentView().findViewById<View>(R.id.travelerClient)

    var lastOrderTimeText: TextView? = getContentView().findViewById<TextView>(R.id.cart_client_last_order_time)
    var debtAmountText: TextView? = getContentView().findViewById<TextView>(R.id.debt_amount)
    var messageText: TextView? = getContentView().findViewById<TextView>(R.id.tv_client_message)

    var priceChooseItem: CommonTextItemView? = getContentView().findViewById<CommonTextItemView?>(R.id.price_choose)
    var stockChooseItem: CommonTextItemView? = getContentView().findViewById<CommonTextItemView?>(R.id.stock_choose)

    init {
        setPopupGravity(Gravity.BOTTOM)
        updateClientInfo()
        // Both buttons raise the same callback. The lambda reads the callBack property at click
        // time, so a later reassignment takes effect.
        switchClientButton2?.setOnClickListener { this.callBack?.onSwitchClientClick() }
        switchClientButton?.setOnClickListener { this.callBack?.onSwitchClientClick() }
    }

    /**
     * Creates and attaches a new adapter on each call, so it must run after priceTypeList is
     * refilled. It also copies the selected entry's value onto the price row's label.
     */
    private fun setupAdapter() {
        chooseAdapter = CommonItemChooseAdapter(context, R.layout.s_layout_common_choose_layout)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = chooseAdapter
        chooseAdapter?.setData(priceTypeList)
        chooseAdapter?.enableSearchMode("\u4e4b\u524d\u5df2\u6dfb\u52a0\u7684\u5546\u54c1\u4ef7\u683c\u4e0d\u53d8\n\u4e4b\u540e\u6dfb\u52a0\u7684\u6309\u5207\u6362\u540e\u7684\u4ef7\u683c\u7c7b\u578b\u6267\u884c\n\u786e\u5b9a\u8981\u5207\u6362\uff1f")
        // 只处理第一个选中项
        priceTypeList.firstOrNull { it.select }?.let { item ->
            chooseAdapter?.updateSelection(item)
            priceChooseItem?.setRightText(item.value)
        }
        chooseAdapter?.setClickListenerNonNull(object :
            BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            // Only a click on an entry already marked select forwards its id; clicks on other
            // entries do nothing here.
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // 只响应选中项的点击
                if (item?.select!!) {
                    callBack?.onPriceTypeSelected(item.id!!)
                }
            }
        })
    }

    /**
     * The parameter defaults to the current client, so the call from init just renders it. If
     * pricesList is null, the previous list and adapter are kept.
     */
    fun updateClientInfo(clientInfo:CartOrderClientInfo = this.clientInfo) {
        this.clientInfo = clientInfo
        clientInfo.pricesList?.let { it ->
            priceTypeList.clear()
            it.forEach {
                // An entry is selected when its id string equals cart_pricetype_id; for example,
                // priceTypeId 3 matches cart_pricetype_id "3". If both are null, the entry is also
                // marked selected.
                priceTypeList.add(SimpleListItem(it.priceTypeId?.toString(),
                    value = it.priceName,
                    select = this@CartSwitchClientPopuWindow.clientInfo.cart_pricetype_id == it.priceTypeId?.toString())
                )
            }
            setupAdapter()
        }
        officialClient?.setVisibleOrGone(!clientInfo.isTravelerClient())
        travelerClient?.setVisibleOrGone(clientInfo.isTravelerClient())
        // These texts are refreshed only for an official client; for a traveler they keep earlier
        // values while hidden. Missing names become empty strings, so a client with neither name
        // shows "-".
        if(!clientInfo.isTravelerClient()){
            lastOrderTimeText?.text = clientInfo.mCartInfo?.lastOrderTime?:""
            debtAmountText?.text = clientInfo.mCartInfo?.debit?:""
            messageText?.text = (clientInfo.cart_client_name?:"") + "-" + (clientInfo.companyName?:"")
        }
        stockChooseItem?.setRightText(this.clientInfo.mStock?.name)
        // The stock row is shown only once BaseConstant.initialized is set.
        stockChooseItem?.setVisibleOrGone(BaseConstant.initialized)
        // This lambda captures the clientInfo passed to this call, whereas the stock lambda reads
        // the property when clicked. Both are registered again on every update.
        priceChooseItem?.setClickAction {
            context.startActivity<ChoosePriceTypeActivity>("orderClientInfo" to clientInfo)
        }
        stockChooseItem?.setClickAction {
            context.startActivity<ChooseStockActivity>("selete" to this.clientInfo.mStock, "type" to 1)
        }
    }

    /**
     * Changes only the label. priceTypeList and clientInfo keep their old selection.
     */
    fun updatePriceTypeName(name: String) {
        priceChooseItem?.setRightText(name)
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.p_layout_cart_switch_client_popp_view)

    override fun onCreateDismissAnimation(): Animation {
        // Dismiss slides from 0 to -1, the reverse of the show animation; both use a duration of
        // 300.
        return getTranslateVerticalAnimation(0f, -1f,300)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f, 0f,300)
    }

    /**
     * Receives clicks on either switch-client button, and the id of a selected price type when it
     * is clicked.
     */
    interface CartSwitchClientCallBack {
        fun onSwitchClientClick()
        fun onPriceTypeSelected(priceId: String)
    }
}
