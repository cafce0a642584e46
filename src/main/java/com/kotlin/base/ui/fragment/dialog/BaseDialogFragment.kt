package com.kotlin.base.ui.fragment.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment

/**
 * 对话框 Fragment 基类：setLayoutId() 的布局作为内容，视图建好后依次 initViews / initData / initView / setListener / initImmersionBar / loadAsyncData
 */
abstract class BaseDialogFragment : DialogFragment() {

    protected var mRootView: View? = null

    /** 对话框的 Window，对话框创建后（onStart 起）才有值 */
    protected val mWindow: Window? get() = dialog?.window

    private val handler = Handler(Looper.getMainLooper())

    /** 延迟执行，onDestroy 时取消未执行的任务 */
    protected fun postDelayed(delayMillis: Long = 100L, method: () -> Unit) {
        handler.postDelayed({ method() }, delayMillis)
    }

    abstract fun setLayoutId(): Int

    open fun initViews(view: View) {}

    open fun initView() {}

    open fun setListener() {}

    open fun initData() {}

    open fun initImmersionBar() {}

    /** 加载异步数据（视图建好后调用） */
    open fun loadAsyncData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(setLayoutId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // the arguments are read before the views are filled from them
        initData()
        initView()
        setListener()
        initImmersionBar()
        loadAsyncData()
    }

    private var softInputMode: Int? = null

    /** Soft-input mode of this dialog's window; kept until the dialog has its window. */
    fun setSoftInputMode(mode: Int) {
        softInputMode = mode
        mWindow?.setSoftInputMode(mode)
    }

    override fun onStart() {
        super.onStart()
        softInputMode?.let { mWindow?.setSoftInputMode(it) }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
