/*
 * Shows a product's attribute options as selectable tag groups and, below them, one quantity row
 * per SKU for the last attribute, keeping each SKU's entered quantity in a shared map.
 * initAttrListView stores the inputs, sorts SKUs into on-sale and other lists on the IO
 * dispatcher, marks options that no on-sale SKU uses, and picks default selections. It then builds
 * the two containers and either renders tags plus SKU rows (multi-spec) or a single row
 * (single-spec). Tag selection events from the bus re-run option linking and refreshAttrs. Each
 * quantity change recomputes totals and posts an AddCartEvent.
 */
package com.kotlin.ordercenter.weiget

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
import com.kotlin.base.data.protocol.itembean.AddCartItemBean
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
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyListener
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.data.protocol.event.AddCartEvent
import com.kotlin.ordercenter.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.absoluteValue

/**
 * With two attributes the first one becomes a tag group; with three, the first two do. In both
 * cases the last attribute's options become SKU rows.
 */
class OrderSKuAttrListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inputs from initAttrListView or the setters. attrs drives both the tag groups and the SKU
     * rows, and skus is the full list later split by sale state.
     */
    private var attrs: List<Attr>? = null
    private var skus: List<Sku>? = null
    private var unitList: List<GoodsUnit>? = null

    private var securityKeyboard: SecurityKeyboard? = null
    private var mOrderSkuContainer: DynamicLinearLayout? = null
    private var mAttrListViewContainer: DynamicLinearLayout? = null
    /**
     * Unit price that getGoodsAmount multiplies by every recorded quantity. updateAddCartInfo
     * overwrites it each time it is called.
     */
    private var currentPrice = 0.0
    private var keyListener: SecurityKeyListener?=null
    /**
     * Each job below is cancelled before it is replaced, so only the latest SKU rebuild, init run
     * or option-status sync can keep running.
     */
    private var mJob:Job?= null
    private var initAttrListViewJob:Job?= null
    private var updateAttrsListSelevtStatusJob:Job?= null

    /**
     * Re-entry guard read by refreshAttrs. It is set and cleared around the launch of the SKU job,
     * not around that job's completion.
     */
    private var refresh  = false
    /**
     * Used only by single-spec rows as their starting quantity. initAttrListView overwrites this
     * constructor default of 1.0.
     */
    private var mMinOrderAmount: Double? = null
    init {
        orientation = VERTICAL
        mMinOrderAmount = 1.0
    }

    private fun createContainer():ViewGroup{
        // The SKU rows container is added after the attribute container (see initContainers), so
        // the rows sit below the tag groups in this vertical layout.
        mOrderSkuContainer = DynamicLinearLayout(this.context)
        mOrderSkuContainer!!.orientation = VERTICAL
        addView(mOrderSkuContainer, createLayoutParams())
        mOrderSkuContainer!!.removeAllViews()
        return mOrderSkuContainer as DynamicLinearLayout
    }

    private fun createAttrContainer():ViewGroup{
        mAttrListViewContainer = DynamicLinearLayout(this.context)
        mAttrListViewContainer!!.orientation = VERTICAL
        addView(mAttrListViewContainer,createLayoutParams())
        mAttrListViewContainer!!.removeAllViews()
        return mAttrListViewContainer as DynamicLinearLayout
    }

    private fun initContainers(){
       // The order matters: this view's children are the attribute container first, then the SKU
       // container. initView removes both before calling this again.
       createAttrContainer()
        createContainer()
    }

    //默认选中第一个有库存的规格选项
    private fun selectFirstAvailable(){
        // Runs on the IO dispatcher from initAttrListView after clearLists and
        // rebuildOptionSoldout, because it reads skuPutawayList and optionSoldoutMap. If fewer
        // than two or more than three attributes exist, no defaults are chosen.
        val showAttrList = getShowAttrList()
        showAttrList?: return
        //第一个属性中第一个未售罄的选项
        val firstOptionCanSelect = showAttrList.takeIf { it.isNotEmpty() }?.get(0)?.options?.firstOrNull { option ->
            !optionSoldoutMap.containsKey(option?.optionId)
        }
        //找出包含该选项的第一个上架sku
        val firstCanSelectSkuOptionIds = skuPutawayList.firstOrNull { sku ->
            sku.combines?.any { it.optionId == firstOptionCanSelect?.optionId } == true
        }

        // The last attribute's options are excluded from the defaults because they are shown as
        // SKU rows, not tags. For example, an on-sale SKU combining red and M with size last
        // yields only red as a default.
        val comparId = lastAttr(getAttrs())?.options?.map{it.optionId}

        //将该sku中不属于最后一个属性的选项添加为默认选项
        firstCanSelectSkuOptionIds?.combines?.filter {firstCancCelectSkuCombine->
            !comparId?.contains(firstCancCelectSkuCombine.optionId)!!
        }?.forEach { combine->
            defaultOptionIdList.add(Option(combine.optionId))
        }
    }


    /**
     * 判断指定的属性选项是否是默认选项。
     *
     * @param option 表示属性选项的对象
     * @return 返回Boolean类型，表示指定的属性选项是否是默认选项。
     */
    private fun isOptionSelected(option: Option): Boolean {
        // 检查默认选项列表中是否包含指定的属性选项。
        return defaultOptionIdList.any { it.optionId == option.optionId }
    }

    /**
     * Description 创建规格选项标签视图
     * @param attr 属性对象
     * @param option 属性选项对象
     */
    private fun createSwitchTag(attr: Attr, option: Option, index: Int): SwitchTagView {
        // atLeastSelectOne and groupId group the tags by attribute id. The option id stored as the
        // tag is what SwitchTagView.getTagByGroupId later returns as the selected value.
        val switchTag = SwitchTagView(context).apply {
            atLeastSelectOne = true
            groupId = attr.attrId?.toString()
            tag = option.optionId?.toString()
            // 如果当前选项是默认选择选项，则设置为选中状态
            if (isOptionSelected(option)) {
                setCurrentSelect(true)
            }
        }
        return switchTag
    }

    /**
     * A SKU goes to skuPutawayList when isSkuOnSale() is true and to skuSoldoutList otherwise. The
     * defaults are cleared here so selectFirstAvailable starts from an empty list.
     */
    private fun clearLists() {
        // 清空上架、下架商品列表和默认商品规格列表
        skuPutawayList.clear()
        skuSoldoutList.clear()
        defaultOptionIdList.clear()
        // 将商品列表中已上架的商品添加到上架商品列表中，其余添加到下架列表
        skus?.forEach { sku ->
            if (sku.isSkuOnSale()) {
                skuPutawayList.add(sku)
            } else {
                skuSoldoutList.add(sku)
            }
        }
    }

    /**
     * 刷新属性
     */
    private fun refreshAttrs() {
        // Nothing is refreshed until a unit list has been supplied, even though units aren't read
        // on this path.
        unitList ?: return

        // No attributes, or one attribute whose id is 0, means the goods have a single spec, so
        // the first SKU gets one row and no tags.
        if (attrs.isNullOrEmpty() || (attrs?.size == 1 && attrs!![0].attrId == 0L)) {
            updateSkuList(skus)
        } else {
            attrs ?: return
            if (isRefresh()) return
            setRefresh(true)

            // 取消可能存在的任务
            mJob?.cancel()
            // The other attributes' current selections, or their defaults if none are selected,
            // filter which SKU of each last-attribute option is shown.
            mJob = showOrderSkuList(
                skuList = skus,
                lastAttr = lastAttr(attrs),
                optionIds = getShowAttrIds(getShowAttrList()) // 获取当前显示属性的选中选项id列表
            )
            setRefresh(false)
        }
    }

    /**
     * Chooses between the tag-and-rows layout (true) and the single-row layout (false).
     * initAttrListView overwrites it with its own default of false.
     */
    private var isMulitSpc = true
    /**
     * 注册标签选择事件监听器
     */
    private fun attachSwitchTagListener(){
        // Each attach subscribes again. addToBus(this) keys the subscription to this view so that
        // Bus.unregister(this) in onDetachedFromWindow can end it.
        Bus.observe<SwitchTagCompleteEvent>().subscribe { event ->
            onSwitchTagClick(event)
        }.addToBus(this)
    }

    /**
     * Ignores deselect events and events whose groupId matches none of this view's attribute ids.
     * This keeps other instances' tag groups from triggering a refresh here.
     */
    private fun onSwitchTagClick(event: SwitchTagCompleteEvent) {
        val attrList = attrs ?: return
        attrList.firstOrNull {
            event.groupId == it.attrId?.toString() && event.select
        } ?: return
        if (mOrderSkuContainer == null) {
            return
        }
        // Until showOrderSkuList has filled the rows container, there is nothing to re-filter, so
        // selections made before then are ignored.
        val count = mOrderSkuContainer?.childCount
        if (count!! > 0) {
            //属性联动
            updateAttrsListCanSelectBySkuStatus()
            refreshAttrs()  // 刷新其他属性的可选状态
        }
    }

    /**
     * SKU id to entered quantity. initAttrListView clears it, and each SKU row reads it so a
     * rebuilt row keeps the number the user typed.
     */
    private var currentSkuMap = HashMap<Long, OrderSkuNumber>()

    /**
     * 渲染属性列表
     * @param attrs 属性列表
     */
    private fun renderAttrs(attrs: List<Attr>?) {
        // Tags come from mAttrItemViewCache when possible, so their selected state survives a
        // re-render. Options in optionSoldoutMap get no tag at all.
        attrs?: return

        // 移除所有已存在的属性视图
        mAttrListViewContainer?.removeAllViews()
        var index = 0
        for (attr in attrs) {
            // Attributes without an options list produce no group and don't advance index.
            attr ?: continue
            // 获取属性下的所有选项
            val options = attr.options ?: continue

            // 解析属性布局
            val v = LayoutInflater.from(context).inflate(R.layout.layout_attr_item_view, null) as LinearLayout

            // 设置属性名称
            v.findViewById<TextView>(R.id.title).text = attr.attrName.toString()
            val container = v.findViewById<View>(R.id.mContanier)
            // 过滤掉售罄的选项
            val filteredOptions = options.filter { option ->
                !optionSoldoutMap.containsKey(option?.optionId)
            }
            filteredOptions.forEachIndexed { i, option ->
                // 从缓存中获取标签视图，若不存在则创建新的并加入缓存
                var switchTag = mAttrItemViewCache[attrKey(attr, option)]
                if (switchTag == null) {
                    switchTag = createSwitchTag(attr, option, i)
                    mAttrItemViewCache[attrKey(attr, option)] = switchTag
                } else {
                    // A cached tag may still belong to a previous group container. Android allows
                    // a view only one parent, so it must be removed before it is added again.
                    detachView(switchTag) // 先将视图从父控件中移除
                }

                // This must come before the layout params below, because it measures the tag and
                // the width comes from measuredWidth.
                bindSwitchTag(switchTag = switchTag, option = option)

                // 将标签视图添加到容器中
                val layoutParams =
                    ViewGroup.LayoutParams(switchTag.measuredWidth, DisplayUtils.getDimensionResPixels(R.dimen.dp_32))
                (container as AutoLineFeedLinearLayout).addViewInLayout(switchTag, i, layoutParams, true)
            }
            // 将当前属性的布局添加到属性列表容器中
            val attrListViewContainer = mAttrListViewContainer ?: continue
            // addViewInLayout skips a layout request for each child. The single requestLayout and
            // invalidate after the loop then apply all additions at once.
            attrListViewContainer.addViewInLayout(v, index, createLayoutParams(), true)
            index++
        }

        mAttrListViewContainer?.requestLayout()
        mAttrListViewContainer?.invalidate()
    }

    /**
     * 刷新 SKU 列表
     * @param attrs 商品属性列表
     * @param skus 商品 SKU 列表
     */
    private fun refreshSkus(attrs: List<Attr>?, skus: List<Sku>?) {
        // A null or empty showAttrList (one attribute, or four or more) shows every option of the
        // last attribute as a row with no filter. Otherwise tags are rendered and their linked
        // states computed before the rows are built.
        attrs ?: return
        val showAttrList = getShowAttrList()
        if (showAttrList.isNullOrEmpty()) {
            // 取消之前未完成的协程
            mJob?.cancel()
            mJob = showOrderSkuList(
                skuList = skus,
                lastAttr = lastAttr(attrs)
            )
        } else {
            renderAttrs(showAttrList)
            updateAttrsListCanSelectBySkuStatus()
            // 取消之前未完成的协程
            mJob?.cancel()
            mJob = showOrderSkuList(
                skuList = skus,
                lastAttr = lastAttr(attrs),
                optionIds = getOtherAttrsDefaultOptionIds()
            )
        }
    }

    /**
     * 更新商品列表
     *
     * @param skus 商品列表
     */
    private fun updateSkuList(skus: List<Sku>?) {
        // Only the first SKU is shown. With an empty or null list, the lookup key is null and
        // addSkuItem is called with a null SKU.
        val first = skus?.takeIf { it.isNotEmpty() }?.get(0)
        val skuAddCartItemView = mSkuAddCartItemViewCache[first?.skuId]
        // 如果缓存中已有该商品的条目视图则更新，否则新建
        if (skuAddCartItemView != null) {
            first?.let { sku ->
                updateSkuItem(
                    skuAddCartItemView, sku
                )
            }
        } else {
            addSkuItem(first, skus)
        }
        onLoadComplete.invoke()
    }
    /**
     * 初始化视图
     */
    private fun initView() {
        // Wipes both containers and builds new ones, so every initAttrListView call starts from an
        // empty layout.
        this@OrderSKuAttrListView.removeAllViews()
        // 重新创建属性容器和商品条目容器
        initContainers()
        // Sets a shared scene value on AddSubUtilView before any quantity row is created.
        AddSubUtilView.setCurrentScene("addCart")

        when (isMulitSpc) {
            true -> {
                    refreshSkus(attrs, skus)
            }
            false -> {
                updateSkuList(skus)
            }
        }
    }


    /**
     * Description 根据sku上架状态更新属性选项是否可选
     */
    private fun updateAttrsListCanSelectBySkuStatus() {
        // Only runs its work when exactly two tag groups are shown, which means three attributes.
        // Passing SupervisorJob() replaces the scope's job as parent, so this job is cancelled
        // only through this field.
        updateAttrsListSelevtStatusJob?.cancel()
        updateAttrsListSelevtStatusJob =  context.getCoroutineScope().launch(
            SupervisorJob() + Dispatchers.IO) {
            getShowAttrList()?.apply {
                if (size == 2) {
                    val attr1 = this[0]
                    val attr2 = this[1]
                    // Each call marks the other attribute's options from this attribute's
                    // selection. Running it both ways marks both groups before the tags are
                    // updated on the main thread.
                    attr1.syncAttrStatus(attr2)
                    attr2.syncAttrStatus(attr1)
                    withContext(Dispatchers.Main) {
                        // 按同步后的标记刷新两组标签的可选状态
                        listOf(attr1, attr2).forEach { attr ->
                            val selectedOptionId = SwitchTagView.getTagByGroupId(attr.attrId?.toString())
                            attr.options?.forEach { option ->
                                updateTagDisabled(
                                    mAttrItemViewCache[attrKey(attr, option)],
                                    selectedOptionId == option?.optionId?.toString()
                                )
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 更新全部商品选中数量，相同的数量
     * @param count 商品数量字符串
     */
    private fun updateCountsInItems(count: String?) {
        // The loop starts at index 1 because showOrderSkuList puts the title view at index 0. Only
        // the item beans and views are rewritten here.
        val childCount = mOrderSkuContainer!!.childCount
        // 从第二个位置开始遍历所有 childView
        for (i in 1 until childCount) {
            // 获取当前 childView 并将其转换为 SkuAddCartItemView
            val skuAddCartItemView = mOrderSkuContainer?.getChildAt(i) as? SkuAddCartItemView ?: continue
            // 获取条目数据并更新其数量
            val bean = skuAddCartItemView.getItemBean()
            bean?.count = count
            skuAddCartItemView.updateView(bean)
        }
    }

    /**
     * 根据标签上的可选标记和 isSelected 参数设置标签的可用性。
     *
     * @param switchTag 标签对象
     * @param isSelected 标签是否为当前选中项
     */
    private fun updateTagDisabled(switchTag: SwitchTagView?, isSelected: Boolean) {
        // A recorded true flag, or being the group's selected tag, passes true to
        // updateSelectDisable. An unselected tag whose flag is false or was never set passes
        // false.
        val tag = switchTag?.getTag(R.id.tv_tag_order_selectDisable)
        when{
            tag != null && tag as Boolean -> switchTag?.updateSelectDisable(true)
            !isSelected -> switchTag?.updateSelectDisable(false)
            else -> switchTag?.updateSelectDisable(true)
        }
    }

    /**
     * Returns the name of the first unit whose id matches, or null if none match.
     */
    fun getUnitName(units: List<GoodsUnit>, unitId: Long?) = units.filter {
        unitId == it.unitId
    }.takeIf { l -> l.isNotEmpty() }?.get(0)?.unitName

    /**
     * Sums quantity times currentPrice over every recorded SKU, including zero quantities. For
     * example, quantities 2 and 3 at price 10.0 give "50.0".
     */
    private fun getGoodsAmount() = currentSkuMap.run {
        val values: Collection<OrderSkuNumber> = this.values
        var sum = 0.0
        for (skuNumber in values) {
            sum += skuNumber.number!! * currentPrice
        }
        sum
    }.toString()


    /**
     * Adds up only the positive quantities and formats the total. For example, quantities 2, 0 and
     * 3 give 5 passed to formatDouble.
     */
    private fun getGoodsKind() = currentSkuMap.filter { (it.value.number ?: 0).toString().parseDoubleOrZero() > 0 }.values.map {
        it.number
    }.sumOf {
        it.toString().parseDoubleOrZero()
    }.formatDouble()
    /**
     * 获取初始订单数量
     *
     * @return 初始订单数量
     */
    private fun getInitOrderNum() = if (!isMulitSpc) mMinOrderAmount ?: 0.0 else 0.0

    /**
     * Multiplies the option counts of the attributes, skipping missing or empty option lists. For
     * example, 3 colours and 4 sizes give "12"; an empty attribute list gives "1", and null
     * attributes give "0".
     */
    private fun getOptionCount(): String {
        val attrList = attrs ?: return "0"
        var count = 1
        for (attr in attrList) {
            val size = attr.options?.size ?: continue
            if (size > 0) count *= size
        }
        return count.toString()
    }

    /**
     * Turns the default options from selectFirstAvailable into ids. These filter the first SKU row
     * build in refreshSkus.
     */
    private fun getOtherAttrsDefaultOptionIds() = ArrayList<Long>().apply {addAll(defaultOptionIdList.map { it.optionId!! }) }

    /**
     * 根据属性数量获取显示的属性列表
     * @return 属性列表，如果为 null 或 size 不符合要求，则返回 null
     */
    private fun getShowAttrList(): List<Attr>? {
        // The last attribute is always held back for the SKU rows. Any count other than two or
        // three returns null, so callers render no tags.
        val attrList = getAttrs() ?: return null
        return when (attrList.size) {
            2 -> attrList.take(1)
            3 -> attrList.take(2)
            else -> null
        }
    }

    /**
     * 绑定标签控件
     * @param switchTag 标签控件
     * @param option 选项
     */
    private fun bindSwitchTag(
        switchTag: SwitchTagView,
        option: Option
    ) {
        switchTag. let {
            it.setTagName("${option.value}")
            // The tag is measured with UNSPECIFIED specs, so its measured width fits the option
            // text plus this padding and isn't bounded by the container.
            val padding = DisplayUtils.getDimensionResPixels(R.dimen.dp_16)
            //设置标签内容的左右内边距
            it.setTagNamePadding(padding, 0, padding, 0)
            //测量标签尺寸，供布局参数使用
            it.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
        }
    }


    /**
     * 生成唯一的键值，用于缓存属性视图
     * @param attr 属性
     * @param option 选项
     * @return 唯一键值
     */
    private fun attrKey(attr: Attr?, option: Option?) = "${attr?.attrId}_${option?.optionId}"

    /**
     * 获取最后一个属性
     * @param attrList 属性列表
     * @return 最后一个属性
     */
    private fun lastAttr(attrList: List<Attr>?) = attrList?.lastOrNull()


    /**
     * 根据当前属性的选中项，标记其他属性各选项是否有对应的上架 SKU
     */
    private fun Attr.syncAttrStatus(otherAttr: Attr?) {
        // 获取当前属性和其他属性的ID
        val  id1 = attrId?.toString()
        // The selected ids come from SwitchTagView's shared per-group state, not from this view's
        // fields. A group with no selection gives null here.
        val  id2 = otherAttr?.attrId?.toString()
        // 获取当前选中的选项ID
        val  selectedOptionId1 = SwitchTagView.getTagByGroupId(id1)
        val  selectedOptionId2 = SwitchTagView.getTagByGroupId(id2)

        // 遍历其他属性的所有选项
        otherAttr?.options?.forEach { option ->
            // 已选中的选项不处理
            if(selectedOptionId1 == option?.optionId?.toString() || selectedOptionId2 == option?.optionId?.toString()){
                // Options already selected in either group keep whatever flag they had and aren't
                // recomputed.
                return@forEach
            }
            // 该选项与当前属性选中值的组合
            val attributeCombination = listOf(option.optionId, selectedOptionId1?.toLongOrNull())

            // 根据属性值组合，查找对应的上架 SKU
            val sku = skuPutawayList.firstOrNull { sku ->
                sku.combines?.map { it.optionId }?.containsAll(attributeCombination) == true
            }

            // 存在对应的上架 SKU 时该选项可选
            val selectable = sku != null

            // 记录到标签视图上
            mAttrItemViewCache[attrKey(otherAttr,option)]?.setTag(R.id.tv_tag_order_selectDisable, selectable)
        }
    }

    /**
     * 设置标题栏视图
     * @param lastAttr 属性Attr
     */
    private fun addTitleView(lastAttr: Attr) {
        // Placed at index 0 of the rows container, which updateCountsInItems and showBatchDialog
        // rely on when they treat index 0 as the title.
        val titleView = LayoutInflater.from(context).inflate(R.layout.layout_batch_add_cart_item_title, null)
        mOrderSkuContainer?.addViewInLayout(titleView,0, createLayoutParams(),
            true)
        val batchInputButton = titleView.findViewById<Button>(R.id.batchInput)
        titleView.findViewById<TextView>(R.id.attr_name).text = lastAttr.attrName.toString()
        batchInputButton.setOnClickListener {
            // 弹出数量输入对话框
            showBatchDialog(this)
        }
    }
    /**
     * Description 显示批量输入数量的对话框
     * @param view OrderSKuAttrListView
     * @return Unit
     */
    private fun showBatchDialog(view: OrderSKuAttrListView) {
        // 创建一个输入数量的对话框，并显示
        val batchInputDialog = BatchAddCartDialog.create(view.context, "0", object :
            BatchAddCartDialog.BatchCallback {
            override fun onConfirm(dailog: BatchAddCartDialog, text: String?) {
                // 取消对话框
                dailog.dismiss()
                // 将输入的数量更新到所有商品中
                val quantity = text?.parseDoubleOrZero()
                // 获取所有商品视图的容器
                view.getMOrderSkuContainer()?.takeIf {it.childCount > 1}?.apply {
                    // Runs only when at least one SKU row exists besides the title. The parsed
                    // number is passed as text, so an unparseable entry becomes "0.0" if
                    // parseDoubleOrZero returns 0.
                    view.updateCountsInItems(quantity?.toString())
                }
            }

            override fun onCancel(dailog: BatchAddCartDialog) {
                dailog.dismiss()
            }
        })
        // The dialog opens with "0" as its initial text.
        batchInputDialog.show()
    }

    /**
     * Does nothing if the child has no parent.
     */
    fun detachView(child: View){
        val parent = child.parent as ViewGroup?
        parent?.removeView(child)
    }



    /**
     * 添加商品信息条目到视图中
     *
     * @param skuItem 当前商品对象
     * @param skusItemList 包含全部商品信息的列表
     */
    private fun addSkuItem(skuItem: Sku?, skusItemList: List<Sku>?) {
        // 创建一个新的商品信息条目视图
        val skuItemView = initCartItemView("库存", skuItem,skusItemList,skuItem?.skuId,0)
        // Fills the row's quantity from currentSkuMap and attaches the total check before the row
        // replaces everything in the rows container.
        skuItem?.let { updateSkuItem(skuItemView, it) }
        mOrderSkuContainer?.removeAllViews()
        mOrderSkuContainer?.addView(skuItemView, createLayoutParams())
        // When true, the keyboard is bound to this row's input field. Otherwise only the key
        // listener is set on it.
        if (selectEditAndShowKeyBoard) {
            securityKeyboard?.bindEditText(skuItemView.addSubView?.getEtInput() as SecurityEditText?,keyListener)
        } else {
            securityKeyboard?.setOnKeyPressListener(this.keyListener)
        }
    }

    // 只有在上架sku中出现过的选项才可选，其余选项记入售罄缓存
    private fun rebuildOptionSoldout(){
        // Rebuilt from scratch each init. An option counts as sold out when no on-sale SKU's
        // combines mention its id, whatever the stock of other SKUs.
        optionSoldoutMap.clear()
        val allCombines = skuPutawayList?.flatMap { it?.combines ?: arrayListOf() }
        attrs?.flatMap { attr -> attr.options ?: arrayListOf() }?.forEach { option ->
            val combine = allCombines?.firstOrNull { it.optionId == option.optionId }
            if (combine != null) {
                optionSoldoutMap.remove(option?.optionId)
            } else {
                optionSoldoutMap.put(option?.optionId, option)
            }
        }
    }

    /**
     * For each shown attribute, the selected tag id is used if present, otherwise the attribute's
     * default option. Attributes with neither add nothing, so the list can be shorter than attrs.
     */
    private fun getShowAttrIds(attrs: List<Attr>?): List<Long> {
        val ids = ArrayList<Long>()
        attrs?.forEach { attr ->
            val selectedOptionId = SwitchTagView.getTagByGroupId(attr.attrId?.toString())
            val defaultOptionId = attr.options?.firstOrNull { option ->
                defaultOptionIdList.map { it.optionId }.contains(option.optionId)
            }?.optionId
            // 没有选中项时使用默认选项
            if (selectedOptionId.isNullOrEmpty() && defaultOptionId != null) {
                ids.add(defaultOptionId)
                return@forEach
            }
            selectedOptionId ?: return@forEach
            ids.add(selectedOptionId.toLong())
        }
        return ids
    }

    /**
     * 创建商品条目视图
     *
     * @param title 条目标题
     * @param sku 商品信息
     * @param skuList 商品列表
     * @param skuId 商品Id
     * @param position 条目位置
     *
     * @return 商品信息条目视图
     */
    fun initCartItemView(
        title: String?,
        sku: Sku?,
        skuList: List<Sku>?,
        skuId: Long?,
        position: Int? = 0
    ): SkuAddCartItemView {
        // 创建商品信息条目视图
        val skuView = SkuAddCartItemView(context)
        // 获取商品信息条目视图的商品信息数据对象
        val bean = skuView.getItemBean()
        // 设置商品信息条目视图标题
        bean?.title = title
        // 设置商品信息条目视图描述
        bean?.desc = getSkuDesc(sku)
        // 设置商品信息条目视图商品信息数据
        bean?.data = sku
        // 从商品信息缓存中获取给定id的商品信息数据对象
        val orderSkuCache = currentSkuMap[skuId]
        //根据订单是否是多规格，获取订单默认最小订货数量
        var initOrderNum = getInitOrderNum()
        // A stored quantity wins over the starting quantity. For example, with single spec, a
        // minimum of 1.0 and no stored entry the row starts at "1.0"; with multi-spec it starts at
        // "0.0".
        orderSkuCache?.number?.apply {initOrderNum = this  }

        // Even a zero starting quantity is written to currentSkuMap, so every built row has an
        // entry that the totals iterate over.
        updateCurrentNumber(number = initOrderNum, sku = sku)
        bean?.count = initOrderNum.toString()
        // 设置添加/减少视图的位置及监听器
        skuView.addSubView?.withPosition(position!!)
            ?.clearContent()
            ?.withOnChangeValueListener(object : AddSubUtilView.OnChangeValueListener {
                override fun onPlus(
                    mPosition: Int,
                    tv:TextView?,
                    numCount: Double?
                ) {
                }

                override fun onMinus(
                    mPosition: Int,
                    tv:TextView?,
                    numCount: Double?
                ) {

                }

                // Each change records the new quantity for this row's SKU and posts fresh totals
                // through updateAddCartInfo.
                override fun onValueChanged(
                    value: Double?,
                    position: Int
                ) {
                    if (value != null && value.toString().length > 0) {
                        updateCurrentNumber(value.toString().parseDoubleOrZero(), sku)
                        updateAddCartInfo()
                    }
                }

                override fun onDisabledClick(mPosition: Int, tv: TextView?) {
                }

            })
            ?.withOnWarnListener(object : AddSubUtilView.OnWarnListener {
                // 设置数量超限监听器
                override fun onMinReached(min: Double?) {
                }

                override fun onInventoryReached(inventory: Double) {

                }

                // Shows a toast when the control's upper limit is reached; the message says the
                // order quantity can't exceed 1000000.
                override fun onMaxReached(max: Double) {
                    // 显示 Toast 提示信息
                    this@OrderSKuAttrListView.context.showContextToast("商品定购数量不能超过1000000")
                }
            })
        // 更新商品信息条目视图数据
        skuView.updateView(bean)
        //配置加减控件及订购总量校验
        skuView.addSubView?.withContentConfig(AppSettings.quantityDecimal, customCheckLegalNumListener = createCheckListener(skuId))
        // The decimal setting and the total-quantity check are applied after updateView, and the
        // field selects all text on focus so typing replaces the number.
        skuView.addSubView?.getEtInput()?.setSelectAllOnFocus(true)

        // 返回商品信息条目视图
        return skuView
    }



    /**
     * Seeds quantities by SKU id without needing full Sku objects. Null numbers become 0.0, and
     * the rows and totals are then rebuilt.
     */
    fun addSkuNumbers(orderSkuNumbers:Collection<OrderSkuNumber>){
        orderSkuNumbers.forEach { orderSkuNumber->
            val number = orderSkuNumber.number ?: 0.0
            updateCurrentNumber(number= number , sku = Sku(skuId = orderSkuNumber.skuId))
        }
        refreshAttrs()
        updateAddCartInfo()
    }

    /**
     * Called with no argument, it reposts totals at the current price. Multi-spec events also
     * carry the option count and the summed quantity.
     */
    fun updateAddCartInfo(price:Double = currentPrice){
        this.currentPrice = price
        val mulitSpc = isMulitSpc
        val event = AddCartEvent(mulitSpc)
        if (mulitSpc) {
            event.optionCount = getOptionCount()
            event.goodsKind = getGoodsKind()
            event.goodsAmount = getGoodsAmount()
        } else {
            event.goodsAmount = getGoodsAmount()
        }
        Bus.post(event)
    }

    /**
     * 更新商品条目视图
     *
     * @param skuAddCartItemView 商品条目视图
     * @param sku 商品信息条目
     */
    fun updateSkuItem(skuAddCartItemView: SkuAddCartItemView, sku: Sku) {
        // 从商品信息缓存中获取给定id的商品信息数据对象
        val orderSkuCache = currentSkuMap[sku.skuId]
        // A SKU with no stored quantity is reset to 0.0 and that value is written back. This
        // differs from initCartItemView, where a single-spec row starts at the minimum.
        val bean = skuAddCartItemView.getItemBean()
        // 获取当前商品信息数据的初始数量
        val initNumber = orderSkuCache?.number ?: 0.0
        // 更新当前商品信息数据的数量
        updateCurrentNumber(number = initNumber, sku = sku)
        bean?.count = initNumber.toString()
        skuAddCartItemView.addSubView?.clearContent()
        // 更新商品信息条目视图数据
        skuAddCartItemView.updateView(bean)
        // The check listener is rebuilt for this SKU id after clearContent, so the total check
        // keeps excluding this row's own stored quantity.
        skuAddCartItemView.addSubView?.withContentConfig(AppSettings.quantityDecimal, customCheckLegalNumListener = createCheckListener(sku.skuId))

    }

    /**
     * SKUs with a null id are ignored. An existing entry is changed in place, so anyone holding it
     * sees the new number.
     */
    fun updateCurrentNumber(number: Double, sku: Sku?) {
        val skuId = sku?.skuId ?: return
        var currentOrderSkuNumber = currentSkuMap[skuId]
        if (currentOrderSkuNumber == null) {
            currentOrderSkuNumber = OrderSkuNumber(number, skuId)
        } else {
            currentOrderSkuNumber.number = number
        }
        currentSkuMap[skuId] = currentOrderSkuNumber
    }

    /**
     * Entry point. Every parameter replaces the stored value, so omitted arguments reset to their
     * defaults, such as single spec, a minimum of 1.0 and a no-op completion callback.
     */
    fun initAttrListView(
        attrs: List<Attr>? = null,
        skus: List<Sku>? = null,
        unitList: List<GoodsUnit>? = null,
        isMulitSpc: Boolean = false,
        minOrderAmount: Double? = 1.0,
        securityKeyboard: SecurityKeyboard? = null,
        keyListener: SecurityKeyListener? = null,
        selectEditAndShowKeyBoard: Boolean = true,
        onLoadComplete: () -> Unit = {}
    ) {
        // The previous init job is cancelled but then joined, so its IO work has stopped before
        // the new run clears and refills the shared lists.
        val previousInitJob = initAttrListViewJob
        initAttrListViewJob?.cancel()
        this.isMulitSpc = isMulitSpc
        this.attrs = attrs
        this.skus = skus
        this.unitList = unitList
        this.securityKeyboard = securityKeyboard
        this.mMinOrderAmount = minOrderAmount
        this.keyListener = keyListener
        this.selectEditAndShowKeyBoard = selectEditAndShowKeyBoard
        this.onLoadComplete = onLoadComplete
        // The caches are cleared right away on the caller's thread. The rows and tags rebuilt
        // later are therefore all new views.
        currentSkuMap.clear()
        mSkuAddCartItemViewCache.clear()
        mAttrItemViewCache.clear()
        // The data is prepared on the IO dispatcher, then initView runs back on the scope's own
        // context once the lists and defaults are ready.
        initAttrListViewJob = context?.getCoroutineScope()?.launch {
            previousInitJob?.join()
            // 在子线程整理上架、售罄及默认选项数据
            withContext(Dispatchers.IO) {
                clearLists()
                rebuildOptionSoldout()
                selectFirstAvailable()
            }
            initView()
        }
    }

    private fun createCheckListener(skuId: Long?):AddSubUtilView.OnCustomCheckListener{
        return object : AddSubUtilView.OnCustomCheckListener {
            /**
             * currentNum replaces this SKU's recorded quantity and is added to the other positive
             * quantities. For example, 600000 + 400000 = 1000000 is rejected with a toast.
             */
            override fun checkLegal(currentNum: Double): Boolean {

                // 统计所有数量大于0的商品的订购总量
                val sum = currentSkuMap.filter {
                    // The key != skuId filter leaves out this SKU's stored value, so replacing a
                    // quantity isn't counted twice.
                    it.key != skuId && (it.value?.number ?: 0).toString().parseDoubleOrZero() > 0
                }.map { it.value?.number }.sumOf {
                    (it ?: 0).toString().parseDoubleOrZero()
                } + currentNum
                // Uses the absolute value, so a large negative total is rejected the same way as a
                // large positive one.
                if (sum.absoluteValue < 1000000) {
                    return true
                }
                this@OrderSKuAttrListView.context.showContextToast("商品定购数量不能超过1000000")
                return false
            }

        }
    }

    /**
     * Registered on attach and released on detach, so a view re-added to a window subscribes
     * again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachSwitchTagListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Bus.unregister(this)
    }

    /**
     * Full width and wrap-content height, used for both containers, the title and every SKU row.
     */
    private fun createLayoutParams() = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    /**
     * SKU id to row view, used by showOrderSkuList to reuse rows across re-filters.
     * mAttrItemViewCache holds tags keyed by attrKey as "attrId_optionId".
     */
    private var mSkuAddCartItemViewCache = HashMap<Long,SkuAddCartItemView>()
    private var mAttrItemViewCache = HashMap<String,SwitchTagView>()
    private var skuPutawayList =  kotlin.collections.ArrayList<Sku>()
    private var skuSoldoutList =  kotlin.collections.ArrayList<Sku>()
    /**
     * Option id to option for options no on-sale SKU uses. renderAttrs hides these and
     * selectFirstAvailable skips them.
     */
    private var optionSoldoutMap =  kotlin.collections.HashMap<Long?,Option>()
    /**
     * Holds options chosen by selectFirstAvailable. They are pre-selected tags and act as the
     * fallback when a group has no selection.
     */
    private var defaultOptionIdList =  kotlin.collections.ArrayList<Option>()

    private var selectEditAndShowKeyBoard = true

    /**
     * Called after SKU rows are built, by updateSkuList or at the end of showOrderSkuList.
     */
    private var onLoadComplete :(()->Unit) = {}

    /**
     * Description 显示订单sku列表
     * @param skuList SkuList
     * @param lastAttr Attr:最后一个属性
     * @param optionIds List<Long> 另外属性选中的选项集合
     * @return Job
     */
    private fun showOrderSkuList(
        skuList: List<Sku>? = null,
        lastAttr: Attr?,
        optionIds: List<Long>? = null
    ): Job {
        // Runs on the scope's context, so a cancelled earlier job stops adding rows once it
        // reaches a suspension point. Clearing the container first keeps rows from two builds from
        // mixing.
        return context.getCoroutineScope().launch {
            mOrderSkuContainer?.removeAllViews()
            lastAttr ?: return@launch
            addTitleView(lastAttr)
            // For example, with red selected and last-attribute options S and M, the row for S
            // shows the first SKU whose combines include both red and S. Options with no such SKU
            // get no row.
            lastAttr.options?.forEach { option ->
                // 其他属性选中项与最后一个属性当前选项的组合
                val combination = ArrayList<Long?>().apply {
                    optionIds?.let { addAll(it) }
                    add(option.optionId)
                }
                val sku = skuList?.firstOrNull { sku ->
                    sku.combines?.map { it.optionId }?.containsAll(combination) == true
                } ?: return@forEach
                // A cached row is detached from its old parent and refreshed with the stored
                // quantity. Otherwise a new row is created with the option value as its title and
                // added to the cache.
                val skuItemView = mSkuAddCartItemViewCache[sku.skuId]?.also {
                    detachView(it)
                    updateSkuItem(it, sku)
                } ?: initCartItemView(option.value.toString(), sku, skuList, sku.skuId).also { view ->
                    sku.skuId?.let { mSkuAddCartItemViewCache[it] = view }
                }
                mOrderSkuContainer?.addView(skuItemView, createLayoutParams())
            }
            onLoadComplete()
        }
    }

    /**
     * Description 刷新sku库存数据
     * @param skuBeans List<SkuBean>
     * @return Unit
     */
    fun updateInventoryInfo(skuBeans:ArrayList<SkuBean>?) {
        // A null list stops here. Any non-null list, even an empty one, runs refreshAttrs with the
        // current attributes and SKUs.
        context.getCoroutineScope().launch {
            skuBeans ?: return@launch
            refreshAttrs()
        }
    }

    /**
     * Returns the SKU's unit count text, or an empty string when there is no SKU or no inventory
     * info.
     */
    fun getSkuDesc(sku: Sku?): String? = sku?.inventoryInfoBean?.unitNum ?: ""

    fun isRefresh(): Boolean = refresh

    /**
     * These setters replace the stored reference without copying, so a collection passed in
     * becomes the one this view later clears and mutates.
     */
    fun setAttrs(attrs: List<Attr>?) {
        this.attrs = attrs
    }

    fun setSkus(skus: List<Sku>?) {
        this.skus = skus
    }

    fun setUnitList(unitList: List<GoodsUnit>?) {
        this.unitList = unitList
    }

    fun setMulitSpc(mulitSpc:Boolean) {
        this.isMulitSpc = mulitSpc
    }

    fun setMinOrderAmount(min:Double?) {
        this.mMinOrderAmount = min
    }

    fun setCurrentPrice(currentPrice: Double) {
        this.currentPrice = currentPrice
    }

    /**
     * The new map is used for quantities, totals and the check listeners from here on. Listeners
     * already built read the field, so they also see it.
     */
    fun setCurrentSkuMap(currentSkuMap: HashMap<Long, OrderSkuNumber>) {
        this.currentSkuMap = currentSkuMap
    }

    fun setMSkuAddCartItemViewCache(mSkuAddCartItemViewCache: HashMap<Long, SkuAddCartItemView>) {
        this.mSkuAddCartItemViewCache = mSkuAddCartItemViewCache
    }

    fun setMAttrItemViewCache(mAttrItemViewCache: HashMap<String, SwitchTagView>) {
        this.mAttrItemViewCache = mAttrItemViewCache
    }

    /**
     * Replacing these lists doesn't recompute optionSoldoutMap or the defaults; only
     * initAttrListView rebuilds them.
     */
    fun setSkuPutawayList(skuPutawayList: ArrayList<Sku>) {
        this.skuPutawayList = skuPutawayList
    }

    fun setSkuSoldoutList(skuSoldoutList: ArrayList<Sku>) {
        this.skuSoldoutList = skuSoldoutList
    }

    fun setOptionSoldoutMap(optionSoldoutMap: HashMap<Long?, Option>) {
        this.optionSoldoutMap = optionSoldoutMap
    }

    fun setDefaultOptionIdList(defaultOptionIdList: ArrayList<Option>) {
        this.defaultOptionIdList = defaultOptionIdList
    }

    fun setSelectEditAndShowKeyBoard(selectEditAndShowKeyBoard: Boolean) {
        this.selectEditAndShowKeyBoard = selectEditAndShowKeyBoard
    }

    fun setOnLoadComplete(onLoadComplete: () -> Unit) {
        this.onLoadComplete = onLoadComplete
    }

    /**
     * Setting true makes refreshAttrs skip its multi-spec branch until it is set back to false.
     */
    fun setRefresh(refresh: Boolean) {
        this.refresh = refresh
    }

    fun setMOrderSkuContainer(mOrderSkuContainer: DynamicLinearLayout?) {
        this.mOrderSkuContainer = mOrderSkuContainer
    }

    fun setMAttrListViewContainer(mAttrListViewContainer: DynamicLinearLayout?) {
        this.mAttrListViewContainer = mAttrListViewContainer
    }

    fun setKeyListener(keyListener: SecurityKeyListener?) {
        this.keyListener = keyListener
    }

    fun setMJob(mJob: Job?) {
        this.mJob = mJob
    }

    fun setInitAttrListViewJob(initAttrListViewJob: Job?) {
        this.initAttrListViewJob = initAttrListViewJob
    }

    fun setMSecurityKeyboard(mSecurityKeyboard: SecurityKeyboard?) {
        this.securityKeyboard = mSecurityKeyboard
    }

    fun setUpdateAttrsListSelevtStatusJob(updateAttrsListSelevtStatusJob: Job?) {
        this.updateAttrsListSelevtStatusJob = updateAttrsListSelevtStatusJob
    }

    /**
     * The getters return the live fields, so changes made through them show up in this view.
     */
    fun getAttrs() = attrs

    fun getSkus() = skus

    fun getUnitList() = unitList

    fun isMulitSpc() = isMulitSpc

    fun getMinOrderAmount() = mMinOrderAmount

    fun getCurrentPrice() = currentPrice

    fun getCurrentSkuMap() = currentSkuMap

    fun getMSkuAddCartItemViewCache() = mSkuAddCartItemViewCache

    fun getMAttrItemViewCache() = mAttrItemViewCache

    fun getSkuPutawayList() = skuPutawayList

    fun getSkuSoldoutList() = skuSoldoutList

    fun getOptionSoldoutMap() = optionSoldoutMap

    fun getDefaultOptionIdList() = defaultOptionIdList

    fun getSelectEditAndShowKeyBoard() = selectEditAndShowKeyBoard

    fun getOnLoadComplete() = onLoadComplete


    fun getMOrderSkuContainer() = mOrderSkuContainer

    fun getMAttrListViewContainer() = mAttrListViewContainer

    fun getKeyListener() = keyListener

    fun getMJob() = mJob

    fun getInitAttrListViewJob() = initAttrListViewJob

    fun getMSecurityKeyboard() = securityKeyboard

    fun getUpdateAttrsListSelevtStatusJob() = updateAttrsListSelevtStatusJob
}
