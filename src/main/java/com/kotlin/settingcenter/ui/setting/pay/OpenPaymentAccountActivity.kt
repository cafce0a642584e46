/*
 * Drives the screen for applying to open a payment account. It loads the current application from
 * the presenter, shows whether each section is filled in and what the overall status is, and sends
 * the user to sub-screens for the license, ID card, extra info and bank card. Replies with
 * requestType 2 are stored and rendered, and they set shared flags on BaseConstant. Replies with
 * requestType 1 only trigger a reload. Sub-screens report back through onActivityResult or through
 * an OpenAccountEvent on the Bus; either path may update applyId and then reload.
 */
package com.kotlin.settingcenter.ui.setting.pay

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.widgets.OrgTipDialog
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.pay.AttrInfo
import com.kotlin.business.data.pay.OpenAccountEvent
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.pay.RetailerInfo
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import com.kotlin.settingcenter.ui.setting.verified_idcard.VerifiedIdCardOcrActivity
import com.kotlin.settingcenter.ui.setting.verified_idcard.VerifiedIdCardSubmitActivity

import org.jetbrains.anko.find
import org.jetbrains.anko.internals.AnkoInternals

class OpenPaymentAccountActivity : BaseSettingInfoDarkThemeActivity() {


    /**
     * Set from every presenter reply and from returning sub-screens. It is null until the first
     * reply, and ARouter navigation sends -1 in its place, while the Anko launches pass it through
     * unchanged.
     */
    private var applyId: Long? = null
    /*开通状态*/
    private var cardStatus: Int = 20

    /**
     * Latest payload from a requestType 2 load. The completeness checks read its retailer, and the
     * copy helpers change its retailer and attr in place.
     */
    private var response: OpenAccountResponse? = null

    override fun initPreViews(savedInstanceState: Bundle?) {
        // Falls back to 20 when the launching intent has no cardStatus extra.
        cardStatus = intent.getIntExtra("cardStatus", 20)



        // The right-hand text picks the route. The not-filled placeholder, null or empty opens the
        // OCR route; any other text opens the submit route with the current retailer. Both routes
        // carry isOpenAccountUpload.
        licenseItem.setOnClickListener { v: View? ->
            val isOrForm = "未填写" == licenseItem.getRightValueText()
            val applyIdValue = applyId ?: -1L
            if (isOrForm || licenseItem.getRightValueText().isNullOrEmpty()) {
                ARouter.getInstance().build("/userCenter/verified/ocr")
                    .withBoolean("isOpenAccountUpload", true)
                    .withLong("apply_id", applyIdValue)
                    .navigation()
            } else {
                ARouter.getInstance().build("/userCenter/verified/submit")
                    .withBoolean("isOpenAccountUpload", true)
                    .withLong("apply_id", applyIdValue)
                    .withSerializable("account_data", response?.retailer)
                    .navigation()
            }
        }

        // Same split as the license item, but launched for a result with request code 399.
        // onActivityResult handles that code by taking the returned apply_id and reloading.
        idCardItem.setOnClickListener {
            if ("未填写" == idCardItem.getRightValueText() || idCardItem.getRightValueText().isNullOrEmpty()) {
                AnkoInternals.internalStartActivityForResult(
                    this@OpenPaymentAccountActivity,
                    VerifiedIdCardOcrActivity::class.java, 399, arrayOf("apply_id" to applyId)
                )
            } else {
                AnkoInternals.internalStartActivityForResult(
                    this@OpenPaymentAccountActivity,
                    VerifiedIdCardSubmitActivity::class.java, 399, arrayOf("apply_id" to applyId, "account_data" to response?.retailer)
                )
            }
        }

        // Request code 299 gets the same handling as 399 in onActivityResult.
        addressItem.setOnClickListener {
            AnkoInternals.internalStartActivityForResult(
                this@OpenPaymentAccountActivity,
                OpenAccountExtraInfoActivity::class.java, 299, arrayOf("apply_id" to applyId, "account_data" to response?.retailer)
            )
        }

        // Started without a result, so bank card changes reach this screen only through the Bus
        // subscription or a later reload.
        bankCardItem.setOnClickListener {
            AnkoInternals.internalStartActivity(
                this@OpenPaymentAccountActivity,
                BindBankCardActivity::class.java, arrayOf("apply_id" to applyId, "credential_number" to response?.retailer?.managerCredentialNumber)
            )
        }
        // Saving first goes through the agreement dialog, and nothing is submitted unless the user
        // confirms.
        saveBtn.setOnClickListener {
            showDialog()
        }
    }

