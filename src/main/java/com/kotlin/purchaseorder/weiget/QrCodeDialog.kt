/*
 * Builds a centered, dimmed dialog that shows the image loaded from a URL into imageQr. Back or a
 * touch outside closes it.
 */
package com.kotlin.purchaseorder.weiget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import com.kotlin.base.ext.loadImage
import com.kotlin.base.widgets.BaseDialog
import com.kotlin.purchaseorder.R

/**
二维码弹窗
 */
open class QrCodeDialog @JvmOverloads constructor(context: Context?, theme: Int) : BaseDialog(context, theme) {

    companion object {
        /**
         * A null context makes the cast below throw, so a real context is required.
         */
        fun createQrDialog(context: Context?, url: String): QrCodeDialog {
            // Each createQrDialog call builds a new instance.
            val mDialog = QrCodeDialog(context, R.style.commonDialog)
            val inflater: LayoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mRootView = inflater.inflate(R.layout.p_layout_orderqr_code_dialog, null)
            val image = mRootView.findViewById<ImageView>(R.id.imageQr)
            // Loading starts while the view is built, before the caller shows the dialog.
            image.loadImage(url)

            mDialog.setContentView(mRootView)
            mDialog.setCancelable(true)
            mDialog.setCanceledOnTouchOutside(true)
            mDialog.window?.attributes?.gravity = Gravity.CENTER
            mDialog.window?.attributes?.dimAmount = 0.5f
            // Assigning the attributes back applies the gravity and dim amount to the window.
            mDialog.window?.attributes = mDialog.window?.attributes

            return mDialog
        }
    }
}
