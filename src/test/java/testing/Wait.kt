package testing

import android.os.Looper
import io.reactivex.rxjava3.core.Observable
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

/**
 * The tests' one wait: runs the main looper's due tasks, lets the app's background threads run, and moves the main
 * looper's clock on by the real time that passed (the app's own delays take as long as on a phone), until the
 * condition holds; it gives up after [LIMIT_MS] of real time, generous for a slow, busy machine.
 */
object Wait {
    const val LIMIT_MS = 60_000L

    /** Whether [cond] came to hold within [limitMs] of real time. */
    fun holds(limitMs: Long = LIMIT_MS, cond: () -> Boolean): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        val start = System.nanoTime()
        var moved = 0L
        while (true) {
            looper.idle()
            if (cond()) return true
            if (System.nanoTime() - start > limitMs * 1_000_000) return false
            Thread.sleep(5)
            val passed = (System.nanoTime() - start) / 1_000_000
            looper.idleFor(Duration.ofMillis(passed - moved))
            moved = passed
        }
    }

    /** Waits until [cond] holds; fails naming [what] when it doesn't within [limitMs]. */
    fun until(what: String, limitMs: Long = LIMIT_MS, cond: () -> Boolean) {
        if (!holds(limitMs, cond)) throw AssertionError("timed out waiting for $what")
    }

    /** The first item of a stream the app observes (on the main thread or not), or its error, thrown. */
    fun <T : Any> Observable<T>.await(): T {
        val value = AtomicReference<T>()
        val error = AtomicReference<Throwable>()
        val d = subscribe({ value.compareAndSet(null, it) }, { error.set(it) }, { error.compareAndSet(null, AssertionError("no answer")) })
        until("an answer") { value.get() != null || error.get() != null }
        d.dispose()
        return value.get() ?: throw error.get()
    }

    /** [await] as a call: the first item of [o], or its error, thrown. */
    @JvmName("awaitOf")
    fun <T : Any> await(o: Observable<T>): T = o.await()
}
