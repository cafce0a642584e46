/*
 * Shows and edits a company's store settings, gating each control on the page's authorization
 * elements. After the views are ready, authorization elements are requested; success and failure
 * both lead to a GET of the store settings. The GET result fills the switches and text items, then
 * wires the click and permission handlers. The settingResultInfo field is the shared state:
 * screens opened for a result write pay method and location changes into it, and save copies the
 * views into it. Save posts two keys to the same path, and a POST response closes the page.
 */
package com.kotlin.settingcenter.ui.setting.store

import com.kotlin.base.ext.showActivityToast
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.setting.PayMethodInfo
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.data.protocol.setting.StoreSetting
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.StringValidator
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.data.pay.ApplyStatus
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import com.suke.widget.SwitchButton
import location.LocationTextFormatter

/**
 * 商城设置页面。
 *
 * - 控制客户端可见性及价格显示规则。
 * - 管理电话申请范围、初始金额等参数。
 * - 提供商城公告入口。
 */
class StoreSettingActivity : BaseSettingInfoDarkThemeActivity() {

    /**
     * Each view is looked up on first use, so these must not be touched before the layout from
     * getLayoutResId is set.
     */
    private val saveButton by lazy<Button> { findViewById(R.id.mSaveBtn) }
    private val subscribeButton by lazy<CommonTextItemView> { findViewById(R.id.subscribeBtn) }
    private val applyForPhoneNumberView by lazy<CommonTextItemView> { findViewById(R.id.ctivApplyForPhoneNumber) }
    private val payMethodView by lazy<CommonTextItemView> { findViewById(R.id.payMethod) }
    private val lastPriceView by lazy<CommonTextItemView> { findViewById(R.id.lastPriceBtn) }
    private val initialAmountView by lazy<CommonTextItemView> { findViewById(R.id.initialAmountV) }
    private val showInventoryView by lazy<CommonTextItemView> { findViewById(R.id.showInventory) }
    private val showPriceView by lazy<CommonTextItemView> { findViewById(R.id.mShowPrice) }
    private val switchClientViewPriceAndOrderView by lazy<CommonTextItemView> { findViewById(R.id.switchClientViewPriceAndOrder) }
    private val switchClientViewMallView by lazy<CommonTextItemView> { findViewById(R.id.switchClientViewMall) }
    private val switchNegativeStockDisallowSaleView by lazy<CommonTextItemView> { findViewById(R.id.switchNegativeStockDisallowSaleSet) }
    private val goodsDisplaySettingView by lazy<CommonTextItemView> { findViewById(R.id.ctivGoodsDisplaySetting) }
    private val showPriceToVisitorView by lazy<CommonTextItemView> { findViewById(R.id.showPriceToVisitor) }
    private val openToTouristsView by lazy<CommonTextItemView> { findViewById(R.id.openToTourists) }
    private val contactView by lazy<CommonTextItemView> { findViewById(R.id.contact) }
    private val mobileView by lazy<CommonTextItemView> { findViewById(R.id.mobile) }
    private val noticeAddView by lazy<CommonTextItemView> { findViewById(R.id.NoticeAdd) }
    private val tabBar by lazy<HeaderBar> { findViewById(R.id.tabBar) }

    /**
     * Holds the latest response on any path, as onSettingResult stores it before checking the
     * path. It stays null until the first result arrives, and collectStoreSettingFromViews and
     * onActivityResult change it in place.
     */
    var settingResultInfo: SettingResultlInfo? = null

    /**
     * Stays null when the element request fails. It is passed to checkAuthorization for every
     * gated control.
     */
    var authorizationElements: AuthorizationElements? = null

    /**
     * Adds a label for each pay channel flag that is exactly true and joins the labels with "、".
     * For example, weChatMiniApp and offLine true with balance false or null gives "微信、线下". With
     * no flags true the right text becomes empty, and a null payChannel leaves the text unchanged.
     */
    private fun updatePayMethodText(settingResultlInfo: SettingResultlInfo){
        var payChannel = settingResultlInfo.payChannel
        payChannel?.let {
            val payMethodList: ArrayList<String> = arrayListOf()
            if (it.weChatMiniApp == true){
                payMethodList.add("微信")
            }
            if (it.balance == true){
                payMethodList.add("余额")
            }
            if (it.offLine == true){
                payMethodList.add("线下")
            }
            val payMethodText = payMethodList.joinToString("、")
            payMethodView.setRightText(payMethodText)
        }
    }

