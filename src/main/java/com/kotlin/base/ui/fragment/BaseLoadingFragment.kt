/*
 * Gives BaseFragment one reusable progress dialog, created on the first showLoading and tagged
 * with the subclass name. It is dismissed by hideLoading while the activity lives, and always in
 * onStop.
 */
package com.kotlin.base.ui.fragment

import com.kotlin.base.widgets.ProgressLoadingDialog

abstract class BaseLoadingFragment : BaseFragment() {
    private var loadingDialog: ProgressLoadingDialog? = null

    /**
     * 显示加载对话框
     * @param cancelable 是否可取消
     */
    fun showLoading(cancelable: Boolean = true) {
        // cancelable only applies on creation: showLoading(false) followed by showLoading(true)
        // reuses the dialog that cannot be cancelled.
        if (loadingDialog == null) {
            loadingDialog = ProgressLoadingDialog.create(activity, cancelable)
        }
        loadingDialog?.apply {
            showWithTag(this@BaseLoadingFragment.javaClass.simpleName)
        }
    }

    /**
     * 隐藏加载对话框
     */
    fun hideLoading() {
        // Skips dismissal once the activity is destroyed or gone.
        if (activity != null && !activity!!.isDestroyed) {
            loadingDialog?.dismissQuietly()
        }
    }

    override fun onStop() {
        loadingDialog?.dismissIfAlive()
        super.onStop()
    }

    /**
     * Passing null makes the next showLoading create a new dialog.
     */
    protected fun setMLoadingDialog(loadingDialog: ProgressLoadingDialog?) {
        this.loadingDialog = loadingDialog
    }

    protected fun getMLoadingDialog(): ProgressLoadingDialog? {
        return loadingDialog
    }
}
