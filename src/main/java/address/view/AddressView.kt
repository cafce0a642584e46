/*
 * Callbacks through which a view receives address search results and details of a single address.
 */
package address.view

import app.ui2.BaseView
import com.kotlin.base.data.protocol.user.AdressInfo
import com.kotlin.base.data.protocol.user.SearchAressResult

interface AddressView: BaseView{
    fun onSearchResult(result: SearchAressResult)
    fun onAddressInfo(result: AdressInfo)
}
