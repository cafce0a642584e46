/*
 * Base fragment for client screens that builds a ClientComponent, lets the subclass inject itself,
 * then registers itself as the ClientPresenter's view. It turns on asynchronous layout loading by
 * default and gives every ClientView callback an empty body, so subclasses override only what they
 * need. It also declares a callback interface that carries optional AuthorizationElements.
 */
package com.kotlin.clientcenter.ui.client.base

import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListInfo
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.injection.component.client.DaggerClientComponent
import com.kotlin.elritor.ui.client.presenter.ClientPresenter
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import app.provider.ClientServiceProvider
import view.client.ClientView

abstract class BaseClientFragment : BaseMvpFragment<ClientPresenter>(), ClientView {

    /**
     * Implementers receive updated AuthorizationElements; the argument defaults to null, so a call
     * without one passes null.
     */
    interface ClientAuthorizationListener {
        fun onUpdateClientListAuthorization(authorizationElements: AuthorizationElements? = null)
    }

    /**
     * The subclass must inject mPresenter inside setClientComponent, because setView is called
     * right after it.
     */
    override fun injectComponent() {
        val clientComponent = DaggerClientComponent
                .builder()
                .activityComponent(mActivityComponent)
                .clientServiceProvider(ClientServiceProvider())
                .build()
        setClientComponent(clientComponent)
        mPresenter.setView(this)
    }

    /**
     * The parameter is nullable, though injectComponent always passes a freshly built component.
     */
    abstract fun setClientComponent(mClientComponent: ClientComponent?)

    /**
     * Marked open so a subclass that needs its layout loaded synchronously can return false.
     */
    open override fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }

    /**
     * Empty default; override this to handle a client loaded from path.
     */
    override fun onClientResult(
            path: String, result: Client
    ) {

    }

    override fun onClientListResult(
            path: String,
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
     * Unlike the other callbacks, this one carries no path.
     */
    override fun onSettingsResult(result: SettingOriginalInfo) {

    }

    override fun onPriceTypeResult(path: String, priceTypeListInfo: PriceTypeListInfo) {

    }

    override fun onStaffListResult(path: String, result: MutableList<StaffUserBean>) {

    }
}
