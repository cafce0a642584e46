/*
 * Uploads a company's pictures and saves the company record from a background service. An intent
 * leaves a CompanyInfoUploadTask in uploadTasks, keyed by the company id as a string, and asks the
 * presenter for an upload token. When the token arrives, one main-thread coroutine uploads the
 * images, the logo and the board in turn, and then calls create or update. The result callbacks
 * remove the task and post a CompanyModifyEvent on Bus, which tells listeners whether the save
 * worked.
 */
package com.kotlin.usercenter.ui.company

import android.content.Intent
import app.company.callback.CompanyCallback
import app.company.event.CompanyModifyEvent
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.upload.UploadResultType
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.activity.BaseMvpIntentService
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.data.business.SystemResourceUsage
import com.kotlin.business.utils.UploadImageUtil
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.data.protocol.company.CompanyInfoUploadTask
import com.kotlin.usercenter.data.protocol.company.WxaQrcode
import com.kotlin.usercenter.injection.common.DaggerCompanyImageUploadComponent
import com.kotlin.usercenter.ui.company.present.CompanyPresenter
import di.module.CommonServiceModule
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CompanyImageUploadService : BaseMvpIntentService<CompanyPresenter>(), CompanyCallback {

    /**
     * Runs last, after the uploads. It copies the uploaded values onto the bean, then picks create
     * when the bean has no companyId and update when it has one. If uploadImageList already
     * removed the task after a failed upload, this returns and nothing is sent.
     */
    private fun saveCompanyInfo(transactionId: String) {
        val task = uploadTasks[transactionId]
        val companyInfoBean = task?.companyInfoBean ?: return
        //清理网络临时变量
        companyInfoBean.clearNetTempData()
        // Images are replaced even when task.urls is null. Boards and logo are only overwritten
        // when an upload produced them, so the bean's values stay otherwise.
        companyInfoBean.source = 1
        companyInfoBean.images = task.urls
        if (task.boards.isNotEmpty()) {
            companyInfoBean.boards = task.boards
        }
        if (task.logo != null) {
            companyInfoBean.logo = task.logo
        }
        if (companyInfoBean.companyId != null) {
            presenter.updateCompany("web/ucenter-srv/v0/company/update/{companyId}", companyInfoBean.companyId!!, companyInfoBean, false)
        } else {
            presenter.createCompany("web/ucenter-srv/v0/company/create", companyInfoBean, false)
        }
    }

    /**
     * Keeps only images that have a url, so an image that was never matched is dropped. For
     * example, [A(url), B(no url)] gives [A.url]. A null list stores null rather than an empty
     * list.
     */
    private fun setTaskUrls(uploadImagesList: ArrayList<ImageBean>?, companyId: String) {
        val urls: ArrayList<String>? = if (uploadImagesList != null) {
            val list = ArrayList<String>()
            uploadImagesList.forEach { image ->
                if (image.url != null) {
                    list.add(image.url!!)
                }
            }
            list
        } else {
            null
        }

        uploadTasks[companyId]?.urls = urls
    }

    /**
     * Written from onHandleIntent and read from the main-thread coroutine, so a concurrent map is
     * used.
     */
    val uploadTasks: ConcurrentHashMap<String, CompanyInfoUploadTask> = ConcurrentHashMap()

    /**
     * These callbacks have no work in this service.
     */
    override fun onCompanyInfo(path: String, result: CompanyInfoBean) {
    }

    override fun onSystemResourceUsage(path: String, result: SystemResourceUsage) {
    }

    override fun onObjectInfo(path: String, info: Any) {
    }

    override fun onCompanyInfoList(path: String, companyInfoBeanList: List<CompanyInfoBean>) {
    }

    override fun onIndustryInfo(path: String, result: IndustryInfo) {
    }

    override fun onDistrictInfo(path: String, result: DistrictBeanInfo) {
    }

    override fun onWxaQrcode(path: String, result: WxaQrcode) {
    }

    override fun onCommonCompanyResult(path: String, result: CommonCompayResp) {
        if (path == "web/ucenter-srv/v0/company/create" || path == "web/ucenter-srv/v0/company/update/{companyId}") {
            // 提交成功后移除上传任务并通知
            uploadTasks.remove(result.companyId.toString())
            Bus.post(CompanyModifyEvent(true, result.companyId))
        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        // Any error posts a failure event with the message text and returns true. The task stays
        // in the map.
        Bus.post(CompanyModifyEvent(false, errorText = text))
        return true
    }

    override fun onCommonUploadTokenResult(path: String, companyId: String, result: UploadTokenResult) {
        // The order matters. The token is stored before any upload uses uploadTokenConfig. Each
        // suspend call finishes before the next one starts, and the save comes last because it
        // reads what the uploads produced.
        GlobalScope.launch(Dispatchers.Main) {
            updateUploadToken(result)
            uploadImageList(companyId)
            uploadLogo(companyId)
            uploadBoardImages(companyId)
            saveCompanyInfo(companyId)
        }
    }

    /**
     * Only the first board path is uploaded. A null or empty first entry clears the bean's boards
     * to an empty list. When an upload works, task.boards becomes that single url.
     */
    suspend fun uploadBoardImages(companyId: String) {
        val task = uploadTasks[companyId] ?: return
        task.boardPath?.let {
            if (it.isEmpty()) return@uploadBoardImages
            val firstFile = it[0]
            if (firstFile == null || firstFile.isEmpty()) {
                task.companyInfoBean?.boards = ArrayList()
                return@let
            }
            UploadImageUtil.uploadImage(it[0], config = uploadTokenConfig)?.let { url ->
                val uploadUrl = UploadResultType.replaceHost(url, uploadTokenConfig)
                task.boards?.clear()
                task.boards?.add(uploadUrl)
            }
        }
    }

    /**
     * Only images with a local file are uploaded. If there are none, the existing urls are kept as
     * they are.
     */
    suspend fun uploadImageList(companyId: String) {
        val uploadImagesList = uploadTasks[companyId]?.upImageInfo

        val list = ArrayList<ImageBean>()
        uploadImagesList?.forEach { image ->
            if (image.local != null) {
                list.add(image)
            }
        }

        if (list.size <= 0) {
            setTaskUrls(uploadImagesList, companyId)
            return
        }

        val uploadedUrls = UploadImageUtil.uploadTitleImages(list, true, config = uploadTokenConfig)
        if (uploadedUrls == null) {
            // A failed batch drops the task and posts a failure event, which also stops
            // saveCompanyInfo later on.
            uploadTasks.remove(companyId)
            Bus.post(CompanyModifyEvent(false, errorText = null))
            return
        }
        run {
            // Each image without a url takes any uploaded url that contains its name or the hash
            // of its media path. If more than one url matches, the last one wins.
            uploadImagesList?.forEach { image ->
                if (image.url.isNullOrEmpty()) {
                    uploadedUrls.forEach { url ->
                        if (url.contains(image.name.toString()) || url.contains(MediaPathHelper.getAvailableMediaPath(image.local).hashCode().toString())) {
                            image.url = UploadResultType.replaceHost(url, uploadTokenConfig)
                        }
                    }
                }
            }
        }
        setTaskUrls(uploadImagesList, companyId)
    }

    suspend fun uploadLogo(companyId: String) {
        // If there is no path or the upload returns nothing, task.logo stays null and the bean
        // keeps its old logo.
        val task = uploadTasks[companyId] ?: return
        task.logoPath?.let { path ->
            if (path.isEmpty()) return@uploadLogo
            val uploadedLogoUrl = UploadImageUtil.uploadImage(path, config = uploadTokenConfig)
            uploadedLogoUrl?.let {
                val uploadUrl = UploadResultType.replaceHost(it, uploadTokenConfig)
                task.logo = uploadUrl
            }
        }
    }


    override fun initView() {
        // The injection has to run first, because it supplies presenter before setView is called.
        DaggerCompanyImageUploadComponent.builder()
                .serviceComponent(serviceComponent)
                .commonServiceModule(CommonServiceModule())
                .build()
                .injectCompanyImageUploadService(this)
        presenter.setView(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            it.getSerializableExtra("COMPANY")?.let { companyInfo ->
                if (companyInfo !is CompanyInfoBean) {
                    return@let
                }
                val companyId = companyInfo.companyId
                val uploadImagesList: ArrayList<ImageBean>? = it.getSerializableExtra("SELECTLIST") as? ArrayList<ImageBean>
                val logoPath = it.getStringExtra("LOGO")
                val boardPath: ArrayList<String>? = it.getStringArrayListExtra("BOARD")

                val task = CompanyInfoUploadTask(uploadImagesList, companyInfo, logoPath, boardPath)
                // A company with no id is stored under the string "null", because
                // companyId.toString() is used as the key.
                uploadTasks[companyId.toString()] = task
                presenter.requestUploadToken("web/alioss-srv/v2/sts/AssumeRole", companyId.toString(), UploadResultType.getCommodityImage())
            }
        }
    }
}
