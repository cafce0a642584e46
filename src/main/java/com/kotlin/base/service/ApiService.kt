/*
 * Declares the remote operations the app calls, each returning an RxJava Observable of its
 * response type, and keeps the relative paths of those endpoints in the companion object. Each
 * path starts with a service prefix such as web/order-srv/ followed by a version segment, and a
 * few contain {type} or {warehouseId} placeholders. Four companion properties compute their path
 * on every read from BaseConstant: goodsListInCartPath from tagName, and saveGoodsPath,
 * deleteGoodsPath and orderListPath from orderType, choosing between sales and purchase endpoints.
 * saveCartGoods, deleteCartGoods, fetchOrderList, createStockItem and getOssSpace take their url
 * or path from the caller instead of fixing one.
 */
package com.kotlin.base.service

import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.HardwareBuyInfo
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.CreatStockReq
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
import com.kotlin.base.data.protocol.goods.PurchasePriceType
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
import com.kotlin.base.data.protocol.order.OrderType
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

/**
 * 接口服务接口
 */
interface ApiService {

    /**
     * The full endpoint paths below spell out their service prefix as literal text rather than
     * building it from the *_SERVICE constants, so changing a prefix constant leaves them
     * unchanged. None of the paths begins with a slash, while MOCK_BASE_URL is absolute and ends
     * with one. DEVICE_USAGE and the warehouse update, get and delete paths hold {type} or
     * {warehouseId} placeholders that must be filled before use.
     */
    companion object {

        /**
         * mock base url
         */
        const val MOCK_BASE_URL = "http://mock.example/mock/MOCK_PROJECT_ID/xstore-ucenter/"

        /**
         * 配置服务
         */
        const val CONFIG_SERVICE = "web/config-srv/"

        /**
         * 商品服务
         */
        const val GOODS_SERVICE = "web/goods-srv/"

        /**
         * 用户中心服务
         */
        const val UCENTER_SERVICE = "web/ucenter-srv/"

        /**
         * 订单服务
         */
        const val ORDER_SERVICE = "web/order-srv/"

        /**
         * 阿里OSS服务
         */
        const val ALIOSS_SERVICE = "web/alioss-srv/"

        /**
         * 盘点服务
         */
        const val INVENTORY_SERVICE = "web/inventory-srv/"

        /**
         * 商品库服务
         */
        const val GOODSLIB_SERVICE = "web/goodslib-srv/"

        /**
         * 消息服务
         */
        const val MESSAGE_SERVICE = "web/message-srv/"

        /**
         * 打印服务
         */
        const val PRINT_SERVICE = "web/print-srv/"

        /**
         * IM服务
         */
        const val IM_SERVICE = "web/im-srv/"

        /**
         * promotion-服务
         */
        const val PROMOTION_SERVICE = "web/promotion-srv/"

        /**
         * 库存服务
         */
        const val STOCK_SERVICE = "web/stock-srv/"

        /**
         * 查询支持的客户端类型
         */
        const val OFFER_TYPES = "web/ucenter-srv/v0/client/offerTypes"

        /**
         * 查询主营行业列表
         */
        const val INDUSTRY_LIST = "web/config-srv/v0/industry/list"

        /**
         * 地区
         */
        const val DISTRICT_LIST = "web/config-srv/v0/district/list"

        /**
         * 获取当前用户企业定价小数点位数信息
         */
        const val SYSTEM_PRICE_DECIMAL = "web/config-srv/v0/company/system-price-decimal"

        /**
         * 获取当前用户企业定数量小数点位数信息
         */
        const val SYSTEM_QUANTITY_DECIMAL = "web/config-srv/v0/company/system-quantity-decimal"

        /**
         * 获取商品库商品信息
         */
        const val HXB_GET_GOODS = "web/goodslib-srv/v1/goodslib/hxbgetgoods"

        /**
         * 开单--备注联想接口
         */
        const val REMARK_HISTORY = "web/order-srv/v2/Common/remarkHistory"

        /**
         * 根据多个SkuID获取购物车内商品数量
         */
        const val GOODS_IN_CART = "web/order-srv/v1/Common/GoodsInCart"

        /**
         * 根据多个SkuID获取商品最后一次进价
         */
        const val GOODS_LAST_PRICES = "web/order-srv/v1/Common/GoodsLastPrices"

        /**
         * 获取商品详情-通用 Common(购物车，库存等)
         */
        const val GOODS_LIST_IN_CART = "web/order-srv/v1/Common/GoodsListInCart"

        /**
         * 保存销售商品-到购物车
         */
        const val CART_SAVE_GOODS = "web/order-srv/v3/Cart/SaveGoods"

        /**
         * 保存进货商品-到进货车
         */
        const val PURCHASE_CART_SAVE_GOODS_PATH = "web/order-srv/v3/PurchaseCart/SaveGoods"

        /**
         * 销售删除商品接口
         */
        const val CART_DELETE_GOODS = "web/order-srv/v1/Cart/DeleteGoods"

        /**
         * 进货删除商品接口
         */
        const val PURCHASE_CART_DELETE_GOODS = "web/order-srv/v1/PurchaseCart/DeleteGoods"

        /**
         * 销售订单列表
         */
        const val ORDER_LIST = "web/order-srv/v1/Order/List"

        /**
         * 进货单列表
         */
        const val PURCHASE_ORDER_LIST = "web/order-srv/v1/PurchaseOrder/List"

        /**
         * 进货单聚合列表
         */
        const val PURCHASE_ORDER_AGGREGATION_LIST = "web/order-srv/v1/PurchaseOrder/AggregationList"

        /**
         * 获取进货可选的价格类型
         */
        const val PURCHASE_CART_PRICE_TYPE_LIST = "web/order-srv/v1/PurchaseCart/GetPriceTypeList"

        /**
         * 上传文件签名
         */
        const val ASSUME_ROLE = "web/alioss-srv/v2/sts/AssumeRole"

        /**
         * 检查是否还有存储空间
         */
        const val CHECK_STORE_SPACE = "web/alioss-srv/v1/sts/CheckStoreSpace"

        /**
         * 阿里Oss空间使用容量查询接口
         */
        const val COMPANY_STATISTICS = "web/alioss-srv/v1/general/CompanyStatistics"

        /**
         * 盘点记录
         */
        const val INVENTORY_RECORD = "web/stock-srv/v0/inventory/inventoryRecord"

        /**
         * 盘点列表
         */
        const val INVENTORY_INFO_LIST = "web/inventory-srv/v0/logic/inventoryInfoList"

        /**
         * 盘点 库存
         */
        const val INVENTORY_INFO = "web/inventory-srv/v0/logic/inventoryInfo"

        /**
         * 盘点校准
         */
        const val GOODS_TOTAL_LIST = "web/inventory-srv/v0/logic/goodsTotalList"

        /**
         * 盘点库存调整接口
         */
        const val INVENTORY_ADJUSTMENT = "web/stock-srv/v0/inventory/adjustment"

        /**
         * 保存设备token
         */
        const val SAVE_DEVICE = "web/message-srv/v0/push/saveDevice"

        /**
         * 云打印机设备使用量查询
         */
        const val DEVICE_USAGE = "web/print-srv/v0/print/deviceUsage/{type}"

        /**
         * 打印挂标模板
         */
        const val TAG_PRINT = "web/print-srv/v0/tag-template/print"

        /**
         * 获取IM签名
         */
        const val IM_SIGN = "web/im-srv/v0/user/sign"

        /**
         * 获取IM客服
         */
        const val IM_HELP = "web/im-srv/v0/user/help"

        /**
         * 营销活动列表
         */
        const val PROMOTION_GOODS_LIST = "web/promotion-srv/v0/goods/list"

        /**
         * 获取用户自己创建的仓库
         */
        const val WAREHOUSE_OWN = "web/stock-srv/v0/warehouse/own"

        /**
         * 获取仓库列表
         */
        const val WAREHOUSE_LIST = "web/stock-srv/v0/warehouse/list"

        /**
         * 修改仓库
         */
        const val WAREHOUSE_UPDATE = "web/stock-srv/v0/warehouse/update/{warehouseId}"

        /**
         * 添加仓库接口
         */
        const val WAREHOUSE_CREATE = "web/stock-srv/v0/warehouse/create"

        /**
         * 根据ID获取仓库信息
         */
        const val WAREHOUSE_GET = "web/stock-srv/v0/warehouse/get/{warehouseId}"

        /**
         * 删除仓库接口
         */
        const val WAREHOUSE_DELETE = "web/stock-srv/v0/warehouse/delete/{warehouseId}"

        /**
         * 销售购物车切换仓库接口
         */
        const val CART_SWITCH_WAREHOUSE = "web/order-srv/v2/Cart/SwitchWarehouse"

        /**
         * 进货购物车切换仓库接口
         */
        const val PURCHASE_CART_SWITCH_WAREHOUSE = "web/order-srv/v2/PurchaseCart/SwitchWarehouse"

        /**
         * 获取根据右上角开关实时刷新的 Url path
         */
        var goodsListInCartPath: String = GOODS_LIST_IN_CART
            get() = if (BaseConstant.tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()) {
                // The getter ignores the backing field and recomputes on every read, so a change
                // to BaseConstant.tagName applies to the next request without
                // reassigning. The comparison is between strings because priceTypeId is converted
                // with toString.
                GOODS_LAST_PRICES
            } else GOODS_LIST_IN_CART

        /**
         * 获取根据左上角开关在销售、进货切换的 Url path
         */
        var saveGoodsPath: String = CART_SAVE_GOODS
            get() = if (BaseConstant.orderType == OrderType.sales.key) {
                // Only an exact match with OrderType.sales.key selects the sales cart. Any other
                // value of BaseConstant.orderType, including an unset one, selects the
                // purchase cart.
                CART_SAVE_GOODS
            } else PURCHASE_CART_SAVE_GOODS_PATH

        /**
         * 获取根据左上角开关在销售、进货切换的 Url path
         */
        var deleteGoodsPath: String = CART_DELETE_GOODS
            get() = if (BaseConstant.orderType == OrderType.sales.key) {
                // Same rule as saveGoodsPath. When orderType equals OrderType.sales.key this
                // returns web/order-srv/v1/Cart/DeleteGoods, and otherwise
                // web/order-srv/v1/PurchaseCart/DeleteGoods. Assigning deleteGoodsPath writes the
                // backing field, which this getter never reads, so an assigned value is never
                // returned.
                CART_DELETE_GOODS
            } else PURCHASE_CART_DELETE_GOODS

        /**
         *  获取根据左上角开关在销售、进货切换的 Url path
         */
        var orderListPath: String = ORDER_LIST
            get() = if (BaseConstant.orderType == OrderType.sales.key) {
                // For example, with orderType equal to OrderType.sales.key the result is
                // web/order-srv/v1/Order/List, and with any other value it is
                // web/order-srv/v1/PurchaseOrder/List. PURCHASE_ORDER_AGGREGATION_LIST is never
                // chosen here. A caller that reads this once and keeps the string goes on using
                // the old path after orderType changes.
                ORDER_LIST
            } else PURCHASE_ORDER_LIST
    }


