package com.kotlin.ordercenter.ui.cart.home

import com.kotlin.base.data.bus.HomeBottomTabClickEvent

/**
 * 再次点击底部"购物车"或"全部"标签后，延时刷新购物车列表
 */
class HomeTabCallback(val event: HomeBottomTabClickEvent, private val fragment: CartListFragment) : () -> Unit {
    override fun invoke() {
        fragment.reloadCartListData()
    }
}
