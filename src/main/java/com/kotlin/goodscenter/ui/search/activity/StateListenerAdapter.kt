package com.kotlin.goodscenter.ui.search.activity

import com.zy.multistatepage.b_2
import com.zy.multistatepage.g_2
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapter that wraps a simple lambda as a [g_2] listener.
 */
class StateListenerAdapter(
    private val function: (b_2) -> Unit
) : g_2, FunctionAdapter {
    override fun a(multiState: b_2) {
        function(multiState)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality and hashCode both follow the wrapped function, so two adapters around one lambda
     * compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is g_2 && other is FunctionAdapter && function == other.getFunctionDelegate()

    override fun hashCode(): Int = function.hashCode()
}
