/*
 * A settings menu screen that sends the user on to each settings area, opening some through
 * ARouter paths and others as direct activity starts. When views are ready it asks the presenter
 * for the authorization elements of the settings page. The answer, or a failed request for the
 * same path, passes through updateMenuVisibility, which shows or hides five of the menu items. The
 * payment item first asks the presenter for the apply status, and onApplyStatusResult then chooses
 * which payment screen to open.
 */
package com.kotlin.settingcenter.ui

import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.data.pay.ApplyStatus
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import com.kotlin.settingcenter.ui.setting.goodsproerty.GoodsPropertySettingActivity
import com.kotlin.settingcenter.ui.setting.operate.OperateSettingActivity
import com.kotlin.settingcenter.ui.setting.pay.OpenPaymentAccountH5Activity
import com.kotlin.settingcenter.ui.setting.pay.PaymentInfoActivity
import com.kotlin.settingcenter.ui.setting.print.PrintSettingHomeActivity
import com.kotlin.settingcenter.ui.setting.store.StoreSettingActivity
import com.kotlin.settingcenter.ui.setting.system.SystemSettingActivity

import org.jetbrains.anko.startActivity

/**
 * Other modules can open this screen by navigating to this route path through ARouter.
 */
@Route(path = "/altaRia/home/activity")
class SettingHomeActivity : BaseSettingInfoDarkThemeActivity() {

    /**
     * Each view is looked up only on first access and then kept, so the lookup must not run before
     * the layout from getLayoutResId is in place.
     */
    private val aboutUsItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.aboutUs) }
    private val paySettingItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.paySetting) }
    private val storeSettingItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.StoreSetting) }
    private val printSettingItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.PrintSetting) }
    private val systemSettingItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.setting_system) }
    private val accountAuthorityItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.AccountAuthority) }
    private val goodsPropertyItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.goodsProperty) }
    private val operateSettingItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.OperateSetting) }
    private val mAccountItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.mAccount) }
    private val companyMessageItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.companyMessage) }
    private val tabBarHeader: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    override fun getLayoutResId() = R.layout.activity_setting

    /**
     * The payment item does not navigate here; it starts a status request, and the screen opens
     * only when that result arrives.
     */
    override fun initListeners() {
        mAccountItem.setOnClickListener { view -> openAccountInfo(view) }
        goodsPropertyItem.setOnClickListener { view -> openGoodsProperty(view) }
        accountAuthorityItem.setOnClickListener { view -> openAccountAuthority(view) }
        systemSettingItem.setOnClickListener { view -> openSystemSetting(view) }
        aboutUsItem.setOnClickListener { view -> openAboutUs(view) }
        printSettingItem.setOnClickListener { view -> openPrintSetting(view) }
        operateSettingItem.setOnClickListener { view -> openOperateSetting(view) }
        storeSettingItem.setOnClickListener { view -> openStoreSetting(view) }
        paySettingItem.setOnClickListener { view -> requestApplyStatus(view) }
        companyMessageItem.setOnClickListener { view -> openCompanyDetail(view) }
    }

    override fun initDataAfterViews() {
        // The path string sent here must match the one tested in onAuthorizationElementsResult and
        // onCommonInterceptorHandleError, or the result and the error are both missed.
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.SettingPage.pageName)
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectSettingHomeActivity(this)
    }

    /*申请收款状态结果*/
    override fun onApplyStatusResult(status: ApplyStatus) {
        // Only an accountStatus of exactly 10 opens the account-opening web screen; every other
        // value, including unexpected ones, opens the payment info screen.
        when (status.accountStatus) {
            10 -> {
                startActivity<OpenPaymentAccountH5Activity>()
            }
            else -> {
                startActivity<PaymentInfoActivity>()
            }
        }
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        // Results for any other path are ignored, so the menu stays as the layout defined it.
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                updateMenuVisibility(result)
            }
        }
    }

    /**
     * An error on the authorization path still recomputes the menu, with no elements, and
     * returning true keeps the call from reaching the superclass handler; errors on other paths go
     * to the superclass.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                updateMenuVisibility()
                return true
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    private fun openAccountInfo(view: View) {
        ARouter.getInstance().build("/userCenter/account/info").navigation()
    }

    private fun openCompanyDetail(view: View) {
        // If the cache holds no account info or no companyId, the tap does nothing; otherwise the
        // id is passed as a long under the key COMPANYINFOBEANId.
        AccountInfoCache.getAccountInfo()?.companyId?.toLong()?.let { companyId ->
            ARouter.getInstance().build("/userCenter/store/detail")
                    .withLong("COMPANYINFOBEANId", companyId).navigation()
        }
    }

    private fun openAccountAuthority(view: View) {
        ARouter.getInstance().build("/userCenter/account/authority").navigation()
    }

    private fun openAboutUs(view: View) {
        ARouter.getInstance().build("/userCenter/company/about").navigation()
    }

    private fun openGoodsProperty(view: View) {
        startActivity<GoodsPropertySettingActivity>()
    }

    private fun openSystemSetting(view: View) {
        startActivity<SystemSettingActivity>()
    }

    private fun openPrintSetting(view: View) {
        startActivity<PrintSettingHomeActivity>()
    }

    private fun openOperateSetting(view: View) {
        startActivity<OperateSettingActivity>()
    }

    private fun openStoreSetting(view: View) {
        startActivity<StoreSettingActivity>()
    }

    /*申请收款*/
    private fun requestApplyStatus(view: View) {
        // The response arrives later through onApplyStatusResult, so several quick taps can open
        // the payment screen more than once.
        presenter.loadApplyStatus("web/manager-srv/v0/account/applyStatus")
    }

    /**
     * The default null is used on the error path, where checkAuthorization gets no elements to
     * check. Only these five items change here; about us, print, operate, account and payment keep
     * the visibility the layout gives them.
     */
    private fun updateMenuVisibility(authorizationElements: AuthorizationElements? = null) {
        // Each item is matched to its own element key on the settings page, so a new
        // permission-gated item needs its own line here with its key.
        accountAuthorityItem.setVisibleOrGone(checkAuthorization(authorizationElements, AuthorizationPages.SettingPage.Elements.settingAccount))
        companyMessageItem.setVisibleOrGone(checkAuthorization(authorizationElements, AuthorizationPages.SettingPage.Elements.store))
        goodsPropertyItem.setVisibleOrGone(checkAuthorization(authorizationElements, AuthorizationPages.SettingPage.Elements.goods))
        systemSettingItem.setVisibleOrGone(checkAuthorization(authorizationElements, AuthorizationPages.SettingPage.Elements.system))
        storeSettingItem.setVisibleOrGone(checkAuthorization(authorizationElements, AuthorizationPages.SettingPage.Elements.storeSetting))
    }
}
