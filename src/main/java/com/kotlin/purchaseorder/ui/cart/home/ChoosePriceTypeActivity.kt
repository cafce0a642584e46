/*
 * Full-screen price type chooser that reads the client from the "orderClientInfo" extra, the key
 * the cart switch-client popup sends. It builds the same selectable list as the popup and marks
 * the current price type. When a selected entry is clicked, it posts a ChoosePriceType event with
 * the entry's id and name on Bus, then closes.
 */
package com.kotlin.purchaseorder.ui.cart.home

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.bus.switchtag.ChoosePriceType
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo

import java.util.concurrent.CopyOnWriteArrayList

class ChoosePriceTypeActivity : BaseActivity() {
    var chooseAdapter: CommonItemChooseAdapter? = null
    /**
     * Rebuilt from the intent each time setupPriceTypeList runs; the adapter is given this same
     * list.
     */
    var priceTypeList = CopyOnWriteArrayList<SimpleListItem>()
    var clientInfo:CartOrderClientInfo? = null
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv_list) }
    private val headerBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }
    private fun setupPriceTypeList() {
        // If the extra is missing or has no pricesList, the list stays empty but the adapter is
        // still attached, so nothing is shown.
        clientInfo = intent.getSerializableExtra("orderClientInfo") as CartOrderClientInfo?
        clientInfo?.pricesList?.let {
            priceTypeList.clear()
            it.forEach {
                // The match rule is the same as in the popup: an entry is selected when its id
                // string equals cart_pricetype_id.
                priceTypeList.add(SimpleListItem(it.priceTypeId?.toString(),
                    value = it.priceName,
                    select = clientInfo?.cart_pricetype_id == it.priceTypeId?.toString()
                ))
            }
        }
        chooseAdapter = CommonItemChooseAdapter(this, R.layout.s_layout_common_choose_layout)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = chooseAdapter
        chooseAdapter?.setData(priceTypeList)
        chooseAdapter?.enableSearchMode("\u4e4b\u524d\u5df2\u6dfb\u52a0\u7684\u5546\u54c1\u4ef7\u683c\u4e0d\u53d8\n\u4e4b\u540e\u6dfb\u52a0\u7684\u6309\u5207\u6362\u540e\u7684\u4ef7\u683c\u7c7b\u578b\u6267\u884c\n\u786e\u5b9a\u8981\u5207\u6362\uff1f")
        // 只处理第一个选中项
        priceTypeList.firstOrNull { it.select }?.let { item ->
            chooseAdapter?.updateSelection(item)
        }
        chooseAdapter?.setClickListenerNonNull(object :
            BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // 只响应选中项的点击
                if (item?.select!!) {
                    // The choice is returned only through Bus, not as an activity result.
                    // Finishing right after the post means each launch yields at most one pick.
                    Bus.post(ChoosePriceType(item?.id,item?.value))
                    finish()
                }
            }
        })
    }

    override fun getLayoutResId(): Int = R.layout.p_activity_choose_pricetype

    /**
     * The list is built here, and the lazy recyclerView lookup first runs during this call.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        setupPriceTypeList()
    }
}
