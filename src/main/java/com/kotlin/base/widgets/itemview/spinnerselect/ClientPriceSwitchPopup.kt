/*
 * A bottom popup lists price items in a RecyclerView and shows up to three unit tags (base,
 * middle, container) labelled from unitList. The constructor finds the views, marks the first
 * selected unit's tag, labels the tags and binds priceList to a CommonItemChooseAdapter. While the
 * popup is shown, it listens on the shared Bus for SwitchTagEvent selections in the "unit" group.
 * Each selected tag maps to unitList index 0, 1 or 2, and the callback gets that unit plus the
 * last selected price item after applyTypedPrice sets its edit text. updateData swaps both lists
 * and rebuilds the labels and the adapter but keeps the current tag selection.
 */
package com.kotlin.base.widgets.itemview.spinnerselect

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.R
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.bus.switchtag.SwitchTagEvent
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.widgets.SwitchTagView
import razerdp.basepopup.BasePopupWindow

class ClientPriceSwitchPopup(
    context: Context,
    var priceList: MutableList<SimpleListItem>,
    var unitList: MutableList<SimpleListItem>,
    var mCartSwitchClientCallBack: PriceSwitchCallback? = null
) : BasePopupWindow(context) {

    var adapter: CommonItemChooseAdapter? = null
    var recyclerView: RecyclerView? = null
    /**
     * Tag views for unitList positions 0, 1 and 2. refreshTags makes the ones past the list size
     * invisible.
     */
    var baseUnitView: SwitchTagView? = null
    var middleUnitView: SwitchTagView? = null
    var containerUnitView: SwitchTagView? = null

    init {
        setPopupGravity(80)
        recyclerView = getContentView().findViewById(R.id.mRecyclerView)
        baseUnitView = getContentView().findViewById(R.id.base_unit)
        middleUnitView = getContentView().findViewById(R.id.middle_unit)
        containerUnitView = getContentView().findViewById(R.id.container_unit)
        //标签
        refreshTags(true)
        setupAdapter()
    }

    // Returns the last selected price item; for a given unit id its edit text takes that unit's price.
    private fun applyTypedPrice(string: String?): SimpleListItem? {
        // If several items are selected, the last one is used: with items 1 and 3 selected, item 3
        // is returned.
        val simpleListItem = priceList.lastOrNull { it.select }
        if (string != null && simpleListItem != null) {
            simpleListItem.priceList?.forEach {
                // The id is trimmed and parsed on each pass. A non-numeric id parses to null, so
                // no entry with a non-null unitIndex matches and editText is left unchanged.
                if (it.unitIndex == string.trim().toLongOrNull()) {
                    // If several entries share the unit, the last one's price is kept.
                    simpleListItem.editText = it.price
                }
            }
        }
        return simpleListItem
    }

    private fun setupAdapter() {
        // A new adapter and click listener are created on every call, so updateData replaces them
        // instead of refreshing the old ones.
        adapter = CommonItemChooseAdapter(context)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        adapter?.setData(priceList)
        // Only the first selected item goes to updateSelection, while applyTypedPrice uses the
        // last one; they agree only when exactly one item is selected.
        for (item in priceList) {
            if (item.select) {
                adapter?.updateSelection(item)
                break
            }
        }
        adapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // onUnitSelected fires only when the clicked item's select flag is true by the
                // time this listener runs.
                if (item?.select!!) {
                    mCartSwitchClientCallBack?.onUnitSelected(item)
                }
            }
        })
    }

    private fun refreshTags(isFirst: Boolean) {
        // Only the constructor passes true, so updateData relabels the tags without changing which
        // one is selected.
        if (isFirst) {
            val simpleListItem = unitList.firstOrNull { it.select }
            // If no unit is selected, index 0 is used. An index above 2 matches no branch, so no
            // tag is selected.
            val ind = if (simpleListItem == null) 0 else unitList.indexOf(simpleListItem)
            when (ind) {
                0 -> {
                    baseUnitView?.setCurrentSelect(true)
                }

                1 -> {
                    middleUnitView?.setCurrentSelect(true)
                }

                2 -> {
                    containerUnitView?.setCurrentSelect(true)
                }
            }
        }
        // Any size other than 1 or 2 takes the last branch, which labels all three tags from
        // indexes 0, 1 and 2.
        if (unitList?.size == 1) {
            // INVISIBLE keeps the hidden tags' space in the layout, so the base tag does not move.
            middleUnitView?.visibility = View.INVISIBLE
            containerUnitView?.visibility = View.INVISIBLE
            baseUnitView?.setTagName(unitList[0].value)
        } else if (unitList?.size == 2) {
            containerUnitView?.visibility = View.INVISIBLE
            middleUnitView?.visibility = View.VISIBLE
            baseUnitView?.setTagName(unitList[0].value)
            middleUnitView?.setTagName(unitList[1].value)
        } else {
            containerUnitView?.visibility = View.VISIBLE
            middleUnitView?.visibility = View.VISIBLE
            baseUnitView?.setTagName(unitList[0].value)
            middleUnitView?.setTagName(unitList[1].value)
            containerUnitView?.setTagName(unitList[2].value)
        }
    }

    fun updateData(priceList: MutableList<SimpleListItem>, units: MutableList<SimpleListItem>) {
        // Bus events read unitList when they arrive, so they index into the new list after this
        // call.
        this.priceList = priceList
        this.unitList = units
        refreshTags(false)
        setupAdapter()
    }

    private fun subscribeSwitchEvents() {
        // Each call adds a new subscription. addToBus ties it to this popup, so
        // removeSubscriptions(this) in dismiss drops it.
        Bus.bus
            .ofType(SwitchTagEvent::class.java)
            .subscribe { event ->
                if (event.groupId == "unit" && event.select) {
                    // For example, "middle_unit" reports unitList[1] together with the selected
                    // price item whose editText now holds the price of the entry whose unitIndex
                    // equals unitList[1].id.
                    when (event.curerntTag) {
                        "base_unit" -> {
                            mCartSwitchClientCallBack?.onUnitPriceChanged(unitList[0], applyTypedPrice(unitList[0].id))
                        }

                        "middle_unit" -> {
                            mCartSwitchClientCallBack?.onUnitPriceChanged(unitList[1], applyTypedPrice(unitList[1].id))
                        }

                        "container_unit" -> {
                            mCartSwitchClientCallBack?.onUnitPriceChanged(unitList[2], applyTypedPrice(unitList[2].id))
                        }
                    }
                }
            }.addToBus(this)
    }

    override fun showPopupWindow(anchorView: View?) {
        super.showPopupWindow(anchorView)
        // The subscription is owned by this popup and removed in dismiss(). Events are only handled
        // between these two calls.
        subscribeSwitchEvents()
    }

    override fun dismiss() {
        super.dismiss()
        Bus.removeSubscriptions(this)
    }

    interface PriceSwitchCallback {
        fun onUnitPriceChanged(unit: SimpleListItem, price: SimpleListItem?)
        fun onUnitSelected(item: SimpleListItem)
    }

    override fun onCreateContentView(): View =
        createPopupById(R.layout.layout_price_switch_client_popp_view)

    /**
     * The hide animation reverses the show animation: show moves from -1f to 0f, hide from 0f to
     * -1f, and both pass 300 as the duration.
     */
    override fun onCreateDismissAnimation(): Animation =
        getTranslateVerticalAnimation(0f, -1f, 300)

    override fun onCreateShowAnimation(): Animation =
        getTranslateVerticalAnimation(-1f, 0f, 300)
}
