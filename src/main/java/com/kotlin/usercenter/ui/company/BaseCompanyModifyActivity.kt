/*
 * Provides a base edit screen for a company profile: the logo, a board image, up to maxImageCount
 * gallery images, the region, the industry, the address and a description. Pickers and sub-screens
 * return through onActivityResult. Their results change the media lists, imageBeans and
 * companyInfo. Industry and region data load the first time the user taps the field; later taps
 * reuse the cached picker models. Saving copies the form into companyInfo and starts
 * CompanyImageUploadService. The outcome comes back as a CompanyModifyEvent on the Bus and is
 * shown by onSaveEvent. Subclasses supply only the banner content, through initBannerView.
 */
package com.kotlin.usercenter.ui.company

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.goods.edit.Resource
import com.kotlin.base.data.protocol.user.DistrictBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryBean
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.base.data.protocol.user.OptionsPickerViewModel
import com.kotlin.base.data.protocol.user.Poi
import com.kotlin.base.ext.bindButtonEnabled
import com.kotlin.base.ext.loadImage
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.PictureCropEngine
import com.kotlin.base.utils.pictureselector.PictureEngines
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.ui.photobrower.PhotoBrowserActivity
import com.kotlin.business.utils.AccountManager
import com.kotlin.business.utils.FileNameUtils
import com.kotlin.usercenter.R
import com.kotlin.usercenter.adapter.CompanyImageAdapter
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.ui.company.base.BaseCompanyActivity
import com.kotlin.usercenter.ui.logininfo.regsister.CustomPickerDialogFragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.makeramen.roundedimageview.RoundedImageView
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import app.company.event.CompanyModifyEvent
import picker.OnOptionsSelectListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.startService
import java.util.Collections

/**
 * 企业档案基础编辑 Activity。
 * 管理图片选择、LOGO、看板图、地址、行业、地区、企业简介等核心业务逻辑。
 */
abstract class BaseCompanyModifyActivity : BaseCompanyActivity() {

