/*
 * Declares the Dagger graph for the order and cart screens: it depends on an ActivityComponent and
 * combines fourteen service modules. Its members-injection methods fill the @Inject fields of each
 * listed fragment, activity and dialog. Dagger's generated builder requires an ActivityComponent
 * instance, and callers then pass a screen to the matching inject overload. From
 * ActivityComponent, this graph can use only the types it exposes as provision methods. Any
 * binding scoped with ComponentScope lives as long as the component instance that was built.
 */
package com.kotlin.ordercenter.injection.component

import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.ordercenter.ui.cart.addcart.AddCartFragment
import com.kotlin.ordercenter.ui.cart.addcart.AddCartNewFragment
import com.kotlin.ordercenter.ui.cart.draft.DraftListActivity
import com.kotlin.ordercenter.ui.cart.home.CartListFragment
import com.kotlin.ordercenter.ui.cart.replenishment.QuickReplenishmentActivity
import com.kotlin.ordercenter.ui.cart.replenishment.RecentGoodsListFragment
import com.kotlin.ordercenter.ui.common.ReceiptVerificationCashierActivity
import com.kotlin.ordercenter.ui.order.cashier.CartCashierActivity
import com.kotlin.ordercenter.ui.order.cashier.CartOrderCancelActivity
import com.kotlin.ordercenter.ui.order.cashier.ChooseStockActivity
import com.kotlin.ordercenter.ui.order.cashier.OrderCashierActivity
import com.kotlin.ordercenter.ui.order.cashier.PayStatusActivity
import com.kotlin.ordercenter.ui.order.cashier.QuickReceiptReturnActivity
import com.kotlin.ordercenter.ui.order.cashier.ReceiveChooseActivity
import com.kotlin.ordercenter.ui.order.detail.OrderChukuStockDialog
import com.kotlin.ordercenter.ui.order.detail.OrderDetailActivity
import com.kotlin.ordercenter.ui.order.home.OrderHomeFragment
import com.kotlin.ordercenter.ui.order.home.online.OnLineOrderFragment
import com.kotlin.ordercenter.ui.order.home.order.OrderChooseStockDialog
import com.kotlin.ordercenter.ui.order.home.order.OrderFilterRightDialog
import com.kotlin.ordercenter.ui.order.home.order.OrderListFragment
import com.kotlin.ordercenter.ui.order.home.order.OrderTabFragment
import com.kotlin.ordercenter.ui.order.operatelog.OrderCashierLogFragment
import com.kotlin.ordercenter.ui.order.operatelog.OrderOperateLogActivity
import com.kotlin.ordercenter.ui.order.operatelog.OrderOperateLogFragment
import di.module.CommonServiceModule
import di.data.OrderServiceModule
import di.data.CartServiceModule
import settings.di.module.GoodsConfigServiceModule
import app.service.di.FinanceServiceModule
import goods.module.UserServiceModule
import settings.di.module.ClientServiceModule
import app.di.module.StaffServiceModule
import app.di.module.CompanyServiceModule
import settings.di.module.PrintConfigServiceModule
import app.service.di.SearchGoodsServiceModule
import app.service.di.AuthorizationServiceModule
import app.service.di.ShareServiceModule
import goods.module.GoodsServiceModule
import scope.ComponentScope
import dagger.Component

/**
 * ComponentScope ties scoped bindings to a single component instance. The modules must supply
 * every type the injected screens request that ActivityComponent does not expose, or Dagger fails
 * at compile time.
 */
@ComponentScope
@Component(
    dependencies = [ActivityComponent::class],
    modules = [CartServiceModule::class, CommonServiceModule::class, OrderServiceModule::class,
        GoodsConfigServiceModule::class, FinanceServiceModule::class, UserServiceModule::class,
        ClientServiceModule::class,StaffServiceModule::class,CompanyServiceModule::class,
        PrintConfigServiceModule::class,SearchGoodsServiceModule::class,AuthorizationServiceModule::class,
        ShareServiceModule::class,GoodsServiceModule::class]

)
interface OrderComponent {
    /**
     * Dagger picks among these overloads by the parameter's declared type. A subclass passed here
     * gets only the fields declared in the named class and its supertypes, so each new screen
     * needs its own inject method.
     */
    fun inject(orderHomeFragment: OrderHomeFragment)
    fun inject(cartFragment: AddCartFragment)
    /**
     * AddCartNewFragment has its own overload next to AddCartFragment, so the two fragments are
     * injected independently.
     */
    fun inject(cartFragment: AddCartNewFragment)
    fun inject(cartListFragment: CartListFragment)
    fun inject(recentGoodsListFragment: RecentGoodsListFragment)
    fun inject(draftListActivity: DraftListActivity)
    fun inject(quickReplenishmentActivity: QuickReplenishmentActivity)
    fun inject(accountsActivity: CartCashierActivity)
    fun inject(cancelCartOrderFragment: CartOrderCancelActivity)
    fun inject(orderTabFragment: OrderTabFragment)
    fun inject(orderFilterRightDialog: OrderFilterRightDialog)
    fun inject(orderDetailActivity: OrderDetailActivity)

    fun inject(orderListFragment: OrderListFragment)
    /**
     * Dialogs are injected the same way as fragments and activities, so each dialog type needs its
     * own entry.
     */
    fun inject(dialog: OrderChooseStockDialog)
    fun inject(dialog: OrderChukuStockDialog)
    fun inject(orderCashierLogFragment: OrderCashierLogFragment)
    fun inject(orderOperateLogFragment: OrderOperateLogFragment)
    fun inject(orderOperateLogActivity: OrderOperateLogActivity)
    fun inject(quickReceiptReturnActivity: QuickReceiptReturnActivity)
    fun inject(receiptVerificationCashierActivity: ReceiptVerificationCashierActivity)
    fun inject(orderCashierActivity: OrderCashierActivity)
    /**
     * Parameter names play no part in matching; only the type does, which is why several methods
     * can share the name activity.
     */
    fun inject(activity: PayStatusActivity)
    fun inject(activity: ChooseStockActivity)
    fun inject(activity: ReceiveChooseActivity)
    fun inject(onLineOrderFragment: OnLineOrderFragment)
}
