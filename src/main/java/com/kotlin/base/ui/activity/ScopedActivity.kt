/*
 * Gives activities a coroutine scope on the main thread and sends users back to the launcher after
 * some restores. Each onCreate makes a fresh SupervisorJob that onDestroy cancels, and
 * coroutineContext joins it with the error handler. onSaveInstanceState sets session state -1 when
 * no app source is set, and the next onCreate that reads -1 starts the launcher in a cleared task.
 */
package com.kotlin.base.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.SessionManager
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class ScopedActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Set in onCreate and read by coroutineContext, so launching a coroutine before onCreate
     * throws UninitializedPropertyAccessException.
     */
    lateinit var job: Job
    val exceptionHandler: CoroutineExceptionHandler = CoroutineErrorHandler(this)
    /**
     * Stays true after the first launch, so one instance starts the launcher at most once.
     */
    private var launcherStarted: Boolean = false

    /**
     * Does nothing unless DEBUG is set; then it overwrites all three URLs with the stored
     * preference values.
     */
    private fun initBaseUrls() {
        if (BaseConstant.DEBUG) {
            BaseConstant.gatewayUrl = AppPrefsUtils.getString("base_url")
            BaseConstant.passportUrl = AppPrefsUtils.getString("base_passport_url")
            BaseConstant.mobileUrl = AppPrefsUtils.getString("base_mobile_url")
        }
    }

    private class CoroutineErrorHandler(private val activity: ScopedActivity) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        /**
         * Uncaught coroutine failures are logged and reload the base URLs; that reload does something
         * only when DEBUG is set.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("ScopedActivity", "Caught $exception", exception)
            activity.initBaseUrls()
        }
    }

    private fun openLauncher() {
        if (!launcherStarted) {
            launcherStarted = true
            val intent = Intent().apply {
                setClassName(this@ScopedActivity, "com.zenvidex.xstore.ui.home.activity.LauncherActivity")
                // CLEAR_TASK together with NEW_TASK removes the current task's activities, so the
                // launcher becomes the only one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before the session check and super.onCreate, so coroutines started from a
        // subclass's onCreate already have a parent job.
        job = SupervisorJob()

        val state = SessionManager.getInstance().state
        // -1 is the value onSaveInstanceState writes when appSource is null; super.onCreate still
        // runs after the launcher is started.
        if (state == -1) {
            openLauncher()
        }

        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Cancelling the parent job cancels every coroutine launched in this scope.
        super.onDestroy()
        // cancel all coroutines
        job.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // without an app source, mark the session so onCreate opens the launcher again
        val appSource = BaseConstant.appSource
        if (appSource == null) {
            val sessionManager = SessionManager.getInstance()
            sessionManager.setState(-1)
        }
    }

    /**
     * With the SupervisorJob as parent, one failed child does not cancel its siblings, and its
     * exception goes to exceptionHandler.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job + exceptionHandler

    fun loadDataFromUI() = launch {
        // Dispatchers.Main
        val ioData = async(Dispatchers.IO) {
            // Dispatchers.IO
        }
        // The block runs on IO, and await suspends the launched coroutine, which resumes on Main.
        ioData.await() // Dispatchers.Main
    }

}
