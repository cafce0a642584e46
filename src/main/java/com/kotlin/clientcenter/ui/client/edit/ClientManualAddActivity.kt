/*
 * Adds a client by hand. It inherits everything from the shared modify base and only injects
 * itself through the client component.
 */
package com.kotlin.clientcenter.ui.client.edit

import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.base.ClientBaseModifyActivity

/**
 * 手动新增客户
 */
class ClientManualAddActivity : ClientBaseModifyActivity(){

    override fun setClientComponent(mClientComponent: ClientComponent) {
        mClientComponent.inject(this)
    }
}
