/*
 * When the stock-out popup closes, switches the stock-out field's arrow back to unfolded, undoing
 * the folded arrow set by showStockOutWarehousePopup.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.zenvidex.xstore.talrinor.R
import com.kotlin.base.ext.setDrawableResources
import razerdp.basepopup.BasePopupWindow

class TransferWarehouseDismissListener(private val fragment: BillingFragment) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        fragment.tvStockOutWarehouse.setDrawableResources(null, null, R.mipmap.smallarrows_gray_unfold_)
    }

}
