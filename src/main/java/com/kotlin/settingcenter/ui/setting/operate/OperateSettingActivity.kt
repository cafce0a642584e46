/*
 * Loads the company operation settings, shows them as switches and text rows, and saves the edited
 * values back whenever the screen stops. initDataAfterViews fetches the settings and
 * onSettingResult stores the GET reply in operationSetting before redrawing; a POST reply posts a
 * ScanButtonEvent and refreshes SettingManager. Order number and search mode are edited in child
 * screens started for a result, and their replies are written into the same operationSetting
 * object. Before uploadSetting sends that object, collectSwitchStates copies the switch positions
 * into it.
 */
package com.kotlin.settingcenter.ui.setting.operate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.bus.ScanButtonEvent
import com.kotlin.base.data.protocol.setting.OperationSetting
import com.kotlin.base.data.protocol.setting.OrderNumType
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import org.jetbrains.anko.startActivityForResult

class OperateSettingActivity : BaseSettingInfoDarkThemeActivity() {

    private val goodsSearchModeItem by lazy { findViewById<CommonTextItemView>(R.id.ctivGoodsSearchMode) }
    private val collectionEqualPayableItem by lazy { findViewById<CommonTextItemView>(R.id.collectionEqualPayable) }
    private val orderNumItem by lazy { findViewById<CommonTextItemView>(R.id.orderNum) }
    private val detectCustomNoRepeatedItem by lazy { findViewById<CommonTextItemView>(R.id.ctivDetectCustomNoRepeated) }
    private val detectNameRepeatedItem by lazy { findViewById<CommonTextItemView>(R.id.ctivDetectNameRepeated) }
    private val scanSettingItem by lazy { findViewById<CommonTextItemView>(R.id.ctivScanSetting) }
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    /**
     * Set from each GET reply on the operation path, falling back to quick-add mode when the reply
     * leaves it null.
     */
    var addGoodsMode = HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY

    /**
     * Starts as an empty object so writes made before the first reply have a target; if a GET
     * reply carries null, every ?. write below is skipped.
     */
    var operationSetting: OperationSetting? = OperationSetting()// 运营设置信息

