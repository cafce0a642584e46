/*
 * Binds draft entries to rows that show business, goods kind, formatted amount, staff name, remark
 * and creation time. Taps on each row's load button go to itemChildClickListener along with the
 * row's position. Rows are reused, so convert resets several text views before it writes the
 * optional values.
 */
package com.kotlin.purchaseorder.adapter

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.business.utils.formatAmount
import com.kotlin.purchaseorder.R
import org.jetbrains.anko.find
import com.kotlin.purchaseorder.data.protocol.order.DraftBean

class DraftListAdapter(data: MutableList<DraftBean> = mutableListOf()) :
    BaseQuickAdapter<DraftBean, BaseViewHolder>(R.layout.p_item_draft_list_item, data) {

    override fun convert(holder: BaseViewHolder, item: DraftBean?) {
        val itemView = holder.itemView
        val loadFromDraftButton = itemView.find<Button>(R.id.loadFromDraftButton)

        val bussiness = itemView.find<TextView>(R.id.bussiness)
        val goodsKind = itemView.find<TextView>(R.id.goodsKind)
        val goodsAmount = itemView.find<TextView>(R.id.goodsAmount)

        val remark = itemView.find<TextView>(R.id.remark)
        val topViewLayout = itemView.find<LinearLayout>(R.id.layout_top)

        val staffName = itemView.find<TextView>(R.id.staffName)
        val createdAt = itemView.find<TextView>(R.id.createdAt)

        bussiness.text = ""
        // Only business is checked for null here, but the text comes from getShowCompanyName on
        // the draft itself.
        item?.business?.let {
            bussiness.text = item.getShowCompanyName()
        }

        // Each field below is cleared, then written only when it is non-null.
        goodsKind.text = ""
        goodsAmount.text = ""
        staffName.text = ""
        item?.let {
            it.goodsKind?.let {
                goodsKind.text=it.toString()
            }
        }

        item?.let {
            it.goodsAmount?.let {
                goodsAmount.text= it.formatAmount()
            }
        }

        item?.let {
            it.staffName?.let {
                staffName.text= it
            }
        }

        item?.let {
            it.remark?.let {
                remark.text= it
            }
        }
        // Shows the remark view only when the remark has text; a null or empty remark hides it.
        holder.setGone(R.id.remark, item?.remark.isNullOrEmpty().not())
        item?.let {
            it.createdAt?.let {
                createdAt.text= it
            }
        }

        // The tap goes to the adapter's own listener field instead of the library's child-click
        // registration, so nothing happens until that field is set. layoutPosition is read inside
        // the lambda, so it is taken at click time rather than at bind time.
        loadFromDraftButton.setOnClickListener {
            itemChildClickListener?.onItemChildClick(
                this,
                holder.itemView,
                holder.layoutPosition
            )
        }

    }

    /**
     * Assigned by whoever owns the adapter to receive load-from-draft taps; while it is null, the
     * buttons do nothing.
     */
    var itemChildClickListener: BaseQuickAdapter.OnItemChildClickListener? = null

}
