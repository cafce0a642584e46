/*
 * Binds client rows for a promotion list, joining each Client with its interaction entry from
 * infoMap. convert fills the name, the last order time and the last contact time, then styles an
 * action label by the entry's action type. The order button and the whole row both forward the
 * client to inventHandler, with 1 or 2 telling the two apart.
 */
package com.kotlin.marketing.adapter

import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.utils.DateUtils
import com.kotlin.clientcenter.adapter.BaseClientListAdapter
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.client.ClientInteractionBean
import com.kotlin.marketing.data.protocol.client.InteractionActionType
import java.util.HashMap

class ClientPromotionListAdapter(
    var infoMap: HashMap<String, ClientInteractionBean>? = hashMapOf(),
    var inventHandler:  (Client?, Int) -> Unit
) : BaseClientListAdapter(
    R.layout.item_client_promotion_list_item
) {

    /**
     * Builds the company suffix: "X" becomes "-X", while null or empty gives "" so nothing is
     * appended.
     */
    private fun formatCompany(str: String?): String {
        return if (str.isNullOrEmpty()) {
            ""
        } else {
            "-$str"
        }
    }

    /**
     * Null or empty times become a dash placeholder; otherwise the value is converted from
     * dateTimePattern to shortDateTimePattern, or returned as is when needFormat is false.
     */
    private fun formatTime(str: String?, needFormat: Boolean = true): String? {
        return if (str.isNullOrEmpty()) {
            "— —"
        } else if (needFormat){
            DateUtils.convertDatePattern(str, DateUtils.dateTimePattern, DateUtils.shortDateTimePattern).toString()
        } else {
            str
        }
    }

    override fun convert(helper: BaseViewHolder, item: Client?) {
        val view = helper.itemView

        val mTvClient: TextView = view.findViewById(R.id.mTvClient)
        val tvRecentTime: TextView = view.findViewById(R.id.tvRecentOrderTime)
        val tvRecentAction: TextView = view.findViewById(R.id.tvRecentAction)
        val tvAction: TextView = view.findViewById(R.id.tvAction)
        val mLayoutLeft: RelativeLayout = view.findViewById(R.id.layoutLeft)
        val mBottonOrder: Button = view.findViewById(R.id.btton_order)
        val mLayoutCenter: RelativeLayout = view.findViewById(R.id.layout_center)

        // A null client or id looks up the key "".
        val info = infoMap?.get((item?.clientId ?: "").toString())

        // A null client name is rendered as the text "null" by string concatenation.
        mTvClient.text = (item?.name + (formatCompany(item?.companyName) ?: "")).toString()
        // The order time is shown as stored, while the contact time below goes through the date
        // pattern conversion.
        tvRecentTime.text = "最近交易：" + formatTime(item?.lastOrderAt, false)
        tvRecentAction.text = "最近联络：" + formatTime(info?.lastActionAt, true)
        // Rows are reused, so the label is reset to disabled and visible on every bind before the
        // action type restyles it.
        tvAction.setEnabled(false)
        tvAction.visibility = View.VISIBLE

        val actionType = info?.actionType

        if (actionType == InteractionActionType.Phone.key) {
            tvAction.text = "打电话"
            tvAction.setBackgroundResource(R.drawable.m_shape_origin_bg)
            tvAction.setTextColor(mContext.resources.getColor(R.color.theme_color_main_orange_770F))
            tvAction.setEnabled(true)

        } else if (actionType == InteractionActionType.VisitGoods.key) {
            tvAction.text = "分享商品"
            tvAction.setTextColor(mContext.resources.getColor(R.color.theme_color_text_15BD97))
            tvAction.setBackgroundResource(R.drawable.m_shape_green_bg)
            tvAction.setEnabled(true)

        } else if (actionType == InteractionActionType.Follow.key) {
            tvAction.text = "跟进"
            tvAction.setTextColor(mContext.resources.getColor(R.color.theme_color_main_blue_4071F9))
            tvAction.setBackgroundResource(R.drawable.m_shape_purple_bg)
            tvAction.setEnabled(true)

        } else {
            // Unknown or missing action types hide the label but keep its space in the layout.
            tvAction.visibility = View.INVISIBLE
        }

        mBottonOrder.setOnClickListener {
            this.onButtonClick(item, it)
        }

        helper.itemView.setOnClickListener {
            this.onItemClick(item, it)
        }

    }

    private fun onButtonClick(client: Client?, view: View) {
        inventHandler.invoke(client, 1)
    }

    private fun onItemClick(client: Client?, view: View) {
        inventHandler.invoke(client, 2)
    }
}
