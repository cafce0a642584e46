/*
 * Gives goods screens built on a lazy-loading fragment default, empty handlers for every GoodsView
 * and GoodsCreateView callback, so a subclass overrides only the results it cares about.
 * injectComponent builds the Dagger component from the fragment's activity component, passes it to
 * the subclass through setComponent, and only then binds the presenter to this fragment. Results
 * arrive through the callbacks keyed by a request path. addCustomFieldViews separately turns a
 * goods detail's custom fields into read-only label/value rows inside a caller-supplied container.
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
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryLogInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ui.fragment.LazyFragment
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
import java.util.ArrayList

//数据处理接口代理类
abstract class BaseGoodsLazyMvpFragment : LazyFragment<GoodsPresenter>(), GoodsView,
    GoodsCreateView {

    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {

    }

    /**
     * Does nothing by default; being suspend, it can be called only from a coroutine or another
     * suspend function.
     */
    override suspend fun handleCopyGoodsBean(isCopy: Boolean) {

    }

    override fun commonSearchReslut(type: Int, result: List<String>) {

    }

    override fun commonPostCommonGoodsUpdateResp(path: String, result: CommonGoodsUpdateResp) {

    }

    override fun setGoodsWithLaunchType(goods: GoodsAddBean, lanchType: Int) {

    }

    override fun startAsyTask(goodsId: String, goodsName: String) {

    }

    /**
     * Default answer is true, so any caller of this base treats the goods as modified unless a
     * subclass overrides it.
     */
    override suspend fun isGoodsModified(): Boolean {
        return true
    }





    /**
     * Like the other empty callbacks here, results for this request type are dropped unless a
     * subclass overrides it.
     */
    override fun onCommonCartInfoResult(path: String, result: CartInfo) {

    }

    override fun onCommonGoodsCostListInfoResult(path: String, result: GoodsCostListInfo) {

    }

    override fun onCommonTagPrintResult(path: String, result: TagPrintResultInfo) {

    }

    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {

    }

    override fun onCommonUploadTokenResult(
        path: String,
        goodsID: String,
        result: UploadTokenResult
    ) {

    }

    override fun onCommonUploadTokenError(path: String, goodsID: String) {

    }


    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {

    }


    override fun onCommonRemarkHistoryListResult(path: String, remarkHistoryBeanList: RemarkHistoryBeanList) {

    }

    override fun onCommonGoodsShareQrRespsResult(path: String, result: GoodsShareQrResp) {

    }

    override fun onCommonShareGoodsInfoResult(path: String, remarkHistoryBeanList: ShareGoodsInfoResp) {

    }


    override fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo) {

    }

    override fun onCommonCustomFieidResult(path: String, customField: com.kotlin.base.data.protocol.goods.CustomField) {

    }


    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {

    }

    override fun onCommonGoodsEditResult(path: String, result: GoodsEditBean) {

    }

    override fun onGoodsUpdateCost(path: String, result: GoodsEditBean, isByScan: Boolean) {

    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {

    }

    override fun onCommonGoodsUnitGroupResult(path: String, result: GoodsUnitGroupInfo) {

    }

    override fun onCommonGoodsListResult(path: String, result: GoodsDetailBeanListInfo) {

    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {

    }

    override fun onCommonGoodsListInventoryResult(path: String, result: List<InventoryInfoBean>) {

    }

    override fun onCommonGoodsDetailAllResult(path: String, result: GoodsDetailBean) {

    }

    override fun onCommonGoodsListBatchRespResult(path: String, result: GoodsListBatchResp) {

    }

    override fun onCommonMatchGoodsRespResult(path: String, result: CommonMatchGoodsResp) {

    }

    override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonInventoryInfoBeanResult(path: String, result: InventoryInfoBean) {
    }

    override fun onCommonInventoryLogInfoListResult(path: String, result: List<InventoryLogInfo>) {

    }


    /**
     * Receives the freshly built component; a subclass injects itself here, and mPresenter must be
     * usable once this returns, because injectComponent calls it right afterwards.
     */
    abstract fun setComponent(mComponent: GoodsActivityComponent?)

    override fun injectComponent() {
        // The builder is given the activity component plus new CommonServiceModule and
        // TagServiceModule instances on every call, so each injection builds its own component.
        setComponent(
            DaggerGoodsActivityComponent.builder()
                .activityComponent(mActivityComponent)
                .commonServiceModule(CommonServiceModule())
                .tagServiceModule(TagServiceModule())
                .build()
        )
        // Runs only after setComponent, so the presenter is bound to this fragment after injection
        // has taken place.
        mPresenter.setView(this)

    }



    /**
     * 返回查询出的自定义栏位名称
     */
    private fun findCustomFieldName(  customFeild: CustomField ,customFieldList: List<com.kotlin.base.data.protocol.goods.CustomField>): String? {

        // Linear scan by fieldId: the first entry with a matching id wins, and null comes back
        // when the list is empty or nothing matches.
        for (customField in customFieldList) {
            if(customField.fieldId==customFeild.fieldId){
                return  customField.fieldName
            }
        }
        return null
    }

    /**
     * Rebuilds the container from productBean.customFields; customFieldList is not read in this
     * body. Example: fields with values "A", "" and "B" give two rows, labelled with the first and
     * third field names.
     */
    protected  fun addCustomFieldViews(productBean: GoodsDetailBean?, mContanier: ViewGroup, customFieldList: ArrayList<CustomField>) {

        // Clearing first keeps repeated calls from stacking old rows under new ones.
        mContanier.removeAllViews()

       // Stays null when productBean or its customFields is null, in which case the container is
       // left empty.
       var customFeildLayout: LinearLayout? = null
        if (productBean != null) {
            val customFields = productBean.customFields
            if (customFields != null) {

                // Created as soon as customFields is non-null, so a list whose values are all
                // empty still adds an empty vertical layout.
                customFeildLayout = LinearLayout(this.activity)
                customFeildLayout.orientation = LinearLayout.VERTICAL
                for (customFeild in customFields) {
                    // TextUtils.isEmpty is true for both null and "", so either kind of value
                    // hides the row.
                    if (TextUtils.isEmpty(customFeild.value)) {
                        //不显示空数据
                        continue
                    }
                    // Inflated with a null parent, so the row gets its size only from the
                    // LayoutParams passed to addView below.
                    var customFieldItemView: CommonTextItemView = LayoutInflater.from(this.activity).inflate(R.layout.layout_goods_custom_fileds_item_text, null) as CommonTextItemView
                    // Clearing the hint and disabling the editor makes the right-hand side
                    // display-only.
                    customFieldItemView!!.getRightEditView()?.setHint("")
                    customFieldItemView!!.getRightEditView()?.setEnabled(false)
                    customFieldItemView!!.setLeftLabText(customFeild.fieldName)
                    // Each row fills the wrapper's width and wraps its content height; rows stack
                    // in customFields order.
                    customFeildLayout!!.addView(customFieldItemView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

                    // The text is set after the row is attached; value is known to be non-empty
                    // here because of the check above.
                    customFieldItemView.setRightText(customFeild.value.toString())
                }
            }
        }
        // The wrapper is attached once, after every row has been added, and only when it was
        // created.
        if (customFeildLayout != null) {
            mContanier.addView(customFeildLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }


}
