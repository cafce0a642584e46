/*
 * Dynamic log list: the shared paged log list with the DYNAMIC mode sent in every request, plus
 * its own dependency injection.
 */
package com.kotlin.marketing.ui.client.detail.home

import android.os.Bundle
import app.constants.RequestKeys
import com.kotlin.marketing.data.protocol.client.InteractionModeType
import com.kotlin.marketing.injection.component.MarketingComponent

/**
 * 动态日志列表
 */
class ClientDynamicLogFragment : BaseClientPromotionLogFragment() {
    companion object {
        /**
         * This stores the client id under RequestKeys.clientId, where restoreState reads it. A
         * fragment created without this factory keeps clientId at -1 and loads nothing.
         */
        fun createFragment(clientId: Long): BaseClientPromotionLogFragment {
            var fragment = ClientDynamicLogFragment()
            var pageBundle = Bundle()
            pageBundle.putLong(RequestKeys.clientId, clientId)
            fragment.arguments = pageBundle
            return fragment
        }
    }

    override fun bindComponent(mComponent: MarketingComponent) {
        mComponent.injectClientDynamicLogFragment(this)
    }

    override fun getInteractionModeType(): InteractionModeType? = InteractionModeType.DYNAMIC
}
