package com.kotlin.ordercenter.ui.cart.addcart

import kotlinx.coroutines.CoroutineScope

/*
* 列表加载完成之后在协程中执行 block
* */
internal fun listViewInflatedBlock(block: () -> Unit): suspend CoroutineScope.() -> Unit = {
    block()
}
