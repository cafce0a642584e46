/*
 * fetchValue suspends through suspendCoroutine and resumes at once with 0.0, whatever value is
 * passed.
 */
package app.network

import com.kotlin.base.data.net.NetWorkExcept
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class NetworkValueFetcher {
    suspend fun fetchValue(value: String): Double = suspendCoroutine { continuation ->
        continuation.resume(0.0)
    }
}
