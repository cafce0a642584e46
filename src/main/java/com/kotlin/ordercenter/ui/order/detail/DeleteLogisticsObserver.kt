/*
 * Handles the result of unbinding a logistics code: on error it hides loading and shows the error,
 * on success it reloads the activity's list.
 */
package com.kotlin.ordercenter.ui.order.detail

import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils

class DeleteLogisticsObserver(
    private val activity: OrderLogisticsActivity
) : SimpleObserver<Any>() {

    override fun onError(e: Throwable) {
        activity.hideLoading()
        ErrorUtils.showError(e)
    }

    override fun onNext(result: Any) {
        activity.initDataAfterViews()
    }
}
