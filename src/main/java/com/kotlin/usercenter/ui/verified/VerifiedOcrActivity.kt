/*
 * Runs the first step of identity verification: it shows a sample tip popup when the screen opens,
 * then lets the user pick one image from the gallery and passes its local path on to
 * VerifiedSubmitActivity. A tap on the upload area requests storage permission, and the permission
 * callback opens the picker with cropping enabled. The picked image comes back through
 * onActivityResult and handleImageResult. That path resolves the file path, starts the submit
 * screen with the path, openAccountUpload and applyId, and then finishes. The openAccountUpload
 * flag also changes the hint text and the icon shown in the tip step.
 */
package com.kotlin.usercenter.ui.verified

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import app.config.SupportConfig
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.PictureCropEngine
import com.kotlin.base.utils.pictureselector.PictureEngines
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.usercenter.R
import com.kotlin.usercenter.injection.component.verified.VerifiedComponent
import com.kotlin.usercenter.ui.verified.base.BaseVerifiedActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import org.jetbrains.anko.startActivity
import razerdp.widget.QuickPopup
import java.util.ArrayList

@Route(path = "/userCenter/verified/ocr")
class VerifiedOcrActivity : BaseVerifiedActivity() {
    /**
     * Created on the first showSampleTip call and reused after that.
     */
    var sampleTipDialog: VerifiedSampleTipDialog? = null

    private val uploadIcon2: ImageView by lazy {
        findViewById<ImageView>(R.id.upload_icon)
    }
    private val upVerifyTips2: TextView by lazy {
        findViewById<TextView>(R.id.up_verify_tips)
    }
    private val textTabBar: TextMarketHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.tabBar2)
    }
    private val headerTabBar: HeaderBar by lazy {
        findViewById<HeaderBar>(R.id.tabBar)
    }
    private val imageUpload: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.imageUpload)
    }
    var popupWindow: QuickPopup? = null

    override fun injectComponent(verifiedComponent: VerifiedComponent?) {
        verifiedComponent?.injectVerifiedOcrActivity(this)
    }

    override fun isNavigationBarDark(): Boolean? {
        return SupportConfig.IS_ENABLED
    }

    override fun initListeners() {
        // A tap requests storage permission; the gallery opens only from the permission callback.
        imageUpload?.setOnClickListener(::onUploadClicked)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // Posting to the content view defers the popup until the queued layout work has run, so
        // the popup is shown over an attached window.
        getContentView().post(::showSampleTip)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_verifiedocr_upload
    }

    private fun onUploadClicked(view: View) {
        checkPermissionAndOpen()
    }

    private fun checkPermissionAndOpen() {
        requestStoragePermission(::onPermissionGranted)
    }


    private fun showSampleTip() {
        // The dialog is built once, as full screen with no blurred background and with the
        // open-account flag applied at creation.
        if (sampleTipDialog == null) {
            sampleTipDialog = VerifiedSampleTipDialog(this, false).also { tip ->
                tip.setPopupWindowFullScreen(true)
                tip?.setBlurBackgroundEnable(false)
                tip?.updateOpenAccount(openAccountUpload)
            }
        }
        // Every show resets the failure state to false first, so a reused dialog does not keep an
        // earlier failure display.
        sampleTipDialog?.updateFailState(false)
        sampleTipDialog?.showPopupWindow()
        // In the open-account flow, the hint text and the upload icon are swapped for their
        // alternate versions.
        if (openAccountUpload) {
            upVerifyTips2.text = "\u63d0\u793a\uff1a\u76ee\u524d\u53ea\u652f\u6301\u4e2a\u4f53\u5de5\u5546\u6237\u5f00\u6237"
            uploadIcon2.setBackgroundResource(R.drawable.button_photograph_yellow)
        }
    }

    private fun onPermissionGranted(hasPermission: Boolean) {
        // Opens the gallery, then dismisses popupWindow when one is set.
        openGallery()
        dismissPopup()
    }

    private fun dismissPopup() {
        popupWindow?.dismiss()
    }

    private fun handleImageResult(data: Intent?) {
        // obtainSelectorList reads the picker's choices from the result Intent; in single
        // selection mode, the first entry is the picked image.
        val selected = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
        val first = selected.first()
        first?.let {
            // If no usable path is found, nothing is started and this screen stays open.
            val whichEquals = MediaPathHelper.getAvailableMediaPath(first)
            whichEquals?.let {
                // The submit screen receives the path, the open-account flag and applyId; this
                // activity then finishes, so backing out of the submit screen does not return
                // here.
                startActivity<VerifiedSubmitActivity>(
                    "LOACLIMAGEPATH" to it,
                    "isOpenAccountUpload" to openAccountUpload,
                    "apply_id" to applyId
                )
                finish()
            }
        }
    }


    /**
     * Set up for one still image: images only, no camera tile and no GIFs, with preview on and
     * free-style crop with bottom controls shown. The pick comes back through onActivityResult
     * with CHOOSE_REQUEST.
     */
    private fun openGallery() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .withPermissionListeners()
            .setImageEngine(ImageEngineFactory.createImageEngine())
            .setSandboxFileEngine(PictureEngines.uriTransformEngine)
            .setCropEngine(PictureCropEngine().setFreeStyleCropEnabled(true).setHideBottomControls(false))
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isPreviewImage(true)
            .isDisplayCamera(false)
            .isGif(false)
            .isOpenClickSound(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    handleImageResult(data)
                }
                // Request code 909 is handled the same way as the picker's request code.
                909 -> {
                    handleImageResult(data)
                }
                else -> {
                }
            }
        }
    }

}
