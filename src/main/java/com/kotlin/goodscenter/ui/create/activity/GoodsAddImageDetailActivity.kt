/*
 * Lets the user build an ordered list of detail images for a goods item and returns it to the
 * caller. The list starts from the "SELECTCONTENTLIST" extra and lives only inside the adapter's
 * own data, which every other method reaches through selectedList(). Tapping add first needs a
 * storage-space answer from the server, which is fetched once and then cached. Only if uploads are
 * allowed does the gallery picker open. Its result is merged so that remote (http) images are kept
 * and local ones are replaced. Reordering and deleting change the same list in place. Leaving the
 * screen returns the list as "SELECTLIST".
 */
package com.kotlin.goodscenter.ui.create.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceReq
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.ext.isHttpUrl
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.PictureEngines
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsAddDetailImagesAdapter
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.usercenter.ui.company.CompanySystemUsetInfoActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.jetbrains.anko.startActivity
import razerdp.widget.QuickPopup
import java.util.Collections
import kotlin.math.abs
import kotlin.math.min

class GoodsAddImageDetailActivity : BaseGoodsMvpActivity(){

    override fun getLayoutResId() = R.layout.activity_goods_add_image_detail

    /**
     * Cached answer from the space check; while it is null, each add tap asks the server again.
     */
    var spaceResp: CommonAliOssSpaceResp? = null

    /**
     * Upper bound on total images; remote images already kept are subtracted from it before the
     * picker opens.
     */
    var maxSelectNum = 20
    var selectedId: Long? = null

    var adapter: GoodsAddDetailImagesAdapter = GoodsAddDetailImagesAdapter()