    /**
     * 获取商品详情-通用 Common(购物车，库存等)
     */
    fun getGoodsListInCart(goodsListInCartReq: GoodsListInCartReq): Observable<GoodsListInCartRes>


    /**
     * 开单--备注联想接口
     */
    fun getRemarkHistory(remarkHistoryType: String): Observable<RemarkHistoryBeanList>


    /**
     * 保存销售商品-到购物车/进货商品-到进货车
     */
    fun saveCartGoods(url: String, params: GoodsInCartBean): Observable<CartInfo>

    /**
     * 删除购物车/进货车商品
     */
    fun deleteCartGoods(url: String, params: DeleteGoodsCartReq): Observable<CartInfo>


    /**
     * 销售订单列表 或 进货单列表
     */
    fun fetchOrderList(path: String, orderListReq: OrderListReq): Observable<OrderListInfo>

    /**
     * 开单--备注联想接口
     */
    fun getRemarkHistoryResult(): Observable<RemarkHistoryMessages>

    /**
     * Takes no arguments and emits one SettingOriginalInfo. getSettingInfo has the same signature
     * and return type, and nothing in this interface distinguishes the two apart from their names.
     */
    fun getOriginalSettingInfo(): Observable<SettingOriginalInfo>

    /**
     * 查询商家库存列表
     */
    fun getInventoryInfoList(inventoryInfoListReq: InventoryInfoBeanListReq): Observable<List<InventoryInfoBean>>


