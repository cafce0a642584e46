/*
 * Serves as the shared base for goods-screen fragments. It builds the goods Dagger component,
 * attaches the presenter to the fragment, and gives every GoodsView and GoodsCreateView callback
 * an empty or pass-through body, so a subclass overrides only the results it handles. The
 * presenter reports each request's outcome through these callbacks, mostly tagged with the request
 * path. A subclass must implement setComponent to receive the built component. The fragment also
 * renders a goods item's custom fields as read-only rows, taking each field's display name from a
 * supplied list of field definitions.
 */
package com.kotlin.goodscenter.ui.base

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import app.service.di.TagServiceModule
import com.kotlin.base.data.protocol.TagPrintResultInfo
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateResp
import com.kotlin.base.data.protocol.goods.CustomField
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
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsResp
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.data.protocol.GoodsCostListInfo
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.injection.component.DaggerGoodsActivityComponent
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateView
import com.kotlin.goodscenter.ui.presenter.GoodsPresenter
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import di.module.CommonServiceModule
import goods.view.GoodsView

abstract class BaseGoodsMvpFragment : BaseMvpFragment<GoodsPresenter>(), GoodsView, GoodsCreateView {

    /**
     * Builds the component from the activity component plus new common and tag service modules and
     * hands it to the subclass. Only after that does it attach this fragment as the presenter's
     * view, so a presenter injected inside setComponent is in place before setView runs.
     */
    override fun injectComponent() {
        setComponent(DaggerGoodsActivityComponent.builder()
                .activityComponent(mActivityComponent)
                .commonServiceModule(CommonServiceModule())
                .tagServiceModule(TagServiceModule())
                .build())
        mPresenter.setView(this)
    }

    /**
     * Subclasses do their own injection with the component passed here; the builder above always
     * passes a built instance.
     */
    abstract fun setComponent(mComponent: GoodsActivityComponent?)

    /**
     * Empty by default; a subclass that needs goods data together with a launch type overrides it.
     */
    open override fun setGoodsWithLaunchType(goods: GoodsAddBean, lanchType: Int) {
    }

    override fun startAsyTask(goodsId: String, goodsName: String) {
    }

    /**
     * Overrides that only call super forward to the inherited implementation. The empty ones make
     * unhandled results do nothing.
     */
    override fun onFindGoodsInLibResult(path: String, result: GoodsInLib) {
        super.onFindGoodsInLibResult(path, result)
    }

    override fun commonPostCommonGoodsUpdateResp(path: String, result: CommonGoodsUpdateResp) {
    }

    override fun onGoodsUpdateCost(path: String, result: GoodsEditBean, isEditGoodsCost: Boolean) {
        super.onGoodsUpdateCost(path, result, isEditGoodsCost)
    }

    override fun onCommonRemarkHistoryListResult(path: String, remarkHistoryBeanList: RemarkHistoryBeanList) {
    }

    override fun onSearchGoodList(isFirst: Boolean, searchGoodListBean: SearchGoodListBean) {
        super.onSearchGoodList(isFirst, searchGoodListBean)
    }

    open override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {
    }

    open override fun commonSearchReslut(type: Int, result: List<String>) {
    }


    /**
     * 处理商品拷贝
     */
    override suspend fun handleCopyGoodsBean(isCopy: Boolean) {
    }


    /**
     * Returns true unless a subclass overrides it, so callers treat the goods as changed by
     * default.
     */
    override suspend fun isGoodsModified(): Boolean {
        return true
    }

    override fun getOwnStock(list: List<StockBean>) {
        super.getOwnStock(list)
    }

    override fun onCommonUploadTokenResult(path: String, goodsID: String, result: UploadTokenResult) {
    }

    override fun onCommonUploadTokenError(path: String, goodsID: String) {
    }

