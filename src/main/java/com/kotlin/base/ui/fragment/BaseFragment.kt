/*
 * Gives fragments a fixed start-up path: inflate the layout, then call initViews, initData,
 * restoreState and setListeners, then load data either at once or lazily on first visibility. The
 * layout can be inflated directly, or inflated asynchronously into a container view. The
 * viewCreated, userVisible and needLoad flags are shared by onViewReady and setUserVisibleHint, so
 * a lazy load runs in whichever of the two finishes last. Helpers add delayed posts on a handler
 * that is cleared on detach and destroy, a tip dialog, soft keyboard control, scrolling and
 * permission requests.
 */
package com.kotlin.base.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import com.kotlin.base.R
import com.kotlin.base.permissions.Permission
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.asynclayout.AsyncInflater
import com.kotlin.base.widgets.asynclayout.AsyncLayoutInflaterPlus
import com.kotlin.base.widgets.keyboard.DisplayUtils

/**
 * Subclasses must supply getLayoutId and initViews; every other hook has an empty or false
 * default.
 */
abstract class BaseFragment : ScopedFragment() {
    /**
     * View 是否已经创建
     */
    @Volatile
    private var viewCreated = false

    /**
     * 是否已经对用户可见
     */
    @Volatile
    private var userVisible = false

    /**
     * 是否需要加载数据
     */
    private var needLoad = false

    /**
     * 异步加载布局的父容器
     */
    private lateinit var parentPanel: FrameLayout

    /**
     * 获取 BaseFragment 布局 ID
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化 Views
     */
    abstract fun initViews(view: View)

    /**
     * 布局初始化完成后即可获取的数据
     */
    open fun initData(savedInstanceState: Bundle?) {}

    /**
     * 初始化布局/数据后的状态
     */
    open fun restoreState(savedInstanceState: Bundle?) {}

    /**
     * 设置监听器
     */
    open fun setListeners() {}

    /**
     * 子类覆写该方法来实现是否异步加载子 View
     */
    open fun isOpenAsyncLoadLayout(): Boolean {
        // With the default false, onCreateView inflates getLayoutId() directly and no container is
        // used.
        return false
    }

    fun isNeedLoad(): Boolean {
        return needLoad
    }

    fun isViewCreated(): Boolean {
        return viewCreated
    }

    open fun isLazyLoad(): Boolean {
        return false
    }

    fun isUserVisible(): Boolean {
        return userVisible
    }

    /**
     * 设置是否需要懒加载
     */
    fun setNeedLoad(needLoad: Boolean) {
        // Setting true re-arms the lazy load, so the next visible hint calls lazyLoad again once
        // the view exists.
        this.needLoad = needLoad
    }

    /**
     * Public because the async inflate callback sets it only after the layout is attached or the
     * activity is gone.
     */
    fun setViewCreated(viewCreated: Boolean) {
        this.viewCreated = viewCreated
    }

    /**
     * 内容 View 就绪时的回调，默认空实现
     */
    open fun onContentViewReady(contentView: View) {

    }

    fun setUserVisible(userVisible: Boolean) {
        this.userVisible = userVisible
    }

    // 延迟通过 handler post
    private val handler = Handler()
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    protected fun getMHandler(): Handler {
        return handler
    }

    /**
     * Posts wrap the lambda and default to a 100 ms delay; onDetach and onDestroy remove every
     * pending post, so none run after that.
     */
    protected fun postDelayed(delayMillis: Long = 100L, method: () -> Unit) {
        handler.postDelayed({ method() }, delayMillis)
    }

    /**
     * 懒加载数据
     */
    protected open fun lazyLoad() {
        // Callers clear needLoad even when this does nothing, because isLazyLoad() is false.
        if (isLazyLoad()) {
            loadAsyncData()
        }
    }

