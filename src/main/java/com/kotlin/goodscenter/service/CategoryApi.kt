/*
 * Declares the category calls of the goods service: creating one or many categories, listing the
 * children of a parent, moving categories or goods, and checking whether a category still holds
 * goods before deletion. Each returns an RxJava 3 Observable. The companion keeps the relative
 * paths, built by prefixing BASE_PATH. batchMovePosition yields Observable<Any>, so callers get no
 * typed payload from it.
 */
package com.kotlin.goodscenter.service

import com.kotlin.goodscenter.data.protocol.BatchMovePositionReq
import com.kotlin.goodscenter.data.protocol.CategoeyMoveReq
import com.kotlin.goodscenter.data.protocol.CategoryBatchCreateReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonResp
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo

import io.reactivex.rxjava3.core.Observable

/**
 * 商品分类
 *
 */
interface CategoryApi {

    /**
     * BASE_PATH repeats the value used in AttrApi and GoodsApi but is a separate constant, so
     * changing one leaves the others unchanged. BATCH_MOVE_POSITION_PATH sits under v0 while the
     * rest use v1, resolving to "web/goods-srv/v0/Categories/BatchMovePosition".
     */
    companion object {
        //基础目录
        const val BASE_PATH = "web/goods-srv/"

        //创建商品分类
        const val SAVE_PATH = BASE_PATH + "v1/Categories/Save"

        //批量创建商品分类
        const val BATCH_CREATE_PATH = BASE_PATH + "v1/Categories/BatchCreate"

        //获取分类列表
        const val GET_CHILDREN_PATH = BASE_PATH + "v1/Categories/GetChildren"

        //删除商品分类
        const val DELETE_PATH = BASE_PATH + "v1/Categories/Delete"

        //移动商品分类
        const val MOVE_POSITION_AFTER_PATH = BASE_PATH + "v1/Categories/movePositionAfter"

        //删除商品分类，校验分类下是否存在商品
        const val EXIST_GOODS_PATH = BASE_PATH + "v1/Categories/ExistGoods"

        //移动商品到分类
        const val BATCH_MOVE_POSITION_PATH = BASE_PATH + "v0/Categories/BatchMovePosition"
    }

    /**
     * 创建商品分类
     */
    fun saveCategory(category:GoodsCategory): Observable<GoodsCategory>

    /**
     * 移动商品分类
     */
    fun batchMovePosition(req: BatchMovePositionReq): Observable<Any>

    /**
     * 删除商品分类，校验分类下是否存在商品
     */
    fun checkCategoryGoods(categoryCommonReq: CategoryCommonReq): Observable<CategoryCommonResp>

    /**
     * Takes a whole GoodsCategory rather than a dedicated request type and returns a category.
     * batchMovePosition differs: it takes BatchMovePositionReq and yields an untyped Any.
     */
    fun movePositionAfter(category:GoodsCategory): Observable<GoodsCategory>

    /**
     * 批量创建商品分类
     */
    fun batchCreateCategories(params:CategoryBatchCreateReq): Observable<GoodsCategoryListInfo>

    /**
     * 移动商品到分类
     */
    fun moveCategory(categoryMove:CategoeyMoveReq): Observable<GoodsCategory>

    /**
     * 获取分类列表
     */
    fun getChildCategories(parentId:String?): Observable<GoodsCategoryListInfo>

}
