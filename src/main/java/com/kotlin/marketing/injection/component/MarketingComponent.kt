/*
 * Dagger component wiring the marketing screens: each inject method fills the @Inject members of
 * one activity or fragment from the listed modules plus the bindings exposed by ActivityComponent.
 * Because it is @ComponentScope, scoped bindings are shared by everything injected through the
 * same component instance, and a new component instance makes new ones. Callers build it with the
 * ActivityComponent it depends on, then call the inject method for their own type before touching
 * injected fields.
 */
package com.kotlin.marketing.injection.component

import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.marketing.ui.client.ClientInviteActivity
import com.kotlin.marketing.ui.client.ClientPromotionListActivity
import com.kotlin.marketing.ui.client.detail.home.ClientContactLogFragment
import com.kotlin.marketing.ui.client.detail.home.ClientDynamicLogFragment
import com.kotlin.marketing.ui.client.detail.home.ClientPromotionDetailHomeActivity
import com.kotlin.marketing.ui.client.detail.transaction.ClientTransactionsDetailActivity
import com.kotlin.marketing.ui.client.detail.transaction.ClientTransactionsDetailFragment
import com.kotlin.marketing.ui.client.tracker.TracketLogSubmitActivity
import com.kotlin.marketing.ui.company.CompanyPromotionListFrament
import com.kotlin.marketing.ui.goods.GoodsPromotionListActivity
import com.kotlin.marketing.ui.goods.ShareGoodsClientsDialogFrament
import com.kotlin.marketing.ui.goods.ShareGoodsStaffsDialogFrament
import com.kotlin.marketing.ui.home.MarketingHomeFragment

import app.marketing.MarketingServiceModule
import app.provider.ClientServiceProvider
import app.service.di.ShareServiceModule
import app.service.di.TagServiceModule
import di.module.CommonServiceModule

import dagger.Component

import scope.ComponentScope

/**
 * @description 服务注入依赖图
 */
@ComponentScope
@Component(dependencies = [ActivityComponent::class],
    modules = [MarketingServiceModule::class,
        ShareServiceModule::class, TagServiceModule::class, CommonServiceModule::class,  ClientServiceProvider::class])
interface MarketingComponent {


    /**
     * Dagger picks the members to inject from the declared parameter type, so each screen needs
     * its own method here; passing a subclass injects only the members the declared type and its
     * supertypes declare.
     */
    fun injectMarketingHomeFragment(marketingHomeFragment: MarketingHomeFragment)

    fun injectCompanyPromotionListFragment(companyPromotionListFrament: CompanyPromotionListFrament)

    fun injectGoodsPromotionListActivity(goodsPromotionListActivity: GoodsPromotionListActivity)

    /**
     * The two share-goods dialog fragments get separate methods because Dagger dispatches on the
     * exact declared type.
     */
    fun injectShareGoodsClientsDialog(goodsBrowerDetailDialogFrament: ShareGoodsClientsDialogFrament)

    fun injectShareGoodsStaffsDialog(goodsShareDetailDialogFrament: ShareGoodsStaffsDialogFrament)

    fun injectClientPromotionListActivity(clientPromotionListActivity: ClientPromotionListActivity)

    fun injectClientDynamicLogFragment(clientDynamicLogFragment: ClientDynamicLogFragment)

    fun injectClientContactLogFragment(clientContactLogFragment: ClientContactLogFragment)

    fun injectClientTransactionsDetailActivity(clientTransactionsDetailActivity: ClientTransactionsDetailActivity)

    fun injectClientTransactionsDetailFragment(transactionsDetailFragment: ClientTransactionsDetailFragment)

    fun injectTracketLogSubmitActivity(tracketLogSubmitActivity: TracketLogSubmitActivity)

    fun injectClientPromotionDetailHomeActivity(clientPromotionDetailActivity: ClientPromotionDetailHomeActivity)

    fun injectClientInviteActivity(marketingHomeFragment: ClientInviteActivity)

}
