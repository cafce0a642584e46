/*
 * Renders a product's SKU ordering panel: rows of option tags for the leading attributes, then one
 * quantity row per option of the last attribute, or a single quantity row for single-spec goods.
 * initAttrListView stores the inputs and clears the caches; then, off the main thread, it splits
 * the skus into on-sale and off-sale lists, finds options that no on-sale sku uses and picks
 * defaults before rebuilding both containers. currentSkuMap, keyed by skuId, holds every entered
 * quantity and is shared by the row views, the total-limit validator and the totals that
 * updateAddCartInfo posts on the Bus. While the view is attached, tag selection events from the
 * Bus recompute which options are selectable and reload the quantity rows. Tag views and row views
 * are cached by key and reused across reloads.
 */
package com.kotlin.purchaseorder.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.bus.switchtag.SwitchTagCompleteEvent
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Option
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.ext.getCoroutineScope
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.base.widgets.AutoLineFeedLinearLayout
import com.kotlin.base.widgets.SwitchTagView
import com.kotlin.base.widgets.dynamicview.DynamicLinearLayout
import com.kotlin.base.widgets.itemview.SkuAddCartItemView
import com.kotlin.base.widgets.keyboard.KeyPressListener
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.data.protocol.event.AddCartEvent
import com.kotlin.purchaseorder.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import kotlinx.coroutines.MainScope

/**
 * 采购单 sku规格列表 和 库存详情
 */
class OrderSKuAttrListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {
    /**
     * 属性列表
     */
    var attrs: MutableList<Attr>? = null

    /**
     * sku 列表
     */
    var skus: MutableList<Sku>? = null

    /**
     * 单位列表
     */
    var unitList: MutableList<GoodsUnit>? = null

    /**
     * 键盘
     */
    var mSecurityKeyboard: SecurityKeyboard? = null

    /**
     * 库存数据列表
     */
    var mOrderSkuContainer: DynamicLinearLayout? = null

    /**
     * 设置规格列表
     */
    var mAttrListViewContainer: DynamicLinearLayout? = null

    /**
     * 商品单价
     */
    var currentPrice = 0.0

    /**
     * etInput 键盘的按键监听
     */
    var keyListener: KeyPressListener? = null

    /**
     * Job that builds the quantity rows; each new render cancels the previous one, so only the
     * latest render goes on adding rows.
     */
    var mJob: Job? = null

    /**
     * Job started by initAttrListView; a newer call cancels it and waits for it to finish before
     * starting its own work.
     */
    var initAttrListViewJob: Job? = null

    /**
     * Job of the background pass that recomputes selectable options; it is cancelled and replaced
     * on every call of updateAttrsCanSelectBySkuStatus.
     */
    var updateAttrsListSelevtStatusJob: Job? = null

    /**
     * Creates the tag-rows container, stores it in mAttrListViewContainer and appends it to this
     * view.
     */
    private fun createAttrListViewContainer() = DynamicLinearLayout(context).apply {
        mAttrListViewContainer = this
        orientation = LinearLayout.VERTICAL
        this@OrderSKuAttrListView.addView(
            this,
            createLayoutParams()
        )
        mAttrListViewContainer?.removeAllViews()
    }

    /**
     * Creates the quantity-rows container; because initContainers creates it second, it sits below
     * the tag rows.
     */
    private fun createOrderSkuContainer() = DynamicLinearLayout(context).apply {
        mOrderSkuContainer = this
        orientation = LinearLayout.VERTICAL
        this@OrderSKuAttrListView.addView(
            this,
            createLayoutParams()
        )

        mOrderSkuContainer?.removeAllViews()
    }

    /**
     * The call order fixes the vertical layout: attribute tags first, then the quantity rows.
     */
    private fun initContainers() {
        createAttrListViewContainer()
        createOrderSkuContainer()
    }

    /**
     * 判断是否刷新
     */
    var isRefresh: Boolean = false

    /**
     * 上架的sku
     */
    var skuPutawayList = ArrayList<Sku>()

    /*
    * 未上架的sku
    * */
    var skuSoldoutList = ArrayList<Sku>()

    /**
     * 售罄的option
     */
    var optionSoldoutMap = HashMap<Long?, Option>()

    /**
     * 默认的选中的option
     */
    var defaultOptionIdList = ArrayList<Option>()

    /**
     * 是不是多规格产品
     */
    var isMulitSpc = true

    /**
     * 当前 sku 的订购数量
     */
    var currentSkuMap = HashMap<Long, OrderSkuNumber>()

    /**
     * SkuAddCartItemView 的缓存
     */
    var mSkuAddCartItemViewCache = HashMap<Long, SkuAddCartItemView>()

    /**
     * switchTagView 缓存
     */
    var mAttrItemViewCache = HashMap<String, SwitchTagView>()

    /**
     * 单规格时是否自动选中输入框并弹出键盘
     */
    var selectEditAndShowKeyBoard = true

    /**
     * 加载完成的回调
     */
    var onLoadComplete: () -> Unit = {}

