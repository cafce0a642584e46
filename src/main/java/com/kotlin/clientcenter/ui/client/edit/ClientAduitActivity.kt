/*
 * Declares a screen reachable through the router at the visitor path. It reuses the shared client
 * modify base and only supplies its own injection.
 */
package com.kotlin.clientcenter.ui.client.edit

import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.base.ClientBaseModifyActivity

@Route(path = "/client/visitor")
class ClientAduitActivity : ClientBaseModifyActivity() {

    override fun setClientComponent(mClientComponent: ClientComponent) {
        mClientComponent.inject(this)
    }
}
