/*
 * Lets the user write a note of up to 1000 characters, pick one tag of the Interaction type and
 * attach up to nine gallery images, then saves a follow log for the id passed in the intent. With
 * no images the note is saved directly through the presenter. With images it first fetches an
 * upload token, then hands the image list, the save request and the token config to
 * TracketImageUploadService, and closes once a TracketImageCompleteEvent arrives on the bus.
 * selectedMedia (gallery picks) and resourceList (remote images, filtered by isDelete) are merged
 * into imageList, which the grid adapter shows and drag reorders. The loading dialog is closed by
 * the completion event, a 20-second timeout, an interceptor error on the token or save path, or
 * onDestroy.
 */
package com.kotlin.marketing.ui.client.tracker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.goods.edit.Resource
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.tag.TagReqBean
import com.kotlin.base.data.protocol.tag.TagType
import com.kotlin.base.data.protocol.upload.UploadResultType
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.PictureEngines
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.base.widgets.AutoLineFeedLinearSelectLayout
import com.kotlin.base.widgets.ProgressLoadingDialog
import com.kotlin.base.widgets.SelectTagView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.ui.photobrower.PhotoBrowserActivity
import com.kotlin.business.utils.FileNameUtils
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.client.CommonClientRep
import com.kotlin.marketing.data.protocol.client.FollowLogSaveReq
import com.kotlin.marketing.data.protocol.client.TracketImageCompleteEvent
import com.kotlin.marketing.injection.component.MarketingComponent
import com.kotlin.marketing.ui.base.BasePromotionMvpActivity
import com.kotlin.usercenter.adapter.CompanyImageAdapter
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import app.constants.RequestKeys
import java.util.Collections
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals
import razerdp.widget.QuickPopup

class TracketLogSubmitActivity : BasePromotionMvpActivity() {

