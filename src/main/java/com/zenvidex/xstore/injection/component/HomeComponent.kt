/*
 * Dagger component that injects HomeActivity, taking dependencies from ActivityComponent and
 * bindings from ten service modules covering account, company, print and goods configuration,
 * client, manager, authorization, common and share services.
 */
package com.zenvidex.xstore.injection.component

import app.di.module.AccountServiceModule
import app.di.module.CompanyServiceModule
import app.service.di.AuthorizationServiceModule
import app.service.di.ManagerServiceModule
import app.service.di.ServiceModule
import app.service.di.ShareServiceModule
import com.kotlin.base.injection.component.ActivityComponent
import com.zenvidex.xstore.ui.home.activity.HomeActivity
import dagger.Component
import di.module.CommonServiceModule
import scope.ComponentScope
import settings.di.module.ClientServiceModule
import settings.di.module.GoodsConfigServiceModule
import settings.di.module.PrintConfigServiceModule

/**
 * ComponentScope makes scoped bindings live as long as one HomeComponent instance.
 */
@ComponentScope
@Component(dependencies = [ActivityComponent::class],
        modules = [
            ServiceModule::class,
            AccountServiceModule::class,
            CompanyServiceModule::class,PrintConfigServiceModule::class,ClientServiceModule::class, GoodsConfigServiceModule::class,
            ManagerServiceModule::class, AuthorizationServiceModule::class,CommonServiceModule::class,ShareServiceModule::class])
interface HomeComponent {
    fun injectHomeActivity(activity: HomeActivity)
}
