/*
 * Runs the home screen, where a side menu lists six business modules and the account's menu
 * permissions decide which entries show and which one opens first. Switching hides the current
 * fragment and adds or shows the chosen one, so each module's single lazily made instance keeps
 * its state. Bus subscriptions are registered once and dropped in onDestroy; they handle logout,
 * expiry, module change, print and device events, and a module change that arrives while paused
 * waits in pendingKey for onResume. Presenter callbacks deliver version, verification,
 * company-switch, share-QR and print-status results. Print progress is tracked either by an Rx
 * polling chain or by per-job timers.
 */
package com.zenvidex.xstore.ui.home.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.AppManager
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.ScanBroadcast as PdaScanHelper
import com.kotlin.base.data.bus.AccountExpiredEvent
import com.kotlin.base.data.bus.ChangeModuleEvent
import com.kotlin.base.data.bus.HomeMenuAuthorization
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.bus.LoginOutEvent
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.data.bus.VertificationChangeEvent
import com.kotlin.base.data.protocol.ProductInfo
import com.kotlin.base.data.protocol.VersionInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.message.DeviceSaveReq
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.utils.NetUtils
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.manager.ConfigManager
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.ModuleSwitcher
import com.kotlin.base.utils.AppUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ImageUtils
import com.kotlin.base.utils.ServiceUtils
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.ToastUtils as TipsUtil
import com.kotlin.base.utils.UpdateDialogUtils as UpdateUtil
import com.kotlin.base.utils.VolumeUtil
import com.kotlin.base.widgets.CommonDialog
import com.kotlin.base.widgets.asynclayout.AsyncLayoutInflaterHelper
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.business.data.verified.BusinessLicens
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.business.respository.BusinessRepository
import com.kotlin.business.ui.PDAScanService
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.AccountManager
import com.kotlin.business.respository.AccountRepository
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.business.utils.LicenseHelper
import com.kotlin.business.utils.parseInt
import com.kotlin.marketing.ui.home.MarketingHomeFragment
import com.kotlin.ordercenter.ui.cart.home.ShopScanFragment
import com.kotlin.purchasecenter.home.PurchaseHomeFragment
import com.kotlin.salescenter.home.SalesHomeFragment
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.ui.company.CompanyListSwitchFragment
import com.kotlin.usercenter.ui.logininfo.presenter.LoginPresenter
import com.kotlin.usercenter.ui.verified.VerifiedOcrActivity
import com.kotlin.usercenter.ui.verified.VerifiedResultActivity
import com.kotlin.usercenter.utils.UserLoginHelper
import com.zenvidex.xstore.R
import com.zenvidex.xstore.data.respository.PrintRepository
import com.zenvidex.xstore.injection.component.HomeComponent
import com.zenvidex.xstore.push.PushConfig as PushHelper
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockHomeFragment
import com.zenvidex.xstore.ui.base.CommonBaseMvpActivity
import com.zenvidex.xstore.ui.h5.FormsFragment
import com.zenvidex.xstore.ui.h5.FundFragment
import com.zenvidex.xstore.ui.home.menu.ResideMenu
import com.zenvidex.xstore.ui.home.menu.ResideMenuItem

import config.FeatureConfig

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

import resource.ImageResources

/**
 * 首页
 * 通过侧拉菜单切换各业务模块
 */

@Route(path = "/main/home/activity")
class HomeActivity : CommonBaseMvpActivity(), View.OnClickListener, ModuleSwitcher {

    /**
     * 当前展示的fragment
     */
    var currentFragment: Fragment? = null
    /**
     * 获取销售单据fragment
     */
    private val salesFragmentLazy = lazy { SalesHomeFragment() }

    /**
     * 采购fragment
     */
    private val purchaseFragmentLazy = lazy { PurchaseHomeFragment() }

    /**
     * 获取资金fragment
     */
    private val fundFragmentLazy = lazy { FundFragment() }

    /**
     * 获取报表fragment
     */
    private val formsFragmentLazy = lazy { FormsFragment() }

    /**
     * 获取营销fragment
     */
    private val marketingFragmentLazy = lazy { MarketingHomeFragment() }
    /**
     * 获取库存fragment
     */
    private val stockFragmentLazy = lazy { StockHomeFragment() }
    /**
     * 销售Fragment TAG
     */
    val salesKey = "SalesHomeFragment"
    /**
     * 采购Fragment TAG
     */
    val purchaseKey = "mPurchaseFragment"
    /**
     * 资金Fragment TAG
     */
    val fundKey = "FundFragment"
    /**
     * 报表Fragment TAG
     */
    val formsKey = "FormsFragment"
    /**
     * 营销Fragment TAG
     */
    val marketingKey = "MarketingFragment"
    /**
     * 库存Fragment TAG
     */
    val stockKey = "StockFragment"

    /**
     * 当前激活fragment
     */
    var currentKey: String = ""

    /** 侧拉组建*/
    var resideMenu: ResideMenu? = null
        /**
         * Only this class replaces the menu; callers may read it. It stays null until
         * initResideMenu runs.
         */
        private set

    /**
     * Assigned to this activity in initPreViews.
     */
    private var instance: HomeActivity? = null

    /**
     * Holds the last account bound by setAccountInfoAndBind. Its companyId marks the current
     * company in the switch dialog, and -1 is passed when it is null.
     */
    var accountInfo: AccountInfoBean? = null

    /**
     * Set by resumeCallback when BusinessRepository asks for a reload. onResume consumes it by
     * refetching the account and then clearing it.
     */
    private var needReload = false

    /**
     * Side-menu entries created in initResideMenu. onClick compares the clicked view against these
     * fields to pick a module.
     */
    private var salesMenuItem: ResideMenuItem? = null
    private var purchaseMenuItem: ResideMenuItem? = null
    private var reportMenuItem: ResideMenuItem? = null
    private var fundMenuItem: ResideMenuItem? = null
    private var marketingMenuItem: ResideMenuItem? = null
    private var inventoryMenuItem:ResideMenuItem? = null

