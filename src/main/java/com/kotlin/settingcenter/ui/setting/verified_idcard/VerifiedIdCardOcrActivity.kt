/*
 * Lets the user pick a front and a back ID card photo from the gallery, shows each in its own
 * image view, and hands both paths plus the apply id to VerifiedIdCardSubmitActivity. Tapping a
 * side's layout records that side in cardSide, requests storage permission and then opens the
 * picker. The picker result comes back through onActivityResult to handleSelectionResult, which
 * uses cardSide to choose which path and view to update. cardSide must therefore be set before the
 * picker opens, because the result itself carries no side information. After every accepted pick
 * the save button is re-enabled only when both paths are present.
 */
package com.kotlin.settingcenter.ui.setting.verified_idcard

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.kotlin.base.ext.loadPlaceholderImage
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.PictureCropEngine
import com.kotlin.base.utils.pictureselector.PictureEngines
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import org.jetbrains.anko.internals.AnkoInternals
import razerdp.widget.QuickPopup

/**
 * @Description:    身份证OCR - 上传身份证正反面照片
 */
class VerifiedIdCardOcrActivity : BaseSettingInfoDarkThemeActivity() {

    companion object {
        /**
         * Request code that onActivityResult accepts alongside PictureConfig.CHOOSE_REQUEST; both
         * are routed to the same handler.
         */
        private const val REQ_PICK_IMAGE = 909
    }

    // 正反面标识
    private var cardSide: Int? = null

    // 弹窗
    private var popupWindow: QuickPopup? = null

    // 选择的正反面照片路径
    private var frontCardPath: String? = null
    /**
     * After every accepted pick, the save button's enabled state is recomputed from this path and
     * the front path.
     */
    private var backCardPath: String? = null

    // 申请ID
    private var applyId: Long? = null

    // 保存按钮
    private val saveBtnLazy by lazy { findViewById<Button>(R.id.mSaveBtn) }

    // 反面布局
    private val backUploadLayoutLazy by lazy { findViewById<FrameLayout>(R.id.backUploadLayout) }

    // 反面图像
    private val backIdCardViewLazy by lazy { findViewById<ImageView>(R.id.backIdCardView) }

    // 正面布局
    private val frontUploadLayoutLazy by lazy { findViewById<FrameLayout>(R.id.frontUploadLayout) }

    // 正面图像
    private val frontIdCardViewLazy by lazy { findViewById<ImageView>(R.id.frontIdCardView) }

    /**
     * Each lookup runs once, on first access, and is then cached, so these must not be read before
     * the layout from getLayoutResId is in place.
     */
    private val tabBar2Lazy by lazy { findViewById<TextMarketHeaderBar>(R.id.tabBar2) }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectVerifiedIdCardOcrActivity(this)
    }

    override fun getLayoutResId() = R.layout.activity_verified_idcard_ocr_upload

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // -1 is the fallback when the extra is missing, and applyId then stays null. For example,
        // with no "apply_id" extra the submit screen receives apply_id as null.
        val applyId = intent.getLongExtra("apply_id", -1)
        if (applyId != -1L) {
            this.applyId = applyId
        }
    }

    override fun initListeners() {
        getFrontUploadLayout()?.setOnClickListener { onFrontCardClick(it) }
        getBackUploadLayout()?.setOnClickListener { onBackCardClick(it) }
        getSaveBtn().setOnClickListener { onSubmitClick(it) }
    }

    private fun onFrontCardClick(view: View) {
        // 0 marks the front side; handleSelectionResult reads it when the picker returns.
        cardSide = 0
        requestPermissionThenPick()
    }

    private fun onBackCardClick(view: View) {
        cardSide = 1
        requestPermissionThenPick()
    }

    private fun onSubmitClick(view: View) {
        // Starts the submit screen with request code 399, passing both photo paths and the apply
        // id as extras, then finishes this activity right away.
        AnkoInternals.internalStartActivityForResult(
            this,
            VerifiedIdCardSubmitActivity::class.java,
            399,
            arrayOf(
                "front_card_path" to frontCardPath,
                "back_card_path" to backCardPath,
                "apply_id" to applyId
            )
        )

        finish()
    }

    private fun dismissPopup() {
        popupWindow?.dismiss()
    }

    private fun requestPermissionThenPick() {
        // Picking continues from the permission callback, not from this call.
        requestStoragePermission { granted ->
            onPermissionGranted(granted)
        }
    }

    private fun onPermissionGranted(granted: Boolean) {
        // Opens the picker and then dismisses popupWindow; dismissing does nothing while no popup
        // has been assigned.
        openGallery()
        dismissPopup()
    }

    /**
     * Single selection, images only, no camera entry and no GIFs, with free-style
     * cropping; the result comes back under request code PictureConfig.CHOOSE_REQUEST.
     */
    private fun openGallery() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .withPermissionListeners()
            .setImageEngine(ImageEngineFactory.createImageEngine())
            .setSandboxFileEngine(PictureEngines.uriTransformEngine)
            .setCropEngine(
                PictureCropEngine()
                    .setFreeStyleCropEnabled(true)
                    .setHideBottomControls(false)
            )
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isPreviewImage(true)
            .isDisplayCamera(false)
            .isGif(false)
            .isOpenClickSound(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK, such as a cancelled pick, leave the paths, the views and
        // the button unchanged.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> handleSelectionResult(data)
            REQ_PICK_IMAGE -> handleSelectionResult(data)
        }
    }

    private fun handleSelectionResult(data: Intent?) {
        // The picker runs in single-selection mode, so the first entry is the chosen image.
        val list = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
        val media = list.first()
        // If no usable path comes back, neither side is updated, but the button state is still
        // recomputed below.
        val path = MediaPathHelper.getAvailableMediaPath(media)
        if (path != null) {
            // Any cardSide other than 0 or 1, including null, updates nothing.
            when (cardSide) {
                0 -> {
                    frontCardPath = path
                    getFrontIdCardView().loadPlaceholderImage(path, R.drawable.idcard_front)
                }
                1 -> {
                    backCardPath = path
                    getBackIdCardView().loadPlaceholderImage(path, R.drawable.idcard_back)
                }
            }
        }
        // Example: after only the front is picked, backCardPath is null, so the button stays
        // disabled. Once the back is picked too, both paths are non-empty and the button is
        // enabled.
        getSaveBtn().isEnabled = !frontCardPath.isNullOrEmpty() && !backCardPath.isNullOrEmpty()
    }

    private fun getFrontIdCardView() = frontIdCardViewLazy

    private fun getBackIdCardView() = backIdCardViewLazy

    private fun getFrontUploadLayout() = frontUploadLayoutLazy

    private fun getBackUploadLayout() = backUploadLayoutLazy

    private fun getSaveBtn() = saveBtnLazy

    private fun getTabBar2() = tabBar2Lazy
}
