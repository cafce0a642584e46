package com.kotlin.purchaseorder

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.flatMapBaseResp
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.JsonUtils2
import com.kotlin.purchaseorder.data.protocol.cart.CartListReq
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutReq
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderReq
import com.kotlin.purchaseorder.data.protocol.order.OrderReceiveReq
import com.kotlin.business.data.finance.BatchPaymentReq
import com.kotlin.business.respository.FinanceRepository
import app.service.impl.FinanceServiceImpl
import com.kotlin.purchaseorder.data.protocol.order.OrderReceive
import com.kotlin.purchaseorder.data.protocol.order.OrderSaveBeanReq
import com.kotlin.purchaseorder.data.respository.CartRepository2
import com.kotlin.purchaseorder.data.respository.OrderRepository
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import purchase.service.impl.CartServiceImpl
import purchase.service.impl.OrderServiceImpl
import server.StubServer
import testing.Wait.await

/** J30 create a purchase order (supplier cart, check out) and J31 purchase drafts, against the stand-in server (J32/J33: PurchaseScreensTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class PurchaseOrderJobTest {
    private lateinit var base: String
    private lateinit var token: String
    private val common = CommonRepository()
    private val cart = CartServiceImpl().apply { repository = CartRepository2() }
    private val orders = OrderServiceImpl().apply { repository = OrderRepository() }
    private val finance = FinanceServiceImpl().apply { repository = FinanceRepository() }

    @Before
    fun setUp() {
        StubServer.start(0)
        base = StubServer.get().baseUrl()
        BaseConstant.gatewayUrl = base
        BaseConstant.orderType = "purchase"
        post("v0/login/sendCode", """{"user":"13800000000"}""")
        token = post("v0/login/checkCode", """{"user":"13800000000","code":"${StubServer.get().lastSmsCode("13800000000")}"}""")
            .get("token").asString
        AppPrefsUtils.putString2(BaseConstant.TOKEN_KEY, token)
        RetrofitFactory.instance.updateAccessToken()
    }

    @After
    fun tearDown() = StubServer.stop()

    /** A call made by another client, straight to the server. */
    private fun post(path: String, json: String): JsonObject {
        val http = URL(base + path).openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/json")
        if (::token.isInitialized) http.setRequestProperty("Authorization", "Bearer $token")
        http.outputStream.use { it.write(json.toByteArray()) }
        return JsonParser.parseString(http.inputStream.reader().readText()).asJsonObject.getAsJsonObject("data")
    }

    private fun stock(goodsId: Long): String =
        post("web/search-srv/v1/search/GetGoods", """{"goodsId":$goodsId}""").get("stock").asString

    @Test
    fun cartChecksOutToAStockedPurchaseOrderThatListsWithItsDebt() {
        val goods = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"可乐","units":[{"unitName":"瓶","conversionNumber":1},
            {"unitName":"箱","conversionNumber":12}],"skus":[{}]}""")
        val goodsId = goods.get("goodsId").asLong
        val skuId = goods.getAsJsonArray("skus")[0].asJsonObject.get("skuId").asLong
        val box = goods.getAsJsonArray("units")[1].asJsonObject.get("unitId").asLong

        val info = await(common.commonPostAddGoodsCart("web/order-srv/v3/PurchaseCart/SaveGoods", GoodsInCartBean(goodsId = goodsId,
            unitId = box, price = "24", numbers = listOf(OrderSkuNumber(3.0, skuId)), orderType = "purchase")).flatMapBaseResp())
        assertEquals("72.00", info.goodsAmount)
        assertEquals("其他供应商", info.clientName)
        val list = await(cart.cartInfoList(JsonUtils2.toMap(CartListReq())))
        assertEquals("箱", list.goods?.list?.single()?.unitName)

        val checkout = await(cart.checkout(CheckoutReq()))
        assertEquals("72.00", checkout.goodsAmount)
        val ledger = checkout.ledgers!![0].ledgerId
        val saved = await(orders.submit(OrderSaveBeanReq(orderAmount = 70.0, stockOut = true, receive = OrderReceive(50.0, ledger))))
        assertEquals("36", stock(goodsId))
        assertEquals(0, await(cart.cartInfoList(JsonUtils2.toMap(CartListReq()))).goods?.totalCount)

        val owed = await(orders.orderList("web/order-srv/v1/PurchaseOrder/AggregationList", OrderListReq(payStatus = "owe")))
        assertEquals(saved.orderId, owed.list?.single()?.orderId)
        val detail = await(orders.orderDetail(saved.orderId!!))
        assertEquals("20.00", detail.oweAmount)
        assertEquals("2.00", detail.offer)
        assertEquals("stocked", detail.stockStatus)
        assertEquals(3.0, await(orders.orderGoods(saved.orderId!!)).list?.single()?.buyInfo?.numbers?.single()?.number)
    }

    /** J31: the purchase cart is parked as a draft (the cart empties), listed, and loaded back into the cart. */
    @Test
    fun aParkedPurchaseCartIsListedAndLoadsBack() {
        val goods = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"矿泉水","units":[{"unitName":"瓶"}],"skus":[{}]}""")
        await(common.commonPostAddGoodsCart("web/order-srv/v3/PurchaseCart/SaveGoods", GoodsInCartBean(goodsId = goods.get("goodsId").asLong,
            price = "1.5", numbers = listOf(OrderSkuNumber(10.0, goods.getAsJsonArray("skus")[0].asJsonObject.get("skuId").asLong)))).flatMapBaseResp())

        val draft = await(cart.saveAsDraft(com.kotlin.purchaseorder.data.protocol.cart.DraftReq()))
        assertEquals(0, await(cart.cartInfoList(JsonUtils2.toMap(CartListReq()))).goods?.totalCount)
        val drafts = await(cart.draftList(mapOf("orderType" to "purchase", "limit" to "20")))
        assertEquals(listOf(draft.draftId), drafts.list?.map { it.draftId })
        assertEquals("15.00", drafts.list?.single()?.goodsAmount)

        await(cart.loadFromDraft(com.kotlin.purchaseorder.data.protocol.cart.DraftReq(draftId = draft.draftId)))
        assertEquals(1, await(cart.cartInfoList(JsonUtils2.toMap(CartListReq()))).goods?.totalCount)
        assertEquals(0, await(cart.draftList(mapOf("orderType" to "purchase", "limit" to "20"))).totalCount)
    }
}