    /**
     * Holds menu entries in the order the update functions first added them, with each entry
     * appearing once. bindAccountInfo opens the first entry that is shown.
     */
    var menuItems: ArrayList<ResideMenuItem>? = ArrayList()

    private var mIsFirst = false

    /**
     * Shows the sales entry only when the permission list contains "sell", and appends it to
     * menuItems once. initResideMenu must have run first, since the item is read with !!.
     */
    private fun updateSalesMenuItem(menu: List<String>) {
        salesMenuItem?.apply { isNeedShow = menu.contains("sell") }
        if (!menuItems!!.contains(salesMenuItem!!)) {
            menuItems?.add(salesMenuItem!!)
        }
    }

    /**
     * Follows the same pattern for the inventory entry, keyed on "stock".
     */
    private fun updateStockMenuItem(menu: List<String>) {
        inventoryMenuItem?.apply { isNeedShow = menu.contains("stock") }
        if (!menuItems!!.contains(inventoryMenuItem!!)) {
            menuItems?.add(inventoryMenuItem!!)
        }
    }

    /**
     * Builds the side menu and its six entries. This must run before any account is bound, because
     * the update functions and dispatchTouchEvent dereference these fields with !!.
     */
    private fun initResideMenu() {
        resideMenu = ResideMenu(this)
        resideMenu!!.setUse3D(false)

        resideMenu!!.setBackground(R.drawable.bg_menu)
        resideMenu!!.attachToActivity(this)
        // menuStateListener rounds the content card and refreshes the verification status whenever
        // the menu opens.
        resideMenu!!.setMenuListener(menuStateListener)
        resideMenu!!.setScaleValue(0.55f)

        resideMenu!!.setSwipeDirectionDisable(1)

        // Entries only get an icon and a label here; their visibility is set later from the
        // account's menu list.
        salesMenuItem = ResideMenuItem(this, R.drawable.menu_icon_market, "销售")
        purchaseMenuItem = ResideMenuItem(this, R.drawable.menu_icon_procurement, "采购")
        fundMenuItem = ResideMenuItem(this, R.drawable.menu_icon_fund, "资金")
        reportMenuItem = ResideMenuItem(this, R.drawable.menu_icon_statement, "报表")
        marketingMenuItem = ResideMenuItem(this, R.drawable.menu_icon_marketing, "营销")
        inventoryMenuItem = ResideMenuItem(this, R.drawable.menu_icon_inventory, "库存")

        // All six entries route clicks to onClick, which maps the clicked entry to a fragment key.
        salesMenuItem!!.setOnClickListener(this)
        purchaseMenuItem!!.setOnClickListener(this)
        fundMenuItem!!.setOnClickListener(this)
        reportMenuItem!!.setOnClickListener(this)
        marketingMenuItem!!.setOnClickListener(this)
        inventoryMenuItem!!.setOnClickListener(this)

        resideMenu?.buyUserInfo?.setOnClickListener {
            ARouter.getInstance().build("/userCenter/account/inviteMain")
                    .navigation()
        }

        // Requests the share QR for the cached company. With no cached company id nothing is
        // requested; the result arrives in onCompanyShareQr.
        resideMenu?.buyqr?.setOnClickListener {
            BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key
            CompanyInfoCache.loadCompanyInfo().companyId?.let { companyId ->
                presenter.loadCompanyShareQr("web/share-srv/v0/company/qrcode", companyId)
            }
        }

        // Account info opens with the reload request code, so onActivityResult refetches the
        // account afterwards. Switch company opens the store list, marking the current company and
        // handing choices to CompanySwitchListener.
        resideMenu?.setOnResideMenuClickLinster(object : ResideMenu.OnResideMenuClickListener {
            override fun onItemClick(action: Int, view: View?) {
                if (action == ResideMenu.ACTION_ACCOUNT_INFO) {
                    ARouter.getInstance().build("/userCenter/account/info")
                            .navigation(this@HomeActivity, getReloadRequestCode())
                } else if (action == ResideMenu.ACTION_SETTING) {
                    ARouter.getInstance().build("/altaRia/home/activity")
                            .navigation()
                } else if (action == ResideMenu.ACTION_HELP) {
                    ARouter.getInstance().build("/altaRia/help/center")
                            .navigation()
                } else if (action == ResideMenu.ACTION_SWITCH_COMPANY) {
                    // 切换门店
                    CompanyListSwitchFragment.newInstance(accountInfo?.companyId ?: -1L, CompanySwitchListener(this@HomeActivity))
                            .show(supportFragmentManager, "SelectStoreListFragment")
                }
            }
        })
    }

    /**
     * Opening the menu rounds the content card corners to 20 and asks for a fresh verification
     * status. Closing it squares the corners again.
     */
    private val menuStateListener = object : ResideMenu.OnMenuListener {
        override fun openMenu() {
            homeRootLayout().radius = 20f
            queryVerifiedStatus()
        }

        override fun closeMenu() {
            homeRootLayout().radius = 0f
        }
    }

    /**
     * Guards subscribeBusEvents against registering twice. onDestroy clears it after unregistering
     * from the bus.
     */
    @Volatile
    var subscribed = false

    /**
     * True between onResume and onPause. Module-change events only switch fragments immediately
     * while this holds.
     */
    var resumed = false
    /**
     * Module key queued while the screen is paused. onResume switches to it and then clears it; an
     * empty value means nothing is pending.
     */
    var pendingKey: String = ""

