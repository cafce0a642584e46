package com.zenvidex.xstore.launch

import com.zenvidex.xstore.common.MainApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, run by LaunchMain (not a test: surefire skips the name): the app against the stand-in server, from the
 * launcher through privacy, guide, login and loading. launch.args: "[phone [code]]" (default: the first-run account
 * and the code the server sent).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication::class, shadows = [ShadowLogisticsCenter::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class AppLaunch {
    @Test
    fun launch() {
        val args = System.getProperty("launch.args").orEmpty().trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val out = System.getProperty("launch.out")?.let { File(it) }
        val driver = StartDriver(out) { println(it) }
        println("stand-in server: " + StartDriver.pointAtServer())

        driver.launch(agree = true)
        driver.guide(driver.openNext())
        driver.chooseLogin(driver.openNext())
        val phone = args.getOrElse(0) { StartDriver.FIRST_PHONE }
        if (!driver.phoneLogin(driver.openNext(), phone, args.getOrNull(1))) {
            println("login refused: stopped at the login screen")
            return
        }
        val next = driver.loading(driver.openNext())
        val path = next?.component?.className ?: "(ARouter: " + driver.lastToast() + ")"
        println("loading done, navigated to: $path")
    }
}
