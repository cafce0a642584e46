/*
 * Shows the fragment_use_introduction_two layout and forwards a tap on its OK image to an optional
 * ProgressListener as onProgress(1). With no listener set, the tap is ignored. initViews must run
 * before setListeners because okButton is lateinit.
 */
package com.zenvidex.xstore.ui.home.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.listener.ProgressListener
import com.kotlin.base.ui.fragment.BaseFragment
import com.zenvidex.xstore.R

class UseIntroductionTwoFragment : BaseFragment() {
    private lateinit var layoutTop :  RelativeLayout;
    private lateinit var layoutCenter :  RelativeLayout;
    private lateinit var layoutBottom : RelativeLayout;
    private lateinit var okButton: ImageView;

    /**
     * Set by the host after creation; null is allowed and simply silences the OK button.
     */
    var listener:ProgressListener? = null;

    override fun initViews(view: View) {
        layoutTop = view.findViewById(R.id.relayoutTop);
        layoutCenter = view.findViewById(R.id.relayoutCenter);
        layoutBottom = view.findViewById(R.id.relayoutBottom);

        okButton = view.findViewById(R.id.imageOk);
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_use_introduction_two;
    }

    override fun setListeners() {
        okButton.setOnClickListener {this.onOkClicked(it)};
    }

    private fun onOkClicked(view: View) {
        if (listener != null) {
            listener?.onProgress(1);
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // Only delegates to BaseFragment, so this class restores no page state of its own.
        super.restoreState(savedInstanceState)
    }
}
