/*
 * Dismiss callback for the popup opened from the all-goods text; when the popup closes, it puts
 * the collapsed gray arrow back on that text's right side.
 */
package com.kotlin.goodscenter.ui.search.activity

import com.kotlin.base.ext.setDrawableResources
import com.kotlin.goodscenter.R
import razerdp.basepopup.BasePopupWindow

/**
 * PopupWindow 消失时的回调
 * PopupWindow消失时，将全部商品的图标更改为“未展开”状态
*/

class PeekAllGoodTextDismissListener(val activity: GoodsCategoryActivity) :
    BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        activity.tv_all_good.setDrawableResources(
            null, null, R.mipmap.smallarrows_gray_unfold_, null
        )
    }

}