    // ── 控件（lazy 初始化）──────────────────────────────────────────────
    protected val bannerContainer by lazy { findViewById<FrameLayout>(R.id.mBannerContainer) }
    protected val headerBar by lazy { findViewById<HeaderBar>(R.id.mHeaderBar) }
    protected val companyNameItemView by lazy { findViewById<CommonTextItemView>(R.id.companyName) }
    protected val areaItemView by lazy { findViewById<CommonTextItemView>(R.id.item_detail_eara) }
    protected val addressDetailView by lazy { findViewById<EditText>(R.id.adress_detail) }
    protected val industryItemView by lazy { findViewById<CommonTextItemView>(R.id.industry) }
    protected val companyAboutView by lazy { findViewById<EditText>(R.id.companyAbout) }
    protected val lengthView by lazy { findViewById<TextView>(R.id.length) }
    protected val recyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }
    protected val contentLayout by lazy { findViewById<ScrollInterceptScrollView>(R.id.content_layout) }
    protected val saveButton by lazy { findViewById<Button>(R.id.mButtonSave) }
    protected val logoItemView by lazy { findViewById<CommonTextItemView>(R.id.logoItem) }
    protected val leftTitleView by lazy { findViewById<TextView>(R.id.mFrameLayoutLeft) }
    protected val btnLayout by lazy { findViewById<RelativeLayout>(R.id.btn_layout) }
    protected val boardImage by lazy { findViewById<RoundedImageView>(R.id.imgCompanyBoard) }
    protected val llBoard by lazy { findViewById<LinearLayout>(R.id.ll_board) }
    protected val bottomLine by lazy { findViewById<View>(R.id.mBottomLine) }
    protected val contentView by lazy { findViewById<RelativeLayout>(R.id.content) }
    protected val frameContent by lazy { findViewById<FrameLayout>(R.id.frame_content) }

    // ── 业务状态 ──────────────────────────────────────────────────────
    protected var imageAdapter: CompanyImageAdapter? = null
    /**
     * Local images from the multi-select gallery. Each result with request code 188 replaces this
     * list as a whole. removeDeletedImages casts it to ArrayList so it can remove entries in
     * place.
     */
    var selectedMedia: List<LocalMedia> = arrayListOf()
    /**
     * Holds the single cropped logo pick. On save, only the cutPath of its first entry is sent.
     */
    var logoMedia: List<LocalMedia> = arrayListOf()
    /**
     * Holds at most one entry after a board result, because the board branch clears it before
     * adding.
     */
    val boardMedia: MutableList<LocalMedia> = mutableListOf()
    /**
     * Path of the current board image, passed back to CompanyBoardActivity so it can show the
     * existing choice.
     */
    var imagePaths: MutableList<String> = mutableListOf()
    /**
     * The combined list shown by the adapter and sent to the upload service. Remote images come
     * first, then local picks, unless a drag has reordered them.
     */
    var imageBeans: ArrayList<ImageBean> = arrayListOf()
    var industryPicker: OptionsPickerViewModel<IndustryBean>? = null
    var districtPicker: OptionsPickerViewModel<DistrictBean>? = null
    /**
     * Written on the main thread by the pickers and the save click, and read by the upload service
     * extras.
     */
    @Volatile
    protected var companyInfo = CompanyInfoBean()
    var authorizationElements: AuthorizationElements? = null
    /**
     * Guards subscribeSaveEvent so the Bus subscription is made at most once per instance.
     */
    @Volatile
    var subscribed = false
    protected var recordId: Long? = null
    protected var maxImageCount = 9
    var addressRequestCode = 100
    val photoBrowserRequestCode = 200
    val boardRequestCode = 300

    /** 企业图片资源列表（含已删除标记），首次读取时由企业信息中的图片地址生成 */
    var imageResources: List<Resource>? = null
        get() {
            // The list is built only while it is still null and companyInfo has images. With no
            // images it stays null and is tried again on the next read. Once built, it is not
            // rebuilt when companyInfo.images changes later.
            if (field == null && !companyInfo.images.isNullOrEmpty()) {
                field = companyInfo.images?.map { Resource(url = it) }
            }
            // Entries here are not removed on deletion; removeDeletedImages only sets isDelete, so
            // a URL keeps its place and is skipped by later counts.
            return field
        }

    // ── 子类实现：初始化横幅容器 ─────────────────────────────────────────
    abstract fun initBannerView(mBannerContainer: FrameLayout)

    override fun getTitleBar(): View? = headerBar

    override fun getLayoutResId(): Int = R.layout.activity_store_base_modify

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribes after super.onCreate, so save results can be received for the whole life of
        // the activity until onDestroy removes them.
        subscribeSaveEvent()
    }

    override fun initListeners() {
        companyAboutView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Updates the counter on every edit, for example "37/1000" after 37 characters. The
            // LengthFilter below keeps the count from passing 1000.
            override fun afterTextChanged(s: Editable?) {
                s?.let { lengthView.text = "${it.length}/1000" }
            }
        })
        companyAboutView.filters = arrayOf(InputFilter.LengthFilter(1000))
        // 行业选择
        industryItemView.setOnClickListener {
            // The first tap only requests data; onIndustryInfo builds the picker and opens it. If
            // that data comes back incomplete, industryPicker stays null and the next tap requests
            // again.
            if (industryPicker == null) {
                presenter.loadIndustries("web/config-srv/v0/industry/list")
            } else {
                showIndustryPicker()
            }
        }
        // 地区选择
        areaItemView.setOnClickListener {
            // Same lazy pattern as the industry field. onDistrictInfo caches districtPicker and
            // opens the dialog.
            if (districtPicker == null) {
                presenter.loadDistricts("web/config-srv/v0/district/list")
            } else {
                showDistrictPicker()
            }
        }
        // 保存
        saveButton.setOnClickListener {
            // A null authorizationElements is passed as is. This happens when loading failed,
            // because onCommonInterceptorHandleError clears it. How that case is treated is left
            // to checkAuthorization.
            if (!checkAuthorization(authorizationElements, AuthorizationPages.StorePage.Elements.save)) {
                showContextToast("您没有“帐号管理”权限\n无法进行相关操作")
                return@setOnClickListener
            }
            // fillCompanyInfo returns true in every case, so this branch always runs once the
            // permission check passes.
            if (fillCompanyInfo()) {
                val boardImages = ArrayList<String?>()
                var logoImage: String? = null
                if (logoMedia.isNotEmpty()) {
                    // Only the cropped path is sent. An uncropped pick gives whatever cutPath
                    // holds.
                    logoImage = logoMedia[0].cutPath
                }
                if (boardMedia.isNotEmpty()) {
                    boardImages.add(boardMedia[0].cutPath)
                }
                showLoading(true, false, "initListener")
                // Hides the loading indicator after 4000 ms even if no CompanyModifyEvent has
                // arrived. onSaveEvent also hides it when the event comes first.
                postDelayedTask(4000L) {
                    hideLoading()
                }
                // Read at save time, so any text typed after a location result replaces the
                // address that result set.
                companyInfo.address = addressDetailView.text?.toString()
                // Hands off the image list, the filled companyInfo, the logo path and a list
                // holding at most one board path. The result is expected back as a
                // CompanyModifyEvent handled in onSaveEvent.
                startService<CompanyImageUploadService>(
                    "SELECTLIST" to imageBeans,
                    "COMPANY" to companyInfo,
                    "LOGO" to logoImage,
                    "BOARD" to boardImages
                )
            }
        }
        // 地址重定位
        val locationIcon = areaItemView.getImageMore()
        // Opens the location route with addressRequestCode. The chosen Poi is read back in
        // onActivityResult under the extra "ADRESS_SELECT".
        locationIcon?.setOnClickListener {
            ARouter.getInstance().build("/main/home/localtion")
                .navigation(this@BaseCompanyModifyActivity, addressRequestCode)
        }
        // 提交按钮状态联动
        saveButton.bindButtonEnabled(companyNameItemView.rightEditView) { isFormValid() }
        saveButton.bindButtonEnabled(areaItemView.rightEditView) { isFormValid() }
        saveButton.bindButtonEnabled(industryItemView.rightEditView) { isFormValid() }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // Runs before the banner and the listeners, so imageAdapter exists before any activity
        // result can call setImages on it.
        initImageAdapter()
        initBannerView(bannerContainer)
        logoItemView.getImageMore()?.setOnClickListener {
            requestStoragePermission { granted ->
                if (granted) {
                    // Opens a single-select gallery with crop enabled. It passes logoMedia as the
                    // current selection and returns with request code 299, which onActivityResult
                    // turns into the new logoMedia.
                    PictureSelector.create(this)
                        .openGallery(SelectMimeType.ofImage())
                        .withPermissionListeners()
                        .setImageEngine(ImageEngineFactory.createImageEngine())
                        .setSandboxFileEngine(PictureEngines.uriTransformEngine)
                        .setCropEngine(
                            PictureCropEngine()
                                .setHideBottomControls(false)
                        )
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .isPreviewImage(true)
                        .isDisplayCamera(false)
                        .isGif(false)
                        .isOpenClickSound(false)
                        .setSelectedData(logoMedia)
                        .forResult(299)
                } else {
                    showContextToast(Permission.logoPickDeniedTip)
                }
            }
        }
        llBoard.setClickAction {
            // Sends the current board path and media so the board screen opens on the existing
            // choice. The reply is handled in the boardRequestCode branch.
            startActivityForResult<CompanyBoardActivity>(
                boardRequestCode,
                CompanyBoardActivity.keys.boardListKey to imagePaths,
                CompanyBoardActivity.keys.boardSelectKey to boardMedia
            )
        }
        // 获取授权元素
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.StorePage.pageName)
    }

    // ── 事件处理 ──────────────────────────────────────────────────────
    private fun onSaveEvent(event: CompanyModifyEvent) {
        // Ends the loading state started by the save click, whichever outcome arrives.
        hideLoading()
        if (event.success) {
            // Refreshes account data only after a successful save.
            AccountManager.refreshAccountInfo()
            showContextToast("保存成功")
        } else {
            // Shows the server error text when there is one, and falls back to a generic failure
            // message when it is null or empty.
            val text = event.errorText
            if (!text.isNullOrEmpty()) {
                showContextToast(text.toString())
            } else {
                showContextToast("保存失败")
            }
        }
    }

    // ── 图片适配器初始化 ───────────────────────────────────────────────
    private fun initImageAdapter() {
        // Uses a three-column grid. Long-press drag is wired to dragCallback, which reorders
        // imageBeans.
        val gridLayoutManager = FullyGridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.setLongPressDragEnabled(true)
        recyclerView.setOnItemMoveListener(dragCallback)
        recyclerView.setOnItemStateChangedListener(itemStateListener)
        imageAdapter = CompanyImageAdapter(this, object : CompanyImageAdapter.OnAddPicClickListener {
            override fun onAddPicClick() {
                requestStoragePermission { granted ->
                    if (granted) {
                        // Multi-select gallery. The max count is maxImageCount minus the remote
                        // images not yet deleted. Already chosen local images are passed in as
                        // selectedMedia, so the result with code 188 replaces the whole local
                        // selection.
                        PictureSelector.create(this@BaseCompanyModifyActivity)
                            .openGallery(SelectMimeType.ofImage())
                            .withPermissionListeners()
                            .setImageEngine(ImageEngineFactory.createImageEngine())
                            .setSandboxFileEngine(PictureEngines.uriTransformEngine)
                            .setMaxSelectNum(getRemainingSelectCount())
                            .setMinSelectNum(1)
                            .setSelectionMode(SelectModeConfig.MULTIPLE)
                            .isPreviewImage(true)
                            .isGif(false)
                            .isOpenClickSound(false)
                            .setSelectedData(selectedMedia)
                            .forResult(188)
                    } else {
                        showContextToast(Permission.imagePickDeniedTip)
                    }
                }
            }

            override fun onImageRemove(imageBean: ImageBean) {
                // Removes the bean from the shared list first. removeDeletedImages then clears its
                // local source or marks its remote source deleted, and refreshes the adapter.
                imageBeans.remove(imageBean)
                removeDeletedImages(arrayListOf(imageBean))
            }
        }).apply { setImages(imageBeans) }
        imageAdapter?.setMaxCount(maxImageCount)
        recyclerView.setAdapter(imageAdapter)
        imageAdapter?.setOnItemClickListener(object : CompanyImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                openPhotoBrowser(position)
            }
        })
    }

    private fun openPhotoBrowser(position: Int) {
        // Passes imageBeans with the tapped position. The browser returns the kept list under
        // "img_data" and the removed beans under "delete_img".
        startActivityForResult<PhotoBrowserActivity>(
            photoBrowserRequestCode,
            "position" to position,
            "data" to imageBeans,
            "canSetDefault" to false
        )
    }

    private fun removeDeletedImages(deleteImgs: ArrayList<ImageBean>) {
        // A local bean is matched to selectedMedia by file path. A remote bean is matched to
        // imageResources by URL and only flagged, so getRemainingSelectCount and rebuildImageBeans
        // skip it from then on.
        deleteImgs.forEach { bean ->
            bean.local?.let { local ->
                selectedMedia.firstOrNull { local.path == it.path }?.let { media ->
                    (selectedMedia as ArrayList<LocalMedia>).remove(media)
                }
            }
            bean.url?.let { url ->
                imageResources?.firstOrNull { url == it.url }?.isDelete = true
            }
        }
        imageAdapter?.setImages(imageBeans)
        imageAdapter?.notifyDataSetChanged()
    }

    /** 剩余可选图片数量（最大数量减去未删除的企业图片） */
    fun getRemainingSelectCount(): Int {
        // Counts only remote resources, not local picks. For example, with 9 as the maximum and 4
        // resources of which 1 is flagged deleted, this returns 9 - 3 = 6.
        val count = imageResources?.count { it.isDelete != true } ?: 0
        return maxImageCount - count
    }

    /** 重建图片列表 */
    fun rebuildImageBeans() {
        // Rebuilt from scratch, so any drag order in imageBeans is lost. Remote images come first,
        // with their ossKey taken from the URL's file name. Local images follow, with a key built
        // from their usable path, or from an empty string when there is none.
        imageBeans.clear()
        imageResources?.filter { it.isDelete != true }?.forEach {
            imageBeans.add(ImageBean(url = it.url, ossKey = FileUtils.getNameFromUrl(it.url)))
        }
        selectedMedia.forEach { media ->
            val key = FileNameUtils.buildOssKey(MediaPathHelper.getAvailableMediaPath(media) ?: "")
            imageBeans.add(ImageBean(ossKey = key, local = media))
        }
    }

    fun hasCompanyId(): Boolean {
        // True only when companyId is neither null nor empty.
        return !TextUtils.isEmpty(companyInfo.companyId ?: "")
    }

    // ── 行业选择器 ─────────────────────────────────────────────────────
    private fun showIndustryPicker() {
        CustomPickerDialogFragment.create<IndustryBean>()
            .withListener(object : OnOptionsSelectListener<IndustryBean> {
                override fun onOptionsSelect(
                    options1: Int, item1: IndustryBean?,
                    options2: Int, item2: IndustryBean?,
                    options3: Int, item3: IndustryBean?
                ) {
                    // Stores only the second-level item's code and text. The first-level choice is
                    // not written to companyInfo.
                    companyInfo.industryCode = item2?.industryCode?.toLong()
                    industryItemView.setRightText(item2?.wheelText)
                }
            })
            .withOptionsBean(industryPicker)
            .withTitle("所属行业")
            .show(supportFragmentManager, "CityPickerDialogFragment")
    }

    // ── 地区选择器 ─────────────────────────────────────────────────────
    private fun showDistrictPicker() {
        CustomPickerDialogFragment.create<DistrictBean>()
            .withListener(object : OnOptionsSelectListener<DistrictBean> {
                override fun onOptionsSelect(
                    options1: Int, item1: DistrictBean?,
                    options2: Int, item2: DistrictBean?,
                    options3: Int, item3: DistrictBean?
                ) {
                    // Uses the deepest level that was chosen. For example, with no third-level
                    // item, the second-level code is used and the label ends with a trailing
                    // space.
                    companyInfo.areaCode = (item3 ?: item2 ?: item1)?.areaCode?.toLong()
                    areaItemView.setRightText(
                        "${item1?.wheelText ?: ""} ${item2?.wheelText ?: ""} ${item3?.wheelText ?: ""}"
                    )
                }
            })
            .withOptionsBean(districtPicker)
            .show(supportFragmentManager, "CityPickerDialogFragment")
    }

    private val dragCallback = object : OnItemMoveListener {
        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
            srcHolder.adapterPosition
        }

        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            // Refuses a swap between items of different view types, so only cells of the same kind
            // trade places.
            if (srcHolder.itemViewType != targetHolder.itemViewType) return false
            val srcpos = srcHolder.adapterPosition
            val targetpos = targetHolder.adapterPosition
            // The swap changes imageBeans itself, so the new order is what gets sent on save.
            Collections.swap(imageBeans, srcpos, targetpos)
            imageAdapter?.notifyItemMoved(srcpos, targetpos)
            // Rebinds every cell after the move, so views that depend on position are refreshed,
            // not just the two that moved.
            imageAdapter?.notifyItemRangeChanged(0, imageBeans.size)
            return true
        }
    }

    // actionState：0 为空闲，2 为拖拽
    private val itemStateListener = OnItemStateChangedListener { holder, actionState ->
        if (actionState == 0) {
            // The idle state and the drag state both set a white background.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        } else if (actionState == 2) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }
    }

    // ── 表单数据填充 ───────────────────────────────────────────────────
    private fun fillCompanyInfo(): Boolean {
        // Copies only the name and the description here. Region, industry and location were
        // already written into companyInfo by their pickers, and the address is set in the save
        // click.
        companyInfo.companyName = companyNameItemView.getRightValueText()
        companyInfo.about = companyAboutView.getText()?.toString()
        return true
    }

    /** 企业名称、地区、行业均已填写时才可保存 */
    fun isFormValid(): Boolean {
        // The length check repeats the emptiness test. In effect, name, region and industry text
        // must all be non-empty.
        return !companyNameItemView.getRightValueText().isNullOrEmpty()
            && companyNameItemView.getRightValueText()?.length ?: 0 >= 1
            && !areaItemView.getRightValueText().isNullOrEmpty()
            && !industryItemView.getRightValueText().isNullOrEmpty()
    }

    // ── onActivityResult ───────────────────────────────────────────────
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so every branch below runs only on RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                299 -> {
                    // Replaces the logo choice. The next line reads its first entry without
                    // checking, so a returned list is expected to hold one item.
                    logoMedia = PictureSelector.obtainSelectorList(data)
                    logoItemView.getImageMore()?.loadImage(logoMedia[0].cutPath)
                }
                188 -> {
                    // After replacing the local picks, the list is rebuilt so the remaining remote
                    // images come first, then the new selection.
                    selectedMedia = PictureSelector.obtainSelectorList(data)
                    rebuildImageBeans()
                    imageAdapter?.setImages(imageBeans)
                    imageAdapter?.notifyDataSetChanged()
                }
                addressRequestCode -> {
                    val poi = data?.getSerializableExtra("ADRESS_SELECT") as? Poi
                    poi?.let {
                        // A location result overwrites the address, coordinates and area code
                        // together. Its adcode replaces any code picked earlier from the region
                        // picker.
                        companyInfo.address = it.address
                        companyInfo.lat = it.location?.lat
                        companyInfo.lng = it.location?.lng
                        companyInfo.areaCode = it.ad_info?.adcode?.toLong()
                        var area: String? = null
                        var detail: String? = null
                        // Builds a display label and a prefix from the province, city and
                        // district. For example, the parts "P", "C" and "D" with the address "PCD
                        // Road 5" give the label "P  C  D" and the prefix "PCD". Removing the
                        // prefix leaves " Road 5" as the detail text.
                        if (it.ad_info?.province?.isNotEmpty() == true) {
                            area = it.ad_info?.province
                            detail = it.ad_info?.province
                        }
                        if (it.ad_info?.city?.isNotEmpty() == true) {
                            area = "$area  ${it.ad_info?.city}"
                            detail = detail + it.ad_info?.city
                        }
                        if (it.ad_info?.district?.isNotEmpty() == true) {
                            area = "$area  ${it.ad_info?.district}"
                            detail = detail + it.ad_info?.district
                        }
                        if (!detail.isNullOrEmpty()) {
                            detail = it.address?.replace(detail, "")
                        }
                        areaItemView.setRightText(area)
                        addressDetailView.setText(detail)
                    }
                }
                photoBrowserRequestCode -> {
                    // Takes the browser's list as the new imageBeans. When the extra is missing,
                    // this falls back to an empty list.
                    imageBeans = data?.getSerializableExtra("img_data") as? ArrayList<ImageBean> ?: arrayListOf()
                    val deleteImgs = data?.getSerializableExtra("delete_img") as? ArrayList<ImageBean> ?: arrayListOf()
                    removeDeletedImages(deleteImgs)
                }
                boardRequestCode -> {
                    // The returned board media is read under boardListKey, which is the same key
                    // used to send imagePaths.
                    val board = data?.getParcelableExtra<LocalMedia>(CompanyBoardActivity.keys.boardListKey)
                    // Clears both lists before reading the result. A null board leaves them empty
                    // and keeps the image shown before.
                    imagePaths.clear()
                    boardMedia.clear()
                    if (board != null) {
                        val path = board.cutPath
                        boardMedia.add(board)
                        if (!path.isNullOrEmpty()) {
                            imagePaths.add(path)
                            // Shows the cropped board image with the default drawable as
                            // placeholder. A board with no cutPath shows only the default
                            // drawable.
                            boardImage.loadImageWithOptions(path, R.drawable.dz_bg_default, true)
                        } else {
                            boardImage.setImageResource(R.drawable.dz_bg_default)
                        }
                    }
                }
            }
        }
    }

    // ── 授权元素回调 ───────────────────────────────────────────────────
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        // Takes the result only for the authorization path requested in initPreViews.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = result
        }
    }

    // ── 创建企业回调 ───────────────────────────────────────────────────
    override fun onCommonCompanyResult(path: String, result: CommonCompayResp) {
        // Closes the screen only when the create call returns a companyId. Any other result leaves
        // the screen open.
        if (path == "web/ucenter-srv/v0/company/create" && result.companyId != null) {
            showContextToast("创建成功")
            finish()
        }
    }

    // ── 行业/地区数据回调 ──────────────────────────────────────────────
    override fun onIndustryInfo(path: String, result: IndustryInfo) {
        // Shows nothing when either level is missing, and industryPicker stays null.
        if (result.first != null && result.second != null) {
            // Builds the picker model off the main thread. The launched block waits for it and
            // then opens the dialog, so the picker is shown only once the model exists.
            val mDeferred = async(Dispatchers.IO) {
                industryPicker = createIndustryOptions(result)
            }
            launch {
                mDeferred.await()
                showIndustryPicker()
            }
        }
    }

    override fun onDistrictInfo(path: String, result: DistrictBeanInfo) {
        // All three levels must be present before a district picker is built and shown.
        if (result.first != null && result.second != null && result.three != null) {
            val mDeferred = async(Dispatchers.IO) {
                districtPicker = createDistrictOptions(result)
            }
            launch {
                mDeferred.await()
                showDistrictPicker()
            }
        }
    }

    private fun createIndustryOptions(result: IndustryInfo): OptionsPickerViewModel<IndustryBean> {
        return OptionsPickerViewModel(
            result.first,
            HashMap<String, List<IndustryBean>>().apply {
                // The double-bang assertion holds because onIndustryInfo checks second for null
                // first. Keys whose list is null are left out.
                result.second!!.forEach { (key, value) ->
                    if (value?.list != null) put(key, value.list!!)
                }
            },
            HashMap(),
            "所属行业",
            2
        )
    }

    /**
     * Builds a three-level model. Each level map keeps only the keys whose list is non-null.
     */
    private fun createDistrictOptions(result: DistrictBeanInfo): OptionsPickerViewModel<DistrictBean> {
        return OptionsPickerViewModel(
            result.first,
            HashMap<String, List<DistrictBean>>().apply {
                result.second!!.forEach { (key, value) ->
                    if (value?.list != null) put(key, value.list!!)
                }
            },
            if (result.three != null) {
                HashMap<String, List<DistrictBean>>().apply {
                    result.three!!.forEach { (key, value) ->
                        if (value?.list != null) put(key, value.list!!)
                    }
                }
            } else {
                // Only reachable if three becomes null after onDistrictInfo checked it.
                null
            },
            "所属地区",
            3
        )
    }

    // ── RxBus 保存事件订阅 ─────────────────────────────────────────────
    private fun subscribeSaveEvent() {
        if (subscribed) return
        subscribed = true
        // The subscription is registered against this activity, so onDestroy can remove it through
        // Bus.removeSubscriptions.
        val disposable = Bus.bus.ofType(CompanyModifyEvent::class.java)
            .subscribe { onSaveEvent(it) }
        disposable.addToBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every Bus subscription added with addToBus(this), so a save result cannot reach
        // a destroyed screen.
        Bus.removeSubscriptions(this)
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        // An error on the authorization request clears the cached elements and is consumed here by
        // returning true. Errors on other paths go to the parent handler.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = null
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }
}
