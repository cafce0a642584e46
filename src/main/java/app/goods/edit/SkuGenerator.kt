/*
 * Builds every SKU for the attributes chosen on the goods edit screen, using at most the first
 * three entries of selectAttrs. Each attribute's selected options become a list of Combine
 * entries, and lists left empty are dropped. The remaining lists are multiplied out into one Sku
 * per combination. Each new Sku is then given an empty inventory row for every unit in the shared
 * BaseUnitTabLayout.goodsUnitList, so that list must already hold the units before generateSkus is
 * called.
 */
package app.goods.edit

import com.kotlin.base.data.protocol.goods.edit.Combine
import com.kotlin.base.data.protocol.goods.edit.Inventory
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.Value
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout

/**
 * 组合生成工具类
 */
object SkuGenerator {
    /**
     * Creates one Combine per selected option, each carrying the owning attribute's attrId. A null
     * attribute or null selections gives an empty list.
     */
    private fun buildCombines(attrBean: AttrBean?): ArrayList<Combine> =
        ArrayList<Combine>().apply {
            attrBean?.selectOptions?.values?.forEach {
                add(Combine().apply {
                    attrId = attrBean.attrId
                    optionId = it.optionId
                    value = it.value
                })
            }
        }
    private fun splitAttrBeans(
        attrBeanInfo: AttrBeanInfo?,
        firstAttrBean: AttrBean?,
        secondAttrBean: AttrBean?,
        threeAttrBean: AttrBean?
    ): Triple<AttrBean?, AttrBean?, AttrBean?> {
        // Attributes are taken in the iteration order of selectAttrs, and anything past the third
        // is ignored. Missing slots fall back to the passed defaults, which buildCombineLists
        // always sets to null.
        val arrayList: ArrayList<AttrBean> = ArrayList()
        attrBeanInfo?.selectAttrs?.values?.forEach { arrayList.add(it) }
        return Triple(
            if (arrayList.size >= 1) arrayList[0] else firstAttrBean,
            if (arrayList.size >= 2) arrayList[1] else secondAttrBean,
            if (arrayList.size >= 3) arrayList[2] else threeAttrBean
        )
    }

    //拼接组合
    private fun buildSkus(resultList: List<ArrayList<Combine>>): ArrayList<Sku> {
        val skuList = ArrayList<Sku>()
        // Forms the Cartesian product of one to three lists, keeping attribute order inside each
        // Sku. For example, 2 colours and 3 sizes give 6 Skus of two Combines each. An empty list
        // of lists gives no Skus.
        val size = resultList.size
        if (size == 1) {
            resultList[0].forEach {
                val arrayList = ArrayList<Combine>()
                arrayList.add(it)
                skuList.add(Sku(arrayList))
            }
        } else if (size == 2) {
            resultList[0].forEach { firstCombine ->
                resultList[1].forEach { secondCombine ->
                    val arrayList = ArrayList<Combine>()
                    arrayList.add(firstCombine)
                    arrayList.add(secondCombine)
                    skuList.add(Sku(arrayList))
                }
            }
        } else if (size == 3) {
            resultList[0].forEach { firstCombine ->
                resultList[1].forEach { secondCombine ->
                    resultList[2].forEach { threeCombine ->
                        val arrayList = ArrayList<Combine>()
                        arrayList.add(firstCombine)
                        arrayList.add(secondCombine)
                        arrayList.add(threeCombine)
                        skuList.add(Sku(arrayList))
                    }
                }
            }
        }
        return skuList
    }

    //填充各个单位的库存及其他信息
    private fun fillInventory(skuList: ArrayList<Sku>?): ArrayList<Sku>? {
        // SKUs with null combines are skipped. Only SKUs without inventory values get a fresh
        // Inventory, so any inventory already filled in is left unchanged.
        skuList?.let {
            it.forEach { sku ->
                sku.combines ?: return@forEach
                if (sku.inventory?.values == null) {
                    if (sku.inventory?.values == null) {
                        sku.inventory = Inventory().apply {
                            values = ArrayList<Value>()
                        }
                        val unitSize = BaseUnitTabLayout.goodsUnitList.size
                        for (i in 0 until unitSize) {
                            sku.inventory?.values?.add(Value().apply {
                                // The dollar sign is escaped so this is a literal path into the
                                // units array; with two units this gives $.units[0] and
                                // $.units[1].
                                unitRef = "\$.units[$i]"
                                goodsUnitRef = BaseUnitTabLayout.goodsUnitList[i]
                            }
                            )
                        }
                    }
                }
            }
            return skuList
        }
        return skuList
    }


    //生成sku
    fun generateSkus(attrBeanInfo: AttrBeanInfo?): ArrayList<Sku>? {
        // Returns null only when the info or its selectAttrs is null. When nothing is selected,
        // the result is an empty list.
        attrBeanInfo ?: return null
        attrBeanInfo.selectAttrs ?: return null
        return fillInventory(buildSkus(buildCombineLists(attrBeanInfo)))
    }

    //生成组合列表
    fun buildCombineLists(attrBeanInfo: AttrBeanInfo?): List<ArrayList<Combine>> {
        val (firstAttrBean, secondAttrBean, threeAttrBean) =
            splitAttrBeans(attrBeanInfo, firstAttrBean = null, secondAttrBean = null, null)
        val firstCombineList = buildCombines(firstAttrBean)
        val secondCombineList = buildCombines(secondAttrBean)
        val threeCombList = buildCombines(threeAttrBean)
        val resultList = ArrayList<ArrayList<Combine>>()
        // Dropping empty lists keeps an attribute with no selected options from wiping out the
        // whole product, although it shifts the later lists forward.
        if (firstCombineList.isNotEmpty()) {
            resultList.add(firstCombineList)
        }
        if (secondCombineList.isNotEmpty()) {
            resultList.add(secondCombineList)
        }
        if (threeCombList.isNotEmpty()) {
            resultList.add(threeCombList)
        }
        return resultList
    }
}
