/*
 * Splash screen that decides where the app goes at launch. onCreate sets the session launch step,
 * injects userService, and shows the cached company name and logo. If the activity was only
 * brought to front, it finishes at once. Otherwise a privacy dialog appears when the stored
 * version differs from PhoneRightVersion.CODE; accepting it initialises the SDKs and then calls
 * navigateNext. navigateNext sends the user to GuideActivity, to the login route, or through
 * checkLogin, which refreshes the token before opening LoadingDataActivity. Every route is a
 * delayed post that ends by finishing this activity.
 */
package com.zenvidex.xstore.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import app.config.SupportConfig
import app.di.module.UserServiceModule
import app.login.isLoggedIn
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.ext.loadImage
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.injection.component.DaggerActivityComponent
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.PhoneRightVersion
import com.kotlin.base.utils.NetworkUtils
import com.kotlin.base.utils.SessionManager
import com.kotlin.base.widgets.PrivacyPolicyDialog
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.ui.logininfo.presenter.LoginPresenter
import com.kotlin.usercenter.utils.UserLoginHelper
import com.zenvidex.xstore.R
import com.zenvidex.xstore.common.SdkHelper
import com.zenvidex.xstore.injection.component.DaggerLocationComponent
import di.module.ActivityModule
import di.module.LifecycleModule
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import javax.inject.Inject
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 闪屏界面
 */
class LauncherActivity : BaseActivity() {
    private val logoSmallBottom by lazy { findViewById<ImageView>(R.id.logo_hxb_small_bottom) }
    private val companyName by lazy { findViewById<TextView>(R.id.tv_company_name) }
    private val companyLogo by lazy { findViewById<ImageView>(R.id.companyLogo) }
    /**
     * Set by initInjection in onCreate. It must be injected before checkLogin runs.
     */
    @Inject
    lateinit var userService: LoginService

    private fun initInjection() {
        // Builds the location component on top of an activity component from the application's
        // appComponent. Both this activity's ActivityModule and LifecycleModule are passed in, and
        // the result injects the fields here.
        DaggerLocationComponent.builder()
                .activityComponent(
                        DaggerActivityComponent.builder()
                                .appComponent((application as BaseApplication).appComponent)
                                .activityModule(ActivityModule(this@LauncherActivity))
                                .lifecycleModule(LifecycleModule(this@LauncherActivity)).build())
                .userServiceModule(UserServiceModule())
                .build().injectLauncherActivity(this@LauncherActivity)
    }

    private fun checkLogin() {
        // The stored token is removed first. On the offline path, the error path, or an empty
        // token, nothing here writes a new one.
        AppPrefsUtils.remove("token")
        if (checkNetwork()) {
            // Every outcome ends in LoadingDataActivity: a successful response after 10 ms, an
            // error after 100 ms, and no network after 1000 ms.
            userService.loginByMode(LoginService.authRefresh, 1).subscribe(object : Observer<LoginInfo> {
                override fun onNext(loginInfo: LoginInfo?) {
                    // Only a non-null response with a non-empty token is saved. A null or empty
                    // response still moves on to loading.
                    if (loginInfo != null && loginInfo.token.isNotEmpty()) {
                        //保存SessionToken
                        LoginPresenter.saveLoginToken(loginInfo.token, false, false)
                    }
                    startLoadingDelayed(10)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    startLoadingDelayed(100)
                }

                override fun onSubscribe(d: Disposable?) {
                }
            })
        } else {
            startLoadingDelayed(1000)
        }
    }

    /**
     * After the given delay in ms, clears the login state, starts LoadingDataActivity and
     * finishes. This is the single exit used by checkLogin.
     */
    private fun startLoadingDelayed(delay: Long) {
        Handler().postDelayed({
            UserLoginHelper.clearLoginState()
            AnkoInternals.internalStartActivity(this, LoadingDataActivity::class.java, arrayOf())
            finish()
        }, delay)
    }

