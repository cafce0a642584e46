/*
 * Declares the Dagger component for GoodsImageUploadService. It is built on ServiceComponent
 * instead of ActivityComponent, and its module list leaves out the attribute, tag and category
 * modules that the activity component has.
 */
package com.kotlin.goodscenter.injection.component

import app.service.di.AuthorizationServiceModule
import app.service.di.ManagerServiceModule
import app.service.di.SearchGoodsServiceModule
import app.service.di.ShareServiceModule
import app.di.module.StaffServiceModule
import com.kotlin.base.injection.component.ServiceComponent
import scope.ComponentScope
import com.kotlin.goodscenter.ui.service.GoodsImageUploadService
import dagger.Component
import di.module.CommonServiceModule
import goods.module.GoodsServiceModule
import goods.module.UserServiceModule
import settings.di.module.GoodsConfigServiceModule

/**
 * This shares the ComponentScope annotation with the activity component, but each component
 * instance holds its own scoped objects, so this service never shares them with the screens.
 */
@ComponentScope
@Component(
    modules = [CommonServiceModule::class, UserServiceModule::class,
        GoodsConfigServiceModule::class, StaffServiceModule::class, SearchGoodsServiceModule::class,
        AuthorizationServiceModule::class, ShareServiceModule::class, ManagerServiceModule::class,
        GoodsServiceModule::class
    ], dependencies = [ServiceComponent::class]
)
/**
 * The parameter is named activity but typed GoodsImageUploadService; Dagger keys the method on the
 * type.
 */
interface GoodsServiceComponent {

    //------------------------------- inject -------------------------------
    fun injectGoodsImageUploadService(activity: GoodsImageUploadService)
}
