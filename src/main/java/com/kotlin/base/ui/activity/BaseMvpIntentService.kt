/*
 * Base IntentService for MVP work. onCreate first runs the lifecycle-dispatching super, then
 * builds a Dagger ServiceComponent from the application's AppComponent, calls the subclass's
 * initView, and runs ARouter injection. It implements BaseView with loading and authorization
 * callbacks that do nothing. Exceptions are logged, and error texts are toasted unless the
 * interceptor hook handles them. Subclasses can refresh a shared upload configuration from an
 * UploadTokenResult.
 */
package com.kotlin.base.ui.activity

import android.text.TextUtils
import app.ui2.BaseView
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.upload.UploadTokenConfig
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.injection.component.ServiceComponent
import com.kotlin.base.injection.component.DaggerServiceComponent
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.utils.LogUtils
import di.module.LifecycleModule
import di.module.ServiceContextModule
import javax.inject.Inject

/**
 * The fixed name becomes the worker thread name of the IntentService for every subclass.
 */
abstract class BaseMvpIntentService<T : BasePresenter<*>> : BaseLifecleIntentService("BaseMvpIntentService"),
        BaseView {

    /**
     * Nothing in this class injects it, so a subclass must inject it after initInjector before
     * using it.
     */
    @Inject lateinit var presenter: T

    lateinit var serviceComponent: ServiceComponent

    /** 公共的上传配置 */
    protected var uploadTokenConfig = UploadTokenConfig()

    /** 更新上传配置 */
    protected open fun updateUploadToken(result: UploadTokenResult) {
        // The result is handed to the current config's updateConfig, and the field itself is not
        // reassigned.
        uploadTokenConfig.updateConfig(result)
    }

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
        // initView runs after serviceComponent is built, so it can use it, but before ARouter
        // injection, so ARouter-injected fields are not yet set there.
        initView()
        ARouter.getInstance().inject(this)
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
            // Unlike the activity, no toast is shown here: the hook's result is ignored, the path
            // is logged, and the stack trace is printed.
            onCommonInterceptorHandleError(exception = exception, path = path)
            LogUtils.e("onError", "path=$path")
            exception?.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun onError(text: String, path: String, code: Long) {
        // There is no error-code exclusion here, so any non-empty text the hook does not claim is
        // toasted.
        if (!onCommonInterceptorHandleError(text = text, path = path, code = code) && !TextUtils.isEmpty(text)) {
            showContextToast(text)
        }
    }

    protected open fun onCommonInterceptorHandleError(text: String? = null,
                                                      path: String? = null, code: Long? = null,
                                                      exception: Throwable? = null): Boolean {
        // Returning true from an override suppresses the toast in the text variant of onError.
        return false
    }
}
