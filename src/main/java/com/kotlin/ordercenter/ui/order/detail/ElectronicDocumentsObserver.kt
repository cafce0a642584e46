/*
 * Reacts to the electronic documents result. On success it hides the loading indicator and opens
 * the documents screen for the current order, passing along the returned image URLs. On failure it
 * hides the indicator and shows the error.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.content.Intent
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsResult

class ElectronicDocumentsObserver(private val caller: OrderDetailActivity) : SimpleObserver<GetElectronicDocumentsResult>(){
    override fun onNext(result:GetElectronicDocumentsResult){
        caller.hideLoading()
        caller.startActivity(Intent(caller, ElectronicDocumentsActivity::class.java).apply {
            putExtra(ElectronicDocumentsActivity.orderIdKey, caller.orderIdValue)
            putExtra(ElectronicDocumentsActivity.orderTypeKey, caller.orderType)
            // A null image list becomes an empty list, so this extra is always present.
            putStringArrayListExtra(ElectronicDocumentsActivity.imageUrlsKey, ArrayList(result.images ?: listOf()))
            putExtra(ElectronicDocumentsActivity.printOrderTypeKey, 0)

        })
    }
    override fun onError(e: Throwable) {
        caller.hideLoading()
        ErrorUtils.showError(e)
    }
}
