package com.kotlin.ordercenter

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.kotlin.goodscenter.ui.create.scan.stock.request.IdentifyLogisticsRequest
import com.kotlin.ordercenter.ui.order.detail.SelectLogisticsCompanyActivity
import org.robolectric.Robolectric
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.rx.BaseException
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.JsonUtils2
import com.kotlin.clientcenter.StandInSession
import com.kotlin.goodscenter.ui.create.scan.stock.StockRepository
import com.kotlin.goodscenter.ui.create.scan.stock.request.BindLogisticsCodeRequest
import com.kotlin.goodscenter.ui.create.scan.stock.request.UnBindLogisticsCodeRequest
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.kotlin.ordercenter.data.protocol.order.CommonOrderReq
import com.kotlin.ordercenter.data.protocol.order.OrderReceive
import com.kotlin.ordercenter.data.protocol.order.OrderSaveBeanReq
import com.kotlin.ordercenter.data.protocol.order.OrderUpdateReq
import com.kotlin.ordercenter.data.protocol.order.SaveAttachmentRequest
import com.kotlin.ordercenter.data.protocol.order.UpdateAddressRequest
import com.kotlin.ordercenter.data.protocol.order.UploadAttachment
import com.kotlin.ordercenter.data.respository.CartRepository2
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.kotlin.ordercenter.data.respository.OrderRemoteDataSource
import com.kotlin.ordercenter.util.SkuStockChecker
import io.reactivex.rxjava3.core.Observable
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServer
import testing.Wait.await
import service.order.CartServiceImpl
import service.order.OrderServiceImpl

