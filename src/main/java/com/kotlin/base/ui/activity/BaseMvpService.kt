/*
 * Base service for MVP work built on BaseLifecleService. After super.onCreate, it builds a Dagger
 * ServiceComponent from the application's AppComponent and then calls initView; there is no
 * ARouter injection. Loading and authorization callbacks do nothing. Errors go to an overridable
 * hook, exceptions are logged, and error texts are toasted unless the hook handles them.
 */
package com.kotlin.base.ui.activity

import android.text.TextUtils
import app.ui2.BaseView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.injection.component.ServiceComponent
import com.kotlin.base.injection.component.DaggerServiceComponent
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.utils.LogUtils
import di.module.LifecycleModule
import di.module.ServiceContextModule
import javax.inject.Inject

abstract class BaseMvpService<T : BasePresenter<*>> : BaseLifecleService(), BaseView {

    /**
     * This is never injected here; it stays unset until a subclass injects it after initInjector.
     */
    @Inject lateinit var presenter: T

    lateinit var serviceComponent: ServiceComponent

    private fun initInjector() {
        serviceComponent = DaggerServiceComponent.builder()
                .appComponent((application as BaseApplication).appComponent)
                .serviceContextModule(ServiceContextModule(this))
                .lifecycleModule(LifecycleModule(this))
                .build()
    }

    override fun onCreate() {
        super.onCreate()
        initInjector()
        // initView can rely on serviceComponent already being built.
        initView()
    }

    protected abstract fun initView()

    override fun showLoading(cancelable: Boolean, neeDelay: Boolean,  method: String?) {
    }

    override fun hideLoading() {
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
    }

    final override fun onError(path: String, exception: Throwable?) {
        try {
            onCommonInterceptorHandleError(exception = exception, path = path)
            LogUtils.e("onError", "path=$path")
            exception?.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun onError(text: String, path: String, code: Long) {
        if (!onCommonInterceptorHandleError(text = text, path = path, code = code) && !TextUtils.isEmpty(text)) {
            // The toast is shown through baseContext, not through the service itself.
            baseContext.showContextToast(text)
        }
    }

    protected open fun onCommonInterceptorHandleError(text: String? = null,
                                                      path: String? = null, code: Long? = null,
                                                      exception: Throwable? = null): Boolean {
        // An override that returns true stops the text toast in onError; the base version handles
        // nothing.
        return false
    }
}
