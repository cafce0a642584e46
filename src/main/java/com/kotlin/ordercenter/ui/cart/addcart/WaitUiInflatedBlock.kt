package com.kotlin.ordercenter.ui.cart.addcart

import kotlinx.coroutines.CoroutineScope

/*
 * ui加载完成之后在协程中执行 block
 * */
internal fun uiInflatedBlock(block: () -> Unit): suspend CoroutineScope.() -> Unit = {
    block()
}
