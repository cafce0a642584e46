package com.zenvidex.xstore.launch

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/** The README's start command runs this: the app's start (AppLaunch) under Robolectric. */
object LaunchMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(AppLaunch::class.java)
        result.failures.forEach { println("FAILED: " + it.message + "\n" + it.trace) }
        println(if (result.wasSuccessful()) "start: done" else "start: failed")
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
