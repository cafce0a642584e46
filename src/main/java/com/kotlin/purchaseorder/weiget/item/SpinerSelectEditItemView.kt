/*
 * Shows a form row whose edit field reads "price/unit" and opens a ClientPriceSwitchPopup for
 * choosing a price option and a unit. The bound bean supplies a price list and a unit list. The
 * chosen entries live in mPriceSimpleListItem and mUnitSimpleListItem, and are checked against
 * those lists each time the lists are prepared. Each price item holds per-unit prices keyed by
 * unitIndex, so the shown price depends on both choices. Popup callbacks replace the choices and
 * call updateView, and refreshText copies the cached texts into the views.
 */
package com.kotlin.purchaseorder.weiget.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.utils.StringValidator
import com.kotlin.base.widgets.ItemEditText
import com.kotlin.base.widgets.itemview.BaseCommonItemView
import com.kotlin.base.widgets.itemview.spinnerselect.ClientPriceSwitchPopup
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.item.SpinnerSelectEditItemBean

/**
 * 下拉，Edit
 */
class SpinerSelectEditItemView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : BaseCommonItemView<SpinnerSelectEditItemBean>(mContext, attrs, defStyleAttr) {
    var titleText: CharSequence? = null
    var editText: CharSequence? = null
    var unitText: CharSequence? = null

    var selectTextView: TextView? = null
    var selectEditView: ItemEditText? = null
    var saleEditView: SecurityEditText? = null
    var image_select: ImageView? = null
    var popupView: ClientPriceSwitchPopup? = null
    var left_root_layout: RelativeLayout? = null
    var spinnerSelectItemBean: SpinnerSelectEditItemBean? = null
    var unitHasChanged = false
    var mPriceSimpleListItem: SimpleListItem = SimpleListItem()
    var mUnitSimpleListItem: SimpleListItem = SimpleListItem()

    /**
     * Marks the entry whose id equals the current unit id as selected and clears every other flag.
     * If nothing matches, the first entry is chosen instead. For example, current id "2" with list
     * ids "1","2" selects the second entry, while current id "5" falls back to "1". A copy of the
     * chosen entry is stored. A null or empty list leaves all state untouched.
     */
    private fun selectUnit(simpleList: List<SimpleListItem>?) {
        if (!simpleList.isNullOrEmpty()) {
            var tempSimpleListItem: SimpleListItem? = null
            simpleList!!.forEach { item: SimpleListItem ->
                if (mUnitSimpleListItem.id.toString().trim() == item.id?.trim()) {
                    tempSimpleListItem = item.copy()
                    item.select = true
                } else item.select = false
            }
            if (tempSimpleListItem == null) {
                simpleList[0].select = true
                mUnitSimpleListItem = simpleList[0].copy()
            } else {
                mUnitSimpleListItem = tempSimpleListItem!!.copy()
            }
            // This has to run before unitText is overwritten so the comparison is against the
            // previous unit.
            this.unitHasChanged = mUnitSimpleListItem.unitText != unitText
            this.unitText = mUnitSimpleListItem.unitText
        }
    }

    /**
     * Uses the same matching and first-entry fallback as selectUnit, but for the price option. It
     * then takes the title from that option and the edit text from its price for the selected
     * unit, so the unit must already be settled.
     */
    private fun selectPriceItem(simpleList: ArrayList<SimpleListItem>?) {
        if (simpleList.isNullOrEmpty()) {
            return
        }
        var tempSimpleListItem: SimpleListItem? = null
        simpleList!!.forEach {item:SimpleListItem ->
            if (mPriceSimpleListItem.id.toString().trim() == item.id.toString().trim()) {
                tempSimpleListItem = item.copy()
                item.select = true
            } else {
                item.select = false
            }
        }
        if (tempSimpleListItem == null) {
            simpleList[0].select = true
            mPriceSimpleListItem = simpleList[0].copy()
        } else {
            mPriceSimpleListItem = tempSimpleListItem!!.copy()
        }
        this.titleText = mPriceSimpleListItem.titleText
        this.editText = findPriceForUnit()
    }

    /**
     * The popup only gets fresh data here if it was already created and both lists are non-null;
     * otherwise only the selection state is reconciled.
     */
    override fun onBindItem(item: SpinnerSelectEditItemBean?) {
        spinnerSelectItemBean = item
        // The unit list is prepared before the price list, so prices are resolved against the unit
        // chosen here.
        val tempUnitList = prepareUnitList()?.toMutableList()
        val tempPriceList = preparePriceList()?.toMutableList()
        if (tempPriceList != null) {
            if (tempUnitList != null) {
                popupView?.updateData(tempPriceList, tempUnitList)
            }
        }
    }

    private fun prepareUnitList(): ArrayList<SimpleListItem>? {
        val unitList: ArrayList<SimpleListItem>? = spinnerSelectItemBean?.unitList
        selectUnit(unitList)
        return unitList
    }

    /**
     * A null title leaves the title view as it is. Numeric text is formatted to
     * AppSettings.priceDecimal places before the unit is appended. A null editText with unit "box"
     * shows "/box", and a null unit leaves a trailing "/".
     */
    fun refreshText() {
        titleText?.let {
            selectTextView?.run {
                text = it.toString()
            }
        }
        var showText: String = (editText ?: "").toString().trim()
        if (StringValidator.isNumeric(showText)) {
            showText = showText.formatDecimal(AppSettings.priceDecimal)
        }
        selectEditView?.let {
            it.setText(showText + "/" + (unitText ?: ""))
        }
    }

