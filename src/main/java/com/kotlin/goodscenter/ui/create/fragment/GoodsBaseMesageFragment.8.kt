package com.kotlin.goodscenter.ui.create.fragment

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.kotlin.base.ext.toast
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.business.utils.formatAmount
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.data.protocol.item.GoodsUnitInputItemBean
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.weiget.unit.GoodsSingleAttrSkuInputItemView
import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout

/**
 * 商品信息管理
 */
class GoodsBaseMesageFragment : BaseGoodsMvpFragment() {

    private lateinit var item_goods_name: CommonTextItemView
    private var purchasePriceItem: CommonTextItemView? = null
    private lateinit var cateGoryItem: CommonTextItemView
    private lateinit var enableCustomNumber: CommonTextItemView
    private lateinit var mUnitInputItemView: GoodsSingleAttrSkuInputItemView
    private lateinit var editRemark: EditText
    private lateinit var customFeilds: LinearLayout
    private lateinit var mTabPriceTabLayout: UnitEditTabLayout
    private var imagesAdapter: GoodsImagesAdapter? = null

    /**
     * Returns false only when the goods name is null or empty. Otherwise it copies every field
     * into goodsEditBean and returns true, even if getGoodsAddBean() is null and every write is
     * skipped.
     */
    override suspend fun verifyData(): Boolean? {
        val goodsNameLen = item_goods_name.rightValueText
        if (goodsNameLen.isNullOrEmpty()) {
            toast("商品名称不能为空")
            return false
        }
        getGoodsAddBean()?.goodsEditBean?.goodsName = item_goods_name.rightValueText
        getGoodsAddBean()?.goodsEditBean?.resource = null
        getGoodsAddBean()?.goodsEditBean?.priceLists = mTabPriceTabLayout.getPriceLists()
        getGoodsAddBean()?.goodsEditBean?.resource = null
        getGoodsAddBean()?.goodsEditBean?.attrs = buildAttrs()
        getGoodsAddBean()?.goodsEditBean?.units = getGoodsUnits()
        getGoodsAddBean()?.goodsEditBean?.barcodeLists = generentBarcodeLists()
        getGoodsAddBean()?.goodsEditBean?.categories = buildCategoryList()
        // A blank purchase price leaves the earlier purchasePrice in place rather than clearing
        // it.
        purchasePriceItem?.rightValueText.let {
            if (it != null && !it.isBlank() && !TextUtils.isEmpty(it)) {
                getGoodsAddBean()?.goodsEditBean?.purchasePrice = it.formatAmount()
            }
        }
        // In copy mode, selected attributes rebuild the SKUs from goodsAttrBean. In edit mode,
        // they restore the SKUs only when not multi-spec.
        if (isCopyMode() && hasSelectedAttrs()) {
            initMultiSpecSkusList(getGoodsAddBean()?.goodsAttrBean)
        } else if (isEditMode() && hasSelectedAttrs() && !isMultiSpec()) {
            restoreSkus()
        }
        // In copy mode without attributes, the SKUs come from the single unit input view.
        if (noSelectedAttrs() && isCopyMode()) {
            getGoodsAddBean()?.goodsEditBean?.skus = mUnitInputItemView.buildSkus()
        }
        if (enableCustomNumber.visibility == View.VISIBLE) {
            getGoodsAddBean()?.goodsEditBean?.customNumber = enableCustomNumber.rightValueText
        }
        if (editRemark.text != null) {
            getGoodsAddBean()?.goodsEditBean?.remark = editRemark.text?.toString()
        }
        getGoodsAddBean()?.goodsEditBean?.customFields = collectCustomFields()
        return true
    }

    override suspend fun handleCopyGoodsBean(isCopy: Boolean) {
        if (noSelectedAttrs()) {
            (
                    mUnitInputItemView.getItemBean() as GoodsUnitInputItemBean?
                    )?.run {
                        // The counts are cleared before refreshing and rebuilding the SKUs, so the
                        // new SKUs carry no copied counts.
                        unitOneCount = null
                        unitTwoCount = null
                        unitThreeCount = null
                    }
            mUnitInputItemView.refreshItemView()
            getGoodsAddBean()?.goodsEditBean?.skus = mUnitInputItemView.buildSkus()
        }
        if (!isCopy) {
            setCategoryList(arrayListOf())
        }
        enableCustomNumber.setRightText("")
        getGoodsAddBean()?.goodsEditBean?.customFields = null
        // Only CommonTextItemView children are blanked. Other child views keep their content.
        for (it in 0 until customFeilds.childCount) {
            if (customFeilds.getChildAt(it) is CommonTextItemView) {
                (customFeilds.getChildAt(it) as CommonTextItemView).setRightText("")
            }
        }
        setSelectedMedia(arrayListOf())
        getSelectedIds()?.clear()
        getImageList()?.let {
            it.clear()
            imagesAdapter?.images = it
            imagesAdapter?.notifyDataSetChanged()
            getGoodsAddBean()?.goodsEditBean?.resources = null
        }
        // A copy keeps the name, categories and units. Otherwise they are cleared, together with
        // their text.
        if (!isCopy) {
            getGoodsAddBean()?.goodsEditBean?.goodsName = null
            item_goods_name.setRightText("")
            getGoodsAddBean()?.goodsEditBean?.categories = null
            cateGoryItem.setRightText("")
            getGoodsAddBean()?.goodsEditBean?.units = null
        }
        getMCurrentBarCodeList()?.clear()
        showBarListText()
        // Attributes are reset to an empty list first, so the shown names and goodsAttrBean are
        // both built from that same empty list.
        getGoodsAddBean()?.goodsEditBean?.attrs = ArrayList()
        getGoodsAddBean()?.goodsEditBean?.attrs?.let {
            showAttrNames(it)
            getGoodsAddBean()?.goodsAttrBean = buildAttrBeanInfo(it)
        }
        refreshAttrViews()
        purchasePriceItem?.setRightText("")
        // The tabs are rebuilt here, after attributes and units are reset, from the units that
        // buildUnitList(isCopy) gives.
        mTabPriceTabLayout.initUnitTabs(
            priceTypes = ArrayList(getPriceTypes()),
            supportPurchase = isLoaded(),
            securityKeyboard = getSecurityKeyboard(),
            priceListener = {
                onPriceTabChanged(
                    this
                )
            },
            unitList = filterGoodsUnits(buildUnitList(isCopy)),
            purchaseListener = { onUnitTabChanged(this) }
        )

        getGoodsAddBean()?.goodsEditBean?.remark = ""
        getGoodsAddBean()?.goodsEditBean?.remark?.let {
            editRemark.setText(it)
        }
    }
}
