/*
 * Dagger component for the home fragments: it depends on an ActivityComponent for parent bindings
 * and adds stock, tag, search, authorization, share and manager service modules. Each inject
 * method fills the @Inject members of one fragment type, so a fragment must go through its
 * matching method before using injected fields.
 */
package com.zenvidex.xstore.talrinor.home.injection.component

import com.kotlin.base.injection.component.ActivityComponent
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockCartSearchFragment
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockCategorySearchFragment
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockFragment
import di.module.CommonServiceModule
import dagger.Component
import scope.ComponentScope
import app.service.di.AuthorizationServiceModule
import app.service.di.ManagerServiceModule
import app.service.di.SearchGoodsServiceModule
import app.service.di.ShareServiceModule
import app.service.di.TagServiceModule
import app.di.SecondaryStockHomeServiceModule
import app.di.StockHomeServiceModule

/**
 * Both SecondaryStockHomeServiceModule and StockHomeServiceModule are installed here, while each
 * service component installs only one of them.
 */
@ComponentScope
@Component(dependencies = [ActivityComponent::class], modules = [CommonServiceModule::class, SecondaryStockHomeServiceModule::class, StockHomeServiceModule::class, TagServiceModule::class, SearchGoodsServiceModule::class, AuthorizationServiceModule::class, ShareServiceModule::class, ManagerServiceModule::class])
interface HomeFragmentComponent {

    //注入

    fun injectStockFragment(fragment: StockFragment)

    fun injectCartSearchFragment(fragment: StockCartSearchFragment)

    fun injectCategorySearchFragment(fragment: StockCategorySearchFragment)
}