    override fun onCommonTagPrintResult(path: String, result: TagPrintResultInfo) {
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    override fun onCommonInventoryInfoBeanResult(path: String, result: InventoryInfoBean) {
    }

    override fun onCommonInventoryLogInfoListResult(path: String, result: List<InventoryLogInfo>) {
    }

    override fun onCommonGoodsUnitGroupResult(path: String, result: GoodsUnitGroupInfo) {
    }

    override fun onCommonMatchGoodsRespResult(path: String, result: CommonMatchGoodsResp) {
    }

    override fun onCommonGoodsDetailAllResult(path: String, result: GoodsDetailBean) {
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
    }

    override fun onCommonGoodsEditResult(path: String, result: GoodsEditBean) {
    }

    override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
    }

    override fun onCommonGoodsListResult(path: String, result: GoodsDetailBeanListInfo) {
    }

    override fun onCommonFindGoodsBeanListResult(path: String, result: GoodsDetailBeanListInfo) {
        super.onCommonFindGoodsBeanListResult(path, result)
    }

    override fun onCommonGoodsListInventoryResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
    }

    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {
    }

    override fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo) {
    }

    override fun onCommonGoodsCostListInfoResult(path: String, result: GoodsCostListInfo) {
    }

    override fun onCommonGoodsListBatchRespResult(path: String, result: GoodsListBatchResp) {
    }

    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
    }

    override fun onCommonCustomFieidResult(path: String, customField: com.kotlin.base.data.protocol.goods.CustomField) {
    }

    override fun onCommonGoodsShareQrRespsResult(path: String, result: GoodsShareQrResp) {
    }

    override fun onCommonShareGoodsInfoResult(path: String, remarkHistoryBeanList: ShareGoodsInfoResp) {
    }

    /**
     * Clears the container first, so repeated calls replace earlier rows instead of stacking them.
     * If goodsBean or its customFields is null, nothing is added and the container stays empty. If
     * customFields exists but every entry is skipped, an empty vertical layout is still added.
     */
    protected fun renderCustomFields(goodsBean: GoodsDetailBean?, mContanier: ViewGroup, customFieldList: List<com.kotlin.base.data.protocol.goods.CustomField>) {
        mContanier.removeAllViews()

        var contanierView: LinearLayout? = null
        goodsBean?.customFields?.let {
            contanierView = LinearLayout(activity)
            contanierView!!.orientation = LinearLayout.VERTICAL
            // An entry becomes a row only when its fieldId matches a definition and its value is
            // non-empty. For example, entries [{fieldId 1, value "red"}, {fieldId 2, value ""}]
            // with definitions [{1, "Color"}] give one row labelled Color showing red; the second
            // entry is dropped because its value is empty.
            it.forEach { customFeild ->
                val fieldName =
                        findCustomFieldName(customFeild, customFieldList)
                if (fieldName != null && !TextUtils.isEmpty(customFeild.value)) {
                    val rightTextView = LayoutInflater
                            .from(activity)
                            .inflate(
                                    R.layout.layout_goods_custom_fileds_item_text,
                                    null
                            ) as CommonTextItemView
                    // Clearing the hint and disabling the right-hand edit view makes the row show
                    // the value as text instead of accepting input.
                    rightTextView.getRightEditView()?.hint = ""
                    rightTextView.getRightEditView()?.isEnabled = false
                    rightTextView.setLeftLabText(fieldName)
                    contanierView!!.addView(rightTextView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    rightTextView.setRightText("${customFeild.value}")
                }
            }
        }
        // contanierView is assigned only inside the let block above, so a null here means the
        // goods had no customFields list.
        if (contanierView != null)
            mContanier.addView(contanierView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Scans the list in order and returns the name of the first definition whose fieldId matches,
     * so with duplicate ids the earlier one wins. No match gives null, and the caller then skips
     * the field.
     */
    private fun findCustomFieldName(customFeild: CustomField, customFieldList: List<com.kotlin.base.data.protocol.goods.CustomField>): String? {
        customFieldList.forEach {
            if (it.fieldId == customFeild.fieldId)
                return it.fieldName
        }
        return null
    }

}