    override fun getLayoutResId() = R.layout.activity_operate_setting

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectOperateSettingActivity(this)
    }

    override fun initDataAfterViews() {
        // onSettingResult and uploadSetting use the same path string, so all three must stay
        // equal.
        presenter.fetchSetting("web/config-srv/v0/company/operation")
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        orderNumItem.setOnClickListener { openOrderNumSetting(it) }
        scanSettingItem.setOnClickListener { openScanSetting(it) }
        goodsSearchModeItem.setOnClickListener { openGoodsSearchMode(it) }
    }

    //进入商品搜索模式设置
    private fun openGoodsSearchMode(view: View) {
        // Sends the whole current setting as JSON; the chosen mode comes back as an int extra read
        // in onActivityResult.
        startActivityForResult<GoodsSearchModeActivity>(GOODS_SEARCH_MODE_REQUEST_CODE,
                "OperationSetting" to JsonUtils.toJson(operationSetting))
    }

    private fun openOrderNumSetting(view: View) {
        val orderNum = operationSetting?.orderNum
        // orderNum may be null, in which case the child matches no key and preselects nothing.
        startActivityForResult<OrderNumSettingActivity>(ORDER_NUM_REQUEST_CODE, "OrderNumSetting" to orderNum)
    }

    private fun openScanSetting(view: View) =
            startActivityForResult(Intent(this, ScanSettingActivity::class.java), SCAN_SETTING_REQUEST_CODE)

    /**
     * Any GET reply replaces operationSetting before the path is checked. The path branch then
     * redraws on GET, or on POST notifies scan-button listeners and reloads SettingManager.
     */
    override fun onSettingResult(method: String?, path: String, settingResultlInfo: SettingResultlInfo) {
        when (method) {
            "GET" -> {
                operationSetting = settingResultlInfo.operationSetting
            }
        }
        when (path) {
            "web/config-srv/v0/company/operation" -> {
                when (method) {
                    "GET" -> {
                        addGoodsMode = operationSetting?.addGoodsMode ?: HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY
                        refreshSwitchViews()

                    }
                    "POST" -> {

                        postScanButtonEvent()
                        SettingManager.refreshSettings()
                    }
                }
            }
        }
    }


    /**
     * Any search value other than the two known codes, null included, leaves the previous label in
     * place.
     */
    fun updateGoodsSearchModeText() {

        when (operationSetting?.search) {
            HttpBusinessConstant.GOODS_SEARCH_MODE_SUGGESTION -> {

                goodsSearchModeItem.setRightText("搜索建议")
            }
            HttpBusinessConstant.GOODS_SEARCH_MODE_STRAIGHTLY -> {

                goodsSearchModeItem.setRightText("直接搜索")
            }

        }
    }

    /**
     * Uses the encoding refreshSwitchViews reads: "T"/"F" for the payable switch and 2 for on, 1
     * for off, on the repeat checks. For example, with the name check on and the custom-number
     * check off, the values are repeatGoodsName = 2 and repeatCustomNumber = 1.
     */
    fun collectSwitchStates() {

        val collectionEqualPayable = collectionEqualPayableItem.isSwitchButtonOpen()
        val detectNameRepeated = detectNameRepeatedItem.isSwitchButtonOpen()
        val detectCustomNoRepeated = detectCustomNoRepeatedItem.isSwitchButtonOpen()

        operationSetting?.collectionEqualPayable = if (collectionEqualPayable) "T" else "F"
        operationSetting?.repeatGoodsName = if (detectNameRepeated) 2 else 1
        operationSetting?.repeatCustomNumber = if (detectCustomNoRepeated) 2 else 1

        // The global flag follows the switch even when operationSetting is null.
        AppSettings.collectionEqualPayable = collectionEqualPayable//全局记录收款金额等于应收金额是否生效
    }

    /**
     * Only "T" turns the payable switch on, and only 2 turns a repeat switch on, so 1, 0 or null
     * all show as off.
     */
    fun refreshSwitchViews() {

        val collectionEqualPayable = operationSetting?.collectionEqualPayable == "T"
        val orderNum = operationSetting?.orderNum
        val detectNameRepeated = operationSetting?.repeatGoodsName == 2
        val detectCustomNoRepeated = operationSetting?.repeatCustomNumber == 2
        collectionEqualPayableItem.setSwitchButtonOpen(collectionEqualPayable)
        orderNumItem.setRightText(OrderNumType.getMethodByKey(orderNum).value)
        detectNameRepeatedItem.setSwitchButtonOpen(detectNameRepeated)
        detectCustomNoRepeatedItem.setSwitchButtonOpen(detectCustomNoRepeated)

        updateGoodsSearchModeText()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The reply is used whatever its result code, as long as it carries a non-null string.
        if (requestCode == ORDER_NUM_REQUEST_CODE) {
            data?.getStringExtra("OrderNumSetting")?.let {
                operationSetting?.orderNum = it
                orderNumItem.setRightText(OrderNumType.getMethodByKey(it).value)
            }
        } else if (requestCode == GOODS_SEARCH_MODE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // If the extra is missing, the default keeps the current mode, or suggestion mode
                // when there is none; a null data skips the update.
                val goodsSearchMode = data?.getIntExtra("goodsSearchMode", operationSetting?.search ?: HttpBusinessConstant.GOODS_SEARCH_MODE_SUGGESTION)
                goodsSearchMode?.let {
                    operationSetting?.search = it
                    updateGoodsSearchModeText()
                }

            }
        } else if (requestCode == SCAN_SETTING_REQUEST_CODE) {//从扫描设置返回后重新加载数据
            // Reloads everything from the server, and onSettingResult then replaces
            // operationSetting.
            initDataAfterViews()
        }

    }

    /**
     * This also runs when a full-screen child started here covers this screen, so edits are sent
     * before each child opens.
     */
    override fun onStop() {
        super.onStop()
        uploadSetting()
    }

    private fun postScanButtonEvent() {

        Bus.post(ScanButtonEvent())
    }

    /**
     * Only the four fields copied below are set; setAllFieldsNull leaves all others, such as
     * search, null in the request.
     */
    private fun uploadSetting() {//提交运营设置

        collectSwitchStates()
        val operation = OperationSetting().setAllFieldsNull()
        operation.collectionEqualPayable = operationSetting?.collectionEqualPayable
        operation.orderNum = operationSetting?.orderNum
        operation.repeatCustomNumber = operationSetting?.repeatCustomNumber
        operation.repeatGoodsName = operationSetting?.repeatGoodsName
        presenter.saveSetting("web/config-srv/v0/company/operation",
                SettingInfoReq(key = SettingInfoKeys.operationSetting, value = JsonUtils.toJson(operation)))
    }

    companion object {

        const val ORDER_NUM_REQUEST_CODE = 100
        const val GOODS_SEARCH_MODE_REQUEST_CODE = 101
        const val SCAN_SETTING_REQUEST_CODE = 102
    }


}
