/*
 * Dagger component that injects the company screens, four activities and one fragment, from the
 * company, common, authorization, service and manager modules plus what ActivityComponent exposes.
 * Each host calls its matching inject method, after which its injected fields are set. The
 * component returns nothing and creates none of the hosts.
 */
package com.kotlin.usercenter.injection.component.company

import app.service.di.AuthorizationServiceModule
import app.service.di.ManagerServiceModule
import app.service.di.ServiceModule
import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.usercenter.ui.company.AboutOutActivity
import com.kotlin.usercenter.ui.company.CompanyCreateActivity
import com.kotlin.usercenter.ui.company.CompanyDetailActivity
import com.kotlin.usercenter.ui.company.CompanyListSwitchFragment
import com.kotlin.usercenter.ui.company.CompanySystemUsetInfoActivity
import di.module.CommonServiceModule
import dagger.Component
import scope.ComponentScope
import app.di.module.CompanyServiceModule

@ComponentScope
@Component(dependencies = [ActivityComponent::class], modules = [CompanyServiceModule::class,CommonServiceModule::class,AuthorizationServiceModule::class,ServiceModule::class,ManagerServiceModule::class,ServiceModule::class])
interface CompanyComponent {

    //注册公司
    fun injectCompanyCreateActivity(storeCreateActivty: CompanyCreateActivity)
    /**
     * The fragment is injected through the same graph as the activities, so it sees exactly the
     * same bindings.
     */
    fun injectCompanyListSwitchFragment(storeListSwitchFragment: CompanyListSwitchFragment)
    fun injectCompanyDetailActivity(storeDetailActivty: CompanyDetailActivity)
    fun injectCompanySystemUseInfoActivity(companySystemUsetInfoActivity: CompanySystemUsetInfoActivity)
    fun injectAboutOutActivity(aboutOutActivity: AboutOutActivity)
}
