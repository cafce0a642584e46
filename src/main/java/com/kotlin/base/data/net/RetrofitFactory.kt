/*
 * Lazily creates one factory per process, which builds two Retrofit instances on the current
 * gateway: a 20-second one for create and a 120-second one for createLongTimeOut. One interceptor,
 * shared by both, reads the volatile token on every request. As a result, updateAccessToken
 * affects later requests without rebuilding anything.
 */
package com.kotlin.base.data.net

import com.kotlin.base.common.BaseConstant
import com.kotlin.base.utils.AppPrefsUtils
import java.util.concurrent.TimeUnit
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit工厂：网关地址(BaseConstant.gatewayUrl)为baseUrl，passport/mobile 接口以 @Url 传完整地址；
 * 每个请求带 Authorization: Bearer <token>（token 取自 prefs，登录/切换门店后 updateAccessToken 重新读取）。
 */
class RetrofitFactory private constructor() {

    companion object {
        /**
         * JvmName keeps the property getter from clashing with the getInstance function on the
         * JVM.
         */
        @get:JvmName("instance")
        val instance: RetrofitFactory by lazy { RetrofitFactory() }

        fun getInstance(): RetrofitFactory = instance
    }

    /**
     * The field is volatile because OkHttp threads read it while updateAccessToken writes it from
     * another thread.
     */
    @Volatile
    private var accessToken: String = AppPrefsUtils.getString(BaseConstant.TOKEN_KEY)

    private val authInterceptor = Interceptor { chain ->
        val builder = chain.request().newBuilder()
        if (accessToken.isNotEmpty()) {
            // header replaces any Authorization header already on the request instead of adding a
            // second one.
            builder.header("Authorization", "Bearer $accessToken")
        }
        chain.proceed(builder.build())
    }

    private var baseUrl: String = ""
    private lateinit var retrofit: Retrofit
    private lateinit var longRetrofit: Retrofit

    private fun build(timeoutSeconds: Long, listener: EventListener.Factory): Retrofit {
        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .eventListenerFactory(listener)
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .build()
        // Retrofit throws IllegalArgumentException when the gateway URL has a path that does not
        // end in a slash.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
    }

    /** The gateway can be switched at run time (host setting), so the clients follow BaseConstant.gatewayUrl. */
    @Synchronized
    private fun retrofit(long: Boolean): Retrofit {
        // The method is synchronized so both clients switch together. Services created earlier
        // keep their old Retrofit and therefore the old gateway.
        if (baseUrl != BaseConstant.gatewayUrl) {
            baseUrl = BaseConstant.gatewayUrl
            retrofit = build(20, OkHttpEventListener.FACTORY)
            longRetrofit = build(120, OkHttpLongEventListener.FACTORY)
        }
        return if (long) longRetrofit else retrofit
    }

    fun <T> create(service: Class<T>): T = retrofit(false).create(service)

    /** 耗时接口（导出、批量操作）用长超时 */
    fun <T> createLongTimeOut(service: Class<T>): T = retrofit(true).create(service)

    /** 登录、退出或切换门店后从 prefs 重新读取 token */
    fun updateAccessToken(switcherToken: Boolean = false) {
        accessToken = AppPrefsUtils.getString(BaseConstant.TOKEN_KEY)
    }
}
