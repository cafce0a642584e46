/*
 * An observer that reloads the cart list for each emitted item and reports errors through
 * ErrorUtils.showError.
 */
package com.kotlin.ordercenter.ui.cart.home

import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils

class UpdateSubscriber(private val fragment: CartListFragment) : SimpleObserver<Any>() {
    override fun onNext(t: Any) {
        // refreshCartData() is reloadCartListData() (see goodsChangeListener), called below
        fragment.reloadCartListData()
    }

    override fun onError(e: Throwable) {
        ErrorUtils.showError(e)
    }

}
