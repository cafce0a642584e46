/*
 * Popup showing a tip layout that slides in and out vertically and dismisses when its close image
 * is tapped.
 */
package com.kotlin.settingcenter.ui.setting.operate

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import com.kotlin.settingcenter.R
import razerdp.basepopup.BasePopupWindow

class ScanAddGoodsDefaultAmountTipDialog(context: Context?) : BasePopupWindow(context) {
    var imageClose: ImageView? = null

    private fun getAnimationTime() = 300
    override fun onCreateContentView(): View = createPopupById(R.layout.layout_scan_add_goods_default_amount_tip_dialog)

    /**
     * Dismiss moves from offset 0 to 1 and show reverses it, both over the 300 from
     * getAnimationTime.
     */
    override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0f, 1f, getAnimationTime())

    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, getAnimationTime())

    init {
        imageClose = findViewById(R.id.imageClose) as ImageView?
        imageClose?.setOnClickListener { onCloseClick(it) }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }
}
