/*
 * Popup that inflates the draft tip layout and slides in and out vertically over 300 ms. Its close
 * image dismisses it.
 */
package com.kotlin.ordercenter.ui.cart.draft

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import com.kotlin.ordercenter.R
import razerdp.basepopup.BasePopupWindow

class DraftTipDialog(context: Context?) : BasePopupWindow(context) {
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_draft_tip_dialog)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0.0f,1.0f, getAnimationTime())
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1.0f,0.0f, getAnimationTime())
    }

    private fun getAnimationTime(): Int {
        return 300;
    }

    /**
     * Looked up while the popup is constructed. If the view is absent, the init block attaches no
     * close listener.
     */
    var closeView = findViewById(R.id.imageClose) as ImageView?

    init {
        closeView?.setOnClickListener{
            onCloseClick(it)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }


}
