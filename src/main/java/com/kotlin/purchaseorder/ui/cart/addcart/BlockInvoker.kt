/*
 * Calls the given block once, synchronously, on the caller's thread, then returns.
 */
package com.kotlin.purchaseorder.ui.cart.addcart

internal fun invokeBlock(block: () -> Unit) {
    block()
}
