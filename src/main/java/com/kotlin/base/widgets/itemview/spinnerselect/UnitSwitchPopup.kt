/*
 * A bottom popup lets the user choose an order unit from up to three units (base, middle,
 * container) in unitList. refreshUnitTags selects the tag whose unit matches unitId and stores in
 * currentTag the tag of the unit matching defaultUnitId. It labels the middle and container tags
 * with their conversion to the base unit. currentTag is passed to every tag's interceptor and
 * drives checkTagBlocked, which rejects tags positioned before it. Once the popup is shown, a
 * layout listener reports an allowed selection through onUnitSelected and then dismisses, and
 * dismiss clears Bus subscriptions and calls onDismiss.
 */
package com.kotlin.base.widgets.itemview.spinnerselect

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.kotlin.base.R
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.LinearSelectLayout
import com.kotlin.base.widgets.OnSelectChangeListener
import com.kotlin.base.widgets.SelectTagView
import razerdp.basepopup.BasePopupWindow

class UnitSwitchPopup(
    context: Context,
    var unitList: MutableList<GoodsUnitBean>,
    var unitId: Long?,
    var defaultUnitId: Long?,
    var mCartSwitchClientCallBack: UnitSwitchCallback? = null,
) : BasePopupWindow(context) {

    var baseUnitView: SelectTagView? = null
    var middleUnitView: SelectTagView? = null
    var containerUnitView: SelectTagView? = null
    var unitLayout: LinearSelectLayout? = null

    /**
     * Holds the tag of the unit matching defaultUnitId. If no unit matches, it keeps its previous
     * value, which starts as "base_unit".
     */
    var currentTag = "base_unit"

    init {
        setPopupGravity(80)
        baseUnitView = getContentView().findViewById(R.id.base_unit)
        middleUnitView = getContentView().findViewById(R.id.middle_unit)
        containerUnitView = getContentView().findViewById(R.id.container_unit)
        unitLayout = getContentView().findViewById(R.id.unit_layout)

        refreshUnitTags()
    }

    private fun refreshUnitTags() {
        // -1 means no unit matched unitId; it falls back to 0 below, which selects the base tag.
        var checkIndex = -1
        for (i in unitList.indices) {
            val unit = unitList[i]
            // If several units match, the last index wins; the same holds for defaultUnitId below.
            if (unit.unitId == unitId) {
                checkIndex = i
            }
            if (unit.unitId == defaultUnitId) {
                // An index above 2 leaves currentTag unchanged.
                when (i) {
                    0 -> currentTag = "base_unit"

                    1 -> currentTag = "middle_unit"

                    2 -> currentTag = "container_unit"
                }
            }
        }
        // This runs after the loop so the interceptors receive the currentTag just computed.
        bindTagClicks()
        if (checkIndex == -1) {
            checkIndex = 0
        }

        // Exactly one tag is set selected for checkIndex 0 to 2; for example, 1 selects only the
        // middle tag. A larger index leaves all three unselected.
        baseUnitView?.setSelectWithoutBoardCast(checkIndex == 0)
        middleUnitView?.setSelectWithoutBoardCast(checkIndex == 1)
        containerUnitView?.setSelectWithoutBoardCast(checkIndex == 2)

        if (unitList?.size == 1) {
            middleUnitView?.visibility = View.INVISIBLE
            containerUnitView?.visibility = View.INVISIBLE
            baseUnitView?.setTagName(unitList[0].unitName)
        } else if (unitList?.size == 2) {
            containerUnitView?.visibility = View.INVISIBLE
            middleUnitView?.visibility = View.VISIBLE
            baseUnitView?.setTagName(unitList[0].unitName)
            // Each label joins the unit name, "=", the conversionNumber as text from
            // doubleToPlainString, and the base unit name, e.g. "box", "=", that text and "pcs".
            middleUnitView?.setTagName(unitList[1].unitName.plus("=${unitList[1].conversionNumber.doubleToPlainString()}").plus("${unitList[0].unitName}"))
        } else {
            containerUnitView?.visibility = View.VISIBLE
            middleUnitView?.visibility = View.VISIBLE
            baseUnitView?.setTagName(unitList[0].unitName)
            middleUnitView?.setTagName(unitList[1].unitName.plus("=${unitList[1].conversionNumber.doubleToPlainString()}").plus("${unitList[0].unitName}"))
            containerUnitView?.setTagName(unitList[2].unitName.plus("=${unitList[2].conversionNumber.doubleToPlainString()}").plus("${unitList[0].unitName}"))
        }
    }

    // Units smaller than the current sale-price unit can't be chosen.
    private fun checkTagBlocked(tag: Any?): Boolean {
        // With currentTag "container_unit", both "base_unit" and "middle_unit" return true. An
        // unrecognised currentTag blocks nothing.
        return when (currentTag) {
            "base_unit" -> false
            "middle_unit" -> tag == "base_unit"
            "container_unit" -> tag == "base_unit" || tag == "middle_unit"
            else -> false
        }
    }

    private fun bindTagClicks() {
        // All three tags get the same toast and the same currentTag. When onIntercept is called is
        // decided inside SelectTagView.
        baseUnitView?.setInterceptor(object : SelectTagView.SelectTagInterceptor {
            override fun onIntercept() {
                context.showContextToast("下单数量单位需要比售价单位大或相同")
            }

        }, currentTag)
        middleUnitView?.setInterceptor(object : SelectTagView.SelectTagInterceptor {
            override fun onIntercept() {
                context.showContextToast("下单数量单位需要比售价单位大或相同")
            }

        }, currentTag)
        containerUnitView?.setInterceptor(object : SelectTagView.SelectTagInterceptor {
            override fun onIntercept() {
                context.showContextToast("下单数量单位需要比售价单位大或相同")
            }

        }, currentTag)
    }

    fun updateUnits(unitId: Long?, defaultUnitId: Long?) {
        // Only the ids change. The labels are rebuilt from the same unitList.
        this.unitId = unitId
        this.defaultUnitId = defaultUnitId
        refreshUnitTags()
    }

    override fun showPopupWindow(anchorView: View?) {
        super.showPopupWindow(anchorView)
        // Because the listener is attached only when the popup is shown, the constructor's
        // refreshUnitTags runs before any listener exists.
        bindLayoutListener()
    }

    override fun dismiss() {
        super.dismiss()
        // onDismiss runs on every dismiss, including ones that do not follow a selection.
        Bus.removeSubscriptions(this)
        mCartSwitchClientCallBack?.onDismiss()
    }

    private fun bindLayoutListener() {
        // Assigning the property replaces the listener from an earlier show, so repeated shows do
        // not stack listeners.
        unitLayout?.onSelectChangeListener = object : OnSelectChangeListener {
            override fun onTagSelectionChanged(view: SelectTagView, isSelected: Boolean, tag: String) {
                // Blocked tags return early, so neither onUnitSelected nor dismiss() runs for them.
                if (checkTagBlocked(tag)) return
                // Deselection events neither report a unit nor close the popup.
                if (isSelected) {
                    // Tags map to unitList by position, so "container_unit" reports unitList[2].
                    when (tag) {
                        "base_unit" -> {
                            mCartSwitchClientCallBack?.onUnitSelected(unitList[0])
                        }
                        "middle_unit" -> {
                            mCartSwitchClientCallBack?.onUnitSelected(unitList[1])
                        }
                        "container_unit" -> {
                            mCartSwitchClientCallBack?.onUnitSelected(unitList[2])
                        }
                    }
                    // Closing here also triggers onDismiss in dismiss(), so the callback always sees
                    // onUnitSelected before onDismiss.
                    dismiss()
                }
            }
        }
    }


    interface UnitSwitchCallback {
        fun onUnitSelected(unit: GoodsUnitBean)
        fun onDismiss()
    }


    override fun onCreateContentView(): View =
        createPopupById(R.layout.layout_unit_switch_window_view)

    override fun onCreateDismissAnimation(): Animation =
        getTranslateVerticalAnimation(0f, -1f, 300)

    override fun onCreateShowAnimation(): Animation =
        getTranslateVerticalAnimation(-1f, 0f, 300)
}
