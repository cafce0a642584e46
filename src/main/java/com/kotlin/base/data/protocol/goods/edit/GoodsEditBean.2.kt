package com.kotlin.base.data.protocol.goods.edit

import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.goods.Tag
import com.kotlin.base.data.protocol.goods.copyDeep

data class GoodsEditBean @JvmOverloads constructor(
    var attrs: ArrayList<Attr>? = null,

    var barcodeLists: ArrayList<BarcodeLists>? = null,

    /**
     * 商品分组
     */
    var categories: ArrayList<Category>? = null,

    var content: ArrayList<Content?>? = null,

    var cost:  Cost? = null,

    var customFields: ArrayList<CustomField>? = null,

    var customNumber: Int? = null,

    var goodsId: String? = null,

    var goodsName: String? = null,

    var minOrderAmount: Double? = null,

    var order: Double? = null,

    var onSale: Int? = null,

    var priceLists: ArrayList<PriceLists>? = null,

    /**
     * 进货价
     */
    var purchasePrice: Double? = null,

    var remark: String? = null,

    /**
     * 标签
     */
    var tags: ArrayList<Tag>? = null,

    var forewarnNum: Int? = null,

    var baseUnit: String? = null,

    var purchase_price: Double? = null,

    var resource: ArrayList<String>? = null,

    var resources: ArrayList<Resource>? = null,

    var skus: ArrayList<Sku>? = null,

    /**
     * 计量单位
     */
    var units: ArrayList<GoodsUnit>? = null,
)
/**
 * Builds a new bean with fresh lists; list elements that have copyDeep are copied with it.
 */
fun GoodsEditBean.copyDeep(): GoodsEditBean {
    val bean = GoodsEditBean()

    /**
     * Null source lists become empty lists here, so a copy never has null barcodeLists,
     * priceLists, attrs, categories, resources, units, skus, customFields or tags.
     */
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

    bean.units = ArrayList()
    this.units?.forEach {
        bean.units?.add(it.copyDeep())
    }

    bean.skus = ArrayList()
    this.skus?.forEach {
        bean.skus?.add(it.copyDeep())
    }


    /**
     * Content and resource stay null when null in the source; content is a new list holding the
     * same Content objects.
     */
    this.content?.let { bean.content = ArrayList(it) }

    bean.customFields = ArrayList()
    this.customFields?.forEach {
        bean.customFields?.add(it.copyDeep())
    }

    bean.customNumber = this.customNumber
    bean.goodsId = this.goodsId
    bean.goodsName = this.goodsName
    bean.minOrderAmount = this.minOrderAmount
    bean.order = this.order
    bean.onSale = this.onSale
    bean.purchasePrice = this.purchasePrice
    bean.remark = this.remark
    /**
     * Tags are rebuilt from tagId and tagName alone.
     */
    bean.tags = ArrayList()
    this.tags?.forEach {
        bean.tags?.add(Tag(it.tagId, it.tagName))
    }
    bean.forewarnNum = this.forewarnNum
    bean.baseUnit = this.baseUnit
    bean.purchase_price = this.purchase_price
    this.resource?.let { bean.resource = ArrayList(it) }
    /**
     * The copy always gets a Cost, even when the source has none, and it carries only remark.
     */
    bean.cost = Cost(this.cost?.remark)
    return bean

}
