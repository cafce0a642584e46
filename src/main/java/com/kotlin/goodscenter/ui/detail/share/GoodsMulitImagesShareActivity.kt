/*
 * A screen for saving a goods item's images to the device and copying an editable caption for
 * sharing. initPreData loads the goods detail from the intent, taking the serialized bean first
 * and falling back to a cache lookup by id. setupImageList and the caption prefill both read
 * goodsDetail, so they only show data once initPreData has set it. The share button asks for
 * permission, then passes the non-empty image paths to ShareService.saveImages. On success the
 * caption goes to the clipboard and a tip dialog opens; on failure a retry dialog saves the same
 * list again.
 */
package com.kotlin.goodscenter.ui.detail.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.SaveImagesCallback
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.manager.GoodsDetailCache
import com.kotlin.base.permissions.Permission
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.ProgressLoadingDialog
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsMulitImageListAdapter
import com.umeng.socialize.UMShareAPI
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import app.download.ShareService
import java.io.File
import sharing.WxShareManager

class GoodsMulitImagesShareActivity : BaseActivity() {

    /**
     * Each view is looked up on first use, so it must not be touched before the activity's content
     * view is set, or the non-null property gets a null view.
     */
    private val buttonShare: LinearLayout by lazy { findViewById<LinearLayout>(R.id.buttonShare) }
    private val mDowlon: TextView by lazy { findViewById<TextView>(R.id.mDowlon) }
    private val mRecyclerView: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }
    private val Relay_remark: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.Relay_remark) }
    private val length: TextView by lazy { findViewById<TextView>(R.id.length) }
    private val edit: EditText by lazy { findViewById<EditText>(R.id.edit) }
    private val mTabLayoutMarketHeaderBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    companion object {

        // ── Click listener: share button ──────────────────────────────
        private fun onShareButtonClick(activity: GoodsMulitImagesShareActivity, view: View) {
            // The granted flag is passed straight on to onStoragePermissionGranted.
            Permission.request(activity) { granted -> onStoragePermissionGranted(activity, granted) }
        }

        // ── Callback: storage permission result ──────────────────────
        private fun onStoragePermissionGranted(activity: GoodsMulitImagesShareActivity, granted: Boolean) {
            // If goodsDetail or its resources are null, nothing happens: no loading dialog and no
            // message.
            val resources = activity.goodsDetail?.resources
            if (resources != null) {
                // TextUtils.isEmpty treats null and "" alike, so paths ["a.jpg", "", null] become
                // ["a.jpg"]; if nothing is left, no save starts.
                val images = resources.map { it.path }
                    .filter { !TextUtils.isEmpty(it) }
                if (images.isNotEmpty()) {
                    activity.saveImages(images)
                }
            }
        }
    }

    /**
     * Stays null when the intent carries neither a bean nor a cached id; the image grid and
     * caption are then left empty.
     */
    var goodsDetail: GoodsDetailBean? = null
    var imageAdapter: GoodsMulitImageListAdapter? = null
    /**
     * Holds the dialog from the latest saveImages call so either callback can dismiss it; a new
     * save replaces the reference.
     */
    var loadingDialog3: ProgressLoadingDialog? = null

    // ── RetryListener for save failure ────────────────────────────────────────────
    private class RetryListener(
        private val activity: GoodsMulitImagesShareActivity,
        private val list: List<String?>
    ) : RedTipDialog.ConfirmCallback {
        override fun onConfirm(dailog: RedTipDialog, text: String?) {
            dailog.dismiss()
            activity.saveImages(list)
        }
        override fun onCancel(dailog: RedTipDialog) {
            dailog.dismiss()
        }
    }

    // ── ShareDoneListener for the dialog shown after saving ──────────────────────
    private class ShareDoneListener(
        private val activity: GoodsMulitImagesShareActivity
    ) : GoodsShareTipDialog.ButtonCallback {
        override fun onConfirm(dailog: GoodsShareTipDialog) {
            dailog.dismiss()
            WxShareManager.isWXAppInstalled(activity)
        }
        override fun onCancel(dailog: GoodsShareTipDialog) {
            dailog.dismiss()
        }
    }

    private fun setupImageList() {
        // A three-column grid of the goods images.
        val layoutManager = FullyGridLayoutManager(
            this@GoodsMulitImagesShareActivity, 
            3, 
            1, 
            false
        )
        mRecyclerView.layoutManager = layoutManager
        imageAdapter = GoodsMulitImageListAdapter().apply { openLoadAnimation(1) }
        imageAdapter?.setPreLoadNumber(1)
        mRecyclerView.setAdapter(imageAdapter)
        // With no detail or no resources, the adapter keeps no data and the grid stays blank.
        goodsDetail?.resources?.let { imageAdapter?.setNewData(it) }
    }

    private fun scanSavedImages() {
        val dir = File(BaseConstant.IMAGEDIR)
        // paths of the saved files to hand to the media scanner
        val filePaths = if (dir.isDirectory) {
            val files = dir.listFiles()
            arrayOfNulls<String>(files.size).apply {
                for (i in files.indices) {
                    if (files[i].isFile) {
                        this[i] = "${BaseConstant.IMAGEDIR}/${files[i].name}"
                    }
                }
            }
        } else null
        MediaScannerConnection.scanFile(applicationContext, filePaths, null, null)
    }

    private fun saveImages(imageUrls: List<String?>) {
        // Shown before the asynchronous save starts; both callbacks below dismiss it.
        loadingDialog3 = showLodingProgress("正在保存图片到相册")
        ShareService.saveImages(
            imageUrls.filterNotNull(), this, 
            object : SaveImagesCallback {
                override fun onSuccess() {
                    // The caption is copied before the tip dialog is created, so it is already on
                    // the clipboard when the dialog appears.
                    copyEditTextToClipboard()
                    loadingDialog3?.dismissQuietly()
                    val dialog = GoodsShareTipDialog.createDialog(this@GoodsMulitImagesShareActivity, ShareDoneListener(this@GoodsMulitImagesShareActivity))
                    dialog.show()
                }

                override fun onError(e: Throwable) {
                    loadingDialog3?.dismissQuietly()
                    // The retry dialog keeps the caller's imageUrls, not the filtered list.
                    RedTipDialog.create(
                            this@GoodsMulitImagesShareActivity, "图片保存不成功,是否重试？",
                            null, RetryListener(this@GoodsMulitImagesShareActivity, imageUrls),
                            true
                    ).show()
                }
            }
        )
    }

    private fun copyEditTextToClipboard() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val editable = edit.text
        val text = editable?.toString()
        // Copies whatever the caption field holds at the time of success, at most 50 characters
        // because of the input filter.
        val clip = ClipData.newPlainText("Label", text)
        clipboard.setPrimaryClip(clip)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        // A serialized bean in the intent wins; the cache is read only when there is none.
        intent?.getSerializableExtra("GOODSBEAN")?.let {
            goodsDetail = it as GoodsDetailBean
        }
        if (goodsDetail == null) {
            // -1 marks "no id", so the lookup is skipped; a cache miss also leaves goodsDetail
            // null.
            val gid = intent.getLongExtra("GOODSID", -1L)
            if (gid != -1L) {
                goodsDetail = GoodsDetailCache.detailCache.get(gid)
            }
        }
        WxShareManager.register(this)
    }

    override fun initListeners() {
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // For example, a 12-character caption shows "12/50".
                    length.text = "${s.length}/50"
                }
            }
        })
        // LengthFilter drops input beyond 50 characters, so the counter does not go past "50/50".
        edit.filters = arrayOf(InputFilter.LengthFilter(50))
        buttonShare.setOnClickListener { onShareButtonClick(this, it) }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        setupImageList()
        // A null goods name leaves the caption field empty.
        edit.setText(goodsDetail?.goodsName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to UMShareAPI so Umeng share flows started from this screen get
        // their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutResId(): Int = R.layout.activity_goods_mulit_images_share
}