/**
 * Sales jobs J26 (order detail operations and log, editing an order), J29 (logistics) and the
 * cart's stock check, through the sales services against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class SalesJobsTest {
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

    private fun call(method: String, path: String, json: String?): JsonObject {
        val http = URL(base + path).openConnection() as HttpURLConnection
        http.requestMethod = method
        if (::token.isInitialized) http.setRequestProperty("Authorization", "Bearer $token")
        if (json != null) {
            http.doOutput = true
            http.setRequestProperty("Content-Type", "application/json")
            http.outputStream.use { it.write(json.toByteArray()) }
        }
        val env = JsonParser.parseString(http.inputStream.reader().readText()).asJsonObject
        return env.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: env
    }

    /** A call made by another client, straight to the server. */
    private fun post(path: String, json: String) = call("POST", path, json)

    private fun <T : Any> refused(o: Observable<T>): String {
        val error = runCatching { await(o) }.exceptionOrNull()
        return (error as? BaseException)?.msg ?: error?.toString() ?: "not refused"
    }

    private fun stock(goodsId: Long): String =
        post("web/search-srv/v1/search/GetGoods", """{"goodsId":$goodsId}""").get("stock").asString

    /** Goods with one SKU, a unit 瓶, 20 in stock; answers goodsId to skuId. */
    private fun goods(name: String): Pair<Long, Long> {
        val g = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"$name","units":[{"unitName":"瓶","conversionNumber":1}],
            "skus":[{"inventory":{"values":[{"unitRef":"$.units[0]","amount":"20"}]}}]}""")
        return g.get("goodsId").asLong to g.getAsJsonArray("skus")[0].asJsonObject.get("skuId").asLong
    }

    private fun addToCart(goods: Pair<Long, Long>, number: Double, price: String) =
        await(OrderCenterRepository.saveGoodsToCart("sales", GoodsInCartBean(goodsId = goods.first, price = price,
            numbers = listOf(OrderSkuNumber(number, goods.second)), orderType = "sales")))

    private fun ledger() = await(cart.checkout(CheckoutReq())).ledgers!![0].ledgerId

    @Test
    fun j26_orderDetailOperationsAreLoggedAndAnEditReplacesTheOrder() {
        val cola = goods("可乐")
        addToCart(cola, 4.0, "3")
        val ledger = ledger()
        val saved = await(orders.submitOrder(OrderSaveBeanReq(orderAmount = 12.0, stockOut = true, receive = OrderReceive(5.0, ledger))))
        val id = saved.orderId!!
        assertEquals("16", stock(cola.first))

        await(orders.updateOrder(OrderUpdateReq(orderId = id, remark = "加急")))
        await(OrderCenterRepository.updateAddress(UpdateAddressRequest(orderId = id, address = "人民路1号", name = "张三", mobile = "13900000000")))
        await(OrderCenterRepository.saveAttachment(SaveAttachmentRequest(id, listOf(UploadAttachment("http://127.0.0.1/a.png", "a.png")))))
        val attachments = await(OrderCenterRepository.getAttachmentList(id)).attachments
        assertEquals("a.png", attachments.single().filename)
        await(OrderCenterRepository.removeAttachment(attachments.single().attachmentId!!))
        assertTrue(await(OrderCenterRepository.getAttachmentList(id)).attachments.isEmpty())
        assertEquals(listOf("上传附件", "修改收货地址", "修改备注", "开单"),
            await(orders.getOrderOperationLog(id)).logs!!.map { it.doWhat })

        // edit: the order comes back into the cart; submitting it voids the old one and keeps what was paid
        assertEquals("4", await(orders.copyOrder(CommonOrderReq(orderId = id))).goods?.list?.single()?.buyInfo?.number)
        addToCart(cola, 2.0, "3")
        val edited = await(orders.submitOrder(OrderSaveBeanReq(orderAmount = 6.0, stockOut = true)))
        assertEquals("canceled", await(orders.getOrderDetail(id)).orderStatus)
        val now = await(orders.getOrderDetail(edited.orderId!!))
        assertEquals("5.00", now.paidAmount)
        assertEquals("1.00", now.oweAmount)
        assertEquals("18", stock(cola.first))
    }

    @Test
    fun j29_aWaybillNumberIsIdentifiedItsCarrierPickedAndBoundToTheOrder() {
        addToCart(goods("可乐"), 1.0, "3")
        val id = await(orders.submitOrder(OrderSaveBeanReq())).orderId!!
        assertEquals(listOf("顺丰速运"), await(StockRepository.identifyLogistics(IdentifyLogisticsRequest().apply {
            logisticsCode = "SF1234567890123" })).shippers.map { it.shipperName })
        // a plain number fits several carriers: the screen CreateLogisticsActivity opens lets the user pick one
        val shippers = await(StockRepository.identifyLogistics(IdentifyLogisticsRequest().apply { logisticsCode = "7712345678901" })).shippers
        assertEquals(listOf("申通快递", "韵达快递"), shippers.map { it.shipperName })
        val pick = Robolectric.buildActivity(SelectLogisticsCompanyActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SelectLogisticsCompanyActivity::class.java)
                .putExtra(SelectLogisticsCompanyActivity.SHIPPERS_KEY, JsonUtils2.toJson(shippers))
                .putExtra(SelectLogisticsCompanyActivity.SELECT_ID_KEY, "")).setup().visible().get()
        val list = pick.findViewById<RecyclerView>(R.id.rv)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(pick.isFinishing)
        val code = shadowOf(pick).resultIntent.getStringExtra(SelectLogisticsCompanyActivity.SELECT_ID_KEY)!!
        val shipper = shippers.single { it.shipperCode == code }

        await(StockRepository.bindLogisticsCode(BindLogisticsCodeRequest("7712345678901", shipper.shipperCode, shipper.shipperName, id)))
        await(StockRepository.bindLogisticsCode(BindLogisticsCodeRequest("SF1234567890123", "SF", "顺丰速运", id)))
        assertEquals("该物流单号已添加", refused(StockRepository.bindLogisticsCode(BindLogisticsCodeRequest("SF1234567890123", "SF", "顺丰速运", id))))
        val infos = await(StockRepository.getLogisticsInfos(id)).logisticsInfo
        assertEquals(listOf("韵达快递", "顺丰速运"), infos.map { it.shipperName })

        await(StockRepository.unBindLogisticsCode(UnBindLogisticsCodeRequest(infos[0].logisticsInfoId, id)))
        assertEquals(listOf("SF1234567890123"), await(StockRepository.getLogisticsInfos(id)).logisticsInfo.map { it.logisticsCode })
        assertEquals("删除物流", await(orders.getOrderOperationLog(id)).logs!!.first().doWhat)
    }

    @Test
    fun aSkuExceedsItsStockOnlyWithTheStockCheckOn() {
        val low = SkuBean().apply { availableStock = "3" }
        val high = SkuBean().apply { availableStock = "10" }
        AppSettings.cacheEnabled = false
        assertFalse(SkuStockChecker.hasAnySkuExceeded(5.0, listOf(high, low)))
        AppSettings.cacheEnabled = true
        assertTrue(SkuStockChecker.hasAnySkuExceeded(5.0, listOf(high, low)))
        assertFalse(SkuStockChecker.exceedsStock(3.0, 3.0))
        assertTrue(SkuStockChecker.isZeroStock("-2"))
    }
}
