/*
 * Callback interface through which loaded ledger detail, staff, tags, share QR, client list,
 * district and single-client data reach the implementing view, which must also satisfy BaseView
 * and GoodsView.
 */
package app.callback2

import app.ui2.BaseView
import app.ui2.GoodsView
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.ClientListInfo
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean

interface ClientDataView :BaseView, GoodsView{
    /**
     * Each callback receives a path along with its result, so one implementation can branch on
     * which request produced the data.
     */
    fun onLedgerClientDetailLoaded(path: String, result : LedgerClientDetail)
    fun onStaffListLoaded(path: String, result : List<StaffUserBean>)
    fun onTagsLoaded(path: String, tagBeans : List<TagBean>)
    fun onShareQrLoaded(path: String, result: CompanyShareQrResp)
    fun onClientListLoaded(path: String, result: ClientListInfo)
    fun onDistrictLoaded(path: String, result: DistrictBeanInfo)
    fun onClientLoaded(path: String, result: Client)
}
