/*
 * Binds visitor Client rows with the name, the phone, the staff name and the last login time, and
 * it gives the row's button a text color that depends on authorization. A tap on the button
 * reports ADUIT_CLICK to the listener only when the adapter is authorized. Otherwise the tap does
 * nothing and shows no message.
 */
package com.kotlin.suppliercenter.adapter

import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.data.protocol.client.Client
import de.hdodenhof.circleimageview.CircleImageView

class VisitorClientListAdapter(
    hasAuthorizastion: Boolean = false,
    data: MutableList<Client> = mutableListOf()
) : BaseClientListAdapter(R.layout.s_item_visitor_client, hasAuthorizastion, data) {

    override fun convert(helper: BaseViewHolder, item: Client) = with(helper.itemView) {
        val headIcon = helper.itemView.findViewById<CircleImageView>(R.id.mUserIconIv)
        val nameTv = helper.itemView.findViewById<TextView>(R.id.tv_name)
        val phoneIv = helper.itemView.findViewById<TextView>(R.id.phone)
        val orderBtnBtn = helper.itemView.findViewById<Button>(R.id.btton_order)
        val headTopRt = helper.itemView.findViewById<RelativeLayout>(R.id.re_top)
        val lastTimeTitleTv = helper.itemView.findViewById<TextView>(R.id.tv_order_title)
        val lastTimeTv = helper.itemView.findViewById<TextView>(R.id.tv_order_time)
        val staffTv = helper.itemView.findViewById<TextView>(R.id.staffName)
        val headReTip = helper.itemView.findViewById<RelativeLayout>(R.id.re_tip)

        nameTv.setText(item.name)
        phoneIv.text = item.mobile ?: ""
        // lastLoginAt is shown as received, without date reformatting. A null or empty value shows
        // "无".
        lastTimeTv.text = if (!item.lastLoginAt.isNullOrEmpty()) item.lastLoginAt ?: "" else "无"
        staffTv.setText(item.staffName)
        // mContext!! throws if the adapter has no context at bind time.
        if (isAuthorized) {
            orderBtnBtn.setTextColor(mContext!!.resources.getColor(R.color.theme_color_btn_enable_o))
        } else {
            orderBtnBtn.setTextColor(mContext!!.resources.getColor(R.color.theme_color_btn_disable_o))
        }
        orderBtnBtn.setOnClickListener { view -> handleAuditClick(item, view) }
    }

    /**
     * An unauthorized tap returns without a toast. This differs from the official list, which
     * shows a permission message.
     */
    private fun handleAuditClick(item: Client, view: View) {
        if (isAuthorized) {
            listener?.onClientAction(view, item, ClickType.ADUIT_CLICK)
        }
    }
}
