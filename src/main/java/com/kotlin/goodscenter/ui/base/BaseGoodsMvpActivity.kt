/*
 * Base activity for goods screens. It builds a Dagger component with the common and tag service
 * modules, passes it to the subclass to inject itself, and then binds this activity as the
 * presenter's view. Every GoodsView result callback has an empty body, so a subclass overrides
 * only the results it uses. It also renders a goods item's custom fields as read-only rows, and
 * shows a red tip confirmation dialog that runs a given action when confirmed.
 */
package com.kotlin.goodscenter.ui.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import app.config.SupportConfig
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
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsResp
import com.kotlin.goodscenter.data.protocol.GoodsCostListInfo
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.injection.component.DaggerGoodsActivityComponent
import com.kotlin.goodscenter.ui.presenter.GoodsPresenter
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import di.module.CommonServiceModule
import goods.view.GoodsView

/**
 * Subclasses supply only the component-taking injectComponent. The no-argument version, called by
 * BaseMvpActivity, builds the component and then finishes view binding.
 */
abstract class BaseGoodsMvpActivity : BaseMvpActivity<GoodsPresenter>(), GoodsView {

    /**
     * Receives the freshly built component. The caller reads presenter as soon as this returns, so
     * an implementation must inject here for presenter to be ready.
     */
    abstract fun injectComponent(mComponent: GoodsActivityComponent?)

    override fun injectComponent() {
        injectComponent(
            DaggerGoodsActivityComponent.builder().activityComponent(activityComponent)
                .commonServiceModule(CommonServiceModule()).tagServiceModule(TagServiceModule())
                .build()
        )
        // Runs after the subclass injection, because presenter only becomes available through that
        // injection.
        presenter.setView(this@BaseGoodsMvpActivity)
    }

    /**
     * Linear search of the configured fields by fieldId that returns the first match's fieldName.
     * It returns null when no entry matches, and also when the matching entry has a null name.
     */
    private fun findCustomFieldName(
        customFeild: CustomField,
        customFieldList: List<com.kotlin.base.data.protocol.goods.CustomField>
    ): String? {
        for (item in customFieldList) {
            if (item.fieldId == customFeild.fieldId) {
                return item.fieldName
            }
        }
        return null
    }

    /**
     * Builds one vertical LinearLayout of rows and appends it to mContanier. This happens only
     * when goodsBean.customFields is non-null, so a non-null list that yields no rows still adds
     * an empty layout.
     */
    protected fun addCustomFieldViews(
        goodsBean: GoodsDetailBean,
        mContanier: ViewGroup,
        customFieldList: ArrayList<com.kotlin.base.data.protocol.goods.CustomField>
    ) {
        val llCustomField = if (goodsBean.customFields != null) {
            LinearLayout(this@BaseGoodsMvpActivity).apply {
                orientation = LinearLayout.VERTICAL
                for (field in goodsBean.customFields!!) {
                    // Fields absent from customFieldList are hidden. So are fields whose
                    // configured entry has a null name, since both cases return null.
                    if (findCustomFieldName(field, customFieldList) == null) {
                        continue
                    }
                    // Fields with a null or empty value get no row. For example, a value of "" is
                    // skipped, but "0" is shown.
                    if (field.value.isNullOrEmpty() || field.value == null) {
                        continue
                    }
                    // Inflated with a null parent, so the LayoutParams given to addView below
                    // decide the row's size. The cast requires the layout's root view to be a
                    // CommonTextItemView.
                    val itemView =
                        LayoutInflater.from(this@BaseGoodsMvpActivity).inflate(
                            R.layout.layout_goods_custom_fileds_item_text,
                            null
                        ) as CommonTextItemView
                    if (field.value != null) {
                        itemView.setRightText(field.value.toString())
                    }
                    // Disabling the right edit view makes each row display-only.
                    itemView.getRightEditView()?.setEnabled(false)
                    // The label comes from the goods item's own fieldName, not from the name found
                    // in customFieldList. A field whose own name is null keeps the layout's
                    // default label.
                    if (field.fieldName != null) {
                        itemView.setLeftLabText(field.fieldName?.toString())
                    }
                    this@apply.addView(
                        itemView,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            }
        } else {
            null
        }
        // Nothing is added to the container when customFields was null.
        llCustomField?.let {
            mContanier.addView(
                it,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }

    }

    /**
     * Wraps method in ConfirmDialogListener. The action runs only when the user confirms, and
     * cancelling just closes the dialog.
     */
    protected fun showConfirmDialog2(tip: String, method: () -> Unit) {
        RedTipDialog.create(
            this@BaseGoodsMvpActivity, tip, null,
            ConfirmDialogListener(method), true
        ).show()
    }

    /**
     * Dark navigation bar styling follows the SupportConfig.IS_ENABLED switch directly.
     */
    override fun isNavigationBarDark(): Boolean? {
        return SupportConfig.IS_ENABLED
    }

    /**
     * Empty defaults from here to the end of the class. Each presenter result is ignored unless a
     * subclass overrides its callback.
     */
    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
    }

    override fun onCommonGoodsListResult(path: String, result: GoodsDetailBeanListInfo) {
    }


    override fun onCommonGoodsDetailAllResult(
        path: String,
        result: GoodsDetailBean
    ) {
    }

    override fun onCommonRemarkHistoryListResult(
        path: String,
        remarkHistoryBeanList: RemarkHistoryBeanList
    ) {
    }

    override fun onCommonMatchGoodsRespResult(path: String, result: CommonMatchGoodsResp) {
    }

    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {
    }

    override fun onCommonGoodsEditResult(path: String, result: GoodsEditBean) {
    }

    /**
     * The isByScan flag is passed through unchanged to overriding subclasses. This default ignores
     * it.
     */
    override fun onGoodsUpdateCost(path: String, result: GoodsEditBean, isByScan: Boolean) {
    }

    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
    }

    override fun onCommonGoodsCostListInfoResult(path: String, result: GoodsCostListInfo) {
    }

    override fun onCommonCustomFieidResult(path: String, customField: com.kotlin.base.data.protocol.goods.CustomField) {
    }

    override fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo) {
    }

