/*
 * Shows a price and its unit as one "price/unit" text in an edit field, and opens a
 * ClientPriceSwitchPopup that lists price types and units. The chosen price type and unit are kept
 * in mPriceSimpleListItem and mUnitSimpleListItem, matched by id against the bound bean's lists,
 * with the first entry used when nothing matches. The select methods write titleText, editText and
 * unitText, and bindTexts copies them into the widgets from updateItemView. onBindItem settles the
 * unit before the price, while refreshPopup settles the price before the unit and then shows or
 * refreshes the popup.
 */
package com.kotlin.ordercenter.weiget.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.utils.StringValidator
import com.kotlin.base.widgets.ItemEditText
import com.kotlin.base.widgets.itemview.BaseCommonItemView
import com.kotlin.base.widgets.itemview.spinnerselect.ClientPriceSwitchPopup
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.item.SpinnerSelectEditItemBean

/**
 * description ： (多种类型)下拉选择或者输入商品编辑的item view
 * 包含的操作：编辑
 */
class SpinerSelectEditItemView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : BaseCommonItemView<SpinnerSelectEditItemBean>(mContext, attrs, defStyleAttr) {

    /**
     * These three texts are set by selectPriceItem and selectUnitItem and reach the widgets only
     * through bindTexts.
     */
    var titleText: CharSequence? = null //标题
    var unitText: CharSequence? = null   //单位显示
    var editText: CharSequence? = null //输入的编辑

    var selectTextView: TextView? = null
    var selectEditView: ItemEditText? = null
    var saleEditView: SecurityEditText? = null
    var image_select: ImageView? = null
    var left_root_layout: RelativeLayout? = null

    var spinnerSelectItemBean: SpinnerSelectEditItemBean? = null
    /**
     * Set only in selectUnitItem, by comparing the newly selected unit text with the one shown
     * before.
     */
    var unitHasChanged = false                                                         //单位是否改变了

    /**
     * Both selections are copies of list entries, so they are matched by id, not by identity.
     */
    var mPriceSimpleListItem: SimpleListItem = SimpleListItem()         //价格单选项目
    var mUnitSimpleListItem: SimpleListItem = SimpleListItem()          //选中的单位项目
    var popupView: ClientPriceSwitchPopup? = null

    override fun parseAttrs(attrs: AttributeSet?) {
        // No attribute is read; the typed array is only obtained and recycled.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SpinerSelectEditItemView)
        attributes.recycle()
    }


    override fun initBaseItemBean(newBean: Boolean): SpinnerSelectEditItemBean? {
        // A new bean is built when none exists or newBean is true; otherwise only its tag and
        // groupId are refreshed and every other field is kept.
        if (spinnerSelectItemBean == null || newBean) {
            spinnerSelectItemBean = SpinnerSelectEditItemBean(tag, groupId, null, showBottomLine, null, null, null, null, null, null)
        } else {
            spinnerSelectItemBean!!.curerntTag = tag
            spinnerSelectItemBean!!.groupId = groupId
        }
        return spinnerSelectItemBean!!
    }


    override fun onBindItem(spinnerSelectItemBean: SpinnerSelectEditItemBean?) {
        this.spinnerSelectItemBean = spinnerSelectItemBean

        // The unit list is updated first, so prices are resolved against the unit selected here.
        var unitSelectList = updateUnitList()
        var priceSelectList = updatePriceList()
        // The popup gets new data only when both lists are non-null and the popup has already been
        // created.
        if (priceSelectList != null) {
            if (unitSelectList != null)
                popupView?.updateData(priceSelectList.toMutableList(), unitSelectList.toMutableList())
        }
    }


    private fun updateUnitList(): ArrayList<SimpleListItem>? {
        val storageList = spinnerSelectItemBean?.unitList
        selectUnitItem(storageList)
        return storageList
    }

    private fun updatePriceList(): List<SimpleListItem>? {
        val priceSelectList = spinnerSelectItemBean?.priceList
        selectPriceItem(priceSelectList)
        updatePriceEditTexts(priceSelectList)
        return priceSelectList
    }

    /**
     * For each price item, editText becomes the price whose unitIndex matches the selected unit
     * id. For example, with unit id "2" and prices {1:"5"}, {2:"7"}, it becomes "7". Items with no
     * match keep their old editText, and if several prices match, the last non-null one wins.
     */
    private fun updatePriceEditTexts(priceList: ArrayList<SimpleListItem>? = spinnerSelectItemBean?.priceList) {
        if (priceList == null) return
        for (simpleListItem in priceList) {
            if (simpleListItem.priceList == null) continue
            for (price in simpleListItem.priceList as List<Price>) {
                if (price.unitIndex?.toString()?.trim() == mUnitSimpleListItem?.id?.trim()) {
                    if (price.price != null) {
                        simpleListItem.editText = price.price
                    }
                }

            }
        }
    }

    /**
     * 更新价格列表并且更新价格
     */
    private fun selectPriceItem(priceList: ArrayList<SimpleListItem>?) {

        // A null or empty list leaves the previous selection and texts untouched.
        if ((priceList == null) || priceList.isEmpty())
            return


        var selectSimpleItem: SimpleListItem? = null
        priceList.forEach {
            // Both sides go through toString(), so a null id on the selection and a null id on an
            // item compare equal as "null". Every matching item is marked selected, and the last
            // match is the one kept.
            if (mPriceSimpleListItem?.id.toString().trim() == it?.id.toString().trim()) {
                selectSimpleItem = it.copy()
                it.select = true
            } else
                it.select = false
        }
        // No id matched, so the first item becomes the selection.
        if (selectSimpleItem == null) {
            priceList[0].select = true
            mPriceSimpleListItem = priceList[0].copy()
        } else
            mPriceSimpleListItem = selectSimpleItem!!.copy()
        // editText is looked up against mUnitSimpleListItem, so it reflects whichever unit was
        // selected before this call.
        titleText = mPriceSimpleListItem?.titleText
        editText = getSelectedUnitPrice()
    }

