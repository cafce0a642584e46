/*
 * Dagger component that injects the supplier center's client screens: each inject method takes one
 * activity or fragment and fills its injected members from the eight listed service modules plus
 * what the parent ActivityComponent exposes. The base classes build it through
 * DaggerClientComponent.builder(), set the required ActivityComponent dependency and a
 * ClientServiceModule instance, then call the matching inject method from a subclass hook. Each
 * base class builds a new instance every time its injectComponent runs, so scoped bindings are
 * shared only within that one screen.
 */
package com.kotlin.suppliercenter.injection.component.client

import app.di.module.StaffServiceModule
import app.service.di.AuthorizationServiceModule
import app.service.di.FinanceServiceModule
import app.service.di.ShareServiceModule
import app.service.di.TagServiceModule
import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.suppliercenter.ui.client.base.ClientBaseModifyFragment
import com.kotlin.suppliercenter.ui.client.detail.ClientDeatailActivity
import com.kotlin.suppliercenter.ui.client.detail.finance.BalanceFragment
import com.kotlin.suppliercenter.ui.client.detail.finance.DebitFragment
import com.kotlin.suppliercenter.ui.client.detail.finance.ReceiptFragment
import com.kotlin.suppliercenter.ui.client.detail.finance.ReceiptVerificationFragment
import com.kotlin.suppliercenter.ui.client.detail.finance.StatementFragment
import com.kotlin.suppliercenter.ui.client.detail.finance.TransactionFragment
import com.kotlin.suppliercenter.ui.client.edit.ClientAduitActivity
import com.kotlin.suppliercenter.ui.client.edit.ClientEditActivity
import com.kotlin.suppliercenter.ui.client.edit.ClientManualAddActivity
import com.kotlin.suppliercenter.ui.client.edit.ClientScanAddActivity
import com.kotlin.suppliercenter.ui.client.home.ClientFragment
import com.kotlin.suppliercenter.ui.client.home.OfficialFragment
import com.kotlin.suppliercenter.ui.client.home.VisitorFragment
import com.kotlin.suppliercenter.ui.client.select.ClientTagSelectActivity
import com.kotlin.suppliercenter.ui.client.select.SelectClientFragment
import scope.ComponentScope
import dagger.Component
import settings.di.module.GoodsConfigServiceModule
import supplier.module.ClientServiceModule
import di.module.CommonServiceModule

/**
 * Because the component carries ComponentScope, any binding in its modules marked with the same
 * scope is created once per built component and reused by every inject call made on it.
 */
@ComponentScope
@Component(
    modules = [GoodsConfigServiceModule::class, FinanceServiceModule::class,
        AuthorizationServiceModule::class, ClientServiceModule::class, ShareServiceModule::class,
        StaffServiceModule::class, CommonServiceModule::class, TagServiceModule::class],
    dependencies = [ActivityComponent::class]
)
interface ClientComponent {
    /**
     * Dagger injects by the declared parameter type and its supertypes, so a subclass passed here
     * gets only the members declared on ClientFragment and its parents.
     */
    fun injectClientFragment(clientFragment: ClientFragment)
    fun injectTransactionFragment(transactionFragment: TransactionFragment)
    fun injectBalanceFragment(balanceFragment: BalanceFragment)
    fun injectClientScanAdd(clientScanAddActivity: ClientScanAddActivity)
    fun injectClientDetail(mClientDeatailActivity: ClientDeatailActivity)
    fun injectClientAudit(mClientAduitActivity: ClientAduitActivity)
    fun injectClientEdit(mClientEditActivity: ClientEditActivity)
    fun injectVisitorFragment(clientFragment: VisitorFragment)
    fun injectReceipt(receiptFragment: ReceiptFragment)
    fun injectOfficial(clientFragment: OfficialFragment)
    fun injectStatement(statementFragment: StatementFragment)
    fun injectReceiptVerification(receiptVerificationFragment: ReceiptVerificationFragment)
    fun injectClientTagSelect(clientFragment: ClientTagSelectActivity)
    fun injectSelectClient(selectClientFragment: SelectClientFragment)
    fun injectClientBaseModify(clientBaseModifyFragment: ClientBaseModifyFragment)
    fun injectDebit(debitFragment: DebitFragment)
    fun injectClientManualAdd(manualCreateClientActivity: ClientManualAddActivity)
}
