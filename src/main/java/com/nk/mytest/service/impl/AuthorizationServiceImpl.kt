/*
 * Serves authorization elements for a page by asking AuthorizationRepository for that page's
 * element strings and wrapping them in an AuthorizationElements tagged with the page.
 * commonGetAuthorizationElements defers the work into an Rx chain, loadElements makes the
 * repository call and maps each emitted list, and buildAuthorizationElements does the wrapping.
 */
package com.nk.mytest.service.impl

import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.service.AuthorizationService
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.inject.Inject

class AuthorizationServiceImpl @Inject constructor() : AuthorizationService {
    /**
     * Defaults to the AuthorizationRepository object; because loadElements reads it from the
     * passed instance on each call, a replacement set here takes effect for later subscriptions.
     */
    var repository: AuthorizationRepository = com.kotlin.business.respository.AuthorizationRepository

    override fun commonGetAuthorizationElements(
        page: String,
        loadFromNetwork: Boolean
    ): Observable<AuthorizationElements>  {
        // A single seed value 1 starts the chain, so the repository call runs inside flatMap. It
        // runs only on subscription, on the AuthorizationRepository executor chosen by subscribeOn.
        return Observable.create(object  :ObservableOnSubscribe<Int>{
                override fun subscribe(emitter: ObservableEmitter<Int>) {
                    emitter.onNext(1)
                    emitter.onComplete()
                }
            })
                .flatMap { integer ->
                    return@flatMap loadElements(
                        this,
                        page,
                        loadFromNetwork,integer
                    )
                }.subscribeOn(Schedulers.from(AuthorizationRepository.executor))

    }

    /**
     * Called with the seed value from commonGetAuthorizationElements; every list the repository
     * emits becomes one AuthorizationElements for the same page.
     */
    private fun loadElements(service: AuthorizationServiceImpl, page:String, loadFromNetwork:Boolean,integer: Int?): ObservableSource<AuthorizationElements> {
        return  service.repository.getElements(
            page, loadFromNetwork
        ).map{
            return@map buildAuthorizationElements(page,it)
        }

    }

    /**
     * The first constructor argument is passed as null and page is set afterwards, so each result
     * carries the page that was requested.
     */
    private fun buildAuthorizationElements(page: String, list: List<String>): AuthorizationElements {
        val authorizationElements = AuthorizationElements(
            null,
            list
        )
        authorizationElements.page = page
        return authorizationElements

    }

}
