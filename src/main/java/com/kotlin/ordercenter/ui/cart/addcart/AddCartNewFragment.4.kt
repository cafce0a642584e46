package com.kotlin.ordercenter.ui.cart.addcart

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.InventoryInfo
import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.detail.SkuInventory
import com.kotlin.base.data.protocol.goods.detail.SkuProperty
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.ext.setEditPrice
import com.kotlin.base.ext.setEditSalePrice
import com.kotlin.base.ext.showToast
import com.kotlin.base.utils.CartUnitConverter
import com.kotlin.base.widgets.AutoTextView
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.base.widgets.itemview.spinnerselect.PriceSwitchPopup
import com.kotlin.base.widgets.itemview.spinnerselect.UnitSwitchPopup
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.ordercenter.adapter.OptionAdapter1
import com.kotlin.ordercenter.adapter.SkuPropertyFlowAdapter
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import com.kotlin.ordercenter.util.SkuStockChecker
import com.zhy.view.flowlayout.TagFlowLayout
import addcart.nav.AddCartView
import app.pda.PdaScanListener

@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment<AddCartNewPresenter?>(), AddCartView, PdaScanListener {

    private var isChecked = false
    private var needsPriceRefresh = true
    private var firstLoad = true
    private var asyncAddCart = false

    // 价格，键为“单位_报价条目Id”
    private val priceBeanMap: LinkedHashMap<String, PriceBean> = LinkedHashMap()
    private val unitMap: HashMap<String, GoodsUnitBean> = HashMap()

    private var skuProperties: ArrayList<SkuProperty> = ArrayList()
    private var propertyMap: HashMap<String, ArrayList<SkuProperty>> = HashMap()
    private var skuMap: HashMap<String, ArrayList<SkuBean>> = HashMap()
    private var orderSkuNumbers: MutableList<OrderSkuNumber> = ArrayList()
    private var lastTimeMillis: Long = -1

    @Volatile
    private var addInProgress = false

    private var firstId: Long? = null
    private var goodsId: Long? = null

    @Volatile
    private var goodsDetail: GoodsDetailBean? = null

    @Volatile
    private var goodsInCart: GoodsInCartBean = GoodsInCartBean()
    private var changed = false

    private var selectedUnitId: Long? = null

    // 当前选择的换单位的id
    private var unitId: Long? = null

    private var itemCount = 0

    // sku适配器
    private var skuAdapter: SkuPropertyFlowAdapter? = null

    // 单位spinner选择栏
    private var priceSpinner: UnitSwitchPopup? = null

    @Volatile
    private var priceTypeListInfo: PriceTypeListInfo? = null
    private var currentPriceType: String? = null

    @Volatile
    private var defaultPriceTypeId: Long? = null

    // 当前价格条目Id
    private var priceTypeId: Long? = null

    // 报价单元
    private var spinnerSelect: PriceSwitchPopup? = null

    private var inventoryInfo: InventoryInfo? = null
    private var hasPriceChanged = false

    private lateinit var sku_layout3: RecyclerView
    private lateinit var sku_layout1: TagFlowLayout
    private lateinit var attr_name1: TextView
    private lateinit var layoutAssistantNumber: LinearLayout
    private lateinit var tvAssistantNumber: TextView
    private lateinit var price_unit: TextView
    private lateinit var number_edit: LimitEditText
    private lateinit var headerText: TextView
    private lateinit var price_unit2: TextView
    private lateinit var new_price_edit: LimitEditText
    private lateinit var sale_edit: LimitEditText
    private lateinit var labelText: TextView
    private lateinit var default_unit: TextView
    private lateinit var price_text: AutoTextView
    private lateinit var hintText: TextView
    private lateinit var tipText: TextView
    private lateinit var footerText: TextView

    companion object {
        private val tag: String = AddCartNewFragment::class.java.simpleName

        fun getFragmentTag(): String = tag
    }

    private fun initSkuTags() {
        // With no properties, no adapter or click listener is attached.
        if (skuProperties.isNotEmpty()) {
            val skuProperty: SkuProperty = skuProperties[0]
            skuProperty.attrName?.let { attr_name1.setText(it) }
            skuAdapter = SkuPropertyFlowAdapter(skuProperties)
            sku_layout1.setAdapter(skuAdapter)
            // Only the tapped tag stays selected, and returning true consumes the click.
            sku_layout1.setOnTagClickListener { view, i, layout ->
                for (index in skuProperties.indices) {
                    skuProperties[index].select = i == index
                }
                val skuProperty1: SkuProperty = skuProperties[i]
                skuProperty1.optionId?.toLong()?.let { optionId ->
                    bindSecondOption(optionId)
                    refreshSkuOptions(optionId, orderId)
                }
                skuAdapter?.notifyDataChanged()
                true
            }
        }
    }

    private fun addSkuToMap(key0: String, bean: SkuBean) {
        // Offline options are never added to skuMap, so they cannot appear in any option list
        // built from it.
        if (bean.isOptionOffLine) return
        val select: SkuInventory?
        val inventories = bean.inventoryInfoList
        if (!inventories.isNullOrEmpty()) {
            // Once lastTimeMillis is no longer the initial -1, stock is taken from the entry for
            // currentWarehouseId; before that, the entry flagged isDefault == 1 is used. If
            // neither matches, the bean keeps its own stock fields.
            select = if (lastTimeMillis != -1L) {
                inventories.firstOrNull { it.warehouseId == currentWarehouseId }
            } else {
                inventories.firstOrNull { it.isDefault == 1L }
            }
            select?.let {
                bean.unitNum = it.unitName
                bean.stock = it.stock
                bean.availableStock = it.availableStock
                bean.availableStockStr = it.availableStockStr
            }
        }
        // Each key holds a list of SKUs. A bean already in the list (by equals) is not appended
        // again.
        if (skuMap[key0] == null) {
            skuMap[key0] = arrayListOf(bean)
        } else {
            val list = skuMap[key0]
            if (list != null && !list.contains(bean)) {
                skuMap[key0]?.add(bean)
            }
        }
    }


    private fun calculateSalePrice(): Double {
        val findUnitKey = findUnitKey(selectedUnitId)
        // The key format is "unitKey_priceTypeId", the same as priceBeanMap's keys. With no entry
        // for the current unit and price type, the sale price is 0.0.
        val priceInfo: PriceBean = priceBeanMap[findUnitKey + "_" + priceTypeId]
            ?: return 0.0
        // sale_edit holds a percentage. For example, price "200" with 85 gives 200 * 0.85 = 170.0;
        // blank or unparsable text gives 0.
        val saleRate: Double = parseDoubleOrZero(sale_edit.text.toString()) / 100
        return parseDoubleOrZero(priceInfo.price) * saleRate
    }

    private fun showStockShortage() {
        // The inventory name is wrapped in brackets, or left out when unknown.
        val name = if (inventoryInfo?.name != null) "[${inventoryInfo?.name}]" else ""
        showToast("该商品库存不足$name")
    }

    private fun checkStock(): Boolean {
        // Multi-option goods are checked per option against the OptionAdapter1 map. Any other
        // adapter passes the check.
        if (goodsDetail?.isMulti == true) {
            val list = sku_layout3.adapter
            if (list is OptionAdapter1 && SkuStockChecker.hasMapSkuExceeded(list.skuNumberMap, list.getSkuList())) {
                showStockShortage()
                return false
            }
            return true
        }
        // The typed quantity is converted by the current unit before it is compared with
        // availableStockNumber.
        if (SkuStockChecker.exceedsStock(convertNumberByUnit(number_edit.text.toString()), availableStockNumber)) {
            showStockShortage()
            return false
        }
        return true
    }

    private fun updateAssistantNumber() {
        // Goods with multiple option arrays never show the assistant quantity.
        if (goodsDetail?.getIsMultiArr() == true) {
            layoutAssistantNumber.visibility = View.GONE
        } else {
            // A missing unit id falls back to 0 and a missing unit list to an empty one. An empty
            // result hides the row.
            val text = CartUnitConverter.formatCartUnits(
                currentUnitId ?: 0L,
                formatAmount(number_edit.text.toString()),
                goodsDetail?.goodsUnit ?: arrayListOf()
            )
            if (text.isNullOrEmpty()) {
                layoutAssistantNumber.visibility = View.GONE
            } else {
                layoutAssistantNumber.visibility = View.VISIBLE
                tvAssistantNumber.setText(text)
            }
        }
    }

    /** 已填写的批号数量未超出各自库存时返回 true */
    private fun isOptionValid(): Boolean {
        val adapter = sku_layout3.adapter
        if (adapter is OptionAdapter1 && SkuStockChecker.hasMapSkuExceeded(adapter.skuNumberMap, adapter.getSkuList())) {
            return false
        }
        return true
    }

    /**
     * Clears all per-goods state so the next goods starts from a first load that needs a price
     * refresh. Stale price keys, units or SKU lists would otherwise mix into the new goods.
     */
    private fun resetState() {
        changed = false
        isChecked = false
        addInProgress = false
        goodsInCart = GoodsInCartBean()
        goodsDetail = null
        priceTypeListInfo = null
        hasPriceChanged = false
        priceBeanMap.clear()
        unitMap.clear()
        selectedUnitId = null
        unitId = null
        defaultPriceTypeId = null
        priceTypeId = null
        itemCount = 0
        propertyMap.clear()
        skuProperties.clear()
        skuMap.clear()
        orderSkuNumbers.clear()
        spinnerSelect = null
        priceSpinner = null
        skuAdapter = null
        firstId = null
        goodsId = null
        firstLoad = true
        needsPriceRefresh = true
        currentPriceType = null
        asyncAddCart = false
    }

    private fun showPrice(priceInfo: PriceBean) {
        // Fails early when the price view is not bound yet
        new_price_edit
        // priceTypeId is set before the edits are filled, so calculateSalePrice looks up the same
        // entry that is displayed.
        priceTypeId = priceInfo.priceTypeId
        setEditPrice(new_price_edit, priceInfo.price, AppSettings.retryCount)
        price_text.setText(priceInfo.price)
        setEditSalePrice(sale_edit, discountRate, AppSettings.retryCount)
        setSelectUnitText(priceInfo.priceType)
    }

    private fun findInventory(warehouseId: Long?): InventoryInfo? {
        val inventories = goodsDetail?.goodsInventoryInfoList ?: return null
        // A null warehouse selects the inventory flagged as default. If nothing matches, the
        // result is null.
        return if (warehouseId == null) {
            inventories.firstOrNull { it.isDefault == 1L }
        } else {
            inventories.firstOrNull { it.warehouseId == warehouseId }
        }
    }

    private fun buildOrderSkuNumbers(): List<OrderSkuNumber> {
        val skuNumbers = arrayListOf<OrderSkuNumber>()
        // With options shown, only entries whose number parses to a non-zero value are sent. For
        // example, "0" and "" are dropped.
        if (itemCount != 0 && sku_layout3.adapter is OptionAdapter1) {
            val list = sku_layout3.adapter as OptionAdapter1
            skuNumbers.addAll(list.skuNumberMap.values.filter { parseDoubleOrZero(it.number.toString()) != 0.0 })
        } else {
            val orderSkuNumber = OrderSkuNumber()
            val goodsDetail = goodsDetail
            // With no SKUs, skuId stays unset and only the typed number is sent.
            if (goodsDetail != null && goodsDetail.skus?.isNotEmpty() == true) {
                orderSkuNumber.skuId = goodsDetail.skus?.get(0)?.skuId
            }
            orderSkuNumber.number = parseDoubleOrZero(number_edit.text.toString())
            skuNumbers.add(orderSkuNumber)
        }
        return skuNumbers
    }

    private fun updatePriceUnit(unit: GoodsUnitBean, needChangePriceUnit: Boolean) {
        // Fails early when the unit view is not bound yet
        price_unit
        // A true flag also moves selectedUnitId and the default-unit labels. A false flag only
        // switches the unit used for display and conversion.
        if (needChangePriceUnit) {
            selectedUnitId = unit.unitId
            unitId = unit.unitId
        } else {
            unitId = unit.unitId
        }
        price_unit.text = unit.unitName
        if (needChangePriceUnit) {
            default_unit.text = "/${unit.unitName}"
            price_unit2.text = unit.unitName
        }
        if (itemCount != 0 && sku_layout3.adapter is OptionAdapter1) {
            // The adapter ratio is only updated when the unit has a conversion number. Otherwise
            // the previous ratio stays in place.
            unit.conversionNumber?.let {
                (sku_layout3.adapter as OptionAdapter1).ratio = it.toDouble()
                (sku_layout3.adapter as OptionAdapter1).assistantId = currentUnitId ?: -1L
                (sku_layout3.adapter as OptionAdapter1).notifyDataSetChanged()
            }
        }
        // The assistant quantity depends on the unit just applied, so it is recalculated last.
        updateAssistantNumber()
    }
}
