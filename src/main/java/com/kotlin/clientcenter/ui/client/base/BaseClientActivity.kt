/*
 * Base activity for client screens that builds a ClientComponent, hands it to the subclass to
 * inject itself, and then attaches itself as the ClientPresenter's view. It implements every
 * ClientView callback as a no-op, so a subclass overrides only the results it handles.
 */
package com.kotlin.clientcenter.ui.client.base

import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListInfo
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.injection.component.client.DaggerClientComponent
import com.kotlin.elritor.ui.client.presenter.ClientPresenter
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import app.config.SupportConfig
import app.provider.ClientServiceProvider
import view.client.ClientView

abstract class BaseClientActivity : BaseMvpActivity<ClientPresenter>(), ClientView {

    /**
     * activityComponent must already be available here because the builder requires it. A new
     * ClientServiceProvider module is created for each component built.
     */
    override fun injectComponent() {
        val mClientComponent = DaggerClientComponent
                .builder()
                .activityComponent(activityComponent)
                .clientServiceProvider(ClientServiceProvider())
                .build()
        // The subclass must inject itself here, because presenter is read on the next line and
        // has to be set by then.
        setClientComponent(mClientComponent)
        presenter.setView(this)
    }

    /**
     * Implementations call mClientComponent.inject(this) with their own type so the presenter
     * field is set before setView runs.
     */
    abstract fun setClientComponent(mClientComponent: ClientComponent)

    /**
     * The answer depends only on the global SupportConfig flag, so it is the same for every client
     * activity.
     */
    override fun isNavigationBarDark(): Boolean? = SupportConfig.IS_ENABLED

    /**
     * Empty by default; override this to react to a client loaded from the given path.
     */
    override fun onClientResult(
            path: String, result: Client
    ) {

    }

    override fun onClientListResult(
            path:String,
            result: ClientListInfo
    ) {

    }

    override fun onGoodsDetailResult(path: String, goodsBean: GoodsDetailBeanListInfo) {

    }

    override fun onShareQrResult(path: String, result: CompanyShareQrResp) {

    }

    override fun onTagsResult(path: String, tagBeans: List<TagBean>) {

    }

    override fun onDistrictResult(path: String, result: DistrictBeanInfo) {

    }

    override fun onLedgerClientDetailResult(path: String, result: LedgerClientDetail) {

    }

    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {

    }

    /**
     * This is the only callback here without a path argument.
     */
    override fun onSettingsResult(result: SettingOriginalInfo) {

    }

    override fun onPriceTypeResult(path: String, priceTypeListInfo: PriceTypeListInfo) {

    }

    override fun onStaffListResult(path: String, result: MutableList<StaffUserBean>) {

    }
}
