/*
 * Shows the company's system settings as a list of rows and opens a sub-page for each one. On
 * start it asks the presenter for the authorization elements of the system list page and for the
 * system settings. The answers come back through onAuthorizationElementsResult and
 * onSettingResult. The authorization answer decides whether every row opens its page or shows a
 * no-permission toast. The settings answer fills each row's right-hand text and copies the two
 * decimal counts into AppSettings. Sub-pages started with code 300 cause both loads to run again
 * on return.
 */
package com.kotlin.settingcenter.ui.setting.system

import com.kotlin.base.ext.showActivityToast
import android.content.Intent
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.goodscenter.data.protocol.CostLogMethod
import com.kotlin.base.data.protocol.setting.DecimalType
import com.kotlin.base.data.protocol.setting.OrderSetting
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import org.jetbrains.anko.find
import org.jetbrains.anko.internals.AnkoInternals

@Route(path = "/altaRia/setting/system")
class SystemSettingActivity : BaseSettingInfoDarkThemeActivity() {

    /**
     * Code 300 is shared with orderSortRequestCode, so onActivityResult treats a return from the
     * costing, decimal, stock and goods-sort pages alike.
     */
    val settingRequestCode = 300
    /**
     * Used by both the sales and purchase pages; onActivityResult has no branch for 100, so
     * returning from them does not reload anything.
     */
    val saleRequestCode = 100
    val reservedRequestCode = 200
    val orderSortRequestCode = 300

    /**
     * Each view field is looked up by id on first use, so none may be read before the layout from
     * getLayoutResId is in place.
     */
    private val tabBarView: HeaderBar by lazy {
        find<HeaderBar>(R.id.tabBar)
    }

