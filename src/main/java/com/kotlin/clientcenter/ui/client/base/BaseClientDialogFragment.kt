/*
 * Right-side dialog fragment base for client screens. It applies the ImmersionBar status-bar
 * setup, builds a ClientComponent from the fragment's activity component, lets the subclass inject
 * itself, and binds itself to the presenter. Every ClientView callback is an empty default for
 * subclasses to override.
 */
package com.kotlin.clientcenter.ui.client.base

import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListInfo
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.injection.component.client.DaggerClientComponent
import com.kotlin.elritor.ui.client.presenter.ClientPresenter
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import app.provider.ClientServiceProvider
import view.client.ClientView

abstract class BaseClientDialogFragment : BaseRightDialogMvpFragment<ClientPresenter>(), ClientView {
    /**
     * Runs the base setup first, then initialises ImmersionBar for this fragment with default
     * settings, so these settings apply after whatever the base set.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).init()

    }

    /**
     * Follows the same sequence as the activity base: build, let the subclass inject, then
     * setView. mPresenter is read only after setClientComponent returns, so the subclass must
     * inject there.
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
     * No-op; subclasses override only the results they handle.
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

    override fun onSettingsResult(result: SettingOriginalInfo) {

    }

    override fun onPriceTypeResult(path: String, priceTypeListInfo: PriceTypeListInfo) {

    }

    override fun onStaffListResult(path: String, result: MutableList<StaffUserBean>) {

    }

    /**
     * The parameter is nullable here, unlike in the activity base, though injectComponent always
     * passes a built component.
     */
    abstract fun setClientComponent(mClientComponent: ClientComponent?)

}
