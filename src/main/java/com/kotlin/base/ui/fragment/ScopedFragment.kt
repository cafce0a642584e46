/*
 * Gives a fragment a coroutine scope tied to its lifecycle: a SupervisorJob is created in onCreate
 * and cancelled in onDestroy, and coroutines run on the main dispatcher with a handler that logs
 * failures and, in debug builds, reloads three base URLs from preferences. job is lateinit, so
 * reading coroutineContext before onCreate throws.
 */
package com.kotlin.base.ui.fragment

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.utils.AppPrefsUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class ScopedFragment : Fragment(), CoroutineScope {

    /**
     * Refreshes the base URLs whenever a coroutine of this scope fails.
     */
    val exceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { _coroutineContext, exception ->
            // message is logged together with the exception
            val message = "CoroutineExceptionHandler caught exception $exception"
            Log.e("ScopedFragment", message, exception)
            refreshBaseUrls()
        }

    private fun refreshBaseUrls() {
        if (BaseConstant.DEBUG) {
            val accessor = BaseConstant.Companion
            accessor.gatewayUrl = AppPrefsUtils.getString("base_url")
            accessor.passportUrl = AppPrefsUtils.getString("base_passport_url")
            accessor.mobileUrl = AppPrefsUtils.getString("base_mobile_url")
        }
    }

    lateinit var job: Job

    /**
     * Being a getter, the context is rebuilt on each access and picks up whatever job currently
     * holds.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job + exceptionHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A SupervisorJob keeps one child's failure from cancelling sibling coroutines; an
        // uncaught failure from a launched coroutine goes to exceptionHandler instead.
        job = SupervisorJob()
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    fun loadDataFromUI(): Job = launch {
        val ioData = async(Dispatchers.IO){}
        ioData.await()
    }
}
