/*
 * Holds one lazily created MutableLiveData of GetOrderRecordRequest per ViewModel.
 * getRecordRequest creates it on the first call and returns that same object afterwards. onCleared
 * drops the reference.
 */
package com.kotlin.goodscenter.ui.search.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.kotlin.goodscenter.data.protocol.GetOrderRecordRequest

class OrderRecordViewModel : ViewModel() {

    private var recordRequest: MutableLiveData<GetOrderRecordRequest>? = null

    fun getRecordRequest(): MutableLiveData<GetOrderRecordRequest> {
        if (recordRequest == null) {
            recordRequest = MutableLiveData<GetOrderRecordRequest>()
        }
        return recordRequest!!
    }

    override fun onCleared() {
        super.onCleared()
        recordRequest = null
    }
}
