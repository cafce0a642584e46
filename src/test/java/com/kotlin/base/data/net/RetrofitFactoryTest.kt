package com.kotlin.base.data.net

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseFunc
import com.kotlin.base.utils.AppPrefsUtils
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.core.Observable
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.http.GET
import retrofit2.http.Url

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class RetrofitFactoryTest {

    interface PingApi {
        @GET("web/test-srv/v0/ping")
        fun ping(): Observable<BaseResp<String>>

        @GET
        fun byUrl(@Url url: String): Observable<BaseResp<String>>
    }

    private val seen = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            seen.add(ex.requestURI.path + " " + ex.requestHeaders.getFirst("Authorization"))
            val body = if (ex.requestURI.path.endsWith("ping")) """{"code":200,"detail":"","data":"pong"}"""
            else """{"code":100001007,"detail":"login again","data":null}"""
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun requestsGoToTheGatewayWithTheStoredToken() {
        val base = "http://127.0.0.1:${server.address.port}/"
        BaseConstant.gatewayUrl = base
        AppPrefsUtils.putString2(BaseConstant.TOKEN_KEY, "tok-1")
        RetrofitFactory.instance.updateAccessToken()

        val api = RetrofitFactory.instance.create(PingApi::class.java)
        assertEquals("pong", api.ping().flatMap(BaseFunc()).blockingFirst())
        assertEquals("/web/test-srv/v0/ping Bearer tok-1", seen[0])

        // a full URL (passport host) goes through the same client; after logout there is no header
        AppPrefsUtils.putString2(BaseConstant.TOKEN_KEY, "")
        RetrofitFactory.getInstance().updateAccessToken()
        api.byUrl(base + "v0/logout").flatMap(BaseFunc()).test().await()
            .assertError { it is BaseException && it.status == 100001007L }
        assertEquals("/v0/logout null", seen[1])
    }
}
