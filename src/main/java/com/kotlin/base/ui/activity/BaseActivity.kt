/*
 * Provides a base Android activity that registers itself with AppManager in onCreate and
 * unregisters in onDestroy. It builds its content either directly from getLayoutResId or, when
 * isAsyncInflate is true, by inflating that layout into a hidden container panel while a loading
 * dialog shows. Once the page is in place, setupViews runs the subclass hooks in a fixed order and
 * then configures ImmersionBar from further open hooks, whose defaults are null, -1 or false. One
 * Handler carries delayed tasks and is cleared on destroy, and one lazily created loading dialog
 * is shared by showLoading, hideLoading and onStop. It also offers helpers for confirm dialogs,
 * the soft keyboard, permission requests with a one-time notification prompt kept in preferences,
 * a floating print-status window, and coroutine loops.
 */
package com.kotlin.base.ui.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.kotlin.base.R
import com.kotlin.base.common.AppManager
import com.kotlin.base.ext.applyFullScreen
import com.kotlin.base.ext.applyKeyboardEnable
import com.kotlin.base.ext.applyStatusBarColor
import com.kotlin.base.ext.applyStatusBarDarkFont
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.permissions.Permission
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.ProgressLoadingDialog
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.asynclayout.AsyncInflater
import com.kotlin.base.widgets.asynclayout.AsyncLayoutInflaterPlus
import com.kotlin.base.widgets.keyboard.DisplayUtils

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseActivity : ScopedActivity() {

    /**
     * Created when the activity object is constructed, so it posts to that thread's looper.
     * postDelayedTask and handlerProperty share it, and onDestroy removes everything still queued
     * on it.
     */
    private val handler: Handler = Handler()


    /**
     * Its value is handed to applyKeyboardEnable in initImmersionBar; the null default passes
     * through unchanged.
     */
    open fun isStatusBarDark(): Boolean? {
        return null
    }

    /**
     * Adds the translucent-navigation window flag only while DisplayUtils reports the navigation
     * bar as shown; otherwise the window flags are left alone.
     */
    private fun setTranslucentNavigation() {
        if (DisplayUtils.isNavigationBarShown(applicationContext)) {
            //透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    /**
     * 导航栏显示时给内容布局留出导航栏高度
     */
    private fun setNavigationBarPadding() {
        // setPadding replaces all four sides, so any left, top or right padding on the content
        // root is reset to 0. Nothing changes when the bar is hidden.
        if (DisplayUtils.isNavigationBarShown(applicationContext)) {
            val navigationBarHeight = ImmersionBar.getNavigationBarHeight(this)
            getContentView().setPadding(0, 0, 0, navigationBarHeight)
        }
    }

    /**
     * Both branches send the same hook values through the apply extensions and finish with init().
     * Only the title-bar branch registers the title view and sets the soft input to adjust-resize
     * with the keyboard hidden at start. setupViews calls this last, so the view from getTitleBar
     * must already exist.
     */
    open fun initImmersionBar() {
        if (getTitleBar() != null) {
            getTitleBar()?.let {
                ImmersionBar.with(this).titleBar(it)
                    .applyFullScreen(this, isImmersionEnabled())
                    .applyKeyboardEnable(isStatusBarDark())
                    .applyStatusBarColor(getTitleBarHeight())
                    .applyStatusBarDarkFont(isNavigationBarDark())
                    .navigationBarColor(R.color.theme_color_text_level_2_33)
                    .autoStatusBarDarkModeEnable(true)//自动状态栏字体变色
                    .keyboardMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    ).init()
            }
        } else {
            ImmersionBar.with(this)
                .applyFullScreen(this, isImmersionEnabled())
                .applyKeyboardEnable(isStatusBarDark())
                .applyStatusBarColor(getTitleBarHeight())
                .applyStatusBarDarkFont(isNavigationBarDark())
                .navigationBarColor(R.color.theme_color_text_level_2_33)
                .autoStatusBarDarkModeEnable(true)//自动状态栏字体变色
                .init()
        }

    }
    /**
     * 导航栏状态栏是否变色
     */
    protected open fun isNavigationBarDark(): Boolean? {
        return null
    }
    /**
     *判断是否需要沉浸式
     */
    open fun isImmersionEnabled(): Boolean? {
        return null
    }
    /**
     *设置标题高度 getTitleBar()返回标题的View getTitleBarHeight()返回标题的高度 控制标题颜色。
     *
     */
    protected open fun getTitleBarHeight(): Int? {
        // Passed to applyStatusBarColor in initImmersionBar; null by default.
        return null
    }

    /**
     * A non-null return sends initImmersionBar into its titleBar branch.
     */
    protected open fun getTitleBar(): View? {
        return null
    }

    /**
     * Opens the system settings screen that grants this package the right to draw over other apps;
     * the result returns to onActivityResult with request code 0.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun requestOverlayPermission() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.data = Uri.parse("package:$packageName")
        startActivityForResult(intent, 0)
    }

    /**
     *获取布局资源文件ID
     */
    open fun getLayoutResId(): Int = -1


    /**
     *打印状态
     */
    public fun showPrintStatus(status: Int) {
        // Takes the float window's view, first showing the window if it exists but is hidden. If
        // FloatWindow.get() is null, the view is null and the method does nothing.
        val contentView =
            if (com.yhao.floatwindow.FloatWindow.get() != null && com.yhao.floatwindow.FloatWindow.get()?.isShowing() != true) {
                com.yhao.floatwindow.FloatWindow.get()?.show()
                com.yhao.floatwindow.FloatWindow.get()?.getView()
            } else {
                com.yhao.floatwindow.FloatWindow.get()?.getView()
            }

        if (contentView is LinearLayout) {

            val llView = contentView
            // The first child must be a ProgressBar and the second a TextView; any other layout
            // throws ClassCastException here.
            var progress = llView.getChildAt(0) as ProgressBar
            var progress_tv = llView.getChildAt(1) as TextView

            // States 0 and 1 show the spinner and clear any icon left by an earlier finished
            // state. States 2 and 3 hide the spinner, add an icon and close the window after 1000
            // ms. Any other value changes nothing.
            when (status) {
                0 -> {
                    progress.setVisibleOrGone(true)
                    progress_tv.text = "正在连接打印机"
                    progress_tv.setCompoundDrawables(null, null, null, null)
                    progress_tv.compoundDrawablePadding = 0
                }
                1 -> {
                    progress.setVisibleOrGone(true)
                    progress_tv.text = "正在打印"
                    progress_tv.setCompoundDrawables(null, null, null, null)
                    progress_tv.compoundDrawablePadding = 0
                }
                2 -> {
                    progress.setVisibleOrGone(false)
                    progress_tv.text = "打印完成"
                    var drawable = resources.getDrawable(R.drawable.ic_check)
                    // setCompoundDrawables draws nothing without bounds, so the icon is sized to
                    // its minimum width and height.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    progress_tv.setCompoundDrawables(drawable, null, null, null)
                    progress_tv.compoundDrawablePadding = 16
                    // This is a new Handler, not the shared field, so the clearing in onDestroy
                    // does not cancel this close.
                    Handler().postDelayed({ closeFloatWindow() }, 1000)
                }
                3 -> {
                    progress.setVisibleOrGone(false)
                    progress_tv.text = "查询失败"
                    var drawable = resources.getDrawable(R.drawable.ic_check)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    progress_tv.setCompoundDrawables(drawable, null, null, null)
                    progress_tv.compoundDrawablePadding = 16
                    Handler().postDelayed({ closeFloatWindow() }, 1000)
                }

            }
        }
    }



    /**
     *延迟单执
     */
    protected fun postDelayedTask(delayMillis: Long = 100, method: () -> Unit) {
        // Routed through the shared handler so that onDestroy drops the task if it has not run
        // yet; the delay defaults to 100 ms.
        handler?.postDelayed(Runnable { method() }, delayMillis)
    }


    /**
     * Assigned only in the async branch of onCreate; reading it after the synchronous path throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var parentPanel: FrameLayout
    public fun getContentView(): View {
        // Returns the root of whatever was set as content. In async mode that is the container
        // layout's root, not the page layout. When the system frame is still empty, the frame
        // itself is returned.
        val androidContentView = findViewById<FrameLayout>(android.R.id.content)
        if (androidContentView.childCount > 0) {
            return androidContentView.getChildAt(0)
        }
        return androidContentView
    }

    open protected fun initPreData(savedInstanceState: Bundle?) {

    }

    open protected fun initPreViews(savedInstanceState: Bundle?) {

    }

    open protected fun initListeners() {

    }

    open fun initDataAfterViews() {

    }

    /**
     *是否异步加载布局
     */
    protected open fun isAsyncInflate(): Boolean {
        return false
    }

    /**
     * The hooks run as data, views, listeners, data after views, and then immersion bar. In async
     * mode this runs only after the inflated page is attached, so overrides can find its views.
     */
    protected open fun setupViews(savedInstanceState: Bundle?) {
        //预初始化的数据，例如获取Bundle等。开放给外部实现
        initPreData(savedInstanceState)
        //实例化控件，获取控件引用
        initPreViews(savedInstanceState)
        //监听器设置的地方。开放给外部实现
        initListeners()
        //数据的初始化。开放给外部实现
        initDataAfterViews()
        initImmersionBar()

    }

    private fun initLayout() {
        val layoutId = getLayoutResId()

        // -1 is the default meaning no layout; a subclass that keeps it must set its own content
        // view.
        if (layoutId != -1) {
            this.setContentView(layoutId)
        }
    }

    protected val handlerProperty: Handler get() = handler


    /**
     * Created on the first showLoading call and reused after that; hideLoading and onStop dismiss
     * it.
     */
    protected var loadingDialog: ProgressLoadingDialog? = null

    open fun showLoading(
        cancelable: Boolean,
        neeDelay: Boolean,
        method: (String?)?
    ) {
        // cancelable only matters when the dialog is created, and later calls keep the first
        // value. The tag is the class's simple name, a colon and method; for example,
        // showLoadingSimple in MainActivity gives "MainActivity:null", because null is
        // concatenated as text.
        if (loadingDialog == null) {
            loadingDialog = ProgressLoadingDialog.create(this, cancelable)

        }
        loadingDialog?.showWithTag(this.javaClass.simpleName + ":" + method, neeDelay)
    }

    open fun hideLoading() {
        // Skips dismissal once the activity is destroyed.
        if (!isDestroyed) {
            loadingDialog?.dismissQuietly()
        }
    }

    /**
     *显示加载进度对话框
     */
    open fun showLodingProgress(
        message: String? = null,
        cancelable: Boolean = false,
        needAnimator: Boolean = true,
        neeDelay: Boolean = true
    ): ProgressLoadingDialog? {
        // Each call makes a new dialog that is not stored in loadingDialog, so hideLoading and
        // onStop never close it; the caller must dismiss the one returned. Its tag is just the
        // class's simple name.
        val dialog = ProgressLoadingDialog.create(this, cancelable)
        dialog?.showWithTag(this.javaClass.simpleName, neeDelay)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with finishActivity in onDestroy.
        AppManager.instance.pushActivity(this)
        //判断是否需要异步加载layout


        if (isAsyncInflate()) {
            // The container layout is set first so the loading dialog has a window while the real
            // layout inflates asynchronously.
            setContentView(R.layout.layout_base_actitity_container)

            parentPanel = findViewById(R.id.BaseActivityParentPanel);

            showLoading(true, true, "onCreate")
            // The panel stays hidden until the inflated view has been added.
            parentPanel.setVisibleOrGone(false)

            val inflater = AsyncInflater.create(this)

            val layoutResId = getLayoutResId()
            inflater.inflate(layoutResId, parentPanel, object :
                AsyncLayoutInflaterPlus.OnInflateFinishedListener {
                override fun onInflateFinished(view: View, resId: Int, parent: ViewGroup?) {
                    // The activity can close before inflation finishes; in that case the loading
                    // dialog is hidden and the view is dropped without running setupViews.
                    if (this@BaseActivity.isDestroyed || this@BaseActivity.isFinishing) {
                        hideLoading()
                        return
                    }
                    hideLoading()
                    parentPanel.setVisibleOrGone(true)
                    // parent is parentPanel, the container passed to inflate.
                    parent?.addView(view)
                    setupViews(savedInstanceState)
                }
            })
        } else {
            // Synchronous path: the layout is set and then the setup hooks run at once.
            initLayout()
            setupViews(savedInstanceState)
        }

    }

    override fun onDestroy() {
        // Removes every pending postDelayedTask before the activity is torn down.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
        AppManager.instance.finishActivity(this)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {

        // Closes the shared loading dialog whenever the activity leaves the screen.
        loadingDialog?.dismissIfAlive()
        super.onStop()
    }


    /**
     *显示确认对话框
     */
    fun showConfirmDialog(tip: String, method: () -> Unit) {
        // On confirm, method runs before the dialog is dismissed; on cancel, the dialog only
        // dismisses and method never runs.
        RedTipDialog.create(
            this, tip, null,
            object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    method()
                    dailog.dismiss()
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }

            }, true).show()
    }

    /**
     *显示确认对话框
     */
    fun showAlertDialog(tip: String, method: () -> Unit) {
        // Same contract as showConfirmDialog, but built with InputTipDialog.
        InputTipDialog.create(
            this, tip, null,
            object : InputTipDialog.InputTipListener {
                override fun onConfirm(dailog: InputTipDialog, text: String?) {
                    method()
                    dailog.dismiss()
                }

                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                }

            }, true).show()
    }

    /**
     *显示软键盘
     */
    fun showKeyboard(editText: EditText?, context: Context?) {
        // Does nothing if either argument is null; the system service is taken from the context
        // passed in.
        if (editText != null && context != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }
    }

    /**
     *隐藏软键盘
     */
    fun hideKeyboard(editText: EditText?, context: Context?) {
        // Hides by the edit text's window token, which closes the keyboard for that whole window.
        if (editText != null && context != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText?.windowToken, 0);
        }
    }


    /**
     * Does nothing if the permission is already granted. Otherwise it reads the key
     * "NOTIFICATION_permission_has_checked": false shows the explanation dialog, and true only
     * shows a toast without requesting again.
     */
    fun requestNotificationPermission() {
        if (!XXPermissions.isGranted(this, Manifest.permission.POST_NOTIFICATIONS)) {
            val perm_key = Permission.PermissionEnum.NOTIFICATION.name + "_permission_has_checked"
            if (!AppPrefsUtils.getBoolean(perm_key, false)) {
                val msg = "请打开消息通知权限，以便能及时收到订单消息"
                showPermissionDialog(
                    msg,
                    arrayListOf<String>(Manifest.permission.POST_NOTIFICATIONS)
                )
            } else {

                val msg = "请打开消息通知权限，以便能及时收到订单消息"
                ToastUtils.showMessage(msg)
            }
        }
    }

    fun showPermissionDialog(tip: String, permissions: List<String>?) {
        // Both buttons set the NOTIFICATION flag, whatever permissions are passed, so after either
        // answer requestNotificationPermission falls back to the toast.
        RedTipDialog.create(
            this, "权限提示\n" + tip, null,
            object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {

                    val perm_key =
                        Permission.PermissionEnum.NOTIFICATION.name + "_permission_has_checked"
                    AppPrefsUtils.putBoolean(perm_key, true, false)
                    dailog.dismiss()
                    // The request runs 1000 ms after dismissal through the shared handler and
                    // first checks that the activity is still alive.
                    postDelayedTask(1000) {
                        if (this@BaseActivity.isDestroyed || this@BaseActivity.isFinishing) {
                            return@postDelayedTask
                        }
                        // 申请权限
                        XXPermissions.with(this@BaseActivity)
                            .permission(permissions)
                            .request(object : OnPermissionCallback {
                                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                                }
                            })
                    }
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                    val perm_key =
                        Permission.PermissionEnum.NOTIFICATION.name + "_permission_has_checked"
                    AppPrefsUtils.putBoolean(perm_key, true, false)
                }

            }, true).show()
    }


    /**
     *请求gps权限
     */
    open fun requestLocationPermission(callback: Permission.PermissionCallback?) {
        // Each of these request methods passes one group constant from Permission, together with
        // the callback, to Permission.request.
        Permission.request(this, Permission.LOCATION, callback)
    }

    open fun requestCalendarPermission(callback: Permission.PermissionCallback?) {
        Permission.request(this, Permission.CALENDAR, callback)
    }

    open fun requestCameraPermission(callback: Permission.PermissionCallback?) {
        Permission.request(this, Permission.CAMERA, callback)
    }

    open fun requestContactsPermission(callback: Permission.PermissionCallback?) {
        Permission.request(this, Permission.CONTACTS, callback)
    }

    open fun requestMicrophonePermission(callback: Permission.PermissionCallback?) {
        Permission.request(this, Permission.MICROPHONE, callback)
    }

    open fun requestPhonePermission(callback: Permission.PermissionCallback?) {
        Permission.request(this, Permission.PHONE, callback)
    }

    open fun requestSmsPermission(callback: Permission.PermissionCallback?) {
        Permission.request(this, Permission.SMS, callback)
    }

    /**
     *获取SD卡权限
     */
    open fun requestStoragePermission(callback: Permission.PermissionCallback?) {
        Permission.request(this, Permission.STORAGE, callback)
    }


    /**
     *关闭应用悬浮窗
     */
    public fun closeFloatWindow() {
        // Only hides the window, so showPrintStatus can show the same view again.
        com.yhao.floatwindow.FloatWindow.get()?.hide()
    }

    fun showLoadingSimple() {
        // Non-cancelable, no delay, and the tag ends in ":null".
        showLoading(false, false, null)
    }

    /**
     *循环执行任务
     */
    fun doLoop(times: Int, imd: Boolean, delayMillis: Long = 100, method: () -> Unit) {
        // Launched in this activity's coroutine scope, it waits before every call, including the
        // first. With times=3, delayMillis=500 and imd=false, it waits 500 ms three times and
        // calls method three times. With imd=true, the wait becomes 100 ms on the first pass and
        // stays at 100 ms. When times is 0 or less, the range is empty and nothing runs.
        launch {
            var delay = delayMillis
            (1..times).forEach {
                if (it == 1 && imd) {
                    delay = 100
                }
                delay(delay)
                method()

            }
        }
    }

    /**
     *循环执行任务，结束后回调onComplete
     */
    fun doLoopWithComplete(
        times: Int,
        imd: Boolean,
        delayMillis: Long = 100,
        method: () -> Unit,
        onComplete: () -> Unit
    ) {
        launch {
            var delay = delayMillis
            (1..times).forEach {
                if (it == 1 && imd) {
                    delay = 100
                }
                delay(delay)
                method()

            }
            // Runs after the last call, and also when times is 0 or less and the loop is skipped.
            onComplete()

        }
    }

}
