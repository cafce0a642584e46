/*
 * Base dialog fragment for marketing screens that shows itself as a bottom-anchored, full-width
 * sheet and receives marketing results through MarketingCallback. On injection it builds a Dagger
 * MarketingComponent from the host's activity component plus fresh share and marketing service
 * modules, keeps it in promotionComponent, passes it to the subclass, and then registers the
 * dialog as the presenter's view. The window is sized on start and again on every configuration
 * change, so both paths use the same width and getHeight value. All callback methods are empty, so
 * subclasses override only the results they handle.
 */
package com.kotlin.marketing.ui.base

import android.content.res.Configuration
import android.view.Gravity
import android.view.WindowManager
import app.marketing.callback.MarketingCallback
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ui.fragment.BaseDialogMvpFragment
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.marketing.R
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

abstract class BasePromotionDialog : BaseDialogMvpFragment<MarketingPresenter>(), MarketingCallback {

    /**
     * Null until injectComponent runs. After that it holds the component built there, so
     * subclasses can reach it after binding.
     */
    var promotionComponent: MarketingComponent? = null


    /**
     * Receives the component just built; the parameter is nullable, but injectComponent always
     * passes a non-null instance.
     */
    abstract fun bindComponent(companyComponent: MarketingComponent?)

    override fun injectComponent() {

        // A new component, with new module instances, is built on each call; nothing is cached
        // between calls.
        promotionComponent = DaggerMarketingComponent.builder()
                .activityComponent(mActivityComponent)
                .shareServiceModule(ShareServiceModule())
                .marketingServiceModule(MarketingServiceModule())
                .build()


        // Binding runs before setView, so anything bindComponent injects, mPresenter included, is
        // in place when the next line dereferences it.
        bindComponent(promotionComponent)

        mPresenter.setView(this)

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The earlier setLayout from onStart is applied again, so the sheet keeps its full width
        // and fixed height after a configuration change such as rotation. If mWindow is null,
        // nothing happens.
        mWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, getHeight())
    }

    /**
     * Pixel height of the dp_500 dimension resource, read afresh on each call, so the pixel count
     * follows the current display density.
     */
    fun getHeight():Int = DisplayUtils.getDimensionResPixels(R.dimen.dp_500)

    // Shows the dialog as a full-width sheet anchored to the bottom of the screen
    override fun onStart() {
        super.onStart()
        // mWindow is read once into a local so that all three calls act on the same window, even
        // if the property changes.
        val window = mWindow
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomAnimation)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, getHeight())
    }

    /**
     * Each callback gets the request path and the parsed result. The empty bodies make every
     * result a no-op unless a subclass overrides it.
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
     * Also a no-op. The parameter types must match MarketingCallback exactly for an override to
     * compile.
     */
    override fun onTransactionResult(path: String, result: TransactionResp) {

    }


}
