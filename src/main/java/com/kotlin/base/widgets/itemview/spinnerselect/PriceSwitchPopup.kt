/*
 * A drop-down popup lets the user switch a goods item between up to three packaging units and,
 * optionally, pick one of the price types for the chosen unit. The constructor sorts priceMap into
 * small, middle and big price lists. It then marks the starting unit tag from unitId and fills the
 * list for whichever tag ends up selected. Only showPriceSwitch attaches the tag listener, so the
 * popup is opened through it. Tapping a unit tag reloads the list and reports the unit, tapping a
 * price reports it and closes the popup, and closing reports to the callback whether the price
 * list was shown.
 */
package com.kotlin.base.widgets.itemview.spinnerselect

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.R
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.LinearSelectLayout
import com.kotlin.base.widgets.OnTagSelectionListener
import com.kotlin.base.widgets.SelectTagView
import com.kotlin.base.widgets.keyboard.DisplayUtils
import razerdp.basepopup.BasePopupWindow

/**
 * 进销规格选择/切换popview
 */

class PriceSwitchPopup(
    context: Context,
    var priceMap: HashMap<String, PriceBean>,
    var unitList: List<GoodsUnitBean>,
    var priceTypeId: Long?,
    var unitId: Long?,
    var needShowPriceList: Boolean = true,
    var mCartSwitchClientCallBack: CartSwitchCallback? = null
) : BasePopupWindow(context) {

    /**
     * Price lists per unit size, filled once by classifyPrices during construction. Their order
     * inside each list follows HashMap iteration and is not fixed.
     */
    var basePrices = ArrayList<PriceBean>()
    var middlePrices = ArrayList<PriceBean>()
    var bigPrices = ArrayList<PriceBean>()
    var recyclerView: RecyclerView? = null
    var baseUnitView: SelectTagView? = null
    var middleUnitView: SelectTagView? = null
    var containerUnitView: SelectTagView? = null
    var lineView: TextView? = null
    var tipsView: TextView? = null
    var unitLayout: LinearSelectLayout? = null

    init {
        recyclerView = contentView.findViewById(R.id.mRecyclerView)
        baseUnitView = contentView.findViewById(R.id.base_unit)
        middleUnitView = contentView.findViewById(R.id.middle_unit)
        containerUnitView = contentView.findViewById(R.id.container_unit)
        lineView = contentView.findViewById(R.id.line)
        tipsView = contentView.findViewById(R.id.tips)
        unitLayout = contentView.findViewById(R.id.unit_layout)

        refreshLayout()
        //进销规格分类
        classifyPrices()
        //设置规格tag
        updateUnitTags(true)
        // Picks the list that matches the tag updateUnitTags has just marked, so both calls above
        // must run first. If no tag reports selected, the small-package prices are used.
        var currentPrices = basePrices
        if (middleUnitView?.isSelect == true) {
            currentPrices = middlePrices
        } else if (containerUnitView?.isSelect == true) {
            currentPrices = bigPrices
        }
        showPrices(currentPrices)
    }

    /**
     * 获取选中的规格价格
     */
    private fun findSelectedPrice(unitId: Long?, unitType: String?): PriceBean? {
        val tempList = ArrayList<PriceBean>()
        // unitType is a tag name, and any value other than middle_unit or container_unit searches
        // the small-package list. The selected flags read here are the ones showPrices last wrote,
        // so callers show the list first.
        var findList: Iterable<PriceBean> = basePrices
        if (unitType == "middle_unit") {
            findList = middlePrices
        } else if (unitType == "container_unit") {
            findList = bigPrices
        }
        findList.forEach {
            if (it.unitId == unitId) {
                tempList.add(it)
            }
        }
        var selected: PriceBean? = null
        // return@forEach only ends the current lambda call, so the scan goes on and the last
        // selected match is returned. The result is null when no match is selected.
        tempList.forEach {
            if (it.selected == true) {
                selected = it
                return@forEach
            }
        }
        return selected
    }

    /**
     * 显示规格价格
     */
    private fun showPrices(prices: ArrayList<PriceBean>) {
        // A fresh adapter is built on every call, so the click listener set on the previous
        // adapter no longer receives taps.
        val adapter = CommonItemChooseAdapter(context)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        val datas = ArrayList<SimpleListItem>()
        prices.forEach {
            // Each price's selected flag is rewritten from priceTypeId, so the same price type
            // stays checked across unit switches. With priceTypeId 3, the entry whose priceTypeId
            // is 3 in the new list is marked and all others are cleared.
            it.selected = (priceTypeId == it.priceTypeId)
            val item = SimpleListItem()
            item.id = it.priceTypeId.toString()
            item.value = it.priceType
            item.editText = it.price + " 元"
            item.select = (it.selected == true)
            item.priceBean = it
            datas.add(item)
        }
        adapter.setData(datas)
        // Only the first marked item is passed to updateSelection.
        for (data in datas) {
            if (data.select) {
                adapter.updateSelection(data)
                break
            }
        }

        // Acts only when the tapped item ends up selected. priceTypeId is stored so that later
        // unit switches preselect this price type. Without a callback or a priceBean the popup
        // stays open.
        adapter.setClickListenerNonNull { item, position ->
            if (item?.select!!) {
                //确认选择了哪个价格,关闭popup
                if (mCartSwitchClientCallBack != null && item.priceBean != null) {
                    mCartSwitchClientCallBack?.onPriceSelected(item.priceBean!!)
                    priceTypeId = item.priceBean?.priceTypeId
                    dismiss()
                }
            }
        }
    }

    /**
     * 刷新规格tbaLayout
     */
    private fun updateUnitTags(first: Boolean = false) {
        if (first) {
            // 标记与当前unitId一致的第一个规格,找不到时默认第一个
            val selectedUnit = unitList.firstOrNull {
                // firstOrNull stops at the first match, so units before it get selected=false, the
                // match gets true, and later units keep their old flag.
                val isCurrent = it.unitId == unitId
                it.selected = isCurrent
                isCurrent
            }
            // No match falls back to index 0, and an index of 3 or more selects no tag view. For
            // example, a unitId equal to unitList[1].unitId gives defSelect 1 and marks the middle
            // tag.
            val defSelect = if (selectedUnit == null) 0 else unitList.indexOf(selectedUnit)
            when (defSelect) {
                0 -> baseUnitView?.setCurrentSelect(true)
                1 -> middleUnitView?.setCurrentSelect(true)
                2 -> containerUnitView?.setCurrentSelect(true)
            }
        }

        // Every branch reads unitList[0], so the list must not be empty. Unused tags are set
        // INVISIBLE, which keeps their space in the layout. Larger units are labelled as
        // name=conversionNumber followed by the base unit name, e.g. box=12piece when the
        // conversion renders as 12.
        if (unitList.size == 1) {
            middleUnitView?.visibility = View.INVISIBLE
            containerUnitView?.visibility = View.INVISIBLE
            baseUnitView?.setTagName(unitList[0].unitName)
        } else if (unitList.size == 2) {
            containerUnitView?.visibility = View.INVISIBLE
            middleUnitView?.visibility = View.VISIBLE
            baseUnitView?.setTagName(unitList[0].unitName)
            middleUnitView?.setTagName(unitList[1].unitName + "=" + unitList[1].conversionNumber.doubleToPlainString() + unitList[0].unitName)
        } else {
            // Three or more units all take this branch, but only the first three get tags.
            containerUnitView?.visibility = View.VISIBLE
            middleUnitView?.visibility = View.VISIBLE

            baseUnitView?.setTagName(unitList[0].unitName)
            middleUnitView?.setTagName(unitList[1].unitName + "=" + unitList[1].conversionNumber.doubleToPlainString() + unitList[0].unitName)
            containerUnitView?.setTagName(unitList[2].unitName + "=" + unitList[2].conversionNumber.doubleToPlainString() + unitList[0].unitName)
        }
    }

    /**
     * 进销规格分类,小包装,中包装,大包装
     */
    private fun classifyPrices() {
        // Keys are matched by substring in the order small, middle, big, so a key containing
        // several of these goes to the first match. Keys containing none of them are ignored.
        priceMap.forEach {
            if (it.key.contains("small")) {
                basePrices.add(it.value)
            } else if (it.key.contains("middle")) {
                middlePrices.add(it.value)
            } else if (it.key.contains("big")) {
                bigPrices.add(it.value)
            }
        }
    }

    /**
     * 刷新组件view layout
     */
    private fun refreshLayout() {
        // The divider and list are shown together, and the tips text takes their place when the
        // list is hidden.
        lineView?.setVisibleOrGone(needShowPriceList)
        recyclerView?.setVisibleOrGone(needShowPriceList)
        tipsView?.setVisibleOrGone(!needShowPriceList)
        // The navigation bar height is added as bottom padding only when the bar is shown, the
        // list is visible and priceMap holds more than 4 entries across all sizes. Otherwise the
        // padding is reset to 0, so a repeat call undoes an earlier one.
        if (DisplayUtils.isNavigationBarShown(context) && needShowPriceList && priceMap.size > 4) {
            val navHeight = ImmersionBar.getNavigationBarHeight(context)
            contentView.findViewById<RelativeLayout>(R.id.root_layout).setPadding(0, 0, 0, navHeight)
        } else {
            contentView.findViewById<RelativeLayout>(R.id.root_layout).setPadding(0, 0, 0, 0)
        }
    }

    /**
     * 显示
     */
    fun showPriceSwitch(view: View, needShowPriceList: Boolean) {
        //选中不同进销规格监听回调
        bindSelectListener()
        // The flag is stored before refreshLayout because that method reads the field, not the
        // parameter.
        this.needShowPriceList = needShowPriceList
        refreshLayout()
        super.showPopupWindow(view)
    }

    override fun dismiss() {
        super.dismiss()
        // Drops the Bus subscriptions held under this popup, then tells the callback whether the
        // price list was showing. This runs on every close, including after a price or unit
        // choice.
        Bus.removeSubscriptions(this)
        if (mCartSwitchClientCallBack != null) {
            mCartSwitchClientCallBack?.onPriceListToggled(needShowPriceList)
        }
    }

    /**
     * Slides the popup up by its own height over 300 ms; the show animation below is the reverse.
     */
    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, -1f, 300)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f, 0f, 300)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_price_switch_window_view)
    }

    /**
     * 选中不同进销规格监听回调
     */
    private fun bindSelectListener() {
        // Reassigned on each showPriceSwitch call, so only one listener is attached. Deselect
        // events are ignored, and each tag name maps to one price list and to unitList index 0, 1
        // or 2.
        unitLayout?.onSelectChangeListener = object : OnTagSelectionListener {
            override fun onTagSelectionChanged(view: SelectTagView, isSelected: Boolean, tag: String) {
                if (!isSelected) {
                    return
                }
                when (tag) {
                    "base_unit" -> {
                        // showPrices runs first so that findSelectedPrice sees selected flags
                        // rewritten for this list. The reported price is null when no entry
                        // matches both the unitId and priceTypeId.
                        showPrices(basePrices)
                        mCartSwitchClientCallBack?.onUnitPriceSelected(
                            unitList[0],
                            findSelectedPrice(
                                unitList[0].unitId,
                                tag
                            )
                        )
                    }
                    "middle_unit" -> {
                        showPrices(middlePrices)
                        mCartSwitchClientCallBack?.onUnitPriceSelected(
                            unitList[1],
                            findSelectedPrice(
                                unitList[1].unitId,
                                tag
                            )
                        )
                    }
                    "container_unit" -> {
                        showPrices(bigPrices)
                        mCartSwitchClientCallBack?.onUnitPriceSelected(
                            unitList[2],
                            findSelectedPrice(
                                unitList[2].unitId,
                                tag
                            )
                        )
                    }
                }

                // With the list hidden, the popup works as a plain unit picker and closes after
                // one choice.
                if (!needShowPriceList) {
                    dismiss()
                }

            }
        }
    }

    /**
     * 切换购物车规格回调
     */
    interface CartSwitchCallback {
        //返回当前选中的规格
        fun onUnitPriceSelected(unit: GoodsUnitBean, price: PriceBean?)

        //选择哪个价格
        fun onPriceSelected(price: PriceBean)

        //priceList showing status
        fun onPriceListToggled(showing: Boolean)
    }
}