    private fun showPrivacyDialog() {
        // The dialog reports a code. 1 closes this screen, 2 accepts, and any other code leaves
        // the splash open with no navigation.
        PrivacyPolicyDialog(this@LauncherActivity) { code ->
            when (code) {
                1 -> this@LauncherActivity.finish()
                2 -> {
                    //SDK统一初始化
                    SdkHelper.initSdk()
                    // SDK initialisation on this path happens only after acceptance. navigateNext
                    // then runs 2000 ms later.
                    this@LauncherActivity.postDelayedTask(2000) { navigateNext() }
                }
            }
        }.show()
    }

    private fun navigateNext() {
        // The flag defaults to false, so a first run goes to the guide after 1 s. GuideActivity
        // sets it when its start button is tapped.
        if (!AppPrefsUtils.getBoolean("is_guide", false)) {
            Handler().postDelayed({
                AnkoInternals.internalStartActivity(this@LauncherActivity, GuideActivity::class.java, arrayOf())
                finish()
            }, 1000)
        } else if (!isLoggedIn()) {
            Handler().postDelayed({
                UserLoginHelper.clearLoginInfo()
                ARouter.getInstance()
                        .build("/userCenter/login/activity")
                        .navigation()
                this@LauncherActivity.finish()
            }, 1000)
        } else {
            // Logged-in users go through checkLogin after 100 ms, which refreshes the token before
            // loading.
            Handler().postDelayed({ checkLogin() }, 100)
        }
    }
    private fun bindCompanyInfo(){
        // The cached account may be null, so name and logo are checked separately. Each is applied
        // only when present.
        val companyBean = AccountInfoCache.getAccountInfo()
        val cName  = companyBean?.companyName
        val logo  = companyBean?.logo

        if(cName  != null) {
            // When a company name exists, the text view's compound drawables are removed so only
            // the name is shown.
            companyName.setCompoundDrawables(null,null,null,null)
            companyName.text = cName
        }
        // TextUtils.isEmpty treats null and an empty string alike, so neither starts an image
        // load.
        if(!TextUtils.isEmpty(logo)){
            companyLogo.loadImage(logo)
        }
    }

    private fun checkVersionAndNavigate() {
        // Any stored value other than PhoneRightVersion.CODE brings up the privacy dialog. A match
        // goes straight to navigateNext.
        if (AppPrefsUtils.getInt("phone_right_version", false)
                != PhoneRightVersion.CODE) {
            showPrivacyDialog()
        } else {
            navigateNext()
        }
    }

    override fun isNavigationBarDark(): Boolean {
        return SupportConfig.IS_ENABLED
    }


    override fun initImmersionBar() {
        if (ImmersionBar.hasNavigationBar(this@LauncherActivity)) {
            ImmersionBar.with(this@LauncherActivity)
                    .fullScreen(true)
                    .init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The launch step is recorded before super.onCreate, so it is already set when the base
        // activity initialises.
        SessionManager.getInstance().launchStep = 2
        super.onCreate(savedInstanceState)
        initInjection()
        setContentView(R.layout.activity_launcher_home)
        bindCompanyInfo()

        // When an intent only brings the existing task to front, this splash finishes instead of
        // restarting the launch flow. Injection and layout have already run at this point.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        checkVersionAndNavigate()
    }

    override fun onResume() {
        window?.setBackgroundDrawable(null)
        super.onResume()
        closeFloatWindow()
    }

    private fun initPermissions() {
        requestSmsPermission { isGranted ->
            //权限申请结果回调
        }
    }

    override fun getTitleBarHeight(): Int? {
        return R.color.transparent
    }

    /**
     * Returns whether a network is available and shows a toast when it is not. In checkLogin that
     * toast precedes the 1000 ms offline delay.
     */
    fun checkNetwork(): Boolean {
        //获取网络信息
        if (NetworkUtils.isNetworkAvailable(applicationContext)) {
            return true
        } else {
            showContextToast("网络不可用")
            return false
        }
    }
}
