/*
 * Collects a retailer's contact phone, email, province and city to open a payment account,
 * prefilled from a serialized RetailerInfo. Province and city are chosen from lists that the
 * presenter loads; the result callbacks open a picker, and each choice writes both id and name
 * into retailerInfo and the visible field. Phone and email are read only when the form is
 * submitted. Submit checks all four values, then calls presenter.openAccount. On a response, the
 * returned applyId is broadcast as an OpenAccountEvent and the screen closes. When
 * BaseConstant.cameraScanEnabled is false, the form is shown read-only with no submit button.
 */
package com.kotlin.settingcenter.ui.setting.pay

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.user.OptionsPickerViewModel
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.pay.OpenAccountEvent
import com.kotlin.business.data.pay.OpenAccountInfo
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.pay.PaymentAreaInfo
import com.kotlin.business.data.pay.PaymentProvenceInfo
import com.kotlin.business.data.pay.RetailerInfo
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity

class OpenAccountExtraInfoActivity : BaseSettingInfoDarkThemeActivity() {

    var retailerInfo: RetailerInfo? = null
    var applyId: Long? = null

    private val btnLayout by lazy { findViewById<LinearLayout>(R.id.btn_layout) }
    private val submitButton by lazy { findViewById<Button>(R.id.mSumbitButton) }
    private val areaCity by lazy { findViewById<CommonTextItemView>(R.id.area_city) }
    private val areaProvince by lazy { findViewById<CommonTextItemView>(R.id.area_provence) }
    private val email by lazy { findViewById<CommonTextItemView>(R.id.email) }
    private val phoneNum by lazy { findViewById<CommonTextItemView>(R.id.phoneNum) }
    private val tips by lazy { findViewById<TextView>(R.id.tips) }
    private val tabBar by lazy { findViewById<TextMarketHeaderBar>(R.id.tabBar2) }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        val longExtra = intent.getLongExtra("apply_id", -1)
        if (longExtra != -1L) {
            applyId = longExtra
        }

        // The cast throws a ClassCastException if "account_data" holds another Serializable type.
        intent?.getSerializableExtra("account_data")?.let {
            retailerInfo = it as RetailerInfo
        }

