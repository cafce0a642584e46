/*
 * Fills one row of the draft list from a DraftBean. Most text fields are blanked first and then
 * filled only when the bean has a value. The load button does not use the adapter's own item
 * click; it calls the separately assigned clickListener with the row's position.
 */
package com.kotlin.ordercenter.adapter

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.business.utils.formatAmount
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.order.DraftBean

class DraftListAdapter(
        data: MutableList<DraftBean> = mutableListOf()
): BaseQuickAdapter<DraftBean,BaseViewHolder>(R.layout.item_draft_list_item,data) {

    /**
     * When this is null, tapping the load button does nothing.
     */
    var clickListener: BaseQuickAdapter.OnItemClickListener? = null


    override fun convert(helper: BaseViewHolder, item: DraftBean?) {
        val itemView: View = helper.itemView
        val loadFromDraftButton = itemView.findViewById<Button>(R.id.loadFromDraftButton)
        val bussiness = itemView.findViewById<TextView>(R.id.bussiness)
        val goodsKind = itemView.findViewById<TextView>(R.id.goodsKind)
        val goodsAmount = itemView.findViewById<TextView>(R.id.goodsAmount)
        val remark = itemView.findViewById<TextView>(R.id.remark)
        val mTitle = itemView.findViewById<LinearLayout>(R.id.layout_top)
        val staffName = itemView.findViewById<TextView>(R.id.staffName)
        val createdAt = itemView.findViewById<TextView>(R.id.createdAt)
        val viewContent = itemView.findViewById<RelativeLayout>(R.id.viewContent)


        // The view is blanked first because rows are recycled. The company name appears only when
        // business is non-null, even though the text comes from showCompanyName.
        bussiness.text = ""
        if(item?.business != null){
            bussiness.text = item.showCompanyName
        }

        goodsKind.text = ""
        item?.goodsKind?.let{
            // toLong drops any fractional part before the count is displayed.
            goodsKind.text = it.toLong().toString()
        }

        goodsAmount.text = ""
        item?.goodsAmount?.let{
            goodsAmount.text = it.formatAmount()
        }

        staffName.text = ""
        item?.staffName?.let{
            staffName.text = it
        }

        item?.remark?.let{
            remark.text = it
        }


        // setGone shows the view when its flag is true and removes it otherwise, so the remark
        // appears only when it is non-empty.
        helper.setGone(R.id.remark, !item?.remark.isNullOrEmpty())


        item?.createdAt?.let{
            createdAt.setText(it)
        }


        loadFromDraftButton.setOnClickListener {
            // layoutPosition is read when the button is tapped rather than at bind time, so the
            // reported index matches the row's current place in the list.
            clickListener?.onItemClick(this, helper.itemView, helper.layoutPosition)
        }

    }
}
