/*
 * Queues image work per goods and uploads it once a token arrives, then saves the resulting URLs
 * through the presenter. Each intent stores a GoodsImageUploadTask in the shared uploadTasks map,
 * keyed by the goods id, and requests an upload token. When onCommonUploadTokenResult fires, the
 * task runs under uploadMutex. Title images are uploaded and saved before the detail media, and
 * both saves use the SaveGoodsResource request. Local files go through UploadImageUtil, and the
 * returned URLs are matched back to their items by a hash of the media path or by image name. Bus
 * receives a start event when a task begins and a completion event when the map becomes empty.
 */
package com.kotlin.goodscenter.ui.service

import android.content.Intent
import com.kotlin.base.data.protocol.TagPrintResultInfo
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateResp
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.data.protocol.goods.GoodsUnitGroupInfo
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoResp
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.Resource
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryLogInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.data.protocol.upload.UploadResultType
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.activity.BaseMvpIntentService
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.business.utils.UploadImageUtil
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsResp
import com.kotlin.goodscenter.data.protocol.GoodsCostListInfo
import com.kotlin.goodscenter.data.protocol.GoodsImageUploadTask
import com.kotlin.goodscenter.data.protocol.event.GoodsImageUploadCompleteEvent
import com.kotlin.goodscenter.injection.component.DaggerGoodsServiceComponent
import com.kotlin.goodscenter.ui.presenter.GoodsPresenter
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.luck.picture.lib.entity.LocalMedia
import goods.module.UserServiceModule
import goods.view.GoodsView
import settings.di.module.GoodsConfigServiceModule
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class GoodsImageUploadService : BaseMvpIntentService<GoodsPresenter>(), GoodsView {

    /**
     * Posts the completion event only when no task remains, so listeners get one event when the
     * whole queue drains rather than one per goods. The event carries failured and the goodsID of
     * the last task to finish.
     */
    private fun removeTaskAndNotify(goodsID: String, failured: String?) {
        uploadTasks.remove(goodsID)
        if (uploadTasks.isEmpty()) {
            Bus.post(GoodsImageUploadCompleteEvent(true, failured, goodsID))
        }
    }

    /**
     * Injection must happen before setView, because presenter is supplied by the Dagger component
     * built here. Presenter results then arrive through the GoodsView callbacks below.
     */
    override fun initView() {
        DaggerGoodsServiceComponent.builder()
                .serviceComponent(serviceComponent)
                .userServiceModule(UserServiceModule())
                .goodsConfigServiceModule(GoodsConfigServiceModule())
                .build()
                .injectGoodsImageUploadService(this)
        presenter.setView(this)
    }

    /**
     * A request error posts a completion event with the error text only if uploadTasks is already
     * empty. The base handling always runs, and its result is returned.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        if (uploadTasks.isEmpty()) {
            Bus.post(GoodsImageUploadCompleteEvent(true, text))
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Only a failure of the token request drops the task for that goods. No event is posted here,
     * so listeners hear nothing until some other task empties the map.
     */
    override fun onCommonUploadTokenError(path: String, goodsID: String) {
        if (path == "web/alioss-srv/v2/sts/AssumeRole") {
            uploadTasks.remove(goodsID)
        }
    }

    /**
     * An intent without GOODSID is ignored. Otherwise it adds or replaces exactly one entry in
     * uploadTasks.
     */
    override fun onHandleIntent(intent: Intent?) {

        intent?.let {
            val goodsId = it.getStringExtra("GOODSID")
            goodsId?.let {
                val goodsName = intent.getStringExtra("GOODSNAME")
                // The id must parse as a Long, since toLong throws otherwise. Going through Long
                // normalises the map key, for example "007" becomes "7", and every later lookup
                // uses that form.
                val id = goodsId.toLong()
                val imageInfo =
                        (intent.getSerializableExtra("SELECTLIST") as ArrayList<ImageBean>?) ?: ArrayList()
                val contentInfo =
                        intent.getParcelableArrayListExtra<LocalMedia>("SELECTCONTENTLIST") ?: ArrayList()
                // Unlike the two lists above, delete_imgs has no empty fallback, so the cast to a
                // non-null list needs the extra to be present.
                val deleteImgs =
                        intent.getSerializableExtra("delete_imgs") as ArrayList<Long>
                val uploadTokenResult =
                        intent.getSerializableExtra("UploadTokenResult") as UploadTokenResult?
                uploadTasks[id.toString()] = GoodsImageUploadTask().apply {
                    this.goodsId = id.toString()
                    upImageInfo[id.toString()] = imageInfo
                    upContentInfo[id.toString()] = contentInfo
                    // GOODSNAME must be present in the intent, because the non-null assertion
                    // throws without it.
                    upGoodsNameInfo[id.toString()] = goodsName!!
                    this.deleteImgs[id.toString()] = deleteImgs
                }
                // The shared config is switched to the commodity-image type before the token
                // request, and the same type is passed as the request's argument.
                uploadTokenConfig?.mUploadResultType = UploadResultType.getCommodityImage()
                presenter.loadUploadToken(
                        "web/alioss-srv/v2/sts/AssumeRole",
                        id.toString(),
                        uploadTokenConfig.mUploadResultType,
                        uploadTokenResult
                )
            }
        }
    }

    /**
     * Posts the start event, then on an IO coroutine refreshes the token config and runs the
     * title-image step before the detail-media step. It resumes with goodsID only after both steps
     * have finished. If the task was already removed, for instance after a token error, it simply
     * resumes. The caller holds uploadMutex for this whole span.
     */
    private suspend fun suspendRealStartTask(uploadTokenResult: UploadTokenResult, goodsID: String): String =
            suspendCoroutine { continuation ->
                Bus.post(GoodsImageUploadCompleteEvent(false))
                GlobalScope.async(Dispatchers.IO) {
                    updateUploadToken(uploadTokenResult)
                    val task = uploadTasks[goodsID]
                    task?.let {
                        val id = goodsID.toLong()
                        val goodsName = task.upGoodsNameInfo[goodsID]
                        val uploadImagesList: ArrayList<ImageBean>? = task.upImageInfo[goodsID]
                        updLoadImageList(id, goodsName, uploadImagesList)
                        val contentList: ArrayList<LocalMedia>? = task.upContentInfo[goodsID]
                        uploadContentList(id, goodsName, contentList)
                    }
                    continuation.resume(goodsID)
                }
            }

    /**
     * 上传宝贝详情列表
     */
    suspend fun uploadContentList(goodsId: Long, goodsName: String?, uploadContentList: ArrayList<LocalMedia>?) {
        // The caller waits here until the save request has been issued. A null list skips all work
        // and only resumes. Paths starting with "http" are treated as already remote, and the rest
        // are uploaded together in one batch.
        suspendCoroutine<Unit> { continuation ->
            GlobalScope.launch(Dispatchers.IO) {
                uploadContentList?.let {
                    if (goodsId != -1L && uploadContentList == null) {
                        saveResourceList(goodsId, goodsName)
                        return@let
                    }
                    val filterLocalResult = ArrayList<LocalMedia>()
                    for (item in uploadContentList) {
                        if (!item.path.startsWith("http")) {
                            filterLocalResult.add(item)
                        }
                    }
                    //处理URL地址
                    val uploadContentInfo = ArrayList<String>()
                    val uploadImagesResult = UploadImageUtil.uploadImages(filterLocalResult, true, uploadTokenConfig!!.apply {
                        this.goodsId = goodsId.toString()
                    })
                    // A second pass keeps the original order. Each local item takes the first
                    // uploaded URL that contains the decimal hashCode of its available media path
                    // (0 if there is none), with its host rewritten. Local items with no matching
                    // URL are left out of the saved list.
                    for (item in uploadContentList) {
                        if (!item.path.startsWith("http")) {
                            val result =
                                    uploadImagesResult.find {
                                        it.contains((MediaPathHelper.getAvailableMediaPath(item)?.hashCode()
                                                ?: 0).toString())
                                    }
                            result?.let {
                                uploadContentInfo.add(UploadResultType.replaceHost(result, uploadTokenConfig))
                            }
                        } else {
                            uploadContentInfo.add(item.path)
                        }

                    }
                    //保存集合
                    saveResourceList(goodsId, goodsName, uploadContentInfo)
                }
                delay(100)
                continuation.resume(Unit)
            }
        }

    }

    /**
     * 上传title列表
     */
    suspend fun updLoadImageList(goodsId: Long, goodsName: String?, uploadImagesList: ArrayList<ImageBean>?) {
        // A null or empty list still triggers a save, which then sends only the deletions. Items
        // with a non-null local are the ones that need uploading. If none are local and the id is
        // not -1, the list is saved as given.
        suspendCoroutine<Unit> { continuation ->
            GlobalScope.launch(Dispatchers.IO) {
                val task = uploadTasks[goodsId.toString()]
                if (uploadImagesList.isNullOrEmpty()) {
                    saveGoodsImages(goodsId, goodsName)
                } else {
                    val filterLocalResult = ArrayList<ImageBean>()
                    for (item in uploadImagesList) {
                        if (item.local != null) {
                            filterLocalResult.add(item)
                        }
                    }
                    if (goodsId != -1L && filterLocalResult.size <= 0) {//直接保存
                        saveGoodsImages(goodsId, goodsName, uploadImagesList)
                    } else {
                        // Writing goodsId into the shared config relies on uploadMutex keeping any
                        // other task from changing it during this upload.
                        val config = uploadTokenConfig!!
                        config.goodsId = goodsId.toString()
                        val uploadImagesResult =
                                UploadImageUtil.uploadTitleImages(filterLocalResult, true, config)
                        // URLs are written in place on the ImageBean objects held by the task, not
                        // on uploadImagesList. When called from suspendRealStartTask, that is the
                        // same list. Only beans with an empty url are updated. A result URL
                        // matches if it contains the bean's name or the hash of its local media
                        // path, and when several match the last one wins. A null upload result
                        // means nothing is saved.
                        uploadImagesResult?.let {
                            val resultImagesList = task?.upImageInfo?.get(goodsId.toString())
                            resultImagesList?.forEach { bean ->
                                if (bean.url.isNullOrEmpty()) {
                                    uploadImagesResult.forEach { resultUrl ->
                                        if (resultUrl.contains(bean.name.toString())
                                                || resultUrl.contains((MediaPathHelper.getAvailableMediaPath(bean.local)?.hashCode()
                                                        ?: 0).toString())) {
                                            bean.url =
                                                    UploadResultType.replaceHost(resultUrl, uploadTokenConfig)
                                        }
                                    }
                                }
                            }
                            saveGoodsImages(goodsId, goodsName, resultImagesList)
                        }

                    }
                }
                delay(100)
                continuation.resume(Unit)
            }
        }

    }

    /**
     * This callback and the other empty GoodsView overrides below do nothing. The service reacts
     * only to token results, token errors and interceptor errors.
     */
    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {

    }

    override fun commonPostCommonGoodsUpdateResp(path: String, result: CommonGoodsUpdateResp) {
    }

    override fun commonSearchReslut(type: Int, result: List<String>) {

    }

    //完成图片上传并且保存
    override fun onCommonUploadTokenResult(path: String, goodsID: String, result: UploadTokenResult) {
        // Runs on the main dispatcher. withLock suspends until any earlier task has finished, so
        // uploads for different goods run one after another. The task is removed, with a null
        // failure text, only after the lock is released.
        GlobalScope.async(Dispatchers.Main) {
            uploadMutex.withLock { suspendRealStartTask(result, goodsID) }
            removeTaskAndNotify(goodsID, null)
        }
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    override fun onCommonGoodsEditResult(path: String, result: GoodsEditBean) {
    }

    override fun onCommonGoodsDetailAllResult(path: String, result: GoodsDetailBean) {
    }

    override fun onCommonGoodsListResult(path: String, result: GoodsDetailBeanListInfo) {
    }

    override fun onCommonGoodsListInventoryResult(
            path: String,
            result: List<InventoryInfoBean>
    ) {
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
    }

    override fun onCommonInventoryInfoBeanListResult(
            path: String,
            result: List<InventoryInfoBean>
    ) {
    }

    override fun onCommonInventoryInfoBeanResult(path: String, result: InventoryInfoBean) {
    }

    override fun onCommonInventoryLogInfoListResult(
            path: String,
            result: List<InventoryLogInfo>
    ) {
    }

    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
    }

    override fun onCommonCustomFieidListResult(
            path: String,
            customFieidList: CustomFieidListInfo
    ) {
    }

    override fun onCommonCustomFieidResult(path: String, customField: CustomField) {
    }

    override fun onCommonGoodsShareQrRespsResult(path: String, result: GoodsShareQrResp) {
    }

    override fun onCommonGoodsUnitGroupResult(path: String, result: GoodsUnitGroupInfo) {
    }

    override fun onCommonRemarkHistoryListResult(
            path: String,
            remarkHistoryBeanList: RemarkHistoryBeanList
    ) {
    }

    override fun onCommonShareGoodsInfoResult(path: String, remarkHistoryBeanList: ShareGoodsInfoResp) {
    }

    override fun onCommonGoodsListBatchRespResult(path: String, result: GoodsListBatchResp) {
    }

    override fun onCommonTagPrintResult(path: String, result: TagPrintResultInfo) {
    }

    override fun onCommonGoodsListInCartResResult(
            path: String,
            result: GoodsListInCartRes
    ) {
    }

    override fun onCommonGoodsCostListInfoResult(path: String, result: GoodsCostListInfo) {
    }

    override fun onCommonMatchGoodsRespResult(path: String, result: CommonMatchGoodsResp) {
    }

    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {
    }

    companion object {

        /**
         * Shared by every instance and touched from both the main thread and IO coroutines, hence
         * the concurrent map. An entry lives from onHandleIntent until its task finishes or its
         * token request fails.
         */
        var uploadTasks = ConcurrentHashMap<String, GoodsImageUploadTask>()

        // Runs one goods upload at a time, since all of them share uploadTokenConfig.
        private val uploadMutex = Mutex()
    }

    /**
     * Sends a GoodsEditBean with only content and goodsId set. With the default argument, an empty
     * content list is sent for the goods.
     */
    private fun saveResourceList(id: Long, goodsName: String?, uploadContentList: ArrayList<String> = ArrayList()) {
        val goodsEditBean = GoodsEditBean(
                content = uploadContentList,
                goodsId = id)
        presenter.saveGoodsEdit(
                "web/goods-srv/v1/Goods/SaveGoodsResource",
                goodsEditBean,
                false
        )
    }

    /**
     * Each image becomes Resource(id, isDefault, url) in list order. Then each id in the task's
     * deleteImgs is appended as Resource(id) with its other fields left at their defaults. For
     * example, two images and one deleted id give three resources. With a null or empty list, only
     * the deletions are sent.
     */
    private fun saveGoodsImages(id: Long, goodsName: String?, resultImagesList: List<ImageBean>? = ArrayList()) {
        val task =
                uploadTasks[id.toString()]
        val imageList = arrayListOf<Resource>()
        resultImagesList?.takeIf { it.isNotEmpty() }?.run {
            resultImagesList.forEachIndexed { index, resource ->
                val url = resource.url
                val resourceId = resource.id
                val isDefault = resource.isDefault
                imageList.add(Resource(resourceId, isDefault, url))
            }
        }
        val deleteImgIds = task?.deleteImgs?.get(id.toString())
        deleteImgIds?.forEach { imageList.add(Resource(it)) }
        val goodsEditBean = GoodsEditBean(
                resources = imageList,
                goodsId = id
        )
        presenter.saveGoodsEdit("web/goods-srv/v1/Goods/SaveGoodsResource", goodsEditBean, false)
    }
}
