package com.kotlin.usercenter.service

import android.os.Looper
import app.api3.AccountApi
import app.service.impl2.UserServiceImpl
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.rx.BaseException
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.data.respository.LoginRepository2
import com.kotlin.usercenter.utils.UserLoginHelper
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** Logs in through the app's LoginService (UserServiceImpl, LoginRepository2, RetrofitFactory) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class LoginServiceTest {

    /** The answer arrives on the main looper (applySchedulers), so the looper runs while waiting. */
    private fun <T : Any> await(o: Observable<T>): Result<T> {
        var result: Result<T>? = null
        o.subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
        val end = System.currentTimeMillis() + 10000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result ?: Result.failure(AssertionError("no answer"))
    }

    @Test
    fun logsInWithTheSmsCodeAndReadsTheAccount() {
        // one server per sandbox: LoginService keeps the passport URL it first saw
        val url = StubServer.get()?.baseUrl() ?: "http://127.0.0.1:${StubServer.start(0)}/"
        BaseConstant.gatewayUrl = url
        BaseConstant.passportUrl = url
        BaseConstant.mobileUrl = url
        val service: LoginService = UserServiceImpl().apply { repository = LoginRepository2() }
        val phone = "13800000000"

        await(service.loginByPhone(LoginService.loginSendCode, LoginReq(phone, null, null, "yxt"))).getOrThrow()
        val code = StubServer.get().lastSmsCode(phone)
        val wrong = await(service.loginByPhone(LoginService.loginCheckCode, LoginReq(phone, if (code == "0000") "1111" else "0000", null, "yxt")))
        assertEquals(100003001L, (wrong.exceptionOrNull() as BaseException).status)

        val info = await(service.loginByPhone(LoginService.loginCheckCode, LoginReq(phone, code, null, "yxt"))).getOrThrow()
        assertEquals("1", info.type)
        UserLoginHelper.saveLoginInfo(info)
        val account = RetrofitFactory.instance.create(AccountApi::class.java).getAccountInfo().blockingFirst()
        assertEquals(200L, account.code)
        assertTrue(account.data.menu!!.contains("sell"))
    }
}
