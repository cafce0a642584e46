/*
 * Checks how responses are unwrapped in Rx chains. Each BaseResp is pushed through flatMap with
 * BaseFunc or BooleanFunc, and the resulting TestObserver is asserted on. The first test pins
 * which status codes emit data and which fail with a BaseException carrying the status and
 * message. The second subscribes to Bus and feeds the global codes through unwrap. It drains the
 * main looper before counting the logout and account-expired events.
 */
package com.kotlin.base.rx

import android.os.Looper
import com.kotlin.base.data.bus.AccountExpiredEvent
import com.kotlin.base.data.bus.LoginOutEvent
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.rx.bus.Bus
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseFuncTest {

    /**
     * Wraps one response in a single-item Observable, runs it through BaseFunc and returns the
     * TestObserver, so the caller can assert the value or the error directly.
     */
    private fun <T : Any> unwrap(resp: BaseResp<T>) = Observable.just(resp).flatMap(BaseFunc<T>()).test()

    @Test
    fun successCodesEmitDataOthersFailWithCodeAndDetail() {
        unwrap(BaseResp(200, "", "ok")).assertValue("ok")
        unwrap(BaseResp(299, "warn", 7)).assertValue(7)
        // 300 is just past the 200..299 success band, so it fails. The status is compared as a
        // Long (300L).
        unwrap(BaseResp(300, "bad", "x")).assertError { it is BaseException && it.status == 300L && it.msg == "bad" }
        // 199 is just below the band and fails the same way.
        unwrap(BaseResp(199, "low", "x")).assertError { it is BaseException && it.status == 199L }
        // the sale-limit code shows its own dialog, so the error carries no text
        unwrap(BaseResp(111002801, "limit", "x")).assertError { it is BaseException && it.msg == "" }
        // 200..299 are "true" for BooleanFunc, as for BaseFunc
        Observable.just(BaseResp(299, "", "")).flatMap(BooleanFunc<String>()).test().assertValue(true)
        // The message text does not turn a success code into false; only the code decides here.
        Observable.just(BaseResp(200, "no", "")).flatMap(BooleanFunc<String>()).test().assertValue(true)
    }

    @Test
    fun globalCodesPostLogoutAndAccountExpiredEvents() {
        val events = mutableListOf<Any>()
        // Both subscriptions feed one list, so the total count and the order can be checked
        // together.
        val d1 = Bus.observe<LoginOutEvent>().subscribe { events.add(it) }
        val d2 = Bus.observe<AccountExpiredEvent>().subscribe { events.add(it) }
        unwrap(BaseResp(100001007, "logged out", "x"))
        // Three distinct codes, each expected to post one AccountExpiredEvent.
        listOf(100003002L, 101006006L, 100005003L).forEach { unwrap(BaseResp(it, "expired", "x")) }
        // 500 is neither a success nor a global code, so it posts nothing. The expected total of 4
        // is one logout plus three expirations.
        unwrap(BaseResp(500, "other", "x"))
        // Drains the main looper before disposing, so anything posted to it has been delivered to
        // the subscribers.
        shadowOf(Looper.getMainLooper()).idle()
        d1.dispose(); d2.dispose()
        assertEquals(4, events.size)
        assertTrue(events[0] is LoginOutEvent)
        assertEquals(3, events.count { it is AccountExpiredEvent })
    }
}
