/*
 * Base fragment for MVP screens. onCreateView builds an ActivityComponent from the application's
 * AppComponent and this fragment's activity and lifecycle. It then calls the subclass's
 * injectComponent, which must fill mPresenter. Loading and error display go through the BaseView
 * methods. Network errors pass first through onCommonInterceptorHandleError, which subclasses can
 * override to handle an error themselves. showErrorDialog picks a red or an input-tip dialog
 * depending on the current order type.
 */
package com.kotlin.base.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.BaseView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.base.injection.component.DaggerActivityComponent
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.ProgressLoadingDialog
import com.kotlin.base.widgets.RedTipDialog
import di.module.ActivityModule
import di.module.LifecycleModule
import javax.inject.Inject

/**
 * MVP 的 Fragment 基类：建好 ActivityComponent 后由子类 injectComponent() 注入 mPresenter
 */
abstract class BaseMvpFragment<T : BasePresenter<*>> : BaseFragment(), BaseView {

    companion object {
        /** showErrorDialog 的默认样式 */
        const val defaultDialogStyle = 0
    }

    /**
     * Created on the first showLoading call and then kept, so later calls reuse the same dialog.
     */
    protected var mLoadingDialog: ProgressLoadingDialog? = null

    lateinit var mActivityComponent: ActivityComponent

    /**
     * Set only by the subclass's injectComponent; using it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mPresenter: T

    protected abstract fun injectComponent()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requires an attached fragment whose application is a BaseApplication; otherwise the cast
        // throws.
        mActivityComponent = DaggerActivityComponent.builder()
            .appComponent((activity?.application as BaseApplication).appComponent)
            .activityModule(ActivityModule(activity as Activity))
            .lifecycleModule(LifecycleModule(this))
            .build()
        // The component must exist before injection, which is why injectComponent runs after it is
        // built.
        injectComponent()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun showLoading(cancelable: Boolean, neeDelay: Boolean, method: String?) {
        if (mLoadingDialog == null) {
            mLoadingDialog = ProgressLoadingDialog.create(activity, cancelable)
        }
        // The tag is the subclass's simple name, passed along with the delay flag.
        mLoadingDialog?.showWithTag(javaClass.simpleName, neeDelay)
    }

    override fun hideLoading() {
        // Skips dismissing while the activity is gone or destroyed; the dialog reference is kept.
        if (activity != null && !requireActivity().isDestroyed) {
            mLoadingDialog?.dismissQuietly()
        }
    }

    override fun onError(text: String, path: String, code: Long) {
        // A toast appears only when the interceptor did not handle the error and the text is not
        // empty.
        if (!onCommonInterceptorHandleError(text, path, code) && !TextUtils.isEmpty(text)) {
            showFragmentToast(text)
        }
    }

    override fun onError(path: String, exception: Throwable?) {
        // Only the interceptor sees exception errors; its result is ignored and no toast is shown.
        onCommonInterceptorHandleError(path = path, exception = exception)
        exception?.printStackTrace()
    }

    /**
     * Empty by default; subclasses that request authorization elements override it.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
    }

    fun hasAuthorization(result: AuthorizationElements?, element: String): Boolean =
        AuthorizationElements.hasAuthorization(result, element)

    /**
     * 错误提示对话框：默认样式下销售单据用红色对话框，其余用蓝色对话框。btnStyle 同对话框（1 只留确认，2 只留取消），
     * okTitle 是留下的那个按钮的文字。确认先关闭再执行 method，取消只关闭
     */
    fun showErrorDialog(content: String, btnStyle: Int = 3, okTitle: String? = null, style: Int = defaultDialogStyle, method: () -> Unit = {}) {
        // With btnStyle 2, okTitle labels the cancel button and the confirm text stays null; with
        // any other style okTitle labels the confirm button.
        val confirmText = if (btnStyle == 2) null else okTitle
        val cancelText = if (btnStyle == 2) okTitle else null
        // The red dialog is used only for the default style while the current order type is sales.
        if (style == defaultDialogStyle && BaseConstant.orderType == OrderType.sales.key) {
            RedTipDialog.create(activity, content, null, object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    dailog.dismiss()
                    method()
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }
            }, true, btnStyle = btnStyle, confirmString = confirmText, cancelString = cancelText).show()
        } else {
            InputTipDialog.create(activity, content, callBack = object : InputTipDialog.InputTipListener {
                override fun onConfirm(dailog: InputTipDialog, text: String?) {
                    dailog.dismiss()
                    method()
                }

                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                }
            }, confirmString = confirmText, cancelString = cancelText, btnStyle = btnStyle).show()
        }
    }

    /**
     * Returns false by default, so every error falls through to the generic handling above.
     */
    protected open fun onCommonInterceptorHandleError(text: String? = null, path: String? = null, code: Long? = null, exception: Throwable? = null): Boolean = false
}
