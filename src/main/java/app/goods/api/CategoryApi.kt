/*
 * Declares Retrofit calls for goods categories: saving, deleting and batch-creating them, reading
 * the full tree or one level of children, reordering, and checking whether a category still holds
 * goods. Each returns an Observable of the BaseResp envelope.
 */
package app.goods.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.goodscenter.data.protocol.BatchMovePositionReq
import com.kotlin.goodscenter.data.protocol.CategoeyMoveReq
import com.kotlin.goodscenter.data.protocol.CategoryBatchCreateReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonResp
import com.kotlin.goodscenter.data.protocol.CategoryTree
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CategoryApi {
    @POST("web/goods-srv/v1/Categories/Save")
    fun saveCategory(@Body category: GoodsCategory): Observable<BaseResp<GoodsCategory>>

    /**
     * The whole GoodsCategory is posted as the body, not a bare id.
     */
    @POST("web/goods-srv/v1/Categories/Delete")
    fun deleteCategory(@Body category: GoodsCategory): Observable<BaseResp<GoodsCategory>>

    @POST("web/goods-srv/v1/Categories/BatchCreate")
    fun batchCreateCategories(@Body params: CategoryBatchCreateReq): Observable<BaseResp<GoodsCategoryListInfo>>

    @GET("web/goods-srv/v0/Categories/CategoryTreeByCompanyId")
    fun getCategoryTree(): Observable<BaseResp<CategoryTree>>

    @GET("web/goods-srv/v1/Categories/GetChildren")
    fun commonGetCategoriesChildren(@Query("parentId") parentId: Long? = null): Observable<BaseResp<GoodsCategoryListInfo>>

    /**
     * Moves a single category as described by CategoeyMoveReq, and the response carries a
     * GoodsCategory.
     */
    @POST("web/goods-srv/v1/Categories/movePositionAfter")
    fun movePositionAfter(@Body categoryMove: CategoeyMoveReq): Observable<BaseResp<GoodsCategory>>

    /**
     * The response data is typed Any, so a batch move yields no typed payload to callers.
     */
    @POST("web/goods-srv/v0/Categories/BatchMovePosition")
    fun batchMovePosition(@Body req: BatchMovePositionReq): Observable<BaseResp<Any>>

    @POST("web/goods-srv/v1/Categories/ExistGoods")
    fun checkCategoryExistGoods(@Body categoryCommonReq: CategoryCommonReq): Observable<BaseResp<CategoryCommonResp>>
}
