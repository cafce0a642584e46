/*
 * An abstract LinearLayout base that holds a product's units, its price lists and the configured
 * price types, and leaves all drawing to subclasses through refreshUnitViews. The companion keeps
 * one unit list shared by every instance, and reading it adds a default unit whenever it is empty.
 * initUnitTabLayout is the entry point: it removes views, wipes state (the shared list included),
 * copies in whatever arguments are non-null, sets the callbacks, then calls refreshUnitViews so
 * the subclass sees populated fields. buildPriceTypeList merges configured price types with those
 * the price lists use, flagging each bean's isInGoodsBean. clearZeroPrices nulls, in place, every
 * price of a type whose prices are all zero.
 */
package com.kotlin.goodscenter.weiget.unit

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.data.protocol.goods.edit.PriceLists
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.utils.parseDoubleOrZero
import java.io.Serializable
import java.util.TreeSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 基础单位标签布局类，用于管理商品单位和价格类型的显示布局
 */
abstract class BaseUnitTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * 单位类型常量
     */
    companion object {
        // 基础单位相关常量
        private const val unitTypeOne = 1
        private const val unitTypeTwo = 2
        private const val unitTypeThree = 3
        private const val unitTypeFour = 4
        private const val unitTypeFive = 5
        private const val unitTypeSix = 6

        /**
         * 单位在 JSON 路径中的位置，依次对应下标0-2的单位
         */
        const val pathUnitZero = "$.units[0]"
        /**
         * Same format that addUnitBean builds inline from a unit index, so index 1 produces
         * exactly this string.
         */
        const val pathUnitOne = "$.units[1]"
        const val pathUnitTwo = "$.units[2]"

        /**
         * 商品单位列表，使用 CopyOnWriteArrayList 保证线程安全
         */
        @Volatile
        private var sharedGoodsUnitList = CopyOnWriteArrayList<GoodsUnit>()

        /**
         * 获取单位类型常量
         */
        fun getUnitTypeFour(): Int = unitTypeFour
        fun getUnitTypeFive(): Int = unitTypeFive
        fun getUnitTypeThree(): Int = unitTypeThree
        fun getUnitTypeOne(): Int = unitTypeOne
        fun getUnitTypeTwo(): Int = unitTypeTwo
        fun getUnitTypeSix(): Int = unitTypeSix

        /**
         * 获取单位路径常量
         */
        fun getPathUnitZero(): String = pathUnitZero
        fun getPathUnitOne(): String = pathUnitOne
        fun getPathUnitTwo(): String = pathUnitTwo

        /**
         * 清空商品单位列表
         */
        fun clearGoodsUnitList() = goodsUnitList.clear()

        /**
         * 设置商品单位列表
         */
        fun setGoodsUnitList(list: CopyOnWriteArrayList<GoodsUnit>) {
            // Replaces the reference rather than copying, so the caller's list object becomes the
            // shared one; @Volatile makes the new reference visible to other threads.
            sharedGoodsUnitList = list
        }

        /**
         * 获取商品单位列表，如果为空则添加默认单位
         */
        val goodsUnitList: CopyOnWriteArrayList<GoodsUnit> get() {
            // This getter mutates: an empty list gains one default unit on every read. Because
            // clearGoodsUnitList goes through it, clearing an empty list first adds the default
            // and then removes it, leaving it empty.
            if (sharedGoodsUnitList.size == 0) {
                sharedGoodsUnitList.add(createDefaultGoodsUnit())
            }
            return sharedGoodsUnitList
        }

        /**
         * 获取第一个商品单位
         */
        fun getFirstGoodsUnit(): GoodsUnit {
            // Cannot hit an empty list here, because the getter seeds a default just before
            // first() runs.
            return goodsUnitList.first()
        }

        /**
         * 创建默认的商品单位对象
         */
        fun createDefaultGoodsUnit(): GoodsUnit {
            // 从AppPrefsUtils读取配置的默认单位名称
            var dInString = AppPrefsUtils.getString("defaultUnitName")
            // A missing or empty preference falls back to the literal unit name.
            if (dInString == null || dInString.isEmpty()) {
                dInString = "个"
            }
            // Marked as default with no conversion number.
            return GoodsUnit(
                conversionNumber = null, isDefault = true, unitName = dInString
            )
        }

        /**
         * 构建价格类型列表，包含从价格列表中提取的价格类型和可选的配置价格类型
         *
         * @param resultList               价格列表结果
         * @param mConfigPriceTypeList     配置的价格类型列表
         * @param isAddExtCongigPriceType  是否添加额外的配置价格类型
         * @return 构建好的价格类型列表
         */
        fun buildPriceTypeList(
            resultList: List<PriceLists>,
            mConfigPriceTypeList: List<PriceTypeBean>,
            isAddExtCongigPriceType: Boolean = true
        ): ArrayList<PriceTypeBean> {
            // 初始化结果列表
            val resultPriceTypeList = ArrayList<PriceTypeBean>()
            // 从价格列表中提取已使用的价格类型
            val usedPriceTypes = getUsedPriceTypes(resultList, mConfigPriceTypeList)
            // 如果需要添加额外的配置价格类型
            if (isAddExtCongigPriceType) {
                // 从配置的价格类型列表中找出在resultList中不存在的价格类型
                val unusedPriceTypes = collectUnusedPriceTypes(usedPriceTypes, mConfigPriceTypeList)
                // 将这些未使用的价格类型添加到结果列表中
                if (unusedPriceTypes.isNotEmpty()) {
                    // Unused types are added first, but the sort below makes this order
                    // irrelevant.
                    resultPriceTypeList.addAll(unusedPriceTypes)
                }
            }
            // 将价格列表中找到的价格类型添加到结果列表中
            resultPriceTypeList.addAll(usedPriceTypes)
            // Ascending by id. Example: config ids [1,2,3] and prices only using 2 give unused
            // [1,3] flagged false, used [2] flagged true, result [1,2,3]; with
            // isAddExtCongigPriceType false the result is just [2].
            resultPriceTypeList.sortBy { it.priceTypeId }
            // The returned beans are the same objects as in mConfigPriceTypeList, so their
            // isInGoodsBean flags are changed in the caller's config list too.
            return resultPriceTypeList
        }

        /**
         * 从配置的价格类型列表中筛选出未被使用的价格类型。
         *
         * 该方法通过比较 `priceTypeInPriceLists` 和 `mConfigPriceTypeList`，
         * 找出 `mConfigPriceTypeList` 中那些在 `priceTypeInPriceLists` 中不存在的价格类型，
         * 并将这些未使用的价格类型的 `inGoodsBean` 属性设为 `false`。
         *
         * @param priceTypeInPriceLists 一个可能为空的 `ArrayList<PriceTypeBean>` 对象，表示已使用的价格类型列表。
         * @param mConfigPriceTypeList 一个包含 `PriceTypeBean` 对象的列表，表示配置的价格类型列表。
         * @return 一个 `ArrayList<PriceTypeBean>`，包含 `mConfigPriceTypeList` 中未在 `priceTypeInPriceLists` 中找到的价格类型对象。
         */
        private fun collectUnusedPriceTypes(
            priceTypeInPriceLists: ArrayList<PriceTypeBean>?,
            mConfigPriceTypeList: List<PriceTypeBean>?
        ): ArrayList<PriceTypeBean> {
            val unusedPriceTypes = ArrayList<PriceTypeBean>()
            // A null config list yields an empty result.
            mConfigPriceTypeList?.forEach { configPriceType ->
                val found = priceTypeInPriceLists?.find { it.priceTypeId == configPriceType.priceTypeId }
                // With a null used list, find never runs, so every configured type counts as
                // unused.
                if (found == null) {
                    // Flag is set on the config object itself, not a copy.
                    configPriceType.isInGoodsBean = false
                    unusedPriceTypes.add(configPriceType)
                }
            }
            return unusedPriceTypes
        }

        /**
         * Returns the configured price types that at least one Price references, in ascending id
         * order, with isInGoodsBean set to true on each.
         */
        fun getUsedPriceTypes(
            resultList: List<PriceLists>,
            mConfigPriceTypeList: List<PriceTypeBean>
        ): ArrayList<PriceTypeBean> {
            // Flattens prices from all lists so one id used by several units is seen together;
            // null lists and null price arrays are skipped.
            val pricesList = ArrayList<Price>()
            val usedPriceTypes = ArrayList<PriceTypeBean>()
            // 使用Set来去重，避免重复添加已存在的价格类型
            val existingPriceTypeIds = TreeSet<Long>() // 自然排序
            // 合并所有价格列表中的价格
            resultList.forEach { priceListItem ->
                // 跳过为空的价格列表及价格
                priceListItem?.prices?.let { prices ->
                    pricesList.addAll(prices)
                }
            }
            // Nested scan over prices times config types; only ids that exist in the config are
            // kept.
            pricesList.forEach { price ->
                mConfigPriceTypeList.forEach { priceType ->
                    if (price.priceTypeId == priceType.priceTypeId) {
                        // The TreeSet drops repeats, so an id used by three units is recorded
                        // once.
                        existingPriceTypeIds.add(price.priceTypeId!!)
                    }
                }
            }
            // TreeSet iteration is ascending, which fixes the output order.
            existingPriceTypeIds.forEach { priceTypeId ->
                mConfigPriceTypeList.forEach { priceType ->
                    if (priceTypeId == priceType.priceTypeId) {
                        priceType.isInGoodsBean = true
                        // Every config bean with this id is added, so duplicated ids in the config
                        // would appear more than once.
                        usedPriceTypes.add(priceType)
                    }
                }
            }
            return usedPriceTypes
        }
    }

    // 数据成员变量
    var goodsBean: GoodsEditBean? = null
    /**
     * Replaced only when initUnitTabLayout receives a non-null dataList; resetData does not clear
     * it, so the previous list otherwise stays.
     */
    var mConfigPriceTypeList: ArrayList<PriceTypeBean> = ArrayList()
    var mSecurityKeyboard: SecurityKeyboard? = null
    var mResultPriceTypeList = ArrayList<PriceTypeBean>()
    /**
     * Also survives resetData, and keeps its old value when multi is passed as null.
     */
    var mMulti = false
    /**
     * Holds the goodsBean's PriceLists references, so Price objects are shared with goodsBean.
     */
    var mPriceLists = ArrayList<PriceLists>()


    /**
     * 单位点击监听器，默认不执行任何操作
     */
    var mOnUnitLogClick: (() -> Unit) = {}

    /**
     * 布局加载完成监听器，默认不执行任何操作
     */
    var mOnLoadCompleteListener: (() -> Unit) = {}

    // 集合类型

    /**
     * 结果商品单位列表，使用线程安全集合
     */
    @Volatile
    var mResultGoodsUnitList: CopyOnWriteArrayList<GoodsUnit> = CopyOnWriteArrayList()

    /**
     * 刷新单位布局视图的抽象方法
     */
    abstract fun refreshUnitViews()

    /**
     * 初始化单位标签布局
     * @param dataList 价格类型列表
     * @param multi 是否多单位
     * @param goodsBean 商品信息
     * @param securityKeyboard 安全键盘
     * @param mOnUnitLogClick 单位点击监听器
     * @param logGoodsUnitList 日志中的商品单位列表
     * @param onLoadCompleteListener 加载完成监听器
     */
    fun initUnitTabLayout(
        dataList: ArrayList<PriceTypeBean>? = null,
        multi: Boolean? = null,
        goodsBean: GoodsEditBean? = null,
        securityKeyboard: SecurityKeyboard? = null,
        mOnUnitLogClick: () -> Unit = {},
        logGoodsUnitList: List<GoodsUnit>? = null,
        firstShowPrice: String? = null,
        onLoadCompleteListener: (() -> Unit) = {},
    ) {
        // 清空所有子视图
        removeAllViews()
        // 重置数据
        resetData()
        // 初始化基本属性
        multi?.let { mMulti = it }
        // Null arguments leave the previous value in place for this field and the keyboard below.
        dataList?.let { mConfigPriceTypeList = it }
        securityKeyboard?.let { mSecurityKeyboard = it }
        // resetData just set goodsBean to null, so passing null leaves it null.
        goodsBean?.let { goodsBean ->
            this.goodsBean = goodsBean
        }
        // 初始化商品单位列表
        logGoodsUnitList?.let {
            // Copied into a fresh list so later edits do not change the caller's list structure.
            mResultGoodsUnitList = CopyOnWriteArrayList<GoodsUnit>().apply {
                addAll(it)
            }
        }
        // 初始化商品单位列表
        goodsBean?.units?.let {
            // Runs after the log units, so goodsBean units, when present, replace them.
            mResultGoodsUnitList = CopyOnWriteArrayList<GoodsUnit>().apply {
                addAll(it)
            }
        }
        // 初始化价格列表
        goodsBean?.priceLists?.let {
            mPriceLists.clear()
            mPriceLists.addAll(it)
        }
        // 初始化回调函数
        this.mOnUnitLogClick = mOnUnitLogClick
        // Both callbacks are set before refreshUnitViews so they are already in place while it
        // runs.
        this.mOnLoadCompleteListener = onLoadCompleteListener
        // 初始化UI界面
        refreshUnitViews()
    }

    /**
     * 重置所有数据到初始状态
     */
    protected fun resetData() {
        // 清空共享的商品单位列表
        clearGoodsUnitList()
        // The shared companion list is cleared too, which every other instance also sees.
        mResultGoodsUnitList.clear()
        mPriceLists.clear()
        // 清空结果集合
        mResultPriceTypeList.clear()
        // 重置商品data引用为null
        goodsBean = null
        // 重置监听器为默认空实现
        mOnUnitLogClick = {}
    }

    /**
     * 宽度填满父布局、高度自适应的布局参数
     */
    protected fun matchWrapLayoutParams(): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * 按指定宽高创建布局参数
     */
    protected fun createLayoutParams(w: Int, h: Int): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(w, h)
    }

    /**
     * 数据类，用于存储单位相关数据
     */
    data class UnitBean(
        var type: Int? = null,
        var id: Long? = null,
        private var value: String? = null,
        var bindPrice: Price? = null,
        var goodsUnit: GoodsUnit? = null,
    ) : Serializable {
        /**
         * Keeps the bean's value and the bound Price in step; with no bound Price only the local
         * value changes.
         */
        fun updatePriceValue(value: String?) {
            this.value = value
            this.bindPrice?.apply {
                price = value // 使用相同的值
            }
        }

        /**
         * Read-only access to the private value, so changes must go through updatePriceValue.
         */
        val valueString: String? get() = value
    }


    /**
     * 添加单位数据到列表中
     *
     * @param mUnitBeanList 单位数据列表
     * @param priceBean     价格类型
     * @param unitIndex     单位索引
     */
    protected fun addUnitBean(mUnitBeanList: ArrayList<UnitBean>, priceBean: PriceTypeBean, unitIndex: Int) {
        // 类型定为单位类型 4，值设定为 "0"
        mUnitBeanList.add(
            UnitBean(
                unitTypeFour, -1, "0", Price("0", priceBean.priceTypeId, "$.units[$unitIndex]", unitIndex = unitIndex.toLong())
            )
        )
    }

    /**
     * 根据单位索引查找对应的价格信息
     *
     * @param unitIndex 单位索引
     * @param resultList 价格列表
     * @return 找到的价格信息，如果没找到则返回null
     */
    protected fun findPriceByUnitIndex(unitIndex: Int, resultList: ArrayList<Price>?): Price? {
        // Linear scan returning the first Price whose unitIndex matches; unitIndex is Long, hence
        // the conversion.
        resultList?.forEach { value ->
            if (unitIndex.toLong() == value.unitIndex) {
                return value
            }
        }
        // Reached when resultList is null or no entry matches.
        return null
    }

    /**
     * 根据价格类型筛选价格列表
     *
     * @param priceBean 价格类型
     * @param mPriceList 完整的价格列表
     * @return 筛选后的价格列表
     */
    protected fun filterPricesByType(priceBean: PriceTypeBean, mPriceList: ArrayList<Price>): ArrayList<Price>? {
        // Never actually returns null despite the nullable type; no matches give an empty list.
        val resultList = ArrayList<Price>()
        val pricesToAdd = mPriceList.filter { it.priceTypeId == priceBean.priceTypeId }
        resultList.addAll(pricesToAdd)
        return resultList
    }

    /**
     * 清理价格列表中全部为0的价格
     *
     * 此方法用于处理价格列表中的数据，主要功能包括：
     * 1. 将多个PriceLists中的价格数据合并到一个统一的列表中
     * 2. 根据priceTypeId分组，若某组中的价格全部为0，则将该组的价格都置为null
     *
     * @param mPriceLists 价格列表容器，包含多个价格列表
     */
    fun clearZeroPrices(mPriceLists: ArrayList<PriceLists>) {
        // A PriceLists with null prices contributes nothing.
        val resultList = ArrayList<Price>()
        mPriceLists.forEach { priceItem ->
            resultList.addAll(priceItem.prices ?: ArrayList<Price>())
        }
        // 根据priceTypeId分组，如果分组中全部都是0则去掉所有0的数据
        val groupedByPriceTypeId = resultList.groupBy { it.priceTypeId }
        // Groups span all price lists, so one price type is judged across every unit at once.
        groupedByPriceTypeId.forEach { (_, prices) ->
            val existValidPrice = prices.any { it.price == null || it.price?.parseDoubleOrZero() != 0.0 }
            // A group survives if any price is null or parses to non-zero. Example: ["0","0.00"]
            // both parse to 0.0, so both become null; ["0","5"] or ["0",null] is left untouched.
            // Changes are made on the shared Price objects.
            if (!existValidPrice) {
                // 清理无效数据（所有价格都是0的数据）
                prices.forEach { it.price = null }
            }
        }
    }
}
