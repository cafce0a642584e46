/*
 * Holds one goods record as parsed by Gson, together with client-side cart and selection state,
 * and derives display values from it. The default unit, unit name, price, cost-price list and
 * picture are computed on first read and cached in backing fields. In last-price mode
 * (validShowLastPrice) the unit, unit name and price are instead recomputed on every read. Which
 * values are chosen depends on the global BaseConstant.tagName, orderType and lastRefreshTime, on
 * SettingManager's barcode setting, and on buyInfo. Setting buyInfo or itemId clears the cached
 * cart bean and cart-change flag. goodsEditBean is filled on Dispatchers.IO, and copyDeep builds
 * an independent copy of the record fields.
 */
package com.kotlin.base.data.protocol.goods.detail

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.LastOrderInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.goods.GoodsEditBeanBuilder
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.ShareGoodsBean
import com.kotlin.base.data.protocol.goods.Tag
import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.formatPrice
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.utils.SettingManager
import java.io.Serializable
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import com.kotlin.base.data.protocol.goods.copyDeep
import com.kotlin.base.data.protocol.inventory.copyDeep

/**
 * Gson also accepts the JSON keys "fields" and "price" for customFields and priceLists. Because
 * this is a data class, equals, hashCode and copy() use only these constructor properties, so cart
 * state and caches declared in the body never affect equality.
 */
