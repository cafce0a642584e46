/*
 * Provides the shared base for goods-center right-side dialog fragments driven by GoodsPresenter.
 * When the parent asks for injection, it builds a GoodsActivityComponent from the activity's
 * component plus new CommonServiceModule and UserServiceModule instances. It then hands that
 * component to the subclass's inject and binds the presenter to this fragment as its GoodsView.
 * Every GoodsView callback listed here gets a body, either empty or forwarding to the interface's
 * default, so a concrete dialog overrides only the results it handles. It also starts ImmersionBar
 * for the fragment after the parent's own setup.
 */
package com.kotlin.goodscenter.ui.base

import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.data.protocol.TagPrintResultInfo
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateResp
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.data.protocol.goods.GoodsUnitGroupInfo
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoResp
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryLogInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsResp
import com.kotlin.goodscenter.data.protocol.GoodsCostListInfo
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.injection.component.DaggerGoodsActivityComponent
import com.kotlin.goodscenter.ui.presenter.GoodsPresenter
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import di.module.CommonServiceModule
import goods.module.UserServiceModule
import goods.view.GoodsView

/**
 * Desc:mvp模式右侧弹出相关基类，有些有mPresenter
 */
abstract class BaseGoodsRightDialogMvpFragment : BaseRightDialogMvpFragment<GoodsPresenter>(), GoodsView {

    /**
     * Null until injectComponent runs. After that it holds the component built there, which is
     * also passed to inject.
     */
    var orderCenterComponent: GoodsActivityComponent? = null

    override fun initImmersionBar() {
        super.initImmersionBar()
        // Runs after the parent's setup, so these ImmersionBar settings for this fragment are the
        // last ones applied.
        ImmersionBar.with(this).init()
    }

    /**
     * 注入component
     */
    override fun injectComponent() {
        // A new component and new module instances are built on each call, linked to
        // mActivityComponent from the parent class.
        orderCenterComponent = DaggerGoodsActivityComponent.builder().activityComponent(mActivityComponent).commonServiceModule(CommonServiceModule()).userServiceModule(UserServiceModule()).build()
        // The subclass must set up mPresenter here, because the next line reads it right away.
        inject(orderCenterComponent)
        // Registers this fragment as the presenter's view, so GoodsPresenter results come back
        // through the callbacks below.
        mPresenter.setView(this)
    }

    /**
     * Empty bodies like this one make each result a no-op by default. A subclass overrides only
     * the results it needs.
     */
    override fun onCommonTagPrintResult(path: String, result: TagPrintResultInfo) {
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    override fun onCommonGoodsUnitGroupResult(path: String, result: GoodsUnitGroupInfo) {
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
    }

    override fun onCommonGoodsDetailAllResult(path: String, result: GoodsDetailBean) {
    }

    override fun onCommonInventoryInfoBeanResult(path: String, result: InventoryInfoBean) {
    }

    override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
    }

    override fun onCommonGoodsListResult(path: String, result: GoodsDetailBeanListInfo) {
    }

    override fun onCommonGoodsListInventoryResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonGoodsEditResult(path: String, result: GoodsEditBean) {
    }

    override fun onCommonGoodsListBatchRespResult(path: String, result: GoodsListBatchResp) {
    }

    override fun onCommonInventoryLogInfoListResult(path: String, result: List<InventoryLogInfo>) {
    }

    override fun onCommonCustomFieidResult(path: String, customField: CustomField) {
    }

    override fun commonPostCommonGoodsUpdateResp(path: String, result: CommonGoodsUpdateResp) {
    }

    override fun getOwnStock(list: List<StockBean>) {
        // Forwards to the body GoodsView provides rather than ignoring the result, as the empty
        // overrides do.
        super<GoodsView>.getOwnStock(list)
    }

    override fun onCommonGoodsCostListInfoResult(path: String, result: GoodsCostListInfo) {
    }

    override fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo) {
    }

    override fun onCommonShareGoodsInfoResult(path: String, remarkHistoryBeanList: ShareGoodsInfoResp) {
    }

    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {
    }

    override fun onCommonUploadTokenResult(path: String, goodsID: String, result: UploadTokenResult) {
    }

    override fun onCommonUploadTokenError(path: String, goodsID: String) {
    }

    override fun onCommonGoodsShareQrRespsResult(path: String, result: GoodsShareQrResp) {
    }

    override fun onCommonRemarkHistoryListResult(path: String, remarkHistoryBeanList: RemarkHistoryBeanList) {
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
    }

    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
    }

    override fun onCommonFindGoodsBeanListResult(path: String, info: GoodsDetailBeanListInfo) {
        // Like getOwnStock, this keeps GoodsView's default handling.
        super<GoodsView>.onCommonFindGoodsBeanListResult(path, info)
    }

    override fun onFindGoodsInLibResult(path: String, lib: GoodsInLib) {
        super<GoodsView>.onFindGoodsInLibResult(path, lib)
    }
    override fun commonSearchReslut(type: Int, result: List<String>) {
    }
    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {
    }
    override fun onCommonMatchGoodsRespResult(path: String, result: CommonMatchGoodsResp) {
    }

    /**
     * Both this and onSearchGoodList forward to GoodsView's default bodies.
     */
    override fun onGoodsUpdateCost(path: String, bean: GoodsEditBean, flag: Boolean) {
        super<GoodsView>.onGoodsUpdateCost(path, bean, flag)
    }

    override fun onSearchGoodList(flag: Boolean, bean: SearchGoodListBean) {
        super<GoodsView>.onSearchGoodList(flag, bean)
    }
    /**
     * Called from injectComponent with the component just built, so in that path it is non-null
     * despite the nullable type.
     */
    abstract fun inject(orderCenterComponent: GoodsActivityComponent?)
}
