/*
 * Edits the store's price-display setting: which price option the store shows and, for the all
 * option, which price type visitors see. On start it requests the saved setting and the price type
 * list. Both result callbacks call refreshPriceName, so the visitor price label is filled
 * whichever result arrives last. Picking the all option shows the visitor row, and tapping that
 * row opens SelectPriceTypeActivity, whose result sets touristId. Saving reads the options,
 * validates them and posts the setting as JSON; the save response closes the screen.
 */
package com.kotlin.settingcenter.ui.setting.store

import android.content.Intent
import android.widget.Button
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.setting.StoreShowPriceSetting
import com.kotlin.base.data.protocol.setting.StoreShowPriceType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import constants.BundleKeys
import org.jetbrains.anko.startActivityForResult

/**
 *
 * @ Description:   描述：设置 - StoreShowPrice
 */
class ShowPriceActivity : BaseSettingInfoDarkThemeActivity() {

    /**
     * Parsed from the fetched JSON and null until then; saving while it is null leaves price null,
     * so only the "choose a price type" toast appears.
     */
    var showPriceSetting: StoreShowPriceSetting? = null

    var priceTypeListInfo: PriceTypeListInfo? = null

    /**
     * 游客报价类型id
     */
    var touristId: Long? = null

    /**
     * 选择游客报价类型的请求码
     */
    var requestCode = 100

    private val mSaveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }

    private val vistorPrice by lazy { findViewById<CommonTextItemView>(R.id.visitor_price) }

    private val all by lazy { findViewById<CommonMultSelectItemView>(R.id.all) }
    private val client by lazy { findViewById<CommonMultSelectItemView>(R.id.client) }
    private val none by lazy { findViewById<CommonMultSelectItemView>(R.id.none) }

    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }


    override fun getLayoutResId(): Int = R.layout.activity_show_price

    override fun injectSettingComponent(settingComponent: SettingComponent) {
        settingComponent.injectShowPriceActivity(this)
    }

    override fun initListeners() {
        // 跳转价格类型选择界面
        vistorPrice.setOnClickListener {
            startActivityForResult<SelectPriceTypeActivity>(requestCode, BundleKeys.priceTypeIdKey() to touristId)
        }

        //监听单选按钮选中状态
        Bus.observe<SelcectItemBean>()
                .subscribe {
                    // The visitor price row is shown only when the just-selected item's tag equals
                    // the all item's tag; any other option hides it.
                    if (all.tag == it.curerntTag) {
                        vistorPrice.setVisibleOrGone(true)
                    } else {
                        vistorPrice.setVisibleOrGone(false)
                    }
                }
                .addToBus(this)

        mSaveBtn.setOnClickListener {
            saveShowPriceSetting()
        }
    }

    override fun initDataAfterViews() {
        //请求价格设置
        presenter.fetchSetting("web/config-srv/v0/company/store-show-price")
        //获取价格信息
        presenter.loadPriceTypes("web/goods-srv/v1/Config/GetPriceTypeList")
    }

    override fun onSettingResult(method: String?, path: String, info: SettingOriginalInfo) {
        when (path) {
            "web/config-srv/v0/company/store-show-price" -> {
                // The setting arrives as a JSON string inside the response and is parsed here
                // before the saved option and visitor type are restored.
                info.storeShowPriceSetting?.let {
                    showPriceSetting = JsonUtils.fromJson(it, StoreShowPriceSetting::class.java)
                    touristId = showPriceSetting?.tourist
                    selectCurrentPriceOption()
                    refreshPriceName()
                }
            }
            "web/config-srv/v0/company/store" -> {
                // This path is the one saveShowPriceSetting posts to, so a save response closes
                // the screen.
                finish()
            }
        }
    }

    override fun onPriceTypesResult(path: String, offerTypes: PriceTypeListInfo) {
        this.priceTypeListInfo = offerTypes
        refreshPriceName()
    }

    /**
     * 更新游客报价名称
     */
    private fun refreshPriceName() {
        priceTypeListInfo?.prices?.let {
            // The name is filled only while the label is empty, so a name already set from the
            // picker result is not overwritten by a later list result. For example, a touristId of
            // 5 shows the name of the entry whose priceTypeId is 5.
            if (vistorPrice.getRightValueText().isNullOrEmpty()) {
                it.forEach {
                    if (it.priceTypeId == touristId) vistorPrice.setRightText(it.priceName)
                }
            }
        }
    }

    /**
     * 选中已保存的单选框
     */
    private fun selectCurrentPriceOption() {
        // None has no branch, so a saved none value leaves no option selected here.
        when (showPriceSetting?.price) {
            StoreShowPriceType.client.key -> client.setCurrentSelect()
            StoreShowPriceType.all.key -> all.setCurrentSelect()
        }
    }

    /**
     * 保存设置
     */
    private fun saveShowPriceSetting() {
        // Options are checked in the order none, client, all, and the first selected one wins.
        if (none.getSelcectItemBean()?.isSelect == true) {
            showPriceSetting?.price = none.tag as String
            // None and client store 0 for tourist, which the all check below treats as no visitor
            // type.
            showPriceSetting?.tourist = 0
        } else if (client.getSelcectItemBean()?.isSelect == true) {
            showPriceSetting?.price = client.tag as String
            showPriceSetting?.tourist = 0
        } else if (all.getSelcectItemBean()?.isSelect == true) {
            showPriceSetting?.price = all.tag as String
            // If no type was picked in this session, touristId still holds the fetched tourist, so
            // that value is kept.
            touristId?.let { id -> showPriceSetting?.let { it.tourist = id } }
        }

        //判断是否有选中
        if (showPriceSetting?.price.isNullOrEmpty()) {
            this.showContextToast("请选择要展示的价格类型")
            return
        }

        //选择对内但游客价格类型为”空“
        if (showPriceSetting?.price == "all") {
            // A tourist of 0 or null means no visitor price type was chosen, so the all option
            // cannot be saved.
            if (showPriceSetting?.tourist == 0L) {
                this.showContextToast("请选择游客显示的价格类型")
                return
            }
            if (showPriceSetting?.tourist == null) {
                this.showContextToast("请选择游客显示的价格类型")
                return
            }
        }

        //保存
        val request = SettingInfoReq(key = SettingInfoKeys.storeShowPriceSetting, value = JsonUtils.toJson(showPriceSetting))
        presenter.saveSetting("web/config-srv/v0/company/store", request)
    }


    /**
     * 接收选中报价类型的返回数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && data != null) {
            data.getStringExtra(BundleKeys.priceTypeIdKey())?.let {
                // The id arrives as a string extra and is converted to Long. The name extra
                // replaces the label directly.
                touristId = it.toLong()
                vistorPrice.setRightText(data.getStringExtra(BundleKeys.priceNameKey()))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the bus subscription that initListeners registered with addToBus(this).
        Bus.removeSubscriptions(this)
    }

}
