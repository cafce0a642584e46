/*
 * An abstract base for dark-themed setting screens that wires up the setting presenter and acts as
 * its PaymentView. Subclasses supply the Dagger injection hook and override the parsed
 * onSettingResult to get settings. Raw setting results arrive through the deprecated callback, are
 * parsed on the IO dispatcher, and reach the subclass hook on the main dispatcher. Errors on three
 * company config paths close the screen, and most other view callbacks are empty defaults that
 * subclasses can override.
 */
package com.kotlin.settingcenter.ui.setting.base

import android.view.View
import com.kotlin.base.data.protocol.SignInfo
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.CostingMethodSetting
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.setting.CustomerServiceSellInfo
import com.kotlin.base.data.protocol.setting.OperationSetting
import com.kotlin.base.data.protocol.setting.OrderSetting
import com.kotlin.base.data.protocol.setting.PayMethodInfo
import com.kotlin.base.data.protocol.setting.PeopleNum
import com.kotlin.base.data.protocol.setting.PriceDecimalSetting
import com.kotlin.base.data.protocol.setting.ProcurementSetting
import com.kotlin.base.data.protocol.setting.QuantityDecimalSetting
import com.kotlin.base.data.protocol.setting.SaleSetting
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.data.protocol.setting.StoreCompanyAnnouncement
import com.kotlin.base.data.protocol.setting.StoreInfo
import com.kotlin.base.data.protocol.setting.StoreSetting
import com.kotlin.base.data.protocol.setting.StoreShowPriceSetting
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.data.pay.ApplyStatus
import com.kotlin.business.data.pay.BankInfo
import com.kotlin.business.data.pay.BindCardInfoResponse
import com.kotlin.business.data.pay.BindCardResponse
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.pay.PaymentAreaInfo
import com.kotlin.business.data.pay.PaymentProvenceInfo
import com.kotlin.business.data.verified.FaceOcrResponse
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.altaria.injection.component.DaggerSettingComponent
import com.kotlin.altaria.ui.setting.presenter.setting.SettingPresenter
import settings.di.module.ClientServiceModule
import di.module.CommonServiceModule
import view.pay.PaymentView
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Subclasses must implement injectSettingComponent; they normally override the three-argument
 * onSettingResult that takes a SettingResultlInfo rather than the deprecated one.
 */
abstract class BaseSettingInfoDarkThemeActivity : BaseMvpActivity<SettingPresenter>(), PaymentView {
    /**
     * Builds a SettingComponent on top of the activity's activityComponent, with a new
     * ClientServiceModule and CommonServiceModule on every call, and hands it to the subclass
     * hook.
     */
    override fun injectComponent() {
        injectSettingComponent(
            DaggerSettingComponent.builder().activityComponent(activityComponent)
                .clientServiceModule(ClientServiceModule())
                .commonServiceModule(CommonServiceModule())
                .build()
        )
        // setView runs only after the subclass hook returns, so the hook must leave presenter
        // injected by then.
        presenter.setView(this)
    }

    /**
     * Called once from injectComponent; the implementation decides which members of the subclass
     * get injected from the component.
     */
    abstract fun injectSettingComponent(mSettingComponent: SettingComponent)

    /**
     * The result may be null, and every read goes through ?. here, so contact and mobile are then
     * null. What each parsed field becomes on null input is left to JsonUtils. Each JSON string
     * is parsed on its own, so one bad field does not stop the others from being parsed.
     */
    private fun toSettingResult(result: SettingOriginalInfo?): SettingResultlInfo {
        val costingMethodSetting: CostingMethodSetting? =
            JsonUtils.fromJson(result?.costingMethodSetting, CostingMethodSetting::class.java)
        val priceDecimalSetting: PriceDecimalSetting? =
            JsonUtils.fromJson(result?.priceDecimalSetting, PriceDecimalSetting::class.java)
        val quantityDecimalSetting: QuantityDecimalSetting? =
            JsonUtils.fromJson(result?.quantityDecimalSetting, QuantityDecimalSetting::class.java)
        val saleSetting: SaleSetting? = JsonUtils.fromJson(result?.saleSetting, SaleSetting::class.java)
        val operationSetting: OperationSetting? =
            JsonUtils.fromJson(result?.operationSetting, OperationSetting::class.java)
        val peopleNum: PeopleNum? = JsonUtils.fromJson(result?.peopleNum, PeopleNum::class.java)
        val procurementSetting: ProcurementSetting? =
            JsonUtils.fromJson(result?.procurementSetting, ProcurementSetting::class.java)
        val storeCompanyAnnouncement: StoreCompanyAnnouncement? =
            JsonUtils.fromJson(result?.storeCompanyAnnouncement, StoreCompanyAnnouncement::class.java)
        val storeSetting: StoreSetting? = JsonUtils.fromJson(result?.storeSetting, StoreSetting::class.java)
        val storeShowPriceSetting: StoreShowPriceSetting? =
            JsonUtils.fromJson(result?.storeShowPriceSetting, StoreShowPriceSetting::class.java)
        val storeInfo: StoreInfo? = JsonUtils.fromJson(result?.storeInfo, StoreInfo::class.java)
        // Unlike the other fields, the pay method is read from the payChannel property of the raw
        // result.
        val payMethodInfo: PayMethodInfo? = JsonUtils.fromJson(result?.payChannel, PayMethodInfo::class.java)
        val orderSetting: OrderSetting? = JsonUtils.fromJson(result?.orderSetting, OrderSetting::class.java)
        // Arguments are positional, so this order must match the SettingResultlInfo constructor.
        // Contact and mobile are copied through without JSON parsing.
        return SettingResultlInfo(
            costingMethodSetting,
            priceDecimalSetting,
            quantityDecimalSetting,
            saleSetting,
            operationSetting,
            peopleNum,
            procurementSetting,
            storeCompanyAnnouncement,
            storeSetting,
            storeShowPriceSetting,
            storeInfo,
            result?.contact,
            result?.mobile,
            payMethodInfo,
            orderSetting
        )
    }

