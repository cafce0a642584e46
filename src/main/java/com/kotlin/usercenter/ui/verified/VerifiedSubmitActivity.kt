/*
 * Shows the fields read from a business licence photo so the user can check and submit them,
 * either as a verification request or, in open-account mode, as retailer account data. The flow is
 * a chain of callbacks: initDataAfterViews asks the presenter for an upload token,
 * onCommonUploadTokenResult starts the OSS upload, and a successful upload starts
 * recognizeLicensePic. Its OCR result arrives in onBusinessLicense, which fills the form.
 * businessLicens is the shared state along this chain, and loadingDialog1 stays open until the
 * chain ends or fails. The submit button then reads the views back and calls the presenter, and
 * onVerified or onOpenAccount handles the reply.
 */
package com.kotlin.usercenter.ui.verified

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.VertificationChangeEvent
import com.kotlin.base.data.protocol.upload.UploadFileReq
import com.kotlin.base.data.protocol.upload.UploadResultType
import com.kotlin.base.data.protocol.upload.UploadTokenConfig
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.utils.ResultType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.ImageUtils
import com.kotlin.base.utils.UploadUtils
import id.zelory.compressor.Compressor
import com.kotlin.base.widgets.OrgTipDialog
import com.kotlin.base.widgets.ProgressLoadingDialog
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.pay.AttrInfo
import com.kotlin.business.data.pay.OpenAccountEvent
import com.kotlin.business.data.pay.OpenAccountInfo
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.pay.RetailerInfo
import com.kotlin.business.data.verified.BusinessLicens
import com.kotlin.business.data.verified.OcrReq
import com.kotlin.business.data.verified.VerifiedResp
import com.kotlin.business.data.verified.copyDeep
import com.kotlin.business.utils.FileNameUtils
import com.kotlin.usercenter.R
import com.kotlin.usercenter.injection.component.verified.VerifiedComponent
import com.kotlin.usercenter.ui.verified.base.BaseVerifiedActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals
import java.io.File
import com.kotlin.base.utils.DateUtils

/**
 * 申请提交界面
 */
@Route(path = "/userCenter/verified/submit")
class VerifiedSubmitActivity : BaseVerifiedActivity() {

    /**
     * Built on first use in showVerifiedFailDialog and reused after that, so repeated failures
     * show the same popup.
     */
    var sampleTipDialog: VerifiedSampleTipDialog? = null

    /**
     * 开户所需信息
     */
    var retailerInfo: RetailerInfo? = null

    /**
     * Holds the local image path from the intent, the uploaded imageUrl and the recognised fields;
     * updateBusinessLicens replaces the whole object, keeping only the two image fields.
     */
    @Volatile
    var businessLicens: BusinessLicens? = BusinessLicens()
    /**
     * updateConfig loads a fresh token into this on every token result, before uploadImageOss uses
     * it.
     */
    var uploadTokenConfig = UploadTokenConfig(UploadResultType.getCertificate())

    /**
     * Shown in initPreViews; every branch that ends the upload and OCR chain, whether it succeeds
     * or fails, dismisses it.
     */
    var loadingDialog1: ProgressLoadingDialog? = null