    /**
     * 盘点记录
     */
    fun getInventoryLogList(param: Map<String, String>): Observable<List<InventoryLogInfo>>

    /**
     * 切换仓库接口
     */
    fun switchStock(req: SwitchStockReq, type: Int = 0): Observable<Any>

    /**
     * Emits a list of the same InventoryInfoBean type as getInventoryInfoList, but is driven by an
     * InventoryGoodsInfoReq rather than an InventoryInfoBeanListReq.
     */
    fun getInventoryGoodsList(req: InventoryGoodsInfoReq): Observable<List<InventoryInfoBean>>

    /**
     * The query values arrive as a string-to-string map, and the result is a single
     * InventoryInfoBean rather than a list, unlike the two inventory list methods above.
     */
    fun getInventoryInfo(param: Map<String, String>): Observable<InventoryInfoBean>

    /**
     * 盘点库存调整
     */
    fun adjustInventory(req: InventoryAdjustmentReq): Observable<InventoryInfoBean>

    /**
     * 保存设备token
     */
    fun saveDevice(deviceSaveReq: DeviceSaveReq): Observable<DeviceSaveResp>

    /**
     * 打印挂标
     */
    fun printTag(req: TagPrintReq): Observable<TagPrintResultInfo>

    /**
     * 获取用户签名
     */
    fun signIn(req: SignReq): Observable<SignInfo>

