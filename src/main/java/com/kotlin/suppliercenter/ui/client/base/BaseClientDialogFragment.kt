/*
 * Abstract dialog-fragment base for client screens that follows the same injection steps as the
 * activity base. It builds ClientComponent from the host's activity component, passes it to the
 * subclass's injectDependencies, then sets this fragment as the presenter's view. It also applies
 * ImmersionBar styling and gives every ClientDataView callback an empty body for subclasses to
 * override selectively.
 */
package com.kotlin.suppliercenter.ui.client.base

import app.callback2.ClientDataView
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.ClientListInfo
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.injection.component.client.DaggerClientComponent
import com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import supplier.module.ClientServiceModule

abstract class BaseClientDialogFragment : BaseRightDialogMvpFragment<ClientPresenter>(),
    ClientDataView {

    /**
     * ImmersionBar runs after the parent's setup, so its settings are applied last for this
     * fragment.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).init()
    }

    /**
     * mClientComponent 可能为 null;
     */
    abstract fun injectDependencies(mClientComponent: ClientComponent?)

    /**
     * A new component is built on each call, using mActivityComponent from the base fragment as
     * its required dependency.
     */
    override fun injectComponent() {
        val productServiceComponent = DaggerClientComponent.builder()
            .activityComponent(mActivityComponent)
            .clientServiceModule(ClientServiceModule())
            .build()
        injectDependencies(productServiceComponent)
        // setView follows injectDependencies so the presenter injected by the subclass receives
        // this fragment as its view.
        mPresenter.setView(this)
    }

    /**
     * Each empty override below lets a subclass handle only the ClientDataView results it needs; a
     * result no subclass handles is dropped silently.
     */
    override fun onGoodsDetailResult(path: String, goodsBean: GoodsDetailBeanListInfo) {
    }

    override fun onFindGoodsInLibResult(
        path: String, goods: GoodsInLib
    ) {
    }

    override fun onShareQrLoaded(path: String,
        result: CompanyShareQrResp) {
    }

    override fun onStaffListLoaded(path: String,
        result: List<StaffUserBean>) {
    }

    override fun onLedgerClientDetailLoaded(path: String,
        result: LedgerClientDetail) {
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
