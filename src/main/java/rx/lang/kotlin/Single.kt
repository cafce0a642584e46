package rx.lang.kotlin

import rx.Single
import java.util.concurrent.Callable
import java.util.concurrent.Future

/**
 * Wraps the given value in a Single.
 */
fun <T> T.toSingle(): Single<T> {
    return Single.just(this)
}

/**
 * Converts a future into a single*/
fun <T> Future<T>.toSingle(): Single<T> {
    // Waits on the future's get() when the Single is subscribed.
    return Single.from(this)
}

/**
 * Converts a callable into a single*/
fun <T> Callable<T>.toSingle(): Single<T> {
    // call() runs only on subscription, and its exception goes to onError.
    return Single.fromCallable { this.call() }
}
