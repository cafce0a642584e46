/*
 * Uploads the images picked for a client follow-up record, then saves that record to the marketing
 * backend, all from an intent service. onHandleIntent reads an upload token config and a
 * serialized FollowLogSaveReq from the intent. It uploads the selected images in a coroutine on
 * the main dispatcher, rewrites each returned address with UploadResultType.replaceHost, and
 * passes the list to saveFollowLog. The presenter answers through the MarketingCallback methods,
 * and of these only the common-client result and the error handler act, by posting a
 * TracketImageCompleteEvent on Bus. followLogReq is set inside the coroutine before saveFollowLog
 * reads it.
 */
package com.kotlin.marketing.ui.client.tracker

import android.content.Intent
import com.kotlin.base.data.protocol.goods.ImageBean
import app.marketing.callback.MarketingCallback
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.upload.UploadResultType
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.upload.UploadTokenConfig
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.activity.BaseMvpIntentService
import com.kotlin.business.utils.UploadImageUtil
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.marketing.data.protocol.HomePageInfo
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListResp
import com.kotlin.marketing.data.protocol.client.CommonClientRep
import com.kotlin.marketing.data.protocol.client.FollowLogSaveReq
import com.kotlin.marketing.data.protocol.client.InteractionLogsRespItem
import com.kotlin.marketing.data.protocol.client.TracketImageCompleteEvent
import com.kotlin.marketing.data.protocol.client.TransactionResp
import com.kotlin.marketing.data.protocol.company.CompanyClientInfo
import com.kotlin.marketing.data.protocol.goods.ShareGoodsClientsInfo
import com.kotlin.marketing.data.protocol.goods.ShareGoodsStaffsInfo
import com.kotlin.marketing.injection.component.DaggerImageUploadComponent
import com.kotlin.marketing.ui.base.presenter.MarketingPresenter
import app.constants.RequestKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.marketing.MarketingServiceModule
import app.service.di.ShareServiceModule

class TracketImageUploadService : BaseMvpIntentService<MarketingPresenter>(),
    MarketingCallback {

    /**
     * Injects the presenter through the Dagger component and binds this service as its view; the
     * presenter!! assertion throws if injection left it unset.
     */
    override fun initView() {
        DaggerImageUploadComponent.builder().serviceComponent(serviceComponent)
            .shareServiceModule(ShareServiceModule())
            .marketingServiceModule(MarketingServiceModule())
            .build().injectTracketImageUploadService(this)
        presenter!!.setView(this)
    }
    /**
     * Holds the request from the current intent; saveFollowLog copies its clientId, remark and
     * tags into the request it sends.
     */
    var followLogReq: FollowLogSaveReq? = null

    override fun onHandleIntent(intent: Intent?) {
        val config = intent?.getSerializableExtra("UploadTokenConfig")
        // uploadTokenConfig is replaced only when the intent carries one; otherwise the value
        // already held is used for both the upload and the host rewrite.
        if (config != null) {
            uploadTokenConfig = config as UploadTokenConfig
        }
        val remarkBeanSerializable = intent?.getSerializableExtra(RequestKeys.followLogSaveReq)
        // Without a follow log extra nothing is uploaded or saved, and no completion event is
        // posted.
        if (remarkBeanSerializable != null) {
            // Upload the selected images first, then save the follow log with their URLs
            GlobalScope.launch(Dispatchers.Main) {
                var uploadImages: ArrayList<String>? = null
                followLogReq = remarkBeanSerializable as FollowLogSaveReq
                // as? gives null for a missing extra or one that is not an ArrayList, so the next
                // line falls back to an empty list and the upload is still called with it.
                val listExtra = intent.getSerializableExtra(RequestKeys.selectList) as? ArrayList<ImageBean>
                val selectedImages = listExtra ?: arrayListOf()
                selectedImages.let {
                    uploadImages = UploadImageUtil.uploadTitleImages(
                        it,
                        true,
                        uploadTokenConfig
                    )
                }
                // The save runs only when the upload returned a non-null list; on null no request
                // is made and no event is posted.
                uploadImages?.let {
                    val replaced = it.map { i -> UploadResultType.replaceHost(
                        i,
                        uploadTokenConfig
                    ) }
                    saveFollowLog(replaced)
                }
            }
        }

    }

    /**
     * Builds a new request from followLogReq's clientId, remark and tags plus the given URLs; if
     * followLogReq is null, those three fields go out as null.
     */
    private fun saveFollowLog(Urls: List<String>? = null) {
        presenter?.saveFollowLog("web/promotion-srv/v0/client/saveFollowLog", FollowLogSaveReq(followLogReq?.clientId,
            Urls, followLogReq?.remark,followLogReq?.tags),
            isLoding = false,needLifecycle = false
        )

    }

    /**
     * This callback and the other empty ones below belong to MarketingCallback, and this service
     * ignores what they deliver.
     */
    override fun onHomePageInfo(path: String, result: HomePageInfo) {
    }

    override fun onUploadTokenResult(path: String, result: UploadTokenResult) {
    }

    /**
     * Any error reported through the common interceptor posts a failed completion event carrying
     * the error text.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        Bus.post(TracketImageCompleteEvent(false, text))
        return true
    }
    /**
     * Success is posted only when result is true; a false or null result posts nothing, so
     * listeners then get no event.
     */
    override fun onCommonClientResult(path: String, result: CommonClientRep) {
        result.result?.let { if (it) Bus.post(TracketImageCompleteEvent(true)) }

    }
    override fun onClientLoaded(path: String, result: Client) {
    }

    override fun onCompanyClientInfo(path: String, result: CompanyClientInfo) {
    }

    override fun onShareGoodsStaffsInfo(path: String, result: ShareGoodsStaffsInfo) {
    }

    override fun onShareGoodsClientsInfo(path: String, result: ShareGoodsClientsInfo) {
    }

    override fun onCompanyShareQr(path: String, info: CompanyShareQrResp) {
    }

    override fun onTagsLoaded(path: String, result: List<TagBean>) {
    }

    override fun onClientInteractionsList(path: String, result: ClientInteractionsListResp) {
    }

    override fun onInteractionLogsLoaded(path: String,
                                         result: ArrayList<InteractionLogsRespItem>) {
    }


    override fun onGoodsShareQr(path: String, result: GoodsShareQrResp) {
    }

    override fun onTransactionResult(path: String, result: TransactionResp) {
    }
}