    private fun showDialog() {
        val dialog = OrgTipDialog.create(
            context = this,
            title = "银行虚拟账户开通协议",
            content = resources.getString(R.string.open_account_tips),
            callBack = object : OrgTipDialog.OrgTipListener {
                // The request is sent before the dialog is dismissed, and its reply comes back as
                // requestType 1.
                override fun onConfirm(dailog: OrgTipDialog, text: String?) {
                    requestOpenAccount()
                    dailog.dismiss()
                }

                override fun onCancel(dailog: OrgTipDialog) {
                    dailog.dismiss()
                } }
        )
        dialog.show()
    }

    private fun requestOpenAccount() {
        // Type 1 marks this as the open request, so onOpenAccountResult answers it by reloading
        // the status instead of rendering this reply.
        presenter.fetchOpenAccountById("web/manager-srv/v0/account/apply", applyId, 1)
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_open_payment_account
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectOpenPaymentAccountActivity(this)
    }

    override fun initDataAfterViews() {
        // Type 2 asks for the current application, and its reply is the one that gets rendered. It
        // runs again after a submit, a returned sub-screen or a Bus event.
        presenter.loadOpenAccountStatus("web/manager-srv/v0/account/apply", 2)
    }

    /**
     * Every reply overwrites applyId with the response's value before the type is checked.
     */
    override fun onOpenAccountResult(response: OpenAccountResponse, requestType: Int) {
        applyId = response.applyId
        when (requestType) {
            1 -> {
                initDataAfterViews()
            }
            2 -> {
                this.response = response
                val accessor = BaseConstant
                // A missing status counts as 0. The flag is true for every status except 20, 40
                // and 70. For example, 50 gives true, so openStatusItem is hidden, while 70 gives
                // false and shows it.
                accessor.cameraScanEnabled = (response.applyStatus ?: 0) !in arrayListOf(20, 40, 70)
                openStatusItem.setVisibleOrGone(!accessor.cameraScanEnabled)

                // Any other status, including a missing one, changes no views or sound flags here,
                // but the item states are still refreshed below.
                when (response.applyStatus) {
                    40 -> { // 待绑卡
                        saveBtn.setVisibleOrGone(false)
                        accessor.scanToneEnabled = true
                        bankCardItem.getRightEditView()?.setText("已绑卡")
                        openTips.setVisibleOrGone(true)
                    }
                    30 -> { // 进件失败
                        // On failure the status screen opens with status failure, and this screen
                        // stays open.
                        AnkoInternals.internalStartActivity(
                            this@OpenPaymentAccountActivity,
                            OpenPaymentAccountStatusActivity::class.java, arrayOf("status" to "failure", "apply_id" to applyId,"credential_number" to response.retailer?.managerCredentialNumber)
                        )
                        accessor.scanToneEnabled = true
                    }
                    70 -> { // 已开通
                        secondLayout.setVisibleOrGone(true)

                        openTips.setVisibleOrGone(false)
                        saveBtn.setVisibleOrGone(false)
                        bankCardItem.getRightEditView()?.setText("已绑卡")
                        openStatusItem.getRightEditView()?.setText("已开通")
                        accessor.innerNotificationSound = true
                        accessor.scanToneEnabled = true
                    }
                    50 -> { // 绑卡中
                        secondLayout.setVisibleOrGone(true)
                        bankCardItem.getRightEditView()?.setText("已绑卡")
                        accessor.innerNotificationSound = false
                        accessor.scanToneEnabled = true
                    }
                    60 -> { // 绑卡失败
                        secondLayout.setVisibleOrGone(true)
                        bankCardItem.getRightEditView()?.setText("绑卡失败")
                        accessor.innerNotificationSound = false
                        accessor.scanToneEnabled = false
                    }
                    20 -> { // 进件中
                        accessor.scanToneEnabled = true
                        saveBtn.setVisibleOrGone(false)
                        openTips.setVisibleOrGone(true)
                        // The status screen opens with request code 500, and then this screen
                        // finishes.
                        AnkoInternals.internalStartActivityForResult(
                            this@OpenPaymentAccountActivity,
                            OpenPaymentAccountStatusActivity::class.java,
                            500, arrayOf("status" to "doing", "apply_id" to applyId,"credential_number" to response.retailer?.managerCredentialNumber)
                        )
                        finish()
                    }
                }
                // Runs for every status and only after the flags above are set, because the save
                // button check reads scanToneEnabled.
                refreshItemStates()
            }

        }
    }

