/*
 * Edits a client. All behaviour comes from the shared modify base, and its one override injects
 * this screen through the client component.
 */
package com.kotlin.clientcenter.ui.client.edit

import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.base.ClientBaseModifyActivity

/**
 * 编辑客户
 */
class ClientEditActivity : ClientBaseModifyActivity(){

    override fun setClientComponent(mClientComponent: ClientComponent) {
        mClientComponent.inject(this)
    }
}
