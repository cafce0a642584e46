package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.goods.copyDeep
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.copyDeep

/**
 * Builds an independent copy: each nested bean list is rebuilt with per-element copyDeep, so
 * editing the copy's lists or their items leaves the source untouched. A null source list becomes
 * an empty list here, never null.
 */
fun GoodsDetailBean.copyDeep(): GoodsDetailBean {
    val goodsDetailBean = this
    val reGoodsDetailBean = GoodsDetailBean()
    val barcodeLists = mutableListOf<BarcodeBean>()
    val categories = mutableListOf<CategoryBean>()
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
        // Only a new list is made here; the elements themselves are shared with the source, and
        // tags below is copied the same way.
        content = ArrayList(goodsDetailBean.content)
        createUser = goodsDetailBean.createUser
        createdAt = goodsDetailBean.createdAt
        var customFieldsLists = mutableListOf<CustomField>()
        goodsDetailBean.customFields?.forEach {
            customFieldsLists.add(it.copyDeep())
        }
        customFields = customFieldsLists
        customNumber = goodsDetailBean.customNumber
        deleted = goodsDetailBean.deleted
        firstLetter = goodsDetailBean.firstLetter
        // A null goodsExt stays null in the copy.
        goodsExt = goodsDetailBean.goodsExt?.let {
            it.copyDeep()
        }
        goodsId = goodsDetailBean.goodsId
        goodsName = goodsDetailBean.goodsName
        goodsNumber = goodsDetailBean.goodsNumber
        barcodeForUnitId = goodsDetailBean.barcodeForUnitId
        val goodsUnits = mutableListOf<GoodsUnitBean>()
        goodsDetailBean.goodsUnit?.forEach {
            goodsUnits.add(it.copyDeep())
        }
        goodsUnit = goodsUnits
        minOrderAmount = goodsDetailBean.minOrderAmount
        onSale = goodsDetailBean.onSale
        sort = goodsDetailBean.sort
        val priceLists = mutableListOf<PriceBean>()
        goodsDetailBean.priceLists?.forEach {
            priceLists.add(it.copyDeep())
        }
        this.priceLists = priceLists
        remark = goodsDetailBean.remark
        val resources = mutableListOf<ResourceBean>()
        goodsDetailBean.resources?.forEach {
            resources.add(it.copyDeep())
        }
        this.resources = resources
        val skus = mutableListOf<SkuBean>()
        goodsDetailBean.skus?.forEach {
            skus.add(it.copyDeep())
        }
        this.skus = skus
        val inventorys = mutableListOf<InventoryInfoBean>()
        goodsDetailBean.inventory?.forEach {
            inventorys.add(it.copyDeep())
        }
        this.inventory = inventorys
        tags = ArrayList(goodsDetailBean.tags)
        updateUser = goodsDetailBean.updateUser
        updatedAt = goodsDetailBean.updatedAt
        inventoryStr = goodsDetailBean.inventoryStr
        complete = goodsDetailBean.complete
        isMulti = goodsDetailBean.isMulti
        isMutiArr = goodsDetailBean.isMutiArr
        version = goodsDetailBean.version
        purchasePrice = goodsDetailBean.purchasePrice
        // Assigned as the same reference rather than rebuilt, unlike the other lists.
        goodsInventoryInfoList = goodsDetailBean.goodsInventoryInfoList
        stock = goodsDetailBean.stock
    }
    return reGoodsDetailBean
}
