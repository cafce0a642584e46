/*
 * Shows a bottom-anchored dialog with two download choices and a cancel action. Each choice calls
 * the matching method on callback, and cancel dismisses the dialog.
 */
package com.kotlin.goodscenter.ui.home

import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.clientcenter.R

class ReconciliationDownloadDialogFragment : BaseDialogFragment() {

    interface DownloadListener2 {
        fun onDownloadWithDetail()
        fun onDownloadWithoutDetail()
    }

    /**
     * When no callback is set, the two download options do nothing. They also leave the dialog
     * open, so closing it after a choice is up to the callback.
     */
    var callback: DownloadListener2? = null

    private lateinit var downloadWithDetailView: TextView
    private lateinit var downloadWithoutDetailView: TextView

    private lateinit var cancelView: TextView

    override fun setLayoutId(): Int = R.layout.fragment_reconciliation_download_dialog


    override fun initViews(view: View) {
        downloadWithDetailView = view.findViewById(R.id.tvDownloadWithDetail)
        downloadWithoutDetailView = view.findViewById(R.id.tvDownloadWithoutDetail)
        cancelView = view.findViewById(R.id.cancel)
    }

    override fun setListener() {
        downloadWithDetailView.setOnClickListener {
            callback?.onDownloadWithDetail()
        }
        downloadWithoutDetailView.setOnClickListener {
            callback?.onDownloadWithoutDetail()
        }
        cancelView.setOnClickListener {
            dismiss()
        }
    }

    override fun initImmersionBar() {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the full-width, content-height layout from onStart after a configuration
        // change.
        mWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.BOTTOM)// 紧贴底部
        // Gravity, animation style and size are set in onStart, so they are applied each time the
        // dialog starts.
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
