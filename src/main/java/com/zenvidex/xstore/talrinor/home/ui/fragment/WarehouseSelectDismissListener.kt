/*
 * When the stock-in popup closes, switches the stock-in field's arrow back to unfolded, undoing
 * the folded arrow set by showStockInWarehousePopup.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.zenvidex.xstore.talrinor.R
import com.kotlin.base.ext.setDrawableResources
import razerdp.basepopup.BasePopupWindow

class WarehouseSelectDismissListener(private val fragment: BillingFragment) :
    BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        fragment.tvStockInWarehouse.setDrawableResources(
            null,
            null,
            R.mipmap.smallarrows_gray_unfold_
        )
    }

}
