/*
 * Shows one editable row per PriceTypeBean and turns the user's entries back into a list of Expr
 * values. createItemBean builds each row's SpinnerSelectItemBean: its tag holds the price type id,
 * and its title reads "price name = default price name". updateDefaultPrice rewrites the text
 * after "=" in every title. onBindViewHolder picks a background by row position. buildExprList
 * reads each filled row's selected operator, its tag and its typed value.
 */
package com.kotlin.goodscenter.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.itembean.SpinnerSelectItemBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.spinnerselect.SpinnerEditItemView
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.Expr
import com.kotlin.goodscenter.data.protocol.OperatorType

class PriceTypeModifyListAdapter(context: Context) :
    BaseItemRecycViewAdaper<SpinnerSelectItemBean, BaseSelectEventItemView<SpinnerSelectItemBean>, PriceTypeBean, PriceTypeModifyListAdapter.ViewHolder>(
        context
    ) {
    /**
     * 按照指定格式返回数据
     */
    fun buildExprList(): List<Expr>? {
        // Returns null when items is null. Rows with an empty editValue are skipped, so the result
        // can be an empty list. The tag is the priceTypeId string written by createItemBean, read
        // back as a Long. The value goes through parseDoubleOrZero.
        return items?.let { it ->
            arrayListOf<Expr>().also { list ->
                it.forEach { item ->
                    if (!TextUtils.isEmpty(item.editValue)) {
                        list.add(
                            Expr(
                                getOperatorKey(item), item.curerntTag?.toString()?.toLong(),
                                item.editValue?.parseDoubleOrZero()
                            )
                        )
                    }
                }
            }
        }
    }

    var tag: String? = null

    override fun updateSelection(simpleListItem: PriceTypeBean) {
    }

    /**
     * 默认售价发生变化时
     */
    fun updateDefaultPrice(text: String) {
        items.forEach {
            // split always returns at least one element, so the guard only skips rows whose
            // titleText is null. Example: title "Retail = 12.5" with text "99" keeps "Retail " and
            // becomes "Retail " + " = 99".
            val temp = it.titleText?.split("=")
            if (temp.isNullOrEmpty()) return@forEach
            it.titleText = temp[0] + " = " + text
        }
        // Every row's title may have changed, so the whole list is refreshed.
        notifyDataSetChanged()
    }

    override fun createItemBean(
        index: Int,
        model: PriceTypeBean
    ): SpinnerSelectItemBean {
        // The !! throws if obtainItemView or initBaseItemBean returns null. All rows share the
        // same groupId.
        return obtainItemView()?.initBaseItemBean(true)?.apply {
            curerntTag = model.priceTypeId.toString()
            groupId = "GOODS_PRICT_TYPE_LIST_GROIP_ID"
            titleText = model.priceName + " = " + model.defaultPriceName
        }!!
    }

    override fun getLayoutResId(): Int {
        return R.layout.item_pricetype_modify_list_item
    }

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun createNewItem(): PriceTypeBean {
        return PriceTypeBean()
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        /**
         * Row 0 gets background 1 with a bottom line, the last row gets 3 without one, and middle
         * rows get 2 with one. With a single item, row 0 is also the last, but the first branch
         * wins, so it shows type 1 with a line.
         */
        var data = items[position]
        val mSpinnerEditItemView =
            holder.itemView.findViewById<SpinnerEditItemView>(R.id.mSpinnerEditItemView)
        val fristFlag = position == 0//第一项
        val lastFlag = position == items.size - 1//最后一项
        if (fristFlag) {
            mSpinnerEditItemView.setBackgroundType(1)
            data.showBottomLine = true
        } else if (lastFlag) {
            mSpinnerEditItemView.setBackgroundType(3)
            data.showBottomLine = false
        } else {
            mSpinnerEditItemView.setBackgroundType(2)
            data.showBottomLine = true
        }
        mSpinnerEditItemView.updateView(data)
    }


    /**
     * 获取当前选中项的操作符
     */
    private fun getOperatorKey(mSpinnerSelectItemBean: SpinnerSelectItemBean): String {
        // The cast needs the row's data to be a non-null SimpleListItem, or it throws. Its id is
        // mapped through OperatorType to the key stored in Expr.
        val data = mSpinnerSelectItemBean.data as SimpleListItem
        return OperatorType.getOperatorTypeKey(data.id).key
    }
}
