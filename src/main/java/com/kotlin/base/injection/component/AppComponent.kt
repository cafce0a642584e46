/*
 * Singleton Dagger root component built from ApplicationModule; it exposes the Context that
 * dependent components can inherit.
 */
package com.kotlin.base.injection.component

import android.content.Context
import dagger.Component
import javax.inject.Singleton
import di.module.ApplicationModule

@Singleton
@Component(modules = [ApplicationModule::class])
interface AppComponent {
    fun getContext(): Context
}
