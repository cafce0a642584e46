/*
 * Shared entry point for goods picking: API clients for categories, tags, goods, carts, stock and
 * goods search are created once, when the object is first loaded, and reused by every call. Each
 * method forwards to one endpoint and ends with applySchedulers, which for CategoryApi turns
 * BaseResp<T> into plain T, so callers receive payloads. Cart save and delete choose their server
 * path from moduleType, and the cart-list and last-price queries share one endpoint method with
 * different fixed paths. Only getCategoryTree changes data, dropping categories without a usable
 * id before delivery.
 */
package com.kotlin.goodscenter.data.respository

import app.api2.GoodsSearchApi
import app.api2.TagApi
import app.goods.api.CartInfoApi
import app.goods.api.CategoryApi
import app.goods.api.GoodsApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.InventoryShortageGoodsReq
import com.kotlin.base.data.protocol.InventoryShortageGoodsResult
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.goods.detail.OrderRecordsResult
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.ext.applySchedulers
import com.kotlin.base.ext.removeAllMatching
import com.kotlin.goodscenter.data.protocol.CartInfoListBean
import com.kotlin.goodscenter.data.protocol.CategoryCommonReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonResp
import com.kotlin.goodscenter.data.protocol.CategoryTree
import com.kotlin.goodscenter.data.protocol.GetOrderCategoryResult
import com.kotlin.goodscenter.data.protocol.GetOrderRecordRequest
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo
import com.kotlin.goodscenter.data.protocol.GoodsSearchCategory
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.SkuUsageStatusResult
import com.kotlin.goodscenter.data.protocol.UpdateGoodsAttrSortRequest
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.QueryMap
import retrofit2.http.Url
import talrinor.api.StockApi

/**
 * Kotlin object, so a single instance and its API fields are shared by all callers.
 */
object GoodsPickRepository {
    /**
     * Built during object initialisation; a failure here shows up when GoodsPickRepository is
     * first touched, not inside any Observable.
     */
    private val categoryApi = RetrofitFactory.instance.create(CategoryApi::class.java)
    private val tagApi = RetrofitFactory.instance.create(TagApi::class.java)
    private val goodsApi = RetrofitFactory.instance.create(GoodsApi::class.java)
    private val cartApi = RetrofitFactory.instance.create(CartInfoApi::class.java)
    /**
     * commonApi is a StockApi client; it carries the cart save and delete, cart-list, last-price
     * and out-of-stock calls below.
     */
    private val commonApi = RetrofitFactory.instance.create(StockApi::class.java)
    private val detailApi = RetrofitFactory.instance.create(GoodsSearchApi::class.java)

    /**
     * Only the exact, case-sensitive values "sales" and "purchase" select a path, to the v3
     * sales-cart or purchase-cart save endpoint.
     */
    fun saveGoods(moduleType: String, params: GoodsInCartBean): Observable<CartInfo> {
        var url = ""
        when (moduleType) {
            "sales" -> {
                url = "web/order-srv/v3/Cart/SaveGoods"
            }
            "purchase" -> {
                url = "web/order-srv/v3/PurchaseCart/SaveGoods"
            }
        }
        return commonApi.updateCartGoods(url, params)
            .applySchedulers()
    }

    /**
     * Same moduleType rule as saveGoods, but the delete paths are v1 rather than v3, so the two
     * path choices cannot be swapped.
     */
    fun deleteGoodsFromCart(moduleType: String, params: DeleteGoodsCartReq): Observable<CartInfo> {
        var url = ""
        when (moduleType) {
            "sales" -> {
                url = "web/order-srv/v1/Cart/DeleteGoods"
            }
            "purchase" -> {
                url = "web/order-srv/v1/PurchaseCart/DeleteGoods"
            }
        }
        return commonApi.deleteCartGoods(url, params)
            .applySchedulers()
    }

    fun getCategoryTree(): Observable<CategoryTree> {
        // The filter runs in doOnNext, ahead of applySchedulers, so every subscriber sees the
        // cleaned tree; it changes the response's CategoryTree in place.
        return categoryApi.getCategoryTree()
            .doOnNext { categoryTreeBaseResp ->
                val categoryTree = categoryTreeBaseResp.data

                // Copying into a new list tolerates null children and leaves the original list
                // untouched.
                val newChildren = ArrayList<GoodsSearchCategory>()
                newChildren.addAll(categoryTree.children ?: arrayListOf())
                // A null categoryId counts as -1 and is removed too; for example ids 5, -2, null,
                // 0 leave 5 and 0.
                newChildren.removeAllMatching { category ->
                    (category.categoryId ?: -1) < 0  // 需要移除
                }
                categoryTree.children = newChildren
            }
            .applySchedulers()
    }

