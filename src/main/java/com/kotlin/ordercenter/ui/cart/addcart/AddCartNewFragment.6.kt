package com.kotlin.ordercenter.ui.cart.addcart

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import addcart.nav.AddCartView
import app.pda.PdaScanListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.SkuProperty
import com.kotlin.base.data.protocol.goods.detail.copyDeep
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.ext.setViewVisible
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment

@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), AddCartView, PdaScanListener {

    private var orderSkuNumbers: MutableList<OrderSkuNumber> = ArrayList()

    companion object {
        val fragmentTag: String = AddCartNewFragment::class.java.simpleName
    }

    /**
     * Volatile makes a newly assigned bean visible across threads, but not changes made inside it.
     */
    @Volatile
    private var mGoodsBean: GoodsDetailBean? = null

    //单位数据,key为 small/middle/big_单位id
    private val unitMap: HashMap<String, GoodsUnitBean> = HashMap<String, GoodsUnitBean>()

    private var skuProperties: ArrayList<SkuProperty> = ArrayList()

    private var propertyMap: HashMap<String, ArrayList<SkuProperty>> = HashMap()

    //商品的规格数量
    private var itemCount: Int = 0

    private lateinit var unitText: TextView
    private lateinit var priceUnit2: TextView
    private lateinit var lineDivider: TextView


    private lateinit var single_add_layout: View
    private lateinit var option_layout1: LinearLayout
    private lateinit var option_layout2: LinearLayout
    private lateinit var multi_layout: LinearLayout
    private lateinit var singleGoodsAmount: TextView
    private lateinit var lastInfo: TextView

    private var selectedUnitId: Long? = null

    /**
     * 获取商品的单位组合描述
     */
    private fun buildUnitDescription(): String? {
        //只有一个单位的时候,直接获取该单位
        val sb = StringBuffer()

        // With a single unit no description is built; that unit is stored under the "small" prefix
        // and null is returned.
        if (mGoodsBean?.let { it.goodsUnit?.size } == 1) {
            selectedUnitId = mGoodsBean?.goodsUnit!![0].unitId
            unitMap["small_${selectedUnitId}"] = mGoodsBean?.goodsUnit!![0]

            return null
        }

        // Units are joined from last to first, e.g. units A, B, C with conversionNumber 1, 10, 60
        // give "1C=6B=60A". The last unit is "1C=", a middle unit gets next/own (60/10=6), and the
        // first gets the last unit's number with no trailing "=".
        mGoodsBean?.let { it.goodsUnit }
            ?.let { units ->
                //从最后一个单位开始向前拼接
                for (index in units.size - 1 downTo 0) {
                    val goodsUnitBean = units[index]
                    if (index + 1 == this.getGoodsDetail()?.goodsUnit?.size) {
                        sb.append("1").append(goodsUnitBean.unitName).append("=")
                    } else {
                        when (index) {
                            0 -> {
                                sb.append(
                                    this.getGoodsDetail()?.goodsUnit!![this.getGoodsDetail()?.goodsUnit!!.size - 1]
                                        .conversionNumber.doubleToPlainString()
                                ).append(goodsUnitBean.unitName)
                            }
                            else -> sb.append(
                                (this.getGoodsDetail()?.goodsUnit!![index + 1].conversionNumber!! / goodsUnitBean.conversionNumber!!).toString()
                                    .formatDecimal(AppSettings.pendingCount)
                                    .stringToPlainString()
                            ).append(goodsUnitBean.unitName).append("=")

                        }
                    }

                    if (goodsUnitBean.isDefault == BooleanStringType.TRUE.number) {
                        setOrderId(goodsUnitBean.unitId)
                    }

                    // Index 1 maps to "middle", 2 to "big"; index 0 and any index above 2 share
                    // the "small" prefix.
                    var ll = when (index) {
                        1 -> "middle"
                        2 -> "big"
                        else -> "small"
                    }
                    getUnitMap()["${ll}_${goodsUnitBean.unitId}"] = goodsUnitBean
                }
            }

        return sb.toString()
    }

    private fun findUnitKey(unitId: Long?): String? {
        unitMap.forEach {
            if (it.value.unitId == unitId) {
                // Returns the prefix before the first underscore, e.g. "middle", or null when no
                // unit matches.
                return it.key.split("_")[0]
            }
        }
        return null
    }

    private fun runWhenLoaded(block: () -> Unit) {
        // Otherwise the block is dropped, not queued.
        if (J2() && mGoodsBean != null) {
            block()
        }
    }

    private fun bindGoodsInCart(goodsDetail: GoodsDetailBean, result: GoodsInCartBean) {
        val skuIdList =
            goodsDetail.skus?.filter { it.isSkuOnSale == true }?.map { it.skuId }?.toMutableList()
                ?: mutableListOf()

        result.numbers?.let { numbers ->
            //购物车中有已不在售的规格时提示用户
            numbers.map { it.skuId }.firstOrNull { it !in skuIdList }?.let {
                g3("商品规格发生了变化,请重新提交")
            }
        }
        // Only on-sale skus are kept, and the total is recomputed from them; when numbers is null,
        // number becomes null too.
        result.numbers = result.numbers?.filter { it.skuId in skuIdList }
        result.number = result.numbers?.sumByDouble {
            parseDoubleOrZero(it.number.toString())
        }
        // Appends to the existing list, so entries from earlier calls stay.
        orderSkuNumbers.addAll(result.numbers?.filter { it.skuId in skuIdList } ?: ArrayList())

    }

    private fun findDefaultResourcePath(): String? {
        var path: String? = null
        // If several resources are marked default, the last one wins; null when none is.
        this.mGoodsBean?.resources?.forEach { goodsPathData ->
            if (goodsPathData.isDefault == BooleanStringType.TRUE.number) {
                path = goodsPathData.path
            }
        }
        return path
    }

    private fun handleGoodsChange(result: GoodsInCartBean): Boolean {
        // Returns false when no goods are loaded. The fields below are set on the copyDeep()
        // result, not on mGoodsBean.
        this.mGoodsBean?.let {
            val detailBean = it.copyDeep()
            detailBean?.run {
                itemId = result.itemId
                buyInfo?.unit = result.unit
                buyInfo?.price = result.price
                // When the cart's goods changed, binding waits for the dialog callback and true is
                // returned; otherwise binding runs at once and false is returned.
                if (!isCartInGoodsNoChange!!) {
                    showUnitChangeDialog { bindGoodsInCart(this, result) }
                    return !isCartInGoodsNoChange!!
                }
                bindGoodsInCart(this, result)
            }
        }
        return false
    }

    /**
     * 显示多规格布局并初始化规格选项
     */
    private fun initRecyclerView() {
        setViewVisible(this.single_add_layout, isVisible = false)
        setViewVisible(this.multi_layout, isVisible = true)
        when (this.itemCount) {
            1 -> {
                setViewVisible(this.option_layout1, isVisible = false)
                setViewVisible(this.option_layout2, isVisible = false)
            }

            2 -> {
                setViewVisible(this.option_layout2, isVisible = false)
                initSkuTags()
            }

            else -> {
                initSkuTags()
                val optionId = skuProperties[0].optionId
                bindSecondOption(optionId!!)
            }
        }

        // Picks the first selectable second-level option under the first first-level option. With
        // no properties, the lookup key is "0".
        var optionId: Long? = null
        var optionId1 = 0L
        if (skuProperties.isNotEmpty()) {
            optionId1 = skuProperties[0].optionId!!
        }
        val iterable = propertyMap[optionId1.toString()]
        if (iterable != null) {
            val property = iterable.firstOrNull { it.canSelect }
            optionId = property?.optionId
        }

        refreshSkuOptions(optionId1, optionId)
    }

    private fun buildOptionData() {
        val oddOptionMap: MutableMap<Long?, Int> = HashMap()
        mGoodsBean?.skus?.forEach {
            if (it.skuProperties?.size == 1) {
                addSkuToMap("0", it)
            } else if (it.skuProperties?.size == 2) {
                addSkuToMap(it.skuProperties!![0].optionId.toString(), it)
            } else if (it.skuProperties?.size == 3) {
                addSkuToMap("${it.skuProperties!![0].optionId}_${it.skuProperties!![1].optionId}", it)
            }

            it.skuProperties?.forEachIndexed { index, skuProperty ->
                if (it.isOptionOffLine) {
                    // Counts, per option, how many offline skus use it.
                    val count = oddOptionMap[skuProperty.optionId]?.plus(1) ?: 1
                    oddOptionMap[skuProperty.optionId!!] = count
                }

                setItemCount(index + 1)
                //如果属性的索引为0 则添加到skuProperties数组里
                if (index == 0 && it.skuProperties!!.size > 1) {
                    if (!getSkuProperties2().contains(skuProperty)) {
                        getSkuProperties2().add(skuProperty)
                    }
                }
                //如果属性的索引为1  则添加到skuPropertyMap集合里
                else if (index == 1) {
                    val key = it.skuProperties!![index - 1].optionId.toString()
                    if (getSkuPropertyMap()[key] == null) {
                        getSkuPropertyMap()[key] = arrayListOf(skuProperty)
                    } else {
                        val propertyList = getSkuPropertyMap()[key]
                        if (propertyList?.contains(skuProperty) == false) {
                            getSkuPropertyMap()[key]?.add(skuProperty)
                        }
                    }
                }
            }
        }


        if (skuProperties.size != 0) {
            val needRemoveOptionMap: MutableMap<Long?, Int> = LinkedHashMap()
            // An option is dropped when its offline count equals the sku count divided by the
            // first-level option count (integer division): with 6 skus and 3 first-level options,
            // an option offline in 2 skus is removed.
            for ((key, value) in oddOptionMap) {
                if (value == (getGoodsDetail()?.skus?.size
                        ?: 0) / getSkuProperties2().size
                ) {
                    needRemoveOptionMap[key] = value
                }
            }
            // Removal runs after the check loop so the divisor stays the same for every option
            // being checked.
            for ((key) in needRemoveOptionMap) {
                val propertyList = getSkuProperties2().filter {
                    it.optionId != null && it.optionId == key
                }
                getSkuProperties2().removeAll(propertyList)
            }
        }
        // Preselection runs after removal, so a removed option is never the one preselected.
        if (skuProperties.size > 0) skuProperties[0].select = true
    }

}
