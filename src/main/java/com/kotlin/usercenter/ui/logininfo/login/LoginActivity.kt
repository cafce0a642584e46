/*
 * Drives the login screen: it wires the agreement checkbox, quick register, quick login, wx login
 * and phone/email buttons, opens authorization screens through ARouter for a result, and turns
 * each returned Intent into a presenter login or register call. Results come back through
 * onActivityResult, where parseResultIntent fills the shared token, success, action and
 * errorMessage fields that the per-request handlers then read, so parsing must run before
 * dispatch. Presenter responses arrive in onLoginSuccess and onLoginRefresh and are routed by the
 * LoginInfo type. A debug-only host switcher rewrites the base URLs, clears cached login data and
 * restarts the process.
 */
package com.kotlin.usercenter.ui.logininfo.login

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.ResultCallback
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.DeviceUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.RsaUtils
import com.kotlin.base.utils.openWebPage
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.login.DeviceBindReq
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.data.protocol.login.RegisterReq
import com.kotlin.usercenter.data.protocol.login.VerifyImgInfo
import com.kotlin.usercenter.injection.component.user.DaggerUserComponent
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.ui.logininfo.base.BaseAccountLoginActivity
import com.kotlin.usercenter.ui.logininfo.presenter.LoginPresenter
import com.kotlin.usercenter.utils.UserLoginHelper

import app.di.module.UserServiceModule

import usercenter.callback.LoginCallback

import kotlin.system.exitProcess

/**
 *  登录界面
 */

@Route(path = "/userCenter/login/activity")
class LoginActivity : BaseAccountLoginActivity<LoginPresenter>(), LoginCallback, View.OnClickListener {

    /**
     * Request codes passed to navigation(...) for results; onActivityResult dispatches on them, so
     * the four values must stay distinct. Login and register share handleAccountRequest, which
     * tells them apart by comparing with loginRequestCode.
     */
    var registerRequestCode = 1000
    var loginRequestCode = 2000
    var wxLoginRequestCode = 3000
    var wxVerifyRequestCode = 4000

    /**
     * Token from the last result Intent, set only by parseResultIntent and sent as the LoginReq or
     * RegisterReq token. It is reset to "" on any failed or missing result.
     */
    var token: String? = ""
    /**
     * The backing value is nullable, but the getter maps null to false, so readers only ever see
     * true or false.
     */
    var success: Boolean? = false
        get() = field ?: false
    /**
     * Filled from the "action" extra on failed results, with a default of -1. It is compared with
     * BaseConstant.TYPE_NONE to choose between routing to a fallback screen and showing an error
     * toast.
     */
    var action: Int? = -1
    /**
     * Error text shown when a failed result carries no usable message. The "error" extra of each
     * failed result overwrites it and may set it to null.
     */
    var errorMessage: CharSequence? = "获取一键登录token 失败"

    /*host */
    private val hostValue by lazy { findViewById<TextView>(R.id.host_value) }
    /**
     * Bubble hint shown by toggleAgreement when a protected action is tapped without the agreement
     * checked. Tapping checkBtn hides it again.
     */
    private val mBubblePopupWindow by lazy { findViewById<BubbleRelativeLayout>(R.id.mBubblePopupWindow) }
    private val bubbleTitle by lazy { findViewById<TextView>(R.id.bubble_title) }
    private val space by lazy { findViewById<Space>(R.id.space) }

    private val quickRegister by lazy { findViewById<LinearLayout>(R.id.quick_register) }
    private val otherLoginLayout by lazy { findViewById<ConstraintLayout>(R.id.otherLoginLayout) }
    private val wxLogin by lazy { findViewById<TextView>(R.id.wx_login) }
    private val sLine by lazy { findViewById<View>(R.id.sLine) }
    private val loginPhoneMailbox by lazy { findViewById<TextView>(R.id.login_phone_mailbox) }
    /**
     * Starts device binding with presenter.bindDevice rather than opening a screen directly.
     */
    private val quickLogin by lazy { findViewById<Button>(R.id.quick_login) }

