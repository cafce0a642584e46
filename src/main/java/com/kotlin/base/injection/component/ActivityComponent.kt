/*
 * Dagger component with one instance per component scope that builds on AppComponent's bindings
 * and exposes an Activity, a Context and a LifecycleOwner drawn from ActivityModule and
 * LifecycleModule.
 */
package com.kotlin.base.injection.component

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import dagger.Component
import di.module.ActivityModule
import di.module.LifecycleModule
import scope.PerComponentScope

@PerComponentScope
@Component(dependencies = [AppComponent::class], modules = [ActivityModule::class, LifecycleModule::class])
interface ActivityComponent {
    fun getActivity(): Activity

    fun getContext(): Context

    fun getLifecycleOwner(): LifecycleOwner
}
