/*
 * Popup that explains how whole-piece order quantities are displayed, with two numbered rules and
 * bold coloured examples rendered through HTML. The init block wires the close icon to dismiss and
 * fills the tips text in the view built from onCreateContentView's layout. Show and dismiss slide
 * the content vertically over 300 ms.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.content.Context
import android.text.Html
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import com.kotlin.settingcenter.R

import razerdp.basepopup.BasePopupWindow

/**
 * 整件下单数量说明弹窗
 */
class NumberOfPiecesTipDialog(context: Context?) : BasePopupWindow(context) {

    var closeImage: ImageView? = null

    init {
        closeImage = findViewById(R.id.imageClose)
        closeImage?.setOnClickListener {
            dismiss()
        }
        val textView: TextView? = findViewById(R.id.tvTips)
        // The <br/> puts the two numbered rules on separate lines; the second covers items with
        // three units, where only the middle and large units are shown.
        textView?.setText(
            Html.fromHtml(
                "1、整件的下单数量，例如：<b><font color='#FF191919'>" +
                        "下单1箱18包，显示“1箱”" +
                        "</font></b>；<br/>" +
                        "2、三个单位情况下，会显示中大单位的下单数量，例如：<b><font color='#FF191919'>" +
                        "下单1箱5件18包，显示“1箱5件”" +
                        "</font></b>。"
            )
        )
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_number_of_pieces_tip_dialog)
    }


    private val animationDuration: Int
        get() = 300

    override fun onCreateDismissAnimation(): Animation {
        // Dismiss moves from offset 0 to 1 and show from 1 to 0, using the same duration.
        return getTranslateVerticalAnimation(0f, 1f, animationDuration)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, animationDuration)
    }
}
