/*
 * Declares the Dagger component that builds client-screen dependencies from an activity-level
 * component and the listed service modules, then injects them into client activities and
 * fragments. A caller builds it through the generated DaggerClientComponent builder, supplying an
 * ActivityComponent and a ClientServiceProvider. The caller then passes the target to the inject
 * overload for its exact type. Bindings marked with ComponentScope are created once per built
 * component and shared by everything it injects.
 */
package com.kotlin.clientcenter.injection.component.client

import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.clientcenter.ui.client.base.ClientBaseModifyFragment
import com.kotlin.clientcenter.ui.client.detail.ClientDetailActivity
import com.kotlin.clientcenter.ui.client.detail.finance.BalanceFragment
import com.kotlin.clientcenter.ui.client.detail.finance.DebitFragment
import com.kotlin.clientcenter.ui.client.detail.finance.ReceiptFragment
import com.kotlin.clientcenter.ui.client.detail.finance.ReceiptVerificationListFragment
import com.kotlin.clientcenter.ui.client.detail.finance.StatementFragment
import com.kotlin.clientcenter.ui.client.detail.finance.TransactionFragment
import com.kotlin.clientcenter.ui.client.edit.ClientAduitActivity
import com.kotlin.clientcenter.ui.client.edit.ClientEditActivity
import com.kotlin.clientcenter.ui.client.edit.ClientManualAddActivity
import com.kotlin.clientcenter.ui.client.edit.ClientScanAddActivity
import com.kotlin.clientcenter.ui.client.home.ClientFragment
import com.kotlin.clientcenter.ui.client.home.OfficialFragment
import com.kotlin.clientcenter.ui.client.home.VisitorFragment
import com.kotlin.clientcenter.ui.client.home.dialog.ClientFilterRightDialogFragment
import com.kotlin.clientcenter.ui.client.select.ClientTagSelectActivity
import com.kotlin.clientcenter.ui.client.select.SelectClientFragment
import di.module.CommonServiceModule
import dagger.Component
import app.provider.ClientServiceProvider
import scope.ComponentScope
import app.service.di.AuthorizationServiceModule
import app.service.di.FinanceServiceModule
import app.service.di.ShareServiceModule
import app.service.di.TagServiceModule
import settings.di.module.ClientServiceModule
import settings.di.module.GoodsConfigServiceModule
import app.di.module.StaffServiceModule

/**
 * Bindings that the listed modules do not provide themselves must come from ActivityComponent, so
 * the generated builder requires activityComponent(...) before build().
 */
@ComponentScope
@Component(
        dependencies = arrayOf(ActivityComponent::class),
        modules = arrayOf(
            GoodsConfigServiceModule::class,
            FinanceServiceModule::class,
            AuthorizationServiceModule::class,
            ClientServiceProvider::class,
            ShareServiceModule::class,
            StaffServiceModule::class,
                CommonServiceModule::class, TagServiceModule::class,
                ClientServiceModule::class)
)
/**
 * Dagger generates one members-injector per overload, and it fills only the fields visible on the
 * parameter's declared type. A class must therefore be passed to the overload for its own type,
 * not to one for a supertype.
 */
interface ClientComponent {

    fun inject(clientFilterRightDialogFragment: ClientFilterRightDialogFragment)

    fun inject(transactionFragment: TransactionFragment)

    fun inject(balanceFragment: BalanceFragment)

    fun inject(statementFragment: StatementFragment)

    fun inject(debitFragment: DebitFragment)

    fun inject(clientFragment: ClientFragment)

    /**
     * The parameter name repeats across overloads; only the declared type decides which injector
     * runs.
     */
    fun inject(clientFragment: OfficialFragment)

    fun inject(clientFragment: VisitorFragment)

    fun inject(receiptFragment: ReceiptFragment)

    fun inject(receiptVerificationFragment: ReceiptVerificationListFragment)

    fun inject(clientFragment: ClientTagSelectActivity)

    fun inject(manualCreateClientActivity: ClientManualAddActivity)

    fun inject(selectClientFragment: SelectClientFragment)

    fun inject(mClientEditActivity: ClientEditActivity)

    fun inject(mClientDeatailActivity: ClientDetailActivity)

    fun inject(clientBaseModifyFragment: ClientBaseModifyFragment)

    fun inject(clientScanAddActivity: ClientScanAddActivity)

    fun inject(mClientAduitActivity: ClientAduitActivity)
}
