package rx.lang.kotlin

import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Adds this [Subscription] to [compositeSubscription] and returns it. */
fun Subscription.addTo(compositeSubscription: CompositeSubscription): Subscription {
    // If the composite is already unsubscribed, this subscription is unsubscribed immediately.
    compositeSubscription.add(this)
    return this
}

/**
 * Adds a [Subscription] to a [CompositeSubscription]*/
operator fun CompositeSubscription.plusAssign(subscription:Subscription){
    this.add(subscription)
}
