/*
 * Base activity for MVP screens. Before super.onCreate, it builds a Dagger ActivityComponent from
 * the application's AppComponent, lets the subclass inject its presenter from that component, and
 * runs ARouter injection. It implements BaseView's error callbacks by showing toasts and passing
 * errors to an overridable interceptor hook. It also offers helpers for authorization checks, for
 * finishing after a toast, and for confirm dialogs whose style follows the global order type.
 */
package com.kotlin.base.ui.activity

import android.os.Bundle
import android.text.TextUtils
import app.ui2.BaseView
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.showActivityToast
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.base.injection.component.DaggerActivityComponent
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RedTipDialog
import di.module.ActivityModule
import di.module.LifecycleModule
import java.net.SocketTimeoutException
import javax.inject.Inject

/**
 * 描述:  MVP的Activity的基类
 */
abstract class BaseMvpActivity<T : BasePresenter<*>> : BaseActivity(), BaseView {

    /**
     * Stays unset until injectComponent runs in onCreate, and reading a lateinit property before
     * then throws.
     */
    @Inject lateinit var presenter: T

    lateinit var activityComponent: ActivityComponent

    private fun initActivityComponent() {
        // The cast requires the Application class to be BaseApplication or a subclass, otherwise
        // it throws ClassCastException.
        activityComponent = DaggerActivityComponent.builder()
                .appComponent((application as BaseApplication).appComponent)
                .activityModule(ActivityModule(this))
                .lifecycleModule(LifecycleModule(this))
                .build()
    }

    /**
     * One duration drives both the toast and the delayed finish, so with the default of 1500 the
     * activity closes once that delay has passed; with finish false only the toast is shown.
     */
    fun handleNoAuthorization(text: String, duration: Long = 1500, finish: Boolean = true) {
        showActivityToast(text, duration)
        if (finish)
            postDelayedTask(duration) {
                finish()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The component is built first so injectComponent can inject from it; both, plus ARouter
        // injection, run before super.onCreate.
        initActivityComponent()
        injectComponent()
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }

    protected abstract fun injectComponent()

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
    }

    /**
     * A timeout gets only a retry toast and skips the hook. Any other failure gets a generic toast
     * and goes to the hook, whose return value is ignored here. Anything thrown while handling is
     * caught and printed.
     */
    final override fun onError(path: String, exception: Throwable?) {
        try {
            if (exception is SocketTimeoutException) {
                showContextToast("请求超时，请重试")
            } else {
                showContextToast("请求出错，请稍后重试")
                onCommonInterceptorHandleError(exception = exception, path = path)
            }
            exception?.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun onError(text: String, path: String, code: Long) {
        // A text toast appears only when the hook returns false and the text is non-empty. For
        // example, with the default hook, a non-empty message with code 1 is shown, while an empty
        // message is never shown.
        if (!onCommonInterceptorHandleError(text = text, path = path, code = code)
                && !TextUtils.isEmpty(text)) {
            //拦截的网络异常不需要再次重新提示用户
            if (code != 110001464L)// 该错误码不提示
                showContextToast(text)
        }
    }

    /** 通用的拦截错误处理 */
    protected open fun onCommonInterceptorHandleError(text: String? = null,
                                                      path: String? = null, code: Long? = null,
                                                      exception: Throwable? = null): Boolean {
        // Subclasses return true when they have handled the error themselves, which suppresses the
        // text toast in onError; the base version claims nothing.
        return false
    }

    /**
     * Delegates to AuthorizationElements.hasAuthorization, passing a null result through
     * unchanged.
     */
    fun checkAuthorization(result: AuthorizationElements?, element: String): Boolean = AuthorizationElements.hasAuthorization(result, element)

    fun showErrorDialog(content: String, method: () -> Unit = {}) {
        // The red dialog is used when orderType equals the sales order key. In both
        // dialogs, confirm dismisses and then runs method; cancel only dismisses.
        when (BaseConstant.orderType == OrderType.sales.key) {
            true -> RedTipDialog.create(this, content, null, object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, inputText: String?) {
                    dailog.dismiss()
                    // method is non-nullable and defaults to an empty lambda, so this always runs
                    // it after dismissal.
                    method?.invoke()
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }
            }, true).show()

            else -> InputTipDialog.create(this, content, callBack = object : InputTipDialog.InputTipListener {
                override fun onConfirm(dailog: InputTipDialog, inputText: String?) {
                    dailog.dismiss()
                    method?.invoke()
                }

                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                }
            }).show()
        }
    }
}
