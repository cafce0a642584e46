/*
 * Binds a sectioned list of GoodsCostLog records, where header rows show only a text label and
 * content rows show the operation, a description line, a remark and the cost. Storage-type logs
 * get a fixed icon and a description that includes the log id. Other types get an icon from
 * getCostTrend, which compares this row's cost with the nearest earlier content row. The adapter's
 * layout position is used as the index into the section data, so headers and content rows share
 * one index space.
 */
package com.kotlin.goodscenter.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.business.utils.setPriceText
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.section.SectionAdapter
import com.kotlin.goodscenter.data.protocol.CostLogMethod
import com.kotlin.goodscenter.data.protocol.GoodsCostLog
import com.kotlin.goodscenter.data.protocol.GoodsCostType
import com.kotlin.base.utils.DateUtils

/*
* 库存详情、出入库的展示
* */
class GoodsCostLogListAdapter(data: List<SectionEntity<GoodsCostLog>> = ArrayList<SectionEntity<GoodsCostLog>>()) :
    SectionAdapter<GoodsCostLog>(
        R.layout.layout_item_cost_log_content,
        R.layout.layout_item_cost_log_header,
        data
    ) {


    /**
     * 与上一条记录比较成本：升高返回2，降低返回1，否则返回0
     */
    private fun getCostTrend(position: Int?): Int {
        // A null position or the first row has no earlier row to compare with, so the trend is
        // flat.
        if (position == null || position == 0) {
            return 0
        } else {
            val item =
                getItem(position)
            // Header rows carry no cost, so they never show a trend.
            if (item != null && item!!.isHeader) {
                return 0
            } else {
                var previousItem =
                    getItem(position - 1)
                // When the row just above is a header, step back one more row to reach the last
                // content row of the previous section. For example, in [header, A, header, B], B
                // at 3 sees a header at 2 and is compared with A at 1. A header at index 0 leaves
                // row 1 with nothing to compare.
                if (previousItem != null && previousItem!!.isHeader) {
                    if (position == 1) {
                        return 0
                    }
                    previousItem =
                        getItem(position - 2)
                }
                // Missing costs count as 0.0, so a cost of 5.0 after a row with no cost reads as
                // rising (2).
                val newCost =  item?.t?.cost?: 0.0
                val prevCost =  previousItem?.t?.cost ?: 0.0
                if (newCost > prevCost) {
                    return 2
                } else if (newCost < prevCost) {
                    return 1
                }
            }

            return 0
        }
    }

    override fun convertHead(helper: BaseViewHolder?, item: SectionEntity<GoodsCostLog>?) {
        // A null header shows as empty text.
        helper?.itemView?.findViewById<TextView>(R.id.tvHeader)?.text = item?.header?:""
    }



    override fun convert(helper: BaseViewHolder?, item: SectionEntity<GoodsCostLog>?) {
        val itemView: View? =  helper?.itemView

        val tv_opetate: TextView? = itemView?.findViewById<TextView>(R.id.tv_opetate)
        val tv_desc: TextView? = itemView?.findViewById<TextView>(R.id.tv_desc)
        val tv_shengyu: TextView? = itemView?.findViewById<TextView>(R.id.tv_shengyu)  //暂时没有用了
        val tv_remark: TextView? = itemView?.findViewById<TextView>(R.id.tv_remark)
        val tv_inventory: TextView? = itemView?.findViewById<TextView>(R.id.tv_inventory)
        val tvHeader: TextView? = itemView?.findViewById<TextView>(R.id.tvHeader)   //头部信息

        // The colour is set on every bind so a recycled row always starts with the same inventory
        // text colour.
        tv_inventory?.setTextColor(mContext!!.resources.getColor(R.color.theme_color_text_level_2_33))
        // type直接用字段，颜色

        if (GoodsCostType.getGoodsCostType(item?.t?.type).key == GoodsCostType.Storage.key) {
            // Storage rows ignore the cost trend and always show the inbound icon.
            tv_opetate?.setDrawableResources(R.drawable.icon_ruku)
            // The description is log id, creator and time, with createdAt converted from
            // DateUtils.dateTimePattern to "MM-dd HH:mm". A missing date is passed in as an empty
            // string.
            tv_desc?.setText("${item?.t?.logId}  ${item?.t?.createUser}  ${DateUtils.convertDatePattern(item?.t?.createdAt ?: "", DateUtils.dateTimePattern, "MM-dd HH:mm")}")

        } else {
            // A trend of 2 shows icon_yin, 1 shows icon_kui, and 0 shows no icon.
            if (getCostTrend(helper?.getLayoutPosition()) == 2) {
                tv_opetate?.setDrawableResources(R.drawable.icon_yin)
            } else if (getCostTrend(helper?.getLayoutPosition()) == 1) {
                tv_opetate?.setDrawableResources(R.drawable.icon_kui)
            } else {
                // Clearing the drawables keeps a recycled row from keeping an icon from its
                // earlier binding.
                tv_opetate?.setCompoundDrawables(null, null, null, null)
            }
            tv_desc?.setText("${item?.t?.createUser}  ${DateUtils.convertDatePattern(item?.t?.createdAt ?: "", DateUtils.dateTimePattern, "MM-dd HH:mm")}")
        }

        // An empty method value means no qualifier, so the text is just the type; otherwise it
        // reads "type(method)".
        var methodValue: String = CostLogMethod.getCostLogMethod(item?.t?.method ?: "").value
        if (methodValue == "") {
            tv_opetate?.setText(GoodsCostType.getGoodsCostType(item?.t?.type).value)

        } else {
            tv_opetate?.setText("${GoodsCostType.getGoodsCostType(item?.t?.type).value}($methodValue)")
        }

        // A remark of exactly "-" gets two leading spaces; any other remark is shown as is, and
        // null shows as empty.
        if (item?.t?.remark == "-") {
            tv_remark?.setText("  " + item?.t?.remark)
        } else {
            tv_remark?.setText(item?.t?.remark ?: "")
        }

        // A null cost is passed to setPriceText as an empty string.
        tv_inventory?.setPriceText("${item?.t?.cost ?: ""}" ?: "")
    }
}