    private val recyclerView: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }
    private val lengthView: TextView by lazy { findViewById<TextView>(R.id.length) }
    private val editView: EditText by lazy { findViewById<EditText>(R.id.edit) }
    private val containerLayout: AutoLineFeedLinearSelectLayout by lazy { findViewById<AutoLineFeedLinearSelectLayout>(R.id.mContanier) }
    private val headerBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.mHeaderBar) }
    /**
     * Created in initRecyclerView and handed imageList; it must get setImages again whenever
     * imageList is replaced by a new list.
     */
    protected var adapter: CompanyImageAdapter? = null
    /**
     * Remote images already attached. Entries with isDelete set are skipped by loadExistingImages
     * and countRemainingImages, and removeDeletedImages sets that flag by matching url.
     */
    var resourceList: List<Resource>? = null
    var popup: QuickPopup? = null
    var uploadLoadingDialog: ProgressLoadingDialog? = null

    /**
     * Guards subscribeImageEvents so the bus subscription is made at most once per instance, even
     * if initListeners runs again.
     */
    @Volatile
    var subscribed = false

    companion object {
        var tagTypeName = "Interaction"
    }

    /**
     * Current gallery selection. It is fed back to the picker through setSelectedData so earlier
     * picks show as selected, and it is replaced wholesale on a CHOOSE_REQUEST result.
     */
    var selectedMedia: ArrayList<LocalMedia> = arrayListOf()
    var mediaList: List<LocalMedia> = arrayListOf()

    /**
     * Rebuilt by loadExistingImages with remote images first and local picks after; drag can
     * reorder it until the next rebuild.
     */
    var imageList: ArrayList<ImageBean> = arrayListOf()//选择的图片结果
    /**
     * Caps both the picker's selection count and the adapter's number of cells.
     */
    protected var maxImageCount = 9

    /**
     * Stays -1 when the intent lacks the RequestKeys.clientId extra.
     */
    var logId: Long = -1
    val photoBrowserRequestCode = 200

    /**
     * An empty note stops here with a toast. Without images the log is saved at once. Otherwise a
     * dialog opens, a 20000 ms timeout is armed, and a token is requested, with
     * onUploadTokenResult taking over.
     */
    private fun onSubmitClick(v: View) {
        if (editView.text?.toString().isNullOrEmpty()) {
            showContextToast("备注不能为空")
            return
        }
        if (imageList.isNullOrEmpty()) {
            submitFollowLog()
        } else {
            uploadLoadingDialog = showLodingProgress("正在开启后台上传")
            // The timeout only closes the dialog; the token request and any upload keep running.
            postDelayedTask(20000, timeoutCallback)
            presenter.loadUploadToken("web/alioss-srv/v2/sts/AssumeRole", UploadResultType.getVisitingRecordImage())
        }
    }

    /**
     * The config must be stored first, because startUploadService reads uploadTokenConfig.
     */
    override fun onUploadTokenResult(path: String, result: UploadTokenResult) {
        updateUploadTokenConfig(result)
        startUploadService()
    }

    private fun startUploadService() {
        val uploadImages = arrayListOf<ImageBean>()
        imageList?.forEach {
            if (it.local != null) {
                uploadImages.add(it)
            }
        }
        val uploadConfig = uploadTokenConfig
        // Uses the same result type that the token was requested with in onSubmitClick.
        uploadConfig.mUploadResultType = UploadResultType.getVisitingRecordImage()

        // The request carries null for images; the service receives the whole imageList separately
        // under RequestKeys.selectList.
        val pairs = arrayOf<Pair<String, Any?>>(
            RequestKeys.selectList to imageList,
            RequestKeys.followLogSaveReq to FollowLogSaveReq(logId, null, editView.text?.toString(), getTagIds()),
            "UploadTokenConfig" to uploadConfig
        )
        // Builds an intent with these pairs as extras and starts the service, so the upload goes
        // on outside this screen.
        AnkoInternals.internalStartService(this, TracketImageUploadService::class.java, pairs)
    }

    var timeoutCallback: () -> Unit = {
        uploadLoadingDialog?.dismissQuietly()
    }

    /**
     * Replaces every tag view. bindTagView measures each view so that measuredWidth is ready for
     * the layout params. addViewInLayout skips a layout pass per child, and the single
     * requestLayout at the end lays them all out.
     */
    override fun onTagsLoaded(path: String, result: List<TagBean>) {
        containerLayout.removeAllViews()
        result.forEachIndexed { index, item ->
            item?.let {
                val closeHotLabelView = createTagView(it, index)
                bindTagView(closeHotLabelView, it)
                // Width comes from the measured text plus padding; height is fixed at 32dp.
                val layoutParams = ViewGroup.LayoutParams(closeHotLabelView.measuredWidth, DisplayUtils.getDimensionResPixels(R.dimen.dp_32))
                containerLayout.addViewInLayout(closeHotLabelView, index, layoutParams, true)
            }
        }
        containerLayout.requestLayout()
    }

    /**
     * Long-press drag reorders imageList itself, so the submit order follows the grid. Items of
     * different view types never swap.
     */
    private val moveListener = object : OnItemMoveListener {
        override fun onItemMove(srcViewHolder: RecyclerView.ViewHolder, targetViewHolder: RecyclerView.ViewHolder): Boolean {
            if (srcViewHolder.itemViewType != targetViewHolder.itemViewType) {
                return false
            }
            val fromPosition = srcViewHolder.adapterPosition
            val toPosition = targetViewHolder.adapterPosition
            // Each call swaps two neighbours. Dragging position 1 onto 2 turns [A,B,C] into
            // [A,C,B].
            Collections.swap(imageList, fromPosition, toPosition)
            adapter?.notifyItemMoved(fromPosition, toPosition)
            // Rebinds every position so that cells show their new indices after the move.
            adapter?.notifyItemRangeChanged(0, imageList.size)
            return true
        }

        override fun onItemDismiss(srcViewHolder: RecyclerView.ViewHolder) {
            srcViewHolder.adapterPosition
        }
    }

    private val stateChangedListener = OnItemStateChangedListener { viewHolder, actionState ->
        onItemStateChanged(viewHolder, actionState)
    }

    /**
     * Both drag start and drag end set the same white background.
     */
    private fun onItemStateChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
        when (actionState) {
            OnItemStateChangedListener.ACTION_STATE_IDLE ->
                // 拖拽结束。
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(this@TracketLogSubmitActivity, com.kotlin.usercenter.R.color.white))

            OnItemStateChangedListener.ACTION_STATE_DRAG ->
                // 拖拽开始。
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(this@TracketLogSubmitActivity, com.kotlin.usercenter.R.color.white))
        }
    }

    override fun getTitleBar() = headerBar

    override fun getLayoutResId() = R.layout.activity_tracket_log_submit

    override fun bindComponent(mComponent: MarketingComponent?) {
        mComponent?.injectTracketLogSubmitActivity(this)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.let {
            logId = it.getLongExtra(RequestKeys.clientId, -1)
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        initRecyclerView()
    }

    /**
     * Subscribes to upload results before the submit button is wired, so a started upload always
     * has a listener.
     */
    override fun initListeners() {
        initEditText()
        subscribeImageEvents()
        headerBar.rightTextView?.setOnClickListener {
            onSubmitClick(it)
        }
    }

    /**
     * Requests tags of the Interaction type; the list arrives in onTagsLoaded.
     */
    override fun initDataAfterViews() {
        val type = TagType.Interaction.type
        val req = TagReqBean(type, null, 0, 100)
        presenter.loadTags("web/tag-srv/v0/tag/tag", req)
    }

    /**
     * Closes only on a true result; anything else leaves the screen open for another try.
     */
    override fun onCommonClientResult(path: String, result: CommonClientRep) {
        if (result.result == true) {
            finish()
        }
    }

    /**
     * Wraps the layout's selected id, as a string, in a one-element list.
     */
    private fun getTagIds(): List<String> = listOf(containerLayout.getSelectId().toString())

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so measuredWidth becomes the natural width of the
     * name plus 16dp padding on each side.
     */
    private fun bindTagView(view: SelectTagView, bean: TagBean) {
        view.setTagName("${bean.tagName}")
        val padding = DisplayUtils.getDimensionResPixels(R.dimen.dp_16)
        view.setTagNamePadding(padding, 0, padding, 0)
        view.measure(0, 0)
    }

    /**
     * The view's tag holds tagId for selection lookup. The first tag is selected at creation.
     */
    private fun createTagView(bean: TagBean, index: Int): SelectTagView {
        val view = SelectTagView(this)
        view.atLeastSelectOne = true
        view.tag = bean.tagId
        if (index == 0) {
            view.setCurrentSelect(true)
        }
        return view
    }

    // 添加
    private fun onPermissionResult(grant: Boolean) {
        openGallery()
        dismissPopup()
    }

    /**
     * images defaults to null for the no-image path. The save runs in a coroutine, and its result
     * comes back through onCommonClientResult.
     */
    private fun submitFollowLog(image: List<String>? = null) {
        launch {
            val req = FollowLogSaveReq(logId, image, editView.text?.toString(), getTagIds())
            presenter?.saveFollowLog("web/promotion-srv/v0/client/saveFollowLog", req)
        }
    }

    private fun subscribeImageEvents() {
        if (subscribed) {
            return
        }
        subscribed = true
        // The subscription is registered under this activity, and onDestroy removes it with
        // Bus.removeSubscriptions.
        Bus.bus.ofType(TracketImageCompleteEvent::class.java)
            .subscribe { onImageCompleteEvent(it) }
            .addToBus(this)
    }

    /**
     * Success shows a toast and closes the screen. Failure shows errorText, or a generic message
     * if it is empty, and keeps the note and images so the user can submit again.
     */
    private fun onImageCompleteEvent(event: TracketImageCompleteEvent) {
        uploadLoadingDialog?.dismissQuietly()
        if (event.success) {
            showContextToast("保存成功")
            finish()
        } else {
            val message = event.errorText
            if (!message.isNullOrEmpty()) {
                showContextToast(message.toString())
            } else {
                showContextToast("保存失败")
            }
        }
    }

    /**
     * Three-column vertical grid with long-press drag.
     */
    private fun initRecyclerView() {
        val gridLayoutManager = FullyGridLayoutManager(
            this@TracketLogSubmitActivity,
            3,
            GridLayoutManager.VERTICAL,
            false
        )
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.setLongPressDragEnabled(true) // 长按拖拽。
        recyclerView.setOnItemMoveListener(moveListener) // 监听拖拽，更新UI。
        recyclerView.setOnItemStateChangedListener(stateChangedListener)// 监听Item的状态改变。
        // Removing a cell drops it from imageList, then removeDeletedImages updates selectedMedia
        // or resourceList so that a later rebuild does not bring it back.
        adapter = CompanyImageAdapter(this, object : CompanyImageAdapter.OnAddPicClickListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onImageRemove(imageBean: ImageBean) {
                imageList.remove(imageBean)
                removeDeletedImages(arrayListOf(imageBean))
            }

            override fun onAddPicClick() {
                requestGalleryPermission()
            }
        })
        adapter?.setImages(imageList)
        adapter?.setMaxCount(maxImageCount)
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener(object : CompanyImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                openPhotoBrowser(position)
            }
        })
    }

    /**
     * Opens the browser at the tapped position with the full list and default-setting turned off;
     * onActivityResult handles the result under photoBrowserRequestCode.
     */
    private fun openPhotoBrowser(position: Int) {
        val pairs = arrayOf<Pair<String, Any?>>(
                "position" to position,
                "data" to imageList,
                "canSetDefault" to false
        )
        AnkoInternals.internalStartActivityForResult(this, PhotoBrowserActivity::class.java, photoBrowserRequestCode, pairs)
    }

    /**
     * For a local image, the matching picker entry is found by path and removed; when nothing
     * matches, indexOf(null) yields -1 and nothing is removed. For a remote image, the resource
     * with the same url is flagged isDelete. The adapter is then given imageList again and fully
     * refreshed.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun removeDeletedImages(delete_imgs: ArrayList<ImageBean>) {
        for (deleteImage in delete_imgs) {
            val selectIndex = when {
                        deleteImage.local != null -> {
                            selectedMedia.indexOf(selectedMedia.firstOrNull { selected ->
                                selected.path == deleteImage.local!!.path
                            })
                        }

                        else -> -1
                    }
            if (selectIndex != -1) {
                selectedMedia.removeAt(selectIndex)
            }

            if (deleteImage.url != null) {
                val matchedResource = resourceList?.firstOrNull { deleteImage.url == it.url }
                matchedResource?.isDelete = true
            }
        }
        adapter?.setImages(imageList)
        adapter?.notifyDataSetChanged()
    }

    private fun dismissPopup() {
        if (popup == null) {
            return
        }
        popup?.dismiss()
    }

    /**
     * Asks for storage permission; onPermissionResult runs with the outcome.
     */
    private fun requestGalleryPermission() {
        requestStoragePermission(this::onPermissionResult)
    }

    /**
     * Multiple selection of still images, 1 to maxImageCount, with GIFs excluded and the current
     * selection preselected. The result returns under PictureConfig.CHOOSE_REQUEST.
     */
    private fun openGallery() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .withPermissionListeners()
            .setImageEngine(ImageEngineFactory.createImageEngine())
            .setSandboxFileEngine(PictureEngines.uriTransformEngine)
            .setMaxSelectNum(maxImageCount)
            .setMinSelectNum(1)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .isPreviewImage(true)
            .isGif(false)
            .isOpenClickSound(false)
            .setSelectedData(selectedMedia)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * The counter shows the current length over the limit; typing 12 characters gives "12/1000".
     * LengthFilter blocks input past 1000, so the counter never goes beyond it.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initEditText() {
        editView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    lengthView.text = "${it.length}/1000"
                }
            }
        })
        editView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1000))
    }

    /**
     * Results other than RESULT_OK are ignored. Request 909 appends picks to the selection,
     * CHOOSE_REQUEST replaces the selection, and the photo browser returns the new image list plus
     * the images removed there.
     */
    @SuppressLint("NewApi", "NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 909) {
            // 追加选择的图片
            val uploadImages = PictureSelector.obtainSelectorList(data)
            if (uploadImages.isNotEmpty()) {
                selectedMedia.addAll(uploadImages)
                loadExistingImages()
                adapter?.setImages(imageList)
                adapter?.notifyDataSetChanged()
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 替换为图库返回的选择结果
            selectedMedia = PictureSelector.obtainSelectorList(data)
            loadExistingImages()
            adapter?.setImages(imageList)
            adapter?.notifyDataSetChanged()
        } else if (requestCode == photoBrowserRequestCode) {
            // imageList becomes a new list here; removeDeletedImages passes it to the adapter
            // again.
            imageList = data?.getSerializableExtra("img_data") as? ArrayList<ImageBean> ?: arrayListOf()
            val deleteImages = data?.getSerializableExtra("delete_img") as? ArrayList<ImageBean> ?: arrayListOf()
            removeDeletedImages(deleteImages)
        }

    }

    /**
     * Clears and rebuilds imageList, so any drag order is lost. Remote images not flagged isDelete
     * come first, keyed by the name in their url. Each local pick follows, keyed by buildOssKey of
     * its available path, or of an empty string when no path is found.
     */
    fun loadExistingImages() {
        imageList.clear()
        //获得已有网络图片
        resourceList?.apply {
            filter {
                it.isDelete != true
            }.forEach {
                imageList.add(ImageBean(url = it.url, key = FileUtils.getNameFromUrl(it.url)))
            }
        }
        selectedMedia.forEachIndexed { _, localMedia ->
            val url = MediaPathHelper.getAvailableMediaPath(localMedia) ?: ""
            val imageKey = FileNameUtils.buildOssKey(url)
            imageList.add(ImageBean(key = imageKey, local = localMedia))
        }
    }

    /**
     * Counts only remote images not flagged isDelete; with 3 remote images, one of them flagged, 9
     * - 2 = 7 slots remain. Local picks are not counted.
     */
    fun countRemainingImages(): Int {
        var existingCount = 0
        resourceList?.forEachIndexed { _, resource ->
            if (resource.isDelete != true) {
                existingCount++
            }
        }
        return maxImageCount - existingCount
    }

    /**
     * The dialog is closed and the bus subscriptions are removed before super.onDestroy, so a late
     * upload event no longer reaches this activity.
     */
    override fun onDestroy() {
        uploadLoadingDialog?.dismissQuietly()
        Bus.removeSubscriptions(this)
        super.onDestroy()
    }

    /**
     * Closes the dialog only for errors on the token or save path, then still passes the error on
     * to the base handling.
     */
    override fun onCommonInterceptorHandleError(text: String?, url: String?, code: Long?, exception: Throwable?): Boolean {
        if (url == "web/alioss-srv/v2/sts/AssumeRole" || url == "web/promotion-srv/v0/client/saveFollowLog") {
            uploadLoadingDialog?.dismissQuietly()
        }
        return super.onCommonInterceptorHandleError(text, url, code, exception)
    }

}
