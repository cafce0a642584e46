/*
 * Lets the user name a custom print QR code and supply it either as an uploaded picture or as
 * scanned content, then hands the result back to the caller as a CustomQRCodeSetting. The
 * launching intent carries an optional setting and a template type; initPreViews restores the
 * name, picks the mode and the first scene, and setScene switches the placeholder, progress
 * animation and image between four scenes. The scanUpload flag, set from the stored type or from
 * the bottom chooser, decides whether a tap starts the scanner or the gallery picker, and what
 * saving requires. A picked picture stays local in localImagePath until save, when an upload token
 * is fetched, the file uploaded and its address put into url before saveSetting writes all fields
 * back and finishes with RESULT_OK.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.data.protocol.upload.UploadFileReq
import com.kotlin.base.data.protocol.upload.UploadResultType
import com.kotlin.base.data.protocol.upload.UploadTokenConfig
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.loadImage
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.UploadUtils
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.base.widgets.select.DHBBottomListPopup
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.business.utils.FileNameUtils
import com.kotlin.business.utils.QrCodeUtils
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.CustomQRCodeSetting
import com.kotlin.altaria.data.respository.CommonSettingRepository
import com.lcodecore.tkrefreshlayout.utils.LogUtil
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.kotlin.base.utils.pictureselector.PictureCropEngine
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.PictureEngines
import com.kotlin.base.rx.SimpleObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivityForResult
import razerdp.widget.QuickPopup

class CustomPrintQRCodeActivity : BaseActivity() {
    companion object {
        /**
         * Request code for the scanner; onActivityResult tells it apart from the picture
         * selector's CHOOSE_REQUEST and REQUEST_CAMERA codes.
         */
        const val REQUEST_CODE_SCAN = 256
    }

    /**
     * Display states of the QR frame; only setScene reads them, and each one sets the visibility
     * of the icon area, the image and the re-upload text.
     */
    enum class QRCodeScene {
        ADD_IMAGE,
        SCAN_UPLOAD,
        GENERATING,
        SHOWING
    }

    private val btnSave by lazy { find<Button>(R.id.btnSave) }
    private val tvUploadQRCode by lazy { find<TextView>(R.id.tvUploadQRCode) }
    private val imgViewQRCode by lazy { find<ImageView>(R.id.imgViewQRCode) }
    private val etQRCodeName by lazy { find<EditText>(R.id.etQRCodeName) }
    private val imgViewBack by lazy { find<ImageView>(R.id.imgViewBack) }
    private val flQRCodeBg by lazy { find<View>(R.id.flQRCodeBg) }
    private val llQRCodeInput by lazy { find<View>(R.id.llQRCodeInput) }
    private val llQRCodeIcon by lazy { find<View>(R.id.llQRCodeIcon) }
    private val tvQRCodeTip by lazy { find<TextView>(R.id.tvQRCodeTip) }
    private val imgViewQRCodeAddIcon by lazy { find<ImageView>(R.id.imgViewQRCodeAddIcon) }
    private val tvQRCodeInput by lazy { find<TextView>(R.id.tvQRCodeInput) }

    var setting: CustomQRCodeSetting? = null
    /**
     * Stays -1 when the intent has no "templateType" extra, which isDefaultTemplate treats as not
     * the default template.
     */
    var templateType = -1
    var popupWindow: QuickPopup? = null
    /**
     * Non-empty only after a picture was picked and not yet uploaded; handleSaveClick uses it to
     * decide whether an upload is needed, and a scan result clears it.
     */
    var localImagePath: String = ""
    /**
     * Remote image address written into the setting; it comes either from a restored setting or
     * from replaceHost after an upload.
     */
    var url: String = ""

    /**
     * Its fields are filled from the token result by updateConfig before uploadImage builds its
     * request from it, so a token must be fetched before each upload.
     */
    var uploadTokenConfig = UploadTokenConfig(UploadResultType.getCommodityImage())
    /**
     * True means the code is given as scanned text (qrType 2), false means as a picture (qrType
     * 1).
     */
    private var scanUpload = false
    /**
     * Scanned text saved as the setting's data; it is set to "" for a restored picture so nothing
     * old is carried along.
     */
    private var qrData: String? = null

    override fun getLayoutResId() = R.layout.activity_custom_print_qr_code
    override fun isNavigationBarDark(): Boolean? = true

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // Reads the same extra key that saveSetting writes back, so the caller can pass in the
        // last result to edit it.
        setting = intent.getSerializableExtra("customQRCodeSetting") as CustomQRCodeSetting?
        templateType = intent.getIntExtra("templateType", -1)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener {
            handleBackClick(it)
        }
        // With no incoming setting none of these branches runs: the name stays empty, scanUpload
        // stays false and the scene is left as laid out.
        setting?.let {
            it.title?.let {
                etQRCodeName.setText(it)
                etQRCodeName.setSelection(it.length)
            }
            when {
                (it.qrType == 1 || it.qrType == null) && !it.url.isNullOrEmpty() -> {
                    // 本地图片
                    url = it.url!!
                    imgViewQRCode.loadImage(setting?.url)
                    setScene(QRCodeScene.SHOWING)
                    scanUpload = false
                    // scanUpload is set after setScene here; setScene does not read it, so the
                    // order does not matter.
                    qrData = ""
                }
                it.qrType == 2 && it.data != null -> {
                    // 扫码上传
                    showQRCode(setting?.data!!)
                    scanUpload = true
                    qrData = setting?.data
                }
                else -> {
                    // With nothing stored, the default template starts in scan mode and any other
                    // template in picture mode.
                    if (isDefaultTemplate()) {
                        scanUpload = true
                        tvQRCodeInput.text = getInputHint()
                        setScene(QRCodeScene.SCAN_UPLOAD)
                    } else {
                        setScene(QRCodeScene.ADD_IMAGE)
                    }
                }
            }
        }
        btnSave.setOnClickListener {
            handleSaveClick(it)
        }
        flQRCodeBg.setOnClickListener {
            handleQRCodeBgClick(it)
        }
        tvUploadQRCode.setOnClickListener {
            handleUploadClick(it)
        }
        // Only the default template lets the user switch between scan and picture mode.
        llQRCodeInput.visibility = if (isDefaultTemplate())
            View.VISIBLE else View.GONE
        llQRCodeInput.setOnClickListener {
            showUploadChooser(it)
        }
        // Runs after the branches above, so the hint follows the scanUpload value they chose.
        tvQRCodeInput.text = getInputHint()
    }

    private fun handleSaveClick(view: View) {
        // isBlank also covers spaces-only names, which isNullOrEmpty lets through.
        if (etQRCodeName.text.isNullOrEmpty()
            || etQRCodeName.text.isBlank()) {
            ToastUtils.showMessage("二维码名称不能为空")
            return
        }
        // Scan mode needs scanned text and no upload; picture mode uploads only when a new local
        // picture exists, and otherwise falls back to the url restored from the setting.
        if (scanUpload) {
            if (qrData.isNullOrEmpty()) {
                ToastUtils.showMessage("请完善二维码信息")
                return
            }
            saveSetting()
        } else if (localImagePath.isNotEmpty()) {
            // 图片上传
            CommonSettingRepository
                .getUploadToken(uploadTokenConfig.mUploadResultType)
                .subscribeWithLifecycleBinding(object : SimpleObserver<UploadTokenResult>() {
                    // Order matters: the token result is stored in uploadTokenConfig first because
                    // uploadImage reads it to build its request.
                    override fun onNext(result: UploadTokenResult) {
                        uploadTokenConfig.updateConfig(result)
                        uploadImage(localImagePath)
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }
                })
        } else if (localImagePath.isEmpty()
            && setting?.url.isNullOrEmpty()) {
            ToastUtils.showMessage("请完善二维码信息")
        } else {
            saveSetting()
        }
    }

    /**
     * Creates a setting when none was passed in, otherwise changes the incoming object in place;
     * either way qrType is 2 for scan mode and 1 for picture mode.
     */
    private fun saveSetting() {
        if (setting == null) {
            setting = CustomQRCodeSetting(
                etQRCodeName.text.toString(),
                url,
                if (!scanUpload) 1 else 2,
                qrData
            )
        } else {
            setting?.let {
                it.title = etQRCodeName.text.toString()
                it.url = url
                it.qrType = if (scanUpload) 2 else 1
                it.data = qrData
            }
        }
        // Same "customQRCodeSetting" key that initPreData reads, so the result can be passed
        // straight back on the next launch.
        setResult(RESULT_OK, Intent().apply {
            putExtra("customQRCodeSetting", setting)
        })
        finish()
    }

    /**
     * 重新上传图片
     */
    private fun handleQRCodeBgClick(view: View) {
        // While an image is shown the frame ignores taps; re-picking then goes through
        // tvUploadQRCode, which only SHOWING makes visible.
        if (imgViewQRCode.visibility == View.VISIBLE) {
            return
        }
        handleIconClick()
    }

    /**
     * 选择上传方式
     */
    private fun showUploadChooser(view: View) {
        val labels = arrayListOf("扫码上传", "图片上传")
        object : DHBBottomListPopup<String>(this, labels, { _, selected ->
            scanUpload = selected == "扫码上传"
            tvQRCodeInput.text = selected
            setScene(if (scanUpload) QRCodeScene.SCAN_UPLOAD else QRCodeScene.ADD_IMAGE)
        }) {
            override fun getItemText(entity: String): String {
                return entity
            }
        }.buildPopup()
    }

    private fun openGalleryPicker() {
        PictureSelector
            .create(this)
            .openGallery(SelectMimeType.ofImage())
            .withPermissionListeners()
            .setImageEngine(ImageEngineFactory.createImageEngine())
            .setSandboxFileEngine(PictureEngines.uriTransformEngine)
            .setCropEngine(
                PictureCropEngine()
                    .setFreeStyleCropEnabled(false)
                    .setHideBottomControls(true)
                    .withAspectRatio(160f, 160f)
                    .withMaxResultSize(160f.toInt(), 160f.toInt())
            )
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isPreviewImage(true)
            .isDisplayCamera(false)
            .isGif(false)
            // 闭音效
            .isOpenClickSound(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * 权限回调接口
     */
    private fun onPermissionResult(granted: Boolean) {
        // Opens the picker whatever value granted has, and then dismisses popupWindow if one is
        // set.
        openGalleryPicker()
        dismissPopup()
    }

    private fun handleIconClick() {
        // Scan mode opens the scanner screen; picture mode asks for storage permission and then
        // opens the gallery.
        if (scanUpload) {
            startScan()
        } else {
            requestPermission()
        }
    }

    /**
     * 展示本地二维码
     */
    private fun showQRCode(qrCodeContent: String) {
        // The spinner shows while the bitmap is built; if createQrCode returns null, the scene
        // stays GENERATING and qrData keeps its old value.
        setScene(QRCodeScene.GENERATING)
        val qrCodeBitmap = QrCodeUtils.createQrCode(qrCodeContent)
        qrCodeBitmap?.let {
            qrData = qrCodeContent
            imgViewQRCode.setImageBitmap(qrCodeBitmap)
            setScene(QRCodeScene.SHOWING)
        }
    }

    private fun setScene(scene: QRCodeScene) {
        when (scene) {
            QRCodeScene.ADD_IMAGE -> {
                llQRCodeIcon.visibility = View.VISIBLE
                imgViewQRCode.visibility = View.GONE
                tvUploadQRCode.visibility = View.GONE
                (imgViewQRCodeAddIcon.background as AnimationDrawable?)?.stop()
                imgViewQRCodeAddIcon.setBackgroundResource(0)
                imgViewQRCodeAddIcon.setImageResource(R.drawable.icon_add_gray)
                tvQRCodeTip.text = "点击上传"
            }
            QRCodeScene.SCAN_UPLOAD -> {
                llQRCodeIcon.visibility = View.VISIBLE
                imgViewQRCode.visibility = View.GONE
                tvUploadQRCode.visibility = View.GONE
                (imgViewQRCodeAddIcon.background as AnimationDrawable?)?.stop()
                imgViewQRCodeAddIcon.setBackgroundResource(0)
                imgViewQRCodeAddIcon.setImageResource(R.drawable.icon_add_gray)
                tvQRCodeTip.text = "点击扫描"
            }
            QRCodeScene.GENERATING -> {
                llQRCodeIcon.visibility = View.VISIBLE
                imgViewQRCode.visibility = View.GONE
                tvUploadQRCode.visibility = View.GONE
                (imgViewQRCodeAddIcon.background as AnimationDrawable?)?.stop()
                imgViewQRCodeAddIcon.setBackgroundResource(R.drawable.progress_dialog_anim)
                (imgViewQRCodeAddIcon.background as AnimationDrawable).start()
                imgViewQRCodeAddIcon.setImageResource(0)
                tvQRCodeTip.text = "生成中"
            }
            // The icon area is hidden here, so its icon and tip text are left unchanged.
            QRCodeScene.SHOWING -> {
                llQRCodeIcon.visibility = View.GONE
                imgViewQRCode.visibility = View.VISIBLE
                tvUploadQRCode.visibility = View.VISIBLE
            }
        }
    }

    fun handleImageResult(data: Intent?) {
        // Takes the first selected item; single selection mode means the list holds the one picked
        // picture.
        val selectList = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
        val media = selectList.first()
        val path = MediaPathHelper.getAvailableMediaPath(media)
        // A null path leaves the previous picture and scene untouched.
        path?.let {
            localImagePath = it
            imgViewQRCode.loadImage(it)
            setScene(QRCodeScene.SHOWING)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so the screen keeps its current scene.
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    handleImageResult(data)
                }
                // 扫码
                REQUEST_CODE_SCAN -> {
                    // Cleared so that a picture picked before scanning is not uploaded by a later
                    // save in picture mode.
                    localImagePath = ""
                    data?.getStringExtra("ScanQRCode")?.let {
                        LogUtil.i("自定义二维码 - 扫码结果：$it")
                        showQRCode(it)
                    }
                }
                // Camera results go the same way as gallery results.
                PictureConfig.REQUEST_CAMERA -> {
                    handleImageResult(data)
                }
            }
        }
    }

    private fun handleBackClick(view: View) {
        finish()
    }

    private fun handleUploadClick(view: View) {
        handleIconClick()
    }

    private fun isDefaultTemplate(): Boolean {
        return templateType == 1
    }

    private fun startScan() {
        startActivityForResult<HwScanQRCodeActivity>(REQUEST_CODE_SCAN)
    }

    private fun dismissPopup() {
        popupWindow?.dismiss()
    }

    fun requestPermission() {
        requestStoragePermission {
            onPermissionResult(it)
        }
    }

    /**
     * Returns the same labels the chooser offers, so the field shows the current mode in the
     * chooser's wording.
     */
    private fun getInputHint(): CharSequence? {
        return if (scanUpload) {
            "扫码上传"
        } else {
            "图片上传"
        }
    }

    /**
     * 上传图片
     */
    private fun uploadImage(path: String) {
        // If the upload returns no location, nothing is saved and a message is shown.
        launch(Dispatchers.Main) {
            // Runs on the main dispatcher, so the lines after the upload can update views and
            // finish the screen directly.
            val uploadResult = UploadUtils.uploadFile(this@CustomPrintQRCodeActivity, UploadFileReq(uploadTokenConfig).apply {
                fileName = FileNameUtils.buildOssKey(path)
                filePath = path
            })
            // 处理回调
            val uploadUrl = uploadResult?.result?.location
            uploadUrl?.let {
                // The returned location passes through replaceHost with the token config before it
                // is stored; saveSetting then finishes with that url.
                url = UploadResultType.replaceHost(it, uploadTokenConfig)
                saveSetting()
            } ?: ToastUtils.showMessage("图片上传失败")
        }
    }
}
