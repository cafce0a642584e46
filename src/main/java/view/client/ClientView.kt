/*
 * Screen contract for client screens that combines BaseView and GoodsView callbacks with
 * client-specific ones for staff, single clients and client lists, share QR codes, tags,
 * districts, ledger details and settings. Every callback declared here except onSettingsResult
 * also receives the request path, which lets one view tell apart results from different requests.
 */
package view.client

import app.ui2.BaseView
import app.ui2.GoodsView
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListInfo
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean

interface ClientView : BaseView, GoodsView {

    /*负责人*/
    fun onStaffListResult(path: String, result: MutableList<StaffUserBean>)

    fun onClientResult(path: String, result: Client)

    fun onClientListResult(path: String, result: ClientListInfo)
    fun onShareQrResult(path: String, result: CompanyShareQrResp)
    fun onTagsResult(path: String, tagBeans: List<TagBean>)
    fun onDistrictResult(path: String, result: DistrictBeanInfo)

    /**
     * 获取客户往来明细条目
     */
    fun onLedgerClientDetailResult(path: String, result: LedgerClientDetail)

    /**
     * 获取所有应用设置
     */
    fun onSettingsResult(result: SettingOriginalInfo)
}
