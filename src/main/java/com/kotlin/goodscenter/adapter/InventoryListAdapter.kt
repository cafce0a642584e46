package com.kotlin.goodscenter.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.kotlin.base.data.protocol.inventory.InventoryLogBean
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.section.SectionAdapter
import com.kotlin.goodscenter.data.protocol.InventoryBeanType

/**
 * Defaults to an empty mutable list, so the adapter can be created before any log data arrives.
 */
class InventoryListAdapter (data: List<SectionEntity<InventoryLogBean>> = mutableListOf()) :
    SectionAdapter<InventoryLogBean>(R.layout.layout_item_cost_log_content, R.layout.layout_item_cost_log_header, data) {

    /**
     * A null helper, view or header leaves the header text empty or untouched.
     */
    override  fun convertHead(helper: BaseViewHolder?, item: SectionEntity<InventoryLogBean>?) {
        val tvHeader: TextView? = helper?.itemView?.findViewById(R.id.tvHeader)

        tvHeader?.text = item?.header ?: ""
    }

    /**
     * Fills a log row: an icon and label chosen by type, the remark, a joined description line,
     * the count and the remaining count.
     */
    override  fun convert(helper: BaseViewHolder, item: SectionEntity<InventoryLogBean>?) {
        val tvOpetate: TextView = helper.itemView.findViewById<TextView>(R.id.tv_opetate)
        val tvDesc = helper.itemView.findViewById<TextView>(R.id.tv_desc)
        val tvShengYu = helper.itemView.findViewById<TextView>(R.id.tv_shengyu)
        val tvRemark = helper.itemView.findViewById<TextView>(R.id.tv_remark)
        val tvInventory = helper.itemView.findViewById<TextView>(R.id.tv_inventory)
        // The count color is reset on every bind so a recycled row does not keep the tip color set
        // by an outgoing type below.
        tvInventory.setTextColor(mContext!!.resources.getColor(R.color.theme_color_text_level_2_33))
        // When the entry is null, nothing in this block runs: the icon, text, remark,
        // description and counts are all left as they were.
        item?.t?.let{
            // The type is widened to Long to match the keys; a null type clears the icon and label,
            // and a type with no branch here keeps its previous icon and label.
            when(it.type?.toLong()){
                null -> {
                    tvOpetate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    tvOpetate.text = ""
                }
                InventoryBeanType.initInventory.key -> {
                    tvOpetate.setDrawableResources(R.drawable.icon_cskc)
                    tvOpetate.text = "初始库存"
                }
                InventoryBeanType.procurementIn.key -> {
                    tvOpetate.setDrawableResources(R.drawable.icon_ruku)
                    // With userName "X" this shows "入库(X)"; a null or empty name shows just "入库".
                    tvOpetate.text =("入库${formatUserName(item.t?.userName)}")
                }

                // Shares the "调整" label with saleIn, but only this type switches the count to the
                // tip color.
                InventoryBeanType.procurementOut.key -> {
                    tvOpetate.setDrawableResources(R.drawable.icon_kui)
                    tvOpetate.text = ("调整")
                    tvInventory.setTextColor(mContext!!.resources.getColor(R.color.theme_color_tip_ffff))
                }

                InventoryBeanType.saleIn.key -> {
                    tvOpetate.setDrawableResources(R.drawable.icon_yin)
                    tvOpetate.text = ("调整")
                }
                // adjustIn, transferOut and otherOut all use the outgoing icon and the tip color
                // for the count.
                InventoryBeanType.adjustIn.key -> {
                    tvOpetate.setDrawableResources(R.drawable.icon_chuku)
                    tvOpetate.text = "出库${formatUserName(item.t?.userName)}"
                    tvInventory.setTextColor(mContext!!.resources.getColor(R.color.theme_color_tip_ffff))
                }
                InventoryBeanType.transferIn.key -> {
                    tvOpetate.setDrawableResources(R.drawable.icon_ruku)
                    tvOpetate.text = "调拨入库${formatUserName(item.t?.userName)}"
                }
                InventoryBeanType.transferOut.key -> {
                    tvOpetate.setDrawableResources(R.drawable.icon_chuku)
                    tvOpetate.text = "调拨出库${formatUserName(item.t?.userName)}"
                    tvInventory.setTextColor(mContext!!.resources.getColor(R.color.theme_color_tip_ffff))
                }
                InventoryBeanType.otherIn.key -> {
                    tvOpetate.setDrawableResources(R.drawable.icon_ruku)
                    tvOpetate.text = "其他入库${formatUserName(item.t?.userName)}"
                }
                InventoryBeanType.otherOut.key -> {
                    tvOpetate.setDrawableResources(R.drawable.icon_chuku)
                    tvOpetate.text = "其他出库${formatUserName(item.t?.userName)}"
                    tvInventory.setTextColor(mContext!!.resources.getColor(R.color.theme_color_tip_ffff))
                }
            }
          // Hidden when the remark is null or empty; the text still falls back to "" for null.
          tvRemark.setVisibleOrGone(!(item.t?.remark.isNullOrEmpty()))
            tvRemark.text = item.t?.remark ?: ""

            // 单号、经手人、时间中非空的部分依次拼接
            var timeAttr = ""
            // Each present part is followed by two spaces except time. Order "A1" and time "10:00"
            // with a blank staff name give "A1  10:00". Only a staff name "S" gives "S  ".
            if (!item.t?.inventoryOrderNum.isNullOrBlank()) {
                timeAttr = "" + item.t?.inventoryOrderNum + "  "
            }
            if (!item.t?.staffUserName.isNullOrBlank()) {
                timeAttr = timeAttr + item.t?.staffUserName + "  "
            }
            if (!item.t?.time.isNullOrBlank()) {
                timeAttr += item.t?.time
            }
            tvDesc.text = timeAttr
            tvInventory.text = item.t?.unitNum.toString()
            tvShengYu.text = "剩余${item.t?.remainNumUnit}"
            // Type 50 hides the remaining count. A null type keeps it visible, since null differs
            // from 50L.
            tvShengYu.setVisibleOrGone(item.t?.type?.toLong() != 50L)
        }
    }
     /**
      * Wraps a name in parentheses for the operation labels; a null or empty name returns "", so
      * the label gets no suffix.
      */
     fun formatUserName(name: String? = null): String{
        if (name.isNullOrEmpty()){
            return ""
        }
        return "($name)"
    }
}
