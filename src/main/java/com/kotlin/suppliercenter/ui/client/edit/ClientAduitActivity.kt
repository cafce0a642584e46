/*
 * Reuses the shared client modify screen unchanged; its only own behaviour is calling the audit
 * injection method on the component.
 */
package com.kotlin.suppliercenter.ui.client.edit

import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.base.ClientBaseModifyActivity

class ClientAduitActivity : ClientBaseModifyActivity() {
    override fun injectComponent(mClientComponent: ClientComponent) {
        mClientComponent.run {
            injectClientAudit(this@ClientAduitActivity)
        }
    }
}
