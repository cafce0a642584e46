/*
 * Abstract base for client-module fragments. It builds a ClientComponent from the host's activity
 * component, passes it to the subclass's injectComponent overload, and then registers the fragment
 * as the ClientPresenter's view. ClientDataView callbacks default to empty bodies. It opts into
 * asynchronous layout loading and declares a listener interface for client-list authorization
 * changes.
 */
package com.kotlin.suppliercenter.ui.client.base

import app.callback2.ClientDataView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.ClientListInfo
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.injection.component.client.DaggerClientComponent
import com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import supplier.module.ClientServiceModule

abstract class BaseClientFragment : BaseMvpFragment<ClientPresenter>(),
    ClientDataView {

    /**
     * The no-argument override is the framework hook; it delegates to the abstract overload with
     * the component, and that overload must inject mPresenter before the setView call below uses
     * it.
     */
    override fun injectComponent() {
        val clientComponent = DaggerClientComponent.builder()
            .activityComponent(mActivityComponent)
            .clientServiceModule(ClientServiceModule())
            .build()
        injectComponent(clientComponent)
        mPresenter.setView(this)
    }

    /**
     * 注意:此 mClientComponent 有可能为 null;
     */
    abstract fun injectComponent(mClientComponent: ClientComponent?)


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
    /**
     * Implementers receive the new AuthorizationElements; calling without an argument passes null,
     * so handlers must accept a null value.
     */
    interface AuthorizationListener {
        // 客户列表权限变化时回调
        fun onUpdateClientListAuthorization(elements: AuthorizationElements? = null)
    }

    /**
     * Returning true turns on the base fragment's async layout loading for every client fragment
     * unless a subclass overrides it.
     */
    override fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }
}
