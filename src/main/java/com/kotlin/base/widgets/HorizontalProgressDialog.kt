/*
 * Builds and drives a centered modal dialog that shows a title, a horizontal progress bar and a
 * "current/total" label. Because the constructor is private, createDialog is the only way to get
 * an instance. It inflates the layout, binds the three views, sets the title and window dimming,
 * then returns the dialog without showing it. updateProgress shows the dialog on its first call
 * and refreshes the bar and label. dismissIfAlive and dismissQuietly close it, after checking the
 * held Activity's lifecycle.
 */
package com.kotlin.base.widgets

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.kotlin.base.R

class HorizontalProgressDialog private constructor(activity: Activity, theme: Int) : BaseDialog(activity,
    theme
) {

    private var activity: Activity? = activity

    var titleView: TextView? = null
    var progressBar: ProgressBar? = null
    var progressView: TextView? = null

    companion object {

        fun createDialog(title: String, activity: Activity?, cancelable: Boolean = true): HorizontalProgressDialog? {
            // Returns null instead of a dialog when no Activity is given, so callers must handle a
            // null result.
            if (activity == null) return null

            val dialog = HorizontalProgressDialog(activity, R.style.commonDialog)
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.dialog_horizontal_progress, null)

            // Binds the views twice: once strictly, once tolerating a null root
            dialog.findViews(view)
            dialog.findViewsOrNull(view)

            dialog.titleView?.text = title
            dialog.setContentView(view)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(false)

            val params = dialog.window?.attributes
            params?.gravity = Gravity.CENTER
            params?.dimAmount = 0.5f
            dialog.window?.attributes = params

            return dialog
        }
    }

    private fun findViews(view: View) {
        titleView = view.findViewById(R.id.tvTitle)
        progressView = view.findViewById(R.id.tvProgress)
        progressBar = view.findViewById(R.id.progressBar)
    }

    private fun findViewsOrNull(view: View?) {
        progressView = view?.findViewById(R.id.tvProgress)
        titleView = view?.findViewById(R.id.tvTitle)
        progressBar = view?.findViewById(R.id.progressBar)
    }

    fun dismissQuietly() {
        try {
            dismissIfAlive()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissIfAlive() {
        // Dismisses only while the Activity is not destroyed; once it is destroyed the call does
        // nothing.
        if (activity?.isDestroyed == false) {
            super.dismiss()
            return
        }
        if (activity == null) super.dismiss()
    }

    fun updateProgress(currentProgress: Int, totalProgress: Int) {
        if (activity?.isDestroyed == false && activity?.isFinishing == false) {
            if (!isShowing) super.show()
            progressView?.text = "$currentProgress/$totalProgress"
            // The max is set before the progress so that a value above the old max is not clamped.
            // For example, with the old max at 100, setting progress 150 of 200 first would leave
            // the bar at 100.
            progressBar?.max = totalProgress
            progressBar?.progress = currentProgress
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

}