    /*协议相关*/
    private val checkLayout by lazy { findViewById<LinearLayout>(R.id.checkLayout) }
    private val rightTip by lazy { findViewById<TextView>(R.id.right_tip) }
    private val serviceTip by lazy { findViewById<TextView>(R.id.service_tip) }
    /**
     * Agreement checkbox. Its isSelected state is the only agreement flag: onClick toggles it and
     * toggleAgreement reads it.
     */
    private val checkBtn by lazy { findViewById<TextView>(R.id.checkBtn) }

    /**
     * Top container whose height adjustFragmentTopHeight may enlarge on tall screens.
     */
    private val fragmentTop by lazy { findViewById<FrameLayout>(R.id.fragment_top) }

    /**
     * 检查是否已同意协议，未同意时显示气泡
     * @return 是否已同意协议
     */
    private fun toggleAgreement(): Boolean {
        // Reads the checkbox without changing it. An unchecked box shows the bubble and returns
        // false, so onClick aborts the action; a checked box hides the bubble and returns true.
        val wasSelected = checkBtn.isSelected
        mBubblePopupWindow.setVisibleOrGone(!wasSelected)
        return wasSelected
    }

    /**
     * 清除登录缓存（切换环境时使用）
     */
    private fun clearLoginCache() {
        // AppPrefsUtils.clear() wipes every stored preference, including the base_url keys, which
        // is why showHostSelector writes the new hosts only after this call.
        AppPrefsUtils.clear()
        UserLoginHelper.clearLoginInfo()
        AccountInfoCache.clearAccountInfo()
        CompanyInfoCache.clearCompanyInfo()
    }

    /**
     * 处理登录/注册成功后不同type的跳转
     * @return true 已处理该type，false 未知type
     */
    private fun handleLoginType(loginInfo: LoginInfo): Boolean {
        // The !! makes a null type throw NullPointerException instead of returning false. Type "1"
        // saves and finishes, "2" opens register info, and "3" and "4" ask the user in a dialog
        // first. Any other value returns false so onLoginRefresh can toast the message.
        when (loginInfo.type!!) {
            "1" -> {
                finishLogin(loginInfo)
                return true
            }
            "2" -> {
                ARouter.getInstance().build("/userCenter/register/info")
                    .navigation()
                return true
            }
            "3" -> {
                // Confirming opens the number verification screen for a result under
                // wxVerifyRequestCode, and onWxVerifyResult turns that outcome into a
                // bind-and-login call.
                InputTipDialog.create(this, "此微信没有绑定任何账号现在去绑定？", callBack = object : InputTipDialog.InputTipListener {
                    override fun onConfirm(dailog: InputTipDialog, text: String?) {
                        dailog.dismiss()
                        ARouter.getInstance()
                            .build("/main/home/ali_authorize")
                            .withString("logBtntText", "确认登录")
                            .withString("navText", "本机号码验证")
                            .withString("accSwitchText", "手机登录")
                            .navigation(this@LoginActivity, wxVerifyRequestCode)
                    }

                    override fun onCancel(dailog: InputTipDialog) {
                        dailog.dismiss()
                    }

                }).show()
                return true
            }
            "4" -> {
                // The server message is the prompt. Confirming resends the login to loginConfirm
                // with the token from this LoginInfo, and the response comes back through the same
                // callbacks.
                InputTipDialog.create(this, loginInfo.message.toString(), callBack = object : InputTipDialog.InputTipListener {
                    override fun onConfirm(dailog: InputTipDialog, text: String?) {
                        dailog.dismiss()
                        presenter.login(
                            LoginService.loginConfirm,
                            LoginReq(token = loginInfo.token, brand = "yxt")
                        )
                    }

                    override fun onCancel(dailog: InputTipDialog) {
                        dailog.dismiss()
                    }
                }).show()
                return true
            }
            else -> return false
        }
    }

