/*
 * Shows a loading animation while eight preload requests run at the same time, then sends the user
 * on to the next screen. initDataAfterViews launches a coroutine on the main dispatcher and starts
 * every init function with async. Each init function switches to the IO dispatcher and blocks on
 * the first item of an Rx stream from a manager or repository. Once all eight finish, the
 * has_introduction preference picks the introduction screen or the home screen, the user profile
 * is synced and the activity finishes. If an exception is caught, the user is logged out, login
 * info is cleared and the login screen opens.
 */
package com.zenvidex.xstore.ui.home.activity

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.respository.LoginRepository
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.manager.InventorySettingManager
import com.kotlin.base.manager.PriceTypeManager
import com.kotlin.base.manager.StockManager
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.PushSettingManager
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.DYLoadingView
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.utils.AccountManager
import com.kotlin.usercenter.utils.UserLoginHelper
import com.zenvidex.xstore.R
import com.zenvidex.xstore.utils.UserTracker
import app.config.SupportConfig
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 预加载数据
 */
@Route(path = "/main/home/LoadingDataActivity")
class LoadingDataActivity : BaseActivity() {

    /**
     * Observer for the logout call that ignores both its result and its error, so a failed logout
     * never blocks the move to the login screen.
     */
    class LoadAsyncDataSubscriber : SimpleObserver<Any>() {
        override fun onError(e: Throwable) {
            return
        }

        override fun onNext(t: Any) {
            return
        }

    }
    private val refreshTextView by lazy {
        findViewById<TextView>(R.id.refreshTextView)
    }

    private val dyLoadingView by lazy {
        findViewById<DYLoadingView>(R.id.dyLoadingView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // A null animator means loading was never started, so this check starts the animation once
        // and does not restart one that is already running.
        if (dyLoadingView.valueAnimator == null ||
            !dyLoadingView.valueAnimator!!.isRunning) {
            dyLoadingView.startLoading()
        }
    }

    override fun getLayoutResId() = R.layout.activity_transfer

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // Runs on Main so that navigation, toasts and finish happen on the UI thread, while each
        // request moves itself onto IO.
        launch(Dispatchers.Main) {
            // All eight async blocks start before the first await, so the total wait is about as
            // long as the slowest request rather than the sum of all eight.
            try {
                //并发 预加载数据
                val await1 = async {           initOperateSetting()            }
                val await2 = async {            initAccountInfo()            }
                val await3 = async { initOwnStocks() }
                val await4 = async {            initAuthorizations()            }
                val await5 = async {            initPushSetting()            }

                val await6 = async {
                    initSalePriceLimit()}
                val await7 = async { initAmountLimitConfig()}
                val await8 = async { initInventorySetting() }

                //等待所有请求完成
                await1.await()
                // If any request fails, its exception, or the cancellation it causes in the
                // others, is thrown from an await and lands in the catch block, so no navigation
                // happens.
                await2.await()
                await3.await()
                await4.await()
                await5.await()
                await6.await()
                await7.await()
                await8.await()

                // When IS_SUPPORTED is true, the flag is written as true first, so the check below
                // always takes the home branch.
                if (SupportConfig.IS_SUPPORTED) {
                    AppPrefsUtils.putBoolean("has_introduction", true, false)
                }
                // The default is false, so an install that has never stored the flag opens the
                // introduction screen.
                if (!AppPrefsUtils.getBoolean("has_introduction", false)) {
                    ARouter.getInstance()
                        .build("/main/home/UseIntroductionActivity")
                        .navigation()
                } else {
                    ARouter.getInstance()
                        .build("/main/home/activity")
                        .navigation()
                }
                UserTracker.syncUserProfile()
                // Finishing removes this screen, so pressing back from the next screen does not
                // return here.
                finish()
            } catch (e: Exception) {
                //加载失败时退出登录并跳转登录页
                ToastUtils.showMessage("获取数据失败，重新登录")
                // The logout request is subscribed and not waited for, so local login info is
                // cleared and the login screen opens at once.
                LoginRepository.commonLoginOut(
                    BaseConstant.passportUrl + "v0/logout"
                ).subscribe(LoadAsyncDataSubscriber())
                UserLoginHelper.clearLoginInfo()
                ARouter.getInstance()
                    .build("/userCenter/login/activity")
                    .navigation()
                finish()
            }
        }

    }

    /**
     * 获取运营页配置信息
     */
    suspend fun initOperateSetting() {
        // withContext on IO keeps the blocking wait off the main thread. blockingFirst returns the
        // first emitted item or throws if the stream errors or completes with no item, and that
        // throw fails the matching async.
        withContext(SupervisorJob() + Dispatchers.IO) {
            val flowable =  SettingManager.requestSettingsWithRetry()
            flowable.blockingFirst()
        }
    }

    suspend fun initAccountInfo() {
        withContext(SupervisorJob() + Dispatchers.IO) {
            val observable = AccountManager.fetchAccountInfo()
            observable.blockingFirst()
        }
    }

    suspend fun initOwnStocks() {
        withContext(SupervisorJob() + Dispatchers.IO) {
            val observable = StockManager.loadStockList()
            observable.blockingFirst()
        }
    }

    suspend fun  initAuthorizations() {
        withContext(SupervisorJob() + Dispatchers.IO) {
            AuthorizationRepository.clearMd5()
            // subscribeOn moves the subscription work onto the repository's own executor, while
            // blockingFirst still holds this IO thread until the first item arrives. clearMd5
            // finishes before the fetch is built.
            val flowable = AuthorizationRepository.fetchAuthorization()
                .subscribeOn(Schedulers.from(AuthorizationRepository.executor))
            flowable.blockingFirst()
        }
    }

    suspend fun initPushSetting() {
        withContext(SupervisorJob() + Dispatchers.IO) {
            val observable = PushSettingManager.retryRequestSetting()
            observable.blockingFirst()
        }
    }

    suspend fun initSalePriceLimit() {
        withContext(SupervisorJob() + Dispatchers.IO){
            val observable = PriceTypeManager.loadSaleOrderLimitType()
            observable.blockingFirst()
        }
    }

    suspend fun initAmountLimitConfig() {
        withContext(SupervisorJob() + Dispatchers.IO){
            val observable = AmountLimitManager.loadConfig()
            observable.blockingFirst()
        }
    }

    suspend fun initInventorySetting() {
        withContext(SupervisorJob() + Dispatchers.IO){
            val observable = InventorySettingManager.loadSetting()
            observable.blockingFirst()
        }
    }

    override fun onDestroy() {
        // Stops the animation started in initPreViews before the activity is torn down.
        dyLoadingView.stopLoading()
        super.onDestroy()
    }

    override fun isNavigationBarDark(): Boolean {
        // Whether the navigation bar is dark follows the IS_ENABLED flag.
        return SupportConfig.IS_ENABLED
    }
}
