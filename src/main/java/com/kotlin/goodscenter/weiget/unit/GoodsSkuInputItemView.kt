/*
 * Shows one SKU as a form row where the user types stock amounts in up to three units, and writes
 * those amounts back into the SKU's inventory values. updateItemView takes the bound bean and sets
 * the SKU title from its spec combinations. It then, in a coroutine, pads any missing inventory
 * values, shows one, two or three input fields and hooks a watcher to each. The unit list is read
 * through initBaseItemBean, so every read also refreshes the shared bean from this view's current
 * fields. Field three always maps to unit index 0, field two to index 1 and field one to index 2,
 * both when binding and in inventorNum.
 */
package com.kotlin.goodscenter.weiget.unit

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Inventory
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.Value
import com.kotlin.base.ext.getCoroutineScope
import com.kotlin.base.ext.removeDecimalWatcher
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.DefaultTextWatcher
import com.kotlin.base.widgets.itemview.BaseCommonItemView
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setEditIntegerFilter
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.item.GoodsSkuInputItemBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class GoodsSkuInputItemView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
    BaseCommonItemView<GoodsSkuInputItemBean>(mContext, attrs, defStyleAttr) {
    /**
     * Bean bound to this row; onBindItem sets it, or initBaseItemBean creates and refreshes it.
     */
    var goodsUnitInputItemBean: GoodsSkuInputItemBean? = null
    /**
     * Yields an empty list when the bean or its unit list is null or empty, so the size checks
     * below match no case instead of failing.
     */
    private val skuUnitList
        get() = initBaseItemBean()?.skuUnitList.takeIf { !it.isNullOrEmpty() }
            ?: emptyList<GoodsUnit>()

    /**
     * Total stock in the base unit: each field's number times its unit's conversionNumber, summed.
     * For two units with conversions 1 and 12, field three "5" and field two "3" give 5×1 + 3×12 =
     * 41.0. With zero or more than three units no case matches and 0.0 is returned, so this never
     * yields null.
     */
    val inventorNum: Double?
        get() {
            var num = 0.0
            when (skuUnitList.size) {
                1 -> {
                    num += calcUnitTotal(unitThreeCount, skuUnitList[0])

                }
                2 -> {
                    num += calcUnitTotal(unitTwoCount, skuUnitList[1])

                    num += calcUnitTotal(unitThreeCount, skuUnitList[0])
                }
                3 -> { // 三级
                    num += calcUnitTotal(unitOneCount, skuUnitList[2])

                    num += calcUnitTotal(unitTwoCount, skuUnitList[1])
                    num += calcUnitTotal(unitThreeCount, skuUnitList[0])
                }
            }
            return num
        }
    /**
     * A null field counts as "0" and a null unit as conversion 0, so either missing side makes
     * this term 0; both the text and the conversion number go through parseDoubleOrZero.
     */
    private fun calcUnitTotal(goodsUnitCom: EditText?, goodsUnit: GoodsUnit?): Double {
        return (goodsUnitCom?.text?.toString() ?: "0").parseDoubleOrZero() * (goodsUnit?.conversionNumber ?: 0).toString()
            .parseDoubleOrZero()
    }

    /**
     * Inventory source for this row; onBindItem sets it from the bean's data, and showSkuInventory
     * may append inventory values to it.
     */
    var sku: Sku? = null

    var tv_title: TextView? = null //规格标题
    var unitOneCount: EditText? = null //一级单位数量
    var unitTwoCount: EditText? = null //二级单位数量
    var unitThreeCount: EditText? = null //三级单位数量

    var layout_one: View? = null
    var layout_two: View? = null
    var layout_three: View? = null

    var tv_unit_one: TextView? = null
    var tv_unit_two: TextView? = null
    var tv_unit_three: TextView? = null
    /**
     * Inflates the row content and caches every label, field and unit container; these stay null
     * until this runs, which is why later code reaches them with safe calls. The integer filter
     * set here is set again in attachAmountWatcher on each bind.
     */
    override fun getRightView(): View? {
        val view = View.inflate(context, R.layout.layout_goods_sku_input_item_left, null)
        tv_title = view.findViewById(R.id.tv_title)
        unitOneCount = view.findViewById(R.id.unitOneCount)
        unitTwoCount = view.findViewById(R.id.unitTwoCount)
        unitThreeCount = view.findViewById(R.id.unitThreeCount)

        layout_one = view.findViewById(R.id.layout_one)
        layout_two = view.findViewById(R.id.layout_two)
        layout_three = view.findViewById(R.id.layout_three)

        tv_unit_one = view.findViewById(R.id.tv_unit_one)
        tv_unit_two = view.findViewById(R.id.tv_unit_two)
        tv_unit_three = view.findViewById(R.id.tv_unit_three)

        unitOneCount?.setEditIntegerFilter(true, 6)
        unitTwoCount?.setEditIntegerFilter(true, 6)
        unitThreeCount?.setEditIntegerFilter(true, 6)


        // Focusing a field selects its current text, so typing replaces the old amount.
        unitOneCount?.setSelectAllOnFocus(true)
        unitTwoCount?.setSelectAllOnFocus(true)
        unitThreeCount?.setSelectAllOnFocus(true)


        return view
    }

    /**
     * 是否有库存丢失
     */
    private val isInventorLose: Boolean
        get() {
            // No inventory or no values list counts as lost, as does having fewer values than
            // units, e.g. 1 value for 3 units.
            val values = sku?.inventory?.values ?: return true

            return values.size < skuUnitList.size
        }

    override fun parseAttrs(attrs: AttributeSet?) {

    }

    override fun getLeftView(): View? {
        return null
    }

    /**
     * Creates the bean on the first call, else copies tag, groupId, sku and showBottomLine into
     * the existing one; the newBean argument is not read. Because skuUnitList calls this, each
     * unit-list read also resets the bean's data to the current sku.
     */
    override fun initBaseItemBean(newBean: Boolean): GoodsSkuInputItemBean? {
        if (goodsUnitInputItemBean == null) {
            goodsUnitInputItemBean =
                GoodsSkuInputItemBean(tag, groupId, sku, showBottomLine)
        } else {
            goodsUnitInputItemBean?.apply {
                this.curerntTag = this@GoodsSkuInputItemView.tag
                this.groupId = this@GoodsSkuInputItemView.groupId
                this.data = sku
                this.showBottomLine = this@GoodsSkuInputItemView.showBottomLine
            }
        }
        return goodsUnitInputItemBean!!
    }

    /**
     * If the bean's data is not a Sku, sku becomes null, and showSkuInventory then leaves the
     * fields as they were.
     */
    override fun onBindItem(baseItemBean: GoodsSkuInputItemBean?) {
        goodsUnitInputItemBean = baseItemBean
        sku = baseItemBean?.data as? Sku
    }

    /**
     * Binding comes first so refreshTitle and showSkuInventory read the new bean and sku.
     */
    override fun updateItemView(baseItemBean: GoodsSkuInputItemBean?): BaseCommonItemView<GoodsSkuInputItemBean> {
        bindItemBean(baseItemBean)
        refreshTitle()
        showSkuInventory()

        return this
    }

    private fun refreshTitle() {
        // A missing hideTitle flag means the title is shown.
        val hideTitle = goodsUnitInputItemBean?.hideTitle ?: false
        tv_title?.setVisibleOrGone(!hideTitle)
        //处理规格
        if (!hideTitle) {
            val combines = sku?.combines
            if (combines != null) {
                var key = ""
                // Joins the combination values with commas and no trailing comma, e.g. "Red" and
                // "XL" give "Red,XL"; with null combines the old title text stays.
                combines.forEachIndexed { index, combine ->
                    if (index == combines.size - 1) {
                        key += combine.value

                    } else {
                        key += combine.value + ","
                    }
                }
                tv_title?.text = key
            }
        }
    }

    private fun showSkuInventory() {

        // The layout work runs in the context's coroutine scope, so it may finish after
        // updateItemView has returned.
        context.getCoroutineScope().launch {

            // A SKU without combinations leaves the field layout and watchers untouched.
            if(sku?.combines==null){
                return@launch
            }
            if (isInventorLose) { // 库存值缺失时，补齐其余单位的库存值
                // Padding runs on the IO dispatcher and is awaited, so every Value the watchers
                // look up below exists before the fields are bound.
                context.getCoroutineScope().async(Dispatchers.IO) {
                    if (sku?.inventory?.values == null) {
                        // With no values, one Value is made per unit, e.g. 3 units give refs
                        // "$.units[0]" to "$.units[2]", each linked to its unit.
                        sku?.inventory = Inventory(values = ArrayList())
                        for (index in 0 until skuUnitList.size) {
                            val value = Value().apply {
                                unitRef = "$.units[$index]"
                                goodsUnitRef = skuUnitList[index]
                            }
                            sku?.inventory?.values?.add(value)
                        }
                    } else {
                        if (sku?.inventory?.values != null && sku?.inventory?.values!!.size < skuUnitList.size) {
                            (sku?.inventory?.values!!.size until skuUnitList.size).forEach {
                                val value = Value().apply {
                                    unitRef = "$.units[$it]"
                                    goodsUnitRef = skuUnitList[it]
                                }
                                sku?.inventory?.values?.add(value)
                            }
                        }
                    }

                }.await()  // 等待异步任务执行完成

            }

            // Cases go by unit count; any other count, including 0, changes no layout and attaches
            // no watcher.
            when (skuUnitList.size) {
                1 -> {
                    layout_one?.setVisibleOrGone(false)
                    layout_two?.setVisibleOrGone(false)
                    layout_three?.setVisibleOrGone(true)

                    // With one unit, the single field gets the wide dp_278 width.
                    unitThreeCount?.layoutParams?.width =
                        DisplayUtils.getDimensionResPixels(R.dimen.dp_278)

                    tv_unit_three?.text = skuUnitList[0].unitName
                    attachAmountWatcher(unitThreeCount, 0)
                }

                2 -> {
                    layout_one?.setVisibleOrGone(false)
                    layout_two?.setVisibleOrGone(true)
                    layout_three?.setVisibleOrGone(true)

                    unitTwoCount?.layoutParams?.width =
                        DisplayUtils.getDimensionResPixels(R.dimen.dp_110)
                    unitThreeCount?.layoutParams?.width =
                        DisplayUtils.getDimensionResPixels(R.dimen.dp_110)

                    tv_unit_two?.text = skuUnitList[1].unitName
                    tv_unit_three?.text = skuUnitList[0].unitName
                    attachAmountWatcher(unitTwoCount, 1)
                    attachAmountWatcher(unitThreeCount, 0)

                }
                3 -> {
                    layout_one?.setVisibleOrGone(true)
                    layout_two?.setVisibleOrGone(true)
                    layout_three?.setVisibleOrGone(true)

                    unitOneCount?.layoutParams?.width =
                        DisplayUtils.getDimensionResPixels(R.dimen.dp_80)
                    unitTwoCount?.layoutParams?.width =
                        DisplayUtils.getDimensionResPixels(R.dimen.dp_80)
                    unitThreeCount?.layoutParams?.width =
                        DisplayUtils.getDimensionResPixels(R.dimen.dp_80)

                    tv_unit_one?.text = skuUnitList[2].unitName
                    tv_unit_two?.text = skuUnitList[1].unitName
                    tv_unit_three?.text = skuUnitList[0].unitName
                    attachAmountWatcher(unitOneCount, 2)
                    attachAmountWatcher(unitTwoCount, 1)
                    attachAmountWatcher(unitThreeCount, 0)

                    // In the three-unit layout, any unit name of three or more characters sets all
                    // three labels to the dp_30 width.
                    if (skuUnitList.any { it != null && (it.unitName?.length ?: 0) >= 3 }) {
                        tv_unit_one?.layoutParams?.width =
                            DisplayUtils.getDimensionResPixels(R.dimen.dp_30)
                        tv_unit_two?.layoutParams?.width =
                            DisplayUtils.getDimensionResPixels(R.dimen.dp_30)
                        tv_unit_three?.layoutParams?.width =
                            DisplayUtils.getDimensionResPixels(R.dimen.dp_30)

                    }
                }
            }
        }
    }

    /**
     * Binds one field to the inventory Value for unit index idx, first showing its amount, or
     * empty when null. The new watcher is kept in a view tag so the next bind on this field can
     * remove it instead of stacking watchers.
     */
    private fun  attachAmountWatcher( et: EditText?, idx: Int) {


        et?.removeDecimalWatcher()
        et?.setEditIntegerFilter(true, 6)

        val goodsUnit: Value? = findValueAt(idx)

        if (et != null) {
            // setText runs while the previous watcher is still attached; that watcher writes only
            // if its field's tag equals the Value now found, and here the tag still holds the
            // Value from the last bind.
            et.setText(goodsUnit?.amount ?: "")
        }

        // 清除旧 watcher（如果是 DefaultTextWatcher）
        val existing = et?.getTag(R.id.tv_tag_defaultTextWatcher)
        // Only a DefaultTextWatcher stored under this tag is removed; other listeners on the field
        // stay.
        if (existing is DefaultTextWatcher) {
            et?.removeTextChangedListener(existing)
        }
        // This tag is what AmountWatcher compares against the current lookup before it writes.
        et?.setTag(R.id.tv_tag_goodsUnit, goodsUnit)

        // Declared locally and capturing the Value found for this bind, so each bind makes a fresh
        // watcher tied to that Value.
        class AmountWatcher( private val editText: EditText?,private val view: GoodsSkuInputItemView,private val idx: Int, val goodsUnit: Value?)
            : DefaultTextWatcher() {

            override fun afterTextChanged(s: Editable?) {
                // Empty text clears the stored amount, so a cleared field keeps no old amount.
                if (s != null) {
                    val tag = editText?.getTag(R.id.tv_tag_goodsUnit)
                    // Writes only while the field's tagged Value is still the one findValueAt
                    // returns for this index, so a watcher whose Value no longer matches changes
                    // nothing.
                    if (tag == view.findValueAt(idx)) {
                        goodsUnit?.amount = s.toString().takeIf { it.isNotEmpty() }
                    }

                }
            }
        }

        val watcher = AmountWatcher(et,this, idx, goodsUnit)
        et?.setTag(R.id.tv_tag_defaultTextWatcher, watcher)
        et?.addTextChangedListener(watcher)


    }
    // 按索引查找库存值，有单位 id 时按单位匹配
    private fun findValueAt(idx: Int): Value? {
        val values = sku?.inventory?.values
        // Returns null when there is no inventory, no values list, or an empty one; an idx past
        // the end also gives null below.
        if (values.isNullOrEmpty()) return null

        if (idx < values.size) {
            val baseValue = values[idx]
            // When the value at idx carries a unitId, the match is by unit id against
            // skuUnitList[idx], so values stored out of unit order still pair up, and no match
            // gives null. This path needs idx to be within skuUnitList as well.
            if (baseValue?.unitId != null) {
                val unit = skuUnitList[idx]
                return values.find { it.unitId == unit.unitId }
            }
            return baseValue
        }
        return null
    }



}