    /**
     * Empty by default. The deprecated overload calls it on the main dispatcher once parsing is
     * done, so subclass overrides can touch views directly.
     */
    open fun onSettingResult(method: String?, path: String, settingResultlInfo: SettingResultlInfo) {
    }

    /**
     * Marked deprecated, but it is still the entry point through which raw results reach the
     * parsed hook above.
     */
    @Deprecated(message = "newAPI onSettingInfoResult")
    override fun onSettingResult(method: String?, path: String, result: SettingOriginalInfo) {
        // Parse the raw setting JSON off the main thread, then deliver the result on the main thread
        val mDeferred: Deferred<SettingResultlInfo> = async(Dispatchers.IO) {
            toSettingResult(result)
        }
        launch(Dispatchers.Main) {
            // await suspends until the IO parse has finished. If toSettingResult throws, await
            // rethrows in this coroutine, and the subclass hook is not called for that result.
            onSettingResult(method, path, mDeferred.await())
        }
    }

    /**
     * Closes the screen when the load for any of the three company config paths fails. The boolean
     * returned by super is passed back unchanged either way.
     */
    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // A null path or any other path matches no branch, so the activity stays open and only the
        // base handling applies.
        when (path) {
            "web/config-srv/v0/company/operation" -> {
                finish()
            }
            "web/config-srv/v0/company/store" -> {
                finish()
            }
            "web/config-srv/v0/company/system" -> {
                finish()
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }


    /**
     * Looked up once on first access and then cached, so the first read must come after the layout
     * containing tabBar has been set.
     */
    private val tabBarView by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    /**
     * Gives the base activity this screen's HeaderBar to use as its title bar.
     */
    override fun getTitleBar(): View? = tabBarView
    /**
     * Always reports a dark navigation bar, matching the dark theme these screens share.
     */
    override fun isNavigationBarDark(): Boolean? = true


    /**
     * 消息提醒
     */
    private val pushSetting: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.pushSetting) }

    /**
     * 单位小数位数设置
     */
    private val priceDecimalSetting: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.priceDecimalSetting) }

    /**
     * 数目小数位数设置
     */
    private val quantityDecimalSetting: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.quantityDecimalSetting) }

    /**
     * 成本核算方式设置
     */
    private val costingMethodSetting: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.costingMethodSetting) }

    /**
     * 订货订单商品显示顺序
     */
    private val ctivOrderGoodsSort: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.ctivOrderGoodsSort) }


    /**
     * 采购设置
     */
    private val PurchaseSetting: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.PurchaseSetting) }

    /**
     * 销售设置
     */
    private val SalesSetting: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.SalesSetting) }


    /**
     * The PaymentView callbacks from here to the end are no-ops. They are open overrides, so a
     * subclass overrides only the ones its screen needs, and results it ignores are dropped
     * silently.
     */
    override fun onPriceTypesResult(path: String, offerTypes: PriceTypeListInfo) {

    }

    override fun onCustomerServiceResult(path: String, result: SettingOriginalInfo) {
    }

    override fun onResultText(path: String, result: String?) {
    }

    override fun onCustomerServiceSellResult(path: String, result: CustomerServiceSellInfo) {
    }

    override fun onFaceOcrResult(path: String, ocr: FaceOcrResponse) {
    }

    override fun onUploadTokenResult(path: String, result: UploadTokenResult) {
    }

    /**
     * Separate from onSettingResult. Raw results delivered here are not parsed or forwarded unless
     * a subclass overrides it.
     */
    override fun onOriginalSettingResult(result: SettingOriginalInfo) {
    }

    /**
     * Sign results are dropped by default; onCustomSignResult below also carries an Int that this
     * base does not use.
     */
    override fun onSignResult(result: SignInfo) {

    }
    override fun onCustomSignResult(result: SignInfo, custom: Int) {

    }

    /**
     * The application-status, area, province, bank, account and card callbacks below form the
     * payment setup flow; this base leaves them empty for subclasses that show those steps.
     */
    override fun onApplyStatusResult(status: ApplyStatus) {
    }

    override fun onPaymentAreasResult(path: String, datas: ArrayList<PaymentAreaInfo>) {
    }

    override fun onPaymentProvinceResult(path: String, datas: ArrayList<PaymentProvenceInfo>) {
    }

    override fun onBankListResult(data: ArrayList<BankInfo>) {
    }

    override fun onOpenAccountResult(account: OpenAccountResponse, type: Int) {
    }

    override fun onBindCardInfoResult(path: String, bindCardResponse: BindCardInfoResponse) {
    }

    override fun onBindCardResult(bank: BindCardResponse) {
    }

    /**
     * The last card-binding callback, keyed by request path like most callbacks here; it is empty
     * by default.
     */
    override fun onBindCardSubmitResult(path: String, bindCardResponse: BindCardResponse) {
    }
}
