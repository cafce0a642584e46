/*
 * Goods property settings screen, with switches for custom numbering, multiple specifications and
 * multiple units, and entries that open the category, matching, price list, custom property and
 * barcode screens. Loading runs as a chain: initDataAfterViews requests the authorization
 * elements. That result, or its failure, starts the goods config load. The config result sets the
 * switches and then enables each one according to permission. Each switch change is saved at once
 * through the presenter, and the custom-number switch also broadcasts its state through
 * AppSettings.
 */
package com.kotlin.settingcenter.ui.setting.goodsproerty

import com.kotlin.base.ext.showActivityToast
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.data.protocol.goods.GoodsConfigReq
import com.kotlin.altaria.data.protocol.goods.GoodsConfigType
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseGoodsSettingDarkThemeActivity
import com.kotlin.settingcenter.ui.setting.price.PriceTypeListActivity
import com.suke.widget.SwitchButton
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 类描述：商品属性
 */
class GoodsPropertySettingActivity : BaseGoodsSettingDarkThemeActivity() {

    /**
     * Holds the last authorization result. It stays null when that request fails, and
     * refreshPermissions then runs with no elements.
     */
    var authorizationElements: AuthorizationElements? = null
    /**
     * Each view is looked up on first access, so it is resolved only after the layout from
     * getLayoutResId has been set.
     */
    private val barcodeCreateView: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.barcode_create)
    }

    private val intellectMatchingView: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.intellectGoodsMatching)
    }

    private val categoryManagerView: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.goodsCategoryManagerSetting)
    }

    private val multiUnitView by lazy {
        findViewById<CommonTextItemView>(R.id.enableMultiUnit)
    }

    private val multiSpecView by lazy {
        findViewById<CommonTextItemView>(R.id.enableMultiSpec)
    }
    private val priceListView by lazy {
        findViewById<CommonTextItemView>(R.id.mPriceList)
    }

    private val customPropertyView by lazy {
        findViewById<CommonTextItemView>(R.id.mCustomProperty)
    }

    private val customNumberView by lazy {
        findViewById<CommonTextItemView>(R.id.enableCustomNumber)
    }

    private val tabBarView by lazy {
        findViewById<HeaderBar>(R.id.tabBar)
    }

    /**
     * Starts as a default instance and is replaced by the loaded config in commonGetGoodsConfig
     * before initSwitches reads it.
     */
    var goodsConfig: GoodsConfig? = GoodsConfig()


    private fun openCategorySetting(view: View) {

        ARouter.getInstance().build("/goodsCenter/goods/categorySetting")
                .navigation(this@GoodsPropertySettingActivity)
    }

    private fun openIntellectMatching(view: View) {
        ARouter.getInstance().build("/goodsCenter/goods/IntellectGoodsMatching")
                .navigation(this@GoodsPropertySettingActivity)
    }

    /**
     * Enables each switch only when checkAuthorization grants its element. Tapping a disabled
     * switch shows a no-permission toast instead of changing it.
     */
    private fun refreshPermissions(elements: AuthorizationElements? = null) {
        customNumberView?.setSwitchEnabled(checkAuthorization(elements, AuthorizationPages.GoodsSettingPage.Elements.No))
        multiSpecView?.setSwitchEnabled(checkAuthorization(elements, AuthorizationPages.GoodsSettingPage.Elements.attr))
        multiUnitView?.setSwitchEnabled(checkAuthorization(elements, AuthorizationPages.GoodsSettingPage.Elements.unit))


        customNumberView?.setOnClickListener(){
            if(!customNumberView.getSwitchEnabled()){
                showActivityToast("您没有“商品属性”权限\n无法进行相关操作")
            }
        }

        multiSpecView?.setOnClickListener(){
            if(!multiSpecView.getSwitchEnabled()){
                showActivityToast("您没有“商品属性”权限\n无法进行相关操作")
            }
        }
        multiUnitView?.setOnClickListener(){
            if(!multiUnitView.getSwitchEnabled()){
                showActivityToast("您没有“商品属性”权限\n无法进行相关操作")
            }
        }
    }

    /**
     * On the first call, the initial states are set while no change listener is attached yet, so
     * restoring the loaded values cannot reach the save requests below.
     */
    private fun initSwitches() {
        goodsConfig?.enableCustomNumber?.let {
            customNumberView.setCurrentSelect(it)
        }

        // Broadcasts the loaded custom-number state, and treats a missing config or a missing
        // value as false.
        AppSettings.dispatchConfigChanged(goodsConfig?.enableCustomNumber ?: false)
        goodsConfig?.enableMultiSpec?.let {
            multiSpecView.setCurrentSelect(it)
        }
        goodsConfig?.enableMultiUnit?.let {

            multiUnitView.setCurrentSelect(it)
        }
        customNumberView.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                // Each switch saves only its own key with the new checked state, and all three
                // post to the same update path.
                val req = GoodsConfigReq((GoodsConfigType.enableCustomNumber.key), (isChecked))
                presenter.saveGoodsConfig("web/goods-srv/v1/Config/Update", req)
                // Only this switch announces its change through AppSettings, which matches the
                // broadcast made when the config loads.
                AppSettings.dispatchConfigChanged(isChecked)
            }
        })

        multiSpecView.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                val req = GoodsConfigReq((GoodsConfigType.enableMultiSpec.key), (isChecked))
                presenter.saveGoodsConfig("web/goods-srv/v1/Config/Update", req)

            }
        })
        multiUnitView.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                val req = GoodsConfigReq((GoodsConfigType.enableMultiUnit.key), (isChecked))
                presenter.saveGoodsConfig("web/goods-srv/v1/Config/Update", req)

            }
        })
    }


    /**
     * Only the navigation entries are wired here. The toggles get their listeners later, in
     * initSwitches and refreshPermissions, once the data has loaded.
     */
    override fun initListeners() {
        customPropertyView.setOnClickListener { openCustomProperty(it) }
        priceListView.setOnClickListener { openPriceList(it) }
        categoryManagerView?.setOnClickListener { openCategorySetting(it) }
        intellectMatchingView?.setOnClickListener { openIntellectMatching(it) }
        barcodeCreateView.setOnClickListener { openBarCodeCreate(it) }


    }

    /**
     * Starts the load chain. The goods config is requested only after the authorization request
     * succeeds or fails.
     */
    override fun initDataAfterViews() {
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.GoodsSettingPage.pageName)
    }

    /**
     * The switches are rebuilt only for the get path. Permissions are refreshed for any path,
     * using whatever authorization result is stored.
     */
    override fun commonGetGoodsConfig(path: String, goodsConfig: GoodsConfig) {
        if (path == "web/goods-srv/v1/Config/Get") {
            this.goodsConfig = goodsConfig
            initSwitches()
        }

        refreshPermissions(authorizationElements)
    }

    /**
     * Results for other paths are ignored, so the config load starts only after the authorization
     * elements are stored.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = result
            presenter.loadGoodsConfig("web/goods-srv/v1/Config/Get")
        }
    }

    /**
     * A failed authorization request is absorbed: the elements are cleared, the config still
     * loads, and the method returns true without calling the base handler.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?,
                                                exception: Throwable?): Boolean {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = null
            presenter.loadGoodsConfig("web/goods-srv/v1/Config/Get")
            return true
        }
        // Any other failure, such as a config load error, refreshes permissions with no elements
        // and then passes the error to the base class.
        refreshPermissions()
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }


    private fun openCustomProperty(view: View) {
        AnkoInternals.internalStartActivity(this, CustomPropertyListActivity::class.java, arrayOf())
    }

    private fun openPriceList(view: View) {
        AnkoInternals.internalStartActivity(this, PriceTypeListActivity::class.java, arrayOf())
    }

    private fun openBarCodeCreate(view: View) {
        AnkoInternals.internalStartActivity(this, BarCodeCreateRuleActivity::class.java, arrayOf())
    }

    private fun closePage(view: View){
        finish()
    }

    /**
     * Passes this activity to the setting component so that it can be injected.
     */
    override fun setupComponent(mSettingComponent: SettingComponent) {
       mSettingComponent.injectGoodsPropertySettingActivity(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {

        // The left view of the header bar closes the screen with finish.
        tabBarView?.getLeftView()?.setOnClickListener {
            closePage(it)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_goods_property_setting
    }

}
