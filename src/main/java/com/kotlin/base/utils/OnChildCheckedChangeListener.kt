package com.kotlin.base.utils

/**
 * 回调（加入购物车失败时由 AddToCartObserver 调用）
 */
interface OnChildCheckedChangeListener {
    fun onCallback()
}
