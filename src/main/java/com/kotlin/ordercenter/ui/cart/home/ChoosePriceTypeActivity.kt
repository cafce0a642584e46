/*
 * A screen for choosing the price type of a client. In initPreViews it reads the
 * CartOrderClientInfo passed under "orderClientInfo" and builds one SimpleListItem per price
 * entry, flagging the one matching cart_pricetype_id. It then binds the items to a
 * CommonItemChooseAdapter. Tapping a flagged item sends a ChoosePriceType event with its id and
 * name on Bus and closes the screen, so the choice returns through the bus rather than an activity
 * result.
 */
package com.kotlin.ordercenter.ui.cart.home

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.SupportConfig as Config
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.bus.switchtag.ChoosePriceType
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import java.util.concurrent.CopyOnWriteArrayList

class ChoosePriceTypeActivity : BaseActivity() {

    var priceTypeItems = CopyOnWriteArrayList<SimpleListItem>()
    private val headerBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv_list) }
    var adapter: CommonItemChooseAdapter? = null

    var orderClientInfo: CartOrderClientInfo? = null


    override fun getLayoutResId(): Int {
        return R.layout.activity_choose_pricetype
    }

    override fun isNavigationBarDark(): Boolean {
        return Config.IS_ENABLED
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        initPriceTypeList()
    }

    private fun initPriceTypeList() {
        // A missing extra yields null, which leaves the list empty.
        orderClientInfo = intent.getSerializableExtra("orderClientInfo") as CartOrderClientInfo?
        orderClientInfo?.run {
            pricesList?.apply {
                priceTypeItems.clear()
                forEach {
                    // Ids are compared as strings, so priceTypeId 3 matches cart_pricetype_id "3".
                    priceTypeItems.add(SimpleListItem(it.priceTypeId?.toString(), value = it.priceName, select = orderClientInfo?.cart_pricetype_id == it.priceTypeId?.toString()))
                }
            }
        }

        adapter = CommonItemChooseAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter?.setData(priceTypeItems)
        adapter?.enableSearchMode("之前已添加的商品价格不变\n之后添加的按切换后的价格类型执行\n确定要切换？")
        // Preselects the first matching item; if none matches, nothing is selected.
        priceTypeItems.firstOrNull { it.select }?.run {
            adapter?.updateSelection(this)
        }
        adapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // A null item or select makes the !! throw; an unflagged item is ignored.
                if (item?.select!!) {
                    // Listeners on Bus receive the chosen id and name; finish follows so the
                    // screen closes right after the event is sent.
                    Bus.send(ChoosePriceType(item?.id, item?.value))
                    finish()
                }
            }

        })
    }

}
