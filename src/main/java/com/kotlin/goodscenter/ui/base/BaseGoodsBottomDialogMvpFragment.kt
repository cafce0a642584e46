/*
 * Abstract base for bottom-sheet dialog fragments in the goods module that receive results from a
 * shared GoodsPresenter. When injectComponent runs, it builds a Dagger GoodsActivityComponent from
 * the activity component and two fresh service modules. It hands that component to the subclass's
 * inject and then registers this fragment as the presenter's view. Every GoodsView callback has an
 * empty body, so a subclass overrides only the results it shows.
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
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryLogInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ui.fragment.BaseDialogMvpFragment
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
 * @desc 商品模块，使用DialogFragment实现的底部弹出类型的基类
 */
abstract class BaseGoodsBottomDialogMvpFragment : BaseDialogMvpFragment<GoodsPresenter>(), GoodsView {

    /**
     * Null until injectComponent builds it. Each injectComponent call replaces it with a new
     * component.
     */
    var orderCenterComponent: GoodsActivityComponent? = null


    //初始化沉浸式
    override fun initImmersionBar() {
        // Calls the base setup first, so the ImmersionBar call after it applies this fragment's
        // bar styling on top of the inherited behaviour.
        super.initImmersionBar()
        ImmersionBar.with(this).init()
    }


    /**
     * Receives the component injectComponent has just built. mPresenter is read right after this
     * returns, so the subclass's injection must leave the presenter set.
     */
    abstract fun inject(orderCenterComponent: GoodsActivityComponent?)


    override fun injectComponent() {
        // mActivityComponent comes from the base class. CommonServiceModule and UserServiceModule
        // are created new on every call, so no module instance is shared between builds.
        orderCenterComponent = DaggerGoodsActivityComponent.builder()
                .activityComponent(mActivityComponent)
                .commonServiceModule(CommonServiceModule())
                .userServiceModule(UserServiceModule())
                .build()
        inject(orderCenterComponent)

        // Must come after inject, because the presenter is only available once injection has run.
        // From then on the presenter's results reach the callbacks below.
        mPresenter.setView(this)
    }

    /**
     * From here on every override is an empty default. A result the subclass does not override is
     * dropped without any effect.
     */
    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {
    }


    override fun commonSearchReslut(type: Int, result: List<String>) {
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
    }

    /**
     * Success carries the same path and goodsID as onCommonUploadTokenError. A subclass that
     * handles the token should override both, or a failed request produces no visible change.
     */
    override fun onCommonUploadTokenResult(
        path: String,
        goodsID: String,
        result: UploadTokenResult
    ) {
    }

    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
    }

    override fun onCommonUploadTokenError(path: String, goodsID: String) {
    }

    override fun onCommonRemarkHistoryListResult(
        path: String,
        remarkHistoryBeanList: RemarkHistoryBeanList
    ) {
    }

    /**
     * onCommonGoodsDetailAllResult and onCommonGoodsDetailResult both deliver a GoodsDetailBean.
     * Each must be overridden separately for the subclass to receive that result.
     */
    override fun onCommonGoodsDetailAllResult(path: String, result: GoodsDetailBean) {
    }


    override fun onCommonMatchGoodsRespResult(path: String, result: CommonMatchGoodsResp) {
    }

    override fun commonPostCommonGoodsUpdateResp(path: String, result: CommonGoodsUpdateResp) {
    }

    override fun onCommonInventoryLogInfoListResult(path: String, result: List<InventoryLogInfo>) {
    }

    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {
    }

    override fun onCommonGoodsEditResult(path: String, result: GoodsEditBean) {
    }

    override fun onCommonGoodsListResult(path: String, result: GoodsDetailBeanListInfo) {
    }

    override fun onCommonCustomFieidListResult(
        path: String,
        customFieidList: CustomFieidListInfo
    ) {
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    override fun onCommonCustomFieidResult(path: String, customField: CustomField) {
    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
    }

    override fun onCommonGoodsUnitGroupResult(path: String, result: GoodsUnitGroupInfo) {
    }

    override fun onCommonGoodsShareQrRespsResult(path: String, result: GoodsShareQrResp) {
    }

    override fun onCommonShareGoodsInfoResult(
        path: String,
        remarkHistoryBeanList: ShareGoodsInfoResp
    ) {
    }

    /**
     * The three inventory callbacks take different shapes: this one and
     * onCommonInventoryInfoBeanListResult take lists, while onCommonInventoryInfoBeanResult takes
     * a single item.
     */
    override fun onCommonGoodsListInventoryResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonInventoryInfoBeanResult(path: String, result: InventoryInfoBean) {
    }

    override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonTagPrintResult(path: String, result: TagPrintResultInfo) {
    }

    override fun onCommonGoodsListBatchRespResult(path: String, result: GoodsListBatchResp) {
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
    }

    /**
     * The final default. A subclass showing goods cost data overrides this to receive the
     * GoodsCostListInfo result.
     */
    override fun onCommonGoodsCostListInfoResult(path: String, result: GoodsCostListInfo) {
    }

}
