/*
 * Implements CategoryApi as a pass-through in which each method hands its argument unchanged to
 * one CategoryRepository call and returns that Observable after applySchedulers. Several API names
 * differ from the repository method they reach, so the repository call defines each request. The
 * injected repository must be set before any method is used.
 */
package com.kotlin.goodscenter.service.impl

import com.kotlin.base.ext.applySchedulers
import com.kotlin.goodscenter.data.protocol.BatchMovePositionReq
import com.kotlin.goodscenter.data.protocol.CategoeyMoveReq
import com.kotlin.goodscenter.data.protocol.CategoryBatchCreateReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonResp
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo
import com.kotlin.goodscenter.data.respository.CategoryRepository
import com.kotlin.goodscenter.service.CategoryApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class CategoryServiceImpl @Inject constructor() : CategoryApi {

    /**
     * Field-injected and lateinit, so any call made before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository:CategoryRepository

    /**
     * Delegates to updateCategory, so saving goes through the repository's update path.
     */
    override fun saveCategory(category: GoodsCategory): Observable<GoodsCategory> {
        return repository.updateCategory(category).applySchedulers()
    }

    override fun batchMovePosition(req: BatchMovePositionReq): Observable<Any> {
        return repository.moveBatchPosition(req).applySchedulers()
    }

    override fun checkCategoryGoods(categoryCommonReq: CategoryCommonReq): Observable<CategoryCommonResp> {
        return repository.getCategoryCommon(categoryCommonReq).applySchedulers()
    }

    /**
     * Sends the given category to repository.createCategory and emits the category that call
     * returns.
     */
    override fun movePositionAfter(category: GoodsCategory): Observable<GoodsCategory> {
        return repository.createCategory(category).applySchedulers()
    }

    override fun batchCreateCategories(params: CategoryBatchCreateReq): Observable<GoodsCategoryListInfo> {
        return repository.batchCreateCategories(params).applySchedulers()
    }

    override fun moveCategory(categoryMove: CategoeyMoveReq): Observable<GoodsCategory> {
        return repository.moveCategory(categoryMove).applySchedulers()
    }

    /**
     * A null parentId is passed on as null, and getCategoryList decides what that means.
     */
    override fun getChildCategories(parentId: String?): Observable<GoodsCategoryListInfo> {
        return repository.getCategoryList(parentId).applySchedulers()
    }
}
