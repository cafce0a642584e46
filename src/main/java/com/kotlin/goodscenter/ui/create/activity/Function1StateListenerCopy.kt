/*
 * Wraps a function as an OnNotifyListener, and each onNotify call hands its MultiState directly to
 * the callback.
 */
package com.kotlin.goodscenter.ui.create.activity

import com.zy.multistatepage.MultiState
import com.zy.multistatepage.OnNotifyListener

class Function1StateListenerCopy(private val callback: (MultiState) -> Unit) : OnNotifyListener<MultiState> {
    override fun onNotify(multiState: MultiState) {
        callback(multiState)
    }

}
