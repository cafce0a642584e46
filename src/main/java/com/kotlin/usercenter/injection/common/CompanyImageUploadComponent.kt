/*
 * Dagger component whose only job is members injection into CompanyImageUploadService, using
 * bindings from the six listed modules and from what ServiceComponent exposes. The service has to
 * call the inject method before it touches its injected fields.
 */
package com.kotlin.usercenter.injection.common

import app.service.di.AuthorizationServiceModule
import app.service.di.ManagerServiceModule
import app.service.di.ServiceModule
import app.service.di.ShareServiceModule
import com.kotlin.base.injection.component.ServiceComponent
import com.kotlin.usercenter.ui.company.CompanyImageUploadService
import di.module.CommonServiceModule
import dagger.Component
import scope.ComponentScope
import app.di.module.CompanyServiceModule

@ComponentScope
@Component(dependencies = [ServiceComponent::class], modules = [CommonServiceModule::class, CompanyServiceModule::class, AuthorizationServiceModule::class, ShareServiceModule::class, ManagerServiceModule::class, ServiceModule::class])
interface CompanyImageUploadComponent {

    fun injectCompanyImageUploadService(companyImageUploadService: CompanyImageUploadService)
}