    /**
     * 选择单位项目
     */
    private fun selectUnitItem(unitList: List<SimpleListItem>?) {
        unitList ?: return
        if (unitList.isEmpty())
            return
        var selectSimpleItem: SimpleListItem? = null
        unitList.forEach {
            // Only the selection's id goes through toString(), so an item with a null id never
            // matches here.
            if (mUnitSimpleListItem?.id.toString().trim() == it.id?.trim()) {
                selectSimpleItem = it.copy()
                it.select = true
            } else
                it.select = false
        }
        if (selectSimpleItem == null) {
            unitList[0].select = true
            mUnitSimpleListItem = unitList[0].copy()
        } else
            mUnitSimpleListItem = selectSimpleItem!!.copy()
        // On a first bind, when unitText is still null and the first unit has text, this is true.
        unitHasChanged = mUnitSimpleListItem?.unitText != unitText
        unitText = mUnitSimpleListItem?.unitText
    }

    /**
     * 获取选中的价格
     */
    private fun getSelectedUnitPrice(): String? {
        var priceText: String? = null
        // Returns the last non-null price whose unitIndex matches the selected unit id, or null
        // when none matches.
        mPriceSimpleListItem.priceList?.forEach {
            if ((it.unitIndex?.toString()?.trim() == mUnitSimpleListItem?.id?.trim()) && (it.price != null)) {
                priceText = it.price
            }

        }

        return priceText
    }

    /**
     * 更新view
     */
    override fun updateItemView(baseItemBean: SpinnerSelectEditItemBean?): BaseCommonItemView<SpinnerSelectEditItemBean> {

        // The bean is bound first so that bindTexts shows the texts set during that bind.
        bindItemBean(baseItemBean)
        bindTexts()
        return this
    }

    override fun getLeftView(): View? {
        // The child views are cached here; until this runs, bindTexts and the popup anchor see
        // null and do nothing.
        val leftRootView = View.inflate(context, R.layout.layout_spinner_select_edit_item_left, null)
        left_root_layout = leftRootView.findViewById(R.id.left_root_layout)
        selectTextView = leftRootView.findViewById(R.id.selectText)
        selectEditView = leftRootView.findViewById(R.id.edit)
        saleEditView = leftRootView.findViewById(R.id.edit_sale)
        image_select = leftRootView.findViewById(R.id.image_select)
        bindListeners(leftRootView)
        return leftRootView
    }

    override fun getRightView(): View? {

        return null
    }

    private fun bindListeners(leftRootView: View) {
        // A click in the edit field refreshes at once, while a click on the root is posted to run
        // after the current event.
        selectEditView?.clickCallback = {
            refreshPopup()
        }
        leftRootView.setOnClickListener {
            leftRootView.post {
                refreshPopup()
            }
        }
    }

    private fun bindTexts() {
        titleText?.let {
            selectTextView?.text = it.toString()
        }
        val amount = editText ?: ""
        val editStr = amount.toString().trim()
        // Numeric text is formatted to AppSettings.priceDecimal decimals. Other text is
        // shown as is, so a null price shows only "/unit", for example "/kg".
        val formattedAmount = if (StringValidator.isNumeric(editStr)) {
            editStr.formatDecimal(AppSettings.priceDecimal)
        } else {
            editStr
        }
        // A null unitText leaves a trailing slash, for example "12/".
        selectEditView?.setText("$formattedAmount/${unitText ?: ""}")
    }

    /**
     * Selections are recomputed from the bean on each open. No popup appears when either list is
     * null or empty.
     */
    private fun refreshPopup() {
        var priceSelectList = updatePriceList()
        if ((priceSelectList == null) || priceSelectList.size < 1)
            return
        var unitSelectList = updateUnitList()
        if ((unitSelectList == null) || unitSelectList.size == 0)
            return
        showPopup(priceSelectList, unitSelectList)
    }

    private fun showPopup(priceItems: List<SimpleListItem>?, unitItems: List<SimpleListItem>?) {
        // The popup is built once with its callback, and later opens only swap its data.
        // refreshPopup has already rejected null lists before this point.
        if (popupView == null) {
            popupView = ClientPriceSwitchPopup(context!!, priceItems!!.toMutableList(), unitItems!!.toMutableList(), object : ClientPriceSwitchPopup.PriceSwitchCallback {
                // A non-null price replaces the price selection, then the unit is stored, and the
                // popup stays open.
                override fun onUnitPriceChanged(unit: SimpleListItem, price: SimpleListItem?) {
                    if (price != null) {
                        mPriceSimpleListItem = price
                    }
                    selectItem(unit)
                }

                override fun onUnitSelected(unit: SimpleListItem) {
                    // The item passed for the unit is stored as the price selection, the view is
                    // updated, and the popup closes.
                    mPriceSimpleListItem = unit
                    updateView()
                    popupView?.dismiss()
                }
            })
            popupView!!.setOutSideDismiss(true)
        } else {
            popupView?.updateData(priceItems!!.toMutableList(), unitItems!!.toMutableList())
        }
        popupView?.showPopupWindow(left_root_layout)
    }

    private fun selectItem(unit: SimpleListItem) {
        // The unit is stored as passed, not copied, so later changes to that list entry are
        // visible through it.
        mUnitSimpleListItem = unit
        updateView()
    }
}
