/*
 * Shows two print-setting child fragments behind a two-button tab bar. initData adds
 * CloudPrintSettingFragment to content1 and CloudTagPrintSettingFragment to content2 at once. The
 * tabs then only swap which container is visible and restyle the two buttons. loadInitData runs
 * authorization checks on both children after a delay. A flag set through setPendingTabSelect can
 * open the second tab when listeners are attached.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent

class CloudPrintTabFragment : BasePrintSettingFragment() {

    private lateinit var tab1: TextView
    private lateinit var tab2: TextView
    private lateinit var content1: FrameLayout
    private lateinit var content2: FrameLayout

    /**
     * Both children are created lazily, on first use in initData or loadInitData.
     */
    private val mCloudTagPrintSettingFragment by lazy { CloudTagPrintSettingFragment() }
    private val mCloudPrintSettingFragment by lazy { CloudPrintSettingFragment() }
    private fun addPrintFragment() {
        fragmentManager?.beginTransaction()?.add(R.id.content1, mCloudPrintSettingFragment)?.commit()
    }

    private fun addCloudTagFragment() {
        fragmentManager?.beginTransaction()?.add(R.id.content2, mCloudTagPrintSettingFragment)?.commit()
    }


    private var pendingTabSelect = 0

    fun loadInitData() {
        // The block runs 500 ms later and calls into both children whether or not they are
        // attached yet.
        postDelayed(500L) {
            mCloudPrintSettingFragment.loadAuthorizationIfNeeded()
            mCloudTagPrintSettingFragment.checkAuthorization()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Both children stay attached, so switching tabs keeps each child's state instead of
        // recreating it.
        addPrintFragment()
        addCloudTagFragment()

    }

    override fun initViews(view: View) {
        tab1 = view.findViewById(R.id.tab1)
        tab2 = view.findViewById(R.id.tab2)
        content1 = view.findViewById(R.id.content1)
        content2 = view.findViewById(R.id.content2)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_clound_tab
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectCloudPrintTabFragment(this)
    }

    private fun showCloudPrintTab(view: View) {
        content2.setVisibleOrGone(false)
        content1.setVisibleOrGone(true)
        // The tab styles mirror each other: the selected tab gets a blue background and white
        // text, and the other gets a white background and blue text.
        tab1.background = resources.getDrawable(R.drawable.bg_left_coner_blue)
        tab1.setTextColor(Color.WHITE)
        tab2.background = resources.getDrawable(R.drawable.bg_right_coner_wt)
        tab2.setTextColor(Color.parseColor("#2E5DDF"))
    }

    private fun showCloudTagTab(view: View) {
        content2.setVisibleOrGone(true)
        content1.setVisibleOrGone(false)
        tab2.background = resources.getDrawable(R.drawable.bg_right_coner_blue)
        tab2.setTextColor(Color.WHITE)
        tab1.background = resources.getDrawable(R.drawable.bg_left_coner_wt)
        tab1.setTextColor(Color.parseColor("#2E5DDF"))
    }

    override fun setListeners() {
        tab1.setOnClickListener { showCloudPrintTab(it) }
        tab2.setOnClickListener { showCloudTagTab(it) }
        // Any nonzero value selects tab2 by a simulated click. Otherwise neither show method runs,
        // so the layout decides the first view.
        if (pendingTabSelect != 0) {
            tab2.performClick()
        }
    }

    /**
     * setListeners is the only reader, so this works only if called before it runs.
     */
    fun setPendingTabSelect() {
        pendingTabSelect = 1
    }

}
