/*
 * Shows the selected price-type name and, on tap, opens a popup listing a fixed first entry plus
 * one entry per PriceTypeBean held in the bound bean's data. Picking an entry stores it as the
 * current choice, calls the inherited updateView and passes the entry's value to the callback
 * registered with setMethod. bindDefaultItem preselects an entry by its name, resolving the id
 * from the bean's PriceTypeBean list.
 */
package com.kotlin.base.widgets.itemview.spinnerselect

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.itembean.SpinnerSelectItemBean
import com.kotlin.base.widgets.itemview.BaseCommonItemView
import kotlin.jvm.JvmOverloads

/**
 * describe 价格类型选择view
 */
class SpinnerSelectItemView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
        BaseCommonItemView<SpinnerSelectItemBean>(mContext, attrs, defStyleAttr) {


    var titleText: CharSequence? = null
    var selectTextView: TextView? = null
    var defaultName: String? = null
    var spinnerSelectItemBean: SpinnerSelectItemBean? = null
    var mSimpleListItem: SimpleListItem? = null
    /**
     * Receives the picked entry's value; when it is null, picks only update the view.
     */
    private var method: ((String) -> Unit)? = null

    fun setMethod(method: (String) -> Unit) {
        this.method = method
    }

    private fun showPriceList(rightLayout: View, itemView: SpinnerSelectItemView) {
        val location = IntArray(2)
        rightLayout.getLocationOnScreen(location)
        // The popup width matches the measured width of the tapped layout.
        CommonPopu.Builder(itemView.context)
                .setFocusable(true)
                .setAnchorView(rightLayout)
                .setWidth(rightLayout.measuredWidth)
                .setOffsetX(-location[0])
                .setOutsideTouchable(true)
                .withItems(itemView.buildPriceItems(), object : CommomSelectListPopuView.ItemClickListener {
                    override fun onItemClick(simpleListItem: SimpleListItem, position: Int) {
                        itemView.mSimpleListItem = simpleListItem
                        itemView.updateView()
                        itemView.mSimpleListItem?.value?.let { it ->
                            itemView.method?.invoke(it)
                        }
                    }
                })
                .withLayoutId(R.layout.spinner_select_list_item)
                .show()
    }

    private fun buildPriceItems(): List<SimpleListItem> {

        // If data is not a list, list is null, so no fixed entry is added and the popup gets an
        // empty list.
        val list = spinnerSelectItemBean?.data as? MutableList<PriceTypeBean>
        val typeList = arrayListOf<SimpleListItem>()
        // typeList is still empty here, so the fixed entry with id "0" is added whenever the list
        // exists.
        if (typeList.size == 0 && list != null) typeList.add(SimpleListItem("0", 2, "成本价",
                "成本价" == defaultName, false))
        list?.forEach {
            // A null priceTypeId gives the entry a null id.
            val item = SimpleListItem(it.priceTypeId?.toString(), 2,
                    it.priceName, it.priceName == defaultName, false)
            typeList.add(item)
        }
        // These flags replace the name-based flags set above. For example, with a current choice
        // of id "0", only the fixed entry ends up selected.
        typeList.forEach {
            it.select = mSimpleListItem?.id.equals(it.id)
        }
        return typeList
    }

    private fun updateSelectText() {
        // Nothing changes when there is no choice or the choice has no value.
        mSimpleListItem?.value?.let { it ->
            selectTextView?.setText(it)
        }
    }


    override fun parseAttrs(attrs: AttributeSet?) {

    }

    override fun getLeftView(): View? {
        val view = View.inflate(context, R.layout.layout_spinner_select_item_left, null)
        val rightLayout = view.findViewById<View>(R.id.right_layout)
        selectTextView = view.findViewById(R.id.selectText)
        rightLayout.setOnClickListener {
            // Posted so that measuredWidth and the screen location are read after pending layout
            // work.
            rightLayout.post {
                showPriceList(rightLayout, this)
            }
        }
        return view
    }

    override fun getRightView(): View? {
        return null
    }

    override fun initBaseItemBean(newBean: Boolean): SpinnerSelectItemBean? {
        // A new bean starts with null data, so the popup has no price types until a bean carrying
        // a list is bound.
        spinnerSelectItemBean = if (spinnerSelectItemBean == null || newBean) {
            SpinnerSelectItemBean(tag, groupId, null, showBottomLine, titleText as String?)
        } else {
            // Unlike the edit variant, only the tag and group id are refreshed; the title and data
            // stay as they were.
            spinnerSelectItemBean?.curerntTag = tag
            spinnerSelectItemBean?.groupId = groupId

            spinnerSelectItemBean
        }
        return spinnerSelectItemBean!!
    }

    override fun updateItemView(baseItemBean: SpinnerSelectItemBean?): BaseCommonItemView<SpinnerSelectItemBean> {
        bindItemBean(baseItemBean)
        updateSelectText()
        return this
    }

    /**
     * defaultId stays 0 for the fixed literal name or when no PriceTypeBean matches, and a later
     * match overwrites an earlier one. For example, data [A id 5, B id 7] with defaultName "B"
     * gives the choice id "7".
     */
    fun bindDefaultItem(t: SpinnerSelectItemBean?, defaultName: String) {
        this.defaultName = defaultName
        var defaultId: Long = 0
        if ("成本价" != defaultName && t?.data is ArrayList<*>) {
            (t.data as ArrayList<*>).forEachIndexed { _, it ->
                if (it is PriceTypeBean) {
                    if (it.priceName?.equals(defaultName) == true && it.priceTypeId != null) {
                        defaultId = it.priceTypeId!!
                    }
                }
            }
        }
        mSimpleListItem = SimpleListItem(defaultId.toString(), 2, defaultName, true, false)
        super.updateView(t)
    }

    override fun onBindItem(baseItemBean: SpinnerSelectItemBean?) {
        // Only stores the bean; the shown text changes in updateItemView.
        this.spinnerSelectItemBean = baseItemBean
    }
}
