/*
 * Starts a JDK HttpServer on a free loopback port. It records each request's path and
 * Authorization header and answers with a fixed success body. BaseConstant.gatewayUrl is pointed
 * at it. The test checks three things: RetrofitFactory clients call the gateway, they send the
 * stored token as a Bearer header after updateAccessToken, and they drop the header once the token
 * is empty. The same api object is reused, so the header is decided per request, not when the
 * client is created.
 */
package com.kotlin.base.data.net

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BaseResp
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

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class RetrofitFactoryTest {

    interface PingApi {
        @GET("web/test-srv/v0/ping")
        fun ping(): Observable<BaseResp<String>>
    }

    private val seen = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free port; backlog 0 takes the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            seen.add(ex.requestURI.path + " " + ex.requestHeaders.getFirst("Authorization"))
            // BaseFunc must unwrap this body to "pong" for the first assertion to pass.
            val bytes = """{"code":200,"detail":"","data":"pong"}""".toByteArray()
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
        AppPrefsUtils.putString(BaseConstant.TOKEN_KEY, "tok-1")
        // The stored token takes effect only after updateAccessToken is called.
        RetrofitFactory.instance.updateAccessToken()

        val api = RetrofitFactory.instance.create(PingApi::class.java)
        assertEquals("pong", api.ping().flatMap(BaseFunc()).blockingFirst())
        // The record string is the path, a space, then the header value.
        assertEquals("/web/test-srv/v0/ping Bearer tok-1", seen[0])

        // after logout the same client sends no token
        AppPrefsUtils.putString(BaseConstant.TOKEN_KEY, "")
        RetrofitFactory.getInstance().updateAccessToken()
        api.ping().flatMap(BaseFunc()).blockingFirst()
        // getFirst returns null for a missing header, so the record ends in "null".
        assertEquals("/web/test-srv/v0/ping null", seen[1])
    }
}
