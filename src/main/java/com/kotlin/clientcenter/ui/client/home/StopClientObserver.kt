/*
 * Handles the reply to stopping a single client from the swipe menu. On success it hides loading,
 * toasts, clears select mode and reloads the list. On error it hides loading and shows the error.
 */
package com.kotlin.clientcenter.ui.client.home

import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.elritor.data.protocol.response.UpdateClientStatusInBatchesResult

class StopClientObserver(fragment: OfficialFragment) : BaseObserver<UpdateClientStatusInBatchesResult>(fragment) {
    val fragment = fragment

    override fun onNext(t: UpdateClientStatusInBatchesResult) {
        fragment.hideLoading()
        ToastUtils.showMessage("更新成功")
        fragment.resetSelectMode()
        fragment.refreshList()
    }

    override fun onError(e: Throwable) {
        fragment.hideLoading()
        ErrorUtils.showError(e)
    }
}
