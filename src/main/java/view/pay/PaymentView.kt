/*
 * Callback contract for payment screens, covering signing, upload tokens, settings, price types,
 * bank card binding, account opening, stock, payment regions and face OCR. Most callbacks carry
 * the request path; onSignResult, onBindCardResult, onApplyStatusResult, onOriginalSettingResult,
 * onStockResult, onOpenAccountResult, onBankListResult and onCustomSignResult do not.
 */
package view.pay

import app.ui2.BaseView
import com.kotlin.base.data.protocol.SignInfo
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.setting.CustomerServiceSellInfo
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.business.data.pay.ApplyStatus
import com.kotlin.business.data.pay.BankInfo
import com.kotlin.business.data.pay.BindCardInfoResponse
import com.kotlin.business.data.pay.BindCardResponse
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.pay.PaymentAreaInfo
import com.kotlin.business.data.pay.PaymentProvenceInfo
import com.kotlin.business.data.verified.FaceOcrResponse

interface PaymentView : BaseView {
    fun onSignResult(result: SignInfo)

    fun onUploadTokenResult(path: String, result: UploadTokenResult)

    fun onSettingResult(method: String?, path: String, result: SettingOriginalInfo)

    fun onPriceTypesResult(path: String, offerTypes: PriceTypeListInfo)

    /**
     * 获取银行卡信息
     */
    fun onBindCardResult(bank: BindCardResponse)

    /**
     * 获取银行卡信息
     */
    fun onBindCardInfoResult(path: String, bindCardResponse: BindCardInfoResponse)

    /**
     * 提交绑定银行卡的信息
     */
    fun onBindCardSubmitResult(path: String, bindCardResponse: BindCardResponse)

    fun onCustomerServiceSellResult(path: String, result: CustomerServiceSellInfo)

    /**
     * Has an empty default body, so implementers may ignore stock results; onMessageResult and
     * onDataResult also default to doing nothing.
     */
    fun onStockResult(data: MutableList<StockBean>) {}

    /**
     * result is nullable, so implementers have to handle a null text.
     */
    fun onResultText(path: String, result: String?)

    fun onCustomerServiceResult(path: String, result: SettingOriginalInfo)

    fun onApplyStatusResult(status: ApplyStatus)
    /**
     * Takes a concrete ArrayList rather than a List, as do onBankListResult and
     * onPaymentProvinceResult.
     */
    fun onPaymentAreasResult(path: String, datas: ArrayList<PaymentAreaInfo>)

    /**
     * 获取所有应用设置
     */
    fun onOriginalSettingResult(result: SettingOriginalInfo)

    fun onMessageResult(path: String, msg: String) {}
    fun onOpenAccountResult(account: OpenAccountResponse, type: Int)
    /**
     * data is typed Any, so any use beyond Any's own members needs a cast by the implementer.
     */
    fun onDataResult(path: String, data: Any) {}
    fun onBankListResult(data: ArrayList<BankInfo>)
    fun onPaymentProvinceResult(path: String, datas: ArrayList<PaymentProvenceInfo>)
    fun onFaceOcrResult(path: String, ocr: FaceOcrResponse)
    fun onCustomSignResult(result: SignInfo, custom: Int)
}