    /**
     * 最小起订量
     */
    var minOrderAmount: Double? = 1.0


    init {

        orientation = LinearLayout.VERTICAL

    }

    /**
     * 根据第一个可选 option 对应的上架 sku 设置默认选中的 option
     */
    fun selectDefaultOptions() {
        // Finds the first option of the first shown attribute that is not in optionSoldoutMap,
        // then the first on-sale sku that uses it. That sku's options outside the last attribute
        // become the defaults. For example, with colors red(1) and blue(2), sizes S(10) and M(11),
        // and an on-sale sku with combines [1, 10], defaultOptionIdList receives option 1. When
        // getShowAttrList gives null (one attribute, or more than three), no defaults are chosen.
        val list = getShowAttrList()
        if (list != null) {
            val first = list.firstOrNull()
            val defaultOption = first?.options?.firstOrNull {
                optionSoldoutMap.containsKey(it.optionId).not()
            }

            val defaultSku = skuPutawayList.firstOrNull { sku ->
                sku.combines?.any { it.optionId == defaultOption?.optionId } ?: false
            }
            val last = getLastAttr(attrs)
            val optionIds = last?.options?.map {
                it.optionId
            }
            defaultSku?.combines?.filter {
                optionIds!!.contains(it.optionId).not()
            }?.forEach {
                defaultOptionIdList.add(Option(optionId = it.optionId))
            }
        }
    }

    private fun isOptionSelected(defaultOption: Option?): Boolean =
        defaultOptionIdList.any { it.optionId == defaultOption?.optionId }


    private fun createOptionTagView(attr: Attr, option: Option, index: Int) =
        with(SwitchTagView(context)) {
            // groupId and tag hold the attrId and optionId as strings; handleSwitchTagEvent and
            // getDefaultOptionIds compare against these strings.
            atLeastSelectOne = true
            groupId =  attr.attrId?.toString()
            tag = option.optionId?.toString()

            // 默认的 option 初始化选中
            if (isOptionSelected(option)) {
                // Pre-selects a tag whose option is in defaultOptionIdList, which
                // selectDefaultOptions filled before rendering.
                setCurrentSelect(true)
            }

            this
        }

    /**
     * Multiplies the sizes of all non-empty option lists, skipping null or empty ones; for
     * example, 3 colors and 4 sizes give "12". An empty attribute list gives "1", and a null one
     * gives "0".
     */
    private fun getOptionCount(): String {
        if (attrs == null) return "0"
        var count = 1
        attrs?.forEach {
            val size = it?.options?.size
            if (size != null && size > 0) {
                count *= size
            }
        }
        return count.toString()
    }


    /**
     * Also clears defaultOptionIdList, so selectDefaultOptions has to run after this to pick
     * defaults again.
     */
    fun resetSkuLists() {
        skuPutawayList.clear()
        skuSoldoutList.clear()
        defaultOptionIdList.clear()

        skus?.forEach { sku ->
            if (sku.isSkuOnSale()) {
                skuPutawayList.add(sku)
            } else {
                skuSoldoutList.add(sku)
            }
        }
    }

    /**
     * 刷新 sku 列表
     */
    private fun refreshSkuList() {
        // Nothing is refreshed until unitList has been set.
        unitList ?: return
        // An empty attribute list, or a single attribute with attrId 0, counts as single-spec and
        // shows only the first sku's row.
        if (attrs.isNullOrEmpty() || attrs!!.size == 1 && attrs!![0].attrId == 0L) {
            updateSkuView(skus) // 单规格
            return
        }

        // The flag guards against re-entry only while this call runs; the launched job returns
        // before the rows are built.
        if (isRefresh) return

        isRefresh = true
        mJob?.cancel()
        // Rows are filtered by getDefaultOptionIds, which prefers the tag currently selected in
        // each group over the stored default.
        mJob = showOrderSkuList(skus, getLastAttr(attrs), getDefaultOptionIds(getShowAttrList()))
        isRefresh = false
    }

    /**
     * 订阅 switchTagView 的选中事件
     */
    private fun subscribeSwitchTagEvents() {
        // Receives every SwitchTagCompleteEvent on the Bus; the subscription is registered under
        // this view, so onDetachedFromWindow can remove it.
        Bus.bus.ofType(SwitchTagCompleteEvent::class.java).subscribe { event ->
            handleSwitchTagEvent(event)
        }.addToBus(this@OrderSKuAttrListView)
    }

    /**
     * 加入购物车页面的 switchTagView 选中的时候会切换sku规格数据
     */
    private fun handleSwitchTagEvent(event: SwitchTagCompleteEvent) {
        // Only a selection (not a deselection) in a group whose id matches one of this view's
        // attrIds is handled.
        attrs?.let { itAttrs ->
            itAttrs.firstOrNull {
                event.groupId == it.attrId?.toString() && event.select
            } ?: return
            mOrderSkuContainer ?: return

            // Events that arrive before any quantity row exists are ignored. The option check is
            // launched in the background and does not finish before refreshSkuList runs.
            if (mOrderSkuContainer?.childCount!! > 0) {
                updateAttrsCanSelectBySkuStatus()
                refreshSkuList()
            }
        }
    }

