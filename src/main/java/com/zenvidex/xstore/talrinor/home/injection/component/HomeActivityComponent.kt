/*
 * Dagger component under ComponentScope that takes bindings from a ServiceComponent and the listed
 * service modules to fill the @Inject fields of a StockCartApiImpl. inject must run on that
 * instance before its injected fields are read.
 */
package com.zenvidex.xstore.talrinor.home.injection.component

import com.kotlin.base.injection.component.ServiceComponent
import com.zenvidex.xstore.talrinor.home.service.StockCartApiImpl
import di.module.CommonServiceModule
import dagger.Component
import scope.ComponentScope
import app.service.di.AuthorizationServiceModule
import app.service.di.ManagerServiceModule
import app.service.di.SearchGoodsServiceModule
import app.service.di.ShareServiceModule
import app.di.StockHomeServiceModule

@ComponentScope
@Component(dependencies = [ServiceComponent::class], modules = [CommonServiceModule::class, StockHomeServiceModule::class, SearchGoodsServiceModule::class, AuthorizationServiceModule::class, ShareServiceModule::class, ManagerServiceModule::class])
interface HomeActivityComponent {

    //服务注入
    fun inject(service: StockCartApiImpl)
}
