package com.zenvidex.xstore.launch

import com.zenvidex.xstore.ui.home.activity.LoadingDataActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start (mvn -B test-compile exec:exec@launch, through LaunchMain): the stand-in server, then the app
 * from its launcher activity with MainApplication as a phone starts it: privacy dialog (agreed once its countdown
 * ends), guide, login screen, phone login with -Dlaunch.args="<phone> [<code>]" (default 13800000000 and the code
 * the server sent), loading with its eight preloads, then home: its side menu (the entries the account's menu allows),
 * each entry opened in turn. Prints what each screen shows and saves its screenshot into -Dlaunch.out (target/launch).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowLogisticsCenter::class, ShadowQbSdk::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core", "com.tencent.smtt.sdk.QbSdk"])
class AppLaunch {

    @After
    fun tearDown() {
        runCatching { com.alibaba.android.arouter.launcher.ARouter.getInstance().destroy() }
    }

    @Test
    fun start() {
        val args = System.getProperty("launch.args", "").trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val phone = args.getOrElse(0) { "13800000000" }
        val code = args.getOrNull(1)
        val flow = StartFlow(File(System.getProperty("launch.out", "target/launch")))
        flow.pointAppAtServer()

        val launcher = flow.launch()
        flow.show("launcher", launcher)
        val privacy = flow.privacyDialog() ?: error("no privacy dialog")
        flow.show("privacy", privacy)
        flow.agree(privacy)

        var screen = flow.nextScreen() ?: error("nothing after the privacy dialog")
        if (screen.javaClass.simpleName == "GuideActivity") {
            flow.show("guide", screen)
            flow.finishGuide(screen)
            screen = flow.nextScreen() ?: error("nothing after the guide")
        }
        flow.show("login", screen)
        flow.choosePhoneLogin(screen)

        val phoneLogin = flow.nextScreen() ?: error("no phone login screen")
        flow.show("phone-login", phoneLogin)
        flow.enterPhoneAndCode(phoneLogin, phone, code)
        flow.show("phone-login-filled", phoneLogin)
        val loading = flow.submitLogin(phoneLogin)
        if (loading == null) {
            flow.show("phone-login-refused", phoneLogin)
            println("[launch] the login was refused; the run stops at the login screen")
            return
        }
        check(loading is LoadingDataActivity) { "after login: ${loading.javaClass.name}" }
        flow.show("loading", loading)
        val next = flow.finishLoading(loading)
        flow.printPreloaded()
        println("[launch] the loading screen's eight preloads succeeded; it navigates to: $next")
        if (!next.endsWith("HomeActivity")) return

        val home = flow.enterHome()
        flow.show("home", home)
        val entries = flow.menuEntries(home)
        println("[launch] home's side menu: ${entries.joinToString(", ") { it.titleView.text }}")
        home.resideMenu!!.openMenu(0)
        flow.show("home-menu", home)
        for ((i, entry) in entries.withIndex()) {
            val module = flow.openEntry(home, entry)
            flow.show("home-${i + 1}-${module.javaClass.simpleName}", home)
        }
        flow.closeAll()
    }
}
