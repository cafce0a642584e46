/*
 * Serves as an abstract base for dark-themed goods settings screens. injectComponent builds the
 * SettingComponent, passes it to the subclass through setupComponent, and then binds the presenter
 * to this activity as its view. The class supplies lazily looked-up setting rows, uses the header
 * bar as the title bar and asks for a dark navigation bar. The SettingDataView result callbacks
 * have empty bodies, so a subclass overrides only the results it uses.
 */
package com.kotlin.settingcenter.ui.setting.base

import android.view.View
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.BarcodeCreateStatus
import com.kotlin.altaria.data.protocol.BarcodeIndexInfo
import com.kotlin.altaria.data.protocol.BarcodeItem
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.altaria.injection.component.DaggerSettingComponent
import com.kotlin.altaria.ui.presenter.goods.GoodsConfigPresenter
import app.settings.SettingDataView
import settings.di.module.ClientServiceModule
import settings.di.module.GoodsConfigServiceModule
import di.module.CommonServiceModule

abstract class BaseGoodsSettingDarkThemeActivity : BaseMvpActivity<GoodsConfigPresenter>(),
        SettingDataView {

    /**
     * Each row is found by id on first access and then cached by lazy. A lookup made before the
     * layout is inflated would keep that result for the activity's lifetime.
     */
    private val pushSetting by lazy { findViewById<CommonTextItemView>(R.id.pushSetting) }
    private val priceDecimalSetting by lazy { findViewById<CommonTextItemView>(R.id.priceDecimalSetting) }
    private val quantityDecimalSetting by lazy { findViewById<CommonTextItemView>(R.id.quantityDecimalSetting) }
    private val costingMethodSetting by lazy { findViewById<CommonTextItemView>(R.id.costingMethodSetting) }
    private val orderGoodsSortSetting by lazy { findViewById<CommonTextItemView>(R.id.ctivOrderGoodsSort) }
    private val purchaseSetting by lazy { findViewById<CommonTextItemView>(R.id.PurchaseSetting) }
    private val salesSetting by lazy { findViewById<CommonTextItemView>(R.id.SalesSetting) }
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    /**
     * The header bar found by id is the view returned as the title bar.
     */
    override fun getTitleBar(): View? = tabBar

    /**
     * Always true, so every subclass gets a dark navigation bar.
     */
    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    /**
     * Order matters: the component is built and passed to setupComponent before presenter is
     * touched, so a subclass can assign the presenter there before setView.
     */
    protected override fun injectComponent() {
        // The three service modules are built fresh on each call and combined with the
        // activity-level component.
        val mSettingComponent = DaggerSettingComponent.builder()
            .activityComponent(activityComponent)//设置Component
            .clientServiceModule(ClientServiceModule())
            .commonServiceModule(CommonServiceModule())
            .goodsConfigServiceModule(GoodsConfigServiceModule())//设置商品配置服务Module
            .build()
        setupComponent(mSettingComponent)
        // This needs a presenter, which it reads only after setupComponent has returned.
        presenter.setView(this)
    }

    /**
     * Subclasses receive the built component here; it runs before presenter.setView.
     */
    abstract fun setupComponent(mSettingComponent: SettingComponent)

    /**
     * Custom field list results are dropped here unless a subclass overrides this.
     */
    override fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo) {
    }

    override fun onCustomFieldResult(path: String, customFieid: CustomField) {
    }

    override fun onPriceTypeListResult(path: String, pricetypeList: PriceTypeListInfo) {
    }

    /**
     * Barcode callbacks do nothing by default, so screens without barcode features can ignore
     * them.
     */
    override fun onBarcodeResult(path: String, result: BarcodeItem) {
    }

    override fun onBarcodeCreateStatusResult(path: String, result: BarcodeCreateStatus) {
    }

    override fun onBarcodeIndex(path: String, info: BarcodeIndexInfo) {
    }

    /**
     * Price type results are also discarded unless a subclass overrides this.
     */
    override fun onPriceTypeResult(path: String, priceTypeBean: PriceTypeBean) {
    }
}
