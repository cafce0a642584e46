/*
 * Takes the front and back ID card photos chosen on an earlier screen, uploads them and runs OCR
 * to fill in the holder's name, card number and validity dates, then submits those details as an
 * account application. The flow is initDataAfterViews → token request → onUploadTokenResult →
 * uploadImages → onUploadResult → launchHandlePic → OCR request → onFaceOcrResult. Each photo goes
 * through these steps separately, the front one first. retailerInfo holds the card details,
 * idCardLicens holds the local paths and uploaded URLs, and applyId identifies the application.
 * When BaseConstant.cameraScanEnabled is false, the screen only displays the data and cannot be
 * edited or submitted.
 */
package com.kotlin.settingcenter.ui.setting.verified_idcard

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.upload.UploadFileReq
import com.kotlin.base.data.protocol.upload.UploadResult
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
import com.kotlin.base.widgets.ProgressLoadingDialog
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.pay.AttrInfo
import com.kotlin.business.data.pay.OpenAccountEvent
import com.kotlin.business.data.pay.OpenAccountInfo
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.pay.RetailerInfo
import com.kotlin.business.data.verified.FaceOcrReq
import com.kotlin.business.data.verified.FaceOcrResponse
import com.kotlin.business.data.verified.IdCardLicens
import com.kotlin.business.utils.FileNameUtils
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import java.io.File
import com.kotlin.base.utils.DateUtils

