package com.kotlin.clientcenter

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.utils.AppPrefsUtils
import io.reactivex.rxjava3.core.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import server.StubServer
import testing.Wait
import java.net.HttpURLConnection
import java.net.URL

/** Starts the stand-in server, logs the first-run account in and points the app's gateway at it. */
object StandInSession {

    /** One port for all tests of the JVM: ElriTorRepository keeps the Retrofit proxies it first made. */
    private var port = 0

    fun start() {
        port = StubServer.start(port)
        val base = StubServer.get().baseUrl()
        BaseConstant.gatewayUrl = base
        val http = OkHttpClient()
        fun post(path: String, json: String) = http.newCall(Request.Builder().url(base + path)
            .post(json.toRequestBody("application/json".toMediaType())).build()).execute().body!!.string()
        val phone = "13800000000"
        post("v0/login/sendCode", """{"user":"$phone"}""")
        val code = StubServer.get().lastSmsCode(phone)
        val login = JsonParser.parseString(post("v0/login/checkCode", """{"user":"$phone","code":"$code"}"""))
        AppPrefsUtils.putString(BaseConstant.TOKEN_KEY, login.asJsonObject["data"].asJsonObject["token"].asString)
        RetrofitFactory.instance.updateAccessToken()
    }

    /** The first item of a stream the app observes (or its error, thrown): the shared [Wait.await]. */
    fun <T : Any> Observable<T>.await(): T = Wait.run { this@await.await() }
    /** A call made by another device of the store (the sales counter), straight to the server: its data. */
    fun post(path: String, json: String): JsonElement = JsonParser.parseString(
        (URL(StubServer.get().baseUrl() + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer " + AppPrefsUtils.getString(BaseConstant.TOKEN_KEY))
            outputStream.use { it.write(json.toByteArray()) }
            inputStream.reader().readText()
        }).asJsonObject["data"]

    /** What the server answers to a GET of another device of the store: its data. */
    fun get(path: String): JsonElement = JsonParser.parseString(
        (URL(StubServer.get().baseUrl() + path).openConnection() as HttpURLConnection).run {
            setRequestProperty("Authorization", "Bearer " + AppPrefsUtils.getString(BaseConstant.TOKEN_KEY))
            inputStream.reader().readText()
        }).asJsonObject["data"]

    /** A sales order of the client for [amount] yuan, [paid] of it paid at the counter: its id. */
    fun order(clientId: Long, amount: String, paid: String): Long {
        val ledgerId = post("web/finance-srv/v0/ledger/listByCompanyId", "{}").asJsonArray[0].asJsonObject["ledgerId"].asLong
        val goods = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"米${System.nanoTime()}","units":[{"unitName":"袋","conversionNumber":1}]}""")
            .asJsonObject
        val skuId = goods.getAsJsonArray("skus")[0].asJsonObject["skuId"].asLong
        post("web/order-srv/v1/Cart/SwitchClient", """{"businessId":$clientId}""")
        post("web/order-srv/v3/Cart/SaveGoods", """{"goodsId":${goods["goodsId"].asLong},"price":"$amount",
            "numbers":[{"number":1,"skuId":$skuId}],"orderType":"sales"}""")
        return post("web/order-srv/v1/Order/Submit", """{"orderAmount":$amount,"useBalance":false,
            "receive":{"amount":$paid,"ledgerId":$ledgerId}}""").asJsonObject["orderId"].asLong
    }
}