    /**
     * 加载异步数据
     */
    open fun loadAsyncData() {
        // 懒加载/正常加载 数据
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arms the first load, so the first time the fragment is both visible and view-ready it
        // loads.
        markNeedLoad()
        LogUtils.log(TAG, "onCreate==${javaClass.simpleName}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root: View
        if (isOpenAsyncLoadLayout()) {
            // parentPanel, a lateinit, is set only in this branch. isOpenAsyncLoadLayout() must
            // give the same answer in onViewCreated, or parentPanel is read before it is set and
            // throws.
            root = inflater.inflate(R.layout.layout_base_fragment_container, null)
            parentPanel = root.findViewById(R.id.BaseFragmentParentPanel)
        } else {
            root = inflater.inflate(getLayoutId(), null)
        }
        return root
    }

    /**
     * Final, so subclasses hook in through onViewReady and the init methods rather than here.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isOpenAsyncLoadLayout()) {
            // viewCreated stays false until the callback runs, so setUserVisibleHint defers any
            // load. If the activity is finishing or destroyed, the view is not added and
            // onViewReady is skipped, but the flag is still set.
            AsyncInflater.get(activity).inflate(getLayoutId(), parentPanel,
                    object : AsyncLayoutInflaterPlus.OnInflateFinishedListener {
                        override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                            activity?.takeIf { !it.isDestroyed && !it.isFinishing }?.apply {
                                parent?.addView(view)
                                onViewReady(savedInstanceState)
                                setViewCreated(true)
                            } ?: run {
                                setViewCreated(true)
                            }
                        }
                    })
        } else {
            // In this path the flag is set before onViewReady, while the async path sets it after.
            viewCreated = true
            onViewReady(savedInstanceState)
        }
    }

    /**
     * view!! here is the root from onCreateView, which is the container in async mode rather than
     * the inflated layout, and it throws if the fragment has no view.
     */
    open fun onViewReady(savedInstanceState: Bundle?) {
        initViews(view!!)
        initData(savedInstanceState)
        restoreState(savedInstanceState)
        setListeners()

        // Fragments that are not lazy load every time the view is ready, whatever their
        // visibility.
        if (!isLazyLoad()) {
            loadAsyncData()
        }

        // Covers the case where the visible hint arrived before the view was ready; clearing
        // needLoad stops setUserVisibleHint from loading a second time.
        if (isLazyLoad() && needLoad && userVisible) {
            lazyLoad()
            needLoad = false
        }
    }

    /**
     * 记录可见状态，需要加载时在首次可见时触发懒加载
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.log(TAG, "setUserVisibleHint==$isVisibleToUser ${this.javaClass.simpleName}")
        userVisible = isVisibleToUser
        // needLoad is set in onCreate and onDestroy, so a hint before onCreate triggers nothing.
        // It is cleared even when isLazyLoad() is false, so this runs at most once per mark.
        // Until the view is created, onViewReady picks up the pending load instead.
        if (needLoad && isVisibleToUser && viewCreated) {
            lazyLoad()
            needLoad = false
        }
    }

    override fun onStart() {
        super.onStart()
        LogUtils.log(TAG, "onStart==${javaClass.simpleName}")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.log(TAG, "onResume==${javaClass.simpleName}")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.log(TAG, "onHiddenChanged==$hidden ${javaClass.simpleName}")
    }

    override fun onPause() {
        super.onPause()
        LogUtils.log(TAG, "onPause==${javaClass.simpleName}")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.log(TAG, "onStop==${javaClass.simpleName}")
    }

    override fun onDetach() {
        // Drops pending postDelayed lambdas before the fragment loses its activity.
        handler.removeCallbacksAndMessages(null)
        super.onDetach()
        LogUtils.log(TAG, "onDetach==${javaClass.simpleName}")
    }

    override fun onDestroy() {
        LogUtils.log(TAG, "onDestroy==${javaClass.simpleName}")
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()

        // Re-arms the flag after destruction, as onCreate also does.
        markNeedLoad()
    }

    /**
     * 标记需要加载数据
     */
    private fun markNeedLoad() {
        needLoad = true
    }

    /**
     * 提示对话框
     */
    fun showTipDialog(tip: String, method: () -> Unit) {
        // activity may be null here; confirming runs method and then dismisses, while cancelling
        // only dismisses.
        RedTipDialog.create(activity, tip, null, ConfirmListener(method), true).show()
    }

    /**
     * A nested class holding just the lambda, with no reference to the fragment.
     */
    private class ConfirmListener(private val method: () -> Unit) : RedTipDialog.ConfirmCallback {
        override fun onConfirm(dailog: RedTipDialog, text: String?) {
            method()
            dailog.dismiss()
        }

        override fun onCancel(dailog: RedTipDialog) {
            dailog.dismiss()
        }

    }

    /**
     * 隐藏系统键盘
     */
    fun hideSoftInput(editText: EditText?, context: Context?) {
        // With a null EditText or Context it returns silently, and nothing is hidden.
        if (editText == null || context == null) return
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * 滚动使 View 位于屏幕中心
     */
    fun scrollToCenter(view: View, scrollView: ScrollView) {
        val coordinates = IntArray(2)
        view.getLocationOnScreen(coordinates)
        val screenHeight = DisplayUtils.getScreenHeight(view.context)
        // Only scrolls when the view's top is below half of the screen height. Example: top at
        // 1500, height 2000, scrollY 200 gives a target of 1500 - 1000 + 200 = 700.
        if (coordinates[1] > screenHeight / 2) {
            scrollView.smoothScrollTo(0, coordinates[1] - screenHeight / 2 + scrollView.scrollY)
        }
    }

    /**
     * With a null argument it does nothing; otherwise it asks the input method to show the
     * keyboard for editText with no flags.
     */
    fun showSoftInput(editText: EditText?, context: Context?) {
        if (editText == null || context == null) return
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(editText, 0)
    }

    /**
     * 动态权限-相机
     */
    open fun requestCamera(callback: Permission.PermissionCallback?) {
        // Each request method passes the host activity and one permission group to
        // Permission.request; being open, they let subclasses override them.
        Permission.request(activity, Permission.CAMERA, callback)
    }

    /**
     * 动态权限-存储
     */
    open fun requestStorage(callback: Permission.PermissionCallback?) {
        Permission.request(activity, Permission.STORAGE, callback)
    }

    /**
     * 动态权限-地理位置
     */
    open fun requestLocation(callback: Permission.PermissionCallback?) {
        Permission.request(activity, Permission.LOCATION, callback)
    }

    /**
     * 动态权限-联系人
     */
    open fun requestContacts(callback: Permission.PermissionCallback?) {
        Permission.request(activity, Permission.CONTACTS, callback)
    }

    /**
     * 动态权限-录音
     */
    open fun requestAudio(callback: Permission.PermissionCallback?) {
        Permission.request(activity, Permission.AUDIO, callback)
    }

    /**
     * 动态权限-短信
     */
    open fun requestSms(callback: Permission.PermissionCallback?) {
        Permission.request(activity, Permission.SMS, callback)
    }

    /**
     * 动态权限-日历
     */
    open fun requestCalendar(callback: Permission.PermissionCallback?) {
        Permission.request(activity, Permission.CALENDAR, callback)
    }

    companion object {
        const val TAG = "BaseFragment"
    }
}
