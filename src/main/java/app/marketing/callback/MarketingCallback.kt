/*
 * Callbacks that carry marketing results back to a view: upload tokens, clients, company client
 * info, share QR codes for company and goods, tags, interaction logs, home page info and
 * transactions. Every method takes a String tag first, so one implementation can serve several
 * requests and tell their results apart by comparing the tag.
 */
package app.marketing.callback

import app.ui2.BaseView
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.marketing.data.protocol.HomePageInfo
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListResp
import com.kotlin.marketing.data.protocol.client.CommonClientRep
import com.kotlin.marketing.data.protocol.client.InteractionLogsRespItem
import com.kotlin.marketing.data.protocol.client.TransactionResp
import com.kotlin.marketing.data.protocol.company.CompanyClientInfo
import com.kotlin.marketing.data.protocol.goods.ShareGoodsClientsInfo
import com.kotlin.marketing.data.protocol.goods.ShareGoodsStaffsInfo
import java.util.ArrayList

interface MarketingCallback: BaseView {
    /**
     * This is named differently from onCommonUploadTokenResult and has no image path, so a class
     * implementing this and UserCenterCallback must provide both methods.
     */
    fun onUploadTokenResult(resultTag:String,result: UploadTokenResult)
    fun onClientLoaded(resultTag:String,client: Client)
    fun onCompanyClientInfo(resultTag:String,companyClientInfo: CompanyClientInfo)
    fun onShareGoodsClientsInfo(resultTag:String,shareGoodsClientsInfo: ShareGoodsClientsInfo)
    fun onCommonClientResult(resultTag: String, clientResp: CommonClientRep)
    fun onCompanyShareQr(resultTag: String,info: CompanyShareQrResp)
    fun onTagsLoaded(resultTag: String,tagList: List<TagBean>)
    /**
     * The parameter is a concrete java.util.ArrayList rather than a List, so callers must pass
     * that exact collection type.
     */
    fun onInteractionLogsLoaded(resultTag: String,logs: ArrayList<InteractionLogsRespItem>)
    fun onGoodsShareQr(resultTag: String,info: GoodsShareQrResp)
    fun onShareGoodsStaffsInfo(resultTag: String,info: ShareGoodsStaffsInfo)
    fun onHomePageInfo(resultTag: String, info: HomePageInfo)
    fun onClientInteractionsList(resultTag: String, info: ClientInteractionsListResp)
    fun onTransactionResult(resultTag: String, respInfo: TransactionResp)
}
