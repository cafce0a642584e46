/*
 * Binds one supplier Client per row: name, phone, company, the last order time, the order count
 * and the staff name, plus an order button styled by the client's status and the adapter's
 * authorization. A tap on the order button posts a HomeTabStatusEvent for the CART tab, unless a
 * check or the state of the scan flag blocks it. A tap on a row can mark a single client as
 * selected before it reports ORDER_CLICK to the listener. selectedId, isSelectMode and
 * showCheckbox are plain mutable fields that are read on every bind. A caller that changes them
 * must refresh the adapter before the rows show the new values.
 */
package com.kotlin.suppliercenter.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.data.protocol.client.Client

/**
 * selectedId defaults to -1L, so no row starts out selected unless a client's userId equals -1.
 */
class OfficialClientListAdapter(
    var selectedId: Long? = -1L,
    var isSelectMode: Boolean = false,
    hasAuthorizastion: Boolean = false,
    data: MutableList<Client> = mutableListOf()
) : BaseClientListAdapter(R.layout.s_item_official_client, hasAuthorizastion, data) {

    /**
     * When this is true, each row shows its checkbox instead of the staff name, and the order
     * button is disabled.
     */
    var showCheckbox: Boolean = false

    override fun convert(helper: BaseViewHolder, item: Client) = with(helper.itemView) {
        val itemCheckout = helper.itemView.findViewById<CheckBox>(R.id.itemCheckout)
        val companyTv = helper.itemView.findViewById<TextView>(R.id.tv_company)
        val nameTv = helper.itemView.findViewById<TextView>(R.id.tv_name)
        val phoneIv = helper.itemView.findViewById<TextView>(R.id.phone)
        val headTopRt = helper.itemView.findViewById<RelativeLayout>(R.id.topLayout)
        val orderBtnBtn = helper.itemView.findViewById<Button>(R.id.btton_order)
        val selectImg = helper.itemView.findViewById<ImageView>(R.id.iamge_select)
        val lastTimeTitleTv = helper.itemView.findViewById<TextView>(R.id.tv_order_title)
        val lastTimeTv = helper.itemView.findViewById<TextView>(R.id.tv_order_time)
        val orderTitleTv = helper.itemView.findViewById<TextView>(R.id.tv_title_count)
        val orderTv = helper.itemView.findViewById<TextView>(R.id.tv_count)
        val staffTv = helper.itemView.findViewById<TextView>(R.id.staffName)
        val headReTip = helper.itemView.findViewById<RelativeLayout>(R.id.re_tip)
        val mContext = helper.itemView.context?.applicationContext

        // Visibility is set on every bind because row views are recycled, and a reused view would
        // otherwise keep the previous item's state.
        helper.setGone(R.id.itemCheckout,showCheckbox)
        helper.setVisible(R.id.staffName,!showCheckbox)
        if (item.isCheck) {
            itemCheckout.isChecked = true
        } else {
            itemCheckout.isChecked = false
        }
        // The order button is disabled in select mode or while checkboxes are shown, so
        // handleOrderClick cannot run in either state.
        orderBtnBtn.setEnabled(!isSelectMode&&!showCheckbox)
        if (isSelectMode) {
            // This only ever sets the flag to true. Clearing the other clients' flags is left to
            // updateSelection.
            if (item.userId == selectedId) {
                item.isSelect = true
            }
            if (item.isSelect == true) {
                selectImg.setEnabled(true)
            } else {
                selectImg.setEnabled(false)
            }
        }
        nameTv.setText(item.name)
        phoneIv.text = item.mobile ?: ""
        companyTv.setText(item.companyName)
        // For example, a value in dateTimePattern is shown in shortDateTimePattern. A null or
        // empty value shows "无".
        lastTimeTv.text =
            if (!item.lastOrderAt.isNullOrEmpty()) DateUtils.convertDatePattern(item.lastOrderAt!!, DateUtils.dateTimePattern, DateUtils.shortDateTimePattern) else "无"
        // The count takes the suffix "次", so an orderTimes of 3 shows as "3次".
        orderTv.text = "${item.orderTimes}次"
        staffTv.setText(item.staffName)
        // If the item view has no context, none of the order button's styling or its click
        // listener is set for this item.
        mContext?.apply {
            // Only status "T" counts as enabled. Any other status, null included, gives the grey
            // "已停用" button.
            if (isClientEnabled(item)) {
                if (isAuthorized) {
                    orderBtnBtn.setBackgroundResource(R.drawable.shape_button_bg_oringe)
                    orderBtnBtn.setTextColor(getResources().getColor(R.color.theme_color_main_blue_7F2E5DDF))
                    orderBtnBtn.setText("开单")
                } else {
                    orderBtnBtn.setBackgroundResource(R.drawable.shape_button_bg_oringe)
                    orderBtnBtn.setTextColor(getResources().getColor(R.color.theme_color_btn_disable_b))
                    orderBtnBtn.setText("开单")
                }
            } else {
                orderBtnBtn.setBackgroundResource(R.drawable.s_shape_button_bg_grey)
                orderBtnBtn.setTextColor(getResources().getColor(R.color.theme_color_text_vice_99))
                orderBtnBtn.setText("已停用")
            }
            // The listener is set again on each bind so that it captures the item currently shown
            // in this recycled row.
            orderBtnBtn.setOnClickListener { view -> handleOrderClick(item, mContext, view) }
        }
        helper.itemView.setOnClickListener { view -> handleItemClick(item, mContext, view) }
    }

    /**
     * Walks the whole list so that exactly the clients whose userId matches are flagged. The last
     * match becomes selectedId, and the full redraw repaints every row's select image.
     */
    private fun updateSelection(item: Client) {
        if (isSelectMode) {
            data.forEach { client ->
                client.isSelect = client.userId == item.userId
                if (client.isSelect == true) {
                    selectedId = client.userId
                }
            }
            notifyDataSetChanged()
        }
    }

    private fun handleOrderClick(item: Client, context: Context?, view: View) {
        if (isAuthorized) {
            if (isClientEnabled(item)) {
                // While this flag is set, a toast is shown and no event is posted.
                if (BaseConstant.refreshScanFlag()) {
                    context?.showContextToast("购物车现在处于编辑订单状态，不能切换供应商开单")
                } else {
                    // The event carries a new Client that holds only the userId, not the full row
                    // item.
                    HomeTabStatusEvent(HomeTabType.CART).apply {
                        data = Client(userId = item.userId)
                    }.also {
                        Bus.post(it)
                    }
                }
            }
        } else {
            ToastUtils.showMessage(" 您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * The status "F" check applies only in select mode. A status other than "T" or "F" therefore
     * stays selectable even though its button reads "已停用".
     */
    private fun handleItemClick(item: Client, context: Context?, view: View) {
        if (isSelectMode) {
            if (item.status == "F") {
                context?.showContextToast("供应商未启用，不能选择")
                return
            }
        }

        // This does nothing outside select mode, but the listener is still notified.
        updateSelection(item)
        listener?.onClientAction(view, item, ClickType.ORDER_CLICK)
    }

    private fun isClientEnabled(item: Client): Boolean {
        return item.status == "T"
    }
}
