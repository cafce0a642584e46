package com.kotlin.base.presenter

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import app.ui2.BaseView
import com.kotlin.base.utils.NetworkUtils
import javax.inject.Inject

open class BasePresenter<T : BaseView> {
    /**
     * Must be assigned before any presenter method runs, or lateinit access throws.
     */
    lateinit var mView: T

    /** The view under the names the presenters and screens use. */
    val view: T get() = mView

    fun setView(view: T) {
        mView = view
    }

    @Inject
    lateinit var lifecycleProvider: LifecycleOwner

    @Inject
    lateinit var context: Context

    /** 检查网络 */
    fun checkNetwork(): Boolean {
        if (NetworkUtils.isNetworkAvailable(context)) {
            return true
        }

        /** 默认提示 */
        if (isMainThread()) {
            mView.onErrorDefault("网络不可用")
        }

        return false
    }

    /** Whether the network is up, without telling the view (checkNetwork tells it). */
    val isNetwork: Boolean get() = NetworkUtils.isNetworkAvailable(context)

    /** 是否运行在主线程 */
    fun isMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()
}
