/*
 * Runs a three-step introduction in one fragment container. Each fragment reports to this activity
 * through ProgressListener: onProgress with 0 shows step two, 1 shows step three, and 2 records
 * "has_introduction", clears login state, opens HomeActivity and finishes. onFinished goes back to
 * step one.
 */
package com.zenvidex.xstore.ui.home.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.listener.ProgressListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.usercenter.utils.UserLoginHelper
import com.zenvidex.xstore.R
import com.zenvidex.xstore.ui.home.fragment.UseIntroductionOneFragment
import com.zenvidex.xstore.ui.home.fragment.UseIntroductionThreeFragment
import com.zenvidex.xstore.ui.home.fragment.UseIntroductionTwoFragment
import org.jetbrains.anko.internals.AnkoInternals

@Route(path = "/main/home/UseIntroductionActivity")
class UseIntroductionActivity : BaseActivity(), ProgressListener {
    /**
     * The lazy fragments are reused on every show, and the listener is reassigned each time one is
     * displayed.
     */
    private val oneFragment by lazy { UseIntroductionOneFragment() }
    private val twoFragment by lazy { UseIntroductionTwoFragment() }
    private val threeFragment by lazy { UseIntroductionThreeFragment() }
    override fun getLayoutResId() = R.layout.activity_use_introduction

    /**
     * replace leaves one fragment in the container. commitAllowingStateLoss lets the swap run even
     * after state is saved, at the cost of that change being dropped on restore.
     */
    private fun showFragment(targetFragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.use_introduction_fragment, targetFragment, "targetFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        showFragment(oneFragment.apply { listener = this@UseIntroductionActivity })
    }

    override fun onProgress(position: Int) {
        // Positions other than 0, 1 and 2 are ignored.
        when (position) {
            0 -> showFragment(twoFragment.apply { listener = this@UseIntroductionActivity })
            1 -> showFragment(threeFragment.apply { listener = this@UseIntroductionActivity })
            2 -> {
                AppPrefsUtils.putBoolean("has_introduction", true, false)
                UserLoginHelper.clearLoginState()
                AnkoInternals.internalStartActivity(this, HomeActivity::class.java, arrayOf())
                finish()
            }
        }
    }

    override fun onFinished() {
        showFragment(oneFragment.apply { listener = this@UseIntroductionActivity })
    }
}
