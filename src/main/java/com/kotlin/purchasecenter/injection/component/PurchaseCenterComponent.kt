/*
 * Declares a Dagger component scoped by ComponentScope that draws bindings from ActivityComponent
 * and CommonServiceModule and exposes no members.
 */
package com.kotlin.purchasecenter.injection.component

import com.kotlin.base.injection.component.ActivityComponent
import dagger.Component
import di.module.CommonServiceModule
import scope.ComponentScope

@ComponentScope
@Component(
        dependencies = [(ActivityComponent::class)],
        modules = [(CommonServiceModule::class)]
)
interface PurchaseCenterComponent