data class GoodsDetailBean(
    var barcodeLists: ArrayList<BarcodeBean>? = null,
    var categories: ArrayList<CategoryBean>? = null,
    var companyId: Long? = null,
    var content: ArrayList<String>? = null,
    var createUser: Long? = null,
    var createdAt: String? = null,
    @SerializedName(value = "customFields", alternate = ["fields"])
    var customFields: ArrayList<CustomField>? = null,
    var customNumber: String? = null,
    var deleted: Long? = null,
    var firstLetter: String? = null,
    var goodsExt: GoodsExt? = null,
    var goodsId: Long? = null,
    var goodsName: String? = null,
    var goodsNumber: String? = null,
    var goodsUnit: ArrayList<GoodsUnitBean>? = null,
    var minOrderAmount: String? = null,
    var onSale: Int? = BooleanStringType.FALSE.number,
    var sort: String? = null,
    @SerializedName(value = "priceLists", alternate = ["price"])
    var priceLists: ArrayList<PriceBean>? = null,
    var remark: String? = null,
    var resources: ArrayList<ResourceBean>? = null,
    var skus: ArrayList<SkuBean>? = null,
    var inventory: List<InventoryInfoBean>? = null,
    var tags: ArrayList<Tag>? = null,
    var updateUser: Long? = null,
    var updatedAt: String? = null,
    var inventoryStr: String? = null,
    var complete: Boolean? = null,
    var isMulti: Boolean? = null,
    var isMutiArr: Boolean? = null,
    var version: String? = null,
    var purchasePrice: String? = null,
    var inUse: Boolean? = null,
    var baseUnit: String? = null,
    var purchase_price: Double? = null,
    var resource: ArrayList<String>? = null,
    var goodsInCart: GoodsInCartBean? = null,
    var priceTypes: PriceTypeBean? = null,
    var goodsInventoryInfoList: List<InventoryInfo>? = null,
    var inventoryStrList: List<InventoryInfo>? = null,
    var barcodeForUnitId: Long? = null, //商品条码对应的计量单位id
    var stock: String? = null,
    var forewarnNum: Long? = null,
    var availableStock: String? = null,
    var availableStockStr: String? = null
) : Serializable {
    private var defaultUnitBean: GoodsUnitBean? = null
        get() {
            // The cached unit is rebuilt when nothing is cached yet, or on every read in
            // last-price mode, because buyInfo's last order can change which unit applies.
            if (field == null || validShowLastPrice()) {
                field = initDefaultUnitBean()
            }
            return field
        }

    var defaultShowUnit: String? = null
        get() {
            if (field == null || validShowLastPrice()) {
                field = defaultUnitBean?.unitName
            }
            // An empty string stands in when no default unit is found, so callers never receive
            // null from this getter.
            if (field == null) {
                field = ""
            }
            return field
        }

    var defaultShowPrice: String? = null
        get() {

            if (field == null || validShowLastPrice()) {
                field = defaultPriceBean?.price
            }
            // An empty price is normalised to null, so callers only need a null check to detect
            // that no price is shown.
            if (TextUtils.isEmpty(field)) {
                field = null
            }
            return field
        }


    // Builds one cost-price entry per unit, priced as conversionNumber times purchasePrice, e.g.
    // conversionNumber 12 and purchasePrice "2.5" give 30.0, formatted to AppSettings.priceDecimal
    // places. A null unit counts as conversion 0, giving price 0.
    private fun generentPurchasePriceList(): ArrayList<PriceBean> {
        val purchasePriceList = ArrayList<PriceBean>()
        goodsUnit?.forEach {
            val dipPriceBean = PriceBean()
            dipPriceBean.priceTypeId = PurchasePriceType.COST_PRICE.priceTypeId
            // This writes goodsExt's purchase price back into purchasePrice when the top-level
            // value is empty, so later reads see the filled value.
            if (purchasePrice.isNullOrEmpty()) {
                purchasePrice = goodsExt?.purchasePrice
            }
            dipPriceBean.price =
                ((it?.conversionNumber ?: 0.0).toString()
                    .toDoubleOrZeroLegacy() * (purchasePrice ?: "0").toDoubleOrZeroLegacy()).toString()
                    .formatPrice(AppSettings.priceDecimal)
            dipPriceBean.unitId = it?.unitId
            dipPriceBean.unitName = it?.unitName
            purchasePriceList.add(dipPriceBean)
        }
        return purchasePriceList
    }


    // Chooses the price in fixed precedence: a specified price type first, then purchase or stock
    // orders, then last-price mode, and otherwise a priceLists entry for the default unit that
    // passes initShowPriceTypeId. The result can be null when nothing matches.
    private fun initDefaultPriceBean(): PriceBean? {
        var dipPriceBean: PriceBean?
        if (isShowSpecifyPrice()) {
            // This checks whether the specified type exists for any unit. If it does not, the
            // default-flagged price of the default unit is used instead.
            val haveSpecifyPrice = priceLists?.firstOrNull {
                it.priceTypeId == mSpecifyPriceTypeId
            } != null
            if (!haveSpecifyPrice) {
                dipPriceBean = priceLists?.firstOrNull {
                    it.unitId == defaultUnitBean?.unitId && BooleanStringType.getBoleanByNum(
                        it.isDefault
                    ).value
                }


            } else {
                // Ids are compared as strings here, so a specified type matches by text rather
                // than by the declared type of priceTypeId.
                dipPriceBean = priceLists?.let {
                    it.firstOrNull { bean ->
                        bean.unitId == defaultUnitBean?.unitId && mSpecifyPriceTypeId?.toString() == bean.priceTypeId?.toString()
                    }
                }

            }

        } else if (OrderType.purchase.key == BaseConstant.orderType || OrderType.stock.key == BaseConstant.orderType) {
            // For purchase and stock orders, the last order's price is used in last-price mode.
            // Otherwise the cost-price entry for the default unit is used.
            dipPriceBean = if (validShowLastPrice()) {
                getLastOrderInfo()?.lastPriceBean

            } else {
                mPurchasePriceBean
            }
        } else if (validShowLastPrice()) {
            dipPriceBean = getLastOrderInfo()?.lastPriceBean
            if (goodsUnit?.firstOrNull {
                    it.unitId == getLastOrderInfo()?.lastUnitId
                } == null) {
                // the last ordered unit no longer exists: fall back to the base unit and its small-unit price
                val unit = goodsUnit?.firstOrNull {
                    it.conversionNumber == 1.0
                }
                dipPriceBean?.unitId = unit?.unitId
                dipPriceBean?.price = getLastOrderInfo()?.lastSmallPrice
            }
        } else {
            dipPriceBean = priceLists?.firstOrNull {
                defaultUnitBean?.unitId == it.unitId
                        && initShowPriceTypeId(it)
            }
        }
        return dipPriceBean
    }

    // Decides whether a price entry is the one to show. In cost-price or last-price tag mode, it
    // matches BaseConstant.lastRefreshTime against priceTypeId. Otherwise it matches tagName. When
    // the selector is empty, the entry's own isDefault flag decides.
    private fun initShowPriceTypeId(it: PriceBean): Boolean {

        return if (isShowPurchasePrice() || isShowLastPrice()) {
            if (!BaseConstant.lastRefreshTime?.toString().isNullOrEmpty()) BaseConstant.lastRefreshTime?.toString() == it.priceTypeId?.toString() else BooleanStringType.getBoleanByNum(
                it.isDefault
            ).value
        } else {
            if (!BaseConstant.tagName.isNullOrEmpty()) BaseConstant.tagName == it.priceTypeId?.toString() else BooleanStringType.getBoleanByNum(
                it.isDefault
            ).value
        }
    }

    // In last-price mode this picks the last ordered unit, falling back to the base unit whose
    // conversionNumber is exactly 1.0. Otherwise it picks the scanned-barcode unit if there is
    // one, or else the unit flagged as default. It returns null when no unit qualifies.
    private fun initDefaultUnitBean(): GoodsUnitBean? {
        var unitBean: GoodsUnitBean?
        if (validShowLastPrice()) {
            unitBean = goodsUnit?.firstOrNull {
                it.unitId == getLastOrderInfo()?.lastUnitId
            }
            if (unitBean == null) {
                unitBean = goodsUnit?.firstOrNull {
                    it.conversionNumber == 1.0
                }

            }
        } else {
            unitBean = if (mBarcodeUnitId != null) {
                goodsUnit?.firstOrNull {
                    it.unitId == mBarcodeUnitId
                }
            } else {
                goodsUnit?.firstOrNull {
                    BooleanStringType.getBoleanByNum(it.isDefault).value
                }
            }
        }
        return unitBean
    }

    // The price bean is cached like the unit bean and refreshed on every read in last-price mode.
    var defaultPriceBean: PriceBean? = null
        get() {
            if (field == null || validShowLastPrice()) {
                field = initDefaultPriceBean()
            }
            return field
        }
    // A non-null value switches initDefaultPriceBean into specified-price mode.
    var mSpecifyPriceTypeId: Long? = null
    // The list is built once and never invalidated, so later changes to goodsUnit or purchasePrice
    // are not reflected.
    var mPurchasePriceList: ArrayList<PriceBean>? = null
        get() {
            if (field == null) {
                field = generentPurchasePriceList()
            }
            return field

        }
    // The entry is fixed to whatever default unit applies at first read and is not refreshed if
    // the unit later changes.
    var mPurchasePriceBean: PriceBean? = null
        get() {
            if (field == null) {
                field = mPurchasePriceList?.firstOrNull {
                    it.unitId == defaultUnitBean?.unitId
                }
            }
            return field

        }

    // When no attrs are set, a new list is generated from skus on each read and not stored.
    var attrs: ArrayList<Attr>? = null
        get() {
            return field ?: GoodsEditBeanBuilder.generateAttrsList(skus)
        }

    // Uses the path of the first default-flagged resource, falling back to the first resource's
    // path. A null result is not cached, so the lookup repeats on the next read.
    var picture: String? = null
        get() {
            if (field == null) {
                if (resources.isNullOrEmpty()) {
                    field = null
                } else {
                    var picPath =
                        resources?.filter { BooleanStringType.getBoleanByNum(it.isDefault).value }?.firstOrNull()?.path
                    if (TextUtils.isEmpty(picPath) && resources.orEmpty().isNotEmpty()) {
                        picPath = resources?.firstOrNull()?.path
                    }
                    field = picPath
                }
            }
            return field
        }

    // Carries client-side state over from another instance only when both have the same goodsId.
    // buyInfo is assigned before itemId because the itemId setter writes the id into buyInfo,
    // resets isAddCartIng and clears the cart caches. isAddCartIng is assigned after that to
    // restore the source's value.
    fun GoodsDetailBean.copyDependOn(goodsDetailBean: GoodsDetailBean?) {
        if (goodsId != goodsDetailBean?.goodsId) {
            return
        }
        goodsDetailBean?.let {
            needShowGoodsInCartInfo = it.needShowGoodsInCartInfo
            buyInfo = it.buyInfo
            itemId = it.itemId
            isAddCartIng = it.isAddCartIng
            lastOrderInfo = it.getLastOrderInfo()
            shareGoodsBean = it.shareGoodsBean
            fromSearchBarcode = it.fromSearchBarcode
            mSpecifyPriceTypeId = it.mSpecifyPriceTypeId
            isSelect = it.isSelect
            rowsAffected = it.rowsAffected
            selectBoxVisible = it.selectBoxVisible
        }

    }

    private var lastOrderInfo: LastOrderInfo? = null

    // The last order always comes from buyInfo, so last-price mode is active only while buyInfo
    // carries a lastOrderInfo.
    private fun getLastOrderInfo(): LastOrderInfo? = buyInfo?.lastOrderInfo

    var selectBoxVisible: Boolean? = null

    // A null visibility counts as hidden.
    fun IsSelectBoxVisiable(): Boolean {
        return selectBoxVisible == true
    }

    var isSelect: Boolean? = null
    var shareGoodsBean: ShareGoodsBean? = null

    fun getIsMulti(): Boolean {
        return isMulti ?: false
    }

    fun getIsMultiArr(): Boolean {
        // When isMutiArr is null, isMulti is used, and null there counts as false.
        return isMutiArr ?: getIsMulti()
    }


    var rowsAffected: Long? = null //受影响行数

    var fromSearchBarcode: String? = null
    // Returns the unit of the barcode entry whose trimmed text equals the trimmed scanned barcode.
    // It returns null in default-sale scan mode, or when there is no scanned barcode, no barcode
    // list, or no match.
    fun getFromFearchBarcodeUnitId(): Long? {
        val settingResultInfo = SettingManager.settingResultInfo
        val barcodeForUnit = settingResultInfo.operationSetting?.barcodeForUnit
        if (barcodeForUnit == HttpBusinessConstant.SCAN_UNIT_MODE_DEFAULT_SALE) {
            return null
        }
        val fromSearchBarcode = fromSearchBarcode
        if (fromSearchBarcode.isNullOrEmpty()) {
            return null
        }
        val barcodeLists = barcodeLists
        if (barcodeLists.isNullOrEmpty()) {
            return null
        }
        return barcodeLists.firstOrNull { it.barcode?.trim() == fromSearchBarcode.trim() }?.unitId
    }

    // The scan setting is checked on every read, so switching to default-sale mode hides a cached
    // unit id without clearing it.
    var mBarcodeUnitId: Long? = null
        get() {
            val settingResultInfo = SettingManager.settingResultInfo
            val barcodeForUnit = settingResultInfo.operationSetting?.barcodeForUnit
            //条码单位
            if (barcodeForUnit == HttpBusinessConstant.SCAN_UNIT_MODE_DEFAULT_SALE) {
                return null
            }
            if (field == null) {
                field = getFromFearchBarcodeUnitId()
            }
            return field

        }

    // Marked volatile because the bean is replaced from a coroutine and read from other threads.
    @Volatile
    var goodsEditBean: GoodsEditBean = GoodsEditBean()
    // The callback runs immediately if the edit bean already has a goodsId. Otherwise it runs
    // inside a coroutine launched in the given scope after the conversion finishes.
    fun initGoodsEditBean(
        coroutineScope: CoroutineScope,
        block: (GoodsEditBean) -> Unit = {}
    ) {
        if (isInitGoodsEditBean) {
            block(goodsEditBean)
        } else {
            coroutineScope.launch {
                block(initGoodsEditBean(coroutineScope))
            }

        }
    }

    // The conversion runs on Dispatchers.IO and its result replaces goodsEditBean. The flag is
    // checked again inside the launch because another caller may have filled the bean in the
    // meantime. The continuation resumes with the current bean in both branches.
    suspend fun initGoodsEditBean(
        coroutineScope: CoroutineScope
    ): GoodsEditBean = suspendCoroutine { continuation ->
        if (isInitGoodsEditBean) {
            continuation.resume(goodsEditBean)
        } else {
            coroutineScope.launch {
                if (!isInitGoodsEditBean) {
                    val result = coroutineScope.async(Dispatchers.IO) {
                        GoodsEditBeanBuilder.convertGoodsEditBean(goodsEditBean, this@GoodsDetailBean)
                    }
                    goodsEditBean = result.await()
                }
                continuation.resume(goodsEditBean)
            }
        }
    }

    // reports whether the edit bean has been filled, i.e. carries a goodsId
    @Volatile
    var isInitGoodsEditBean = false
        get() = goodsEditBean.goodsId != null

    // Reset to false whenever itemId is assigned.
    var isAddCartIng = false

    // When the goods is not yet in the cart, the bean is built from the derived default price and
    // unit. Otherwise it is built from the cart entry held in buyInfo.
    fun initGoodsInCartBean(): GoodsInCartBean {
        return if (itemId.isNullOrEmpty()) {
            GoodsInCartBean(
                goodsId = goodsId,
                price = defaultShowPrice,
                priceTypeId = defaultPriceBean?.priceTypeId,
                unitId = defaultPriceBean?.unitId,
                itemId = buyInfo?.itemId
            )
        } else { // 购物车条目信息映射为GoodsInCartBean
            GoodsInCartBean(
                goodsId,
                itemId = buyInfo?.itemId,
                price = buyInfo?.price,
                unitId = buyInfo?.unit?.unitId
            )
        }

    }

    // Reading prefers buyInfo's non-empty itemId over the stored value. Writing stores the id into
    // buyInfo, creating one if needed, and clears the cart caches so they are rebuilt from the new
    // entry.
    var itemId: String? = null
        get() = if (buyInfo != null && !TextUtils.isEmpty(buyInfo?.itemId)) buyInfo?.itemId else field
        set(value) {
            field = value
            buyInfo = if (buyInfo == null) BuyInfo(value) else buyInfo!!.apply { itemId = value }
            isAddCartIng = false
            isCartInGoodsNoChange = null
            mGoodsInCartBean = null
        }


    var isFromImageUploadComplete = false

    var needShowGoodsInCartInfo = true
    // Replacing buyInfo clears the cached cart bean and change flag. Last-price values need no
    // clearing because they read buyInfo on every access.
    var buyInfo: BuyInfo? = null
        set(value) {
            field = value
            isCartInGoodsNoChange = null
            mGoodsInCartBean = null
        }

    var mGoodsInCartBean: GoodsInCartBean? = null
        get() {
            if (field == null) {
                field = initGoodsInCartBean()
            }
            return field
        }
    // Returns true when the goods is not in the cart. Otherwise it returns true only if a unit
    // still exists with the same id, name and conversionNumber as the cart entry's unit.
    protected fun queryCartInGoodsNoChange(): Boolean {
        return if (itemId == null) {
            true
        } else {
            goodsUnit?.firstOrNull {
                it.unitId == buyInfo?.unit?.unitId
                        && it.unitName == buyInfo?.unit?.unitName
                        && it.conversionNumber == buyInfo?.unit?.conversionNumber
            } != null
        }
    }

    // Starts as true rather than null, so no query runs until a buyInfo or itemId assignment
    // clears it.
    var isCartInGoodsNoChange: Boolean? = true
        get() {
            if (field == null) {
                field = queryCartInGoodsNoChange()
            }
            return field
        }


    // True only when the first sku passes isCorrectSkuBean and has at least one property whose
    // optionId and attrId are both non-zero.
    fun isMulitSpc() = !(skus.isNullOrEmpty()
            || skus!!.size < 1
            || !GoodsEditBeanBuilder.isCorrectSkuBean(skus?.firstOrNull())
            || skus?.firstOrNull()?.skuProperties?.filter { it.optionId != 0L }
        ?.filter { it.attrId != 0L }.isNullOrEmpty())

    // The global tag is compared as a string with the last-price type id.
    fun isShowLastPrice(): Boolean {
        return BaseConstant.tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()
    }

    fun isShowPurchasePrice(): Boolean {
        return BaseConstant.tagName == PurchasePriceType.COST_PRICE.priceTypeId.toString()
    }

    // Both conditions are needed, and this result drives the per-read recomputation in the unit
    // and price getters.
    fun validShowLastPrice(): Boolean {
        return getLastOrderInfo() != null && isShowLastPrice()
    }

    fun isShowSpecifyPrice(): Boolean {
        return mSpecifyPriceTypeId != null
    }

    // A null onSale counts as not on sale.
    fun isOnSale(): Boolean {
        return onSale != null && BooleanStringType.getBoleanByNum(onSale!!).value
    }

}