    /**
     * Lazy lookups run on first access, so they must not be touched before the base class has set
     * the layout.
     */
    private val btnLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.btn_layout) }
    private val submitButton: Button by lazy { findViewById<Button>(R.id.mSumbitButton) }
    private val reUploadButton: Button by lazy { findViewById<Button>(R.id.reUploadBtn) }

    private val businessView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.business) }
    private val capitalView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.capital) }
    private val validPeriodView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.validPeriod) }
    private val establishDateView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.establishDate) }
    private val legalPersonView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.legalPerson) }
    private val addressView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.address) }
    private val companyNameView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.companyName) }
    private val certNoView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.certNo) }

    private val inputTipsView: TextView by lazy { findViewById<TextView>(R.id.inputTips) }

    private val tabBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.tabBar2) }
    private val toolBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    override fun getLayoutResId(): Int = R.layout.activity_verifiedocr_result_submit


    override fun injectComponent(verifiedComponent: VerifiedComponent?) {
        verifiedComponent?.injectVerifiedSubmitActivity(this)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // Both extras are optional, but if present they are cast hard, so an extra of another type
        // throws ClassCastException.
        intent?.getSerializableExtra("LOACLIMAGEPATH")?.let {
            businessLicens?.loaclImagePath = it as String
        }
        // 开户所需信息
        intent?.getSerializableExtra("account_data")?.let {
            retailerInfo = it as RetailerInfo
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // The dialog opens before any request starts and stays open until initDataAfterViews or a
        // later callback dismisses it.
        loadingDialog1 = showLodingProgress("上传识别中，请稍后...")
        // In open-account mode the form is filled from the passed retailerInfo before fields are
        // locked, and capital is hidden because submitRetailerInfo never reads it.
        if (openAccountUpload) {
            reUploadButton.setVisibleOrGone(true)
            submitButton.setBackgroundResource(R.drawable.common_org_light_btn_bg)
            fillRetailerInfo()
            disableVerifiedFields()
            capitalView.setVisibleOrGone(false)
        }

    }

    override fun initDataAfterViews() {
        // With no local image there is nothing to upload or recognise, so the loading dialog is
        // closed at once and the form stays as filled.
        if (businessLicens?.loaclImagePath.isNullOrEmpty()) {
            loadingDialog1?.dismiss()
        } else {
            businessLicens?.loaclImagePath?.let {
                // Only asks for an upload token here; the upload itself starts when
                // onCommonUploadTokenResult receives this same path.
                presenter.uploadImage("web/alioss-srv/v2/sts/AssumeRole", it, uploadTokenConfig.mUploadResultType)
            }
        }
    }


    override fun initListeners() {
        submitButton?.setOnClickListener {
            if (openAccountUpload) {
                submitRetailerInfo()
            } else {
                submitBusinessLicens()
            }
        }

        reUploadButton?.setOnClickListener {
            // Restarts the capture screen in open-account mode with the current applyId, then
            // closes this screen.
            AnkoInternals.internalStartActivity(this, VerifiedOcrActivity::class.java, arrayOf("isOpenAccountUpload" to true, "apply_id" to applyId))
            this@VerifiedSubmitActivity.finish()
        }
    }

    /**
     * 提交商家开户信息
     */
    private fun submitRetailerInfo() {
        // Without an account_data extra a blank RetailerInfo is built, so the form alone supplies
        // every field.
        if (retailerInfo == null) retailerInfo = RetailerInfo()
        retailerInfo?.retailerRegNumber = certNoView.getRightValueText()
        retailerInfo?.retailerName = companyNameView.getRightValueText()
        retailerInfo?.retailerAddress = addressView.getRightValueText()
        retailerInfo?.managerName = legalPersonView.getRightValueText()
        retailerInfo?.retailerLicenseIssDate = establishDateView.getRightValueText()
        retailerInfo?.retailerLicenseExpiryDate = validPeriodView.getRightValueText()
        retailerInfo?.retailerBusinessScope = businessView.getRightValueText()

        // All seven fields are required; an empty string read from a view counts as missing, like
        // null.
        if (!retailerInfo?.retailerRegNumber.isNullOrEmpty()
                && !retailerInfo?.retailerName.isNullOrEmpty()
                && !retailerInfo?.retailerAddress.isNullOrEmpty()
                && !retailerInfo?.managerName.isNullOrEmpty()
                && !retailerInfo?.retailerLicenseIssDate.isNullOrEmpty()
                && !retailerInfo?.retailerLicenseExpiryDate.isNullOrEmpty()
                && !retailerInfo?.retailerBusinessScope.isNullOrEmpty()) {

            // Stays null when no image was uploaded, so the request is then sent with no licence
            // attachment.
            var attrList: ArrayList<AttrInfo>? = null
            businessLicens?.imageUrl?.let {
                // The attribute name is "yyzz_" followed by a 14-digit yyyyMMddHHmmss timestamp of
                // the moment of submission.
                attrList = arrayListOf<AttrInfo>(AttrInfo("yyzz_" + DateUtils.getNowFormatted("yyyyMMddHHmmss"), it, 3))
            }

            // The reply goes to onOpenAccount, which stores the new applyId and closes the screen.
            presenter.openAccount("web/manager-srv/v0/account/apply", OpenAccountInfo(applyId, 3, retailerInfo, attrList))
        } else {
            showContextToast("请填写完整信息")
        }
    }

    private fun submitBusinessLicens() {
        businessLicens?.certNo = certNoView.getRightValueText()
        businessLicens?.companyName = companyNameView.getRightValueText()
        businessLicens?.address = addressView.getRightValueText()
        businessLicens?.legalPerson = legalPersonView.getRightValueText()
        businessLicens?.establishDate = establishDateView.getRightValueText()
        businessLicens?.validPeriod = validPeriodView.getRightValueText()
        // Capital is copied into the request but left out of the completeness check, so it may be
        // empty.
        businessLicens?.capital = capitalView.getRightValueText()
        businessLicens?.business = businessView.getRightValueText()
        if (!businessLicens?.certNo.isNullOrEmpty()
                && !businessLicens?.companyName.isNullOrEmpty()
                && !businessLicens?.address.isNullOrEmpty()
                && !businessLicens?.legalPerson.isNullOrEmpty()
                && !businessLicens?.establishDate.isNullOrEmpty()
                && !businessLicens?.validPeriod.isNullOrEmpty()
                && !businessLicens?.business.isNullOrEmpty()
        ) {
            businessLicens?.let {
                // initNetReqData runs on the result of copyDeep, not on businessLicens itself, so
                // later OCR merges and resubmits start from the held object.
                presenter.submitBusinessLicense("web/manager-srv/v0/verified/create", businessLicens!!.copyDeep().apply {
                    initNetReqData()
                })
            }
        } else {
            showContextToast("请填写完整信息")
        }
    }

    /**
     * 只能从 识别接口更新，防止之前选择的图片定位信息被清空
     */
    private fun updateBusinessLicens(result: BusinessLicens) {
        // The OCR reply has no image data, so imageUrl and loaclImagePath are saved first and
        // written back. For example, an uploaded URL set by uploadImageOss still holds after the
        // form is refilled.
        val tmp = businessLicens?.imageUrl
        val tmp1 = businessLicens?.loaclImagePath
        businessLicens = result
        businessLicens?.imageUrl = tmp
        businessLicens?.loaclImagePath = tmp1
    }

    override fun onCommonUploadTokenResult(path: String, imagePath: String, result: UploadTokenResult) {
        // Only the STS token path leads to an OSS upload; tokens for other paths are ignored here.
        if (path == "web/alioss-srv/v2/sts/AssumeRole") {
            uploadTokenConfig.updateConfig(result)
            uploadImageOss(imagePath)
        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        // OCR and token failures both end the recognition chain, so they also show the retry
        // dialog; other paths only close the loading dialog.
        when (path) {
            "web/manager-srv/v0/verified/ocr" -> run {
                loadingDialog1?.dismiss()
                showVerifiedFailDialog()
            }
            "web/alioss-srv/v2/sts/AssumeRole" -> run {
                loadingDialog1?.dismiss()
                showVerifiedFailDialog()
            }
            else -> {
                loadingDialog1?.dismiss()
            }
        }

        // The base handler still runs for every path, and its return value is passed back.
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }


    override fun onBusinessLicense(path: String, result: BusinessLicens) {
        // Ignores business licence results from other paths; only the OCR reply fills the form.
        if (path == "web/manager-srv/v0/verified/ocr") {
            loadingDialog1?.dismiss()
            // In open-account mode, only a licence whose type equals this literal is accepted; any
            // other type shows a dialog and leaves the form unchanged.
            if (openAccountUpload && "个体工商户" != result.type) {
                OrgTipDialog.OrgTipDialogBuilder.create(this@VerifiedSubmitActivity, "目前融合支付只支持个体工商户请上传个体工商户的营业执照", null, object : OrgTipDialog.OrgTipListener {

                    override fun onConfirm(dailog: OrgTipDialog, content: String?) {
                        // Confirming opens a new capture screen with the same applyId and mode.
                        AnkoInternals.internalStartActivity(this@VerifiedSubmitActivity, VerifiedOcrActivity::class.java, arrayOf("apply_id" to applyId, "isOpenAccountUpload" to openAccountUpload))
                        dailog.dismiss()
                    }

                    override fun onCancel(dailog: OrgTipDialog) {
                        dailog.dismiss()
                    }
                }, isTipType = true, btnType = 1).show()
            } else {
                // Merge first, so the fill below reads the recognised fields together with the
                // kept image fields.
                updateBusinessLicens(result)
                fillBusinessLicensInfo()
            }
        }
    }

    private fun fillRetailerInfo() {
        retailerInfo?.let {
            // Null fields are shown as empty text; capital has no retailer counterpart, so that
            // view is not filled.
            certNoView.setRightText(it.retailerRegNumber ?: "")
            companyNameView.setRightText(it.retailerName ?: "")
            addressView.setRightText(it.retailerAddress ?: "")
            legalPersonView.setRightText(it.managerName ?: "")
            establishDateView.setRightText(it.retailerLicenseIssDate ?: "")
            validPeriodView.setRightText(it.retailerLicenseExpiryDate ?: "")
            businessView.setRightText(it.retailerBusinessScope ?: "")
        }
    }

    fun fillBusinessLicensInfo() {
        businessLicens?.let {
            // Unlike fillRetailerInfo, this also sets capital; null fields become empty strings.
            certNoView.setRightText(it.certNo ?: "")
            companyNameView.setRightText(it.companyName ?: "")
            addressView.setRightText(it.address ?: "")
            legalPersonView.setRightText(it.legalPerson ?: "")
            establishDateView.setRightText(it.establishDate ?: "")
            validPeriodView.setRightText(it.validPeriod ?: "")
            capitalView.setRightText(it.capital ?: "")
            businessView.setRightText(it.business ?: "")
        }
    }

    private fun recognizeLicensePic() {
        // Without a local path nothing is sent, and the loading dialog then stays open.
        businessLicens?.loaclImagePath?.let {
            launch(Dispatchers.Main) {
                var resultPath: File? = null
                // The photo is compressed again here, separately from the upload, and the
                // compressed copy is what gets recognised.
                resultPath = Compressor.compress(this@VerifiedSubmitActivity, File(it))

                // Base64 encoding runs on the IO dispatcher; the coroutine resumes on Main before
                // calling the presenter.
                val result = async(Dispatchers.IO) {
                    resultPath?.let {
                        ImageUtils.fileToBase64(it.absolutePath)
                    }
                }.await()
                result?.let {
                    presenter.recognizeBusinessLicense("web/manager-srv/v0/verified/ocr", OcrReq(it))
                }
            }
        }
    }

    /**
     * 上传图片至阿里OSS
     */
    private fun uploadImageOss(imagePath: String) {
        launch(Dispatchers.Main) {
            // The compressed file is uploaded, but the OSS key is built from the original path, so
            // it matches the picture the user chose.
            val resultFile = Compressor.compress(this@VerifiedSubmitActivity, File(imagePath))
            val resultPath = resultFile.absolutePath
            val currentException = UploadUtils.uploadFile(this@VerifiedSubmitActivity, UploadFileReq(uploadTokenConfig).apply {
                fileName = FileNameUtils.buildOssKey(imagePath)
                filePath = resultPath
            })

            // Only SUCESS and FAIL are handled; any other result type leaves the loading dialog
            // open with no further step.
            if (currentException?.type == ResultType.SUCESS) {// 成功
                currentException?.result?.let {
                    it.location?.let { path ->
                        runOnUiThread {
                            // The stored URL has its host rewritten from the token config;
                            // recognition starts only after it is set, so the attachment used by
                            // submitRetailerInfo refers to this upload.
                            businessLicens?.imageUrl = UploadResultType.replaceHost(path, uploadTokenConfig)
                            recognizeLicensePic()
                        }
                    }
                }
            } else if (currentException?.type == ResultType.FAIL) {// 失败
                runOnUiThread {
                    // Shows the raw error code as the toast text, then closes loading and offers
                    // the retry dialog.
                    this@VerifiedSubmitActivity.showContextToast(currentException?.errorCode.toString())
                    loadingDialog1?.dismiss()
                    showVerifiedFailDialog()
                }
            }
        }
    }

    override fun onVerified(path: String, result: VerifiedResp) {
        when (path) {
            "web/manager-srv/v0/verified/create" -> run {
                // A null submited throws here, since it is forced non-null; false keeps the screen
                // open for another try.
                if (result.submited!!) {
                    showContextToast("提交成功")
                    finish()
                } else {
                    showContextToast("提交失败")
                }
            }

        }
    }

    override fun onOpenAccount(account: OpenAccountResponse) {
        // The applyId from the server replaces the current one before it is posted on the bus, so
        // listeners get the new id.
        applyId = account.applyId

        Bus.post(OpenAccountEvent(applyId))
        finish()
    }

    override fun onDestroy() {
        // Posted on every destroy, whatever the outcome, so listeners can refresh verification
        // state after the screen closes.
        Bus.post(VertificationChangeEvent())
        super.onDestroy()
    }

    private fun showVerifiedFailDialog() {
        // Settings that do not change are applied once, when the dialog is built; the fail state
        // is set again before each show.
        if (sampleTipDialog == null) {
            sampleTipDialog = VerifiedSampleTipDialog(this@VerifiedSubmitActivity, true, false, method = {
                AnkoInternals.internalStartActivity(this@VerifiedSubmitActivity, VerifiedOcrActivity::class.java, arrayOf("apply_id" to applyId, "isOpenAccountUpload" to openAccountUpload))
                this@VerifiedSubmitActivity.finish()
            })
            sampleTipDialog?.setOutSideDismiss(true)
            sampleTipDialog?.setBackPressEnable(false)
            sampleTipDialog?.updateOpenAccount(openAccountUpload)
        }
        sampleTipDialog?.updateFailState(true)
        sampleTipDialog?.showPopupWindow()
    }

    private fun disableVerifiedFields() {
        // Fields are locked only when open-account mode is on and camera scanning is disabled; the
        // tips and button row are then hidden, so the form becomes read-only.
        if (openAccountUpload && !BaseConstant.cameraScanEnabled) {
            inputTipsView.setVisibleOrGone(false)
            btnLayout.setVisibleOrGone(false)
            certNoView.getRightEditView()?.isEnabled = false
            companyNameView.getRightEditView()?.isEnabled = false
            addressView.getRightEditView()?.isEnabled = false
            legalPersonView.getRightEditView()?.isEnabled = false
            establishDateView.getRightEditView()?.isEnabled = false
            validPeriodView.getRightEditView()?.isEnabled = false
            capitalView.getRightEditView()?.isEnabled = false
            businessView.getRightEditView()?.isEnabled = false
        }
    }
}
