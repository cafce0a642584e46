/*
 * Dagger component that fills the @Inject fields of StockApiImpl from a ServiceComponent
 * dependency plus the listed modules; it installs SecondaryStockHomeServiceModule where
 * HomeActivityComponent uses StockHomeServiceModule. inject must run before those fields are used.
 */
package com.zenvidex.xstore.talrinor.home.injection.component

import com.kotlin.base.injection.component.ServiceComponent
import com.zenvidex.xstore.talrinor.home.service.StockApiImpl
import di.module.CommonServiceModule
import dagger.Component
import scope.ComponentScope
import app.service.di.AuthorizationServiceModule
import app.service.di.ManagerServiceModule
import app.service.di.SearchGoodsServiceModule
import app.service.di.ShareServiceModule
import app.di.SecondaryStockHomeServiceModule

@ComponentScope
@Component(dependencies = [ServiceComponent::class], modules = [CommonServiceModule::class, SecondaryStockHomeServiceModule::class, SearchGoodsServiceModule::class, AuthorizationServiceModule::class, ShareServiceModule::class, ManagerServiceModule::class])
interface HomeServiceComponent {

    fun inject(service: StockApiImpl)
}