/**
 * Builds a fresh instance and deep-copies each element of the nested lists, so a null list becomes
 * an empty one. Fields not assigned here, including buyInfo, itemId, mSpecifyPriceTypeId and the
 * caches, keep their defaults, so the copy recomputes its derived values on first read.
 */
fun GoodsDetailBean.copyDeep(): GoodsDetailBean {
    val goodsDetailBean = this
    val reGoodsDetailBean = GoodsDetailBean()
    val barcodeLists = arrayListOf<BarcodeBean>()
    val categories = arrayListOf<CategoryBean>()
    goodsDetailBean.barcodeLists?.forEach {
        barcodeLists.add(it.copyDeep())
    }
    goodsDetailBean.categories?.forEach {
        categories.add(it.copyDeep())
    }
    reGoodsDetailBean.apply {
        this.barcodeLists = barcodeLists
        this.categories = categories
        companyId = goodsDetailBean.companyId
        // Only the list is new. The string elements are shared, which is harmless because strings
        // are immutable.
        content = ArrayList(goodsDetailBean.content.orEmpty())
        createUser = goodsDetailBean.createUser
        createdAt = goodsDetailBean.createdAt
        var customFieldsLists = arrayListOf<CustomField>()
        goodsDetailBean.customFields?.forEach {
            customFieldsLists.add(it.copyDeep())
        }
        customFields = customFieldsLists
        customNumber = goodsDetailBean.customNumber
        deleted = goodsDetailBean.deleted
        firstLetter = goodsDetailBean.firstLetter
        goodsExt = goodsDetailBean.goodsExt?.let {
            it.copyDeep()
        }
        goodsId = goodsDetailBean.goodsId
        goodsName = goodsDetailBean.goodsName
        goodsNumber = goodsDetailBean.goodsNumber
        barcodeForUnitId = goodsDetailBean.barcodeForUnitId
        val goodsUnits = arrayListOf<GoodsUnitBean>()
        goodsDetailBean.goodsUnit?.forEach {
            goodsUnits.add(it.copyDeep())
        }
        goodsUnit = goodsUnits
        minOrderAmount = goodsDetailBean.minOrderAmount
        onSale = goodsDetailBean.onSale
        sort = goodsDetailBean.sort
        val priceLists = arrayListOf<PriceBean>()
        goodsDetailBean.priceLists?.forEach {
            priceLists.add(it.copyDeep())
        }
        this.priceLists = priceLists
        remark = goodsDetailBean.remark
        val resources = arrayListOf<ResourceBean>()
        goodsDetailBean.resources?.forEach {
            resources.add(it.copyDeep())
        }
        this.resources = resources
        val skus = arrayListOf<SkuBean>()
        goodsDetailBean.skus?.forEach {
            skus.add(it.copyDeep())
        }
        this.skus = skus
        val inventorys = arrayListOf<InventoryInfoBean>()
        goodsDetailBean.inventory?.forEach {
            inventorys.add(it.copyDeep())
        }
        this.inventory = inventorys
        // Only the list is new, so the Tag elements are shared with the source.
        tags = ArrayList(goodsDetailBean.tags.orEmpty())
        updateUser = goodsDetailBean.updateUser
        updatedAt = goodsDetailBean.updatedAt
        inventoryStr = goodsDetailBean.inventoryStr
        complete = goodsDetailBean.complete
        isMulti = goodsDetailBean.isMulti
        isMutiArr = goodsDetailBean.isMutiArr
        version = goodsDetailBean.version
        purchasePrice = goodsDetailBean.purchasePrice
        // This assigns the same list reference, so both instances see changes to its contents.
        goodsInventoryInfoList = goodsDetailBean.goodsInventoryInfoList
        stock = goodsDetailBean.stock
    }
    return reGoodsDetailBean
}