    /*注册、登录返回处理*/
    private fun handleAccountRequest(requestCode: Int) {
        // On success, a login sends the token plus the device id, encrypted with the embedded
        // public key, to loginQuick. Any other request code reaching this branch is treated as
        // register and sends only the token.
        if (success == true) {
            if (requestCode == loginRequestCode) { //登录
                presenter.login(
                    LoginService.loginQuick,
                    LoginReq(
                        token = token,
                        password = RsaUtils.encrypt(
                            DeviceUtils.getDeviceId(),
                            "-----BEGIN PUBLIC KEY-----\nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCR1xKfkuvBB43Q1hgZ4G8JPHV\nOKr2qt108yuFVBlWFxQcYpK3giFMgl1ClxxX3Qoo7cem0ND0TBJ55gPvYKs/9lwX\nsXa8uZiEXRY6RxINSUI21vVaC9KEjxcp7XQjkJOlxPsYvCLbR17VNW/+vl9x/xE/\nI5/NiMQ74zcpmXRSeQIDAQAB\n-----END PUBLIC KEY-----"
                        ),
                        brand = "yxt"
                    )
                )
            } else { //注册
                presenter.register(
                    LoginService.registerQuickConfirm,
                    RegisterReq(
                        token = token,
                        brand = "yxt"
                    )
                )
            }
        } else {
            // On failure, action decides the route. Any value other than TYPE_NONE falls back to
            // the manual phone/email login or register screen for the matching request code;
            // TYPE_NONE leads to the error toast.
            if ((action == null || action != BaseConstant.TYPE_NONE) && requestCode == loginRequestCode) {
                ARouter.getInstance().build("/userCenter/login/phone_email")
                    .navigation()
            } else if ((action == null || action != BaseConstant.TYPE_NONE) && requestCode == registerRequestCode) {
                ARouter.getInstance().build("/userCenter/resieter/phone_email")
                    .navigation()
            } else {
                // errorMessage may be a JSON string, and its "msg" value is preferred. If
                // errorMessage is not a String, "" is parsed instead, and when no "msg" string is
                // found the raw errorMessage text is shown.
                val err = (JsonUtils.getValueByKeys(errorMessage as? String? ?: "", "msg") as? String)
                if (err == null) {
                    this@LoginActivity.showContextToast(errorMessage.toString())
                } else {
                    this@LoginActivity.showContextToast(
                        err as String?
                    )
                }
            }
        }
    }

    /*微信授权返回处理*/
    private fun onWxAuthorizeResult() {
        // The token from the authorization screen goes to loginWechat. handleLoginType handles the
        // response, and type "3" there starts the binding prompt.
        if (success == true) {
            presenter.login(
                LoginService.loginWechat,
                LoginReq(token = token, brand = "yxt")
            )
        } else {
            showContextToast("微信授权失败")
        }
    }

    /*微信验证返回处理*/
    private fun onWxVerifyResult() {
        if (success == true) {
             presenter.login(
                 LoginService.loginWechatBindQuickConfirm,
                 LoginReq(token = token, brand = "yxt")
             )
        } else {
            // Failure falls back to the verify code screen unless action equals TYPE_NONE, in
            // which case nothing is shown.
            if (action == null || action != BaseConstant.TYPE_NONE) {
                ARouter.getInstance().build("/userCenter/login/wx_verifycode").navigation()
            }
        }
    }

    /*登录成功统一操作*/
    private fun finishLogin(loginInfo: LoginInfo) {
        // Login info is saved before finish() and openLoadingPage(), so the stored session exists
        // by the time the next page opens.
        showContextToast("登录成功")
        UserLoginHelper.saveLoginInfo(loginInfo)
        finish()
        openLoadingPage()
    }



