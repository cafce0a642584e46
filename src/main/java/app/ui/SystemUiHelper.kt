/*
 * Sets the window decor view's system UI visibility to fixed combinations of View.SYSTEM_UI_FLAG_*
 * bits. Each setter assigns the whole mask instead of adding to it, so any call replaces all flags
 * set by an earlier call. The flag fields are public vars set to the platform constants, and the
 * setters read them at call time, so reassigning a field changes every setter that uses it.
 */
package app.ui

import android.view.View
import android.view.Window

object SystemUiHelper {

    var flagFullscreen = View.SYSTEM_UI_FLAG_FULLSCREEN
    var flagLowProfile = View.SYSTEM_UI_FLAG_LOW_PROFILE
    var flagLayoutFullscreen = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    var flagHideNavigation = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    var flagLayoutHideNavigation = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    var flagLayoutStable = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    var flagImmersive = View.SYSTEM_UI_FLAG_IMMERSIVE
    var flagImmersiveSticky = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    /**
     * SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every flag and shows the status and
     * navigation bars again.
     */
    @Suppress("DEPRECATION")
    fun clearUiFlags(window: Window) {
        val decorView: View = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    @Suppress("DEPRECATION")
    fun setLowProfile(window: Window) {
        val decorView: View = window.decorView
        decorView.systemUiVisibility = flagLowProfile
    }

    /**
     * This is the non-sticky immersive mode: after a user swipe reveals the bars, the system
     * clears the hide flags, and the bars stay visible until a setter runs again.
     */
    @Suppress("DEPRECATION")
    fun setImmersiveMode(window: Window) {
        val decorView: View = window.decorView
        decorView.systemUiVisibility = flagHideNavigation or flagFullscreen or
                flagLayoutFullscreen or flagLayoutHideNavigation or flagLayoutStable or flagImmersive
    }

    /**
     * This mode has no immersive bit, so any user touch brings the hidden navigation bar back.
     */
    @Suppress("DEPRECATION")
    fun setStableLayout(window: Window) {
        val decorView: View = window.decorView
        decorView.systemUiVisibility = (
                flagHideNavigation
                        or flagFullscreen
                        or flagLayoutFullscreen
                        or flagLayoutStable)
    }

    @Suppress("DEPRECATION")
    fun setHideNavigationFullscreen(window: Window) {
        val decorView: View = window.decorView
        decorView.systemUiVisibility = (
                flagHideNavigation or flagFullscreen)
    }

    @Suppress("DEPRECATION")
    fun setFullscreenLayout(window: Window) {
        val decorView: View = window.decorView
        decorView.systemUiVisibility = (
                flagFullscreen // 全屏
                        // 布局会被拉伸到 fullscreen 的区域，类似 VISIBLE。
                        or flagLayoutFullscreen // 全屏布局
                        or flagLayoutStable
        )
    }

    @Suppress("DEPRECATION")
    fun setFullscreen(window: Window) {
        val decorView: View = window.decorView
        decorView.systemUiVisibility = flagFullscreen
    }

    /**
     * When navigation_bar is true, only the navigation bar is hidden. When it is false, the status
     * bar is hidden too and the layout extends under it. Both branches use flagImmersiveSticky, so
     * bars that are swiped in hide again by themselves.
     */
    @Suppress("DEPRECATION")
    fun setNavigationBarMode(window: Window, navigation_bar:Boolean = true) {
        val decorView: View = window.decorView
        if(navigation_bar) {
            decorView.systemUiVisibility = (
                    flagHideNavigation
                            or flagLayoutHideNavigation
                            or flagLayoutStable
                            or flagImmersiveSticky)
        }
        else {
            decorView.systemUiVisibility = (
                    flagHideNavigation or flagFullscreen or flagLayoutFullscreen
                            or flagLayoutHideNavigation
                            or flagLayoutStable
                            or flagImmersiveSticky)
        }
    }
}
