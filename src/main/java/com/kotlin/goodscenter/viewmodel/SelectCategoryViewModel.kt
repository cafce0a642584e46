package com.kotlin.goodscenter.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.kotlin.goodscenter.data.protocol.CategoryTree

import java.util.HashSet

class SelectCategoryViewModel:ViewModel() {

    private var _categoryTreeLiveData: MutableLiveData<CategoryTree>? = null

    /**
     * Created on first read. After onCleared the getter builds a new, empty LiveData, so observers
     * attached earlier no longer receive posts.
     */
    val categoryTreeLiveData: MutableLiveData<CategoryTree>
        get() {
            if(_categoryTreeLiveData == null){
                _categoryTreeLiveData = MutableLiveData()
            }
            return _categoryTreeLiveData!!
        }

    private var _selectedCategoryIdsLiveData: MutableLiveData<HashSet<Long>>? = null

    val selectedCategoryIdsLiveData: MutableLiveData<HashSet<Long>>
        get() {
            if(_selectedCategoryIdsLiveData == null ){
                _selectedCategoryIdsLiveData = MutableLiveData()
            }
            return  _selectedCategoryIdsLiveData!!
        }

    /**
     * Dropping both LiveData references means the getters create new ones on the next read or
     * post.
     */
    override fun onCleared() {
        super.onCleared()
        _categoryTreeLiveData = null
        _selectedCategoryIdsLiveData = null
    }

    /**
     * The getter creates categoryTreeLiveData if it has never been read. postValue may be
     * called from any thread and is delivered on the main thread.
     */
    fun postCategoryTree(categoryTree: CategoryTree) {
        categoryTreeLiveData.postValue(categoryTree)
    }

    fun postSelectedCategoryIds(selectedCategoryIds: HashSet<Long>) {
        selectedCategoryIdsLiveData.postValue(selectedCategoryIds)
    }
}
