/*
 * Dagger component that injects TracketImageUploadService. It takes its upstream bindings from
 * ServiceComponent rather than ActivityComponent, and reuses the marketing, share, tag, common and
 * client modules.
 */
package com.kotlin.marketing.injection.component

import com.kotlin.base.injection.component.ServiceComponent
import com.kotlin.marketing.ui.client.tracker.TracketImageUploadService

import app.marketing.MarketingServiceModule
import app.provider.ClientServiceProvider
import app.service.di.ShareServiceModule
import app.service.di.TagServiceModule
import di.module.CommonServiceModule

import dagger.Component

import scope.ComponentScope

@ComponentScope
@Component(dependencies = [ServiceComponent::class],
    modules = [MarketingServiceModule::class,
        ShareServiceModule::class, TagServiceModule::class, CommonServiceModule::class,  ClientServiceProvider::class])
interface ImageUploadComponent {
    fun injectTracketImageUploadService(tracketImageUploadService: TracketImageUploadService)
}