    /**
     * The caller supplies the whole path and query parameters, which go to the cart-info endpoint
     * unchanged.
     */
    fun fetchByUrl(@Url url: String, @QueryMap params: Map<String, String>): Observable<CartInfoListBean> {
        return cartApi.getCartInfoListByUrl(url, params)
            .applySchedulers()
    }

    /**
     * A null parentId is passed through as is; CategoryRepository's version of this call takes a
     * String and converts it.
     */
    fun getGoodsCategoryList(parentId: Long? = null): Observable<GoodsCategoryListInfo> {
        return categoryApi.commonGetCategoriesChildren(parentId)
            .applySchedulers()
    }

    /**
     * Same queryCartGoodsList call as getGoodsLastPrices; only the fixed path differs, so both
     * yield GoodsListInCartRes.
     */
    fun getGoodsListInCart(goodsListInCartReq: GoodsListInCartReq): Observable<GoodsListInCartRes> {
        return commonApi.queryCartGoodsList(
            "web/order-srv/v1/Common/GoodsListInCart",
            goodsListInCartReq
        )
            .applySchedulers()

    }

    fun getTags(params: Map<String, String>): Observable<List<TagBean>> {
        return tagApi.getTags(params)
            .applySchedulers()
    }

    fun createCategory(category: GoodsCategory): Observable<GoodsCategory> {
        return categoryApi.saveCategory(category)
            .applySchedulers()
    }

    fun updateCategory(category: GoodsCategory): Observable<GoodsCategory> {
        return categoryApi.deleteCategory(category)
            .applySchedulers()
    }

    fun getCategoryCommon(categoryCommonReq: CategoryCommonReq): Observable<CategoryCommonResp> {
        return categoryApi.checkCategoryExistGoods(categoryCommonReq)
            .applySchedulers()
    }

    fun getGoodsDetail(goodsDetailBeanReq: GoodsDetailBeanReq): Observable<GoodsDetailBean> {
        return detailApi.getGoods(goodsDetailBeanReq)
            .applySchedulers()
    }

    fun getOrderCategories(orderType: String): Observable<GetOrderCategoryResult> {
        return goodsApi.getOrderHistoryCategories(orderType)
            .applySchedulers()
    }

    fun getOrderRecords(request: GetOrderRecordRequest): Observable<OrderRecordsResult> {
        return goodsApi.getClientOrderRecords(request)
            .applySchedulers()
    }

    /**
     * Goes through reportOutOfStock on the StockApi client.
     */
    fun getInventoryShortageGoods(req: InventoryShortageGoodsReq): Observable<InventoryShortageGoodsResult> {
        return commonApi.reportOutOfStock(req)
            .applySchedulers()
    }

    fun getGoodsLastPrices(goodsListInCartReq: GoodsListInCartReq): Observable<GoodsListInCartRes> {
        return commonApi.queryCartGoodsList(
            "web/order-srv/v1/Common/GoodsLastPrices",
            goodsListInCartReq
        )
            .applySchedulers()
    }

    /**
     * Takes no filter; the warehouse list comes from getOwnWarehouses on the goods API.
     */
    fun getStocks(): Observable<List<StockBean>> {
        return goodsApi.getOwnWarehouses().applySchedulers()
    }
    fun searchGoods(req: SearchGoodReq): Observable<SearchGoodListBean>{
        return goodsApi.searchGoods(req).applySchedulers()
    }
    fun getSkuUsageStatus(goodsId: Long): Observable<SkuUsageStatusResult> {
        return goodsApi.getSkuUsageStatus(goodsId).applySchedulers()
    }

    /**
     * Typed Any, so callers get no typed payload, only success or error.
     */
    fun updateGoodsAttrSort(updateGoodsAttrSortRequest: UpdateGoodsAttrSortRequest): Observable<Any> {
        return goodsApi.updateGoodsAttrSort(updateGoodsAttrSortRequest).applySchedulers()
    }
}
