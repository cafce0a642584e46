/*
 * Shows a popup with its own tip layout that slides vertically in and out over the same duration,
 * and closes when its close image is tapped.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import com.kotlin.settingcenter.R
import razerdp.basepopup.BasePopupWindow

class BarcodeAddCartUnitTipDialog(context: Context?) : BasePopupWindow(context) {

    /**
     * Found in init by the imageClose id; the safe call means that, if the lookup gives null, no
     * close listener is set.
     */
    var closeView: ImageView? = null

    /**
     * Passed as the duration to both animations, so showing and dismissing take the same time.
     */
    private val animationTime: Int
        get() = 300

    init {
        closeView = findViewById(R.id.imageClose)
        closeView?.setOnClickListener {
            onCloseClick(it)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_barcode_add_cart_unit_tip_dialog)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, animationTime)
    }

    override fun onCreateShowAnimation(): Animation {
        // Reverses the range used in onCreateDismissAnimation.
        return getTranslateVerticalAnimation(1f, 0f, animationTime)
    }

}
