/*
 * Dagger component with one scoped graph shared by three location-related activities, built on
 * ActivityComponent plus client and user service modules. Each inject method fills its activity's
 * @Inject fields.
 */
package com.zenvidex.xstore.injection.component

import app.client.di.ClientServiceModule
import app.di.module.UserServiceModule
import com.kotlin.base.injection.component.ActivityComponent
import com.zenvidex.xstore.ui.home.activity.LauncherActivity
import com.zenvidex.xstore.ui.location.AddressChooseActivity
import com.zenvidex.xstore.ui.location.SearchAdressActivity
import dagger.Component
import scope.ComponentScope

@ComponentScope
@Component(dependencies = [ActivityComponent::class], modules = [ClientServiceModule::class, UserServiceModule::class])
interface LocationComponent{

    fun injectAddressChooseActivity(activity: AddressChooseActivity)

    fun injectLauncherActivity(activity: LauncherActivity)

    fun injectSearchAdressActivity(activity: SearchAdressActivity)
}
