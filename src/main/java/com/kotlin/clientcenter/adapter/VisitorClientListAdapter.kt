/*
 * Binds each Client to a visitor list row with avatar, name, mobile, last login time and staff
 * name, and passes taps on to the inherited listener. An avatar tap always reports HEADER_CLICK.
 * The order button reports ADUIT_CLICK only when hasAuthorization is true. The same flag picks the
 * button's text color, so without it the button looks disabled and its taps do nothing.
 */
package com.kotlin.clientcenter.adapter

import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.loadImage
import com.kotlin.base.utils.DateUtils
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.client.Client
import de.hdodenhof.circleimageview.CircleImageView

/**
 * @ClassName VisitorClientListAdapter
 */
class VisitorClientListAdapter(hasAuthorizastion: Boolean = false, data : MutableList<Client> = mutableListOf())
    : BaseClientListAdapter(R.layout.c_item_visitor_client, hasAuthorizastion, data) {

    override fun convert(helper: BaseViewHolder, item: Client) {
        with(helper.itemView){
            val mUserIconIv  = this.findViewById<CircleImageView>(R.id.mUserIconIv)
            val tvClientName = this.findViewById<TextView>(R.id.tv_name)
            val tvMobile = this.findViewById<TextView>(R.id.phone)
            val tvStartOrder = this.findViewById<Button>(R.id.btton_order)
            val reTop = this.findViewById<RelativeLayout>(R.id.re_top)
            val tvOrderTitle = this.findViewById<TextView>(R.id.tv_order_title)
            val tvFollowTime = this.findViewById<TextView>(R.id.tv_order_time)
            val tvStaffName = this.findViewById<TextView>(R.id.staffName)
            val reTip = this.findViewById<RelativeLayout>(R.id.re_tip)
            // A null URL falls back to the bundled default avatar; any non-null URL, even an empty
            // one, goes to loadImage.
            if (item.headImgUrl != null) {
                mUserIconIv.loadImage(item.headImgUrl)
            } else {
                mUserIconIv.setImageResource(R.drawable.avatar_client_default)
            }
            tvClientName.text = item.name
            // A null mobile shows an empty string rather than the text "null".
            tvMobile.text = item.mobile?.toString() ?: ""
            val lastLoginAt = item.lastLoginAt
            // A null or empty lastLoginAt shows 无; otherwise the timestamp is reformatted from
            // dateTimePattern to shortDateTimePattern.
            val followTimeText = if (lastLoginAt.isNullOrEmpty()) "无" else DateUtils.convertDatePattern(lastLoginAt, DateUtils.dateTimePattern, DateUtils.shortDateTimePattern)
            tvFollowTime.text = followTimeText
            tvStaffName.text = item.staffName
            mUserIconIv.setOnClickListener{ onHeaderClick(item, it)}
            // mContext is asserted non-null here; the color only signals the state, and
            // onAuditClick checks the flag again before reporting.
            if (hasAuthorization) tvStartOrder.setTextColor(mContext!!.resources.getColor(R.color.theme_color_btn_enable_o))
            else tvStartOrder.setTextColor(mContext!!.resources.getColor(R.color.theme_color_btn_disable_o))
            tvStartOrder.setOnClickListener{onAuditClick(item, it)}
        }

    }
    private fun onHeaderClick(item: Client, view: View){
        listener?.onClientClick(view, item, HEADER_CLICK)
    }

    private fun onAuditClick(item: Client, view: View){
        // Taps from users without authorization are dropped silently rather than reported.
        if (hasAuthorization) listener?.onClientClick(view, item, ADUIT_CLICK)
    }
}
