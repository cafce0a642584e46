/*
 * Shows a popup that lets the user pick one of up to three units of a goods item, tied to list
 * positions 0 (base), 1 (middle) and 2 (container). Construction and updateUnitIds both run
 * refreshTags, which marks the tag whose unit matches unitId and labels and shows only as many
 * tags as the list has units. The selection listener is bound only in showPopupWindow; a selection
 * passes the unit at the chosen position to the callback and then dismisses. Dismissing clears bus
 * subscriptions held under this popup and reports onDismiss.
 */
package com.zenvidex.xstore.talrinor.home.ui.popupwindow

import android.content.Context
import android.view.View
import android.view.animation.Animation

import com.kotlin.base.R
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.LinearSelectLayout
import com.kotlin.base.widgets.OnTagSelectionListener
import com.kotlin.base.widgets.SelectTagView

import razerdp.basepopup.BasePopupWindow

class UnitSwitchPopup(
    context: Context, var unitList: MutableList<GoodsUnitBean>,
    var unitId: Long?,
    var defaultUnitId: Long?,
    var mCartSwitchClientCallBack: UnitSwitchCallback? = null
) :
    BasePopupWindow(context) {
    // 基本单位、中间单位、容器单位
    private val UNIT_BASE_TAG = "base_unit"
    private val UNIT_MIDDLE_TAG = "middle_unit"
    private val UNIT_CONTAINER_TAG = "container_unit"
    
    var selectedTag = UNIT_BASE_TAG
    var baseUnitView: SelectTagView? = null
    var middleUnitView: SelectTagView? = null
    var containerUnitView: SelectTagView? = null
    var unitLayout: LinearSelectLayout? = null
    
    init {
        setPopupGravity(80)
        baseUnitView = getContentView().findViewById(R.id.base_unit)
        middleUnitView = getContentView().findViewById(R.id.middle_unit)
        containerUnitView = getContentView().findViewById(R.id.container_unit)
        unitLayout = getContentView().findViewById(R.id.unit_layout)
        refreshTags()
    }
    
    private fun refreshTags() {
        // Holds the list position whose unitId matches; it stays -1 when nothing matches, and the
        // code below then falls back to position 0.
        var deafultIndex = -1
        unitList.forEachIndexed { index, it ->
            if (it.unitId == unitId) {
                deafultIndex = index
            }
            // defaultUnitId sets selectedTag by position; a match past position 2 leaves
            // selectedTag unchanged.
            if (it.unitId == defaultUnitId) {
                when (index) {
                    0 -> selectedTag = UNIT_BASE_TAG
                    1 -> selectedTag = UNIT_MIDDLE_TAG
                    2 -> selectedTag = UNIT_CONTAINER_TAG
                }
            }
        }
        // Example: unit ids [10, 20, 30] with unitId 20 give index 1, so only the middle view is
        // marked selected; a match at position 3 or beyond marks none of the three.
        val index = if (deafultIndex == -1) 0 else deafultIndex
        baseUnitView?.setSelectWithoutBoardCast(index == 0)
        middleUnitView?.setSelectWithoutBoardCast(index == 1)
        containerUnitView?.setSelectWithoutBoardCast(index == 2)
        // One unit hides the middle and container tags, two units hide only the container tag, and
        // any other size labels all three. Each non-base label joins the unit name, "=", the
        // plain-string form of its conversionNumber and the base unit name, for example "Box="
        // plus 12 plus "Piece".
        if (unitList.size == 1) {
            // INVISIBLE rather than GONE keeps the hidden tags' space in the layout.
            middleUnitView?.visibility = View.INVISIBLE
            containerUnitView?.visibility = View.INVISIBLE
            baseUnitView?.setTagName(unitList[0].unitName)
        } else if (unitList.size == 2) {
            containerUnitView?.visibility = View.INVISIBLE
            middleUnitView?.visibility = View.VISIBLE
            baseUnitView?.setTagName(unitList[0].unitName)
            middleUnitView?.setTagName(unitList[1].unitName + "=" + unitList[1].conversionNumber.doubleToPlainString() + unitList[0].unitName)
        } else {
            containerUnitView?.visibility = View.VISIBLE
            middleUnitView?.visibility = View.VISIBLE
            baseUnitView?.setTagName(unitList[0].unitName)
            middleUnitView?.setTagName(unitList[1].unitName + "=" + unitList[1].conversionNumber.doubleToPlainString() + unitList[0].unitName)
            containerUnitView?.setTagName(unitList[2].unitName + "=" + unitList[2].conversionNumber.doubleToPlainString() + unitList[0].unitName)
        }
    }
    
    /**
     * Redraws the tags for new ids; the listener bound at show time stays in place.
     */
    fun updateUnitIds(unitId: Long?, defaultUnitId: Long?) {
        this.unitId = unitId
        this.defaultUnitId = defaultUnitId
        refreshTags()
    }
    
    override fun showPopupWindow(anchorView: View?) {
        super.showPopupWindow(anchorView)
        // Binding after showing means the selections that refreshTags makes during construction
        // happen before any listener exists.
        bindSelectListener()
    }
    
    override fun dismiss() {
        super.dismiss()
        Bus.removeSubscriptions(this)
        // Runs on every dismiss, including the one that follows a selection.
        mCartSwitchClientCallBack?.onDismiss()
    }
    
    private fun bindSelectListener() {
        unitLayout?.onSelectChangeListener = object : OnTagSelectionListener {
            override fun onTagSelectionChanged(
                    view: SelectTagView,
                    isSelected: Boolean,
                    tag: String
            ) {
                // Deselection events are ignored; the tag maps back to list position 0, 1 or 2,
                // and the popup closes after reporting the selection.
                if (isSelected) {
                    when (tag) {
                        UNIT_BASE_TAG -> mCartSwitchClientCallBack?.onUnitSelected(unitList[0])
                        UNIT_MIDDLE_TAG -> {
                            mCartSwitchClientCallBack?.onUnitSelected(unitList[1])
                        }
                        UNIT_CONTAINER_TAG -> {
                            mCartSwitchClientCallBack?.onUnitSelected(unitList[2])
                        }
                    }
                    dismiss()
                }
            }
        }
    }
    
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_unit_switch_window_view)
    }
    
    override fun onCreateDismissAnimation(): Animation {
        // Dismiss moves vertically with arguments 0 to -1 over 300; the show animation reverses
        // this with -1 to 0.
        return getTranslateVerticalAnimation(0f, -1f, 300)
    }
    
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f, 0f, 300)
    }
    
    /**
     * Receives the chosen GoodsUnitBean from the popup's unit list, and a signal each time the
     * popup is dismissed.
     */
    interface UnitSwitchCallback {
        fun onUnitSelected(unit: GoodsUnitBean)
        
        fun onDismiss()
    }
    
}
