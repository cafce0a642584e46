/*
 * Keeps one LiveData of order record requests that outlives activity recreation; it is created
 * lazily and cleared with the ViewModel.
 */
package com.kotlin.ordercenter.ui.cart.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.kotlin.ordercenter.data.protocol.order.GetOrderRecordRequest

class OrderRecordViewModel : ViewModel() {
    private var requestLiveData: MutableLiveData<GetOrderRecordRequest>? = null

    fun getOrCreateRequestLiveData(): MutableLiveData<GetOrderRecordRequest> {
        // Created and cached on the first call; later calls return the same instance.
        return requestLiveData ?: MutableLiveData<GetOrderRecordRequest>().apply {
            requestLiveData = this
        }
    }

    override fun onCleared() {
        super.onCleared()
        requestLiveData = null
    }
}
