package com.kotlin.base.data.bus

import com.kotlin.base.data.protocol.cart.CartInfo

/**
 * @file: HomeTabStatusEvent.kt
 * @description: 主页当前有否有tab且有任意一个Home底部tab可见主页事件
 */
class HomeTabStatusEvent(
    var homeTabType: HomeTabType? = null,//tab 类型
    var toGoHome: Boolean = true,//是否跳转到home
    var isReload: Boolean = true,//是否是重置到home,
    var tokenChage: Boolean = false,//是否是用户登录过期跳转
    var cardInfo: CartInfo? = null

) : BaseEvent() {
    /**
     * Declared outside the constructor, so it can only be assigned after the event is created.
     */
    var data: Any? = null

}