    private var mediaList: ArrayList<LocalMedia> = arrayListOf()
    var popup: QuickPopup? = null

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsAddImageDetailActivity(this)
    }

    companion object {
        const val TAG = "GoodsAddImageDetail"
    }

    private val relayAddLayout by lazy { findViewById<LinearLayout>(R.id.relay_add) }
    private val addTextView by lazy { findViewById<TextView>(R.id.add_tv) }
    private val recyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }
    private val headerBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    override fun initPreData(savedInstanceState: Bundle?) {
        // Copies the incoming images into the adapter's list in place, so the adapter sees them
        // without a new list being set.
        intent?.getParcelableArrayListExtra<LocalMedia>("SELECTCONTENTLIST")?.let { list ->
            val imgs = list.map { it.path }
            "imgs ==$imgs"
            selectedList().clear()
            selectedList().addAll(list)
        }
    }

    override fun initListeners() {
        headerBar?.rightIcon?.setOnClickListener {
            requestUploadCheck()
        }
        // The empty-state add area and the header's right icon start the same check-then-pick
        // flow.
        relayAddLayout.setOnClickListener {
            requestUploadCheck()
        }
        headerBar?.leftIcon?.setOnClickListener {
            finishWithSelection()
        }
    }

    /**
     * Shows the list and the right add icon when there are pictures; otherwise only the add area
     * is shown.
     */
    private fun setPicVisibility(isShowPic: Boolean) {
        recyclerView.setVisibleOrGone(isShowPic)
        relayAddLayout.setVisibleOrGone(!isShowPic)
        headerBar?.rightIcon?.setVisibleOrGone(isShowPic)
    }

    private fun requestUploadCheck() {
        if (spaceResp == null) {
            // Without a cached answer, the check is sent for the current company and the picker
            // opens later from onCommonAliOssSpaceRespResult. If no company id is cached, the tap
            // does nothing.
            AccountInfoCache.getAccountInfo()?.companyId?.let {
                presenter?.loadAliOssSpace(
                    "web/alioss-srv/v1/sts/CheckStoreSpace",
                    CommonAliOssSpaceReq(it.toLong())
                )
            }
        } else {
            checkSpaceAndPick()
        }
    }

    private fun checkSpaceAndPick() {
        // A missing or false allowUpload value counts as full and shows the dialog.
        if (spaceResp?.allowUpload == true) {
            requestStoragePermission()
        } else {
            showStorageFullDialog()
        }
    }

    private fun requestStoragePermission() {
        requestStoragePermission { granted ->
            openPictureSelector()
        }
    }

    /**
     * Only local images are passed back to the picker as pre-selected, because remote ones are
     * kept separately. For example, with 5 remote and 3 local images, the picker allows up to 20 -
     * 5 = 15 and starts with those 3 ticked.
     */
    private fun openPictureSelector() {
        val imgs1 = selectedList().map { it.path }
        "imgs2 ==$imgs1"
        val chooseHttpFiles = selectedList().filter { !it.path.isHttpUrl() }
        val alreadyHttps = selectedList().size - chooseHttpFiles.size
        // The request code must match the branch in onActivityResult.
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
            .withPermissionListeners()
            .setImageEngine(ImageEngineFactory.createImageEngine())
            .setSandboxFileEngine(PictureEngines.uriTransformEngine)
            .setMaxSelectNum(maxSelectNum - alreadyHttps)
            .setMinSelectNum(1)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .isPreviewImage(true)
            .isGif(false)
            .isOpenClickSound(false)
            .setSelectedData(chooseHttpFiles)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        var selList = selectedList()
        setPicVisibility(selList.isNotEmpty())
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager
        setupAdapterListeners()
        // Filled from selectedList(), which is the adapter's own data, so later in-place edits
        // plus notify calls keep the view in step.
        adapter.openLoadAnimation(1)
        adapter.setPreLoadNumber(1)
        recyclerView.adapter = adapter
        adapter.setNewData(selectedList())
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK -> {
                when (requestCode) {
                    PictureConfig.CHOOSE_REQUEST -> {
                        // When RESULT_OK comes back for CHOOSE_REQUEST, the picker's result is assumed to be
                        // an ArrayList.
                        val selectList = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
                        val imgs = selectList.map { it.path }
                        "imgs1 ==$imgs"

                        /** 保留已选择的网络图片，本地图片以本次选择结果为准 */
                        val chooseHttpFiles = selectedList().filter { it.path.isHttpUrl() }
                        selectedList().clear()
                        selectedList().addAll(chooseHttpFiles)
                        selectedList().addAll(selectList)

                        setPicVisibility(selectedList().isNotEmpty())
                        adapter.setNewData(selectedList())
                    }
                }
            }
        }
    }

    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {
        when (path) {
            "web/alioss-srv/v1/sts/CheckStoreSpace" -> {
                spaceResp = result
                checkSpaceAndPick()
            }
        }
    }

    private fun setupAdapterListeners() {
        adapter.mOnPicOperateClickListener = object : GoodsAddDetailImagesAdapter.OnPicOperateClickListener {
            // Swaps in the backing list, then animates the move. Rebinding every row from the
            // lower index through the higher one refreshes rows whose content depends on their
            // position. For example, moving 3 to 2 rebinds 2 rows starting at 2.
            override fun onMoveUp(oldPosition: Int, newPosition: Int) {
                Collections.swap(selectedList(), oldPosition, newPosition)
                adapter.notifyItemMoved(oldPosition, newPosition)
                adapter.notifyItemRangeChanged(
                    min(oldPosition, newPosition),
                    abs(oldPosition - newPosition) + 1
                )
            }

            override fun onDelete(position: Int) {
                // Removes from the backing list and redraws every row, since positions after it
                // shift.
                selectedList().removeAt(position)
                adapter.notifyDataSetChanged()
            }

            // Same swap-and-rebind as onMoveUp, for the downward direction.
            override fun onMoveDown(oldPosition: Int, newPosition: Int) {
                Collections.swap(selectedList(), oldPosition, newPosition)
                adapter.notifyItemMoved(oldPosition, newPosition)
                adapter.notifyItemRangeChanged(
                    min(oldPosition, newPosition),
                    abs(oldPosition - newPosition) + 1
                )
            }
        }
    }

    private fun showStorageFullDialog() {
        // The cancel button dismisses the dialog and opens the company usage screen keyed by the
        // cached company id; the confirm button only dismisses it.
        InputTipDialog.create(
            this@GoodsAddImageDetailActivity,
            "您的存储空间已达到上限\n不能再上传资源文件",
            callBack = object : InputTipDialog.InputTipListener {
                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                    AccountInfoCache.getAccountInfo()?.companyId?.let {
                        startActivity<CompanySystemUsetInfoActivity>("COMPANYINFOBEANId" to it.toLong())
                    }
                }

                override fun onConfirm(dailog: InputTipDialog, text: String?) {
                    dailog.dismiss()
                }
            }, confirmString = "知道了", cancelString = "查看使用情况"
        ).show()
    }

    /**
     * Returns the adapter's current list as the result with RESULT_OK. The back button and the
     * left header icon both end here, so changes are always handed back.
     */
    private fun finishWithSelection() {
        val selectList = selectedList()
        val intent = Intent()
        intent.putParcelableArrayListExtra("SELECTLIST", selectList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        finishWithSelection()
    }

    /**
     * Casts the adapter's data to ArrayList so it can be put into intents and edited in place;
     * every method relies on this being the same list the adapter shows.
     */
    private fun selectedList(): java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> = adapter.data as java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia>
}
