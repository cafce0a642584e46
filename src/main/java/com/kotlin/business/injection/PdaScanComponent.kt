/*
 * Dagger component that fills the @Inject members of PDAScanService. It draws on four service
 * modules plus whatever the parent ServiceComponent exposes, all under ComponentScope.
 */
package com.kotlin.business.injection

import com.kotlin.base.injection.component.ServiceComponent
import com.kotlin.business.ui.PDAScanService
import app.service.di.AuthorizationServiceModule
import app.service.di.ManagerServiceModule
import app.service.di.SearchGoodsServiceModule
import dagger.Component
import di.module.CommonServiceModule
import scope.ComponentScope

@ComponentScope
@Component(
    modules = [ManagerServiceModule::class, SearchGoodsServiceModule::class, CommonServiceModule::class, AuthorizationServiceModule::class],
    dependencies = [ServiceComponent::class]
)
interface PdaScanComponent {
    /**
     * Call this on a built component before the service uses any of its injected members.
     */
    fun inject(pdaScanService: PDAScanService)
}