class VerifiedIdCardSubmitActivity :
    BaseSettingInfoDarkThemeActivity() {

    /**
     * Application data, filled from the "account_data" extra or created empty; the OCR replies and
     * the submit step write the card holder fields into it.
     */
    var retailerInfo: RetailerInfo? = null
    /**
     * Shown in initPreViews and dismissed when the upload or OCR fails, when the photos are
     * missing, or when an OCR reply arrives.
     */
    var loadingDialog10 : ProgressLoadingDialog? = null

    /**
     * Null unless the "apply_id" extra was passed; replaced by the id returned from the
     * open-account call.
     */
    var applyId: Long? = null

    /**
     * Holds the local front and back paths from the intent and the URLs written after each upload
     * succeeds; those writes run inside runOnUiThread.
     */
    @Volatile
    var idCardLicens: IdCardLicens? = IdCardLicens()
    /**
     * Refreshed from the token reply before any upload; the same instance builds every
     * UploadFileReq and is passed to replaceHost.
     */
    var uploadTokenConfig: UploadTokenConfig = UploadTokenConfig(UploadResultType.getCertificate())

    private val btnLayout by lazy { findViewById<LinearLayout>(R.id.btn_layout) }
    private val submitButton by lazy { findViewById<Button>(R.id.mSumbitButton) }
    private val reUploadButton by lazy { findViewById<Button>(R.id.reUploadBtn) }
    private val frIdCardEndDate by lazy { findViewById<CommonTextItemView>(R.id.frIdCardEndtDate) }
    private val frIdCardStartDate by lazy { findViewById<CommonTextItemView>(R.id.frIdCardStartDate) }
    private val frIdCardNum by lazy { findViewById<CommonTextItemView>(R.id.frIdCardNum) }
    private val frName by lazy { findViewById<CommonTextItemView>(R.id.frName) }
    private val tips by lazy { findViewById<TextView>(R.id.tips) }
    private val tabBar2 by lazy { findViewById<TextMarketHeaderBar>(R.id.tabBar2) }

    /**
     * Handles the OCR reply for one side. The backOcr path supplies the validity dates and any
     * other path supplies the name and number, so the two replies fill separate fields. The
     * loading dialog is dismissed on whichever reply arrives first.
     */
    override fun onFaceOcrResult(path: String, ocr: FaceOcrResponse) {
        if(path == "web/manager-srv/v0/tools/backOcr") {

        }
        loadingDialog10?.dismiss()
        if (path == "web/manager-srv/v0/tools/backOcr") {
            // 证件生效日期，有效期截止日期
            retailerInfo?.managerIssDate = ocr.startDate
            retailerInfo?.managerExpiryDate = ocr.endDate
        } else {
            retailerInfo?.managerName = ocr.name
            retailerInfo?.managerCredentialNumber = ocr.num
        }
        refreshDisplayedInfo()
    }

    /**
     * Upload starts only after the token config is updated, so uploadImages always runs with the
     * new credentials.
     */
    override fun onUploadTokenResult(path: String, result: UploadTokenResult) {
        if (path == "web/alioss-srv/v2/sts/AssumeRole") {
            uploadTokenConfig.updateConfig(result)
            uploadImages(
                idCardLicens?.frontLocalImagePath,
                idCardLicens?.backLocalImagePath
            )
        }
    }

    /**
     * Reads the photo paths, the application id and any existing application data from the intent.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        intent?.run {
            getSerializableExtra("front_card_path")?.let {
                idCardLicens?.frontLocalImagePath = it as String
            }
        }
        intent?.run {
            getSerializableExtra("back_card_path")?.let {
                idCardLicens?.backLocalImagePath = it as String
            }
        }
        // -1 means the extra was not passed. For example, if no "apply_id" was sent, getLongExtra
        // returns -1 and applyId stays null.
        val paramApplyId = intent.getLongExtra("apply_id", -1L)
        if (paramApplyId != -1L) {
            applyId = paramApplyId
        }
        intent?.run {
            getSerializableExtra("account_data")?.let {
                retailerInfo = it as RetailerInfo
            }
        }
        // Makes sure retailerInfo is not null, so that later writes through ?. are kept rather
        // than dropped.
        if (retailerInfo == null) {
            retailerInfo = RetailerInfo()
        } else {
            refreshDisplayedInfo()
        }
    }

    override fun initListeners() {
        reUploadButton.setOnClickListener {
            // Retaking the photos goes back to the OCR screen and keeps the same application id.
            // This screen then closes.
            startActivity<VerifiedIdCardOcrActivity>("apply_id" to applyId)
            finish()
        }
        submitButton.setOnClickListener {
            submitAccountInfo()
        }
    }


    override fun initPreViews(savedInstanceState: Bundle?) {

        // The dialog is opened before the upload begins in initDataAfterViews.
        loadingDialog10 = showLodingProgress("上传识别中，请稍后...")
        // In display-only mode, the action buttons and tips are hidden and the four fields are
        // locked.
        if (!BaseConstant.cameraScanEnabled) {
            btnLayout.setVisibleOrGone(false)
            tips.setVisibleOrGone(false)
            frName.getRightEditView()?.isEnabled = false
            frIdCardNum.getRightEditView()?.isEnabled = false
            frIdCardStartDate.getRightEditView()?.isEnabled = false
            frIdCardEndDate.getRightEditView()?.isEnabled = false
        }

    }

    /**
     * The upload runs only when both photos are present. If either path is null or empty, the
     * dialog is closed and nothing is uploaded.
     */
    override fun initDataAfterViews() {
        if (idCardLicens?.frontLocalImagePath.isNullOrEmpty() ||
            idCardLicens?.backLocalImagePath.isNullOrEmpty()
        ) {
            loadingDialog10?.dismiss()
        } else {
            presenter.requestUploadToken(
                "web/alioss-srv/v2/sts/AssumeRole",
                uploadTokenConfig.mUploadResultType
            )
        }
    }

    /**
     * Reads the current field texts into retailerInfo, so any manual edits replace the OCR values,
     * and then checks them before sending.
     */
    private fun submitAccountInfo() {
            retailerInfo?.managerName = frName.getRightValueText()
            retailerInfo?.managerCredentialNumber = frIdCardNum.getRightValueText()
            retailerInfo?.managerIssDate = frIdCardStartDate.getRightValueText()
            retailerInfo?.managerExpiryDate = frIdCardEndDate.getRightValueText()

        // If any of the four values is null or empty, a toast is shown and no request is sent.
        if (retailerInfo?.managerName.isNullOrEmpty() ||
            retailerInfo?.managerCredentialNumber.isNullOrEmpty() ||
            retailerInfo?.managerIssDate.isNullOrEmpty() ||
            retailerInfo?.managerExpiryDate.isNullOrEmpty()
        ) {
            showContextToast("请填写完整信息")
        } else {
            // stays null when no image has been uploaded
            var attr: ArrayList<AttrInfo>? = null
            // Attachments are added only for uploaded images: the front gets type 1 and the back
            // gets type 2. For example, if only the back uploaded, attr holds one entry with type
            // 2. If neither uploaded, attr is null.
            idCardLicens?.frontImageUrl?.run {
                attr = ArrayList()
                attr?.add(
                    AttrInfo(
                        "id_front_" + DateUtils.getNowFormatted("yyyyMMddHHmmss"),
                        this,
                        1
                    )
                )
            }
            idCardLicens?.backImageUrl?.run {
                if (attr == null) {
                    attr = ArrayList()
                }
                attr?.add(
                    AttrInfo(
                        "id_back_" + DateUtils.getNowFormatted("yyyyMMddHHmmss"),
                        this,
                        2
                    )
                )
            }
            // Sends the application with the constant type 3 and any existing applyId. A new id is
            // not created here.
            presenter.openAccount("web/manager-srv/v0/account/apply",
                OpenAccountInfo(
                    applyId,
                    3,
                    retailerInfo,
                    attr
                )
            )
        }
    }

    /**
     * Stores the returned id and posts it on the bus so other screens can react, then closes this
     * one.
     */
    override fun onOpenAccountResult(account: OpenAccountResponse, type: Int) {
        applyId = account.applyId
        Bus.post(
            OpenAccountEvent(applyId)
        )
        finish()
    }

    /**
     * Any failed request closes the loading dialog. Only failures of the OCR and token requests
     * also show the failure toast.
     */
    override fun onCommonInterceptorHandleError(
        txt: String?,
        path: String?,
        errorCode: Long?,
        throw1: Throwable?
    ): Boolean {
        if(path == "web/manager-srv/v0/tools/faceOcr" || path == "web/manager-srv/v0/tools/backOcr") {
            loadingDialog10?.dismiss()
            showToast()
        }else if (path == "web/alioss-srv/v2/sts/AssumeRole") {
            loadingDialog10?.dismiss()
            showToast()
        }else {
            loadingDialog10?.dismiss()
        }
        return false

    }
    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectVerifiedIdCardSubmitActivity(this)
    }

    override fun getLayoutResId(): Int = R.layout.activity_verified_idcard_ocr_result_submit

    /**
     * Writes the four retailerInfo fields into the views. A null value is shown as an empty text.
     */
    fun refreshDisplayedInfo() {
        retailerInfo?.run {
            frName.setRightText(this.managerName ?: "")
            frIdCardNum.setRightText(this.managerCredentialNumber ?: "")
            frIdCardStartDate.setRightText(this.managerIssDate ?: "")
            frIdCardEndDate.setRightText(this.managerExpiryDate ?: "")
        }
    }

    /**
     * Runs once per side after its upload. On success, it stores the host-adjusted URL and starts
     * OCR for that same side. On failure, it closes the dialog and shows a toast naming the side.
     */
    private fun onUploadResult(result: UploadResult<CompleteMultipartUploadResult>?, isBack: Boolean) {
        when (result?.type) {
            ResultType.SUCESS -> {
                // If the upload succeeded but has no location, nothing is stored and OCR is not
                // started for that side.
                result?.result?.location?.let {
                    runOnUiThread {
                        if (isBack) {
                            idCardLicens?.backImageUrl = UploadResultType.replaceHost(it,uploadTokenConfig)
                        } else {
                            idCardLicens?.frontImageUrl = UploadResultType.replaceHost(it,uploadTokenConfig)
                        }
                        if (isBack) {
                            launchHandlePic(true)
                        } else {
                            launchHandlePic(false)
                        }
                    }
                }
            }
            ResultType.FAIL -> {
                runOnUiThread {
                    showContextToast(result?.errorCode.toString())
                    loadingDialog10?.dismiss()
                    showToast("${if (isBack) "身份证反面" else "身份证正面"}识别失败，请重新上传识别，或手动修改")
                }
            }
            else -> {}
        }
    }

    /**
     * Compresses the original local photo again and encodes it to Base64 on the IO dispatcher, off
     * the main thread. It then sends the text to the faceOcr or backOcr endpoint. If the encoding
     * returns null, no OCR request is made.
     */
    private fun launchHandlePic(isBack: Boolean) {
        launch(Dispatchers.Main) {
            val compress = if (!isBack) {
                Compressor.compress(
                    this@VerifiedIdCardSubmitActivity,
                    File(idCardLicens?.frontLocalImagePath)
                )
            } else {
                Compressor.compress(
                    this@VerifiedIdCardSubmitActivity,
                    File(idCardLicens?.backLocalImagePath)
                )
            }
            val result = async(Dispatchers.IO) {
                ImageUtils.fileToBase64(compress.absolutePath)
            }.await()
            result?.run {
                presenter.submitFaceOcr("web/manager-srv/v0/tools/${if (isBack) "backOcr" else "faceOcr"}",
                    FaceOcrReq(this),isBack)
            }
        }
    }



    private fun showToast(msg: String = "识别失败，请重新上传识别，或手动修改") {
        showContextToast(msg)
    }


    /**
     * Uploads the front photo before the back photo, each as a compressed copy. A null path skips
     * that side. The back upload happens after the front result is handled.
     */
    private fun uploadImages(frontPath: String?, backPath: String?) {
        launch(Dispatchers.Main) {
            val compressedFront = frontPath?.let {
                Compressor.compress(this@VerifiedIdCardSubmitActivity, File(it))
            }
            if (compressedFront != null) {
                val key = compressedFront.absolutePath
                val result = UploadUtils.uploadFile(
                    this@VerifiedIdCardSubmitActivity,
                    UploadFileReq(uploadTokenConfig).apply {
                        // The object key is built from the original path, while the bytes sent
                        // come from the compressed file.
                        fileName = FileNameUtils.buildOssKey(frontPath)
                        filePath = key
                    }
                )
                onUploadResult(result, isBack = false)
            }
            val compressedBack = backPath?.let {
                Compressor.compress(this@VerifiedIdCardSubmitActivity, File(it))
            }
            if (compressedBack != null) {
                val key = compressedBack.absolutePath
                val result = UploadUtils.uploadFile(
                    this@VerifiedIdCardSubmitActivity,
                    UploadFileReq(uploadTokenConfig).apply {
                        fileName = FileNameUtils.buildOssKey(backPath)
                        filePath = key
                    }
                )
                onUploadResult(result, isBack = true)
            }
        }
    }


}
