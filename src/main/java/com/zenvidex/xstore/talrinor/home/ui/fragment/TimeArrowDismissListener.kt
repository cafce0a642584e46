/*
 * When its popup is dismissed, puts the gray unfold arrow in the third drawable slot of the
 * fragment's tvTime, passing null for the other slots.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.kotlin.base.ext.setDrawableResources
import com.zenvidex.xstore.talrinor.R
import razerdp.basepopup.BasePopupWindow

class TimeArrowDismissListener(private val fragment: StockCartSearchFragment): BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        fragment.tvTime.setDrawableResources(
            null, null, R.mipmap.smallarrows_gray_unfold_, null
        )
    }
}
