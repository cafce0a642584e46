/*
 * Holds the editable form of a goods record as one serializable bean of nested lists and scalar
 * fields. resetTempData clears helper fields on prices, SKUs and custom fields in place. The
 * copyDeep extension builds a separate bean by calling copyDeep on the elements of its object
 * lists, so the copy's lists are new lists rather than shared ones.
 */
package com.kotlin.base.data.protocol.goods.edit

import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.goods.Tag
import com.kotlin.base.data.protocol.goods.copyDeep
import com.kotlin.base.data.protocol.goods.detail.InventoryInfo
import java.io.Serializable

data class GoodsEditBean(
    var barcodeLists: ArrayList<BarcodeLists>? = null,
    var priceLists: ArrayList<PriceLists>? = null,
    var attrs: ArrayList<Attr>? = null,
    var categories: ArrayList<Category>? = null,
    var resources: ArrayList<Resource>? = null,
    var units: List<GoodsUnit>? = null,
    var skus: ArrayList<Sku>? = null,
    var content: ArrayList<String>? = null,
    var customFields: List<CustomField>? = null,
    var customNumber: String? = null,
    var goodsId: Long? = null,
    var goodsName: String? = null,
    var minOrderAmount: String? = null,
    var order: String? = null,
    /**
     * 是否上架
     */
    var onSale: Boolean? = null,
    var purchasePrice: String? = null,
    /**
     * 备注
     */
    var remark: String? = null,
    var tags: ArrayList<Tag>? = null,
    var forceSave: Int? = null,
    var forewarnNum: Long? = null,
    var baseUnit: String? = null,
    var purchase_price: Double? = null,
    var resource: ArrayList<String>? = null,
    var goodsInventoryInfoList: MutableList<InventoryInfo>? = null,
    var cost: Cost? = null//成本价
) : Serializable {
    /**
     * Clears temporary helper fields and defaults onSale to true when unset.
     */
    fun resetTempData() {
        // Each price's unitIndex, unitRef and priceName are cleared; when priceLists or a prices
        // list is null, the safe calls simply skip it.
        priceLists?.forEach { priceLists ->
            priceLists.prices?.forEach { price ->
                price.unitIndex = null
                price.unitRef = null
                price.priceName = null
            }
        }
        // Per SKU, the inventory info bean, unit count and warehouse are nulled, and every
        // inventory value loses its goodsUnitRef; SKUs with no inventory or values are passed
        // over.
        skus?.forEach { sku ->
            sku.inventoryInfoBean = null
            sku.inventory?.values?.forEach { value ->
                value.goodsUnitRef = null
            }
            sku.unitNum = null
            sku.warehouse = null
        }
        customFields?.forEach { it.display = null }
        // Only a missing onSale becomes true; an explicit false is kept.
        if (onSale == null) onSale = true
    }
}

fun GoodsEditBean.copyDeep(): GoodsEditBean {
    val bean = GoodsEditBean()

    // Unlike content and resource, each object list here becomes a new list even when the source
    // list is null, so a null barcodeLists in the source yields an empty list in the copy.
    bean.barcodeLists = ArrayList()
    this.barcodeLists?.forEach {
        bean.barcodeLists?.add(it.copyDeep())
    }
    bean.priceLists = ArrayList()
    this.priceLists?.forEach {
        bean.priceLists?.add(it.copyDeep())
    }
    bean.attrs = ArrayList()
    this.attrs?.forEach {
        bean.attrs?.add(it.copyDeep())
    }
    bean.categories = ArrayList()
    this.categories?.forEach {
        bean.categories?.add(it.copyDeep())
    }

    bean.resources = ArrayList()
    this.resources?.forEach {
        bean.resources?.add(it.copyDeep())
    }

    // units is declared as a read-only List, so the copy is filled inside apply on a new ArrayList
    // before it is assigned.
    bean.units = ArrayList<GoodsUnit>().apply {
        this@copyDeep.units?.forEach { add(it.copyDeep()) }
    }

    bean.skus = ArrayList()
    this.skus?.forEach {
        bean.skus?.add(it.copyDeep())
    }


    /**
     * Content and resource stay null when null in the source; content is a new list holding the
     * same strings.
     */
    this.content?.let { bean.content = ArrayList(it) }

    bean.customFields = ArrayList<CustomField>().apply {
        this@copyDeep.customFields?.forEach { add(it.copyDeep()) }
    }

    // Scalars and strings are assigned directly, so the copy shares these values with the source.
    bean.customNumber = this.customNumber
    bean.goodsId = this.goodsId
    bean.goodsName = this.goodsName
    bean.minOrderAmount = this.minOrderAmount
    bean.order = this.order
    bean.onSale = this.onSale
    bean.purchasePrice = this.purchasePrice
    bean.remark = this.remark
    bean.tags = ArrayList()
    this.tags?.forEach {
        // Tags are rebuilt from tagId and tagName only, giving new Tag objects.
        bean.tags?.add(Tag(it.tagId, it.tagName))
    }
    bean.forewarnNum = this.forewarnNum
    bean.baseUnit = this.baseUnit
    bean.purchase_price = this.purchase_price
    this.resource?.let { bean.resource = ArrayList(it) }
    // cost is always non-null in the copy and carries only the source's remark; a null source cost
    // gives Cost(null).
    bean.cost = Cost(this.cost?.remark)
    return bean

}
