/*
 * Converts a goods detail bean and its nested beans into the editable GoodsEditBean form.
 * convertGoodsEditBean is the entry point: it keeps each value already set on the edit bean and
 * fills the null ones from the detail, using the private generate helpers to map each nested list
 * into its edit type. Those helpers share isCorrectSkuBean to decide which skus count.
 * generateAttrsList is public and rebuilds attribute and option lists from the same sku data. The
 * object holds no state, so its methods can be called in any order.
 */
package com.kotlin.base.data.protocol.goods

import com.kotlin.base.data.protocol.goods.detail.BarcodeBean
import com.kotlin.base.data.protocol.goods.detail.CategoryBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.data.protocol.goods.detail.ResourceBean
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.detail.SkuProperty
import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.data.protocol.goods.edit.Barcode
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.data.protocol.goods.edit.Category
import com.kotlin.base.data.protocol.goods.edit.Combine
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Inventory
import com.kotlin.base.data.protocol.goods.edit.Option
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.data.protocol.goods.edit.PriceLists
import com.kotlin.base.data.protocol.goods.edit.Resource
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.Value
import com.kotlin.base.data.utils.BooleanStringType

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object GoodsEditBeanBuilder {

    // Fills every field of the edit bean that is still null from the goods detail
    suspend fun convertGoodsEditBean(goodsEditBean: GoodsEditBean, goodsDetailBean: GoodsDetailBean): GoodsEditBean {
        // suspendCoroutine resumes at the end of this block on the same call, so the caller gets
        // back the same goodsEditBean instance, now updated, with no thread switch.
        return suspendCoroutine { continuation ->
            goodsEditBean.barcodeLists = goodsEditBean.barcodeLists ?: generateBarCodeList(goodsDetailBean.barcodeLists)
            // priceLists is the one field not kept as is: an existing list, or one built from the
            // detail, always passes through the unit filter below.
            val priceListsTemp = goodsEditBean.priceLists ?: generatePriceList(goodsDetailBean.priceLists)

            // Keep, in goods unit order, the first price list of each unit
            val priceLists = ArrayList<PriceLists>()
            // If the detail has no goodsUnit, priceLists becomes an empty list. Price lists whose
            // unitId matches no goods unit are dropped. Example: units with ids 2 then 1, and
            // lists sorted as 1, 2, give the result 2, 1.
            goodsDetailBean.goodsUnit?.let { details ->
                details.forEach { goodsUnitBean ->
                    priceListsTemp?.firstOrNull { it.unitId == goodsUnitBean.unitId }?.let { priceLists.add(it) }
                }
            }
            goodsEditBean.priceLists = priceLists
            goodsEditBean.attrs = goodsEditBean.attrs ?: goodsDetailBean.attrs
            goodsEditBean.categories = goodsEditBean.categories ?: generateCategories(goodsDetailBean.categories)
            goodsEditBean.resources = goodsEditBean.resources ?: generateResources(goodsDetailBean.resources)

            goodsEditBean.units = goodsEditBean.units ?: generateUnit(goodsDetailBean.goodsUnit)
            // Skus take the full unit list, because each sku gets one inventory value per goods
            // unit. That includes units that generateUnit skips for having no name.
            goodsEditBean.skus = goodsEditBean.skus ?: generateSkus(goodsDetailBean.skus, goodsDetailBean.goodsUnit)
            // generateCustomFields never returns null, so customFields is non-null after this
            // line, and empty when the detail has none.
            goodsEditBean.customFields = goodsEditBean.customFields ?: generateCustomFields(goodsDetailBean.customFields)

            goodsEditBean.content = goodsEditBean.content ?: goodsDetailBean.content
            goodsEditBean.customNumber = goodsEditBean.customNumber ?: goodsDetailBean.customNumber
            goodsEditBean.goodsName = goodsEditBean.goodsName ?: goodsDetailBean.goodsName
            goodsEditBean.minOrderAmount = goodsEditBean.minOrderAmount ?: goodsDetailBean.minOrderAmount
            // The edit field order is filled from the detail's sort field.
            goodsEditBean.order = goodsEditBean.order ?: goodsDetailBean.sort
            goodsEditBean.forewarnNum = goodsEditBean.forewarnNum ?: goodsDetailBean.forewarnNum
            goodsEditBean.onSale = goodsEditBean.onSale ?: BooleanStringType.getBoleanByNum(goodsDetailBean.onSale).value

            goodsEditBean.purchasePrice = goodsEditBean.purchasePrice ?: goodsDetailBean.goodsExt?.purchasePrice
            goodsEditBean.remark = goodsEditBean.remark ?: goodsDetailBean.remark
            goodsEditBean.tags = goodsEditBean.tags ?: goodsDetailBean.tags
            goodsEditBean.baseUnit = goodsEditBean.baseUnit ?: goodsDetailBean.baseUnit
            goodsEditBean.purchase_price = goodsEditBean.purchase_price ?: goodsDetailBean.purchase_price

            goodsEditBean.resource = goodsEditBean.resource ?: goodsDetailBean.resource
            // toMutableList builds a new list, so later changes to the edit bean's list do not
            // reach the detail's list.
            goodsEditBean.goodsInventoryInfoList = goodsEditBean.goodsInventoryInfoList ?: goodsDetailBean.goodsInventoryInfoList?.toMutableList()
            goodsEditBean.goodsId = goodsEditBean.goodsId ?: goodsDetailBean.goodsId
            continuation.resume(goodsEditBean)
        }
    }

    /**
     * Returns null for null or empty skus. It also returns null when the result is a single Attr
     * whose attrId is 0.
     */
    fun generateAttrsList(skus: ArrayList<SkuBean>?): ArrayList<Attr>? {
       return skus?.let { skusTemp ->
            if(skusTemp.isNullOrEmpty()){
                return@let null
            }
            val attrsList = ArrayList<Attr>()

            // Only skus accepted by isCorrectSkuBean that also have properties are used. Their
            // properties are flattened into one list and grouped by attrId, in order of first
            // appearance.
            val groupSkusProperty = skusTemp.filter { skuBean ->
                isCorrectSkuBean(skuBean)
            }.filter { skuBean ->
                !skuBean.skuProperties.isNullOrEmpty()
            }.let { skuList ->
                return@let ArrayList<SkuProperty>().apply {
                    skuList.forEach {
                        // The filter just above ensures skuProperties is non-null here.
                        addAll(it.skuProperties!!)
                    }
                }
            }.groupBy {
                it.attrId
            }
            for (entry in groupSkusProperty) {
                val attr = Attr(entry.key)
                val optionList = ArrayList<Option>()

                // Options keep first-seen order, with repeated optionIds removed. Groups from
                // groupBy are never empty, so index 0 always runs: it sets attrName from the first
                // property and points options at optionList, which keeps filling afterwards.
                // Example: properties (5,1), (5,2), (5,1) give Attr 5 with options 1 and 2.
                entry.value.distinctBy { it.optionId }.forEachIndexed { index, property ->
                    optionList.add(Option(property.optionId, property.optionName))
                    when (index) {
                        0 -> {
                            attr.run {
                                attrName = property.attrName
                                options = optionList
                            }
                        }
                    }
                }

                attrsList.add(attr)
            }
            if(attrsList.size == 1 && attrsList.first().attrId == 0L){
                return@let null
            }

            return@let attrsList
        }
    }

    /**
     * Units with a null or empty name are left out. isDefault is converted through
     * BooleanStringType.
     */
    private fun generateUnit(goodsUnit: ArrayList<GoodsUnitBean>?): List<GoodsUnit>? {
        return goodsUnit?.let { goodsUnits ->
            return@let ArrayList<GoodsUnit>().apply {
                goodsUnits.filterNot {
                    it.unitName.isNullOrEmpty()
                }.forEach {
                    this.add(GoodsUnit(it.conversionNumber, BooleanStringType.getBoleanByNum(it.isDefault).value, it.unitId, it.unitName))
                }
            }
        }
    }

    /**
     * Returns null only when skus is null. Skus rejected by isCorrectSkuBean are skipped.
     */
    private fun generateSkus(skus: ArrayList<SkuBean>?, goodsUnitList: ArrayList<GoodsUnitBean>?): ArrayList<Sku>? {
        return skus?.let { skuListTemp ->
            return@let ArrayList<Sku>().apply {
                skuListTemp.filter {
                    isCorrectSkuBean(it)
                }.forEach { skuBean ->
                    add(Sku(skuId = skuBean.skuId).apply {
                        // combines and inventory start empty so the next apply block can append to
                        // them.
                        combines = ArrayList<Combine>()
                        inventory = Inventory(values = ArrayList<Value>())
                        inventoryInfoList = skuBean.inventoryInfoList
                    }.apply {
                        skuBean.skuProperties?.let { skuPropertiesTemp ->
                            skuPropertiesTemp.forEach {
                                combines?.add(Combine(it.attrId, it.optionId, it.optionName))
                            }
                        }

                        // One inventory value per goods unit
                        goodsUnitList?.let { goodsUnits ->
                            goodsUnits.forEach { goodsUnitBean ->
                                inventory?.values?.let { values ->
                                    values.add(Value(unitId = goodsUnitBean.unitId).apply {
                                        // Each inventory value carries only its unitId and a
                                        // GoodsUnit built from the same fields that generateUnit
                                        // uses.
                                        goodsUnitRef = GoodsUnit(goodsUnitBean.conversionNumber, BooleanStringType.getBoleanByNum(goodsUnitBean.isDefault).value, goodsUnitBean.unitId, goodsUnitBean.unitName)
                                    })
                                }
                            }
                        }

                        // These fields are carried over from the detail sku unchanged.
                        ver = skuBean.ver
                        warehouse = skuBean.warehouse
                        status = skuBean.status
                        unitNum = skuBean.unitNum
                        inventoryInfoBean = skuBean.inventoryInfoBean
                    })
                }
            }
        }
    }

    private fun generateCategories(categories: List<CategoryBean>?): ArrayList<Category>? {
       return categories?.let { cateList ->
            return@let ArrayList<Category>().apply {
                cateList.filter {
                    // Drops categories whose id is 0; a null id is kept.
                    it.id == null || it.id != 0L
                }.forEach { category ->
                    add(Category(category.id, category.name, category.path))
                }
            }
        }
    }

    private fun generateResources(resources: ArrayList<ResourceBean>?): ArrayList<Resource>? {
        return resources?.let { resourcesList ->
            return@let ArrayList<Resource>().apply {
                // Every resource is mapped, with no filtering.
                resourcesList.forEach { resource ->
                    add(Resource(resource.resourceId, BooleanStringType.getBoleanByNum(resource.isDefault).value, resource.path))
                }
            }
        }
    }

    private fun generatePriceList(priceLists: List<PriceBean>?): ArrayList<PriceLists>? {
       return priceLists?.let { priceList ->
            return@let ArrayList<PriceLists>().apply {
                // Group the prices by unitId
                priceList.groupBy { it.unitId }.forEach { entry ->
                    add(PriceLists(unitId = entry.key).apply {
                        // prices starts empty so each grouped PriceBean can be appended as a
                        // Price.
                        prices = ArrayList<Price>()
                    }.apply {
                        entry.value.forEach {
                            prices?.add(Price(it.price, it.priceTypeId))
                        }
                    })
                }
                // Groups come out in the order their unitId first appears. Sorting by unitId makes
                // the final order independent of input order. A single group needs no sort.
                if(this.size > 1){
                    this.sortWith(compareBy<PriceLists> { it.unitId })
                }
            }
        }
    }

    /**
     * Unlike price lists, barcode groups keep the order in which their unitId first appears and
     * are not sorted.
     */
    private fun generateBarCodeList(barcodeLists: List<BarcodeBean>?): ArrayList<BarcodeLists>? {
        return barcodeLists?.let { barcodeListsTemp ->
            return@let ArrayList<BarcodeLists>().apply {
                // Group the barcodes by unitId
                barcodeListsTemp.groupBy { it.unitId }.forEach { entry ->
                    add(BarcodeLists(unitId = entry.key).apply {
                        barcodes = ArrayList<Barcode>()
                    }.apply {
                        entry.value.forEach {
                            barcodes?.add(Barcode(it.barcode, it.barcodeId))
                        }
                    })
                }
            }
        }
    }

    /**
     * Always returns a list, empty when customFields is null.
     */
    private fun  generateCustomFields(customFields: ArrayList<CustomField>?): List<CustomField> {
        val customFieldsTemp = customFields?.let { list ->
            ArrayList<CustomField>().apply {
                list.forEach {
                    // Entries come from copyDeep, and the clearing below is applied to those
                    // results rather than to the input list's items.
                    add(it.copyDeep())
                }
            }
        } ?: ArrayList<CustomField>()

        // Fields with fieldId 0 are dropped; a null fieldId is kept. fieldIndex and display are
        // set to null on each kept field.
        return customFieldsTemp.filter {
            it.fieldId == null || it.fieldId != 0L
        }.onEach {
            it.fieldIndex = null
            it.display = null
        }
    }

    /**
     * A null sku passes: its skuId comparison is false and its properties count as empty. A skuId
     * of 0 is always rejected.
     */
    fun isCorrectSkuBean(it: SkuBean?): Boolean {
        if (it?.skuId == 0L) {
            return false
        }
        // A sku with no properties is accepted.
        if (it?.skuProperties.isNullOrEmpty()) {
            return true
        }
        //第一个属性的attrId和optionId都等于0时，也需要添加
        if (it?.skuProperties?.first()?.attrId == 0L && it?.skuProperties?.first()?.optionId == 0L) {
            return true
        }
        // Otherwise at least one property must have both attrId and optionId non-zero. Example:
        // properties (attr 0, option 3), (attr 4, option 0) are rejected, while (0,3), (2,5) is
        // accepted.
        return it?.skuProperties!!.filterNot { property ->
            property.optionId == 0L || property.attrId == 0L
        }.isNotEmpty()
    }

}
