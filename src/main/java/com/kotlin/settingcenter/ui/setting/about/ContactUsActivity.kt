/*
 * Shows a contact screen with a salesperson's number, a customer-service number and a fixed
 * hotline, each of which can be dialled. `initPreViews` asks the presenter for the contact data,
 * and `onCustomerServiceSellResult` fills in and reveals the matching sections. A dial button
 * opens a confirmation dialog, and confirming it goes through `startDial`, which asks for phone
 * permission before calling. The contact button loads a help text, which `onResultText` shows in a
 * dialog that only dismisses.
 */
package com.kotlin.settingcenter.ui.setting.about

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.setting.CustomerServiceSellInfo
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.utils.makeCall
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.InputTipDialog.InputTipListener
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity

@Route(path = "/altaRia/help/contactUs")
class ContactUsActivity : BaseSettingInfoDarkThemeActivity() {

    var selectedPhone: String? = null

    /**
     * The dialog shows the number as given, spaces included. Confirm dismisses the dialog and
     * dials the number with its spaces removed, for example "400 123 4567" becomes "4001234567".
     * Cancel only dismisses.
     */
    private fun showCallDialog(phone: String) {
        InputTipDialog
            .create(this, phone, callBack = object : InputTipListener {
                override fun onConfirm(dailog: InputTipDialog, text: String?) {
                    dailog.dismiss()
                    // The regex matches only the space character, so dashes, tabs or other
                    // separators are passed to the dialler unchanged.
                    startDial(phone.replace(" ".toRegex(), ""))
                }

                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                }
            }, cancelString = "呼叫")
            .show()
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_contact_us


    /**
     * Each lookup runs once, on first access. The first access must come after the layout is
     * inflated; otherwise `findViewById` returns null and assigning it to the non-null property
     * throws.
     */
    private val contactUsButton: Button by lazy { findViewById<Button>(R.id.mContactUs) }
    private val serviceStuffLayout: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.service_stuff_layout) }
    private val serviceServiceChat: TextView by lazy { findViewById<TextView>(R.id.service_service_chat) }
    private val stuffDailBtn: TextView by lazy { findViewById<TextView>(R.id.stuff_dail_btn) }
    private val serviceServicePhone: TextView by lazy { findViewById<TextView>(R.id.service_service_phone) }
    private val serviceServiceName: TextView by lazy { findViewById<TextView>(R.id.service_service_name) }
    private val stuffName: TextView by lazy { findViewById<TextView>(R.id.stuff_name) }
    private val stuffLayout: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.stuff_layout) }
    private val serviceChat: TextView by lazy { findViewById<TextView>(R.id.service_chat) }
    private val gwDailBtn: TextView by lazy { findViewById<TextView>(R.id.gw_dail_btn) }
    private val servicePhone: TextView by lazy { findViewById<TextView>(R.id.service_phone) }
    private val serviceName: TextView by lazy { findViewById<TextView>(R.id.service_name) }
    private val gwName: TextView by lazy { findViewById<TextView>(R.id.gw_name) }
    private val nd400BtnLayout: RelativeLayout by lazy {
        findViewById<RelativeLayout>(
            R.id.nd_400_btn_layout
        )
    }
    private val nd400Btn: TextView by lazy { findViewById<TextView>(R.id.nd_400_btn) }
    private val p1Text: TextView by lazy {
        findViewById<TextView>(
            R.id.p1_text
        )
    }

    private val tabBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    /**
     * Each section is shown only when its name is non-empty. If the name is empty, the section
     * keeps the layout's default visibility. A null mobile number is set as empty text, so the
     * dial button for that section would pass an empty number.
     */
    override fun onCustomerServiceSellResult(path: String, result: CustomerServiceSellInfo) {
        if (!result.sellerName.isNullOrEmpty()) {
            stuffLayout.visibility = View.VISIBLE
            serviceName.text = result.sellerName
            servicePhone.text = result.sellerMobile
        }

        if (!result.csrName.isNullOrEmpty()) {
            serviceStuffLayout.visibility = View.VISIBLE
            serviceServiceName.text = result.csrName
            serviceServicePhone.text = result.csrMobile
        }
    }

    override fun onResultText(path: String, result: String?) {
        // The text callback may serve other requests, so the result is handled only for the
        // contact path. A null result shows nothing.
        if (path == "web/manager-srv/v0/helper/contact" && result != null) {
            InputTipDialog
                .create(this, result, callBack = DismissDialogListener(), btnStyle = 1)
                .show()
        }
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectContactUsActivity(this)
    }

    /**
     * The info request starts before the listeners are set. The dial listeners read the TextView
     * text at click time, so they use whatever number is shown when clicked, even if the response
     * arrives later.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        presenter.loadCustomerServiceInfo("web/manager-srv/v0/helper/csr")

        gwDailBtn.setOnClickListener {
            showCallDialog(servicePhone.text.toString())
        }
        stuffDailBtn.setOnClickListener {
            showCallDialog(serviceServicePhone.text.toString())
        }
        nd400BtnLayout.setOnClickListener {
            showCallDialog(nd400Btn.text.toString())
        }
        // Tapping the header's right image closes this screen.
        tabBar?.getRightImageView()?.setOnClickListener {
            finish()
        }

        contactUsButton.setOnClickListener {
            presenter.loadManagerText("web/manager-srv/v0/helper/contact")
        }

    }

    /**
     * Used for the read-only help text, where confirm and cancel both just close the dialog.
     */
    class DismissDialogListener : InputTipListener {
        override fun onConfirm(dailog: InputTipDialog, text: String?) {
            dailog.dismiss()
        }

        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }

    }


    /**
     * The call is made only when the permission callback reports it granted. Otherwise a toast is
     * shown and no dialling happens.
     */
    private fun startDial(phone: String) {

        requestPhonePermission { granted ->
            if (granted) this.makeCall(phone)
            else showContextToast("没有权限")
        }

    }

}
