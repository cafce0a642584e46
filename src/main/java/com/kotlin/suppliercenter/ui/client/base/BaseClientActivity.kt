/*
 * Abstract base for client-module activities that builds the ClientComponent, hands it to the
 * subclass for injection, and attaches the activity as the ClientPresenter's view. It gives every
 * ClientDataView callback an empty body, so a subclass overrides only the results it needs.
 */
package com.kotlin.suppliercenter.ui.client.base

import app.callback2.ClientDataView
import app.config.SupportConfig
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.ClientListInfo
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.injection.component.client.DaggerClientComponent
import com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import supplier.module.ClientServiceModule

/**
 *  客户模块的基类 Activity
 */
abstract class BaseClientActivity : BaseMvpActivity<ClientPresenter>(), ClientDataView {

    /**
     * Dagger's generated builder throws IllegalStateException at build() if the required
     * ActivityComponent dependency is not set; none of the other listed modules are passed here.
     */
    override fun injectComponent() {
        val componentBuilder = DaggerClientComponent.builder()
            .activityComponent(activityComponent)
            .clientServiceModule(ClientServiceModule())
        injectComponent(componentBuilder.build())
        // The view is attached only after the subclass hook runs, because that hook is where the
        // presenter gets injected; reversing the two steps would reach the presenter before the
        // component has set it.
        presenter.setView(this)
    }
    abstract fun injectComponent(mClientComponent: ClientComponent)

    /**
     * Returns the shared SupportConfig flag as is, so all client activities follow one setting.
     */
    override fun isNavigationBarDark(): Boolean? {
        return SupportConfig.IS_ENABLED
    }

    override fun onGoodsDetailResult(path: String, goodsBean: GoodsDetailBeanListInfo) {
    }

    override fun onFindGoodsInLibResult(
        path: String, goods: GoodsInLib) {
    }
    override fun onShareQrLoaded(path: String,
        result: CompanyShareQrResp) {
    }

    override fun onStaffListLoaded(path: String,
        result: List<StaffUserBean>) {
    }
    override fun onLedgerClientDetailLoaded(path: String, result: LedgerClientDetail) {
    }
    override fun onClientListLoaded(path: String, result: ClientListInfo) {
    }

    override fun onClientLoaded(path: String, result: Client) {
    }
    override fun onTagsLoaded(path: String,
        tagBeans: List<TagBean>) {
    }
    override fun onPriceTypeResult(path: String, priceTypeListInfo: PriceTypeListInfo) {
    }
    override fun onDistrictLoaded(path: String,
        result: DistrictBeanInfo) {
    }
}
