/*
 * Shows the fragment_use_introduction_three layout with two tappable images, both reporting to an
 * optional ProgressListener. Restart calls onFinished, while OK calls onProgress(2). Both handlers
 * do nothing while listener is null. setListeners depends on initViews having filled the lateinit
 * image fields first.
 */
package com.zenvidex.xstore.ui.home.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.listener.ProgressListener
import com.kotlin.base.ui.fragment.BaseFragment
import com.zenvidex.xstore.R

class UseIntroductionThreeFragment : BaseFragment() {
    private lateinit var layoutTop :  RelativeLayout;
    private lateinit var layoutCenter :  RelativeLayout;
    private lateinit var layoutBottom : RelativeLayout;
    private lateinit var restartButton: ImageView;
    private lateinit var okButton: ImageView;
    /**
     * Read on every tap, so a listener set after the views are bound still receives both events.
     */
    var listener:ProgressListener? = null;

    override fun getLayoutId(): Int {
        return R.layout.fragment_use_introduction_three;
    }

    override fun setListeners() {
        restartButton.setOnClickListener {this.onRestartClicked(it)};
        okButton.setOnClickListener {this.onOkClicked(it)};
    }

    override fun initViews(view: View) {
        layoutTop = view.findViewById(R.id.relayoutTop);
        layoutCenter = view.findViewById(R.id.relayoutCenter);
        layoutBottom = view.findViewById(R.id.relayoutBottom);
        restartButton = view.findViewById(R.id.restart);
        okButton = view.findViewById(R.id.imageOk);
    }

    private fun onRestartClicked(view: View) {
        if (listener != null) {
            listener?.onFinished();
        }
    }

    private fun onOkClicked(view: View) {
        if (listener != null) {
            // The value 2 differs from the 0 and 1 sent by the other introduction fragments, so
            // one listener can tell the pages apart.
            listener?.onProgress(2);
        }
    }
}
