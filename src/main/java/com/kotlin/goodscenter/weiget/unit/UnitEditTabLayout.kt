/*
 * Renders a goods unit and price editor as a RecyclerView grid stored row by row in mUnitBeanList.
 * Row 0 holds a label cell, then one header cell per unit, and each following row holds a
 * price-type label, then one price cell per unit, so a cell's flat index is column + row *
 * columnsCount. refreshUnitViews cancels pending build jobs and takes either the edit path
 * (existing units and price lists) or the add path (enabled price types with empty prices), and
 * each path builds the cells, then the min and middle unit index maps, then the views. Adding or
 * deleting a unit through GoodsUnitDialog rewrites mUnitBeanList and mResultGoodsUnitList
 * together, and resStartUpdateUnitTabView then rebuilds the grid. Typing a price updates its bound
 * Price and, through the index maps, recomputes the other units' prices in that row by conversion
 * ratio, and getGoodsUnitPriceLists reads the price cells back into per-unit PriceLists.
 */
package com.kotlin.goodscenter.weiget.unit

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.data.bus.GlobalEventType
import com.kotlin.base.data.bus.GlobalTipEvent
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.data.protocol.goods.edit.PriceLists
import com.kotlin.base.ext.divideStrings
import com.kotlin.base.ext.multiplyStrings
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.setDecimalInput
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.getCoroutineScope
import com.kotlin.base.ext.doubleToCleanString
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.manager.PriceTypeManager
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.DefaultTextWatcher
import com.kotlin.base.widgets.ItemDecorationPowerful
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.ext.formatDecimal
import com.kotlin.business.utils.formatPrice
import com.kotlin.business.utils.setAutoLimit
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout.UnitBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.HashMap
import com.kotlin.base.utils.StringValidator

/**
 * Holds the grid state (cells, unit list, index maps), and the nested adapter reads and writes it
 * through unitTabLayout. mUnitBeanList and mResultGoodsUnitList must change in step, because grid
 * column c of a row is the unit mResultGoodsUnitList[c - 1].
 */
open class UnitEditTabLayout : BaseUnitTabLayout {
    companion object {
        const val TAG = "UnitEditTabLayout"
    }

    /**
     * Jobs started by refreshUnitViews on the edit path, kept so that the next refresh can cancel
     * a build still in progress before it clears the views.
     */
    var showEditTabLayoutViewList: MutableList<Job>? = ArrayList()
    /**
     * Jobs started on the add path, cancelled the same way on the next refresh.
     */
    var showAddTabLayoutViewList: MutableList<Job>? = ArrayList()
    // 最小单位价格所在列 -> 需要按换算比例同步的其他单位价格列
    @Volatile
    var currentMinUnitMap: HashMap<Int, ArrayList<Int>>? = null
    // 中间单位价格所在列 -> 需要按换算比例同步的最大单位价格列
    @Volatile
    var currentMiddleUnitMap: HashMap<Int, ArrayList<Int>>? = null


    /**
     * Opens GoodsUnitDialog on the bean's goodsUnit. Save stores the edited unit on the bean
     * before running onConfirmMethod, and delete runs onDeleteMethod. Both run in the context's
     * coroutine scope and dismiss the dialog only after the callback returns, so a callback that
     * rebuilds the grid finishes first. Cancel only dismisses.
     */
    fun showUnitDialog(unitBean: UnitBean?, curentPostion: Int? = -1, onConfirmMethod: suspend (unitBean: UnitBean?) -> Unit = {},
                       onDeleteMethod: suspend (unitBean: UnitBean?) -> Unit = {}) {
        GoodsUnitDialog.createDialog(context, unitBean?.goodsUnit, object : GoodsUnitDialog.UnitDialogCallBack {
            override fun onDelete(dailog: GoodsUnitDialog) {
                context?.getCoroutineScope()?.launch {
                    onDeleteMethod(unitBean)
                    dailog.dismiss()
                }
            }

            override fun onSave(dailog: GoodsUnitDialog, goodsUnit: GoodsUnit?) {
                context?.getCoroutineScope()?.launch {
                    unitBean?.goodsUnit = goodsUnit
                    onConfirmMethod(unitBean)
                    dailog.dismiss()
                }
            }

            override fun onCancel(dailog: GoodsUnitDialog) {
                dailog.dismiss()
            }
        }).show()
    }

    /**
     * Called once for each cell dropped when a unit column is deleted (its header cell and its
     * price cells), together with the deleted column index.
     */
    var onDeleteUnitListener: OnDeleteUnitListener? = null


    /**
     * Normalises the price text before copying it: blank text becomes "0", other text goes through
     * formatPrice, and the result is written back to priceBean itself as well as to the new Price
     * added to the list. A null text leaves priceBean.price unchanged. priceBean must be non-null,
     * and the list's unitRef is overwritten with priceKey on every call.
     */
    private fun addPriceToLists(lists: PriceLists?, priceBean: Price?, it: String?, priceKey: String?) {
        lists?.unitRef = priceKey
        if (it != null) {
            if (!it.isBlank() && !TextUtils.isEmpty(it)) {
                priceBean?.price = it.formatPrice()
            } else {
                priceBean?.price = "0"
            }
        }
        val priceBeans = lists?.prices
        priceBeans?.add(Price(priceBean!!.price, priceBean.priceTypeId))
    }

    interface OnDeleteUnitListener {
        fun onUnitDeleted(columnIndex: Int, unitBean: UnitBean)
    }


    /**
     * Reports the number of units once mResultGoodsUnitList has entries, and before that falls
     * back to the stored value, which starts at 1. It sets the grid span count and the three-unit
     * cap in addUnitAddItemView.
     */
    @Volatile
    var unitCount: Int = 1
        get() {
            if (mResultGoodsUnitList.size > 0) {
                return mResultGoodsUnitList.size
            } else {
                return field
            }
        }

    /**
     * Called after each edit of the in-place unit-name cell (type three), once the new name has
     * been written to its GoodsUnit.
     */
    var onMinUnitNameChangeListener: OnMinUnitNameChangeListener? = null