    /**
     * Views are copied into settingResultInfo first. Store settings and contact info are then
     * saved as two separate keys on the same endpoint. If the settings were never loaded, nothing
     * is saved and the page closes.
     */
    private fun submitStoreSettings() {
        // Without loaded settings there is nothing to merge the view values into, so the page
        // closes without a request.
        if (settingResultInfo == null) {
            finish()
            return
        }
        // Must run before the saves so the JSON reflects the current switch and text values rather
        // than the last loaded ones.
        collectStoreSettingFromViews()
        presenter.saveSetting("web/config-srv/v0/company/store", SettingInfoReq(
            key = SettingInfoKeys.storeSetting,
            value = JsonUtils.toJson(settingResultInfo?.storeSetting))
        )
        // The second request carries only the contact and mobile, as the last two constructor
        // arguments, with every other field null. If storeInfo was null when the views were
        // collected, both values are sent as null.
        presenter.saveSetting("web/config-srv/v0/company/store", SettingInfoReq(
            key = SettingInfoKeys.storeInfo,
            value = JsonUtils.toJson(SettingResultlInfo(
                null, null, null, null, null, null, null, null, null, null, null,
                settingResultInfo?.storeInfo?.contact,
                settingResultInfo?.storeInfo?.mobile
            ))
            )
        )
    }

    /**
     * Runs after each GET binds the data, so the row handlers below are attached only once
     * settings have loaded. Rows open screens only when checkAuthorization passes for the arrow
     * element. Switches and edit fields are enabled per the switch and input elements, and their
     * click hooks show a toast when disabled.
     */
    private fun applyAuthorizationElements(authorizationElements: AuthorizationElements?) {
        showPriceView.setOnClickListener {
            openShowPriceActivity(this, authorizationElements, it)
        }

        payMethodView.setOnClickListener {
            openPayMethodActivity(this, authorizationElements, it)
        }

        noticeAddView.setOnClickListener {
            openNoticeAddActivity(this, authorizationElements, it)
        }

        subscribeButton.setOnClickListener {
            navigateToMinLink(it)
        }

        goodsDisplaySettingView.setOnClickListener {
            openGoodsDisplaySettingActivity(this, it)
        }

        // Both switches share the switch element, so one grant enables or disables them together.
        openToTouristsView.setSwitchEnabled(
            checkAuthorization(authorizationElements, AuthorizationPages.StoreSettingPage.Elements.switch)
        )
        showInventoryView.setSwitchEnabled(
            checkAuthorization(authorizationElements, AuthorizationPages.StoreSettingPage.Elements.switch)
        )

        openToTouristsView.setOnClickListener {
            checkOpenToTouristsPermission(this, it)
        }

        showInventoryView.setOnClickListener {
            checkShowInventoryPermission(this, it)
        }

        applyForPhoneNumberView.setOnClickListener {
            openApplyForPhoneNumberActivity(this, authorizationElements, it)
        }

        // The three edit fields share the input element, so the contact, mobile and initial amount
        // fields are all editable or all locked.
        mobileView.getRightEditView()?.setEnabled(
            checkAuthorization(authorizationElements, AuthorizationPages.StoreSettingPage.Elements.input)
        )
        contactView.getRightEditView()?.setEnabled(
            checkAuthorization(authorizationElements, AuthorizationPages.StoreSettingPage.Elements.input)
        )
        initialAmountView.getRightEditView()?.setEnabled(
            checkAuthorization(authorizationElements, AuthorizationPages.StoreSettingPage.Elements.input)
        )

        // These callbacks only show a toast when the field is disabled. Enabled fields keep their
        // normal editing.
        mobileView.getRightEditView()?.clickCallback = {
            checkMobilePermission(this, mobileView)
        }
        contactView.getRightEditView()?.clickCallback = {
            checkContactPermission(this, contactView)
        }
        initialAmountView.getRightEditView()?.clickCallback = {
            checkInitialAmountPermission(this, initialAmountView)
        }
    }

    /**
     * The response replaces settingResultInfo on every path and method. A GET on the store path
     * binds views and applies permissions. A POST on that path finishes the page. Since each of
     * the two saves posts to this path, the first POST response to arrive closes it.
     */
    override fun onSettingResult(
        method: String?,
        path: String,
        settingResultlInfo: SettingResultlInfo
    ) {
        this.settingResultInfo = settingResultlInfo
        if (path == "web/config-srv/v0/company/store") {
            if (method == "GET") {
                this.bindStoreSetting(settingResultlInfo)
                // Called after bindStoreSetting, so permission-driven enabled states are applied
                // on top of the freshly bound switch values.
                this.applyAuthorizationElements(authorizationElements)
            } else if (method == "POST") {
                finish()
            }
        }
    }

