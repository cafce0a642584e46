/*
 * A popup inflated from layout_real_print_with_tip_dialog that slides in and out vertically over
 * 300 ms. Tapping the close image dismisses it.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import com.kotlin.settingcenter.R
import razerdp.basepopup.BasePopupWindow

class RealPrintWithTipDialog (context: Context?) : BasePopupWindow(context) {

    var closeView: ImageView? = null
    init {
        // If imageClose is not in the content view, closeView stays null and no close handler is
        // attached.
        closeView = findViewById<ImageView>(R.id.imageClose)?.apply {
            setOnClickListener(this@RealPrintWithTipDialog::onCloseClick)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Shared by the show and dismiss animations so both take the same time.
     */
    private fun getAnimationTime(): Int {
        return 300
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_real_print_with_tip_dialog)
    }

    override fun onCreateShowAnimation(): Animation {
        // Moves from offset 1 to 0 to slide into place; the dismiss animation reverses this.
        return getTranslateVerticalAnimation(1f, 0f, getAnimationTime())
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, getAnimationTime())
    }
}
