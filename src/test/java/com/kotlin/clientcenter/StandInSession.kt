package com.kotlin.clientcenter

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
        AppPrefsUtils.putString2(BaseConstant.TOKEN_KEY, login.asJsonObject["data"].asJsonObject["token"].asString)
        RetrofitFactory.instance.updateAccessToken()
    }

    /** The first item of a stream the app observes (or its error, thrown): the shared [Wait.await]. */
    fun <T : Any> Observable<T>.await(): T = Wait.run { this@await.await() }
}