    /**
     * 设置列表数据
     */
    private fun renderAttrList(attrs: List<Attr>?) {
        // Each attribute gets an inflated title-and-container row holding one tag per option that
        // is not sold out. Attributes with null options add no row.
        attrs?.let { itAttrs ->
            mAttrListViewContainer?.removeAllViews()

            var index = 0
            for (attr in itAttrs) {
                attr ?: continue
                val options = attr.options ?: continue
                val value = LayoutInflater.from(context).inflate(R.layout.layout_attr_item_view, null)
                val attrItemView = value as LinearLayout
                val titleView = attrItemView.findViewById<TextView>(R.id.title)
                titleView.text = attr.attrName.toString()
                val contanierView = attrItemView.findViewById<View>(R.id.mContanier); //父容器view

                // 设置属性item, eg: 规格 颜色 性别
                val optionTags = options.filter {
                    optionSoldoutMap.containsKey(it.optionId).not()
                }
                optionTags.forEachIndexed { position, option ->
                    val cacheKey: String = buildOptionTagKey(attr, option)
                    // Tags are cached under "attrId_optionId", so re-renders reuse the same
                    // SwitchTagView and keep its selection state.
                    var switchTagView = mAttrItemViewCache[cacheKey]
                    // 使用缓存的, 使用时候需要从父容器中清除
                    if (switchTagView == null) {
                        switchTagView = createOptionTagView(attr, option, position)
                        mAttrItemViewCache[cacheKey] = switchTagView
                    } else {
                        // A cached tag may still belong to the container of a previous render; a
                        // view can have only one parent, so it is detached first.
                        detachFromParent(switchTagView)
                    }

                    // bindOptionTag measures the tag, and the measured width is then used as the
                    // layout width just below.
                    bindOptionTag(switchTagView, option)

                    // 规格项布局
                    val itemParama = ViewGroup.LayoutParams(
                        /*width = */switchTagView.measuredWidth,
                        /*height = */DisplayUtils.getDimensionResPixels(R.dimen.dp_32)
                    )

                    (contanierView as AutoLineFeedLinearLayout).addViewInLayout(switchTagView, position, itemParama, true)
                }

                val contentLayoutParams = createLayoutParams()
                // Rows are added without requesting layout; the single refresh() after the loop
                // updates the container once for all rows.
                mAttrListViewContainer?.addViewInLayout(
                    /*child = */attrItemView,
                    /*index = */index++,
                    /*params = */contentLayoutParams,
                    /*preventRequestLayout = */true
                )
            }

            mAttrListViewContainer?.refresh()
        }
    }

    /**
     * 从原始的parent中移除该view
     */
    fun detachFromParent(child: View) {
        // Does nothing when the view has no parent.
        var parent = child.parent as ViewGroup?
        parent?.let { it.removeView(child) }
    }

    /**
     * 多规格: 渲染属性列表并加载 sku 列表
     */
    private fun refreshAttrsAndSkus(attrs: MutableList<Attr>?, skus: MutableList<Sku>?) {
        // The parameter attrs shadows the field, but getShowAttrList reads the field.
        attrs ?: return

        //多规格
        val showAttrList = getShowAttrList()
        // With no upper attribute rows, each option of the last attribute is matched to the first
        // sku that contains it, with no other option constraint.
        if (showAttrList.isNullOrEmpty()) {
            mJob?.cancel()
            mJob = showOrderSkuList(skus, getLastAttr(attrs))
            return
        }

        // 填充属性列表
        renderAttrList(showAttrList)

        // 更新属性值的时候需要取所有属性项的参与计算
        updateAttrsCanSelectBySkuStatus()

        mJob?.cancel()
        // The first render filters rows by the stored defaults, not by live tag selections.
        mJob = showOrderSkuList(skus, getLastAttr(attrs), getOtherAttrsDefaultOptionIds())
    }

    /**
     * 默认选中的 option 的 id 集合
     */
    private fun getOtherAttrsDefaultOptionIds(): List<Long> = mutableListOf<Long>().apply {
        // Collects the default option ids in the order of defaultOptionIdList.
        val collection = mutableListOf<Long>()
        defaultOptionIdList.forEach { collection.add(it.optionId!!) }
        val optionIds = collection

        addAll(optionIds)
    }

    /**
     * 获取要展示在上层 属性列表 的属性 (不包含最后一个)
     */
    private fun getShowAttrList(): List<Attr>? {
        // With 2 attributes only the first is shown as tags, and with 3 the first two; the last
        // attribute is always rendered as quantity rows. Any other count gives null.
        return when {
            attrs == null -> null
            attrs!!.size == 2 -> attrs?.take(1)
            attrs!!.size == 3 -> attrs?.take(2)
            else -> null
        }
    }

