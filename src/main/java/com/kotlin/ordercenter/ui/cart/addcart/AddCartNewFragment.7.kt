package com.kotlin.ordercenter.ui.cart.addcart

import addcart.nav.AddCartView
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.pda.PdaScanListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setPriceText
import com.kotlin.base.ext.setNumberText
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailShowActivity
import com.kotlin.ordercenter.adapter.OptionAdapter1
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import com.kotlin.ordercenter.ui.cart.base.BaseCartRemarkActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), AddCartView, PdaScanListener {

    companion object {
        fun getFragmentTag(): String = fragmentTag()
    }

    private lateinit var skuRecyclerView: RecyclerView

    @Volatile
    private var goodsDetail: GoodsDetailBean? = null

    private var barcode: String? = null
    private var hasPriceChanged = false
    private lateinit var priceUnit: TextView
    private var selectedIndex = 0
    private lateinit var priceUnit2: TextView
    private lateinit var newPriceEdit: LimitEditText
    private lateinit var saleEdit: LimitEditText
    private lateinit var infoText: TextView
    private lateinit var hintText: TextView
    private lateinit var tipText: TextView
    private lateinit var selectUnit: TextView
    private lateinit var labelText: TextView
    private lateinit var noteText: TextView
    private lateinit var extraText: TextView
    private var remarkRequestCode = 100

    @Volatile
    private var goodsInCart = GoodsInCartBean()

    /**
     * Returns null when there is no barcode, the detail has no units, the barcode-for-unit setting
     * keeps the default sale unit, or no barcode entry matches.
     */
    private fun findUnitIdByBarcode(): Long? {
        if (barcode.isNullOrEmpty()) return null//没有条码
        if (goodsDetail == null || goodsDetail?.goodsUnit.isNullOrEmpty()) return null //没有对应规格
        val keepLast =
            SettingManager.getSettingResultInfo().operationSetting?.barcodeForUnit ==
                    HttpBusinessConstant.SCAN_UNIT_MODE_DEFAULT_SALE
        if (keepLast) return null
        // Both sides are trimmed, so surrounding whitespace does not stop a match. The first
        // matching entry wins.
        val matchingUnit = goodsDetail?.barcodeLists?.find {
            it.barcode?.trim() == goodsCode?.trim()
        }
        val unitId = matchingUnit?.unitId ?: return null
        return unitId
    }

    private fun refreshPriceViews() {
        var str = resolvePriceTypeParam()
        str?.let {
            setSelectUnitText(it)
        }
        // onPriceChanged runs only after the edit text and both unit labels hold the resolved
        // price. The discount rate below is written even when no price resolves.
        resolveCurrentPrice()?.let {
            setPriceText(newPriceEdit, it.price, AppSettings.getRetryCount())
            priceUnit2.text = it.unitName
            priceUnit.text = it.unitName
            onPriceChanged()
        }

        setNumberText(saleEdit, getDiscountRate(), AppSettings.getRetryCount())

    }

    /**
     * 计算小计
     */
    private fun calcTotalPrice(totalNumber: Double): String {
        // Empty or unparsable input counts as 0, so the subtotal is then "0.0". The result is the
        // raw Double string and is not formatted.
        val newPrice = parseDoubleOrZero(newPriceEdit.text.toString())
        val price = convertPrice(newPrice)
        return (price * totalNumber).toString()
    }

    /**
     * 按单位索引价格
     */
    private fun indexPricesByUnit() {
        goodsDetail ?: return
        val prices = goodsDetail?.priceLists ?: return

        // The key prefix follows the unit's position in goodsUnit: 0 is small, 1 is middle and 2
        // is big. With units [piece, box], a price on the box unit with priceTypeId 3 is stored as
        // "middle_3". Prices on any other unit are not indexed, and a later price with the same
        // key replaces an earlier one.
        for (price in prices) {
            if (getGoodsDetail()?.goodsUnit?.get(0)?.let { it.unitId == price.unitId } == true
            ) {
                getPriceMap()["small_${price.priceTypeId}"] = price
            }
            // The size checks keep get(1) and get(2) within range when there are fewer than three
            // units.
            if (
                getGoodsDetail()?.goodsUnit!!.size >= 2 &&
                getGoodsDetail()?.goodsUnit?.get(1)?.let { it.unitId == price.unitId } == true
            ) {
                getPriceMap()["middle_${price.priceTypeId}"] = price
            }
            if (
                getGoodsDetail()?.goodsUnit!!.size >= 3&&
                getGoodsDetail()?.goodsUnit?.get(2)?.let { it.unitId == price.unitId } == true
            ) {
                getPriceMap()["big_${price.priceTypeId}"] = price
            }
        }
    }
   private  fun onRemarkClick2(    view:View) {
        // The cart's own remark takes precedence over the one on the goods detail. The content
        // passed on is never null.
        val remark = when {
            !goodsInCart.remark.isNullOrEmpty() -> goodsInCart.remark
            else -> goodsDetail?.goodsInCart?.remark ?: ""
        }

        val content = if (remark.isNullOrEmpty()) "" else remark
        val requestCode = remarkRequestCode
        val pairs = arrayOf(
            "CONTENT" to content,
            "REMARKLEMTHED" to 50
        )
        startActivityForResult<BaseCartRemarkActivity>(requestCode, *pairs)
    }
    private fun getStockText(): String? {
        // Returns null when the adapter is not OptionAdapter1. Numbers that do not parse add 0 to
        // the total.
        val count =
            if (skuRecyclerView.adapter is OptionAdapter1) {
                (skuRecyclerView.adapter as OptionAdapter1).getSkuNumberMap().values.map {
                    (it as OrderSkuNumber).number
                }
                    .sumOf { parseDoubleOrZero(it.toString()) }
            } else {
                null
            }
        var countText = count?.let { formatDouble(it) }
        return countText
    }

    private fun onRemarkHistoryClick(   remarkType: String,view:View) {
        mPresenter.requestRemarkHistory(
            "web/order-srv/v2/Common/remarkHistory", RemarkHistoryReq(remarkType)
        )
    }

    private fun setSelectUnitText(priceTypeName: String?): String? {
        var abbreviation = priceTypeName
        // Only the first three characters are shown. For example, "Wholesale" becomes "Who". A
        // null name is set as is.
        if (priceTypeName != null && priceTypeName.length > 3) {
            abbreviation = priceTypeName.substring(0, 3)
        }
        selectUnit.text = abbreviation
        return abbreviation
    }

    private  fun onClearSkuClick(
      view:View
    ) {
        val adapter = skuRecyclerView.adapter as OptionAdapter1
        val map = adapter.getSkuNumberMap()
        // Counts are zeroed rather than removed, so every SKU keeps its entry. The bottom price is
        // recalculated after the refresh so that it reflects the zeros.
        map.values.forEach {
            (it as OrderSkuNumber).number = 0.toDouble()
        }
        adapter.notifyDataSetChanged()
        calculateBottomPrice()
    }

    /**
     * 解析价格的业务参数字符串
     *
     * @return String
     */
    private fun resolvePriceTypeParam(): String? {
        val clientInfo =
            CartOrderClientInfo()
        clientInfo.cart_client_id = BaseConstant.selectedAlias
        // 未选择特殊用户且最近售价时，去匹配本地最近售价
        if (!clientInfo.isTravelerClient()) {
            if (BaseConstant.tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()) {
                hasPriceChanged = true

            }
        }
        // For goods already in the cart, the cart's priceTypeId decides. Without one,
        // lastRefreshTime is used when a price is needed and there is no last price; otherwise
        // tagName is used, which becomes null if it is not numeric.
        if (goodsDetail?.goodsInCart?.number?.toDouble() != null) {
            val priceTypeId = getGoodsDetail()?.goodsInCart!!.priceTypeId
            if (priceTypeId == null) {
                if (isNeedPrice()) {
                    if (getGoodsDetail()?.goodsInCart?.lastOrderInfo?.lastPrice == null) {
                        setSkuId(BaseConstant.lastRefreshTime)
                    } else {
                        setSkuId(BaseConstant.tagName?.toLongOrNull())
                    }
                } else {
                    setSkuId(BaseConstant.tagName?.toLongOrNull())
                }
            } else {
                setSkuId(priceTypeId)
            }
            return getPriceName(getSkuId3()!!)
        }
            // For goods not in the cart, sales orders resolve a price type id and other order
            // types fall back to a default id. Null is returned when neither gives one.
            if (BaseConstant.orderType == OrderType.sales.key) {
                resolvePriceTypeId()?.let {
                    return getPriceName(it)
                }
            } else {
                val defaultType = getFallbackUnitId()
                defaultType?.let {
                    return getPriceName(it)
                }
            }
        return null
    }


    private fun indexPrice(price: PriceBean) {
        if (goodsDetail?.goodsUnit?.get(0)?.let { it.unitId == price.unitId } == true) {
            getPriceMap()["small_${price.priceTypeId}"] = price
        }

        if (goodsDetail?.goodsUnit!!.size >= 2 &&
            goodsDetail?.goodsUnit?.get(1)?.let { it.unitId == price.unitId } == true
        ) {
            getPriceMap()["middle_${price.priceTypeId}"] = price
        }

        if (goodsDetail?.goodsUnit!!.size >= 3 &&
            goodsDetail?.goodsUnit?.get(2)?.let { it.unitId == price.unitId } == true
        ) {
            getPriceMap()["big_${price.priceTypeId}"] = price
        }
    }

    private  fun onGoodsDetailClick(
                            view:View
    ) {
        val param = arrayOf("GOODSID" to goodsDetail?.goodsId)
        startActivity<GoodsDetailShowActivity>(*param)
    }

    /**
     * Special prices (priceTypeId -1) are indexed first. Dropdown-list prices with the same unit
     * and type key then overwrite them.
     */
    private fun indexAllPrices() {
        goodsDetail?.priceLists?.let { priceLists ->
            // 索引特殊售价
            priceLists.filter { it.priceTypeId == -1L }
                .forEach { priceBean ->
                    indexPrice(priceBean)
                }
        }
        // 索引下拉列表售价
        goodsDetail?.priceTypes?.configPriceTypeList?.purchasePriceList?.forEach { price ->
            indexPrice(price.convert2PriceBean())
        }
    }

}
