/*
 * Shows one to three quantity input boxes for a single-attribute goods item, one box per unit in
 * the shared BaseUnitTabLayout.Companion.goodsUnitList, and turns the typed counts back into a
 * one-entry Sku list. getRightView inflates the layout and caches every box, label and row; it
 * must run before updateItemView or buildSkus, since those only reach the views through the cached
 * nullable fields. updateItemView binds the bean and then, in a posted task, sets visibility,
 * widths, unit names and saved counts from the list size. buildSkus reads the boxes back using the
 * same slot-to-unit pairing: unit index 0 in slot three, index 1 in slot two, index 2 in slot one.
 */
package com.kotlin.goodscenter.weiget.unit

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.data.protocol.goods.edit.Inventory
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.Value
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.itemview.BaseCommonItemView
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.setEditIntegerFilter
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.item.GoodsUnitInputItemBean
import java.util.ArrayList

/**
 * Item view whose right-hand area holds the unit inputs; it has no left view, and it keeps its
 * bean in goodsUnitInputItemBean.
 */
class GoodsSingleAttrSkuInputItemView @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0
) : BaseCommonItemView<GoodsUnitInputItemBean>(mContext, attrs, defStyleAttr) {

    //单位1 输入框
    var unitOneCount : EditText? = null
    //单位2 输入框
    var unitTwoCount : EditText? = null
    //单位3 输入框
    var unitThreeCount : EditText? = null
    //View布局1
    var layout_one : View? = null
    //View布局2
    var layout_two : View? = null
    //View布局3
    var layout_three : View? = null
    //单位名称1
    var tv_unit_one : TextView? = null
    //单位名称2
    var tv_unit_two : TextView? = null
    //单位名称3
    var tv_unit_three : TextView? = null

    //输入单位信息
    var goodsUnitInputItemBean : GoodsUnitInputItemBean? = null

    /**
     * 刷新布局宽度
     */
    private fun updateLayoutSizes(isMaxNameLength: Boolean) {
        // The compact mode gives each name label the fixed dp_16 width and removes row padding;
        // the normal mode lets labels wrap their text and adds dp_8 above and below each row.
        if (isMaxNameLength) {
            tv_unit_one?.layoutParams?.width = DisplayUtils.getDimensionResPixels(R.dimen.dp_16)
            tv_unit_two?.layoutParams?.width = DisplayUtils.getDimensionResPixels(R.dimen.dp_16)
            tv_unit_three?.layoutParams?.width = DisplayUtils.getDimensionResPixels(R.dimen.dp_16)
            layout_one?.setPadding(0, 0, 0, 0)
            layout_two?.setPadding(0, 0, 0, 0)
            layout_three?.setPadding(0, 0, 0, 0)
        } else {
            tv_unit_one?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            tv_unit_two?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            tv_unit_three?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT

            layout_one?.setPadding(0, DisplayUtils.getDimensionResPixels(R.dimen.dp_8), 0,
                DisplayUtils.getDimensionResPixels(R.dimen.dp_8))
            layout_two?.setPadding(0, DisplayUtils.getDimensionResPixels(R.dimen.dp_8), 0,
                DisplayUtils.getDimensionResPixels(R.dimen.dp_8))
            layout_three?.setPadding(0, DisplayUtils.getDimensionResPixels(R.dimen.dp_8), 0,
                DisplayUtils.getDimensionResPixels(R.dimen.dp_8))
        }
    }

    /**
     * 更新单位
     */
    private fun updateUnitViews(view: GoodsSingleAttrSkuInputItemView,
                                inputUnitBean: GoodsUnitInputItemBean?) {
        // With a null unit list nothing changes, so the rows keep whatever they showed before.
        BaseUnitTabLayout.Companion.goodsUnitList?.let { list->

            //刷新布局
            view.updateLayoutSizes(false)

            //有几个单位判断
            val unitSize = BaseUnitTabLayout.Companion.goodsUnitList?.size
            // Any size other than 1, 2 or 3 keeps the normal sizing from above but leaves row
            // visibility, names and counts unchanged.
            when(unitSize) {
                // One unit: only row three shows, its box is dp_112 wide, and it holds unit 0.
                1 ->{
                    view.layout_one?.setVisibleOrGone(false)
                    view.layout_two?.setVisibleOrGone(false)
                    view.layout_three?.setVisibleOrGone(true)

                    //文本
                    view.unitThreeCount?.layoutParams?.width  = DisplayUtils.getDimensionResPixels(R.dimen.dp_112)
                    view.tv_unit_three?.text = BaseUnitTabLayout.Companion.goodsUnitList?.get(0)?.unitName

                    // A missing bean or a null count passes null to setText, which empties the box
                    // rather than keeping a stale value.
                    view.unitThreeCount?.setText(if(null != inputUnitBean && null != inputUnitBean.unitThreeCount)
                        inputUnitBean.unitThreeCount!!.stringToPlainString() else null)
                }
                // Two units: rows two and three show with dp_102 boxes; row three holds unit 0 and
                // row two holds unit 1.
                2 ->{
                    view.layout_one?.setVisibleOrGone(false)
                    view.layout_two?.setVisibleOrGone(true)
                    view.layout_three?.setVisibleOrGone(true)

                    //文本
                    view.unitTwoCount?.layoutParams?.width  = DisplayUtils.getDimensionResPixels(R.dimen.dp_102)
                    view.unitThreeCount?.layoutParams?.width  = DisplayUtils.getDimensionResPixels(R.dimen.dp_102)

                    view.tv_unit_two?.text = BaseUnitTabLayout.Companion.goodsUnitList?.get(1)?.unitName
                    view.tv_unit_three?.text = BaseUnitTabLayout.Companion.goodsUnitList?.get(0)?.unitName

                    view.unitTwoCount?.setText(if(null != inputUnitBean && null != inputUnitBean.unitTwoCount)
                        inputUnitBean.unitTwoCount!!.stringToPlainString() else null)
                    view.unitThreeCount?.setText(if(null != inputUnitBean && null != inputUnitBean.unitThreeCount)
                        inputUnitBean.unitThreeCount!!.stringToPlainString() else null)
                }
                // Three units: all rows show with dp_65 boxes, and units 2, 1 and 0 go to rows
                // one, two and three.
                3 ->{
                    view.layout_one?.setVisibleOrGone(true)
                    view.layout_two?.setVisibleOrGone(true)
                    view.layout_three?.setVisibleOrGone(true)

                    //文本
                    view.unitOneCount?.layoutParams?.width  = DisplayUtils.getDimensionResPixels(R.dimen.dp_65)
                    view.unitTwoCount?.layoutParams?.width  = DisplayUtils.getDimensionResPixels(R.dimen.dp_65)
                    view.unitThreeCount?.layoutParams?.width  = DisplayUtils.getDimensionResPixels(R.dimen.dp_65)

                    view.tv_unit_one?.text = BaseUnitTabLayout.Companion.goodsUnitList?.get(2)?.unitName
                    view.tv_unit_two?.text = BaseUnitTabLayout.Companion.goodsUnitList?.get(1)?.unitName
                    view.tv_unit_three?.text = BaseUnitTabLayout.Companion.goodsUnitList?.get(0)?.unitName

                    view.unitOneCount?.setText(if(null != inputUnitBean && null != inputUnitBean.unitOneCount)
                        inputUnitBean.unitOneCount!!.stringToPlainString() else null)
                    view.unitTwoCount?.setText(if(null != inputUnitBean && null != inputUnitBean.unitTwoCount)
                        inputUnitBean.unitTwoCount!!.stringToPlainString() else null)
                    view.unitThreeCount?.setText(if(null != inputUnitBean && null != inputUnitBean.unitThreeCount)
                        inputUnitBean.unitThreeCount!!.stringToPlainString() else null)

                    // If any unit name has three or more characters, every label gets the compact
                    // fixed width. For example, names "box", "pc", "kg" give true, while "pc",
                    // "kg", "g" give false.
                    var isMaxNameLength = false
                    list.forEach {
                        if(null != it.unitName && it.unitName!!.length >= 3 ) {
                            isMaxNameLength = true
                            return@forEach
                        }
                    }

                    view.updateLayoutSizes(isMaxNameLength)
                }
                else -> {}
            }
        }
    }

    /**
     * Builds one Value per shown unit. Each Value carries the box's count, a unitRef path
     * "$.units[i]" (the backslash only escapes the dollar sign in Kotlin), and the matching list
     * entry as goodsUnitRef. A list size outside 1..3, or a null list, gives an empty result.
     */
    private fun buildValues(): ArrayList<Value> {
        val values = ArrayList<Value>()

        //有几个单位判断
        val unitSize = BaseUnitTabLayout.Companion.goodsUnitList?.size
        when(unitSize) {
            // The box order mirrors updateUnitViews, so slot three always reads unit 0.
            1 ->{
                //文本
                values.add(Value(readCount(unitThreeCount), unitRef = "\$.units[0]").apply {
                    goodsUnitRef = BaseUnitTabLayout.Companion.goodsUnitList?.get(0)
                })
            }
            2 ->{
                //文本
                values.add(Value(readCount(unitThreeCount), unitRef = "\$.units[0]").apply {
                    goodsUnitRef = BaseUnitTabLayout.Companion.goodsUnitList?.get(0)
                })

                //文本
                values.add(Value(readCount(unitTwoCount), unitRef = "\$.units[1]").apply {
                    goodsUnitRef = BaseUnitTabLayout.Companion.goodsUnitList?.get(1)
                })
            }
            // With three units the Values are added in unit order 0, 1, 2, which is the reverse of
            // the on-screen slot order one, two, three.
            3 ->{
                //文本
                values.add(Value(readCount(unitThreeCount), unitRef = "\$.units[0]").apply {
                    goodsUnitRef = BaseUnitTabLayout.Companion.goodsUnitList?.get(0)
                })

                //文本
                values.add(Value(readCount(unitTwoCount), unitRef = "\$.units[1]").apply {
                    goodsUnitRef = BaseUnitTabLayout.Companion.goodsUnitList?.get(1)
                })

                //文本
                values.add(Value(readCount(unitOneCount), unitRef = "\$.units[2]").apply {
                    goodsUnitRef = BaseUnitTabLayout.Companion.goodsUnitList?.get(2)
                })
            }
        }

        return values
    }

    /**
     * edit 输入框
     */
    private fun readCount(edit: EditText?): String? {
        // A null box or empty text counts as "0", so every shown unit still yields a Value. Both
        // branches go through formatAmount, so blank and typed counts come out in the same form.
        return if (TextUtils.isEmpty(edit?.text)) {
            "0".formatAmount()
        } else {
            edit?.text?.toString()?.formatAmount()
        }
    }

    /**
     * Always returns exactly one Sku, whose inventory holds the Values of the currently shown
     * units.
     */
    fun buildSkus(): ArrayList<Sku> {
        val skus = ArrayList<Sku>()
        //默认是一个sku 事先生成了一个单属性数据
        val sku = Sku(inventory = Inventory(values = buildValues()))
        skus.add(sku)
        return skus
    }

    /**
     * Creates the bean on first use; later calls refresh its tag, group, unit list and bottom-line
     * flag in place, so other holders of that object see the new values.
     */
    override fun initBaseItemBean(newBean: Boolean): GoodsUnitInputItemBean? {
        if (goodsUnitInputItemBean == null) {
            goodsUnitInputItemBean = GoodsUnitInputItemBean(tag, groupId,
                BaseUnitTabLayout.Companion.goodsUnitList, showBottomLine)
        } else {
            goodsUnitInputItemBean?.curerntTag = tag
            goodsUnitInputItemBean?.groupId = groupId
            goodsUnitInputItemBean?.data = BaseUnitTabLayout.Companion.goodsUnitList
            goodsUnitInputItemBean?.showBottomLine = showBottomLine
        }
        return goodsUnitInputItemBean
    }

    /**
     * The unit rows are filled in a posted task, not right away, so they change on a later pass of
     * the view's message queue. Reading them through buildSkus directly after this call can still
     * see the old state.
     */
    override fun updateItemView(bean: GoodsUnitInputItemBean?): BaseCommonItemView<GoodsUnitInputItemBean> {
        bindItemBean(bean)
        this.post {
            updateUnitViews(this, bean)
        }
        return this
    }

    /**
     * Each lookup is cached in a field here. Before this runs, all of those fields are null and
     * the other methods silently do nothing.
     */
    override fun getRightView(): View? {
        val view = View.inflate(context, R.layout.layout_goods_unit_input_item_left, null)
        unitOneCount = view.findViewById(R.id.unitOneCount)
        unitTwoCount = view.findViewById(R.id.unitTwoCount)
        unitThreeCount = view.findViewById(R.id.unitThreeCount)

        layout_one = view.findViewById(R.id.layout_one)
        layout_two = view.findViewById(R.id.layout_two)
        layout_three = view.findViewById(R.id.layout_three)

        tv_unit_one = view.findViewById(R.id.tv_unit_one)
        tv_unit_two = view.findViewById(R.id.tv_unit_two)
        tv_unit_three = view.findViewById(R.id.tv_unit_three)

        // All three count boxes get the same integer filter settings.
        unitOneCount?.setEditIntegerFilter(true, 6)
        unitTwoCount?.setEditIntegerFilter(true, 6)
        unitThreeCount?.setEditIntegerFilter(true, 6)

        // Focusing a box selects its whole count, so typing replaces the old number instead of
        // adding to it.
        unitOneCount?.setSelectAllOnFocus(true)
        unitTwoCount?.setSelectAllOnFocus(true)
        unitThreeCount?.setSelectAllOnFocus(true)

        return view
    }

    /**
     * Stores the bound bean as the view's current bean, replacing whatever initBaseItemBean
     * created.
     */
    override fun onBindItem(bean: GoodsUnitInputItemBean?) {
        goodsUnitInputItemBean = bean
    }

    /**
     * This item has no left-hand view.
     */
    override fun getLeftView(): View? {
        return null
    }

    override fun parseAttrs(attrs: AttributeSet?) {

    }
}
