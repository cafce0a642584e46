/*
 * Internal test screen, reached through its router path. It lets the user pick one to three
 * images, shows their thumbnails, derives storage keys for them, opens a QR scanner and asks the
 * presenter for a test print. Clicks go to onClick, which dispatches by view id. A gallery pick
 * goes out through openGallery, comes back in onActivityResult, replaces selectedMedia and then
 * redraws through showThumbnails. injectComponent must supply the presenter before any click
 * reaches it.
 */
package com.kotlin.business.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.service.di.ProductServiceModule
import views.CloudPrintView

import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.PictureEngines
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.R
import com.kotlin.business.injection.DaggerScanUploadComponent
import com.kotlin.business.ui.present.CloudPrintPresenter
import com.kotlin.business.utils.FileNameUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia

import java.io.File

import org.jetbrains.anko.internals.AnkoInternals

/**
 *内部测试类
 */
@Route(path = "/businessCenter/ui")
class UploadTestActivity : BaseMvpActivity<CloudPrintPresenter>(), CloudPrintView, View.OnClickListener {
    /**
     * Every view below is looked up on first use, so none may be touched before the layout from
     * getLayoutResId is in place.
     */
    private val scrollView by lazy {
        findViewById<ScrollView>(R.id.scrollView)
    }
    private val topPanel by lazy {
        findViewById<ConstraintLayout>(R.id.topPanel)
    }
    private val edtV2 by lazy {
        findViewById<SecurityEditText>(R.id.edt_v2)
    }
    private val edtV by lazy {
        findViewById<SecurityEditText>(R.id.edt_v)
    }
    private val edtV1 by lazy {
        findViewById<SecurityEditText>(R.id.edt_v1)
    }
    private val scanBtn by lazy {
        findViewById<TextView>(R.id.scan_btn)
    }
    private val startBtn by lazy {
        findViewById<TextView>(R.id.start_btn)
    }
    private val chosenImg by lazy {
        findViewById<TextView>(R.id.chosen_img)
    }
    private val cloudPrint by lazy {
        findViewById<TextView>(R.id.cloud_print)
    }
    private val uploadInfo by lazy {
        findViewById<TextView>(R.id.upload_info)
    }
    private val progressBar by lazy {
        findViewById<ProgressBar>(R.id.progress_bar)
    }
    private val img3 by lazy {
        findViewById<ImageView>(R.id.img3)
    }
    private val img2 by lazy {
        findViewById<ImageView>(R.id.img2)
    }
    private val img1 by lazy {
        findViewById<ImageView>(R.id.img1)
    }

    //已选的图片
    private var selectedMedia: List<LocalMedia> = ArrayList()

    override fun getLayoutResId(): Int {
        return R.layout.activity_upload_test
    }

    /**
     * All three slots are cleared first, so a smaller new selection leaves no old image behind.
     */
    fun showThumbnails() {
        img1.setImageBitmap(null)
        img2.setImageBitmap(null)
        img3.setImageBitmap(null)
        var imgIdx = 0
        for (mediaItem in selectedMedia) {
            // A cut, uncompressed item shows cutPath, and an uncut, uncompressed one shows path.
            // Any compressed item, cut or not, shows compressPath: for example, isCut true and
            // isCompressed true goes to the else branch.
            val imagePath: String = if (mediaItem.isCut && !mediaItem.isCompressed) {
                // 裁剪过
                mediaItem.cutPath
            } else if (!mediaItem.isCompressed && (!mediaItem.isCut || !mediaItem.isCompressed)) {
                mediaItem.path
            } else {
                // 压缩过,或者裁剪同时压缩过
                 mediaItem.compressPath
            }
            // 判断压缩图
            if (mediaItem.isCompressed) {
                val compressFile = File(mediaItem.compressPath)
                "${compressFile.length() / 1024}k"
                mediaItem.compressPath
            }
            if (mediaItem.isCut) {
                mediaItem.cutPath
            }
            val options = BitmapFactory.Options()
            options.outHeight = 100
            options.outWidth = 100
            // decodeFile returns null when the file can't be decoded, which leaves that slot
            // empty.
            val bitmap: Bitmap? = BitmapFactory.decodeFile(imagePath, options)
            // Only the first three items get a slot, and openGallery caps the selection at three
            // anyway.
            when (imgIdx) {
                0 -> img1.setImageBitmap(bitmap)
                1 -> img2.setImageBitmap(bitmap)
                2 -> img3.setImageBitmap(bitmap)
                else -> {
                    //do nothing
                }
            }
            // Counts every item, so the fourth and later items fall through to the else branch.
            imgIdx++
        }
    }
    /**
     * Keys are built from each item's original path, not its cut or compressed copy, and both
     * lists are filled in the same order so index i pairs a key with its path. An empty selection
     * leaves both lists empty.
     */
    fun prepareUploads() {
        val keys = mutableListOf<String>()
        val paths = mutableListOf<String>()
        selectedMedia.forEach { item ->
            val key = FileNameUtils.buildOssKey(item.path)
            keys.add(key)
            paths.add(item.path)
        }
    }

    /**
     * The activity itself listens to all four buttons, and onClick tells them apart by id.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        chosenImg.setOnClickListener(this)
        startBtn.setOnClickListener(this)
        scanBtn.setOnClickListener(this)
        cloudPrint.setOnClickListener(this)
        setupKeyboard()
    }

    /**
     * The build must finish before setView, because injectUpload is what assigns presenter.
     */
    override fun injectComponent() {
        DaggerScanUploadComponent
            .builder()
            .activityComponent(activityComponent)
            .productServiceModule(ProductServiceModule())
            .build()
            .injectUpload(this)
        presenter.setView(this)
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker falls outside this check and keeps the previous selection and
        // thumbnails.
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // The new list replaces the old one rather than appending to it. openGallery
                    // passes the old selection back in, so those images start out checked.
                    selectedMedia = PictureSelector.obtainSelectorList(data)
                    showThumbnails()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.chosen_img -> openGallery()
            R.id.start_btn -> prepareUploads()
            // Starts the scanner screen with no extras.
            R.id.scan_btn -> AnkoInternals.internalStartActivity(this, HwScanQRCodeActivity::class.java, arrayOf())
            R.id.cloud_print -> presenter.printTestPage()
        }
    }


    /**
     * Opens the picker with images only, GIFs excluded, and a selection of one to three in
     * multiple-select mode. The current selection is passed in pre-checked, and the result returns
     * to onActivityResult under CHOOSE_REQUEST.
     */
    fun openGallery() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .withPermissionListeners()
            .setImageEngine(ImageEngineFactory.createImageEngine())
            .setSandboxFileEngine(PictureEngines.uriTransformEngine)
            .setMaxSelectNum(3)
            .setMinSelectNum(1)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .isPreviewImage(true)
            .isGif(false)
            .isOpenClickSound(false)
            .setSelectedData(selectedMedia)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * The keyboard opens in number mode and is bound to the scroll view. The instance isn't kept,
     * so the activity holds no reference to it.
     */
    fun setupKeyboard() {
        val keyboarConfig = KeyboardConfig()
            .setDefaultKeyboardType(KeyboardType.NUMBER)
        SecurityKeyboard(scrollView, keyboarConfig)
    }

}
