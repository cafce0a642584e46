/*
 * Service-side counterpart of ActivityComponent, scoped per component and depending on
 * AppComponent, exposing a Service, a Context and a LifecycleOwner from ServiceContextModule and
 * LifecycleModule.
 */
package com.kotlin.base.injection.component

import android.app.Service
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import dagger.Component
import di.module.LifecycleModule
import di.module.ServiceContextModule
import scope.PerComponentScope

@PerComponentScope
@Component(dependencies = [AppComponent::class], modules = [ServiceContextModule::class, LifecycleModule::class])
interface ServiceComponent {
    fun getService(): Service

    fun getContext(): Context

    fun getLifecycleOwner(): LifecycleOwner
}
