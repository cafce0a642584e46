/*
 * Shows a single home fragment in a FrameLayout below a HeaderBar whose left view finishes the
 * page. switchFragment records fragments by key in the inherited fragments map and changes the
 * visible one by hiding currentFragment and adding or showing the target. It then stores the
 * target as currentFragment. Only HOME_FRAGMENT_TAG maps to a fragment here.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent

class PrintSettingHomeActivity : BasePrintSettingDarkThemeActivity() {
    /** 首页Fragment*/
    private val homeFragment by lazy {
        PrintSettingHomeFragment()
    }

    /** 内容区域 */
    private val containerFrame by lazy{
        findViewById<FrameLayout>(R.id.container_frame)
    }

    /** tab bar*/
    private val tabBar by lazy{
        findViewById<HeaderBar>(R.id.tabBar)
    }

    /**
     * 切换Fragment
     */
    private fun switchFragment(key: String): Fragment? {
        var fragment = if (key == HOME_FRAGMENT_TAG) homeFragment else null
        if (fragments?.get(key) == null) {
            fragments?.put(key, fragment!!)
        }
        if (fragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            // 获取当前需要显示的Fragment
            if (currentFragment == null) {
                // On the first switch there is nothing to hide, so the fragment is simply added.
                transaction!!.add(R.id.container_frame, fragment).commit()
            } else {
                // Switching to the fragment that is already visible commits nothing.
                if (currentFragment != fragment) {
                    // A fragment is added once; later switches only show it again, which keeps its
                    // views and state.
                    if (!fragment.isAdded) {
                        transaction!!.hide(currentFragment!!).add(R.id.container_frame, fragment)
                            .commitAllowingStateLoss()
                    } else {
                        transaction!!.hide(currentFragment!!).show(fragment).commitAllowingStateLoss()
                    }
                }
            }
            currentFragment = fragment
        }
        return currentFragment
    }
    override fun injectComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectPrintSettingHomeActivity(this)
    }

    override fun getLayoutResId(): Int =
            R.layout.activity_print_home_setting

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        tabBar.getLeftView().setOnClickListener{ this@PrintSettingHomeActivity.finishPage()}
        // Puts the home fragment on screen once the views are set up.
        switchFragment(HOME_FRAGMENT_TAG)
    }


}
