/*
 * Builds a centered dialog that loads an image from a URL into its ImageView. It can be closed
 * with back or an outside touch, and the area outside it is dimmed by 0.5.
 */
package com.kotlin.ordercenter.weiget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import com.kotlin.base.ext.loadImage
import com.kotlin.base.widgets.BaseDialog
import com.kotlin.ordercenter.R
import kotlin.jvm.JvmOverloads

open class QrCodeDialog @JvmOverloads constructor(context: Context?,  themeResId: Int): BaseDialog(context, themeResId) {


    companion object{
        /**
         * Each call creates a new dialog that only the caller keeps.
         */
        fun createQrDialog(context: Context?, url: String): QrCodeDialog {

            val mDialog = QrCodeDialog(context, R.style.commonDialog)
            //设置布局
            val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val mRootView = inflater.inflate(R.layout.layout_orderqr_code_dialog, null)
            val imgQr = mRootView.findViewById<ImageView>(R.id.imageQr)
            // The image is requested before the dialog is shown, so it can load while the dialog
            // is being set up.
            imgQr.loadImage(url)

            mDialog.setContentView(mRootView)
            // Back and touches outside the dialog close it without any callback.
            mDialog.setCancelable(true)
            mDialog.setCanceledOnTouchOutside(true)
            val window = mDialog.getWindow()
            val params = window?.attributes
            params?.let {
                it.gravity = Gravity.CENTER
            }
            // 设置窗口外部黑暗度
            val params1 = mDialog.getWindow()?.attributes
            params1?.let {
                it.dimAmount = 0.5f
            }
            mDialog.window?.setAttributes(params1)

            return mDialog
        }

    }


}