        // A blank RetailerInfo ensures that the later retailerInfo?. writes in the pickers and
        // submitForm are never silently skipped.
        if (retailerInfo == null) {
            retailerInfo = RetailerInfo()
        }
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectOpenAccountExtraInfoActivity(this)
    }

    override fun initListeners() {
        areaProvince?.setOnClickListener(::onProvinceClick)
        areaCity?.setOnClickListener(::onCityClick)
        submitButton?.setOnClickListener(::onSubmitClick)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // Only the first space-separated token of the city name is shown; for "A B" the field
        // shows "A". A null name leaves the city field untouched.
        val area = retailerInfo?.retailerCityName?.split(" ")

        phoneNum.getRightEditView()?.setText(retailerInfo?.managerContactNumber)
        email.getRightEditView()?.setText(retailerInfo?.managerEmail)
        areaProvince.getRightEditView()?.setText(retailerInfo?.retailerProvinceName)
        if (area != null) {
            areaCity.getRightEditView()?.setText(area[0])
        }
        applyReadOnlyMode()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_open_extra
    }

    override fun onPaymentAreasResult(path: String, datas: ArrayList<PaymentAreaInfo>) {
        showCityPicker(datas)
    }

    override fun onPaymentProvinceResult(path: String, datas: ArrayList<PaymentProvenceInfo>) {
        showProvincePicker(datas)
    }

    /**
     * The server's applyId replaces the one from the intent before it is posted, so listeners get
     * the new application's id.
     */
    override fun onOpenAccountResult(account: OpenAccountResponse, type: Int) {
        applyId = account.applyId
        Bus.post(OpenAccountEvent(applyId))
        finish()
    }

    private fun onProvinceClick(view: View?) {
        presenter.loadPaymentInfo("web/manager-srv/v0/tools/getProvince", null, 0)
    }

    private fun onCityClick(view: View?) {
        // The city list is requested with the province id, so a province has to be picked first.
        if (retailerInfo?.retailerProvince.isNullOrEmpty()) {
            showContextToast("请先选择省")
            return
        }
        presenter.loadPaymentInfo("web/manager-srv/v0/tools/getProvince", retailerInfo?.retailerProvince, 1)
    }

    private fun onSubmitClick(view: View?) {
        submitForm()
    }

    private fun applyReadOnlyMode() {
        // With the flag off, the whole form becomes display-only: edits, pickers, arrow icons,
        // tips and the submit buttons are disabled or hidden.
        if (!BaseConstant.cameraScanEnabled) {
            tips.setVisibleOrGone(false)
            btnLayout.setVisibleOrGone(false)
            phoneNum.getRightEditView()?.setEnabled(false)
            email.getRightEditView()?.setEnabled(false)
            areaProvince.setEnabled(false)
            areaCity.setEnabled(false)
            areaProvince.getMImageMore()?.setVisibleOrGone(false)
            areaCity.getMImageMore()?.setVisibleOrGone(false)
        }
    }

    private fun showProvincePicker(provences: ArrayList<PaymentProvenceInfo>) {
        //条件选择器
        PaymentCityPickerDialogFragment
                .create<PaymentProvenceInfo>()
                .withListener { options1, item, option2, item1, options3, item2 ->
                    onProvinceSelected(options1, item, option2, item1, options3, item2)
                }
                .withViewModel(OptionsPickerViewModel(provences))
                .show(supportFragmentManager, "showProvence")
    }

    /**
     * Only the first-level item is used; the other indices and items from the picker are ignored.
     */
    private fun onProvinceSelected(options1: Int, item: PaymentProvenceInfo?, option2: Int, item1: PaymentProvenceInfo?, options3: Int, item2: PaymentProvenceInfo?) {
        val id = item?.id
        // Choosing a different province clears the stored and shown city, so a city from the old
        // province cannot be submitted. Re-picking the same province keeps the city.
        if (id != retailerInfo?.retailerProvince) {
            retailerInfo?.retailerCity = null
            retailerInfo?.retailerCityName = null
            areaCity?.getRightEditView()?.setText("")
        }
        retailerInfo?.retailerProvince = id
        retailerInfo?.retailerProvinceName = item?.name
        areaProvince?.getRightEditView()?.setText(item?.name)
    }

    private fun showCityPicker(citys: ArrayList<PaymentAreaInfo>) {
        //条件选择器
        PaymentCityPickerDialogFragment
                .create<PaymentAreaInfo>()
                .withListener { options1, item, option2, item1, options3, item2 ->
                    onCitySelected(options1, item, option2, item1, options3, item2)
                }
                .withViewModel(OptionsPickerViewModel(citys))
                .show(supportFragmentManager, "showCity")
    }

    /**
     * A null item stores a null city id, which submitForm then rejects as incomplete.
     */
    private fun onCitySelected(options1: Int, item: PaymentAreaInfo?, option2: Int, item1: PaymentAreaInfo?, options3: Int, item2: PaymentAreaInfo?) {
        val id = item?.areaId
        retailerInfo?.retailerCity = id
        retailerInfo?.retailerCityName = item?.areaName
        areaCity?.getRightEditView()?.setText(item?.areaName)
    }

    private fun submitForm() {
        // Phone and email are copied from the fields only here, so retailerInfo holds the typed
        // values only once submit is pressed.
        retailerInfo?.managerContactNumber = phoneNum.getRightValueText()
        retailerInfo?.managerEmail = email.getRightValueText()

        // All four must be non-empty. For example, a valid phone and email with a province but no
        // city still shows the toast and sends nothing.
        if (retailerInfo?.managerContactNumber.isNullOrEmpty() ||
                retailerInfo?.managerEmail.isNullOrEmpty() ||
                retailerInfo?.retailerProvince.isNullOrEmpty() ||
                retailerInfo?.retailerCity.isNullOrEmpty()) {
            showContextToast("请填写完整信息")
            return
        }

        // applyId may be null when the screen was opened without an "apply_id" extra. The whole
        // retailerInfo, including the names shown, is sent.
        val accountInfo = OpenAccountInfo(applyId, 3, retailerInfo)
        presenter.openAccount("web/manager-srv/v0/account/apply", accountInfo)
    }
}