    interface OnMinUnitNameChangeListener {
        fun onMinUnitNameChanged()
    }


    /**
     * Grid width is one label column plus one column per unit, so a column c > 0 maps to
     * mResultGoodsUnitList[c - 1]. Example: 3 units give 4 columns.
     */
    private val columnsCount: Int
        get() = mResultGoodsUnitList.size + 1

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    /**
     * Flat, row-major list of every grid cell, shared with the adapter. Each build, add or delete
     * replaces it entirely, and a new adapter or a notify must follow.
     */
    @Volatile
    var mUnitBeanList: ArrayList<UnitBean> = ArrayList()

    /**
     * Adapter of the grid currently shown; it is replaced whenever createUnitRecyclerView inflates
     * a new grid.
     */
    var mListAdapter: MultEditAdapter? = null

    /**
     * True when pos lies in the given column, either in the header row or in any price row.
     * Example: with 4 columns and 2 price types, column 2 matches positions 2, 6 and 10.
     */
    fun isInColumn(currentColumn: Int, pos: Int): Boolean {
        for (index in 0..mConfigPriceTypeList.size) {
            if (currentColumn + index * columnsCount == pos) {
                return true
            }
        }
        return false
    }

    /**
     * Returns (row, column) for a flat position by scanning every row, or null when pos is past
     * the last price row. Example: with 4 columns, pos 10 gives (2, 2).
     */
    fun getRowColumnPair(pos: Int): Pair<Int, Int>? {
        for (index in 0..mConfigPriceTypeList.size) {
            for (column in 0 until columnsCount) {
                if (column + index * columnsCount == pos) {
                    return Pair(index, column)
                }
            }
        }
        return null
    }

    fun getCurrentColumnIndex(currentColumn: Int = 1, currentLine: Int, columnCount: Int): Int {
        return currentColumn + (if (currentLine <= 1) 0 else currentLine - 1) * columnCount
    }

    fun updateMiddleUnitMap() {
        if (columnsCount <= 3) {
            currentMiddleUnitMap = null
            return
        }
        val middleUnitMap = HashMap<Int, ArrayList<Int>>()
        val unitbeanlist = ArrayList<GoodsUnit>()
        val test = HashMap<GoodsUnit, Int>()
        (1 until columnsCount).forEach { column ->
            val element = mResultGoodsUnitList[column - 1]
            unitbeanlist.add(element)
            test[element] = column
        }
        // 按换算比例从小到大排序
        unitbeanlist.sortBy { it.conversionNumber }
        // Indexes 1 and 2 exist here because the early return leaves at least three units.
        val middleUintIndex = test[unitbeanlist[1]] ?: -1
        val minUnitIndex = test[unitbeanlist[2]] ?: -1
        (1..mConfigPriceTypeList.size + 1).forEach { line ->
            val currentCloumnIndex = getCurrentColumnIndex(middleUintIndex, line, columnsCount)
            val minCloumnIndexList = ArrayList<Int>()

            minCloumnIndexList.add(getCurrentColumnIndex(minUnitIndex, line, columnsCount))
            middleUnitMap[currentCloumnIndex] = minCloumnIndexList
        }
        currentMiddleUnitMap = middleUnitMap
    }

    fun updateMinUnitMap() {
        if (columnsCount <= 2) {
            currentMinUnitMap = null
        }
        val minUnitMap = HashMap<Int, ArrayList<Int>>()
        var minUintIndex = -1
        var minCv = 1.0
        (1 until columnsCount).forEach { column ->
            val clumonIndex = column - 1
            val element = mResultGoodsUnitList[clumonIndex]
            if ((element.conversionNumber ?: 1.0) <= minCv) {
                minCv = element.conversionNumber ?: 1.0
                minUintIndex = column
            }
        }
        (1..mConfigPriceTypeList.size + 1).forEach { line ->
            val minCloumnIndexList = ArrayList<Int>()
            val currentCloumnIndex = getCurrentColumnIndex(minUintIndex, line, columnsCount)
            (1 until columnsCount).forEach { column ->
                if (column == minUintIndex) {
                    return@forEach
                }
                val tagetCloumnIndex = getCurrentColumnIndex(column, line, columnsCount)
                minCloumnIndexList.add(tagetCloumnIndex)
            }
            minUnitMap[currentCloumnIndex] = minCloumnIndexList
        }
        currentMinUnitMap = minUnitMap
    }

    /**
     * Does nothing until the price-type configuration is present. Pending build jobs are cancelled
     * before removeAllViews, so an older job cannot add its grid after the new one. The edit path
     * runs when goodsBean carries units, and otherwise the add path runs.
     */
    override fun refreshUnitViews() {
        if (mConfigPriceTypeList == null) return
        // When units already exist, goodsUnitList is refilled from them without the first entry
        // and is then assigned to mResultGoodsUnitList.
        if (mResultGoodsUnitList.size > 0) {
            goodsUnitList.clear()
            goodsUnitList.addAll(mResultGoodsUnitList)
            goodsUnitList.removeAt(0)
        }
        mResultGoodsUnitList = goodsUnitList
        showEditTabLayoutViewList?.forEach {
            it?.cancel()
        }
        showAddTabLayoutViewList?.forEach {
            it?.cancel()
        }

        removeAllViews()

        if (goodsBean != null && goodsBean?.units != null) {
            showEditTabLayoutViewList?.add(showEditTabLayoutView())
            return
        }
        showAddTabLayoutViewList?.add(showAddTabLayoutView())
    }

    /**
     * Builds the cells from the existing price lists, together with both index maps, inside an
     * async block. A second coroutine waits for that result before adding the bar and the grid, so
     * the views are touched only once the cells and maps are ready.
     */
    private fun showEditTabLayoutView(): Job {
        val resultDeffered = context.getCoroutineScope().async {
            val rowPriceList = getRowPriceList()
            updateMinUnitMap()
            updateMiddleUnitMap()
            rowPriceList
        }
        return context.getCoroutineScope().launch {
            val unitBeanList = resultDeffered.await()
            addUnitAddItemView()
            addView(createUnitRecyclerView(unitBeanList), matchWrapLayoutParams())
        }
    }

