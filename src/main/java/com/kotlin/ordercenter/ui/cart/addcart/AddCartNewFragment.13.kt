package com.kotlin.ordercenter.ui.cart.addcart

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.widgets.AutoTextView
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import com.zhy.view.flowlayout.TagFlowLayout
import cartnav.IAddCartNavigation
import cartsku.IAddCartSkuPicker

/**
 * ARouter resolves this fragment by this path string, so callers that build the route by string
 * break if it changes.
 */
@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), IAddCartNavigation, IAddCartSkuPicker {
    private lateinit var mRootAddCart: RelativeLayout
    private lateinit var singleSpcBottomLayout: View
    private lateinit var multiSpcBottomLayout: View
    private lateinit var singleAddLayout: View
    private lateinit var priceLayout: View
    private lateinit var bottomBarView: View
    private lateinit var interceptView: View
    private lateinit var goodsImage: ImageView
    private lateinit var goodsTitle: TextView
    private lateinit var customNumber: TextView
    private lateinit var customField1: TextView
    private lateinit var customField2: TextView
    private lateinit var layout2: LinearLayout
    private lateinit var conversionText: TextView
    private lateinit var priceUnit3: TextView
    private lateinit var lastInfo: TextView
    private lateinit var headArrow: ImageView
    private lateinit var headerLayout: ConstraintLayout
    private lateinit var selectUnit: TextView
    private lateinit var priceText: AutoTextView
    private lateinit var defaultUnit: TextView
    private lateinit var lineDivider: TextView
    private lateinit var saleEdit: LimitEditText
    private lateinit var saleLayout: FrameLayout
    private lateinit var salePriceLayout: LinearLayout
    private lateinit var newPriceText: TextView
    private lateinit var newPriceEdit: LimitEditText
    private lateinit var priceLine2: TextView
    private lateinit var priceUnit2: TextView
    private lateinit var minusImageView: ImageView
    private lateinit var numText: TextView
    private lateinit var minusBtn: ImageButton
    private lateinit var numberEdit: LimitEditText
    private lateinit var addButton: ImageButton
    private lateinit var line2Divider: TextView
    private lateinit var priceUnit: TextView
    private lateinit var addImageView: ImageView
    private lateinit var assistantNumber: TextView
    private lateinit var assistantNumberLayout: LinearLayout
    private lateinit var inventoryText: TextView
    private lateinit var inventory: TextView
    private lateinit var availableInventory: TextView
    private lateinit var availableInventoryLayout: View
    private lateinit var storeSelect: TextView
    private lateinit var linePop: View
    private lateinit var attrName1: TextView
    private lateinit var skuLayout1: TagFlowLayout
    private lateinit var optionLayout1: LinearLayout
    private lateinit var attrName2: TextView
    private lateinit var skuLayout2: TagFlowLayout
    private lateinit var optionLayout2: LinearLayout
    private lateinit var attrName3: TextView
    private lateinit var batchInput: Button
    private lateinit var skuRecyclerView: RecyclerView
    private lateinit var multiLayout: LinearLayout
    private lateinit var salePoint: TextView
    private lateinit var divider: View
    private lateinit var remarkHistoryImage: ImageView
    private lateinit var priceHintView: TextView
    private lateinit var remarkLayout: RelativeLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var goodsAmount: TextView
    private lateinit var countLayout: LinearLayout
    private lateinit var optionCount: TextView
    private lateinit var goodsKind: TextView
    private lateinit var clearButton: Button
    private lateinit var multiSaveButton: Button
    private lateinit var singleGoodsAmount: TextView
    private lateinit var singleSaveBtn: Button
    private lateinit var oneKey: TextView
    private lateinit var nameView: TextView
    private lateinit var stockText: TextView
    private lateinit var closeButton2: ImageButton
    private lateinit var unitText: TextView
    private lateinit var fiveKey: TextView
    private lateinit var sixKey: TextView
    private lateinit var closeButton: ImageButton
    private lateinit var sevenKey: TextView
    private lateinit var eightKey: TextView
    private lateinit var nineKey: TextView
    private lateinit var okKey: TextView
    private lateinit var charGLabel: TextView
    private lateinit var zeroKey: TextView
    private lateinit var charDLabel: TextView
    private lateinit var hLine1Divider: View
    private lateinit var hLine2Divider: View
    private lateinit var hLine3Divider: View
    private lateinit var hLine4Divider: View
    private lateinit var sLine1Divider: View
    private lateinit var sLine2Divider: View
    private lateinit var sLine3Divider: View
    /**
     * Binds every lateinit field, so this must run before any of them is read; earlier access
     * throws UninitializedPropertyAccessException. Each lookup assigns a platform-typed result to
     * a non-null property, so an id missing from the inflated layout fails here with a null check,
     * and a view of the wrong class fails with ClassCastException.
     */
    override fun initViews(view: View) {
        // The single and multi spec bottom bars are separate included layouts; their resource ids
        // keep the spellings singe_spc and mulitspc, and a renamed id no longer resolves.
        singleSpcBottomLayout =
            view.findViewById(R.id.layout_item_goods_add_cart_singe_spc_bottom)
        multiSpcBottomLayout =
            view.findViewById(R.id.layout_item_goods_add_cart_mulitspc_bottom)
        singleAddLayout = view.findViewById(R.id.single_add_layout)
        priceLayout = view.findViewById(R.id.price_layout)
        // The number keypad is bound as bottomBarView through the keyboard id.
        bottomBarView = view.findViewById(R.id.keyboard)
        interceptView = view.findViewById(R.id.intercept_view)
        goodsImage = view.findViewById(R.id.goods_image)
        // The title view's resource id is tite.
        goodsTitle = view.findViewById(R.id.tite)
        customNumber = view.findViewById(R.id.customNumber)
        customField1 = view.findViewById(R.id.custom_field1)
        customField2 = view.findViewById(R.id.custom_field2)
        layout2 = view.findViewById(R.id.layout2)
        conversionText = view.findViewById(R.id.conversion_text)
        // priceUnit3 is bound to R.id.priceUnit, a different id from R.id.price_unit, which
        // priceUnit binds below.
        priceUnit3 = view.findViewById(R.id.priceUnit)
        lastInfo = view.findViewById(R.id.last_info)
        headArrow = view.findViewById(R.id.head_arrow)
        headerLayout = view.findViewById(R.id.Re_Header)
        selectUnit = view.findViewById(R.id.select_unit)
        priceText = view.findViewById(R.id.price_text)
        defaultUnit = view.findViewById(R.id.default_unit)
        lineDivider = view.findViewById(R.id.line)
        saleEdit = view.findViewById(R.id.sale_edit)
        saleLayout = view.findViewById(R.id.sale_layout)
        salePriceLayout = view.findViewById(R.id.sale_price_layout)
        newPriceText = view.findViewById(R.id.new_price_text)
        newPriceEdit = view.findViewById(R.id.new_price_edit)
        priceLine2 = view.findViewById(R.id.price_line2)
        priceUnit2 = view.findViewById(R.id.price_unit2)
        // minusImageView is the price_arrow_d2 arrow and addImageView is num_arrow_d; neither is
        // the minus_btn or add_btn control.
        minusImageView = view.findViewById(R.id.price_arrow_d2)
        numText = view.findViewById(R.id.num_text)
        minusBtn = view.findViewById(R.id.minus_btn)
        numberEdit = view.findViewById(R.id.number_edit)
        addButton = view.findViewById(R.id.add_btn)
        line2Divider = view.findViewById(R.id.line2)
        priceUnit = view.findViewById(R.id.price_unit)
        addImageView = view.findViewById(R.id.num_arrow_d)
        assistantNumber = view.findViewById(R.id.tvAssistantNumber)
        assistantNumberLayout = view.findViewById(R.id.layoutAssistantNumber)
        inventoryText = view.findViewById(R.id.inventory_text)
        inventory = view.findViewById(R.id.inventory)
        availableInventory = view.findViewById(R.id.tvAvailableInventory)
        availableInventoryLayout = view.findViewById(R.id.layoutAvailableInventory)
        storeSelect = view.findViewById(R.id.store_select)
        linePop = view.findViewById(R.id.line_pop)
        attrName1 = view.findViewById(R.id.attr_name1)
        skuLayout1 = view.findViewById(R.id.sku_layout1)
        optionLayout1 = view.findViewById(R.id.option_layout1)
        attrName2 = view.findViewById(R.id.attr_name2)
        skuLayout2 = view.findViewById(R.id.sku_layout2)
        optionLayout2 = view.findViewById(R.id.option_layout2)
        attrName3 = view.findViewById(R.id.attr_name3)
        batchInput = view.findViewById(R.id.batchInput)
        // The third attribute row is a RecyclerView at id sku_layout3, while rows one and two are
        // TagFlowLayouts.
        skuRecyclerView = view.findViewById(R.id.sku_layout3)
        multiLayout = view.findViewById(R.id.multi_layout)
        salePoint = view.findViewById(R.id.sale_point)
        divider = view.findViewById(R.id.sale_point_line)
        remarkHistoryImage = view.findViewById(R.id.iamge_remark_history)
        // priceHintView is the view with id remark, inside remarkLayout.
        priceHintView = view.findViewById(R.id.remark)
        remarkLayout = view.findViewById(R.id.remarkLayout)
        scrollView = view.findViewById(R.id.mScrollView)
        goodsAmount = view.findViewById(R.id.goodsAmount)
        countLayout = view.findViewById(R.id.layoutCount)
        optionCount = view.findViewById(R.id.optionCount)
        goodsKind = view.findViewById(R.id.goodsKind)
        clearButton = view.findViewById(R.id.clearButton)
        multiSaveButton = view.findViewById(R.id.mSaveBtnMultSpc)
        singleGoodsAmount = view.findViewById(R.id.singleGoodsAmount)
        singleSaveBtn = view.findViewById(R.id.mSingleSaveBtn)
        oneKey = view.findViewById(R.id.number_1)
        // nameView, stockText and unitText hold the keypad keys number_2, number_3 and number_4,
        // not a name, stock or unit; fiveKey through nineKey, oneKey and zeroKey complete the
        // digits.
        nameView = view.findViewById(R.id.number_2)
        stockText = view.findViewById(R.id.number_3)
        closeButton2 = view.findViewById(R.id.close_btn)
        unitText = view.findViewById(R.id.number_4)
        fiveKey = view.findViewById(R.id.number_5)
        sixKey = view.findViewById(R.id.number_6)
        // closeButton is the keypad's del_btn key, while closeButton2 at close_btn is a separate
        // button.
        closeButton = view.findViewById(R.id.del_btn)
        sevenKey = view.findViewById(R.id.number_7)
        eightKey = view.findViewById(R.id.number_8)
        nineKey = view.findViewById(R.id.number_9)
        okKey = view.findViewById(R.id.ok_btn)
        // These ids are spelled cahr_g and cahr_d in the resources and must match that spelling.
        charGLabel = view.findViewById(R.id.cahr_g)
        zeroKey = view.findViewById(R.id.number_0)
        charDLabel = view.findViewById(R.id.cahr_d)
        hLine1Divider = view.findViewById(R.id.h_line_1)
        hLine2Divider = view.findViewById(R.id.h_line_2)
        hLine3Divider = view.findViewById(R.id.h_line_3)
        hLine4Divider = view.findViewById(R.id.h_line_4)
        sLine1Divider = view.findViewById(R.id.s_line_1)
        sLine2Divider = view.findViewById(R.id.s_line_2)
        sLine3Divider = view.findViewById(R.id.s_line_3)
        // Assignment order here carries no dependency, since no field is read inside this method.
        mRootAddCart = view.findViewById(R.id.mRootAddCart)
    }

    companion object {
        /**
         * A getter with no backing field, so each access reads tag again instead of a value stored
         * once.
         */
        val fragmentTag: String
            get() = tag
    }
}