    /**
     * Each section label shows filled only when all of its required retailer fields are non-empty.
     * With no response yet, every label reads not filled.
     */
    private fun refreshItemStates() {
        if (isLicenseInfoComplete()) {
            licenseItem.getRightEditView()?.setText("已填写")
        } else {
            licenseItem.getRightEditView()?.setText("未填写")
        }

        if (isManagerInfoComplete()) {
            idCardItem.getRightEditView()?.setText("已填写")
        } else {
            idCardItem.getRightEditView()?.setText("未填写")
        }
        if (isAddressComplete()) {
            addressItem.getRightEditView()?.setText("已填写")
        } else {
            addressItem.getRightEditView()?.setText("未填写")
        }


        // The second layout appears once all three sections are complete. The save button is
        // enabled only if scanToneEnabled is also set, and nothing here disables it again.
        if (isLicenseInfoComplete() && isManagerInfoComplete() && isAddressComplete()) {
            secondLayout.setVisibleOrGone(true)

            if (BaseConstant.scanToneEnabled) {
                saveBtn.isEnabled = true
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 500 comes from the doing-status screen, 399 from the ID card screens and
        // 299 from the extra info screen. On success, 500 always reloads, while 399 and 299 reload
        // only when they return an apply_id other than -1.
        if (requestCode == 500 && resultCode == RESULT_OK) {
            initDataAfterViews()
        } else if ((requestCode == 399 || requestCode == 299) && resultCode == RESULT_OK) {
            if (data != null) {
                val id = data.getLongExtra("apply_id", -1)
                if (id != -1L) {
                    applyId = id
                    initDataAfterViews()
                }
            }
        }
    }

    /**
     * Merges edited manager identity data into the cached retailer. The given attrs replace the
     * attr entries of type 1 and 2: the last index of each type is found and removed, then attrs
     * is appended, or stored as the list itself if attr was null.
     */
    private fun copyManagerInfo(info: RetailerInfo?, attrs: ArrayList<AttrInfo>?) {
        info?.let {
            response?.retailer?.managerName = info.managerName// 经营者信息  法人名字
            response?.retailer?.managerCredentialNumber = info.managerCredentialNumber// 经营者信息  法人证件号码
            response?.retailer?.managerIssDate = info.managerIssDate// 经营者信息  法人证件有效期开始日
            response?.retailer?.managerExpiryDate = info.managerExpiryDate// 经营者信息  法人证件有效期结束日
        }
        attrs?.let {
            var front: Int? = null
            var back: Int? = null
            response?.attr?.mapIndexed { index, attrInfo ->
                when (attrInfo.type) {
                    1 -> {
                        front = index
                    }
                    2 -> {
                        back = index
                    }
                }
            }
            val frontIndex = front
            val backIndex = back
            // 先删除下标较大的一项，避免删除后下标错位
            if (frontIndex != null && backIndex != null && backIndex > frontIndex) {
                response?.attr?.removeAt(backIndex)
                response?.attr?.removeAt(frontIndex)
            } else {
                // Here back is either missing or before front, so removing front first keeps
                // back's index valid. For example, back 0 and front 2 removes index 2 and then
                // index 0.
                frontIndex?.let {
                    response?.attr?.removeAt(it)
                }
                backIndex?.let {
                    response?.attr?.removeAt(it)
                }
            }



            // A null attr leaves nothing to append to, so the given list object itself is stored.
            if (response?.attr == null) {
                response?.attr = attrs
            } else {
                response?.attr?.addAll(attrs)
            }
        }
    }

    /**
     * Copies the license fields into the cached retailer, including managerName, which the manager
     * check also reads. A given attr replaces the last entry of type 3, or is added if there is
     * none.
     */
    private fun copyLicenseInfo(copyData: RetailerInfo?, newValue: AttrInfo?) {
        copyData?.let {
            response?.retailer?.retailerRegNumber = copyData.retailerRegNumber //营业执照信息  统一社会编号
            response?.retailer?.retailerName = copyData.retailerName// 营业执照信息 商户 名称
            response?.retailer?.retailerAddress = copyData.retailerAddress // 营业执照信息 营业地址
            response?.retailer?.managerName = copyData.managerName // 经营者信息  法人名字
            response?.retailer?.retailerLicenseIssDate = copyData.retailerLicenseIssDate// 营业执照信息  营业期限开始日
            response?.retailer?.retailerLicenseExpiryDate = copyData.retailerLicenseExpiryDate// 营业执照信息  营业期限结束日
            response?.retailer?.retailerBusinessScope = copyData.retailerBusinessScope // 营业执照信息  经营范围
        }
        newValue?.let { newAttr ->
            var position:Int? = null
            response?.attr?.mapIndexed { index, attr -> if (attr.type == 3) { position = index } }
            position?.let {
                response?.attr?.removeAt(it)
            }
            if (response?.attr == null) {
                response?.attr = arrayListOf(newAttr)
            } else {
                response?.attr?.add(newAttr)
            }
        }
    }

    /**
     * Also copies the province and city codes, though isAddressComplete checks only the names.
     */
    private fun copyContactInfo(info: RetailerInfo?) {
        info?.let {
            response?.retailer?.managerContactNumber = info.managerContactNumber
            response?.retailer?.managerEmail = info.managerEmail
            response?.retailer?.retailerProvinceName = info.retailerProvinceName
            response?.retailer?.retailerCityName = info.retailerCityName
            response?.retailer?.retailerProvince = info.retailerProvince
            response?.retailer?.retailerCity = info.retailerCity
        }
    }
    /**
     * The section is complete only when all four contact and region name fields are non-empty; a
     * null retailer counts as incomplete.
     */
    private fun isAddressComplete(): Boolean {
        val r = response?.retailer ?: return false
        val s1 = !r.managerContactNumber.isNullOrEmpty()
        val s2 = !r.managerEmail.isNullOrEmpty()
        val s3 = !r.retailerProvinceName.isNullOrEmpty()
        val s4 = !r.retailerCityName.isNullOrEmpty()
        return s1 && s2 && s3 && s4
    }

    /**
     * A null retailer or any empty identity field or date marks the ID card section as not filled.
     */
    private fun isManagerInfoComplete(): Boolean {
        val r = response?.retailer ?: return false
        val s1 = !r.managerName.isNullOrEmpty()
        val s2 = !r.managerCredentialNumber.isNullOrEmpty()
        val s3 = !r.managerIssDate.isNullOrEmpty()
        val s4 = !r.managerExpiryDate.isNullOrEmpty()
        return s1 && s2 && s3 && s4
    }

    /**
     * Checks seven fields. managerName is shared with isManagerInfoComplete, so an empty name
     * marks both sections as not filled.
     */
    private fun isLicenseInfoComplete(): Boolean {
        val r = response?.retailer ?: return false
        val s1 = !r.retailerRegNumber.isNullOrEmpty()
        val s2 = !r.retailerName.isNullOrEmpty()
        val s3 = !r.retailerAddress.isNullOrEmpty()
        val s4 = !r.managerName.isNullOrEmpty()
        val s5 = !r.retailerLicenseIssDate.isNullOrEmpty()
        val s6 = !r.retailerLicenseExpiryDate.isNullOrEmpty()
        val s7 = !r.retailerBusinessScope.isNullOrEmpty()
        return s1 && s2 && s3 && s4 && s5 && s6 && s7
    }

    /**
     * These views are looked up on first use, so none of them may be read before the layout from
     * getLayoutResId is in place.
     */
    private val saveBtn by lazy {
        find<Button>(R.id.mSaveBtn)
    }

    private val contentLayout by lazy {
        find<ScrollView>(R.id.content_layout)
    }

    private val secondLayout by lazy {
        find<LinearLayout>(R.id.layout2)
    }
    private val openStatusItem by lazy {
        find<CommonTextItemView>(R.id.smxx_layout)
    }
    private val openTips by lazy {
        find<TextView>(R.id.open_tips)
    }
    private val bankCardItem by lazy {
        find<CommonTextItemView>(R.id.bkxx_layout)
    }

    private val firstLayout by lazy {
        find<LinearLayout>(R.id.layout1)
    }

    private val addressItem by lazy {
        find<CommonTextItemView>(R.id.bcxx_layout)
    }

    private val idCardItem by lazy {
        find<CommonTextItemView>(R.id.sfz_layout)
    }

    private val licenseItem by lazy {
        find<CommonTextItemView>(R.id.yyzz_layout)
    }

    private val topbar by lazy {
        find<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar)
    }

    /**
     * An id that is non-null and not -1 replaces applyId. The reload runs either way, using
     * whatever id is held.
     */
    private fun onOpenAccountEvent(openAccountEvent: OpenAccountEvent) {
        if (openAccountEvent.applyId != null && (openAccountEvent.applyId != -1L)) {
            this.applyId = openAccountEvent.applyId
        }
        initDataAfterViews()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flags live on the shared BaseConstant, so they are reset both here and in onDestroy
        // around this screen's use of them.
        BaseConstant.resetScanFlags()

        // addToBus ties this subscription to the activity so that onDestroy can remove it.
        Bus.observe<OpenAccountEvent>()
            .subscribe { openAccountEvent ->
                onOpenAccountEvent(openAccountEvent)
            }.addToBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseConstant.resetScanFlags()
        // Removes every Bus subscription registered under this activity, so events no longer reach
        // it after destruction.
        Bus.removeSubscriptions(this)
    }
}
