/*
 * Declares the Dagger graph that serves the purchase-order activities, fragments and dialogs. A
 * built ActivityComponent instance must be supplied when this component is created. Its exposed
 * bindings, plus those of the fourteen listed modules, are what the listed screens can receive. A
 * screen calls its own inject method with itself, and Dagger then fills that object's @Inject
 * fields and methods. It must do this before it reads any of those fields.
 */
package com.kotlin.purchaseorder.injection.component

import app.di.module.CompanyServiceModule
import app.di.module.StaffServiceModule
import app.service.di.AuthorizationServiceModule
import app.service.di.FinanceServiceModule
import app.service.di.SearchGoodsServiceModule
import app.service.di.ShareServiceModule
import com.kotlin.base.injection.component.ActivityComponent
import scope.ComponentScope
import com.kotlin.purchaseorder.ui.cart.addcart.AddCartFragment
import com.kotlin.purchaseorder.ui.cart.draft.DraftListActivity
import com.kotlin.purchaseorder.ui.cart.home.CartListFragment
import com.kotlin.purchaseorder.ui.cart.replenishment.QuickReplenishmentActivity
import com.kotlin.purchaseorder.ui.cart.replenishment.RecentGoodsListFragment
import com.kotlin.purchaseorder.ui.common.ReceiptVerificationCashierActivity
import com.kotlin.purchaseorder.ui.order.cashier.CartCashierActivity
import com.kotlin.purchaseorder.ui.order.cashier.CartOrderCancelActivity
import com.kotlin.purchaseorder.ui.order.cashier.ChooseStockActivity
import com.kotlin.purchaseorder.ui.order.cashier.OrderCashierActivity
import com.kotlin.purchaseorder.ui.order.cashier.QuickReceiptReturnActivity
import com.kotlin.purchaseorder.ui.order.detail.OrderChukuStockDialog
import com.kotlin.purchaseorder.ui.order.detail.OrderDetailActivity
import com.kotlin.purchaseorder.ui.order.home.OrderHomeFragment
import com.kotlin.purchaseorder.ui.order.home.online.OnLineOrderFragment
import com.kotlin.purchaseorder.ui.order.home.order.OrderChooseStockDialog
import com.kotlin.purchaseorder.ui.order.home.order.OrderFilterRightDialog
import com.kotlin.purchaseorder.ui.order.home.order.OrderListFragment
import com.kotlin.purchaseorder.ui.order.home.order.OrderTabFragment
import com.kotlin.purchaseorder.ui.order.operatelog.OrderCashierLogFragment
import com.kotlin.purchaseorder.ui.order.operatelog.OrderOperateLogActivity
import com.kotlin.purchaseorder.ui.order.operatelog.OrderOperateLogFragment
import dagger.Component
import di.module.CommonServiceModule
import goods.module.GoodsServiceModule
import goods.module.UserServiceModule
import service.module.CartServiceModule
import service.module.OrderServiceModule
import settings.di.module.ClientServiceModule
import settings.di.module.GoodsConfigServiceModule
import settings.di.module.PrintConfigServiceModule

@ComponentScope
@Component(
        dependencies = [(ActivityComponent::class)],
        modules = [(CartServiceModule::class), (CommonServiceModule::class), (OrderServiceModule::class), (GoodsConfigServiceModule::class),
            (FinanceServiceModule::class), (UserServiceModule::class), (ClientServiceModule::class), (StaffServiceModule::class), (CompanyServiceModule::class),
            (PrintConfigServiceModule::class), (SearchGoodsServiceModule::class), (AuthorizationServiceModule::class), (ShareServiceModule::class), (GoodsServiceModule::class)])
/**
 * Every method here is a members-injection method that returns Unit. Dagger injects by the
 * declared parameter type, so each screen class needs its own method. A subclass passed in would
 * only get the members its declared class knows about.
 */
interface PurchaseOrderComponent {
    fun injectOrderTabFragment(fragment: OrderTabFragment)
    fun injectOrderCashierActivity(activity: OrderCashierActivity)
    fun injectOrderDetailActivity(activity: OrderDetailActivity)
    fun injectOrderOperateLogActivity(activity: OrderOperateLogActivity)
    fun injectOnLineOrderFragment(fragment: OnLineOrderFragment)
    /**
     * Dialogs are injected the same way as activities and fragments. OrderChukuStockDialog,
     * OrderFilterRightDialog and OrderChooseStockDialog each have their own entry.
     */
    fun injectOrderChukuStockDialog(dialog: OrderChukuStockDialog)
    fun injectOrderCashierLogFragment(fragment: OrderCashierLogFragment)
    fun injectCartOrderCancelActivity(cancelCartOrderFragment: CartOrderCancelActivity)
    fun injectChooseStockActivity(activity: ChooseStockActivity)
    /**
     * Injecting QuickReplenishmentActivity does not reach RecentGoodsListFragment, which is
     * injected through its own method on the next line.
     */
    fun injectQuickReplenishmentActivity(activity: QuickReplenishmentActivity)
    fun injectRecentGoodsListFragment(fragment: RecentGoodsListFragment)
    fun injectDraftListActivity(activity: DraftListActivity)
    fun injectOrderFilterRightDialog(dialog: OrderFilterRightDialog)
    fun injectCartListFragment(fragment: CartListFragment)
    fun injectOrderHomeFragment(fragment: OrderHomeFragment)
    fun injectQuickReceiptReturnActivity(activity: QuickReceiptReturnActivity)
    fun injectOrderListFragment(fragment: OrderListFragment)
    fun injectOrderOperateLogFragment(fragment: OrderOperateLogFragment)
    fun injectReceiptVerificationCashierActivity(activity: ReceiptVerificationCashierActivity)
    fun injectOrderChooseStockDialog(dialog: OrderChooseStockDialog)
    fun injectCartCashierActivity(accountsActivity: CartCashierActivity)
    /**
     * To add a screen to this graph, add another method like this one that takes the screen's
     * exact class.
     */
    fun injectAddCartFragment(fragment: AddCartFragment)
}
