/*
 * Adapts a plain function to OnNotifyListener, so each notified MultiState is passed straight to
 * that callback.
 */
package com.kotlin.goodscenter.ui.create.activity

import com.zy.multistatepage.MultiState
import com.zy.multistatepage.OnNotifyListener

/**
 * 把函数适配为多状态通知监听
 */
class Function1StateListener(private val callback: (MultiState) -> Unit) : OnNotifyListener<MultiState> {
    override fun onNotify(multiState: MultiState) {
        callback(multiState)
    }

}
