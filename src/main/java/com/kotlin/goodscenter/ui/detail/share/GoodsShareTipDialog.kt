/*
 * Builds a centered tip dialog that cannot be cancelled and has a confirm button and an optional
 * cancel button. Clicks are routed to a ButtonCallback. createDialog stores the callback and
 * button count in the companion, builds the dialog, inflates its layout, binds the buttons and
 * then sets the window gravity and dim.
 */
package com.kotlin.goodscenter.ui.detail.share

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.BaseDialog
import com.kotlin.goodscenter.R

/**
 * The constructor is private, so createDialog is the only way to get an instance.
 */
class GoodsShareTipDialog private constructor(context: Context?, themeResId: Int) : BaseDialog(context, themeResId) {


    companion object {
        /**
         * Each createDialog builds its own dialog but replaces the shared callBack and btnCount, so
         * buttons on an earlier dialog call the latest callback.
         */
        var callBack: ButtonCallback? = null
        /**
         * Only the value 1 hides cancel. The default of 2, null or any other value shows both
         * buttons.
         */
        var btnCount: Int? = null
        fun createDialog(
            context: Context?,
            callBack: ButtonCallback?,
            btnCount: Int? = 2
        ): GoodsShareTipDialog {
            this.callBack = callBack
            this.btnCount = btnCount
            val mDialog = GoodsShareTipDialog(context, R.style.commonDialog)
            // A null context turns this cast to LayoutInflater into an exception.
            val mRootView = (context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.layout_goods_share_tip_dialog,
                null
            )
            bindButtons(mDialog, mRootView)
            mDialog.setContentView(mRootView)
            // With the back key and outside taps both disabled, the dialog only closes when a
            // callback dismisses the dialog it is given.
            mDialog.setCancelable(false)
            mDialog.setCanceledOnTouchOutside(false)
            mDialog.window?.attributes?.gravity = Gravity.CENTER
            // The dim amount is written back through setAttributes so the window applies it.
            val params = mDialog.window?.attributes
            params?.dimAmount = 0.5f
            mDialog.window?.setAttributes(params)
            return mDialog
        }

        private fun bindButtons(dailog: GoodsShareTipDialog, mRootView: View) {
            mRootView.findViewById<Button>(R.id.confirm).setOnClickListener {
                onConfirmClick(dailog, it)
            }
            mRootView.findViewById<Button>(R.id.cancel).setOnClickListener {
                onCancelClick(dailog, it)
            }
            if (btnCount == 1) {
                mRootView.findViewById<Button>(R.id.cancel).setVisibleOrGone(false)
            }
        }

        private fun onConfirmClick(dailog: GoodsShareTipDialog, view: View) {
            // If callBack is null, the click does nothing and the dialog stays open.
            callBack?.onConfirm(dailog)
        }

        private fun onCancelClick(dailog: GoodsShareTipDialog, view: View) {
            callBack?.onCancel(dailog)
        }

    }


    /**
     * Each method receives the dialog, so the implementer can dismiss it.
     */
    interface ButtonCallback {
        fun onConfirm(dailog: GoodsShareTipDialog)

        fun onCancel(dailog: GoodsShareTipDialog)
    }


}
