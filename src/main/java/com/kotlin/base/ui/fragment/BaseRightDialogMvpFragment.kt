/*
 * Base for right-side dialog fragments in an MVP setup. On view creation it builds a per-screen
 * Dagger component from the application's component, the host activity and this fragment, then has
 * the subclass inject its presenter. It shows and hides one lazily created loading dialog.
 * Presenter errors pass through an overridable interceptor before falling back to a toast.
 */
package com.kotlin.base.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.base.injection.component.DaggerActivityComponent
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.ui.fragment.dialog.BaseRightDialogFragment
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.widgets.ProgressLoadingDialog
import app.ui2.BaseView
import di.module.ActivityModule
import di.module.LifecycleModule
import javax.inject.Inject

abstract class BaseRightDialogMvpFragment<T : BasePresenter<*>> : BaseRightDialogFragment(), BaseView {


    /*  依赖注入  */
    @Inject
    lateinit var mPresenter: T

    /* Activity注入组件   */
    lateinit var mActivityComponent: ActivityComponent

    /**
     * Stays null until the first showLoading call creates it, and is reused after that.
     */
    protected var mLoadingDialog: ProgressLoadingDialog? = null

    //提供每个Activity的依赖注入
    private fun initActivityInjection(){
        // Requires an attached fragment whose application is a BaseApplication; otherwise the
        // casts throw.
        mActivityComponent = DaggerActivityComponent.builder()
                .appComponent((activity?.application as BaseApplication).appComponent)
                .activityModule(ActivityModule(activity as Activity))
                .lifecycleModule(LifecycleModule(this))
               .build()
    }

    /*  注入  */
    protected abstract fun injectComponent()


    override fun showLoading(cancelable: Boolean, neeDelay: Boolean, method: String?) {
        if (mLoadingDialog == null) {
            // cancelable only takes effect when the dialog is first created; later calls keep the
            // original setting.
            mLoadingDialog =ProgressLoadingDialog.create(activity, cancelable)
        }
        mLoadingDialog?.showWithTag(javaClass.simpleName, neeDelay)
    }


    override fun hideLoading() {

        // Skips dismissal when the host activity is gone or already destroyed.
        if (activity == null || activity!!.isDestroyed) {
            return
        }
        mLoadingDialog?.dismissQuietly()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before injectComponent, because reading the lateinit component earlier throws.
        initActivityInjection()
        injectComponent()
        return super.onCreateView(inflater, container, savedInstanceState)

    }


    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {

    }

    final override fun onError(text: String, path: String, code: Long) {
        // If the interceptor returns true, no toast is shown; empty text also shows nothing.
        val isIntercept = onCommonInterceptorHandleError(text = text, path = path, code = code)
        if (!isIntercept) {
            if(!TextUtils.isEmpty(text))showFragmentToast(text)
        }
    }

    /**
     * @desc 重写该方法后可以统一处理一些错误（比如：提示，页面关闭等）
     */
    protected open fun onCommonInterceptorHandleError(text: String? = null, path: String? = null, code: Long? = null, exception: Throwable? = null): Boolean {
        // The default handles nothing, so errors fall through to the toast.
        return false
    }

    final override fun onError(path: String, exception: Throwable?) {
        try {
            // The return value is ignored here. The error is always logged, and anything thrown
            // while handling it is caught and printed.
            onCommonInterceptorHandleError(path = path, exception = exception)
            LogUtils.log("onError", "path=$path")
            exception?.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hasAuthorization(result: AuthorizationElements?, element: String): Boolean {
        return AuthorizationElements.hasAuthorization(result, element)
    }

}