    /**
     * Both the edit field's callback and a tap anywhere on the left layout open the popup.
     */
    private fun bindClickListeners(rightLayout: View) {
        selectEditView?.run {
            clickCallback = {
                refreshPopup()
            }
        }
        rightLayout.setOnClickListener {
            // Posting runs refreshPopup on a later pass of the message loop, after the current
            // click dispatch finishes.
            rightLayout.post { refreshPopup() }
        }
    }

    /**
     * Re-runs both list preparations so the popup opens with current selection flags. It returns
     * without showing anything when either list is null or empty.
     */
    private fun refreshPopup() {
        val provincePriceListBean = preparePriceList()
        if (provincePriceListBean.isNullOrEmpty()) {
            return
        }
        val unitList = prepareUnitList()
        if (unitList.isNullOrEmpty()) {
            return
        }
        showPopup(provincePriceListBean, unitList)
    }

    /**
     * The popup is built once, with a callback bound to this view, and later calls only push new
     * lists into it. toMutableList makes new lists that still share the item objects.
     */
    private fun showPopup(provincePriceListBean: List<SimpleListItem>, unitList: List<SimpleListItem>) {
        if (popupView == null) {
            run {
                val mContext: Context = context
                val callback: ClientPriceSwitchPopup.PriceSwitchCallback = object : ClientPriceSwitchPopup.PriceSwitchCallback {
                    // Picking an entry replaces the price choice and closes the popup.
                    override fun onUnitSelected(item: SimpleListItem) {
                        mPriceSimpleListItem = item
                        updateView()
                        popupView?.dismiss()
                    }

                    // A unit change keeps the popup open; the price choice is only replaced when
                    // the popup reports one.
                    override fun onUnitPriceChanged(unitItem: SimpleListItem, priceItem: SimpleListItem?) {
                        if (priceItem != null) {
                            mPriceSimpleListItem = priceItem
                        }
                        updateUnitItem(unitItem)
                    }
                }
                val local: ClientPriceSwitchPopup = ClientPriceSwitchPopup(mContext, provincePriceListBean.toMutableList(), unitList.toMutableList(), callback)
                local.popupWindow.setFocusable(true)
                popupView = local
            }
        } else {
            popupView?.updateData(provincePriceListBean.toMutableList(), unitList.toMutableList())
        }

        // left_root_layout is set in getLeftView; the popup is anchored to it.
        popupView?.showPopupWindow(left_root_layout)
    }

    private fun updateUnitItem(item: SimpleListItem) {
        mUnitSimpleListItem = item
        updateView()
    }

    /**
     * Selects the price option first, then writes the price for the current unit into every price
     * item's editText so each option can show its own amount.
     */
    private fun preparePriceList(): List<SimpleListItem>? {
        val priceList: ArrayList<SimpleListItem>? = spinnerSelectItemBean?.priceList
        selectPriceItem(priceList)
        bindPriceEditTexts(priceList)
        return priceList
    }

    /**
     * Within each item, the last matching non-null price wins. Items with no price for the current
     * unit keep whatever editText they had before.
     */
    private fun bindPriceEditTexts(simpleList: ArrayList<SimpleListItem>? = spinnerSelectItemBean?.priceList) {
        simpleList?.forEach { simpleListItem ->
            simpleListItem.priceList?.forEach { price ->
                if (price.unitIndex?.toString()?.trim() ==
                        mUnitSimpleListItem.id?.trim() && price.price != null) {
                    simpleListItem.editText = price.price
                }
            }
        }
    }

    // Returns the last non-null price of the selected price item that matches the selected unit
    private fun findPriceForUnit(): String? {
        var unitPrice: String? = null
        mPriceSimpleListItem.priceList?.let { prices ->
            prices.forEach { price ->
                if ((price.unitIndex?.toString()?.trim() == mUnitSimpleListItem.id?.trim())) {
                    if (price.price != null) {
                        unitPrice = price.price
                    }
                }
            }
        }

        // Stays null when the option has no price for the unit; refreshText then shows only
        // "/unit".
        return unitPrice

    }

    override fun getRightView(): View? {
        return null
    }

    override fun parseAttrs(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.SpinerSelectEditItemView).recycle()
    }

    /**
     * An existing bean is reused and only gets the current tag and groupId, unless newBean forces
     * a new one. A new bean starts with null lists, so the popup cannot open until data is bound.
     */
    override fun initBaseItemBean(newBean: Boolean): SpinnerSelectEditItemBean? {
        if (spinnerSelectItemBean == null || newBean) {
            spinnerSelectItemBean =   SpinnerSelectEditItemBean(tag, groupId,null, showBottomLine,null ,null ,null ,null  ,null ,null )
        } else {
            spinnerSelectItemBean!!.curerntTag = tag
            spinnerSelectItemBean!!.groupId = groupId
        }
        return spinnerSelectItemBean!!
    }

    /**
     * The text is refreshed straight after binding so the row shows the values worked out from the
     * new bean.
     */
    override fun updateItemView(baseItemBean: SpinnerSelectEditItemBean?): BaseCommonItemView<SpinnerSelectEditItemBean> {
        bindItemBean(baseItemBean)
        refreshText()
        return this
    }

    /**
     * Inflates the row layout and keeps references to its child views. Click handling is attached
     * to the layout root.
     */
    override fun getLeftView(): View? {
        val localView: View = `View`.inflate(context, R.layout.p_layout_spinner_select_edit_item_left, null)
        left_root_layout = localView.findViewById(R.id.left_root_layout)
        selectTextView = localView.findViewById(R.id.selectText)
        selectEditView = localView.findViewById(R.id.edit)
        saleEditView = localView.findViewById(R.id.edit_sale)
        image_select = localView.findViewById(R.id.image_select)

        bindClickListeners(localView)
        return localView
    }
}