    /**
     * For each attribute, the tag currently selected in its group wins. Only when the group has no
     * selection (null or empty) is the attribute's first option found in defaultOptionIdList used.
     * Attributes with neither add nothing. For example, group "5" with tag "17" selected adds 17.
     */
    private fun getDefaultOptionIds(list: List<Attr>?): List<Long> {

        return mutableListOf<Long>().apply {
            list?.forEach { attr ->
                val groupId = attr.attrId?.toString()
                var switchGroupOptionId = SwitchTagView.getTagByGroupId(groupId)
                var defaultOptionId = attr.options?.firstOrNull { defaultOptionIdList.map { it.optionId }.contains(it.optionId) }?.optionId

                if ((switchGroupOptionId.isNullOrEmpty()) && (defaultOptionId != null)) {
                    add(defaultOptionId)
                    return@forEach
                } else if (switchGroupOptionId != null) {
                    add(switchGroupOptionId.toLong())
                    return@forEach
                }
            }
        }
    }

    /**
     * 两个属性时, 根据上架的 sku 标记可选的 option
     */
    private fun updateAttrsCanSelectBySkuStatus() {
        // Runs on the IO dispatcher and only acts when two attributes are shown as tags, that is,
        // for three-attribute goods.
        updateAttrsListSelevtStatusJob?.cancel()
        updateAttrsListSelevtStatusJob = context.getCoroutineScope().launch(SupervisorJob() + Dispatchers.IO) {
            val showAttrList = getShowAttrList()
            if (showAttrList != null) {
                when (showAttrList.size) {
                    2 -> {
                        val atrrFirst = showAttrList[0]
                        val atrrSecond = showAttrList[1]

                        // Checks both directions, so each group's options are marked against the
                        // other group's current selection.
                        updateSelectableOptions(atrrFirst, atrrSecond)
                        updateSelectableOptions(atrrSecond, atrrFirst)

                        // 根据条件判断是否选中
                        withContext(Dispatchers.Main) {
                            // View updates happen back on the main thread, using each cached tag's
                            // current selection together with the flag just stored.
                            listOf(atrrFirst, atrrSecond).forEach { attr ->
                                attr.options?.forEach { option ->
                                    val switchTagView = mAttrItemViewCache[buildOptionTagKey(attr, option)]
                                    setTagSelected(switchTagView, switchTagView?.isSelected ?: false)
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }

    }

    /**
     * Reads the tags currently selected in both groups. For each option of atrrSecond, it checks
     * whether an on-sale sku contains that option together with atrrFirst's selected option, and
     * stores the answer as a view tag. For example, with red(1) selected and sizes 10 and 11, only
     * an on-sale sku [1, 10] marks 10 true and 11 false.
     */
    private fun updateSelectableOptions(atrrFirst: Attr?, atrrSecond: Attr?) {
        val curFirstOptionId = SwitchTagView.getTagByGroupId(atrrFirst?.attrId?.toString())
        val curSecOptionId = SwitchTagView.getTagByGroupId(atrrSecond?.attrId?.toString())


        atrrSecond?.options?.forEach ret@{ option ->
            // 跳过当前选中的 option
            if (curFirstOptionId == option.optionId?.toString() || curSecOptionId == option.optionId?.toString()) {
                // Options currently selected in either group are skipped and keep whatever flag
                // they had before.
                return@ret
            }

            // When atrrFirst has no selection, the set holds null, so a sku matches only if one of
            // its combines has a null optionId.
            val combineSet = mutableListOf<Long?>(
                option.optionId,
                curFirstOptionId?.toLongOrNull() // 或可能为空
            )

           val sku = skuPutawayList.firstOrNull { sku ->
                sku.combines?.map { it.optionId }?.containsAll(combineSet) ?: false
            }

            // 存在对应的上架 sku 时标记为 true, 否则为 false
            val skuExsitStatus = sku != null
            mAttrItemViewCache[buildOptionTagKey(atrrSecond, option)]?.run {
                // setTagSelected reads this flag later.
                setTag(R.id.tv_tag_order_selectDisable, skuExsitStatus)
            }
        }
    }

    private fun bindOptionTag(switchTagView: SwitchTagView, option: Option) {

        switchTagView.setTagName(option.value.toString())

        val padding = DisplayUtils.getDimensionResPixels(R.dimen.dp_16)
        switchTagView.setTagNamePadding(
            /*left = */padding,
            /*top = */0,
            /*right = */padding,
            /*bottom = */0
        )

        // measure(0, 0) measures with UNSPECIFIED specs in both directions, giving the natural
        // size that renderAttrList reads from measuredWidth.
        switchTagView.measure(0, 0)

    }

    /**
     * The attrId and the optionId are joined by an underscore, e.g. attrId 5 and optionId 17 give "5_17".
     */
    fun buildOptionTagKey(attr: Attr, option: Option): String =
        "${attr.attrId}_${option.optionId}"

    /**
     * Null when the list is null or empty.
     */
    private fun getLastAttr(list: List<Attr>?) = list?.lastOrNull()

    /**
     * 加载最后一个属性对应的 sku 列表
     * @param skuList sku 列表
     * @param lastAttr 最后一个属性
     * @param optionIds 其它属性选中的 option id
     */
    private fun showOrderSkuList(skuList: MutableList<Sku>? = null, lastAttr: Attr?, optionIds: List<Long>? = null): Job = context.getCoroutineScope().launch {
        // Old rows are removed synchronously inside the job before rebuilding. A null last
        // attribute still reports completion.
        mOrderSkuContainer?.removeAllViews()
        if (lastAttr == null) {
            onLoadComplete()
            return@launch
        }

        // The title row goes to index 0 and the sku rows start at 1, which is why updateBatchCount
        // starts at index 1.
        inflateBatchTitle(lastAttr)

        var index = 1
        // Each option of the last attribute, combined with the other selected ids, is matched to
        // the first sku in the full list, whether on sale or not. For example, option M(11) with
        // [1] finds a sku whose combines include 1 and 11. Options with no match get no row.
        lastAttr.options?.forEach { option ->
            val combineIds = mutableListOf<Long?>(option.optionId).apply {
                optionIds?.let { addAll(it) }
            }
            val sku = skuList?.firstOrNull { sku ->
                sku.combines?.map { it.optionId }?.containsAll(combineIds) ?: false
            } ?: return@forEach

            // A cached row keeps its view but has its quantity and validator refreshed from
            // currentSkuMap. A new row is cached only when its skuId is not null.
            val cachedView = mSkuAddCartItemViewCache[sku.skuId]
            val itemView = if (cachedView != null) {
                detachFromParent(cachedView)
                updateSkuItemView(cachedView, sku)
                cachedView
            } else {
                createSkuAddCartItemView(option.value?.toString(), sku, skuList, sku.skuId, index).also { view ->
                    sku.skuId?.let { mSkuAddCartItemViewCache[it] = view }
                }
            }

            mOrderSkuContainer?.addViewInLayout(itemView, index++, createLayoutParams(), true)
        }

        mOrderSkuContainer?.refresh()
        onLoadComplete()
    }

    /**
     * 创建批量添加标题
     */
    fun inflateBatchTitle(lastAttr: Attr) {

        // The title row is inflated without a parent and inserted at index 0, above every sku row.
        val view = LayoutInflater.from(context).inflate(R.layout.p_layout_batch_add_cart_item_title, null)
        mOrderSkuContainer?.addViewInLayout(view, 0, createLayoutParams(), true)

        val batchInputView = view.findViewById<Button>(R.id.batchInput)
        val attrNameView = view.findViewById<TextView>(R.id.attr_name)
        attrNameView.text = lastAttr.attrName.toString()

        // 批量添加统一数量
        batchInputView.setOnClickListener {
            // The dialog opens with "0" as its value.
            BatchAddCartDialog.show(context, "0", object : BatchAddCartDialog.ConfirmCallback {
                override fun onConfirm(dailog: BatchAddCartDialog, text: String?) {
                    dailog.dismiss()
                    val count = text?.parseDoubleOrZero()

                    // 批量设置
                    mOrderSkuContainer?.let {
                        // Applies only when at least one sku row follows the title.
                        if (it.childCount > 1) {
                            // The count is passed as Double text, for example "3.0"; a null dialog
                            // text gives null.
                            updateBatchCount(count?.toString())
                        }
                    }
                }

                override fun onCancel(dailog: BatchAddCartDialog) {
                    dailog.dismiss()
                }
            }).show()
        }
    }

    /**
     * 显示单规格的添加购物车
     */
    private fun addStockSkuView(sku: Sku?, skus: MutableList<Sku>?) {
        // 库存
        val skuAddCartItemView = createSkuAddCartItemView("库存", sku, skus, sku?.skuId, 0)

        // createSkuAddCartItemView has already stored the starting number in currentSkuMap, so
        // this re-reads the same value.
        sku?.let { updateSkuItemView(skuAddCartItemView, sku) }
        // The single-spec container holds only this row.
        mOrderSkuContainer?.removeAllViews()
        mOrderSkuContainer?.addView(skuAddCartItemView, createLayoutParams())

        // 输入框默认选中事件
        if (selectEditAndShowKeyBoard) {
            // When enabled, the keyboard opens on the row's input, so the user can type a quantity
            // straight away.
            mSecurityKeyboard?.showKeyboard(skuAddCartItemView.addSubView?.getEtInput() as SecurityEditText?, keyListener)
        } else {
            mSecurityKeyboard?.hideKeyboard(keyListener)
        }
    }


    /**
     * 获取加入购物车的item view
     */
    fun createSkuAddCartItemView(title: String?, b: Sku?, skuList: MutableList<Sku>?, skuId: Long?, position: Int? = 0) = SkuAddCartItemView(context).apply {
        // Fills the row's bean with the title, unit description and sku, and sets its quantity.
        val addCartItemBean = initBaseItemBean()
        addCartItemBean?.title = title
        addCartItemBean?.desc = getSkuUnitDesc(b)
        addCartItemBean?.data = b

        // sku 数量更新
        val currentNum = currentSkuMap[skuId]
        // A stored quantity takes precedence; otherwise single-spec rows start at minOrderAmount
        // and multi-spec rows at 0.
        val num = currentNum?.number ?: getInitOrderNum()

        // Stores the starting quantity right away, so totals and the limit check count it before
        // any edit.
        updateCurrentSkuNumber(num, b)
        addCartItemBean?.count = "$num"
        addSubView?.withPosition(position!!)
            ?.clearContent()
            ?.withOnChangeValueListener(object :AddSubUtilView.OnChangeValueListener {

                override fun onPlus(position: Int, tv: TextView?, numCount: Double?) {}

                override fun onMinus(position: Int, tv: TextView?, numCount: Double?) {}

                override fun onDisabledClick(position: Int, tv: TextView?) {}

                // Each edit updates currentSkuMap and posts new totals on the Bus.
                override fun onValueChanged(value: Double?, position: Int) {
                    if (value == null || value.toString().isEmpty()) {
                        return
                    }

                    updateCurrentSkuNumber(value.toString().parseDoubleOrZero(), b)

                    // 事件传递
                    updateAddCartInfo()
                }


            })
            ?.withOnWarnListener(object : AddSubUtilView.OnWarnListener {

                override fun onMinReached(min: Double?) {
                }

                override fun onInventoryReached(inventory: Double) {
                }

                override fun onMaxReached(max: Double) {
                    // 最大的值设置
                    this@OrderSKuAttrListView.context.showContextToast("商品定购数量不能超过1000000")
                }
            })

        // 数量加减控件初始化赋值：数量和最大最小值 ，输入的监听
        updateView(addCartItemBean)

        //配置有效性验证
        addSubView?.withContentConfig(AppSettings.quantityDecimal, customCheckLegalNumListener = createNumLimitValidator(skuId))

        // 输入框获取焦点时全选
        addSubView?.getEtInput()?.setSelectAllOnFocus(true)
    }

    /**
     * 订购总数量上限校验
     */
    private fun createNumLimitValidator(skuId: Long?): AddSubUtilView.OnCustomCheckListener = object : AddSubUtilView.OnCustomCheckListener {
        // Sums the other positive quantities stored in currentSkuMap with currentNum. For example,
        // 600000 + 400000 equals 1E6, which fails the check and shows the toast.
        override fun checkLegal(currentNum: Double): Boolean {
            val totalCount = currentSkuMap
                .filter { it.key != skuId && (it.value?.number ?: 0).toString().parseDoubleOrZero() > 0.0 }
                .map { it.value?.number }
                .sumByDouble { (it ?: 0).toString().parseDoubleOrZero() } + currentNum
            // The limit is strict: a total of 999999.5 passes and 1000000 fails.
            val checkResult: Boolean = Math.abs(totalCount) < 1E6

            if (!checkResult) this@OrderSKuAttrListView.context.showContextToast("商品定购数量不能超过1000000")

            return checkResult
        }
    }

    /**
     * Updates the skus on the IO dispatcher, then refreshes the row views in MainScope's context.
     */
    fun updateInventoryInfo(skuBeans: ArrayList<SkuBean>?) {
        MainScope().launch {
            withContext(SupervisorJob() + Dispatchers.IO) {
                // 更新可用库存和已下库存
                skuBeans?.forEach { bean: SkuBean ->
                    skus?.let { skus ->
                        run {
                            val ss = skus.filter { it.skuId == bean.skuId }.firstOrNull()
                            if (ss != null) {
                                // The new InventoryInfoBean carries only unitNum from the incoming
                                // bean, replacing the sku's previous one.
                                ss.inventoryInfoBean = InventoryInfoBean(unitNum = bean.inventoryInfoBean?.unitNum)
                            }
                        }
                    }
                }
                //如果界面显示了单位要同步
                mOrderSkuContainer?.run {
                    for (pos in 0 until this.childCount) {
                        (mOrderSkuContainer?.getChildAt(pos) as? SkuAddCartItemView)?.also {
                            //如果界面显示了单位要同步
                            val bean = it.initBaseItemBean()
                            // Each row finds its sku through the skuId of the Sku stored in its
                            // bean's data and takes that sku's unitNum as its description.
                            skus?.firstOrNull { sku ->
                                (bean?.data as? Sku)?.skuId == sku.skuId
                            }?.let { sku ->
                                bean?.desc = sku.inventoryInfoBean?.unitNum
                            }
                        }
                    }
                }
            }

            // refresh the item views back on the launching scope's context
            withContext(coroutineContext) {
                // coroutineContext is MainScope's, so refresh() runs on the main dispatcher.
                mOrderSkuContainer?.run {
                    for (pos in 0 until this.childCount) {
                        (mOrderSkuContainer?.getChildAt(pos) as? SkuAddCartItemView)?.also {
                            it.refresh()
                        }
                    }
                }
            }
        }
    }


    /**
     * sku 的单位数量描述
     */
    fun getSkuUnitDesc(sku: Sku?): String? {
        // Gives an empty string when there is no inventory info or unitNum.
        return sku?.inventoryInfoBean?.unitNum ?: ""
    }


    /**
     * 刷新 sku item 的数量
     */
    fun updateSkuItemView(skuAddCartItemView: SkuAddCartItemView, sku: Sku) {

        // With no stored quantity, the row is reset to 0.0 rather than to the starting order
        // amount, and that value is written back into currentSkuMap.
        val currentOrderSkuNumber = currentSkuMap[sku.skuId]
        val addCartItemBean = skuAddCartItemView.initBaseItemBean()
        var initCounts = currentOrderSkuNumber?.number ?: 0.0

        updateCurrentSkuNumber(initCounts, sku)

        addCartItemBean?.count = "$initCounts"

        // Clears the stepper before updateView loads the new count.
        skuAddCartItemView.addSubView?.clearContent()

        // 数量加减控件初始化
        skuAddCartItemView.updateView(addCartItemBean)


        // The validator is rebuilt because the row may now represent this sku in a new render.
        skuAddCartItemView.addSubView?.withContentConfig(AppSettings.quantityDecimal, customCheckLegalNumListener = createNumLimitValidator(sku.skuId))


    }

    /**
     * 更新批量添加的数量
     */
    private fun updateBatchCount(count: String?) {
        // Index 0 is the title row; children that are not SkuAddCartItemView are skipped.
        for (index in 1 until mOrderSkuContainer!!.childCount) {
            (mOrderSkuContainer?.getChildAt(index) as? SkuAddCartItemView)?.let { curItemView ->
                val base = curItemView.initBaseItemBean()
                base?.count = count
                curItemView.updateView(base)
            }
        }
    }

    /**
     * Calls updateSelectDisable with (flag is true) or isSelected; for example, a null flag and an
     * unselected tag give false.
     */
    fun setTagSelected(switchTagView: SwitchTagView?, isSelected: Boolean) {
        if (switchTagView?.getTag(R.id.tv_tag_order_selectDisable) != null &&
            switchTagView?.getTag(R.id.tv_tag_order_selectDisable) as Boolean
        ) {
            switchTagView?.updateSelectDisable(true)
            return
        }

        if (isSelected) {
            switchTagView?.updateSelectDisable(true)
        } else {
            switchTagView?.updateSelectDisable(false)
        }
    }

    /**
     * 购物车总金额
     */
    private fun getGoodsAmount(): String {
        // Every stored quantity is multiplied by the same unit price; for example, price 2.5 with
        // quantities 3 and 4 gives "17.5".
        var totalMoney = 0.0

        currentSkuMap.forEach { (_, u) ->
            // 单价 * 数量
            totalMoney += currentPrice * (u.number!!)
        }

        return totalMoney.toString()
    }

    /**
     * 批量加入控件初始值
     * 1. 多规格产品没有默认列表的时候， 初始化值为0
     * 2. 单规格的商品为最小批发量
     */
    private fun getInitOrderNum(): Double = if (isMulitSpc.not()) minOrderAmount ?: 0.0 else 0.0

    /**
     * 订单商品总数量
     */
    private fun getGoodsKind() = currentSkuMap
        .map { it.value?.number }
        .sumByDouble { it.toString().parseDoubleOrZero() }
        .formatDouble()

    /**
     * Calls with a null sku or skuId are ignored. An existing OrderSkuNumber is changed in place
     * rather than replaced.
     */
    fun updateCurrentSkuNumber(number: Double, sku: Sku?) {
        val skuId = sku?.skuId ?: return
        var skuNumber = this.currentSkuMap[skuId]
        if (skuNumber == null) {
            skuNumber = OrderSkuNumber(number, skuId)
        } else {
            skuNumber.number = number
        }

        this.currentSkuMap[skuId] = skuNumber
    }

    /**
     * initAttrListView clears currentSkuMap synchronously, so quantities loaded after that call
     * remain, while quantities loaded before it are lost.
     */
    fun loadOrderSkuNumbers(orderSkuNumbers: Collection<OrderSkuNumber>) {
        orderSkuNumbers.forEach {
            // A null number is stored as 0.0; a bare Sku carrying only the skuId is enough to key
            // the entry.
            updateCurrentSkuNumber(
                it.number ?: 0.0,
                Sku(skuId = it.skuId)
            )
        }

        // Rebuilds the rows so they show the loaded quantities, then posts the new totals.
        refreshSkuList()
        updateAddCartInfo()
    }

    /**
     * 更新信息通知外部
     */
    fun updateAddCartInfo(price: Double = currentPrice) {
        // Stores the price given, or keeps the current one, for later totals.
        currentPrice = price

        AddCartEvent(isMulitSpc).apply {
            // Multi-spec events also carry the option combination count and the total quantity;
            // single-spec events carry only the amount.
            if (isMulitSpc) {
                optionCount = getOptionCount()
                goodsKind = getGoodsKind()
                goodsAmount = getGoodsAmount()
            } else {
                goodsAmount = getGoodsAmount()
            }
        }.apply {

            // 每次更新的时候通知更新价格
            Bus.post(this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribes on every attach; onDetachedFromWindow removes the subscriptions, so one
        // attach registers only one handler.
        subscribeSwitchTagEvents()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Bus.removeSubscriptions(this@OrderSKuAttrListView)
    }

    /**
     * Returns the name of the first unit whose unitId equals unitId, or null when there is none; a
     * null unitId matches units with a null unitId.
     */
    fun findUnitName(units: MutableList<GoodsUnit>, unitId: Long?): String? {
        var units2 = ArrayList<GoodsUnit>()
        for (unit in units) {
            if (unitId == unit.unitId) {
                units2.add(unit)
            }
        }

        return if (units2.size > 0) {
            units2.get(0).unitName
        } else {
            null
        }
    }

    fun initAttrListView(
        attrs: MutableList<Attr>? = null,
        skus: MutableList<Sku>? = null,
        unitList: MutableList<GoodsUnit>? = null,
        isMulitSpc: Boolean = false,
        minOrderAmount: Double? = 1.0,
        securityKeyboard: SecurityKeyboard? = null,
        keyListener: KeyPressListener? = null,
        selectEditAndShowKeyBoard: Boolean = true,
        onLoadComplete: () -> Unit = {}
    ) {
        // The old job is kept so the new one can join it after cancelling, which keeps two
        // initializations from overlapping.
        val previousInitJob = initAttrListViewJob
        initAttrListViewJob?.cancel()

        this.isMulitSpc = isMulitSpc
        this.attrs = attrs
        this.skus = skus
        this.unitList = unitList
        this.mSecurityKeyboard = securityKeyboard
        this.minOrderAmount = minOrderAmount
        this.keyListener = keyListener
        this.selectEditAndShowKeyBoard = selectEditAndShowKeyBoard
        this.onLoadComplete = onLoadComplete

        // The caches and quantities are cleared synchronously, before any background work starts.
        currentSkuMap.clear()
        mSkuAddCartItemViewCache.clear()
        mAttrItemViewCache.clear()

        // 初始化容器
        initAttrListViewJob = context?.getCoroutineScope()?.launch {
            previousInitJob?.join()
            // The order matters: the on-sale list feeds the sold-out map, and both feed the
            // defaults.
            withContext(Dispatchers.IO) {
                resetSkuLists()
                loadCurrentSkuCollections()
                selectDefaultOptions()
            }

            // Rebuilds the views after the background step, on the coroutine scope's own context.
            resetAndReload()
        }
    }

    /**
     * 重置和刷新库存数据列表
     */
    private fun resetAndReload() {
        // Drops the previous containers and creates new ones before rendering.
        removeAllViews()
        initContainers()

        AddSubUtilView.clearGroup("addCart")

        //多规格
        if (isMulitSpc) {
            refreshAttrsAndSkus(attrs, skus)
        } else {
            updateSkuView(skus) // 单规格
        }
    }

    /**
     * 单规格的 sku 视图
     */
    private fun updateSkuView(skuList: MutableList<Sku>?) {

        // Single-spec goods use only the first sku; with an empty list a row is still built, with
        // a null sku.
        val sku: Sku? = if (skuList.isNullOrEmpty()) null else skuList.get(0)
        val itemView = sku?.let {
            mSkuAddCartItemViewCache[sku.skuId]
        }

        if (itemView != null) {
            if (sku != null) {
                updateSkuItemView(itemView, sku)
            }
        } else {
            addStockSkuView(sku, skuList)
        }

        // Completion is reported synchronously, unlike the multi-spec path, which reports from
        // inside its job.
        onLoadComplete()
    }

    /**
     * 统计没有上架 sku 的 option
     */
    fun loadCurrentSkuCollections() {
        // An option goes into the map when no on-sale sku uses its optionId. For example, if every
        // on-sale sku has size S(10), size M(11) is added, and renderAttrList then hides the M
        // tag.
        optionSoldoutMap.clear()

        // 所有上架 sku 的 combine
        val list = skuPutawayList.flatMap { it.combines ?: ArrayList() }

        // 所有属性的 option
        attrs?.flatMap { it.options ?: ArrayList() }?.forEach {
            val skuExist = list.firstOrNull { combine ->
                combine.optionId == it.optionId
            } != null

            if (skuExist) {
                optionSoldoutMap.remove(it.optionId)
            } else {
                optionSoldoutMap[it.optionId] = it
            }
        }
    }

    /**
     * Full width and content height; a new instance is returned on each call, one per child.
     */
    fun createLayoutParams() = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )

}
