/*
 * Declares a Dagger component under ComponentScope that depends on ActivityComponent and installs
 * CommonServiceModule.
 */
package com.kotlin.salescenter.injection.component

import com.kotlin.base.injection.component.ActivityComponent
import scope.ComponentScope
import dagger.Component
import di.module.CommonServiceModule

@ComponentScope
@Component(dependencies = [ActivityComponent::class], modules = arrayOf(CommonServiceModule::class))
interface SalesCenterComponent {
}