    /**
     * Returns the bean's position in mUnitBeanList by equality, or null. For a unit header cell
     * this equals its grid column, because the cell sits in row 0.
     */
    private fun indexOfUnitBean(unitBean: UnitBean?): Int? {
        mUnitBeanList.forEachIndexed { customerIndex, userBean ->
            if (unitBean == userBean) return customerIndex
        }
        return null
    }

    /**
     * Ignored when one unit or none is left, or when the bean is not in the grid. The column is
     * removed on Dispatchers.IO and the grid is rebuilt on Dispatchers.Main, each context joined
     * with a fresh SupervisorJob.
     */
    private suspend fun onDeleteUnitRow(unitBean: UnitBean?) {
        if (mResultGoodsUnitList.size <= 1) return
        val clumonIndex = indexOfUnitBean(unitBean) ?: return
        var list = ArrayList<UnitBean>()
        withContext(SupervisorJob().plus(Dispatchers.IO)) {
            list = removeUnitColumn(clumonIndex)
        }

        withContext(SupervisorJob().plus(Dispatchers.Main)) {
            resStartUpdateUnitTabView(list)
        }
    }

    /**
     * Copies every cell except those in column it, reports each dropped cell to
     * onDeleteUnitListener, and then removes the matching unit. Index 0 is always kept. Price
     * cells whose unitIndex now points past the last unit are moved to the last one, and their
     * unitRef is rewritten to match. Example: with 3 units, deleting column 2 turns the third
     * unit's prices from unitIndex 2 into unitIndex 1 with "$.units[1]", while unitIndex 0 stays
     * as it is.
     */
    internal fun removeUnitColumn(it: Int): ArrayList<UnitBean> {
        val list = ArrayList<UnitBean>()
        mUnitBeanList.forEachIndexed { index, unitBean ->
            if (index > 0 && isInColumn(it, index)) {
                onDeleteUnitListener?.onUnitDeleted(it, unitBean)
            } else {
                list.add(unitBean)
            }
        }
        mResultGoodsUnitList.removeAt(it - 1)
        list.filter {
            it.type == getUnitTypeFour()
        }.forEach {
            // A missing unit index counts as 0, which never moves.
            val idx = it.bindPrice?.unitIndex ?: 0L
            if (idx >= mResultGoodsUnitList.size) {
                it.bindPrice?.unitIndex = mResultGoodsUnitList.size - 1L
                it.bindPrice?.unitRef = "\$.units[${mResultGoodsUnitList.size - 1}]"
            }
        }
        // The new list replaces mUnitBeanList only after the unit list has shrunk, so columnsCount
        // and the cells agree again.
        mUnitBeanList = list
        return list
    }

    /**
     * Runs the same two-step build as the edit path, but first drops disabled price types and then
     * fills the price rows with empty prices for each unit.
     */
    private fun showAddTabLayoutView(): Job {
        val resutDeffered = context.getCoroutineScope().async {
            filterEnabledPriceTypes()
            val list = rebuildUnitBeanList()
            updateMinUnitMap()
            updateMiddleUnitMap()
            list
        }
        return context.getCoroutineScope().launch {
            val unitBeanList = resutDeffered.await()
            addUnitAddItemView()
            addView(createUnitRecyclerView(unitBeanList), matchWrapLayoutParams())
        }
    }

    /**
     * Rebuilds the bar and the grid from the given cells, fixes the default unit, recomputes both
     * maps and then notifies the new adapter. updateDefaultUnit runs before the maps because it
     * copies conversion numbers from the header cells into mResultGoodsUnitList, which the maps
     * sort by.
     */
    internal fun resStartUpdateUnitTabView(mNewUnitBeanList: ArrayList<UnitBean>, it: UnitBean? = null) {
        removeAllViews()
        addUnitAddItemView()
        addView(createUnitRecyclerView(mNewUnitBeanList), matchWrapLayoutParams())
        updateDefaultUnit(it)
        updateMinUnitMap()
        updateMiddleUnitMap()
        mListAdapter?.notifyDataSetChanged()
        updateKeyBoardView()
    }


    /**
     * When the given bean is default, every other unit header cell loses the flag. Otherwise, if
     * no header cell is default, the first unit (index 1) becomes the default; for example, after
     * the default unit is deleted, index 1 takes over. isDefault must be non-null on the given
     * bean and on the header cells.
     */
    private fun updateDefaultUnit(it: UnitBean? = null) {
        if (it != null && it.goodsUnit?.isDefault!!) {
            mUnitBeanList.filter { bean -> (bean.type == getUnitTypeTwo() || bean.type == getUnitTypeThree()) && bean != it }.forEach { bean ->
                bean?.goodsUnit?.isDefault = false
            }
        } else {
            val defaultUnitBean = mUnitBeanList.filter { bean ->
                when (bean.type) {
                    getUnitTypeTwo(), getUnitTypeThree() -> {
                        bean.goodsUnit?.isDefault!!
                    }
                    else -> {
                        false
                    }
                }
            }.takeIf { list -> list.isNotEmpty() }?.get(0)

            if (defaultUnitBean == null && mUnitBeanList.size > 1) {
                mUnitBeanList.forEach { bean ->
                    bean.goodsUnit?.isDefault = false
                }
                mUnitBeanList[1].goodsUnit?.isDefault = true
            }
        }
        // Each unit then takes its name, conversion number, default flag and id from the header
        // cells whose text equals its name, so a unit whose name matches no cell's text is left
        // unchanged.
        val tabGoodsUnitBeanList = getTabGoodsUnitBeanList()
        mResultGoodsUnitList?.forEach { unit ->
            val unitTemp = tabGoodsUnitBeanList.filter { unit.unitName == it.valueString }
            unitTemp.forEach {
                unit.unitName = it.goodsUnit?.unitName
                unit.conversionNumber = it.goodsUnit?.conversionNumber
                unit.isDefault = it.goodsUnit?.isDefault
                unit.unitId = it.goodsUnit?.unitId
            }
        }
    }

