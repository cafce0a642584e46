/*
 * Base activity that connects the home Dagger component to a BaseDataPresenter and receives the
 * presenter's company callbacks. Most callbacks are empty defaults. Raw settings flow from
 * onSettingOriginal, which converts them on an IO coroutine, to onSettingResult on the main
 * thread, which caches decimal places in AppSettings. Goods config results pass the custom-number
 * flag to AppSettings.
 */
package com.zenvidex.xstore.ui.base

import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.setting.DecimalType
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.utils.SettingResultConverter
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.data.verified.BusinessLicens
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.zenvidex.xstore.injection.component.DaggerHomeComponent
import com.zenvidex.xstore.injection.component.HomeComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class CommonBaseMvpActivity : BaseMvpActivity<BaseDataPresenter>(), CompanyCallback {

    override fun injectComponent() {
        // The component is built from activityComponent. The subclass receives it before
        // presenter.setView runs, so any injection it does there is already in place.
        val daggerComponent = DaggerHomeComponent.builder().activityComponent(activityComponent).build()
        setDaggerComponent(daggerComponent)
        presenter.setView(this)
    }

    abstract fun setDaggerComponent(daggerComponent: HomeComponent)

    /** 首页/业务模块（销售 true、采购 false）切换时的回调 */
    private var switchListener: ((isSale: Boolean) -> Unit)? = null

    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    fun setSwitchListener(listener: (isSale: Boolean) -> Unit) {
        switchListener = listener
    }

    /** 子类在页面初始化结束时调用 */
    open fun onInitFinished() {
    }

    /**
     * These are empty defaults, and subclasses override only the callbacks they need.
     */
    override fun onObjectResult(path: String, info: Any) {

    }

    override fun onBusinessLicense(path: String, result: BusinessLicens) {

    }

    override fun onAccountInfo(path: String, accountInfoBean: AccountInfoBean) {

    }

    override fun onCommonCompanyResult(path: String, result: CommonCompayResp) {

    }

    /**
     * 缓存正常小数点信息
     */
    override fun onSettingResult(path: String, settingResultlInfo: SettingResultlInfo?) {
        // Results for any other path are ignored. A null settingResultlInfo passes null keys to
        // getMethodByKey.
        if (path == "web/config-srv/v0/company/system") {
            // Quantity decimal places go into quantityDecimal and price decimal places into
            // priceDecimal.
            AppSettings
                .quantityDecimal = DecimalType.getMethodByKey(settingResultlInfo?.quantityDecimalSetting?.decimal).decimal
            AppSettings
                .priceDecimal = DecimalType.getMethodByKey(settingResultlInfo?.priceDecimalSetting?.decimal).decimal
        }
    }

    override fun onCompanyInfo(path: String, result: CompanyInfoBean) {

    }

    override fun onComplete() {

    }

    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {
        // The path argument is not used here.
        val enableCustomNumber = result.enableCustomNumber

        // A null flag leaves AppSettings untouched. Only a non-null value is dispatched.
        enableCustomNumber?.let {
            AppSettings.dispatchConfigChanged(it)
        }
    }

    override fun onSettingOriginal(path: String, result: SettingOriginalInfo) {
        // convert off the main thread, then deliver the result on the main thread
        val mDeferred = async(Dispatchers.IO) {
            SettingResultConverter
                .convert(result)
        }
        launch(Dispatchers.Main) {
            onSettingResult(path, mDeferred.await())
        }
    }
}
