/*
 * Unwraps a BaseResp in an RxJava chain. A code from 200 to 299 emits the data, and any other code
 * becomes a BaseException error. For a failing code, a global reaction (bus event, dialog or
 * toast) is also queued on the main thread as a side effect. The subscriber still gets the error
 * in every case.
 */
package com.kotlin.base.rx

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.AccountExpiredEvent
import com.kotlin.base.data.bus.GlobalEventType
import com.kotlin.base.data.bus.GlobalTipEvent
import com.kotlin.base.data.bus.LoginOutEvent
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.utils.HttpErrorCode
import com.kotlin.base.rx.bus.Bus
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Function函数是RxJava 里的的语法糖，主要功能是过滤掉BaseResp，直接返回数据
 */
class BaseFunc<T : Any> : Function<BaseResp<T>, Observable<T>> {

    /** 根据错误码分发全局事件 */
    private fun handleSystemError(systemException: SystemException) {
        // Each listed code picks one reaction. Unlisted codes and those marked 不处理 do nothing
        // here, but they still reach the subscriber as errors.
        when (systemException.code?.toLong()) {
            100001007L -> {
                Bus.post(LoginOutEvent())
            }

            100003002L,
            101006006L,
            100005003L -> {
                Bus.post(AccountExpiredEvent())
            }

            112101071L -> {
                // 不处理
            }

            111001416L -> {
                // The dialog text depends on whether BaseConstant.orderType equals
                // OrderType.sales.key.
                val tip = if (BaseConstant.orderType == OrderType.sales.key)
                    "这里不支持同时输入正数和负数，如果你需要实现这样的操作，请输入正数后使用同品下单再输入负数"
                else
                    "同一单据商品只能全部正数，或负数\n不能同时有正数和负数。"
                Bus.post(GlobalTipEvent(type = GlobalEventType.DIALOG, data = tip))
            }

            101002004L -> {
                BaseApplication.context
                    .showStoreToast(systemException.detail)
            }

            100002003L,
            100002004L -> {
                // 不处理
            }

            // Shows the server detail as a dialog that closes on an outside tap.
            HttpErrorCode.ERROR_CODE_SALE_LIMIT -> {
                Bus.post(
                    GlobalTipEvent(
                        type = GlobalEventType.DIALOG,
                        data = systemException.detail,
                        canceledOnTouchOutside = true
                    )
                )
            }
        }
    }

    private fun interceptSystemError(result: BaseResp<T>) {
        try {
            // Same bounds as apply: 199 or 300 is dispatched, while 200..299 is not.
            if (result.code > 299L || result.code < 200L) {
                val systemException = SystemException(code = result.code, detail = result.detail)
                // The handlers post bus events and show a toast, so they are queued to
                // Dispatchers.Main. Apply returns the error without waiting for them.
                GlobalScope.launch(Dispatchers.Main) {
                    handleSystemError(systemException)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun apply(t: BaseResp<T>): Observable<T> {
        // For these two codes, handleSystemError shows its own dialog, and the BaseException gets
        // an empty message instead of t.detail.
        val interceptResult =
            t.code == 111001416L ||
                    t.code == HttpErrorCode.ERROR_CODE_SALE_LIMIT

        val errorMsg = if (interceptResult) "" else t.detail

        // Example: 200 or 299 emits data; 199 or 300 is intercepted and errors.
        if (t.code > 299L || t.code < 200L) {
            // 部分错误需要拦截 但是流还是走 Observable.error 后续处理
            interceptSystemError(t)
            return Observable.error(BaseException(t.code, errorMsg))
        }

        return Observable.just(t.data)
    }
}
