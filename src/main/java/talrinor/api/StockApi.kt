/*
 * Declares the Retrofit endpoints for warehouses, inventory, carts, orders, remarks, decimal
 * settings, uploads, goods lookup, reference lists and tag printing, spread over several backend
 * services. Each call returns a cold RxJava Observable that sends its request only on subscription
 * and again on each resubscription, and it decodes the body into BaseResp. Paths without a leading
 * slash resolve under the base URL's path, while those that begin with a slash resolve from the
 * host root. Methods marked with a bare POST take their full target through an Url parameter
 * instead.
 */
package talrinor.api

import com.kotlin.base.data.HardwareBuyInfo
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.CreatStockReq
import com.kotlin.base.data.protocol.InventoryShortageGoodsReq
import com.kotlin.base.data.protocol.InventoryShortageGoodsResult
import com.kotlin.base.data.protocol.SignInfo
import com.kotlin.base.data.protocol.SignReq
import com.kotlin.base.data.protocol.SwitchStockReq
import com.kotlin.base.data.protocol.TagPrintReq
import com.kotlin.base.data.protocol.TagPrintResultInfo
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoReq
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoResp
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.goods.detail.JdGoods
import com.kotlin.base.data.protocol.inventory.InventoryAdjustmentReq
import com.kotlin.base.data.protocol.inventory.InventoryGoodsInfoReq
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBeanListReq
import com.kotlin.base.data.protocol.inventory.InventoryLogInfo
import com.kotlin.base.data.protocol.message.DeviceSaveReq
import com.kotlin.base.data.protocol.message.DeviceSaveResp
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.remark.GoodsCostInventoryRemark
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryMessages
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceReq
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryInfo

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface StockApi {
    @POST("web/stock-srv/v0/warehouse/create")
    fun createWarehouse(@Body req: CreatStockReq): Observable<BaseResp<Any>>

    /**
     * Retrofit puts warehouseId into the path, so updating warehouse 12 sends PUT
     * .../warehouse/update/12 with the same CreatStockReq body type that creation uses.
     */
    @PUT("web/stock-srv/v0/warehouse/update/{warehouseId}")
    fun updateWarehouse(@Path("warehouseId") warehouseId: Int,@Body req: CreatStockReq): Observable<BaseResp<Any>>

    /**
     * Identifies the warehouse only by the path segment and sends no body.
     */
    @DELETE("web/stock-srv/v0/warehouse/delete/{warehouseId}")
    fun deleteWarehouse(@Path("warehouseId") warehouseId: Int): Observable<BaseResp<Any>>

    @GET("web/stock-srv/v0/warehouse/list")
    fun getWarehouseList(): Observable<BaseResp<List<StockBean>>>

    /**
     * Returns the same StockBean list shape as getWarehouseList, but from a separate endpoint.
     */
    @GET("web/stock-srv/v0/warehouse/own")
    fun getOwnWarehouses(): Observable<BaseResp<List<StockBean>>>

    /**
     * Posts the filter object and receives a list of InventoryInfoBean, the same element type that
     * getGoodsTotalList and adjustInventory decode.
     */
    @POST("web/inventory-srv/v0/logic/inventoryInfoList")
    fun getInventoryInfoList(@Body inventoryInfoListReq: InventoryInfoBeanListReq):  Observable<BaseResp<List<InventoryInfoBean>>>

    /**
     * remarkHistoryType is sent as the remarkType query parameter.
     */
    @GET("web/order-srv/v2/Common/remarkHistory")
    fun getRemarkHistory(@Query("remarkType") remarkHistoryType:String):  Observable<BaseResp<RemarkHistoryBeanList>>

    /**
     * The leading slash makes this path resolve from the host root, not under any path segment of
     * the base URL.
     */
    @GET("/web/finance-srv/v1/clientapi/remarkhistory")
    fun getRemarkHistoryResult():  Observable<BaseResp<RemarkHistoryMessages>>

    /**
     * Takes no arguments, so the request carries no caller-supplied body.
     */
    @POST("web/goods-srv/v1/Goods/GetGoodsCostInventory")
    fun getGoodsCostInventory():  Observable<BaseResp<GoodsCostInventoryRemark>>

    /**
     * Each map entry becomes one query parameter; for example, mapOf("a" to "1") produces ?a=1.
     * The non-null Map type keeps out the null keys and values that Retrofit would reject.
     */
    @GET("web/inventory-srv/v0/logic/inventoryInfo")
    fun getInventoryInfo(@QueryMap param: Map<String,String>):  Observable<BaseResp<InventoryInfoBean>>

    @POST("web/inventory-srv/v0/logic/goodsTotalList")
    fun getGoodsTotalList(@Body  inventoryInfoListReq: InventoryGoodsInfoReq):  Observable<BaseResp<List<InventoryInfoBean>>>

    /**
     * Decodes the reply as one InventoryInfoBean rather than a list.
     */
    @POST("web/stock-srv/v0/inventory/adjustment")
    fun adjustInventory(@Body req: InventoryAdjustmentReq):  Observable<BaseResp<InventoryInfoBean>>

    /**
     * Builds its query from the map in the same way as getInventoryInfo, and returns a list of
     * InventoryLogInfo.
     */
    @GET("web/stock-srv/v0/inventory/inventoryRecord")
    fun getInventoryRecords(@QueryMap param: Map<String,String>):  Observable<BaseResp<List<InventoryLogInfo>>>

    /**
     * The caller supplies the full URL, so the same GoodsInCartBean body and CartInfo result shape
     * serve whichever cart endpoint that URL names.
     */
    @POST
    fun updateCartGoods(@Url url:String, @Body params: GoodsInCartBean): Observable<BaseResp<CartInfo>>

    @POST
    fun deleteCartGoods(@Url url:String, @Body params: DeleteGoodsCartReq): Observable<BaseResp<CartInfo>>

    /**
     * This method and switchPurchaseCartWarehouse send the same SwitchStockReq body and differ
     * only in path.
     */
    @POST("web/order-srv/v2/Cart/SwitchWarehouse")
    fun switchCartWarehouse(@Body req: SwitchStockReq): Observable<BaseResp<Any>>

    @POST("web/order-srv/v2/PurchaseCart/SwitchWarehouse")
    fun switchPurchaseCartWarehouse(@Body req: SwitchStockReq): Observable<BaseResp<Any>>

    @GET("web/order-srv/v1/Common/GoodsInCart")
    fun getGoodsInCart(@QueryMap param: Map<String, String>): Observable<BaseResp<GoodsInCartBean>>

    /**
     * As with the cart methods above, the caller picks the URL, and the list request travels as
     * the body.
     */
    @POST
	fun queryCartGoodsList(@Url url:String, @Body goodsListInCartReq: GoodsListInCartReq):  Observable<BaseResp<GoodsListInCartRes>>

    /**
     * The caller supplies the order list URL, and the OrderListReq filter is posted as the body.
     */
    @POST
	fun fetchOrderList(@Url url:String, @Body orderListReq: OrderListReq):  Observable<BaseResp<OrderListInfo>>
    @POST("web/message-srv/v0/push/saveDevice")
    fun saveDevice(@Body deviceSaveReq : DeviceSaveReq): Observable<BaseResp<DeviceSaveResp>>
	
	@POST("web/report-srv/v0/goods/outofstock")
    fun reportOutOfStock(@Body req: InventoryShortageGoodsReq):  Observable<BaseResp<InventoryShortageGoodsResult>>

    /**
     * Both decimal settings come back as SettingOriginalInfo, the type that SettingApi's settings
     * calls also return.
     */
    @GET("web/config-srv/v0/company/system-quantity-decimal")
    fun getSystemQuantityDecimal(): Observable<BaseResp<SettingOriginalInfo>>

    @GET("web/config-srv/v0/company/system-price-decimal")
    fun getSystemPriceDecimal(): Observable<BaseResp<SettingOriginalInfo>>

    /**
     * Takes no parameters; requestHelp and signIn both decode a SignInfo.
     */
    @POST("web/im-srv/v0/user/help")
    fun requestHelp(): Observable<BaseResp<SignInfo>>

    @POST("web/im-srv/v0/user/sign")
    fun signIn(@Body  signReq: SignReq): Observable<BaseResp<SignInfo>>

    /**
     * Uses a fixed path, whereas checkOssSpace below sends the same request type to whatever URL
     * its cartName argument holds.
     */
    @POST("web/alioss-srv/v1/sts/CheckStoreSpace")
    fun checkStoreSpace(@Body commonAliOssSpaceReq: CommonAliOssSpaceReq): Observable<BaseResp<CommonAliOssSpaceResp>>

    @POST
    fun checkOssSpace(@Url cartName:String,@Body commonAliOssSpaceReq: CommonAliOssSpaceReq): Observable<BaseResp<CommonAliOssSpaceResp>>

    /**
     * filetype is sent as a query parameter, so an argument x produces ...AssumeRole?fileType=x.
     */
    @GET("web/alioss-srv/v2/sts/AssumeRole")
    fun assumeUploadRole( @Query("fileType") filetype: String): Observable<BaseResp<UploadTokenResult>>

    @POST("web/goodslib-srv/v1/goodslib/hxbgetgoods")
    fun getGoodsByBarCode(@Body  barcodereq: BarCodeReq): Observable<BaseResp<GoodsInLib>>

    /**
     * Resolves from the host root under an api prefix rather than web like the other paths.
     * Retrofit URL-encodes itemId into the path segment.
     */
    @GET("/api/collection-srv/v1/goods/collector/{jdItemId}")
    fun getJdGoods(@Path("jdItemId") itemId:String): Observable<BaseResp<JdGoods>>

    /**
     * The Int argument fills the type placeholder; for example, 3 produces .../deviceUsage/3.
     */
    @GET("web/print-srv/v0/print/deviceUsage/{type}")
    fun getDeviceUsage(@Path("type") id: Int): Observable<BaseResp<HardwareBuyInfo>>

    @GET("web/config-srv/v0/industry/list")
    fun getIndustryList(): Observable<BaseResp<IndustryInfo>>

    @GET("web/config-srv/v0/district/list")
    fun getDistrictList(): Observable<BaseResp<DistrictBeanInfo>>

    @POST("web/promotion-srv/v0/goods/list")
   fun getShareGoods( @Body shareGoodsInfoReq: ShareGoodsInfoReq): Observable<BaseResp<ShareGoodsInfoResp>>

    @POST("web/print-srv/v0/tag-template/print")
    fun printTag(@Body req: TagPrintReq): Observable<BaseResp<TagPrintResultInfo>>
}
