package com.kotlin.base.data.bus

import com.kotlin.base.data.protocol.cart.CartInfo

/**
 * @file: HomeBottomTabClickEvent.kt
 * @description: 主页底部tab点击事件
 */
class HomeBottomTabClickEvent(
    var position: Int? = HomeTabType.NONE.type,//对应Home底部Tab位置
    var data: Any? = null,
    var isReLoad: Boolean = true,//对应回到Home时是否强制刷新,默认子类回到Home时,不强制刷新其他地方跳到Home时,还是可以强制刷新的
    var cardInfo: CartInfo? = null,
    var backTop: Boolean? = null
) : BaseEvent()
