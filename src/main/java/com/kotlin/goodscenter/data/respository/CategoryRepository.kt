/*
 * Category calls over CategoryApi: children of a parent, batch reordering and creation, single
 * create and update, a check request and a move. Each method asks RetrofitFactory for a
 * CategoryApi on every call and returns the raw Observable<BaseResp<…>> with no scheduler applied.
 * GoodsPickRepository makes the same children call but ends it with applySchedulers, which there
 * turns BaseResp<GoodsCategoryListInfo> into GoodsCategoryListInfo. Instances hold no state, so
 * the injected constructor needs no arguments.
 */
package com.kotlin.goodscenter.data.respository

import app.goods.api.CategoryApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.goodscenter.data.protocol.BatchMovePositionReq
import com.kotlin.goodscenter.data.protocol.CategoeyMoveReq
import com.kotlin.goodscenter.data.protocol.CategoryBatchCreateReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonResp
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class CategoryRepository @Inject constructor() {
    /**
     * A null parentId sends null; a non-numeric string makes toLong throw NumberFormatException at
     * call time, before the Observable is created.
     */
    fun getCategoryList(parentId: String? = null): Observable<BaseResp<GoodsCategoryListInfo>> {
        return RetrofitFactory.instance.create(CategoryApi::class.java)
            .commonGetCategoriesChildren(parentId?.toLong())
    }

    /**
     * Typed BaseResp<Any>, so callers get no typed payload back from a batch move.
     */
    fun moveBatchPosition(req: BatchMovePositionReq): Observable<BaseResp<Any>> {
        return RetrofitFactory.instance.create(CategoryApi::class.java).batchMovePosition(req)
    }

    /**
     * Returns the same GoodsCategoryListInfo type as getCategoryList, so a batch create answers
     * with a category list rather than single categories.
     */
    fun batchCreateCategories(params: CategoryBatchCreateReq): Observable<BaseResp<GoodsCategoryListInfo>> {
        return RetrofitFactory.instance.create(CategoryApi::class.java).batchCreateCategories(params)
    }

    fun createCategory(category: GoodsCategory): Observable<BaseResp<GoodsCategory>> {
        return RetrofitFactory.instance.create(CategoryApi::class.java)
            .saveCategory(category)
    }

    fun updateCategory(category: GoodsCategory): Observable<BaseResp<GoodsCategory>> {
        return RetrofitFactory.instance.create(CategoryApi::class.java)
            .deleteCategory(category)
    }

    fun getCategoryCommon(categoryCommonReq: CategoryCommonReq): Observable<BaseResp<CategoryCommonResp>> {
        return RetrofitFactory.instance.create(CategoryApi::class.java)
            .checkCategoryExistGoods(categoryCommonReq)
    }

    fun moveCategory(categoryMove: CategoeyMoveReq): Observable<BaseResp<GoodsCategory>> {
        return RetrofitFactory.instance.create(CategoryApi::class.java)
            .movePositionAfter(categoryMove)
    }
}
