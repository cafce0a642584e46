/*
 * Base activity for marketing screens that wires Dagger injection and receives marketing results
 * as a MarketingCallback. injectComponent builds a MarketingComponent from the activity component
 * and fresh share and marketing service modules. It hands the component to the subclass and only
 * then makes this activity the presenter's view. It also holds one UploadTokenConfig that
 * updateUploadTokenConfig refreshes in place from upload-token results, and it reports a dark
 * navigation bar. The callbacks are empty defaults.
 */
package com.kotlin.marketing.ui.base

import app.marketing.callback.MarketingCallback
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.upload.UploadTokenConfig
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.marketing.data.protocol.HomePageInfo
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListResp
import com.kotlin.marketing.data.protocol.client.CommonClientRep
import com.kotlin.marketing.data.protocol.client.InteractionLogsRespItem
import com.kotlin.marketing.data.protocol.client.TransactionResp
import com.kotlin.marketing.data.protocol.company.CompanyClientInfo
import com.kotlin.marketing.data.protocol.goods.ShareGoodsClientsInfo
import com.kotlin.marketing.data.protocol.goods.ShareGoodsStaffsInfo
import com.kotlin.marketing.injection.component.MarketingComponent
import com.kotlin.marketing.injection.component.DaggerMarketingComponent
import com.kotlin.marketing.ui.base.presenter.MarketingPresenter
import app.marketing.MarketingServiceModule
import app.service.di.ShareServiceModule

abstract class BasePromotionMvpActivity : BaseMvpActivity<MarketingPresenter>(), MarketingCallback {

    /**
     * One config object is created with the activity and then mutated rather than replaced by
     * updateUploadTokenConfig, so any reference handed out earlier sees later updates.
     */
    var uploadTokenConfig = UploadTokenConfig()

    /**
     * Declared nullable, but injectComponent always passes the non-null component it just built.
     */
    abstract fun bindComponent(mComponent: MarketingComponent?)

    override fun injectComponent() {
        // The component is held only in this local, so a subclass that needs it later must keep
        // its own reference inside bindComponent.
        val component = DaggerMarketingComponent.builder()
                .activityComponent(activityComponent)
                .shareServiceModule(ShareServiceModule())
                .marketingServiceModule(MarketingServiceModule())
                .build()

        bindComponent(component)
        // This runs after bindComponent so the presenter injected there exists before the activity
        // is set as its view.
        presenter.setView(this)
    }

    /**
     * Copies the token result into the shared config and returns that same instance. Repeated
     * calls return one object, not snapshots. It is open, so a subclass can change how results are
     * applied.
     */
    protected open fun updateUploadTokenConfig(result: UploadTokenResult): UploadTokenConfig {
        uploadTokenConfig.updateConfig(result)
        return uploadTokenConfig
    }

    override fun isNavigationBarDark(): Boolean? {
        // Always true; the nullable return type is never used for a null here.
        return true
    }

    /**
     * A subclass that handles upload tokens would override this and can feed the result to
     * updateUploadTokenConfig.
     */
    override fun onUploadTokenResult(path: String, result: UploadTokenResult) {

    }

    override fun onClientLoaded(path: String, result: Client) {
    }

    override fun onCompanyClientInfo(path: String, result: CompanyClientInfo) {

    }

    override fun onShareGoodsClientsInfo(path: String, result: ShareGoodsClientsInfo) {
    }

    override fun onCommonClientResult(path: String, result: CommonClientRep) {
    }

    override fun onCompanyShareQr(path: String, info: CompanyShareQrResp) {
    }

    override fun onTagsLoaded(path: String, result: List<TagBean>) {
    }

    override fun onInteractionLogsLoaded(path: String, result: ArrayList<InteractionLogsRespItem>) {
    }

    override fun onGoodsShareQr(path: String, result: GoodsShareQrResp) {
    }

    override fun onShareGoodsStaffsInfo(path: String, result: ShareGoodsStaffsInfo) {
    }

    override fun onHomePageInfo(path: String, result: HomePageInfo) {
    }

    override fun onClientInteractionsList(path: String, result: ClientInteractionsListResp) {
    }

    /**
     * Like every callback above, this does nothing until a subclass overrides it.
     */
    override fun onTransactionResult(path: String, result: TransactionResp) {
    }

}
