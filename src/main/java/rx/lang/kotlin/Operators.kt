package rx.lang.kotlin

import rx.Observable

/**
 * Concatenates the Observables emitted by this Observable, one after another, into one Observable.
 */
fun <T> Observable<Observable<T>>.concatAll(): Observable<T> {
    // concatMap subscribes to one inner Observable at a time, so items keep their source order.
    return this.concatMap { it }
}
/**
 * Flattens the Observables emitted by this Observable into one Observable.
 */
fun <T> Observable<Observable<T>>.mergeAll():Observable<T>{
    // flatMap subscribes to all inner Observables at once, so their items may interleave.
    return this.flatMap { it }
}

/**
 * switchLatest(): emits the items of the most recently emitted inner Observable.
 */
fun <T> Observable<Observable<T>>.switchLatest():Observable<T>{
    // When a new inner Observable arrives, the previous one is unsubscribed.
    return this.switchMap { it }
}

/**
 * switchOnNext(): emits the items of the most recently emitted inner Observable.
 */
fun<T> Observable<Observable<T>>.switchOnNext(): Observable<T> {
    return Observable.switchOnNext(this);
}