    /**
     * 获取用户签名
     */
    fun getSignInfo(): Observable<SignInfo>

    /**
     * 获取仓库列表
     */
    fun getStocks(): Observable<List<StockBean>>

    /**
     * 获取用户自己创建的仓库
     */
    fun getOwnStocks(): Observable<List<StockBean>>

    /**
     * 添加仓库接口
     */
    fun createStockItem(url: String, req: CreatStockReq): Observable<Any>

    /**
     * 修改仓库
     */
    fun updateWarehouse(id: Int, req: CreatStockReq): Observable<Any>

    /**
     * WAREHOUSE_DELETE carries a {warehouseId} placeholder, and this method takes the warehouse id
     * as an Int, as updateWarehouse does. The response type is Any, so callers get no typed body
     * back.
     */
    fun deleteWarehouse(id: Int): Observable<Any>

    /**
     * The file type is passed as a plain string and the result is an UploadTokenResult.
     * ASSUME_ROLE is the upload-signature path declared in the companion.
     */
    fun getUploadToken(fileType: String): Observable<UploadTokenResult>


    /**
     * Takes its query values as a string map and emits a GoodsInCartBean, the same type that
     * saveCartGoods sends as its body.
     */
    fun getGoodsInCart(param: Map<String, String>): Observable<GoodsInCartBean>

    /**
     * Sends a ShareGoodsInfoReq and emits a ShareGoodsInfoResp. No path constant for this call is
     * declared in the companion.
     */
    fun shareGoodsInfo(shareGoodsInfoReq: ShareGoodsInfoReq): Observable<ShareGoodsInfoResp>

    /**
     * 获取主营行业列表
     * @return Observable<IndustryInfo>
     */
    fun getIndustryList(): Observable<IndustryInfo>


    /**
     * 查询硬件可选项
     */
    fun getHardwareBuyInfo(type: Int): Observable<HardwareBuyInfo>


    /**
     * Same signature and return type as getOriginalSettingInfo.
     */
    fun getSettingInfo(): Observable<SettingOriginalInfo>

    /**
     * Takes no arguments and emits a single DistrictBeanInfo. DISTRICT_LIST is the matching
     * district path under the config service.
     */
    fun getDistrictList(): Observable<DistrictBeanInfo>

    /**
     * The item id is a String, so it is passed unchanged with no numeric parsing, and the result
     * is a JdGoods.
     */
    fun getJdGoods(jdItemId: String): Observable<JdGoods>

    /**
     * 根据条码获取商品信息
     */
    fun getGoodsByBarCode(barcodereq: BarCodeReq): Observable<GoodsInLib>

    /**
     * Takes no arguments, so the emitted GoodsCostInventoryRemark depends only on the request
     * context, not on any value passed here.
     */
    fun getGoodsCostInventoryRemark(): Observable<GoodsCostInventoryRemark>

    /**
     * The path is passed in, and CHECK_STORE_SPACE and COMPANY_STATISTICS are both declared under
     * the OSS service prefix. One signature with a CommonAliOssSpaceReq body and a
     * CommonAliOssSpaceResp result can therefore target either path.
     */
    fun getOssSpace(url: String, commonAliOssSpaceReq: CommonAliOssSpaceReq): Observable<CommonAliOssSpaceResp>
}
