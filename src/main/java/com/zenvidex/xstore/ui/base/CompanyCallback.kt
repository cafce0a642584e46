/*
 * Defines the view callbacks that deliver results for company, account, sharing, goods config,
 * settings and business license requests to a screen that is also a BaseView. Each result callback
 * receives a path string alongside its typed payload, so one implementation can tell several
 * requests apart.
 */
package com.zenvidex.xstore.ui.base

import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.data.verified.BusinessLicens
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import app.ui2.BaseView

interface CompanyCallback : BaseView {
    fun onCompanyInfo(path: String,result: CompanyInfoBean)

    fun onObjectResult(path: String,info: Any)

    fun onAccountInfo(path: String,accountInfoBean: AccountInfoBean)

    fun onCommonCompanyResult(path: String,result: CommonCompayResp)

    fun onCompanyShareQr(path: String,result: CompanyShareQrResp)

    fun commonGetGoodsConfig(path: String,result: GoodsConfig)

    /**
     * The settings payload is nullable, so implementations must handle a null result.
     */
    fun onSettingResult(path: String,settingResultlInfo: SettingResultlInfo?)

    fun onBusinessLicense(path: String,result: BusinessLicens)

    fun onComplete()

    fun onSettingOriginal(path: String,result: SettingOriginalInfo)
}