    override fun initListeners() {
        super.initListeners()
        // Keeps the price-and-order row enabled only while the mall switch is open.
        // bindStoreSetting sets the same state directly after loading.
        switchClientViewMallView.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                switchClientViewPriceAndOrderView.setEnabled(
                    switchClientViewMallView.isSwitchButtonOpen()
                )
            }
        })

        // The visitor price row follows the open-to-tourists switch in the same way.
        openToTouristsView.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                showPriceToVisitorView.setEnabled(
                    openToTouristsView.isSwitchButtonOpen()
                )
            }
        })
    }

    /**
     * Rebuilds storeSetting from the switch states, encoding most flags as "T" or "F" and negative
     * stock as the HttpBusinessConstant status values.
     */
    fun collectStoreSettingFromViews() {
        val openToTourists = openToTouristsView.isSwitchButtonOpen()
        val showPriceToVisitor = showPriceToVisitorView.isSwitchButtonOpen()
        val showInventory = showInventoryView.isSwitchButtonOpen()
        val priorityLastQuote = lastPriceView.isSwitchButtonOpen()
        val openToCustomer = switchClientViewMallView.isSwitchButtonOpen()
        val showPriceToCustomer = switchClientViewPriceAndOrderView.isSwitchButtonOpen()
        val negativeStockCanNotSale = switchNegativeStockDisallowSaleView.isSwitchButtonOpen()

        // Before the first GET, settingResultInfo is null and nothing is collected.
        settingResultInfo?.apply {
            storeSetting = StoreSetting(
                openToTourists = if (openToTourists) "T" else "F",
                showPriceToVisitor = if (showPriceToVisitor) "T" else "F",
                showInventory = if (showInventory) "T" else "F",
                priorityLastQuote = if (priorityLastQuote) "T" else "F",
                openToCustomer = if (openToCustomer) "T" else "F",
                showPriceToCustomer = if (showPriceToCustomer) "T" else "F",
                authorizedLocation = storeSetting?.authorizedLocation,
                negativeStockCanNotSale = if (negativeStockCanNotSale) {
                    HttpBusinessConstant.STATUS_TRUE
                } else {
                    HttpBusinessConstant.STATUS_FALSE
                }
            ).apply {
                // An empty or null amount is saved as "0"; otherwise the entered text is kept as
                // is, with no numeric check here.
                this.initialAmount = if (initialAmountView.getRightValueText().isNullOrEmpty()) {
                    "0"
                } else {
                    initialAmountView.getRightValueText()
                }
            }
            // storeInfo is updated in place only when the response had one. Otherwise the typed
            // contact and mobile are dropped.
            storeInfo?.contact = contactView.getRightValueText()
            storeInfo?.mobile = mobileView.getRightValueText()
        }
    }

    /**
     * Switch states come from the settingResultInfo field, which onSettingResult has just set to
     * this same argument. A value other than "T", including null, shows as off.
     */
    fun bindStoreSetting(settingResultlInfo: SettingResultlInfo) {
        openToTouristsView.setCurrentSelect(settingResultInfo?.storeSetting?.openToTourists == "T")
        showPriceToVisitorView.setCurrentSelect(settingResultInfo?.storeSetting?.showPriceToVisitor == "T")
        // Set after the tourists switch is selected so the enabled state matches the newly bound
        // value. The mall row below relies on the same order.
        showPriceToVisitorView.setEnabled(openToTouristsView.isSwitchButtonOpen())
        showInventoryView.setCurrentSelect(settingResultInfo?.storeSetting?.showInventory == "T")
        lastPriceView.setCurrentSelect(settingResultInfo?.storeSetting?.priorityLastQuote == "T")
        switchClientViewMallView.setCurrentSelect(settingResultInfo?.storeSetting?.openToCustomer == "T")
        switchClientViewPriceAndOrderView.setEnabled(switchClientViewMallView.isSwitchButtonOpen())
        switchClientViewPriceAndOrderView.setCurrentSelect(settingResultInfo?.storeSetting?.showPriceToCustomer == "T")
        switchNegativeStockDisallowSaleView.setCurrentSelect(settingResultInfo?.storeSetting?.negativeStockCanNotSale == HttpBusinessConstant.STATUS_TRUE)
        initialAmountView.setRightText(settingResultInfo?.storeSetting?.initialAmount)
        settingResultlInfo.storeInfo?.let {
            mobileView.setRightText(it.mobile)
            contactView.setRightText(it.contact)
        }

        // A null location is formatted from an empty string instead.
        applyForPhoneNumberView.setRightText(
            LocationTextFormatter.format(settingResultInfo?.storeSetting?.authorizedLocation ?: "")
        )

        updatePayMethodText(settingResultlInfo)
    }

    /**
     * The header back view and the save button both go through submitStoreSettings, the same path
     * as the system back key.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        (getTitleBar() as? HeaderBar)?.getLeftView()?.setClickAction {
            submitStoreSettings()
        }
        saveButton.setOnClickListener {
            submitStoreSettings()
        }
    }

    /**
     * Settings are not fetched here. The element result handlers start that fetch, so permissions
     * are known before views are bound. The apply-status request runs alongside it.
     */
    override fun initDataAfterViews() {
        presenter.loadAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.StoreSettingPage.pageName
        )

        presenter.loadApplyStatus("web/manager-srv/v0/account/applyStatus")
    }

    /**
     * Only an accountStatus of exactly 10 leaves the pay method row enabled. Any other value
     * disables it, regardless of the authorization elements.
     */
    override fun onApplyStatusResult(status: ApplyStatus) {
        var isAccountStatusValid = status.accountStatus == 10

        payMethodView.setEnabled(isAccountStatusValid)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 600 is the pay method screen. The extra is applied only when it is a
        // PayMethodInfo, and the label is refreshed from the updated settingResultInfo.
        if (requestCode == 600 && resultCode == Activity.RESULT_OK && data != null) {
            var payMethodInfo = data.getSerializableExtra("finish_data")
            if(payMethodInfo != null && payMethodInfo is PayMethodInfo){
                settingResultInfo?.payChannel = payMethodInfo
                settingResultInfo?.let {
                    updatePayMethodText(it)
                }
            }
        }

        // Any RESULT_OK from the location screen overwrites authorizedLocation, even with null
        // data. In that case the location becomes null and the text is formatted from an empty
        // string. The value is saved only on the next submit.
        if (requestCode == REQUEST_APPLY_LOCATION && resultCode == Activity.RESULT_OK) {
            val applyForPhoneNumberLocations = data?.getStringExtra("applyForPhoneNumberLocations")
            settingResultInfo?.storeSetting?.authorizedLocation = applyForPhoneNumberLocations
            applyForPhoneNumberView.setRightText(LocationTextFormatter.format(applyForPhoneNumberLocations ?: ""))
        }
    }

    companion object {
        /**
         * Only reports missing permission. The enabled state set in applyAuthorizationElements is
         * what blocks editing.
         */
        private fun checkContactPermission(activity: StoreSettingActivity, view: View) {
            if (!activity.contactView.getRightEditView()!!.isEnabled()) {
                activity.showActivityToast("您没有“商城设置”权限\n无法进行相关操作")
            }
        }

        private fun checkInitialAmountPermission(activity: StoreSettingActivity, view: View) {
            if (!activity.initialAmountView.getRightEditView()!!.isEnabled()) {
                activity.showActivityToast("您没有“商城设置”权限\n无法进行相关操作")
            }
        }

        /**
         * Opens the price display screen without a result. Its changes do not flow back into
         * settingResultInfo here.
         */
        private fun openShowPriceActivity(
            activity: StoreSettingActivity,
            authorizationElements: AuthorizationElements?,
            view: View
        ) {
            when {
                activity.checkAuthorization(authorizationElements, AuthorizationPages.StoreSettingPage.Elements.arrow) -> activity.startActivity(Intent(activity, ShowPriceActivity::class.java))
                else -> activity.showActivityToast("您没有“商城设置”权限\n无法进行相关操作")
            }
        }

        private fun openPayMethodActivity(activity: StoreSettingActivity, authorizationElements: AuthorizationElements?, view: View) {
            when {
                activity.checkAuthorization(authorizationElements, AuthorizationPages.StoreSettingPage.Elements.arrow) -> {
                    // The current payChannel, possibly null, is sent as the "data" extra. Request
                    // 600 routes the reply back to onActivityResult.
                    var payMethod: PayMethodInfo? = activity.settingResultInfo?.payChannel
                    activity.startActivityForResult(
                        Intent(
                            activity,
                            ShowPayMethodActivity::class.java
                        ).putExtra("data", payMethod),
                        600
                    )
                }
                else -> activity.showActivityToast("您没有“商城设置”权限\n无法进行相关操作")
            }
        }

        /**
         * The switch's enabled state comes from checkAuthorization in applyAuthorizationElements,
         * so a disabled switch produces only this toast.
         */
        private fun checkOpenToTouristsPermission(activity: StoreSettingActivity, view: View) {
            if (!activity.openToTouristsView.getSwitchEnabled()) {
                activity.showActivityToast("您没有“商城设置”权限\n无法进行相关操作")
            }
        }

        private fun checkShowInventoryPermission(activity: StoreSettingActivity, view: View) {
            if (!activity.showInventoryView.getSwitchEnabled()) {
                activity.showActivityToast("您没有“商城设置”权限\n无法进行相关操作")
            }
        }

        /**
         * Passes the current authorizedLocation so the location screen starts from the saved
         * selection, and expects it back under the same extra key.
         */
        private fun openApplyForPhoneNumberActivity(_activity: StoreSettingActivity, _authorizationElements: AuthorizationElements?, _view: View?){
            when {
                _activity.checkAuthorization(
                    _authorizationElements,
                    AuthorizationPages.StoreSettingPage.Elements.arrow
                ) -> {
                    _activity.startActivityForResult(
                        Intent(_activity, ApplyForPhoneNumberActivity::class.java).apply {
                            putExtra("applyForPhoneNumberLocations", _activity.settingResultInfo?.storeSetting?.authorizedLocation)
                        },
                        REQUEST_APPLY_LOCATION
                    )
                }
                else -> _activity.showActivityToast("您没有“商城设置”权限\n无法进行相关操作")
            }
        }

        /**
         * The notice screen opens without a result, so nothing here changes in response.
         */
        private fun openNoticeAddActivity(activity: StoreSettingActivity, authorizationElements: AuthorizationElements?, view: View) {
            when{
                activity.checkAuthorization(authorizationElements, AuthorizationPages.StoreSettingPage.Elements.arrow) ->
                    activity.startActivity(Intent(activity, NoticeAddActivity::class.java))
                else -> activity.showActivityToast("您没有“商城设置”权限\n无法进行相关操作")
            }
        }

        private fun checkMobilePermission(activity: StoreSettingActivity, view: View) {
            if (!activity.mobileView.getRightEditView()!!.isEnabled()) {
                activity.showActivityToast("您没有“商城设置”权限\n无法进行相关操作")
            }
        }

        /**
         * Navigates through the ARouter route, with no authorization check.
         */
        private fun navigateToMinLink(view: View) {
            ARouter.getInstance().build("/main/home/min_link").navigation()
        }

        /**
         * Unlike the arrow rows, this entry opens with no authorization check.
         */
        private fun openGoodsDisplaySettingActivity(activity: StoreSettingActivity, view: View) {
            activity.startActivity(Intent(activity, GoodsDisplaySettingActivity::class.java))
        }


        /**
         * Request code for the location screen, matched in onActivityResult next to the literal
         * 600 used for pay methods.
         */
        const val REQUEST_APPLY_LOCATION: Int = 1
    }

    /**
     * Responses on other paths are ignored, so only the element request on this path starts the
     * settings fetch.
     */
    override fun onAuthorizationElementsResult(path: String, authorizationElements: AuthorizationElements) {
        if ("web/ucenter-srv/v0/auth/elements" == path) {
            this.authorizationElements = authorizationElements

            presenter.fetchSetting("web/config-srv/v0/company/store")
        }
    }

    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // Without element permissions the settings are still loaded, with all controls restricted
        if (path == "web/ucenter-srv/v0/auth/elements") {
            // Clearing the field makes checkAuthorization run with null. Returning true reports
            // this error as handled here, and errors on other paths go to the base handler.
            this.authorizationElements = null
            presenter.fetchSetting("web/config-srv/v0/company/store")
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Lets the setting component inject this activity's dependencies, including the presenter used
     * throughout.
     */
    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectStoreSettingActivity(this)
    }

    /**
     * Back saves, and onSettingResult finishes on the POST response. Without loaded settings it
     * finishes directly.
     */
    override fun onBackPressed() {
        submitStoreSettings()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_store_setting
    }

}
