/*
 * Forwards each swipe-menu click on a cart row to CartListFragment.onSwipeMenuItemClick, passing
 * the menu bridge and the row's adapter position unchanged.
 */
package com.kotlin.ordercenter.ui.cart.home

import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge

/**
 * 购物车列表侧滑菜单的点击：交给 CartListFragment 按菜单位置编辑、批量操作或删除。
 */
class CartListItemClickListener(private val fragment: CartListFragment) : OnItemMenuClickListener {
    override fun onItemClick(menuBridge: SwipeMenuBridge, adapterPosition: Int) {
        fragment.onSwipeMenuItemClick(menuBridge, adapterPosition)
    }
}
