/*
 * Gives onShow and onDismiss empty default bodies, so an implementer need not override them and
 * writes d for the confirm or cancel outcome.
 */
package com.kotlin.ordercenter.ui.cart.record

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.XPopupCallback

/**
 * 订单记录页时间筛选弹窗的回调（XPopup）：显示与关闭不做处理，d 收到确认（true）或取消（false）。
 */
interface OnPopupItemClicked : XPopupCallback {
    fun d(confirm: Boolean)

    override fun onShow(popupView: BasePopupView) {}

    override fun onDismiss(popupView: BasePopupView) {}
}
