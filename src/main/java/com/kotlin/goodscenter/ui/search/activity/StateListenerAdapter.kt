/*
 * Wraps a (MultiState) -> Unit lambda as an OnNotifyListener and forwards each notification to
 * that lambda unchanged.
 */
package com.kotlin.goodscenter.ui.search.activity

import com.zy.multistatepage.MultiState
import com.zy.multistatepage.OnNotifyListener
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapter that wraps a simple lambda as a [OnNotifyListener] listener.
 */
class StateListenerAdapter(
    private val function: (MultiState) -> Unit
) : OnNotifyListener<MultiState>, FunctionAdapter {
    override fun onNotify(multiState: MultiState) {
        function(multiState)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality and hash follow the wrapped lambda, so two adapters around the same function
     * instance are equal and match each other in sets or maps.
     */
    override fun equals(other: Any?): Boolean =
        other is OnNotifyListener<*> && other is FunctionAdapter && function == other.getFunctionDelegate()

    override fun hashCode(): Int = function.hashCode()
}
