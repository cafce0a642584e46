/*
 * Base dialog fragment for the MVP views. onCreateView builds a Dagger ActivityComponent from the
 * application's appComponent and the host activity, then the subclass's injectComponent fills
 * mPresenter before the view exists. Loading is shown through one ProgressLoadingDialog, made
 * lazily and reused. Both onError overloads first call onCommonInterceptorHandleError, which
 * subclasses override to take over errors.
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
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.widgets.ProgressLoadingDialog
import javax.inject.Inject
import app.ui2.BaseView
import di.module.ActivityModule
import di.module.LifecycleModule

/**
 * Description:   BaseDialogMvpFragment
 *
 */
@Suppress("unused")
abstract class BaseDialogMvpFragment<T : BasePresenter<*>> : BaseDialogFragment(), BaseView {

    /**
     * Built on the first showLoading call and kept for later calls.
     */
    protected var mLoadingDialog: ProgressLoadingDialog? = null

    /**
     * Assigned in onCreateView, so it can't be read earlier.
     */
    lateinit var mActivityComponent: ActivityComponent
    @Inject
    lateinit var mPresenter: T

    private fun initActivityInjection() {
        // Needs an attached activity whose application is a BaseApplication; otherwise the cast
        // throws.
        mActivityComponent = DaggerActivityComponent.builder()
                .appComponent((activity?.application as BaseApplication).appComponent)
                .activityModule(ActivityModule(activity as Activity))
                .lifecycleModule(LifecycleModule(this))
                .build()
    }

    override fun hideLoading() {
        // Skips the dismiss when the fragment is detached or the host is destroyed.
        if (activity != null && !(activity!!.isDestroyed)) {
            mLoadingDialog?.dismissQuietly()
        }
    }

    protected abstract fun injectComponent()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initActivityInjection()
        // Runs after initActivityInjection, since subclasses inject through mActivityComponent.
        injectComponent()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * 请求出现错误时的处理
     *
     */
    final override fun onError(text: String, path: String, code: Long) {
        // A true return consumes the error; otherwise a non-empty text is toasted, and an empty
        // text shows nothing.
        if (!onCommonInterceptorHandleError(text, path, code)) {
            if (!TextUtils.isEmpty(text)) {
                showFragmentToast(text)
            }
        }
    }

    override fun showLoading(cancelable: Boolean, neeDelay: Boolean, method: String?) {
        if (mLoadingDialog == null) {
            // cancelable only counts on creation; later calls reuse the first dialog whatever they
            // pass.
            mLoadingDialog = ProgressLoadingDialog.create(activity, cancelable)
        }
        // The fragment's runtime class name is the tag.
        mLoadingDialog?.showWithTag(javaClass.simpleName, neeDelay)
    }

    final override fun onError(path: String, exception: Throwable?) {
        try {
            // The hook's return value is ignored here, and anything it throws is caught and
            // printed.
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

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {

    }

    /**
     * By default no error is handled, so onError falls back to its toast.
     */
    protected open fun onCommonInterceptorHandleError(text: String? = null, path: String? = null, code: Long? = null, exception: Throwable? = null): Boolean = false
}
