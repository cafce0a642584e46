/*
 * Sets up the attribute views first, then the SKU listeners, then the security keyboard.
 */
package com.kotlin.ordercenter.weiget

internal fun initAttrListViewTask(view: OrderSKuAttrListView) {
    view.initAttrViews()
    view.initSkuListeners()
    view.initSecurityKeyboard()
}
