/*
 * Contact log list: it reuses the shared paged log list unchanged and only supplies the CONTACT
 * mode and its own dependency injection.
 */
package com.kotlin.marketing.ui.client.detail.home

import android.os.Bundle
import app.constants.RequestKeys
import com.kotlin.marketing.data.protocol.client.InteractionModeType
import com.kotlin.marketing.injection.component.MarketingComponent

/**
 * 联系日志列表
 */
class ClientContactLogFragment : BaseClientPromotionLogFragment() {
    companion object {
        /**
         * The id must travel in the arguments under RequestKeys.clientId, because restoreState
         * reads it from there. Without it the list never loads.
         */
        fun createFragment(clientId: Long): BaseClientPromotionLogFragment {
            var fragment = ClientContactLogFragment()
            var pageBundle = Bundle()
            pageBundle.putLong(RequestKeys.clientId, clientId)
            fragment.arguments = pageBundle
            return fragment
        }
    }

    override fun bindComponent(mComponent: MarketingComponent) {
        mComponent.injectClientContactLogFragment(this)
    }

    override fun getInteractionModeType(): InteractionModeType? = InteractionModeType.CONTACT
}
