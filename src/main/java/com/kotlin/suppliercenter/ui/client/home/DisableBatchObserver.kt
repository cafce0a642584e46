/*
 * Handles the result of a batch client-status update for OfficialFragment by hiding its loading
 * state and then reporting an error or a success message.
 */
package com.kotlin.suppliercenter.ui.client.home

import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.suppliercenter.data.protocol.client.UpdateClientStatusInBatchesResult

class DisableBatchObserver(private val fragment: OfficialFragment) : SimpleObserver<UpdateClientStatusInBatchesResult>(){

    override fun onError(e: Throwable) {
        fragment.hideLoading()
        ErrorUtils.showError(e)
    }

    override fun onNext(t: UpdateClientStatusInBatchesResult) {
        fragment.hideLoading()
        ToastUtils.showMessage("更新成功")
        // Selection mode is left before the reload, so the refreshed rows arrive with all checks
        // cleared and the normal filter tips back in place.
        fragment.exitSelectionMode()
        fragment.refreshList()
    }
}
