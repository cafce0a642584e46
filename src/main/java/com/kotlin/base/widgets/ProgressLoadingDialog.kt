/*
 * Loading dialog that can only be made through create, which inflates the progress layout, binds
 * its ProgressBar and sets the window options. showWithTag shows it only while the activity is
 * alive, and the dismiss methods swallow exceptions instead of throwing them.
 */
package com.kotlin.base.widgets

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import com.kotlin.base.R

/**
 * 公用loading
 * 使用方法：
 * dailog = ProgressLoadingDialog.create()
 * 在需要的地方初始化并调用  showWithTag()
 *
 */
class ProgressLoadingDialog: BaseDialog {

    companion object{
        const val TAG2 = "ProgressLoading"
        /**
         * Returns null for a null activity, so callers must handle a missing dialog. cancelable
         * only governs the back key, because outside touches never cancel.
         */
        fun create(activity: Activity?, cancelable: Boolean = true): ProgressLoadingDialog? {
            if (activity == null){
                return null
            }
            val dialogV: ProgressLoadingDialog = ProgressLoadingDialog(activity, R.style.LightProgressDialog)
            val inflater = LayoutInflater.from(activity)
            val loadingLayerView = inflater.inflate(R.layout.progress_dialog, null, false)
            dialogV.setContentView(loadingLayerView)
            // Must run before showWithTag, which writes to the lateinit loadingView.
            dialogV.findLoadingView(loadingLayerView)
            dialogV.setCancelable(cancelable)
            dialogV.setCanceledOnTouchOutside(false)
            val params = dialogV.window?.attributes
            params?.gravity = Gravity.CENTER
            val params1 = dialogV.window?.attributes
            //背景颜色
            params1?.dimAmount = 0f
            dialogV.window?.attributes = params1
            return dialogV
        }
    }

    private lateinit var loadingView: ProgressBar

   private var activity:Activity? = null

    private constructor(activity: Activity, themeResId: Int):super(activity,themeResId){
        this.activity = activity
    }

    private fun findLoadingView(view: View) {
        loadingView = view.findViewById<ProgressBar>(R.id.loadingView)
    }

    /**
     * Any failure while dismissing is ignored silently.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e:Exception) {

        }
    }

    fun dismissQuietly(){
        try {
            dismissIfAlive()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Both branches call super.dismiss, so the activity state does not change the outcome.
     * Failures are printed, not thrown.
     */
    fun dismissIfAlive() {
        try {
            if (activity == null || activity!!.isDestroyed) {
                super.dismiss()
                return
            }else {
                super.dismiss()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * super.show goes through BaseDialog.show, which repeats the finishing check and also swallows
     * show failures.
     */
    fun showWithTag(tag: String, neeDelay: Boolean = true) {
        if (activity == null || activity!!.isDestroyed || activity!!.isFinishing) {
            return
        } else {
            loadingView.tag = tag
            try {
                super.show()
            } catch (badTokenException: Exception) {
                // bad window token 则表示 activity 已经finish了，所以无需弹出dailog
            }
            return
        }
    }

}
