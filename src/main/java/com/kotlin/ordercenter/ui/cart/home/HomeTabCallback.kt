/*
 * When invoked, it switches the fragment to the event's data if that data is a Client. Any other
 * data, including null, reloads the cart list instead.
 */
package com.kotlin.ordercenter.ui.cart.home

import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.elritor.data.protocol.client.Client

/**
 * 再次点击底部"购物车"或"全部"标签后，延时刷新购物车列表
 */
class HomeTabCallback(val event: HomeBottomTabClickEvent, private val fragment: CartListFragment) : () -> Unit {
    override fun invoke() {
        (event.data as? Client)?.let { fragment.switchClient(it) } ?: fragment.reloadCartListData()
    }
}
