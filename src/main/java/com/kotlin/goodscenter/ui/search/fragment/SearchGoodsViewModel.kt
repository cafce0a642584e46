/*
 * Holds one lazily created MutableLiveData of SearchGoodReq per ViewModel. getSearchRequest
 * creates it on the first call and returns the same instance afterwards. onCleared releases it.
 */
package com.kotlin.goodscenter.ui.search.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.kotlin.goodscenter.data.protocol.SearchGoodReq

class SearchGoodsViewModel : ViewModel() {

    private var searchRequest: MutableLiveData<SearchGoodReq>? = null


    fun getSearchRequest(): MutableLiveData<SearchGoodReq> {
        if (null == searchRequest) {
            searchRequest = MutableLiveData<SearchGoodReq>()
        }

        return searchRequest!!
    }

    override fun onCleared() {
        super.onCleared()
        searchRequest = null
    }
}
