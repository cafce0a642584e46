package com.kotlin.suppliercenter.ui.client.home.dialog

import android.os.Bundle
import com.google.gson.Gson
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.tag.TagReqBean
import com.kotlin.base.data.protocol.tag.TagType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.suppliercenter.data.protocol.bus.ClientFilterEvent
import com.kotlin.suppliercenter.data.protocol.client.ClientListReq

/**
 * Right-side filter panel for the supplier list: the client list's panel (clientcenter), which the two lists share,
 * listing the supplier tags. It edits the same fields of the request; once confirmed, the supplier list gets its own
 * request back on the Bus.
 */
class ClientFilterRightDialogFragment : com.kotlin.clientcenter.ui.client.home.dialog.ClientFilterRightDialogFragment() {

    companion object {

        /**
         * The Bundle keys are the shared panel's.
         */
        fun newInstance(mRequest: ClientListReq,
                        clientListAuthorization: AuthorizationElements?): ClientFilterRightDialogFragment {
            val fragment = ClientFilterRightDialogFragment()
            val params = Bundle()
            params.putSerializable("ClientListReq", convert(mRequest, com.kotlin.elritor.data.protocol.client.ClientListReq::class.java))
            params.putSerializable("clientListAuthorization", clientListAuthorization)
            fragment.arguments = params
            return fragment
        }

        /** The two requests have the same fields. */
        private fun <T> convert(request: Any, to: Class<T>): T = Gson().run { fromJson(toJson(request), to) }
    }

    override fun loadTags() {
        // Only the first 100 supplier tags are requested.
        mPresenter.loadTags("web/tag-srv/v0/tag/tag",
            TagReqBean(TagType.SUPPLIER.type, limit = 100))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (filterChanged) {
            Bus.post(ClientFilterEvent(convert(listRequest, ClientListReq::class.java), "ClientFilterRightDialogFragment"))
        }
    }
}
