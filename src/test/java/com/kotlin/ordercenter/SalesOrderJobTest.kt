package com.kotlin.ordercenter

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.JsonUtils2
import com.kotlin.clientcenter.StandInSession
import testing.Wait.await
import com.kotlin.ordercenter.data.protocol.cart.CartListReq
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.kotlin.ordercenter.data.protocol.order.CommonOrderReq
import com.kotlin.ordercenter.data.protocol.order.OrderReceive
import com.kotlin.ordercenter.data.protocol.order.OrderReceiveReq
import com.kotlin.ordercenter.data.protocol.order.OrderSaveBeanReq
import com.kotlin.ordercenter.data.respository.CartRepository2
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.kotlin.ordercenter.data.respository.OrderRemoteDataSource
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.StubServer
import service.order.CartServiceImpl
import service.order.OrderServiceImpl

/** J22 add goods to the sales cart and check out a sales order, J26 the order list and detail, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class SalesOrderJobTest {
    private lateinit var base: String
    private lateinit var token: String
    private val cart = CartServiceImpl().apply { repository = CartRepository2() }
    private val orders = OrderServiceImpl().apply { repository = OrderRemoteDataSource() }

    @Before
    fun setUp() {
        StandInSession.start()
        base = StubServer.get().baseUrl()
        token = AppPrefsUtils.getString2(BaseConstant.TOKEN_KEY)
        BaseConstant.orderType = "sales"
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
    fun cartChecksOutToASalesOrderThatTakesStockAndIsPaidLater() {
        val goods = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"可乐","units":[{"unitName":"瓶","conversionNumber":1},
            {"unitName":"箱","conversionNumber":12}],"skus":[{"inventory":{"values":[{"unitRef":"$.units[1]","amount":"2"}]}}]}""")
        val goodsId = goods.get("goodsId").asLong
        val skuId = goods.getAsJsonArray("skus")[0].asJsonObject.get("skuId").asLong

        val info = await(OrderCenterRepository.saveGoodsToCart("sales", GoodsInCartBean(goodsId = goodsId, price = "3.5",
            numbers = listOf(OrderSkuNumber(5.0, skuId)), orderType = "sales")))
        assertEquals("17.50", info.goodsAmount)
        assertEquals("散客", info.clientName)
        assertEquals("5", await(cart.getCartList(JsonUtils2.toMap(CartListReq()))).goods?.list?.single()?.buyInfo?.number)

        val ledger = await(cart.checkout(CheckoutReq())).ledgers!![0].ledgerId
        val saved = await(orders.submitOrder(OrderSaveBeanReq(orderAmount = 17.5, stockOut = true, receive = OrderReceive(10.0, ledger))))
        assertEquals("19", stock(goodsId))

        val owed = await(orders.getOrderList("web/order-srv/v1/Order/AggregationList", OrderListReq(payStatus = "owe")))
        assertEquals(saved.orderId, owed.list?.single()?.orderId)
        assertEquals("7.50", await(orders.getOrderDetail(saved.orderId!!)).oweAmount)
        assertEquals(skuId, await(orders.getOrderGoods(saved.orderId!!)).list?.single()?.buyInfo?.numbers?.single()?.skuId)

        await(orders.receiveOrder(OrderReceiveReq(orderId = saved.orderId, receive = OrderReceive(7.5, ledger))))
        assertEquals("paid", await(orders.getOrderDetail(saved.orderId!!)).payStatus)
        await(orders.confirmOrder("web/order-srv/v1/Order/Cancel", CommonOrderReq(orderId = saved.orderId)))
        assertEquals("24", stock(goodsId))
    }
}
