/*
 * Retrofit POST endpoints for goods lookups, each sending its request object as the body: a
 * barcode check, a single goods fetch, an order detail fetch and a goods search. getGoods calls
 * search-srv while the other three call goods-srv. The barcode check and the search return
 * GoodsDetailBeanListInfo, and the other two return a single GoodsDetailBean.
 */
package app.api2

import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailAllReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface GoodsSearchApi {

    /**
     * Has the same list result type as searchGoods, so a barcode match comes back in the same
     * shape as a search page.
     */
    @POST("web/goods-srv/v1/search/GoodsExistByBarcode")
    fun searchGoodsByBarcode(@Body barCodeReq: BarCodeReq) : Observable<BaseResp<GoodsDetailBeanListInfo>>

    /**
     * 获取商品信息
     * */
    @POST("web/search-srv/v1/search/GetGoods")
    fun getGoods(@Body goodsDetailBeanReq: GoodsDetailBeanReq) : Observable<BaseResp<GoodsDetailBean>>

    /**
     * 获取订单详情信息
     * */
    @POST("web/goods-srv/v1/search/OrderDetailInfo")
    fun getOrderDetail(@Body req: GoodsDetailAllReq) : Observable<BaseResp<GoodsDetailBean>>

    /**
     * 搜索商品
     * */
    @POST("web/goods-srv/v2/search/SearchGoods")
    fun searchGoods(@Body  goodsDetailBeanListReq: GoodsDetailBeanListReq) : Observable<BaseResp<GoodsDetailBeanListInfo>>
}