    override fun onCommonGoodsListBatchRespResult(path: String, result: GoodsListBatchResp) {
    }

    override fun onCommonGoodsShareQrRespsResult(path: String, result: GoodsShareQrResp) {
    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
    }


    override fun onCommonShareGoodsInfoResult(path: String, remarkHistoryBeanList: ShareGoodsInfoResp) {
    }

    override fun onCommonTagPrintResult(path: String, result: TagPrintResultInfo) {
    }

    override fun onCommonGoodsUnitGroupResult(path: String, result: GoodsUnitGroupInfo) {
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    /**
     * Success and error callbacks for the upload token request come as a pair keyed by goodsID. A
     * subclass that handles one usually needs the other.
     */
    override fun onCommonUploadTokenResult(path: String, goodsID: String, result: UploadTokenResult) {
    }

    override fun onCommonUploadTokenError(path: String, goodsID: String) {
    }

    override fun onCommonInventoryInfoBeanListResult(
        path: String,
        result: List<InventoryInfoBean>
    ) {
    }

    override fun onCommonInventoryLogInfoListResult(
        path: String,
        result: List<InventoryLogInfo>
    ) {
    }

    override fun onCommonInventoryInfoBeanResult(path: String, result: InventoryInfoBean) {
    }

    override fun onCommonGoodsListInventoryResult(
        path: String,
        result: List<InventoryInfoBean>
    ) {
    }

    override fun commonPostCommonGoodsUpdateResp(path: String, result: CommonGoodsUpdateResp) {
    }

    override fun commonSearchReslut(type: Int, result: List<String>) {
    }

    override fun commonGetGoodsConfig(
        path: String,
        result: GoodsConfig
    ) {
    }

    /**
     * Adapts a Kotlin lambda to RedTipDialog.ConfirmCallback. The lambda is stored once at
     * construction and invoked at most once per confirm press.
     */
    class ConfirmDialogListener : RedTipDialog.ConfirmCallback {

        val method: () -> Unit

        constructor(method: () -> Unit){
            this.method = method
        }


        /**
         * Cancelling only closes the dialog; the stored action is not run.
         */
        override fun onCancel(dailog: RedTipDialog) {
            dailog.dismiss()
        }

        /**
         * The action runs before dismiss. If method throws, dismiss is never reached and the
         * dialog stays open.
         */
        override fun onConfirm(dailog: RedTipDialog, text: String?) {
            method()
            dailog.dismiss()
        }
    }
}