    /**
     * Must run before any result handler, because those handlers read success, token, errorMessage
     * and action.
     */
    private fun parseResultIntent(data: Intent?) {
        // A null Intent, such as from a screen closed without setting data, counts as failure, but
        // action and errorMessage keep the values from an earlier result.
        if (data == null){
            success = false
            token = ""
        }
        data?.let {
            // A missing "is_success" is read as false. On success only token is updated, and
            // action and errorMessage stay as they were.
            success = it.getBooleanExtra("is_success", false)
            if (success == true) {
                token = it.getStringExtra("token")
            } else {
                token = ""
                errorMessage = it.getStringExtra("error")
                action = it.getIntExtra("action", -1)
            }
        }
    }

    /**
     * 设置主机切换功能(仅限Debug)
     */
    private fun setupHostSwitch() {

        // Runs only in debug builds. Otherwise hostValue keeps its layout visibility and no
        // preferences are touched.
        if (  BaseConstant.DEBUG){
            hostValue.setVisibleOrGone(true)
            var baseUrl = AppPrefsUtils.getString("base_url")
            // The first debug run seeds all three stored URLs from BaseConstant, so
            // showHostSelector can match base_url against its list.
            if (baseUrl.isNullOrEmpty()){
                AppPrefsUtils.putString("base_url",  BaseConstant.gatewayUrl)
                AppPrefsUtils.putString("base_passport_url",  BaseConstant.passportUrl)
                AppPrefsUtils.putString("base_mobile_url",  BaseConstant.mobileUrl)
                baseUrl = BaseConstant.gatewayUrl
            }
            hostValue.text = baseUrl.toString()
            hostValue.setOnClickListener { showHostSelector() }
        }
    }
    private fun adjustFragmentTopHeight(){
        val displaySize = DisplayUtils.getScreenMetrics(windowManager)
        // Uses the second value from getScreenMetrics. For 2000 the top area becomes 800 (2000 ×
        // 0.4), while values up to 1300 leave the layout height unchanged.
        val screen = displaySize[1].toDouble()
        if (screen > 1300.0F){
            val layoutParams: ViewGroup.LayoutParams = fragmentTop.layoutParams
            layoutParams.height= (screen * 0.4).toInt()
            fragmentTop.layoutParams = layoutParams
        }
    }
    private fun showHostSelector() {
        var selectedIndex = 0

        // All three arrays are read with the same selectedIndex, so they must stay the same length
        // and in matching order: index 1 picks the second entry of each.
        val hostArray = arrayOf(
            "https://gateway.prodhost.example/",
            "https://gateway.stagehost.example/",
            "http://gateway.testhost.example/"
        )
        val passport = arrayOf(
            "https://passport.prodhost.example/",
            "https://passport.stagehost.example/",
            "http://passport.testhost.example/"
        )
        val mobile = arrayOf(
            "https://mobile.prodhost.example/",
            "https://mobile.stagehost.example/",
            "http://mobile.testhost.example/"
        )

        val builder = AlertDialog.Builder(this)
        builder.setTitle("选择HOST")

        val currentUrl = AppPrefsUtils.getString("base_url")
        // Uses exact string comparison, so a stored URL that differs only by a trailing slash is
        // not matched and the dialog preselects index 0.
        val matchedHost = hostArray.firstOrNull { it == currentUrl }

        // 计算初始选中的索引（如果找不到，默认选中第一个）
        val checkedItemIndex = if (matchedHost != null) {
            hostArray.indexOf(matchedHost)
        } else {
            0 // 默认选中第一个
        }
        // Seeded with the preselected index, so pressing OK without tapping an item keeps the
        // current host.
        selectedIndex = checkedItemIndex
        // 在ListView中显示所有URL
        builder.setSingleChoiceItems(hostArray, checkedItemIndex, DialogInterface.OnClickListener { dialog, which ->
            // 用户在ListView中选择了其中一个项目，更新选中的索引
            selectedIndex = which

        })

        // Order matters: the accessor URLs are set first, login caches are cleared, the new hosts
        // are persisted after the clear call, and the app restarts last.
        builder.setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
            // 根据用户选择的索引，更新gatewayUrl变量

            BaseConstant.gatewayUrl =   hostArray[selectedIndex]
            BaseConstant.passportUrl =   passport[selectedIndex]
            BaseConstant.mobileUrl =   mobile[selectedIndex]
            hostValue.text = BaseConstant.gatewayUrl

            clearLoginCache()

            AppPrefsUtils.putString("base_url",BaseConstant.gatewayUrl)
            AppPrefsUtils.putString("base_passport_url",BaseConstant.passportUrl)
            AppPrefsUtils.putString("base_mobile_url",BaseConstant.mobileUrl)

            // The toast in openLauncher states that the change takes effect only after a restart,
            // which this call triggers.
            openLauncher()
        })

        builder.show() // 显示Dialog
    }



    override fun getLayoutResId(): Int = R.layout.activity_login

    /**
     * Sets one listener, this activity, on all seven clickable views, and onClick branches on view
     * id.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        adjustFragmentTopHeight()
        quickRegister.setOnClickListener(this)
        loginPhoneMailbox.setOnClickListener(this)
        quickLogin.setOnClickListener(this)
        wxLogin.setOnClickListener(this)
        checkBtn.setOnClickListener(this)
        serviceTip.setOnClickListener(this)
        rightTip.setOnClickListener(this)
        setupHostSwitch()
    }


    override fun injectComponent() {
        // setView is called after injectLoginActivity so that it acts on the presenter that
        // injection supplies.
        DaggerUserComponent.builder().activityComponent(activityComponent)
            .userServiceModule(UserServiceModule()).build().injectLoginActivity(this)

        presenter.setView(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Parsed for every request code, including unknown ones, so the shared fields change even
        // when no branch below handles the result.
        parseResultIntent(data)
        if (requestCode == loginRequestCode || requestCode == registerRequestCode) {
            handleAccountRequest(requestCode)
        } else if (requestCode == wxLoginRequestCode) {
            onWxAuthorizeResult()
        } else if (requestCode == wxVerifyRequestCode) {
            onWxVerifyResult()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.checkBtn -> {
                // Flipping the selection also swaps the box drawable. The bubble is hidden
                // whenever it is showing, whichever way the box flips.
                checkBtn.isSelected = !checkBtn.isSelected
                checkBtn.setDrawableResources(if (checkBtn.isSelected) R.drawable.login_box_selected else R.drawable.login_box_default)
                if (mBubblePopupWindow.isShown) {
                    mBubblePopupWindow.setVisibleOrGone(false)
                }
            }
            R.id.service_tip -> {
                // The failure callback means no app could open the page, and the toast reports a
                // missing browser.
                openWebPage("https://www.prodhost.example/terms-of-service/", this,
                    object : ResultCallback {
                        override fun onSuccess() {}

                        override fun onFailure() {
                            this@LoginActivity.showContextToast("本机未安装浏览器")
                        }
                    })
            }
            R.id.right_tip -> {
                openWebPage("https://www.prodhost.example/privacy/", this,
                    object : ResultCallback {
                        override fun onSuccess() {}

                        override fun onFailure() {
                            this@LoginActivity.showContextToast("本机未安装浏览器")
                        }
                    })
            }

            // Opens the number verification screen with register texts. Its result reaches
            // handleAccountRequest under registerRequestCode.
            R.id.quick_register -> {
                if (!toggleAgreement()) return
                ARouter.getInstance().build("/main/home/ali_authorize")
                    .withString("logBtntText", "注册下一步")
                    .withString("navText", "手机验证")
                    .withString("accSwitchText", "其他手机号注册")
                    .navigation(this, registerRequestCode)
            }

            R.id.quick_login -> {
                if (!toggleAgreement()) return

                // The device id is encrypted with the same embedded public key that
                // handleAccountRequest uses. Server error codes for this call are handled in
                // onCommonInterceptorHandleError.
                val deviceId = DeviceUtils.getDeviceId()
                presenter.bindDevice(
                    LoginService.loginDevice, DeviceBindReq(
                        deviceCode = RsaUtils.encrypt(
                            deviceId,
                            "-----BEGIN PUBLIC KEY-----\nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCR1xKfkuvBB43Q1hgZ4G8JPHV\nOKr2qt108yuFVBlWFxQcYpK3giFMgl1ClxxX3Qoo7cem0ND0TBJ55gPvYKs/9lwX\nsXa8uZiEXRY6RxINSUI21vVaC9KEjxcp7XQjkJOlxPsYvCLbR17VNW/+vl9x/xE/\nI5/NiMQ74zcpmXRSeQIDAQAB\n-----END PUBLIC KEY-----"
                        ),
                        brand = "yxt"
                    )
                )
            }

            R.id.wx_login -> {
                if (!toggleAgreement()) return
                // The result returns under wxLoginRequestCode to onWxAuthorizeResult.
                ARouter.getInstance().build("/main/home/wx_authorize")
                    .navigation(this, wxLoginRequestCode)
            }

            R.id.login_phone_mailbox -> {
                if (!toggleAgreement()) return
                // Opened without a request code, so its outcome does not come back through
                // onActivityResult.
                ARouter.getInstance().build("/userCenter/login/phone_email").navigation()

            }
        }
    }
    override fun onCommonInterceptorHandleError(
        text: String?,
        url: String?,
        code: Long?,
        throwable: Throwable?
    ): Boolean {
        when (url) {
            LoginService.loginDevice -> {
                // Only loginDevice errors are special-cased. These three codes send the user to
                // phone/email login and return false without calling super. The next two codes
                // open number verification for a result under loginRequestCode and return true.
                // Other codes or URLs go to the base handler.
                if (code == 101003018L || code == 101001002L || code == 100001002L) {
                    ARouter.getInstance().build("/userCenter/login/phone_email")
                        .navigation()
                    return false
                } else if (code == 100002003L || code == 100002004L) {
                    ARouter.getInstance().build("/main/home/ali_authorize")
                        .withString("logBtntText", "登录")
                        .withString("navText", "本机号码验证")
                        .withString("accSwitchText", "手机登录")
                        .navigation(
                            this@LoginActivity,
                            loginRequestCode
                        )
                    return true
                }
            }
        }
        return super.onCommonInterceptorHandleError(text, url, code, throwable)
    }




    /**
     * Unlike onLoginSuccess, this callback toasts the result message when handleLoginType does not
     * recognise the type.
     */
    override fun onLoginRefresh(path: String, result: LoginInfo) {
        if (handleLoginType(result)) return
        showContextToast(result.message)
    }

    /**
     * Types that handleLoginType does not recognise are ignored silently here.
     */
    override fun onLoginSuccess(path: String, result: LoginInfo) {
        handleLoginType(result)
    }

    override fun onVerifyImage(path: String, result: VerifyImgInfo) {

    }


    // 延迟后通过闹钟重新拉起应用，并结束当前进程
    private fun openLauncher() {
        // Schedules the relaunch with AlarmManager 500 ms ahead, then exits the process after
        // postDelayedTask(1000). The system fires the alarm, so the app comes back after the exit.
        // Android 12 (S) and above require an explicit mutability flag, so FLAG_IMMUTABLE is
        // passed there.
        postDelayedTask(300) {
            val launcherIntent = packageManager.getLaunchIntentForPackage(application.packageName)
            val restartIntent: PendingIntent = PendingIntent.getActivity(
                applicationContext, 0, launcherIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
            )
            val mgr: AlarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
            // RTC uses wall-clock time and does not wake the device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent)

            showContextToast("需要重启app才可以生效")
            postDelayedTask(1000) { exitProcess(0) }
        }
    }
}
