package com.kotlin.goodscenter.ui.create.fragment

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.data.protocol.goods.edit.PriceLists
import com.kotlin.base.ext.setViewVisible
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.utils.formatDouble
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.kotlin.goodscenter.weiget.unit.GoodsSingleAttrSkuInputItemView
import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class GoodsBaseMesageFragment : BaseGoodsMvpFragment() {
    /**
     * Volatile, so a bean written on one thread is seen by reads on another.
     */
    @Volatile
    private var goodsAddBean: GoodsAddBean? = null
    private var purchasePriceItem: CommonTextItemView? = null
    private var securityKeyboard: SecurityKeyboard? = null
    private lateinit var unitLayout: RelativeLayout
    private var authorizationElements: AuthorizationElements? = null
    private lateinit var bubbleLayout: BubbleRelativeLayout
    private lateinit var bubbleCloseView: TextView
    private lateinit var bubbleTitle: TextView
    private lateinit var mTabPriceTabLayout: UnitEditTabLayout
    private lateinit var customFieldsLayout: LinearLayout
    private lateinit var enableCustomNumber: CommonTextItemView
    private lateinit var categoryItem: CommonTextItemView
    private lateinit var attrItem: CommonTextItemView
    private lateinit var barcodeItem: CommonTextItemView
    private lateinit var goodsNameItem: CommonTextItemView
    private lateinit var recyclerView: SwipeRecyclerView
    private lateinit var mScrollView: ScrollInterceptScrollView
    private lateinit var lengthView: TextView
    private lateinit var editRemark: EditText
    private lateinit var itemRemarkLog: CommonTextItemView
    private lateinit var mUnitInputItemView: GoodsSingleAttrSkuInputItemView
    private lateinit var itemMultiSpec: CommonTextItemView
    private var imagesAdapter: GoodsImagesAdapter? = null
    /**
     * Upper bound for goods images, used by getRemainingResourceCount.
     */
    private var maxImageCount = 9
    private var currentMode = 0
    private var barCodeList: ArrayList<BarcodeLists>? = null

    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {
        // Add and copy modes always fetch the custom field list, but edit mode fetches it only
        // when the edited goods already carry custom fields.
        if (currentMode == GoodsCreateOrEditActivity.mAddMode) {
            mPresenter.getCustomFieldList("web/goods-srv/v1/Config/GetCustomFieldList", showLoading = false)
            result.enableCustomNumber?.let {
                enableCustomNumber.setViewVisible(it)
            }
            itemMultiSpec.setViewVisible(false)
            mUnitInputItemView.setViewVisible(
                hasAuthorization(authorizationElements, AuthorizationPages.EditGoodsPage.Elements.stock) && hasDefaultStock()
            )
        } else {
            if (currentMode == GoodsCreateOrEditActivity.mEditMode) {
                if (goodsAddBean?.goodsEditBean?.customFields != null) {
                    mPresenter.getCustomFieldList("web/goods-srv/v1/Config/GetCustomFieldList", showLoading = false)
                }
            } else if (currentMode == GoodsCreateOrEditActivity.mCopyMode) {
                mPresenter.getCustomFieldList("web/goods-srv/v1/Config/GetCustomFieldList", showLoading = false)
            }
            // A non-empty stored custom number always shows its row with the value. Otherwise the
            // config flag decides, and a null flag leaves the row as it is.
            if (!TextUtils.isEmpty(goodsAddBean?.goodsEditBean?.customNumber)) {
                goodsAddBean?.goodsEditBean?.customNumber?.let {
                    enableCustomNumber.setViewVisible(true)
                    enableCustomNumber.setRightText(it)
                }
            } else {
                result.enableCustomNumber?.let {
                    enableCustomNumber.setViewVisible(it)
                }
            }

            // Stock input is hidden when editing. Otherwise it shows only with stock authorization
            // and a default stock.
            if (isEditMode()) {
                itemMultiSpec.setViewVisible(false)
                mUnitInputItemView.setViewVisible(false)
            } else if (isCreateMode()) {
                itemMultiSpec.setViewVisible(false)
                mUnitInputItemView.setViewVisible(
                    hasAuthorization(authorizationElements, AuthorizationPages.EditGoodsPage.Elements.stock) && hasDefaultStock()
                )
            }
            // The !! requires goodsAddBean, goodsDetailBean and its isMulitSpc flag to be set, or
            // this throws.
            if (goodsAddBean?.goodsDetailBean?.isMulitSpc!!) {
                initMultiSpecView()
            } else {
                initSingleSpecView()
            }
            goodsAddBean?.goodsEditBean?.remark?.let {
                editRemark.setText(it)
            }
        }

        // Numeric keyboard bound to the scroll view, created once
        if (null == securityKeyboard) {
            securityKeyboard = SecurityKeyboard(mScrollView,
                KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER))
        }

        // Hands setPriceTypes a new list holding the config's price types, so later changes to it
        // leave result.prices alone.
        result.prices?.let {
            val priceTypes = ArrayList<PriceTypeBean>()
            priceTypes.addAll(it)
            setPriceTypes(priceTypes)
        }

        // A null enableMultiUnit leaves the loaded state untouched.
        result.enableMultiUnit?.let { setLoaded(it) }

        // Move a single purchase price into the price list of the base unit
        if (goodsAddBean?.goodsEditBean?.purchase_price != null) {
            goodsAddBean?.goodsEditBean?.let {
                it.priceLists = arrayListOf(
                    PriceLists().apply {
                        unitRef = BaseUnitTabLayout.getUnitTypeFour()
                        prices =
                            arrayListOf(Price(getGoodsAddBean()?.goodsEditBean?.purchase_price?.formatDouble(),
                                getPriceTypes()?.get(0)?.priceTypeId))
                    })
            }
            // Cleared so a later config call does not rebuild priceLists from the same price.
            goodsAddBean?.goodsEditBean?.purchase_price = null
        }
        // Runs after the purchase price has been moved, so the bean it reads already holds the
        // rewritten priceLists.
        applyGoodsConfig(result)
    }

    fun getMCurrentBarCodeList(): ArrayList<BarcodeLists>? {
        if (barCodeList == null || barCodeList?.size == 0) {
            for (index in 0 until 3) {
                barCodeList?.add(
                    BarcodeLists(ArrayList(), path = "$.units[$index]")
                )
            }
        }
        return barCodeList
    }

    //剩余图片数量
    fun getRemainingResourceCount(): Int {
        // Resources with isDelete null count as kept, and a null list counts as 0. With 4
        // resources of which one is deleted, 9 - 3 = 6 remain.
        return maxImageCount - (
                goodsAddBean?.originGoodsBean?.resources?.filter {
                    if (it?.isDelete != null) !it?.isDelete!! else true
                }?.count() ?: 0)

    }

    override fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.mRecyclerView)
        goodsNameItem = view.findViewById(R.id.item_goods_name)
        barcodeItem = view.findViewById(R.id.item_scan)
        attrItem = view.findViewById(R.id.Attr)
        categoryItem = view.findViewById(R.id.cateGoryItem)
        enableCustomNumber = view.findViewById(R.id.enableCustomNumber)
        customFieldsLayout = view.findViewById(R.id.customFeilds)
        mTabPriceTabLayout = view.findViewById(R.id.mTabPriceTabLayout)
        bubbleTitle = view.findViewById(R.id.bubble_title)
        bubbleCloseView = view.findViewById(R.id.bubble_tvClose)
        bubbleLayout = view.findViewById(R.id.mBubblePopupWindow)
        unitLayout = view.findViewById(R.id.unit_layout)

        purchasePriceItem = view.findViewById(R.id.purchasePriceItem)
        itemMultiSpec = view.findViewById(R.id.itemMultiSpec)
        mUnitInputItemView = view.findViewById(R.id.mUnitInputItemView)

        itemRemarkLog = view.findViewById(R.id.itemRemarkLog)
        editRemark = view.findViewById(R.id.editRemark)
        lengthView = view.findViewById(R.id.length)
        mScrollView = view.findViewById(R.id.mScrollView)
    }
}
