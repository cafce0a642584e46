/*
 * Lets the user view and change three sales flags, stored as "T" or "F", plus open the sale price
 * limit screen. On start the presenter fetches the sale settings from the "system-sale" path. Each
 * reply comes back through onSettingResult: the fetch reply fills the switches and copies them
 * into AppSettings, and the save reply closes the screen with RESULT_OK. Leaving by the hardware
 * back key or the title bar's left view calls saveSetting, which writes the switch states into
 * saleSetting and posts the whole object as JSON to the "system" path. Until the fetch has filled
 * saleSetting, leaving just finishes without a save.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.setting.SaleSetting
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.manager.PriceTypeManager
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity

/**
 * 销售设置
 *
 * 从服务端获取销售设置，根据开关状态保存设置到服务端
 */
class SaleSettingActivity : BaseSettingInfoDarkThemeActivity() {

    /* --------------------  data  -------------------- */
    var saleSetting: SaleSetting? = null

    /* --------------------  views  -------------------- */
    // 销售价格管控入口
    private val layoutSalePriceLimit : LinearLayout by lazy { findViewById(R.id.layoutSalePriceLimit) as LinearLayout }
    //销售价格管控
    private val tvSalePriceLimitType : TextView by lazy { findViewById(R.id.tvSalePriceLimitType) as TextView }
    // 查看商品成本价
    private val switchShowCostPrice : SwitchCompat by lazy { findViewById(R.id.switchViewShowCostPrice) as SwitchCompat }
    // 已完成先出后入
    private val switchOrderOutStepLibrary : SwitchCompat by lazy { findViewById(R.id.switchViewOrderOutStepLibrary) as SwitchCompat }
    // 优先关联上次报价
    private val switchPriorityLastQuote : SwitchCompat by lazy { findViewById(R.id.switchViewPriorityLastQuote) as SwitchCompat }
    // 标题栏
    private val tabBar : HeaderBar by lazy { findViewById(R.id.tabBar) as HeaderBar }

    /* --------------------  override  -------------------- */
    override fun getLayoutResId(): Int {
        return R.layout.activity_market_setting
    }

    /**
     * 处理设置接口返回：拉取后刷新开关，保存后关闭界面
     */
    override fun onSettingResult(method: String?, path: String, settingResultlInfo: SettingResultlInfo) {
        // Both replies replace saleSetting with the object in the response, so after a save the
        // field holds whatever the server returned.
        saleSetting = settingResultlInfo.saleSetting
        // The path tells the two replies apart; a reply for any other path only updates the field.
        if (path == "web/config-srv/v0/company/system-sale") {
            applySettingToSwitches()
        } else if (path == "web/config-srv/v0/company/system") {
            finishWithOk()
        }
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectSaleSettingActivity(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // 标题栏回退键点击事件
        val titleBar = getTitleBar()
        if (titleBar is HeaderBar) {
            // The left view of the title bar saves instead of closing directly, so both exits go
            // through saveSetting; this is wired only when the title bar is a HeaderBar.
            titleBar.getLeftView()?.setClickAction {
                saveSetting()
            }
        }
        layoutSalePriceLimit?.setOnClickListener {
            startActivityForResult(Intent(this,SalePriceLimitActivity::class.java),REQUEST_SALE_PRICE_LIMIT)
        }
    }

    override fun initDataAfterViews() {
        // The fetch result arrives later in onSettingResult, while the price type label loads on
        // its own stream.
        presenter.fetchSetting("web/config-srv/v0/company/system-sale")
        fetchPriceType()
    }

    /**
     * 从开关中读取状态，并更新至saleSetting
     */
    fun collectSwitchStates() {
        val isShowOpen = switchOrderOutStepLibrary.isChecked
        val isQuote = switchPriorityLastQuote.isChecked
        val isCostPrice = switchShowCostPrice.isChecked
        // Each assignment is skipped while saleSetting is null; a checked switch becomes "T" and
        // an unchecked one "F".
        saleSetting?.orderOutStepLibrary = if (isShowOpen) "T" else "F"
        saleSetting?.priorityLastQuote= if (isQuote) "T" else "F"
        saleSetting?.orderGoodsCost = if (isCostPrice) "T" else "F"
    }

    /**
     * 将saleSetting中的设置状态更新至开关，并同步至本地设置
     */
    fun applySettingToSwitches() {
        // Only an exact "T" turns a switch on: "F", "t" or a null field gives off.
        val isShowOpen = saleSetting?.orderOutStepLibrary == "T"
        val isQuote = saleSetting?.priorityLastQuote == "T"
        val isCostPrice = saleSetting?.orderGoodsCost == "T"

        switchOrderOutStepLibrary.isChecked = isShowOpen
        switchPriorityLastQuote.isChecked = isQuote
        switchShowCostPrice.isChecked = isCostPrice

        // 同步本地设置
        AppSettings.orderOutStepLibrary = isShowOpen
        AppSettings.priorityLastQuote = isQuote
        AppSettings.orderGoodsCost = isCostPrice
    }

    /**
     * 保存开关状态至本地设置并提交到服务端
     */
    private fun saveSetting() {
        // Without fetched settings there is nothing to send; close without saving.
        if (saleSetting == null) {
            finish()
            return
        }
        collectSwitchStates()
        // The local flags follow the values just collected from the switches.
        AppSettings.priorityLastQuote = saleSetting?.priorityLastQuote.equals("T")
        AppSettings.orderOutStepLibrary = saleSetting?.orderOutStepLibrary.equals("T")
        AppSettings.orderGoodsCost = saleSetting?.orderGoodsCost.equals("T")
        // The save goes to the general system path rather than the sale path, and the screen
        // closes only when onSettingResult sees a reply for this path.
        val path = "web/config-srv/v0/company/system"
        // The whole saleSetting is serialized, so fields without a switch are sent back as they
        // were fetched.
        presenter.saveSetting(path, SettingInfoReq(key = SettingInfoKeys.saleSetting, value = JsonUtils.toJson(saleSetting)))
    }

    private fun setResultOk() {
        setResult(Activity.RESULT_OK)
    }

    private fun finishWithOk() {
        setResultOk()
        finish()
    }

    override fun onBackPressed() {
        // super is not called, so back never closes the screen directly and always goes through
        // saveSetting.
        saveSetting()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This runs for every request code and result code and re-reads the limit type, which the
        // price limit screen may have changed.
        fetchPriceType()
    }

    private fun fetchPriceType() {
        PriceTypeManager.loadSaleOrderLimitType().subscribeWithLifecycleBinding(object : SimpleObserver<PriceTypeBean>() {
            override fun onNext(result: PriceTypeBean) {
                // A null priceName shows an empty label.
                tvSalePriceLimitType.text=result.priceName?:""
            }

            override fun onError(e: Throwable) {
                // On error the label keeps its previous text.
                ErrorUtils.showError(e)
            }
        },this)
    }


    /**
     * 销售价格管控界面的请求码
     */
    companion object {
        /**
         * Passed to startActivityForResult; onActivityResult does not check it.
         */
        const val REQUEST_SALE_PRICE_LIMIT = 1
    }


}