    private val stockSettingView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.stockSetting)
    }

    private val pushSettingView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.pushSetting)
    }

    private val quantityDecimalSettingView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.quantityDecimalSetting)
    }

    private val priceDecimalSettingView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.priceDecimalSetting)
    }

    private val costingMethodSettingView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.costingMethodSetting)
    }

    private val salesSettingView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.SalesSetting)
    }

    private val purchaseSettingView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.PurchaseSetting)
    }

    private val orderGoodsSortView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.ctivOrderGoodsSort)
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectSystemSettingActivity(this)
    }

    override fun getTitleBar(): View? {
        return tabBarView
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_system_setting
    }

    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    override fun initDataAfterViews() {
        // Both requests answer asynchronously; until the authorization answer or its error
        // arrives, this class has bound no click listeners to the rows.
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.SystemListPage.pageName)
        presenter.fetchSetting("web/config-srv/v0/company/system")
    }

    /**
     * 打开销售单设置页面
     */
    private fun openSaleSetting(view: View) {
        AnkoInternals.internalStartActivityForResult(this, SaleSettingActivity::class.java, saleRequestCode, arrayOf())
    }

    /**
     * 打开采购单设置页面
     */
    private fun openPurchaseSetting(view: View) {
        // Starts the purchase page with saleRequestCode, the same code the sales page uses.
        AnkoInternals.internalStartActivityForResult(this, PurchaseSettingActivity::class.java, saleRequestCode, arrayOf())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches compare against 300, so any page started with code 300 re-runs
        // initDataAfterViews, fetching permissions and settings again and rebinding the listeners.
        if (requestCode == settingRequestCode) {
            initDataAfterViews()
        } else if (requestCode == orderSortRequestCode) {
            initDataAfterViews()
        }
    }

    /**
     * 打开成本核算方式
     */
    private fun openCostingMethodSetting(view: View) {
        AnkoInternals.internalStartActivityForResult(this, CostingMethodSettingActivity::class.java, settingRequestCode, arrayOf())
    }

    /**
     * 进入数量小数位数设置
     */
    private fun openQuantityDecimalSetting(view: View) {
        AnkoInternals.internalStartActivityForResult(this, QuantityDecimalSettingActivity::class.java, settingRequestCode, arrayOf())
    }

    /**
     * 进入单价小数位数设置
     */
    private fun openPriceDecimalSetting(view: View) {
        AnkoInternals.internalStartActivityForResult(this, PriceDecimalSettingActivity::class.java, settingRequestCode, arrayOf())
    }

    /**
     * 进入库存设置页
     */
    private fun openStockSetting(view: View) {
        AnkoInternals.internalStartActivityForResult(this, StockSettingActivity::class.java, settingRequestCode, arrayOf())
    }

    /**
     * 进入单据商品排序设置页
     */
    private fun openBillGoodsSort(view: View) {
        // Requires the settings to have loaded. If settingResultInfo or its orderSetting is still
        // null, the tap does nothing.
        val orderSetting = settingResultInfo?.orderSetting ?: return
        // The order setting travels as a JSON string under the extra key orderSetting; the page is
        // started with code 300, so its return reloads the settings.
        AnkoInternals.internalStartActivityForResult(this, BillGoodsSortActivity::class.java, orderSortRequestCode, arrayOf("orderSetting" to JsonUtils.toJson(orderSetting)))
    }

    /**
     * 消息推送设置页
     */
    private fun openPushSetting(view: View) {
        // Started without a request code, so coming back from push settings does not reload this
        // page.
        AnkoInternals.internalStartActivity(this, PushSettingActivity::class.java, arrayOf())
    }

    private fun refreshRightTexts() {

        // The costing row keeps its previous text when no costing setting came back.
        settingResultInfo?.costingMethodSetting?.apply {
            costingMethodSettingView.setRightText(CostLogMethod.getCostLogMethod(method).value)
        }

        // The decimal rows always get a text: a missing setting reaches getMethodByKey as a null
        // key, and the value it returns is shown.
        quantityDecimalSettingView.setRightText(DecimalType.getMethodByKey(settingResultInfo?.quantityDecimalSetting?.decimal).value)

        priceDecimalSettingView.setRightText(DecimalType.getMethodByKey(settingResultInfo?.priceDecimalSetting?.decimal).value)

        val billGoodsSort = settingResultInfo?.orderSetting?.goodsSort
        // Only an exact match with OrderSetting.ASC shows ascending order time; any other value,
        // including a missing one, shows descending.
        orderGoodsSortView.setRightText(if (OrderSetting.ASC == billGoodsSort) "按下单时间正序" else "按下单时间倒序")
    }

    /**
     * Latest settings answer, null until the first one arrives; openBillGoodsSort and
     * refreshRightTexts read it.
     */
    var settingResultInfo: SettingResultlInfo? = null

    override fun onSettingResult(method: String?, path: String, settingResultlInfo: SettingResultlInfo) {

        // Stored before the path check, so an answer for any path replaces the cached settings
        // even when the rows are not refreshed.
        this.settingResultInfo = settingResultlInfo

        if (path == "web/config-srv/v0/company/system") {
            refreshRightTexts()

            // The quantity decimal places go into quantityDecimal and the price decimal places into
            // priceDecimal. A missing setting is passed as a null key to getMethodByKey.
            AppSettings.quantityDecimal = DecimalType.getMethodByKey(settingResultInfo?.quantityDecimalSetting?.decimal).decimal
            AppSettings.priceDecimal = DecimalType.getMethodByKey(settingResultInfo?.priceDecimalSetting?.decimal).decimal
        }
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        // The path check keeps answers for other element requests from rebinding the rows.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            handleAuthorizationElements(result)
        }
    }

    /**
     * 权限接口请求出错时，以空结果处理权限
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        // Only an error on the authorization path is handled here, returning true after binding
        // listeners from a null result; errors on other paths, including the settings fetch, go to
        // the base class.
        when (path) {
            //权限
            "web/ucenter-srv/v0/auth/elements" -> {
                handleAuthorizationElements(null)
                return true
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * 处理权限相关逻辑
     */
    private fun handleAuthorizationElements(result: AuthorizationElements?) {
        // A single element, arrow, decides access for all eight rows at once.
        bindClickListeners(checkAuthorization(result, AuthorizationPages.SystemListPage.Elements.arrow))
    }

    /**
     * 根据权限绑定点击事件
     */
    private fun bindClickListeners(hasAuthorization: Boolean) {
        if (hasAuthorization) {
            salesSettingView.setOnClickListener(::openSaleSetting)
            purchaseSettingView.setOnClickListener(::openPurchaseSetting)
            costingMethodSettingView.setOnClickListener(::openCostingMethodSetting)
            quantityDecimalSettingView.setOnClickListener(::openQuantityDecimalSetting)
            priceDecimalSettingView.setOnClickListener(::openPriceDecimalSetting)
            stockSettingView.setOnClickListener(::openStockSetting)
            pushSettingView.setOnClickListener(::openPushSetting)
            orderGoodsSortView.setOnClickListener(::openBillGoodsSort)
        } else {
            bindNoPermissionClickListeners()
        }
    }

    /**
     * 绑定无权限的点击事件
     */
    private fun bindNoPermissionClickListeners() {
        // One shared listener replaces whatever each row had, so rows opened by an earlier check
        // are locked again if a later check fails.
        val listener = View.OnClickListener(::showNoPermissionMessage)
        salesSettingView.setOnClickListener(listener)
        purchaseSettingView.setOnClickListener(listener)
        costingMethodSettingView.setOnClickListener(listener)
        quantityDecimalSettingView.setOnClickListener(listener)
        stockSettingView.setOnClickListener(listener)
        priceDecimalSettingView.setOnClickListener(listener)
        pushSettingView.setOnClickListener(listener)
        orderGoodsSortView.setOnClickListener(listener)
    }

    /**
     * 无权限时显示提示
     */
    private fun showNoPermissionMessage(view: View) {
        // Shown for any row tap after access was denied; the tapped view is not used.
        showActivityToast("您没有“系统设置”权限\n无法进行相关操作")
    }
}