    /**
     * 注册首页相关的事件监听
     */
    private fun subscribeBusEvents() {
        // 避免重复注册
        if (subscribed) return
        // The flag is set before any subscription, so a repeat call during setup returns early.
        subscribed = true

        Bus
                .observe<LoginOutEvent>()
                .subscribe {
                    // Session data is wiped first, then every activity is finished and the login
                    // screen is opened.
                    clearUserSession()
                    AppManager.instance.finishAllActivities()
                    ARouter.getInstance().build("/userCenter/login/activity").navigation()
                }
                .addToBus(this)

        Bus
                .observe<AccountExpiredEvent>()
                .subscribe {
                    showAccountExpiredDialog()
                }
                .addToBus(this)

        Bus
                .observe<HomeMenuEvent>()
                .subscribe { event ->
                    if (event.openMenu) {
                        resideMenu?.openMenu(0)
                    }
                }
                .addToBus(this)
        Bus
                .observe<PrintContentEvent>()
                .subscribe { event ->
                    event.jobId?.let {
                        // The job id is converted to Long before polling starts. An event with a
                        // null jobId starts no polling.
                        queryPrintJob(it.toLong(),event.type)
                    }
                }
                .addToBus(this)

        // Device registrations posted from the push callback are handled on the main thread, where
        // saveDevice sends them through the presenter.
        Bus
                .observe<DeviceSaveReq>()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    saveDevice(event)
                }
                .addToBus(this)
        Bus
                .observe<ChangeModuleEvent>()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    val key = when (event) {
                        // SALE and PURCHASE map to their keys. Any other value yields "", which
                        // switchFragment treats as no change and onResume treats as nothing
                        // pending.
                        ChangeModuleEvent.SALE -> salesKey
                        ChangeModuleEvent.PURCHASE -> purchaseKey
                        else -> ""
                    }
                    // 页面不可见时记录下来，等 onResume 再切换
                    if (resumed) {
                        switchFragment(key)
                    } else {
                        // For example, a PURCHASE event while paused stores purchaseKey here; the
                        // next onResume switches to it and clears pendingKey.
                        pendingKey = key
                    }
                }
                .addToBus(this)
        // A verification change refreshes the status row shown in the side menu.
        Bus
                .observe<VertificationChangeEvent>()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    queryVerifiedStatus()
                }
                .addToBus(this)

        Bus
                .observe<HomeMenuAuthorization>()
                .subscribe { }
                .addToBus(this)

        // Lets BusinessRepository flag this screen for an account reload. The registration is
        // undone in onDestroy.
        BusinessRepository.register(resumeCallback)
    }

    private fun showAccountExpiredDialog() {
        CommonDialog.build(this, "您的账号已到期，请联系购买", callBack = ContactUsDialogListener(), btnStyle = 1).show()
    }

    /**
     * Clears preferences, login info and the cached account and company, so nothing from the old
     * session remains.
     */
    private fun clearUserSession() {
        AppPrefsUtils.clear()
        UserLoginHelper.clearLoginInfo()
        AccountInfoCache.clearAccountInfo()
        CompanyInfoCache.clearCompanyInfo()
    }

    /**
     * Polls a print job's status up to five times. Ticks come at 500 ms and then every 3000 ms
     * (0.5, 3.5, 6.5, 9.5 and 12.5 s). Each tick fetches the status on the io scheduler and
     * delivers it on the main thread, and the chain is disposed with the activity's lifecycle.
     */
    private fun queryPrintJob(id: Long, type: Int) {
        var subscription: Disposable? = null
        // Status 0 is shown first, before any result arrives.
        showPrintStatus(0)
        // subscription is read through a lambda because it is only assigned once subscribe
        // returns. The first tick comes 500 ms later, so the lambda sees the assigned value.
        subscription = Observable.interval(500L, 3000L, TimeUnit.MILLISECONDS)
                .take(5L)
                .flatMap { requestJobStatus(type, id, it) }
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe({
                    handlePrintResult({ subscription }, this, it)
                }, {
                    // A failed request shows status 3 and ends the chain.
                    onPrintError(this, it)
                }, {
                    // This runs only when all five polls finish without an earlier dispose, and it
                    // shows status 3.
                    onPrintComplete(this)
                })
    }

    /**
     * Type 1 selects the print-job status path; any other type selects the tag-template path.
     */
    private fun requestJobStatus(type: Int, jobId: Long, tick: Long?): ObservableSource<PrintResultInfo> =
            PrintRepository.fetchPrintResult(if (type == 1) "/web/print-srv/v0/print/job-status/" else "/web/print-srv/v0/tag-template/printStatus/", jobId)
                    .subscribeOn(Schedulers.io())


    /**
     * Status 2 or 3 disposes the polling chain. Every result, those included, is still shown, and
     * a null info or status is shown as -1.
     */
    private fun handlePrintResult(subscription: () -> Disposable?, activity: HomeActivity, info: PrintResultInfo?) {
        val status = info?.status
        // 打印完成或失败时停止轮询
        if (status == 2 || status == 3) {
            subscription()?.dispose()
        }
        activity.showPrintStatus(status ?: -1)
    }

    private fun onPrintError(activity: HomeActivity, t: Throwable) {
        activity.showPrintStatus(3)
    }

    private fun onPrintComplete(activity: HomeActivity) {
        activity.showPrintStatus(3)
    }


    /**
     * Initialises push and then registers it. The device token callback posts a DeviceSaveReq onto
     * the bus, and the subscription in subscribeBusEvents sends it through the presenter on the
     * main thread.
     */
    private fun registerPush() {
        PushHelper.initPush(applicationContext)
        PushHelper.registerPush(application) { deviceToken ->
            postDeviceSave(deviceToken.toString())
        }
    }

    private fun postDeviceSave(deviceId: String) {
        Bus.send(DeviceSaveReq(deviceId, deviceName = NetUtils.getDeviceName()))
    }

    /**
     * Only requests carrying a tencentToken are sent. A null request or a null token does nothing.
     */
    private fun saveDevice(deviceSaveReq: DeviceSaveReq?) {
        deviceSaveReq?.tencentToken?.let {
            presenter.saveDevice("web/message-srv/v0/push/saveDevice", deviceSaveReq)
        }

    }

    /**
     * 更新采购Menu状态
     */
    private fun updateBuyMenuItem(menu: List<String>) {
        purchaseMenuItem?.apply { isNeedShow = menu.contains("buy") }
        if (!menuItems!!.contains(purchaseMenuItem!!)) {
            menuItems?.add(purchaseMenuItem!!)
        }
    }


    /**
     * Report visibility uses the report key from AuthorizationPages, and the entry is appended
     * once like the others.
     */
    private fun updateReportMenuItem(menu: List<String>) {
        reportMenuItem?.apply { isNeedShow = menu.contains(AuthorizationPages.HomePage.Elements.report) }
        if (!menuItems!!.contains(reportMenuItem!!)) {
            menuItems?.add(reportMenuItem!!)
        }
    }

    /**
     * Fund visibility uses the fund key from AuthorizationPages, and the entry is appended once.
     */
    private fun updateFundMenuItem(menu: List<String>) {
        fundMenuItem?.apply { isNeedShow = menu.contains(AuthorizationPages.HomePage.Elements.fund) }
        if (!menuItems!!.contains(fundMenuItem!!)) {
            menuItems?.add(fundMenuItem!!)
        }
    }

    /**
     * The marketing entry is keyed on "promotion" and appended once.
     */
    private fun updatePromotionMenuItem(menu: List<String>) {
        marketingMenuItem?.apply { isNeedShow = menu.contains("promotion") }
        if (!menuItems!!.contains(marketingMenuItem!!)) {
            menuItems?.add(marketingMenuItem!!)
        }
    }

    /**
     * Per-job tick counts kept by the timers. A count above 5 counts as timed out, and a failed
     * tag-template result jumps straight to 6.
     */
    private var jobProgress = HashMap<Long, Int>()
    /**
     * Per-job completion flags, set to true when a status-2 result arrives in onObjectResult.
     */
    private var jobDone = HashMap<Long, Boolean>()
    /**
     * One daemon Timer per job id. showPrintTips cancels and removes it once the overall state
     * becomes 2 or 3.
     */
    private var jobTimers = HashMap<Long, Timer>()

    /**
     * 0 没有打印任务，1 打印中，2 全部完成，3 全部超时
     */
    private fun getPrintState(): Int {
        // Example with two jobs A and B. A done and B at count 3 gives 1. Both done gives 2.
        // Neither done with both counts above 5 gives 3. A done with a low count and B at 6 gives
        // 1, because the timeout state needs every job above 5.
        if (jobProgress.size == 0) return 0
        val jobDoneCount = jobDone.filterValues {
            it
        }.size
        if (jobDoneCount == jobDone.size) return 2
        val jobOvertimeCount = jobProgress.filterValues {
            it > 5
        }.size
        if (jobOvertimeCount == jobProgress.size) return 3
        return 1
    }

    /**
     * This can be called from a Timer thread, so the status is shown through a coroutine on the
     * main dispatcher. On a final state (2 or 3), the progress and done maps are emptied for every
     * job, but only the timer for id is cancelled and removed.
     */
    private fun showPrintTips(state: Int, id: Long?) {
        launch(Dispatchers.Main) {
            showPrintStatus(state)
        }
        if (state == 2 || state == 3) {
            jobProgress.clear()
            jobDone.clear()
            id?.let {
                jobTimers[it]?.cancel()
                jobTimers.remove(it)
            }
        }
    }

    /**
     * Starts tracking a job at count 0 and not done, then schedules a daemon timer whose first run
     * is after 3 s and which repeats every 6 s. Each run in state 1 bumps the count and asks the
     * presenter for the status. For one job that never finishes, runs 1 to 6 raise the count to 6,
     * and run 7 at 39 s sees state 3 and shows the timeout.
     */
    private fun startPrintStatusTimer(jobId: Long, type: Int) {
        jobProgress[jobId] = 0
        jobDone[jobId] = false
        // A job that already has a timer gets its counters reset but no second timer.
        if (jobTimers[jobId] == null) {
            val timer = Timer(true)
            timer.schedule(object: TimerTask() {
                override fun run() {
                    val state = getPrintState()
                    when (state) {
                        3 -> {
                            showPrintTips(state, jobId)
                        }
                        2 -> {
                            showPrintTips(state, jobId)
                        }
                        // State 0 means no job is tracked, so the run does nothing.
                        0 -> {

                        }
                        else -> {
                            val progress = jobProgress[jobId]
                            if (progress != null) jobProgress[jobId] = progress + 1
                            // The path keeps the {jobId} placeholder, because onObjectResult
                            // matches results against this exact string.
                            presenter.loadPrintStatus(if (type == 1) "/web/print-srv/v0/print/job-status/{jobId}" else "/web/print-srv/v0/tag-template/printStatus/{jobId}", jobId)
                        }
                    }
                }
            }, 3000L, 6000L)
            jobTimers[jobId] = timer
        }
    }


    /**
     * 拉取账户信息
     */
    fun refreshData() {
        loadAccountInfo()
    }

    /** 页面初始化结束：绑定账户信息（侧拉菜单），打开第一个有权限的模块 */
    override fun onInitFinished() = refreshData()

    /**
     * Requires AccountManager to already hold an account; a null account throws here. The goods
     * config is fetched after binding.
     */
    private fun loadAccountInfo() {
        setAccountInfoAndBind(AccountManager.accountInfoBean!!)
        queryGoodsConfig()
    }

    /**
     * Caches the account and stores its company id, or an empty string when that is null, both in
     * preferences and as BaseConstant.userId. It then refreshes the side menu from the account.
     */
    fun setAccountInfoAndBind(accountInfo: AccountInfoBean) {
        this.accountInfo = accountInfo
        AccountInfoCache.saveAccountInfo(accountInfo)
        AppPrefsUtils.putString("hxb_current_company_id", (accountInfo.companyId ?: "").toString())
        BaseConstant.userId = (accountInfo.companyId ?: "").toString()

        bindAccountInfo(accountInfo)
    }

    private fun bindAccountInfo(accountInfo: AccountInfoBean) {
        resideMenu?.buyUserInfoName?.text = accountInfo.companyName
        resideMenu?.buyUserName?.text = accountInfo.name
        resideMenu?.buyMyPhone?.text = accountInfo.mobile
        resideMenu?.buyImg?.let {
            it.loadImageWithOptions(accountInfo.headImgUrl, ImageResources.getPlaceHolder())
        }
        // A null menu list leaves the entries untouched. On the first bind, this call order fixes
        // the list order: sales, purchase, inventory, fund, report, marketing.
        accountInfo.menu?.let { menu ->
            updateSalesMenuItem(menu)
            updateBuyMenuItem(menu)
            // update inventory
            updateStockMenuItem(menu)
            updateFundMenuItem(menu)
            updateReportMenuItem(menu)
            updatePromotionMenuItem(menu)
        }

        // The side menu receives the whole list, including entries whose isNeedShow is false.
        resideMenu?.setMenuItems(menuItems,0)

        // 默认打开第一个有权限的模块
        menuItems?.let { items ->
            val childView = items.find { it.isNeedShow }
            // Clicking the first permitted entry runs onClick and therefore switchFragment. For
            // example, menu ["buy", "stock"] hides sales, so purchase is the first entry shown and
            // its module opens.
            childView?.callOnClick()
        }
    }

    /**
     * Reloads the account and tells listeners that every home tab should refresh.
     * loadGroupConfigData with false posts no version check.
     */
    private fun postHomeTabStatus(toGoHome: Boolean) {
        loadGroupConfigData(false)
        refreshData()
        Bus.send(HomeTabStatusEvent(HomeTabType.All, toGoHome, true, true))
    }

    /**
     * The answer arrives in onBusinessLicense. A failure for this path is handled in
     * onCommonInterceptorHandleError.
     */
    private fun queryVerifiedStatus() {
        presenter?.loadBusinessLicense("web/manager-srv/v0/verified/query")
    }

    /**
     * Only the company-switch response is handled. With a token, it saves the token and sets
     * BaseConstant.userId to the id CompanySwitchListener recorded. After a delay it resets
     * BusinessRepository and replaces this screen with LoadingDataActivity. A response without a
     * token changes nothing beyond resetting check_pda.
     */
    override fun onCommonCompanyResult(requestUrl: String, result: CommonCompayResp) {
        if ("web/ucenter-srv/v0/company/switch" == requestUrl) {
            AppPrefsUtils.putInt("check_pda", 0)
            val token = result.token
            token?.let {
                LoginPresenter.saveLoginToken(it, false)
                BaseConstant.userId = selectedCompanyId
                postDelayedTask {
                    BusinessRepository.reset()
                    kotlin.run {
                        startActivity(Intent(this@HomeActivity, LoadingDataActivity::class.java))
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Comparing with true makes a missing menu count as closed.
     */
    private fun closeResideMenuIfShown() {
        if (resideMenu?.isOpened() == true) {
            resideMenu?.closeMenu()
        }
    }

    /**
     * Filled by CompanySwitchListener when a company is chosen, and read when the switch response
     * arrives.
     */
    var selectedCompanyId: String? = ""

    /**
     * The menu is built before onInitFinished because binding the account dereferences the menu
     * entries. initState runs only on a fresh start, not when restoring saved state.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Marks the home screen as live for the companion's isActive check; onDestroy clears it.
        isActive = true
        instance = this
        initResideMenu()
        if (savedInstanceState == null) {
            resideMenu?.initState()
        }
        registerPush()
        registerPdaReceiver();
        initLicense()
        onInitFinished()
    }

    override fun setDaggerComponent(daggerComponent: HomeComponent) {
        daggerComponent.injectHomeActivity(this)
    }

    /**
     * Subscribes to bus events, guarded against repeats, and schedules the version check.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        setSwitchListener { isSale -> onSwitchChanged(isSale)}
        subscribeBusEvents()
        loadGroupConfigData(true)

        val volume = VolumeUtil(BaseApplication.context)
        // Warns when the media volume is below a third of the maximum. For example, a maximum of
        // 15 gives a threshold of 5.0, so volume 4 shows "4 / 15" and volume 5 shows nothing.
        if (volume.getCurrentVolume() < volume.getMaxVolume() / 3.0) {
            TipsUtil.showMessage("当前媒体音量较小：" + volume.getCurrentVolume() + " / " + volume.getMaxVolume())
        }
    }

    private fun onSwitchChanged(isSale: Boolean) {

    }

    /**
     * Only the initial call does any work. It posts the version check, and onObjectResult turns
     * the result into an update prompt.
     */
    private fun loadGroupConfigData(isInit: Boolean) {
        if (isInit) {
            postDelayedTask {
                presenter.loadVersionInfo("web/manager-srv/v0/release/check",
                        AppUtils.getVersion(this),
                        AppUtils.getVersionCode(this))
            }
        }
    }

    private fun initLicense() {
        LicenseHelper.init("vendor_gdc",
                "eJwtzF0LgjAYBeD-suuQ1*VqCl0JXYRF*AVeRbhpb*FY26pB9N8T9fI853C*pMyK4C0NSQgNgKymjEIqhx1ObOxL9ZdetEtpxeOqNQqShBHAmkYMormRXqORozPGKADM6nCYLA6B03i7bC324zfsy*ZT8Nrd605n-JD7ASvVcpunm7x6nsRR*XPmbm0DO-L7A0EuM6o_")
    }

    fun onRequestFinished() {
        onComplete()
    }

    fun isFeatureEnabled(): Boolean {
        return FeatureConfig.ENABLED
    }

    /**
     * Dispatches presenter results by request path and result type. A matching path whose result
     * has a different type is ignored.
     */
    override fun onObjectResult(requestUrl: String, result: Any) {
        if ("web/manager-srv/v0/release/check" == requestUrl && result is VersionInfo) {
            // No download url means no prompt. Otherwise the server's versionCode is parsed and
            // compared with the installed one: 215 against an installed 214 prompts, while 214 or
            // lower does not.
            if (result.url.isNullOrEmpty()) return
            val newCode = result.versionCode.parseInt()

            if (newCode > AppUtils.getVersionCode(this)) UpdateUtil.showUpdatePrompt(result, this)
        }  else if ("web/manager-srv/v0/product/list" == requestUrl && result is ProductInfo) {

        } else if (requestUrl == "/web/print-srv/v0/print/job-status/{jobId}" && result is PrintResultInfo) {
            // Only status 2 marks the job done. Other job-status results leave the counters for
            // the timer to advance.
            if (result.status == 2) {
                result.jobId?.let {
                    jobDone[it] = true
                }
                val printState = getPrintState()
                // State 0 means nothing is tracked, so nothing is shown.
                if (printState != 0) {
                    showPrintTips(printState, result.jobId)
                }
            }
        } else if (requestUrl == "/web/print-srv/v0/tag-template/printStatus/{jobId}" && result is PrintResultInfo) {
            // A tag-template result with status 2 marks the job done, the same as for print jobs.
            if (result.status == 2) {
                result.jobId?.let {
                    jobDone[it] = true
                }
                val printState = getPrintState()
                if (printState != 0) {
                    showPrintTips(printState, result.jobId)
                }
            } else if (result.status == 3) {
                // 失败的任务按超时处理
                result.jobId?.let {
                    // A value of 6 exceeds the limit of 5 in getPrintState, so a failed tag job
                    // counts as timed out at once.
                    jobProgress[it] = 6
                }
                val printState = getPrintState()
                if (printState != 0) {
                    showPrintTips(printState, result.jobId)
                }
            }
        }
    }

    /**
     * Switches the visible module by key and returns the fragment now shown. An unknown or empty
     * key only calls beforeSwitch and returns the current fragment unchanged.
     */
    fun switchFragment(key: String, id: Int = R.id.main_fragment): Fragment? {
        resideMenu?.beforeSwitch()

        val isSalesFragment = key == salesKey
        val isFundFragment = key == fundKey
        val isPurchaseFragment = key == purchaseKey
        val isReportForms = key == formsKey
        val isMarketingFragment = key == marketingKey
        val isStockFragment = key == stockKey

        // when(true) takes the first flag that holds. The keys are distinct, so at most one flag
        // holds.
        val nextFragment: Fragment? = when (true) {
            isSalesFragment -> {
                // Sales, purchase, marketing and stock set the global order type, with marketing
                // reusing sales. They notify BusinessRepository only when the module actually
                // changes. Fund and forms do neither.
                BaseConstant.orderType = OrderType.sales.key
                salesFragment.apply {
                    closeResideMenuIfShown()
                    if (currentFragment != this) BusinessRepository.onModuleChanged()
                }
            }
            isPurchaseFragment -> {
                BaseConstant.orderType = OrderType.purchase.key
                purchaseFragment.apply {
                    closeResideMenuIfShown()
                    if (currentFragment != this) BusinessRepository.onModuleChanged()
                }
            }
            isFundFragment -> {
                fundFragment.apply {
                    closeResideMenuIfShown()
                }
            }
            isReportForms -> {
                formsFragment.apply {
                    closeResideMenuIfShown()
                }
            }
            isMarketingFragment -> {
                BaseConstant.orderType = OrderType.sales.key
                 marketingFragment.apply {
                    closeResideMenuIfShown()
                    if (currentFragment != this) BusinessRepository.onModuleChanged()
                }
            }
            isStockFragment -> {
                BaseConstant.orderType = OrderType.stock.key
                stockFragment.apply {
                    closeResideMenuIfShown()
                    if (currentFragment != this) BusinessRepository.onModuleChanged()
                }
            }
            else -> {
                null
            }
        }

        // Remembers each module's fragment the first time it is chosen.
        if (nextFragment != null && fragmentsByKey?.get(key) == null) {
            fragmentsByKey?.put(key, nextFragment)
        }

        if (nextFragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            // The very first module is added with a plain commit.
            if (currentFragment == null) {
                transaction.add(id, nextFragment).commit()
            } else {
                // Choosing the current module again changes nothing. Otherwise the old fragment is
                // hidden, not removed, so it keeps its state, and the new one is added on first
                // use and shown afterwards. commitAllowingStateLoss lets these switches go through
                // without throwing even after state is saved.
                if (currentFragment != nextFragment) {
                    if (!nextFragment.isAdded) {
                        transaction.hide(currentFragment!!)
                                .add(id, nextFragment)
                                .commitAllowingStateLoss()
                    } else {
                        transaction.hide(currentFragment!!)
                                .show(nextFragment)
                                .commitAllowingStateLoss()
                    }
                }
            }
            // Only a known key replaces currentFragment.
            currentFragment = nextFragment
        }
        return currentFragment
    }

    /**
     * Stores the verification status globally and refreshes the side menu's status row.
     */
    override fun onBusinessLicense(requestUrl: String, businessLicens: BusinessLicens) {
        if ("web/manager-srv/v0/verified/query" == requestUrl) {
            BaseConstant.verifiedStatus = businessLicens.status
            updateVerifiedStatus(businessLicens)
        }
    }

    /**
     * Verified accounts get the icon without an arrow, and every other state gets an arrow. A tap
     * opens the OCR flow when unverified and the result page in every other state.
     */
    private fun updateVerifiedStatus(businessLicens: BusinessLicens?) {
        val verifiedStatus = VerifiedStatusType.getVerifiedStatusTypeByKey(businessLicens?.status)
        val verifiedStatusStr = verifiedStatus.value
        resideMenu?.tvStatusContent?.text = verifiedStatusStr
        if (verifiedStatus == VerifiedStatusType.VerifiedSuccess) {
            resideMenu?.tvStatusContent?.setDrawableResources(R.drawable.icon_smrz, rightResourcesId = null)
        } else {
            resideMenu?.tvStatusContent?.setDrawableResources(R.drawable.icon_smrz, rightResourcesId = R.drawable.smrz_arrows)
        }

        if (verifiedStatus == VerifiedStatusType.VerifiedNone) {
            resideMenu?.tvStatusContent?.setOnClickListener { startActivity<VerifiedOcrActivity>() }
        } else {
            resideMenu?.tvStatusContent?.setOnClickListener { startActivity<VerifiedResultActivity>() }
        }
    }

    /** 从账户信息页返回后重新拉取账户信息 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The account is refetched whenever the account page returns with this code, whatever the
        // resultCode.
        if (requestCode == reloadRequestCode) {
            reloadAccountInfo()
        }
    }

    /**
     * Fetches the account, bound to the lifecycle, and rebinds it, which clicks the first
     * permitted entry again. Errors are only shown.
     */
    fun reloadAccountInfo() {
        AccountRepository().getAccountInfo().subscribeWithLifecycleBinding(object : BaseObserver<AccountInfoBean>(this@HomeActivity) {
            override fun onNext(t: AccountInfoBean) {
                setAccountInfoAndBind(t)
            }
            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        },this)
    }


    /**
     * Views for the share card are looked up on first use, so each lookup runs after the layout is
     * set.
     */
    private val shareLayoutLazy = lazy {
        findViewById<LinearLayout>(R.id.shareShowLayout1)
    }

    private val qrImageLazy = lazy {
        findViewById<ImageView>(R.id.imageQr1)
    }

    private val nameLayoutLazy = lazy {
        findViewById<LinearLayout>(R.id.layoutName)
    }

    private val companyNameViewLazy = lazy {
        findViewById<AppCompatTextView>(R.id.tv_company_name1)
    }

    private val titleContainerLazy = lazy {
        findViewById<LinearLayout>(R.id.title_container)
    }

    private val userNameViewLazy = lazy {
        findViewById<TextView>(R.id.tvUserName1)
    }

    private val home_root_layout = lazy {
        findViewById<CardView>(R.id.home_root_layout)
    }

    /**
     * Main_FragmentContainer
     */

    private val mainFragmentLazy = lazy {
        findViewById<FrameLayout>(R.id.main_fragment)
    }

    private fun homeRootLayout(): CardView = home_root_layout.value
    private fun qrImage(): ImageView = qrImageLazy.value

    private fun nameLayout(): LinearLayout = nameLayoutLazy.value

    private fun shareLayout(): LinearLayout = shareLayoutLazy.value

    private fun userNameView(): TextView = userNameViewLazy.value

    private fun companyNameView(): AppCompatTextView = companyNameViewLazy.value

    private fun titleContainer(): LinearLayout = titleContainerLazy.value

    private  fun mainFragmentLayout(): FrameLayout = mainFragmentLazy.value


    /**
     * Fills the share card from the cached account and the QR data, then shows a ShopScanFragment
     * that receives the card view.
     */
    override fun onCompanyShareQr(path: String, result: CompanyShareQrResp) {
        val view = showCompanyShareQr(result)
        ShopScanFragment.newInstance(result).apply {
            this.qrView = view
        }.show(supportFragmentManager,"ShopScanFragment")
    }

    /**
     * 填充门店分享信息，并生成二维码图片
     */
    private fun showCompanyShareQr(mCompanyShareQrResp: CompanyShareQrResp?): View? {
        // The user name is set only when present.
        val shareInfo = AccountInfoCache.getAccountInfo()
        if (shareInfo != null) {
            if (shareInfo.name != null) {
                userNameView().text = shareInfo.name
            }
        }
        shareInfo?.apply {
            companyNameView().text = this.companyName.toString()
        }

        val qrData = mCompanyShareQrResp?.qrData
        // Empty or missing QR data shows a fallback image; otherwise the data is decoded from
        // Base64 into a bitmap.
        if(TextUtils.isEmpty(qrData)){
        qrImage().setImageDrawable(resources.getDrawable(ImageResources.getVerifiedFaildPic()))
        }else{
            qrImage().setImageBitmap(ImageUtils.decodeBase64ToBitmap(qrData!!))
        }

        // The card view itself is returned for the dialog to use.
        return shareLayout()
    }

    /**
     * Two presses within 2000 ms send the task to the background rather than finishing the
     * activity. For example, presses at 0 ms and 1500 ms move it back, while presses at 0 ms and
     * 2500 ms show the toast again and restart the window.
     */
    override fun onBackPressed() {
        val endTime = System.currentTimeMillis()
        if (endTime - lastBackPressTime > 2000L) {
            showContextToast("再按一次退出程序")
            lastBackPressTime = endTime
        } else {
            moveTaskToBack(true)
        }
    }

    /**
     * Maps the clicked side-menu entry to its module key; any other view does nothing.
     */
    override fun onClick(v: View?) {
        if (v == salesMenuItem) {
            switchFragment(salesKey)
        } else if (v == purchaseMenuItem) {
            switchFragment(purchaseKey)
        }else if (v == fundMenuItem) {
            switchFragment(fundKey)
        }
        else if (v == reportMenuItem) {
            switchFragment(formsKey)
        }
        else if (v == marketingMenuItem) {
            switchFragment(marketingKey)
        }
        else if (v == inventoryMenuItem) {
            switchFragment(stockKey)
        }
    }

    /**
     * Time of the last back press that showed the toast; 0 means there has been none yet.
     */
    private var lastBackPressTime = 0L

    /**
     * A pending reload runs first. Then the screen is marked resumed, and any module queued while
     * paused is opened.
     */
    override fun onResume() {
        super.onResume()
        if (needReload) {
            reloadAccountInfo()
            needReload = false
        }
        resumed = true
        if (pendingKey.isNotEmpty()) {
            switchFragment(pendingKey)
            pendingKey = ""
        }
    }

    // PDA 扫描枪触发广播
    private val pdaReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // On a PDA scan broadcast, this starts PDAScanService unless a service with that class
        // name is already running.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (PdaScanHelper.isScanAction(action)) {
                if (!ServiceUtils.isServiceRunning(this@HomeActivity.applicationContext, "com.kotlin.business.ui.PDAScanService")) {
                    PDAScanService.start(this@HomeActivity)
                }
            }
        }
    }

    /**
     * A failed verification query clears the stored status, resets the menu row and returns true
     * without passing the error to the base handler. All other errors go to super.
     */
    override fun onCommonInterceptorHandleError(requestCode: String?, requestUrl: String?, code: Long?, exception: Throwable?): Boolean {
        if ("web/manager-srv/v0/verified/query" == requestUrl) {
            BaseConstant.verifiedStatus = null
            updateVerifiedStatus(null)
            return true
        }
        return super.onCommonInterceptorHandleError(requestCode, requestUrl, code, exception)
    }

    override fun onPause() {
        super.onPause()
        // From here on, module-change events are queued in pendingKey.
        resumed = false
    }

    /**
     * Coming back from the stopped state refreshes the goods config and ConfigManager.
     */
    override fun onRestart() {
        super.onRestart()
        queryGoodsConfig()
        ConfigManager.refresh()

    }

    private fun queryGoodsConfig() {
        presenter.loadGoodsConfig("web/goods-srv/v1/Config/Get", false)
    }

    fun setNeedReload(needReload: Boolean) {
        this.needReload = needReload
    }

    fun isNeedReload(): Boolean {
        return needReload
    }

    /**
     * Pops the sales and purchase child back stacks and releases those fragments. It then clears
     * the inflater and the repository, unregisters the callback, the receiver and the bus, and
     * resets the flags. Reading salesFragment or purchaseFragment here creates the fragment if it
     * was never shown.
     */
    override fun onDestroy() {
        super.onDestroy()
        // A pop failure is logged for sales and ignored for purchase, so cleanup continues either
        // way.
        try {
            salesFragment.childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: Exception) {
            Log.e(HOME_TAG, "mSalesHomeFragment.childFragmentManager.popBackStack error", e)
        }

        try {
            purchaseFragment.childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: Exception) {
        }

        salesFragment.release()
        purchaseFragment.release()
        AsyncLayoutInflaterHelper.clear()
        isActive = false
        BusinessRepository.clear()
        BusinessRepository.unregister(resumeCallback)

        unregisterReceiver(pdaReceiver)

        // subscribed is cleared after unregistering, so subscribeBusEvents can register again.
        Bus.unregister(this)
        subscribed = false
    }

    /**
     * Answers BusinessRepository reload requests by flagging a reload for the next onResume, and
     * returns true.
     */
    val resumeCallback: BusinessRepository.ReloadListener = object : BusinessRepository.ReloadListener {
        override fun onReload(): Boolean {
            setNeedReload(true)
            return true
        }
    }

    /**
     * Registers the scan receiver and then sends a settings broadcast. The receiver is
     * unregistered in onDestroy.
     */
    private fun registerPdaReceiver() {
        PdaScanHelper.registerScanReceiver(this, pdaReceiver)

        val settingsIntent = Intent("com.android.service_settings")
        settingsIntent.putExtra("pda_sn", "string")
        sendBroadcast(settingsIntent)
    }

    /**
     * Fund and forms fragments see key events first; if either consumes one, the activity stops
     * there.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val isCaptured = when(currentFragment){
            is FundFragment -> (currentFragment as FundFragment).handleKeyDown(keyCode, event)
            is FormsFragment -> (currentFragment as FormsFragment).handleKeyDown(keyCode, event)
            else -> false
        }
        return if (isCaptured) true else super.onKeyDown(keyCode, event)
    }

    /**
     * Each getter reads its lazy, so the first access creates the only instance of that module's
     * fragment.
     */
    private val salesFragment: SalesHomeFragment get() {
        return salesFragmentLazy.value
    }

    private val purchaseFragment: PurchaseHomeFragment get() {
        return purchaseFragmentLazy.value
    }

    private val fundFragment: FundFragment get() {
        return fundFragmentLazy.value
    }

    private val formsFragment: FormsFragment get() {
        return formsFragmentLazy.value
    }

    private val marketingFragment: MarketingHomeFragment get(){
       return marketingFragmentLazy.value
    }
    private val stockFragment: StockHomeFragment get(){
        return stockFragmentLazy.value
    }

    /**
     * 根据Menu item 状态更新当前的激活fragment
     */
    fun updateCurrentKey() {
        // Picks the first shown entry in the order sales, purchase, stock, fund, report,
        // marketing, and keeps currentKey when none is shown. For example, with only stock and
        // fund shown, this gives stockKey.
        currentKey = when {

            salesMenuItem?.isNeedShow == true -> salesKey

            purchaseMenuItem?.isNeedShow == true -> purchaseKey

            inventoryMenuItem?.isNeedShow == true -> stockKey
            fundMenuItem?.isNeedShow == true -> fundKey

            reportMenuItem?.isNeedShow == true -> formsKey
            marketingMenuItem?.isNeedShow == true -> marketingKey
            else -> currentKey
        }
    }

    /**
     * Holds the first fragment chosen for each key, filled by switchFragment in order of first
     * use.
     */
    private var fragmentsByKey: MutableMap<String, Fragment>? = LinkedHashMap()

    /**
     * ModuleSwitcher entry point; it behaves like a menu click on the same key.
     */
    override fun switchModule(key: String) {
        switchFragment(key)
    }

    override fun getLayoutResId(): Int = R.layout.activity_main

    /**
     * Every touch goes to the side menu first. The menu must already exist, set in initPreViews,
     * or this throws.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return resideMenu!!.dispatchTouchEvent(ev)
    }

    companion object {
        const val HOME_TAG = "HomeActivity"

        // 首页是否处于活动状态
        private var isActive = false

        fun isActive(): Boolean {
            return isActive
        }

        /**
         * Request code used when opening the account page. onActivityResult matches against it,
         * and setReloadRequestCode can change it.
         */
        private var reloadRequestCode = 100
        private var secondRequestCode = 200


        fun setReloadRequestCode(requestCode: Int) {
            reloadRequestCode = requestCode
        }

        fun getReloadRequestCode(): Int {
            return reloadRequestCode
        }

        fun setSecondRequestCode(requestCode: Int) {
            secondRequestCode = requestCode
        }

        fun getSecondRequestCode(): Int {
            return secondRequestCode
        }

        /**
         * Sets the same flag that initPreViews and onDestroy maintain.
         */
        fun setActive(active: Boolean) {
            isActive = active
        }
    }

}