    /**
     * Returns only the unit header cells: the type-two cells and the type-three cell of the first
     * unit.
     */
    fun getTabGoodsUnitBeanList() = mUnitBeanList.filter {
        (it.type == getUnitTypeTwo() || it.type == getUnitTypeThree())
    }


    /**
     * Inflates a fresh grid with unitCount + 1 spans, which equals columnsCount once units exist,
     * and replaces mListAdapter with a new adapter that holds dataList.
     */
    private fun createUnitRecyclerView(dataList: ArrayList<UnitBean>): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_unit_recyc_item, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = FullyGridLayoutManager(context, unitCount + 1, RecyclerView.VERTICAL, false)


        recyclerView.addItemDecoration(ItemDecorationPowerful(2, context.resources.getColor(R.color.theme_color_bg_up_pda_line), context.resources.getDimension(R.dimen.common_divider_width).toInt()))
        val adapter = MultEditAdapter(this)
        mListAdapter = adapter
        adapter.bindToRecyclerView(recyclerView)
        mListAdapter?.addData(dataList)
        return view
    }

    /**
     * Waits for the next layout pass and removes itself on the first call, so it runs once. It
     * then focuses the edit box of the cell at focusViewPosition, or only waits when no position
     * is given. After a rebuild or a bulk price change, focus returns to the edited cell once that
     * cell's view exists.
     */
    private fun updateKeyBoardView(focusViewPosition: Int? = null) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                focusViewPosition?.let { position ->
                    findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager?.findViewByPosition(position)
                            ?.findViewById<View>(R.id.ed_name)?.requestFocus()
                }
            }
        })
    }

    // 新增单位：在每一行末尾插入新单位列
    internal fun addUnitColumn(unitBean: UnitBean?): ArrayList<UnitBean> {
        // Walks the cells row by row and appends one cell at the end of each row. priceTypeId
        // comes from each row's label cell, and newPrice is the row's first-unit price times the
        // new unit's conversion number. Example: with 2 units (3 columns), a label at index 3,
        // price "5" at index 4 and a new conversion number of 10, a cell "50" with "$.units[2]" is
        // added after index 5. The header row instead gets the new unit bean itself, as a type-two
        // cell showing its unit name.
        val list = ArrayList<UnitBean>()
        var priceTypeId: Long? = null
        var newPrice: Double? = null
        mUnitBeanList.forEachIndexed { index, bean ->
            val next = index + 1
            list.add(bean)
            if (index > 0 && index % columnsCount == 0) {
                priceTypeId = bean.id
            }
            if (index > columnsCount && index % columnsCount == 1 && unitBean != null) {
                unitBean.goodsUnit?.conversionNumber?.let { conversionNumber ->
                    bean.bindPrice?.price?.let { price ->
                        val value = price.multiplyStrings(conversionNumber.toString()).toString().formatDecimal()
                        newPrice = value?.toDoubleOrZeroLegacy()
                    }
                }
            }
            if (next % columnsCount == 0) {
                if (next == columnsCount) {
                    unitBean?.updatePriceValue(unitBean.goodsUnit?.unitName)
                    unitBean?.type = getUnitTypeTwo()
                    list.add(unitBean!!)
                } else {
                    val price = newPrice
                    val priceText = if (price == null) "" else price.doubleToCleanString()
                    val bindPrice = Price(price?.doubleToPlainString(), priceTypeId, "\$.units[${mResultGoodsUnitList.size}]",
                            unitIndex = mResultGoodsUnitList.size.toLong())
                    list.add(UnitBean(getUnitTypeFour(), next.toLong(), priceText, bindPrice))
                    // Reset after each row, so a row without a first-unit price, or a unit without
                    // a conversion number, gets an empty cell instead of the previous row's value.
                    newPrice = null
                }
            }
        }
        // The unit is added only after the loop, so columnsCount keeps the old width while the
        // rows are split.
        mResultGoodsUnitList.add(unitBean?.goodsUnit)
        mUnitBeanList = list
        return list
    }

    /**
     * Confirm action for a new unit: it adds the column, then rebuilds the grid with that bean so
     * that the bean can become the default.
     */
    private fun createUnitRow(): suspend (unitBean: UnitBean?) -> Unit = { unitBean ->
        val list = addUnitColumn(unitBean)
        resStartUpdateUnitTabView(list, unitBean)
    }

    /**
     * Adds the 50dp bar above the grid. The add-unit action shows only in multi-unit mode with
     * fewer than three units, and the click checks the count again. The new bean's id is the
     * current unit count. The logo click always forwards to mOnUnitLogClick.
     */
    private fun addUnitAddItemView() {
        val unitLay = LayoutInflater.from(context).inflate(R.layout.layout_add_unit_bar_item, null)
        val textAddUnit = unitLay.findViewById<TextView>(R.id.textAddUnit)
        val unitLog = unitLay.findViewById<ImageView>(R.id.unitLog)
        if (mMulti) {
            if (unitCount >= 3) {
                textAddUnit.setVisibleOrGone(false)
            } else {
                textAddUnit.setVisibleOrGone(true)
            }
            textAddUnit.setOnClickListener {
                if (unitCount < 3) {
                    showUnitDialog(UnitBean(getUnitTypeTwo(), mResultGoodsUnitList.size.toLong()), onConfirmMethod = createUnitRow())
                }
            }
        } else {
            textAddUnit.setVisibleOrGone(false)
        }

        unitLog.setOnClickListener {
            mOnUnitLogClick.invoke()
        }

        addView(unitLay, createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getDimensionResPixels(R.dimen.dp_50)))
    }

    /**
     * Recomputes the largest unit's price in the row from the middle unit's price as largest
     * conversion * price / middle conversion, formatted. Example: a middle conversion of 6 at "10"
     * and a largest conversion of 24 give "40". Non-numeric input is ignored. A result above
     * AmountLimitManager.goodsMoneyMax in magnitude becomes "0", and a toast asks for manual
     * entry. Cells are refreshed with a payload and focus returns to the edited cell, but only
     * when there are more than two units.
     */
    internal fun syncMiddleUintBeanPrice(postion: Int?, middleUnitPrice: String? = "0") {
        if (!StringValidator.isNumeric(middleUnitPrice ?: "")) {
            return
        }
        val modifyList = ArrayList<Int>()
        currentMiddleUnitMap?.let { map ->
            val targetList = map[postion]
            if (targetList != null && !targetList.isEmpty()) {
                val middleConversionNumber = getRowColumnPair(postion!!)?.let { pair ->
                    mResultGoodsUnitList[pair.second - 1]?.conversionNumber
                } ?: 1.0
                var overRange = false
                // An exception in the loop ends it early, but the cells already added to
                // modifyList are still refreshed below.
                try {
                    targetList.forEach { index ->
                        modifyList.add(index)
                        val unitBean = mUnitBeanList[index]
                        val pair = getRowColumnPair(index) ?: return@forEach
                        val conversionNumber = mResultGoodsUnitList[pair.second - 1].conversionNumber
                        val price = (conversionNumber ?: 1.0).toString().multiplyStrings(middleUnitPrice)
                        var value = price?.toString().divideStrings(middleConversionNumber.toString()).toString().formatDecimal().stringToPlainString()
                        var newValue: Double? = null
                        if (value != null) {
                            newValue = value.toDoubleOrZeroLegacy()
                        }
                        if (Math.abs(newValue!!) > AmountLimitManager.goodsMoneyMax.toDouble()) {
                            value = "0"
                            overRange = true
                        }
                        unitBean.updatePriceValue(value)
                    }
                } catch (e: Exception) {
                }
                if (unitCount > 2) {
                    modifyList.forEach { modifyPos ->
                        mListAdapter?.notifyItemChanged(modifyPos, "notifyItemRangeChangedTag")
                    }
                    updateKeyBoardView(postion)
                    if (overRange) {
                        context.showContextToast("数据超过了范围，请手动填写")
                    }
                }
            }
        }
    }

    /**
     * Recomputes every other unit's price in the row from the smallest unit's price as target
     * conversion * price / conversion of the edited column, falling back to column 1 when the
     * position is outside the grid. Example: a minimum conversion of 1 at "2" gives a target with
     * conversion 12 the price "24". Range limits and the toast work as in syncMiddleUintBeanPrice.
     * Refresh and refocus happen only when a position is given and there is more than one unit.
     */
    internal fun synchMinUintBeanPrice(postion: Int?, minUintPrice: String? = "0") {
        if (!StringValidator.isNumeric(minUintPrice ?: "")) {
            return
        }
        val modifyList = ArrayList<Int>()
        val minUnitConversionNumber = if (postion != null) {
            mResultGoodsUnitList[(getRowColumnPair(postion)?.second ?: 1) - 1].conversionNumber ?: 1.0
        } else {
            1.0
        }
        currentMinUnitMap?.let { map ->
            val targetList = map[postion]
            if (targetList != null && !targetList.isEmpty()) {
                var overRange = false
                targetList.forEach { index ->
                    modifyList.add(index)
                    val unitBean = mUnitBeanList[index]
                    val pair = getRowColumnPair(index) ?: return@forEach
                    val goodsUnit = mResultGoodsUnitList[pair.second - 1]
                    val price = (goodsUnit.conversionNumber ?: 1.0).toString().multiplyStrings(minUintPrice)
                    var value = price?.toString().divideStrings(minUnitConversionNumber.toString()).toString().formatDecimal().stringToPlainString()
                    var newValue: Double? = null
                    if (value != null) {
                        newValue = value.toDoubleOrZeroLegacy()
                    }
                    if (Math.abs(newValue!!) > AmountLimitManager.goodsMoneyMax.toDouble()) {
                        value = "0"
                        overRange = true
                    }
                    unitBean.updatePriceValue(value)
                }
                if (postion != null) {
                    if (unitCount > 1) {
                        modifyList.forEach { modifyPos ->
                            mListAdapter?.notifyItemChanged(modifyPos, "notifyItemRangeChangedTag")
                        }
                        updateKeyBoardView(postion)
                        if (overRange) {
                            context.showContextToast("数据超过了范围，请手动填写")
                        }
                    }
                }
            }
        }
    }

    // 只保留已启用的价格类型
    private fun filterEnabledPriceTypes() {
        // Keeps only the types whose enabled flag is true, treating null as disabled, and rewrites
        // mConfigPriceTypeList in place so the later row builders see the filtered list.
        mConfigPriceTypeList?.let { configList ->
            val list = ArrayList<PriceTypeBean>()
            list.addAll(configList.filter { bean -> if (bean.enabled != null) bean.enabled!! else false })
            mConfigPriceTypeList.clear()
            mConfigPriceTypeList.addAll(list)
        }
    }


    //填充列表 行构建
    private fun fillUnitBeanList(mUnitBeanList: ArrayList<UnitBean>) {
        // Row 0 holds the label cell, then one header cell per unit. With several units, the first
        // unit is type three and has its name edited in place, while the others are type two and
        // are edited through the dialog. Each cell's id is its unit id.
        mUnitBeanList.add(UnitBean(getUnitTypeOne(), 0L, "单位/价格"))

        if (mResultGoodsUnitList.size > 1) {
            mResultGoodsUnitList.forEachIndexed { unutindex, it ->
                if (unutindex == 0) {
                    mUnitBeanList.add(UnitBean(getUnitTypeThree(), it.unitId, it.unitName, null, it))
                } else {
                    mUnitBeanList.add(UnitBean(getUnitTypeTwo(), it.unitId, it.unitName, null, it))
                }
            }
        } else {
            // A single unit needs mResultGoodsUnitList to be non-empty. A missing name shows as
            // "个"; the cell edits the entry itself, which the form saves.
            val unit = mResultGoodsUnitList[0]
            mUnitBeanList.add(UnitBean(getUnitTypeThree(), 1L, unit?.unitName
                    ?: "个", null, unit))
        }
    }

    /**
     * On the add path, a new list replaces mUnitBeanList before it is filled, and its price rows
     * carry empty prices.
     */
    private fun rebuildUnitBeanList(): ArrayList<UnitBean> {
        mUnitBeanList = ArrayList<UnitBean>()
        fillUnitBeanList(mUnitBeanList)

        //添加价格类型行
        fillPriceTypeRows(this, mUnitBeanList, mConfigPriceTypeList)

        return mUnitBeanList
    }

    /**
     * On the edit path, this builds the price types to show from mPriceLists and the
     * configuration, then flattens every price and tags it with its list's position as unit index
     * and "$.units[i]", so the list at position i is taken to belong to unit i. fillPriceRows then
     * places each price by type and unit index.
     */
    protected fun getRowPriceList(): ArrayList<UnitBean> {
        mResultPriceTypeList = buildPriceTypeList(mPriceLists, mConfigPriceTypeList, true)
        clearZeroPrices(mPriceLists)
        val pricesAll = ArrayList<Price?>()
        mPriceLists.forEachIndexed { index, priceLists ->
            val prices = priceLists?.prices
            if (prices != null) {
                pricesAll.addAll(prices)
                prices.forEach { price ->
                    price?.unitRef = "\$.units[${index}]"
                    price!!.unitIndex = index.toLong()
                }
            }
        }
        mUnitBeanList = ArrayList<UnitBean>()
        fillUnitBeanList(mUnitBeanList)
        fillPriceRows(this, mUnitBeanList, pricesAll)
        return mUnitBeanList
    }

    /**
     * Drops the unitRef of each list that already has a unit id, so the ref stays only on lists
     * for units that have none.
     */
    fun clearUnitRefs(): ArrayList<PriceLists> {
        val goodsUnitPriceLists = getGoodsUnitPriceLists()
        goodsUnitPriceLists.forEach {
            if (it.unitId != null) {
                it.unitRef = null
            }
        }
        return goodsUnitPriceLists
    }

    /**
     * Groups the bound prices of every price cell into up to three lists by unitRef, each list
     * tagged with the unit id at that position, or null. Prices whose ref matches none of the
     * three unit paths are left out, and lists that stay empty are not returned. Example: two
     * units with two price types give two lists of two prices each.
     */
    protected fun getGoodsUnitPriceLists(): ArrayList<PriceLists> {
        val lists = ArrayList<PriceLists>()
        if (mUnitBeanList == null) return lists
        //单位1 的价单
        val lv1 = PriceLists(ArrayList(), getUnitIdAt(0))
        //单位2 的价单
        val lv2 = PriceLists(ArrayList(), getUnitIdAt(1))
        //单位3 的价单
        val lv3 = PriceLists(ArrayList(), getUnitIdAt(2))

        mUnitBeanList.filter {
            it.type == getUnitTypeFour() && it.bindPrice != null
        }.forEach { unitBean ->
            unitBean.bindPrice?.let {
                if (it.unitRef == getPathUnitZero()) {
                    addPriceToLists(lv1, it, it.price, getPathUnitZero())
                } else if (it.unitRef == getPathUnitOne()) {
                    addPriceToLists(lv2, it, it.price, getPathUnitOne())
                } else if (it.unitRef == getPathUnitTwo()) {
                    addPriceToLists(lv3, it, it.price, getPathUnitTwo())
                }
            }
        }
        if (lv1.prices!!.size > 0) lists.add(lv1)
        if (lv2.prices!!.size > 0) lists.add(lv2)
        if (lv3.prices!!.size > 0) lists.add(lv3)
        return lists
    }


    /**
     * 获取单位Id
     */
    private fun getUnitIdAt(index: Int): Long? {
        // Returns null when there are no units or when index is past the last one.
        if (mResultGoodsUnitList.size > 0) {
            if (index < mResultGoodsUnitList.size) {
                return mResultGoodsUnitList[index].unitId
            }
        }
        return null
    }

    /**
     * For each configured type, this adds a label cell whose id is the price type id, which must
     * be non-null. It then adds unitCount empty price cells, with cell i bound to a new Price of
     * that type at unit index i. Example: 2 types and 2 units add 6 cells.
     */
    private fun fillPriceTypeRows(layout: UnitEditTabLayout, dataList: ArrayList<UnitBean>, mConfigPriceTypeList: List<PriceTypeBean>) {
        //添加价格类型行
        mConfigPriceTypeList.forEach {
            dataList.add(UnitBean(getUnitTypeFive(), it.priceTypeId!!, it.priceName))

            (0 until layout.unitCount).forEach { integer ->
                dataList.add(UnitBean(getUnitTypeFour(), null, null, Price(priceTypeId = it.priceTypeId, unitRef = "\$.units[$integer]", unitIndex = integer.toLong())))
            }
        }
    }

    /**
     * For each type to show, this adds a label cell and then one cell per unit. A price of that
     * type at the current unit index fills the cell with its formatted text and keeps its Price
     * object, and otherwise addUnitBean adds the cell. unitIndex advances in every branch, so the
     * next unit is always looked up with the next index.
     */
    private fun fillPriceRows(layout: UnitEditTabLayout, dataList: ArrayList<UnitBean>, pricesAll: ArrayList<Price?>?) {
        layout.mResultPriceTypeList.forEach {
            //添加价格类型行 行构建
            dataList.add(UnitBean(getUnitTypeFive(), it.priceTypeId!!, it.priceName))
            var unitIndex = 0
            (0 until layout.mResultGoodsUnitList.size).forEach { _ ->
                var usedPriceTypes: ArrayList<Price>? = null
                val isEmpty = pricesAll == null || pricesAll.isEmpty()
                if (!isEmpty) {
                    usedPriceTypes = layout.filterPricesByType(it, ArrayList(pricesAll!!.filterNotNull()))
                }
                if (!isEmpty && usedPriceTypes != null && !(usedPriceTypes.isEmpty())) {
                    val findPriceByUnitIndex = layout.findPriceByUnitIndex(unitIndex, usedPriceTypes!!)
                    if (findPriceByUnitIndex != null) {
                        //填充价格 行构建
                        dataList.add(UnitBean(getUnitTypeFour(), findPriceByUnitIndex!!.price.hashCode().toLong(), findPriceByUnitIndex?.price?.formatPrice(), findPriceByUnitIndex))
                        unitIndex++
                    } else {
                        layout.addUnitBean(dataList, it, unitIndex)
                        unitIndex++
                    }
                } else {
                    layout.addUnitBean(dataList, it, unitIndex)
                    unitIndex++
                }
            }
        }
    }

    /**
     * Binds each cell by its type: type one is the label, two and three are unit header cells,
     * five is a price-type label and four is a price cell. It reaches back into unitTabLayout for
     * the maps, the sync methods and the dialog.
     */
    class MultEditAdapter(var unitTabLayout: UnitEditTabLayout) :
            BaseQuickAdapter<UnitBean, BaseViewHolder>(R.layout.item_goods_unit_edit_list_item) {


        /**
         * Binding order matters here. The watcher from an earlier bind is removed before setText,
         * and updatePriceItem adds a new one afterwards, so writing the stored text does not start
         * a price sync. Holders are never recycled, so each view keeps the watchers added for its
         * own cell.
         */
        override fun convert(helper: BaseViewHolder?, item: UnitBean?) {
            helper?.setIsRecyclable(false)
            val name: TextView? = setupNameView(item, helper)

            if (item?.type == getUnitTypeFour() && name?.getTag(R.id.tv_tag_defaultTextWatcher) is DefaultTextWatcher && name != null) {
                name.removeTextChangedListener(name.getTag(R.id.tv_tag_defaultTextWatcher) as DefaultTextWatcher)
            }
            name?.setDecimalInput()
            item?.valueString?.let {
                name?.setText(it)
            }
            if (null == name?.text) {
                name?.text = ""
            }
            if (item?.type == getUnitTypeFour()) {
                (name as EditText).setAutoLimit(max = AmountLimitManager.goodsMoneyMax.toDouble())
            }

            updatePriceItem(item, name, helper)
            updateItemStyle(item, helper, name)
            updateMinUnitItem(item, name)
            // The position is the item index minus one, which for a header cell in row 0 is its
            // unit's index in mResultGoodsUnitList.
            bindUnitClick(item, data.indexOf(item) - 1, name)
            updateDefaultUnitIcon(helper, item)
        }

        // 单位名称、价格用输入框，其余用文本
        private fun setupNameView(item: UnitBean?, helper: BaseViewHolder?): TextView? {
            // The unit-name (type three) and price (type four) cells use the enabled
            // SecurityEditText, and the other cells use the TextView. That TextView is disabled
            // except on type-two headers, which stay enabled for the dialog click. Price cells use
            // the security keyboard, while the unit-name cell uses the normal one.
            val itemView = helper?.itemView
            val edName = itemView?.findViewById<SecurityEditText>(R.id.ed_name)
            val tvName = itemView?.findViewById<TextView>(R.id.tv_name)
            val name: TextView?
            if (item?.type == getUnitTypeThree() || item?.type == getUnitTypeFour()) {
                edName?.setVisibleOrGone(true)
                tvName?.setVisibleOrGone(false)
                edName?.isEnabled = true
                name = edName
            } else {
                edName?.setVisibleOrGone(false)
                tvName?.setVisibleOrGone(true)
                if (item?.type != getUnitTypeTwo()) {
                    tvName?.isEnabled = false
                }
                name = tvName
            }
            if (name is SecurityEditText) {
                name.useSecurityKeyboard = !(item?.type == getUnitTypeThree())
                name.setSelectAllOnFocus(true)//单位名称行单击全选
            }
            return name
        }

        /**
         * The default marker is hidden first and shown only on a unit header cell whose unit is
         * the default, and isDefault must be non-null there.
         */
        private fun updateDefaultUnitIcon(helper: BaseViewHolder?, item: UnitBean?) {
            val defaultImg = helper?.getView<View>(R.id.image_default_unit)
            defaultImg?.setVisibleOrGone(false)
            if (item?.type == getUnitTypeTwo() || item?.type == getUnitTypeThree()) {
                if (item?.goodsUnit?.isDefault!! && defaultImg != null) {
                    defaultImg.setVisibleOrGone(true)
                }
            }
        }

        /**
         * Header-row cells are 50dp tall on a tinted background and other rows are 58dp on white,
         * and text size, colour, gravity and padding then follow the cell type. The label of the
         * sale-limit price type also shows an icon that posts a tip dialog event. Labels return
         * early, so the price-cell styling never applies to them.
         */
        private fun updateItemStyle(item: UnitBean?, helper: BaseViewHolder?, tv_name: TextView?) {
            val reRoot = helper?.getView<RelativeLayout>(R.id.re_root)
            //表头与单位行
            if (item?.type == getUnitTypeOne() || item?.type == getUnitTypeTwo() || item?.type == getUnitTypeThree()) {
                reRoot?.layoutParams?.height = mContext.resources.getDimension(R.dimen.theme_dimes_common_50dp).toInt()
                reRoot?.setBackgroundColor(mContext.resources.getColor(R.color.theme_color_main_orange_F9F9))
                if (item?.type == getUnitTypeTwo() || item?.type == getUnitTypeThree()) {
                    tv_name?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.theme_dimes_text_general_15dp))
                    tv_name?.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_1_19))
                    tv_name?.gravity = Gravity.CENTER
                    tv_name?.setPadding(DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0, DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0)
                } else if (item?.type == getUnitTypeOne()) {
                    tv_name?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.theme_dimes_text_general_17dp))
                    tv_name?.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_1_19))
                    tv_name?.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                    tv_name?.setPadding(DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0, 0, 0)
                }
            } else {
                reRoot?.layoutParams?.height = mContext.resources.getDimension(R.dimen.theme_dimes_common_58dp).toInt()
                reRoot?.setBackgroundColor(mContext.resources.getColor(R.color.white))
                if (item?.type == getUnitTypeFive()) {
                    tv_name?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.theme_dimes_text_general_15dp))
                    tv_name?.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_1_19))
                    tv_name?.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                    tv_name?.setPadding(DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0, DisplayUtils.getDimensionResPixels(R.dimen.dp_4), 0)
                    if (item?.id == PriceTypeManager.saleOrderLimitType?.priceTypeId) {
                        helper?.setVisible(R.id.imgViewSaleLimit, true)
                        helper?.getView<View>(R.id.imgViewSaleLimit)?.setOnClickListener {
                            Bus.post(GlobalTipEvent(GlobalEventType.DIALOG, "该商品的最低 【销售限价】"))
                        }
                    }
                    return
                }
                if (item?.type == getUnitTypeFour()) {
                    tv_name?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.theme_dimes_text_general_16dp))
                    tv_name?.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_3_66))
                    tv_name?.gravity = Gravity.CENTER
                    tv_name?.setPadding(DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0, DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0)
                }
            }
        }

        //最小单位的名称
        private fun updateMinUnitItem(item: UnitBean?, tv_name: TextView?) {
            // The first unit's name cell keeps its GoodsUnit in a tag, limits input to three
            // characters, and writes each change straight into goodsUnit.unitName before calling
            // onMinUnitNameChangeListener. Every other cell has all of its input filters removed.
            if (item?.type == getUnitTypeThree()) {
                tv_name?.setTag(R.id.tv_tag_goodsUnit, item?.goodsUnit)
                tv_name?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
                if (tv_name != null) {
                    val notifyMinUnitNameChanged = {
                        unitTabLayout.onMinUnitNameChangeListener?.onMinUnitNameChanged()
                    }
                    tv_name.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            item?.goodsUnit?.unitName = s?.toString()
                            notifyMinUnitNameChanged()
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    })
                }
            } else {
                tv_name?.filters = arrayOf()
            }
        }

        /**
         * Each price cell gets a watcher, kept in a tag so that the next bind can remove it. Only
         * typing into the focused cell counts: the text is stored on the bean, and if the cell's
         * adapter position is a key of the min or middle map, the linked prices in that row are
         * recomputed. Example: with the min map 5 -> [6, 7], typing in cell 5 updates cells 6 and
         * 7.
         */
        private fun updatePriceItem(item: UnitBean?, tv_name: TextView?, helper: BaseViewHolder?) {
            if (item?.type == getUnitTypeFour()) {
                tv_name?.setTag(R.id.tv_tag_goodsUnit, item)
                val defaultTextWatcher = object : DefaultTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        // 只处理用户输入，忽略绑定数据时的赋值
                        if (tv_name?.hasFocus() != true) return
                        val price = s?.toString()
                        item?.updatePriceValue(price)
                        val position = helper?.adapterPosition ?: return
                        if (unitTabLayout.currentMinUnitMap?.containsKey(position) == true) {
                            unitTabLayout.synchMinUintBeanPrice(position, price)
                        }
                        if (unitTabLayout.currentMiddleUnitMap?.containsKey(position) == true) {
                            unitTabLayout.syncMiddleUintBeanPrice(position, price)
                        }
                    }
                }
                tv_name?.setTag(R.id.tv_tag_defaultTextWatcher, defaultTextWatcher)
                tv_name?.addTextChangedListener(defaultTextWatcher)
            }
        }

        /**
         * Only type-two headers open the unit dialog. Save is bound to updateUnit with the
         * conversion number from before the edit, and delete to onDeleteUnitRow. Every other cell
         * has its click listener cleared.
         */
        private fun bindUnitClick(item: UnitBean?, position: Int? = -1, tv_name: TextView?) {
            if (item?.type == getUnitTypeTwo()) {
                tv_name?.setOnClickListener {
                    unitTabLayout.showUnitDialog(item, position, updateUnit(position, item?.goodsUnit?.conversionNumber), onDeleteUnit())
                }
            } else {
                tv_name?.setOnClickListener(null)
            }
        }

        /**
         * Delete action for the dialog, which removes the column and then rebuilds the grid.
         */
        private fun onDeleteUnit(): suspend (unitBean: UnitBean?) -> Unit = { bean ->
            unitTabLayout.onDeleteUnitRow(bean)
        }

        // 单位换算比例变化后，按新旧比例重算该单位列的价格
        private fun updateUnit(position: Int?, oldCvs: Double?): suspend (unitBean: UnitBean?) -> Unit = { bean ->
            refreshPriceValue(bean)

            position?.let { currenPos ->
                (2..(unitTabLayout.mConfigPriceTypeList.size + 1)).forEach { index ->
                    val cloumnIndex = unitTabLayout.getCurrentColumnIndex(currenPos + 1, index, unitTabLayout.columnsCount)
                    // In each price row, the cell in the edited unit's column is rescaled by new
                    // conversion / old conversion, with an empty price counting as 0. Example: old
                    // conversion 12, new conversion 6 and price "24" give "12". The header text is
                    // refreshed first, and afterwards the default unit, both maps and the whole
                    // grid are updated.
                    val item = getItem(cloumnIndex)
                    if (item != null && bean != null) {
                        bean.goodsUnit?.conversionNumber?.let {
                            var v = item.valueString
                            if (v.isNullOrEmpty()) {
                                v = "0"
                            }
                            val price = v.multiplyStrings(it.toString())
                            item.updatePriceValue(price?.toString().divideStrings((oldCvs
                                    ?: 1.0).toString()).doubleToPlainString())
                        }
                    }
                }
            }

            unitTabLayout.updateDefaultUnit(bean)
            unitTabLayout.updateMinUnitMap()
            unitTabLayout.updateMiddleUnitMap()
            notifyDataSetChanged()
            unitTabLayout.updateKeyBoardView()
        }

        /**
         * Puts the unit name into the cell's value through updatePriceValue, and updateDefaultUnit
         * later matches units by that value.
         */
        private fun refreshPriceValue(it: UnitBean?) {
            it?.updatePriceValue(it.goodsUnit?.unitName)
        }
    }


}
