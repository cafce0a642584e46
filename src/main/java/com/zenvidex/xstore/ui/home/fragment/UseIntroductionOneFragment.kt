/*
 * Shows the fragment_use_introduction_one layout and reports a tap on its OK image to an optional
 * ProgressListener as onProgress(0). A host sets listener from outside, and while it is null a tap
 * does nothing.
 */
package com.zenvidex.xstore.ui.home.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.listener.ProgressListener
import com.kotlin.base.ui.fragment.BaseFragment
import com.zenvidex.xstore.R

class UseIntroductionOneFragment : BaseFragment() {
    private lateinit var layoutTop :  RelativeLayout;
    private lateinit var layoutCenter :  RelativeLayout;
    private lateinit var layoutBottom : RelativeLayout;
    private lateinit var okButton: ImageView;

    /**
     * Each click reads the current value, so a listener assigned or replaced after setup still
     * gets the event.
     */
    var listener:ProgressListener? = null;

    override fun initViews(view: View) {
        layoutTop = view.findViewById(R.id.relayoutTop);
        layoutCenter = view.findViewById(R.id.relayoutCenter);
        layoutBottom = view.findViewById(R.id.relayoutBottom);

        okButton = view.findViewById(R.id.imageOk);
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_use_introduction_one;
    }

    override fun setListeners() {
        // Runs only safely after initViews, because reading the lateinit okButton earlier throws.
        okButton.setOnClickListener {this.onOkClicked(it)};
    }

    private fun onOkClicked(view: View) {
        if (listener != null) {
            listener?.onProgress(0);
        }
    }
}
