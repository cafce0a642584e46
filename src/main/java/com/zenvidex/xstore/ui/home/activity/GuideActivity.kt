/*
 * Runs a three-page onboarding pager with a dot indicator and a start button that fades in only on
 * the last page. onCreate builds the fade animator, inflates the pages into guideViews, then calls
 * setupPager and setupIndicator, which both read guideViews with !!, so the list must be filled
 * first. Page selection shows or hides the button and starts or cancels the shared animatorSet.
 * Tapping the button records that the guide was seen, clears login info, opens the login route and
 * closes this screen.
 */
package com.zenvidex.xstore.ui.home.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.widgets.SolidCircleNavigator
import com.kotlin.usercenter.utils.UserLoginHelper
import com.zenvidex.xstore.R
import com.zenvidex.xstore.adapter.PageStubAdapter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class GuideActivity : BaseActivity() {

    /**
     * Views are looked up lazily on first access, so they must not be touched before
     * setContentView in onCreate.
     */
    private val startBtn by lazy { findViewById<TextView>(R.id.start_btn) }
    private val magicIndicator by lazy { findViewById<MagicIndicator>(R.id.magic_indicator) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.vp) }
    /**
     * Null until onCreate fills it. Its indexes match pager positions 0 to 2, and its last index
     * decides when the start button appears.
     */
    var guideViews: MutableList<View>? = null
    /**
     * Built once and reused each time the last page is selected. It plays a single alpha fade from
     * 0 to 1.
     */
    var animatorSet: AnimatorSet? = null

    private fun initFadeAnimator() {
        animatorSet = AnimatorSet()
        val fadeIn = ObjectAnimator.ofFloat(startBtn, "alpha", 0f, 1f)
        // A duration set on the AnimatorSet applies to its child animators, so fadeIn runs for 100
        // ms.
        animatorSet?.duration = 100
        animatorSet?.playTogether(fadeIn)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        if (ImmersionBar.hasNavigationBar(this@GuideActivity)) {
            ImmersionBar.with(this@GuideActivity)
                    .init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        initFadeAnimator()

        // The pager is passed as parent only so layout params resolve against it. With
        // attachToRoot false, the adapter attaches the pages itself.
        val view1 = LayoutInflater.from(this@GuideActivity).inflate(R.layout.guide_layout1, viewPager, false)
        val view2 = LayoutInflater.from(this@GuideActivity).inflate(R.layout.guide_layout2, viewPager, false)
        val view3 = LayoutInflater.from(this@GuideActivity).inflate(R.layout.guide_layout3, viewPager, false)

        guideViews = mutableListOf(view1, view2, view3)

        setupPager()
        setupIndicator()
    }

    private fun setupIndicator() {
        magicIndicator.setNavigator(SolidCircleNavigator(this@GuideActivity).apply {
            isFollowTouch = true
            // The dot count comes from the list size, so adding a page to guideViews also adds a
            // dot.
            circleCount = guideViews!!.size
            circleColor = resources.getColor(R.color.theme_color_dot_indicator)
            solidCircleColor = Color.parseColor("#E8E8E8")
        })
        // Forwards the pager's scroll and selection events to the indicator, so the dots track
        // swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun setupPager() {
        startBtn.setOnClickListener {
            // LauncherActivity.navigateNext reads this "is_guide" flag and skips the guide on
            // later launches once it is true.
            AppPrefsUtils.putBoolean("is_guide", true, false)
            goToLogin()
        }
        viewPager.adapter = PageStubAdapter(guideViews!!)
        // Only onPageSelected acts. With three pages, position 2 shows the button and positions 0
        // and 1 hide it. ViewPager does not report the initial page 0, so the button's first
        // visibility comes from the layout.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // the start button only shows on the last page
                if (position == guideViews!!.size - 1) {
                    showStartButton()
                } else {
                    hideStartButton()
                }
            }
        })
    }

    override fun getTitleBarHeight(): Int? {
        return R.color.theme_color_bg_up_pda_gery
    }

    private fun showStartButton() {
        startBtn.setVisibleOrGone(true)
        // Each call replays the fade from alpha 0, so the button fades in again every time the
        // user returns to the last page.
        animatorSet?.start()
    }

    private fun hideStartButton() {
        startBtn.setVisibleOrGone(false)
        // Cancelling stops a fade that is still running when the user swipes away.
        animatorSet?.cancel()
    }

    private fun goToLogin() {
        UserLoginHelper.clearLoginInfo()
        ARouter.getInstance()
                .build("/userCenter/login/activity")
                .navigation()
        // Finishing means Back from the login screen does not return to the guide.
        finish()
    }
}
