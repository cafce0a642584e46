/*
 * When its popup closes, puts the icon_rkck drawable and the unfolded gray arrow back on the
 * transferring-in warehouse field.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.zenvidex.xstore.talrinor.R
import com.kotlin.base.ext.setDrawableResources
import razerdp.basepopup.BasePopupWindow

class TransferInWarehouseDismissListener(private val fragment: BillingFragment) :
    BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        fragment.tvStockTransferringInWarehouse.setDrawableResources(
            R.drawable.icon_rkck,
            null,
            R.mipmap.smallarrows_gray_unfold_
        )
    }

}
