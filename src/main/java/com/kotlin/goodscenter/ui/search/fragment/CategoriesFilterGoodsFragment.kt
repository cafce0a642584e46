/*
 * Shows a goods filter that starts as one list of tags, categories and special items, then, once
 * an entry is opened, switches to two panes: that list on the left and its tags or sub-categories
 * in a two-column grid on the right. loadAsyncData asks the presenter for root categories and up
 * to 100 goods tags, and the two result callbacks store their data. updateCategoryView builds the
 * lists only after both results have arrived. A click either goes to loadChildCategories, which
 * sets selectedCategoryId and so turns on two-pane mode, or to applyFilter, which builds a
 * GoodsDetailBeanListReq from the item and the stock checkboxes and hands it to the host search
 * activity or to callback.
 */
package com.kotlin.goodscenter.ui.search.fragment

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.goods.edit.RecyclerScroller
import app.goods.edit.StateHolder
import app.goods.view.GoodsCategoryListener
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.tag.TagReqBean
import com.kotlin.base.data.protocol.tag.TagType
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.tworecycleview.FirstAdapter
import com.kotlin.goodscenter.adapter.tworecycleview.LeftAdapter
import com.kotlin.goodscenter.adapter.tworecycleview.RightAdapter
import com.kotlin.goodscenter.base.SimpleRecyclerAdapter
import com.kotlin.goodscenter.data.protocol.FilterBean
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo
import com.kotlin.goodscenter.data.protocol.tworecycleview.SortBean
import com.kotlin.goodscenter.injection.component.DaggerGoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsListRefreshFragment
import com.kotlin.goodscenter.ui.presenter.CategoryTagPresenter
import com.kotlin.goodscenter.ui.search.activity.SearchGoodActivity
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import goods.module.CategoryServiceModule

/**
 * Implements GoodsCategoryListener so that presenter results come back through
 * onGoodsCategoryResult and onTagListResult, both of which end in updateCategoryView.
 */
class CategoriesFilterGoodsFragment : BaseMvpFragment<CategoryTagPresenter>(), GoodsCategoryListener {

    // 左侧大分类列表控件
    private lateinit var leftRecyclerView: RecyclerView

    // 右侧子分类列表控件
    private lateinit var rightRecyclerView: RecyclerView

    //分类列表总控件
    private lateinit var categoryLayout: LinearLayout

    // 第一次之时使用的大分类
    private lateinit var FirstRecyclerView: RecyclerView

    // 分类的适配器: 左侧
    private var leftAdapter: LeftAdapter? = null

    // 分类的适配器: 右侧
    private var rightAdapter: RightAdapter? = null

    // 分类的适配器: 整个只有一个列表的情况
    private var firstAdapter: FirstAdapter? = null
    /**
     * Both stay null until their first result arrives, and updateCategoryView does nothing until
     * both are non-null. A later result replaces the stored value.
     */
    private var categoryListInfo: GoodsCategoryListInfo? = null
    private var tagList: List<TagBean>? = null

    /**
     * Rebuilt on each applyFilter call. Only showCartInfo survives from the previous value,
     * including a value set through updateGoodsRequest.
     */
    @Volatile
    var goodsReq: GoodsDetailBeanListReq? = null

    // 可库存筛选的checkBox
    private lateinit var tv1_checkout: CheckBox

    // 可库存筛选的checkBox提示
    private lateinit var haveStockTip: TextView

    // 不可以刻筛选的checkBox
    private lateinit var tv2_checkout: CheckBox

    // 不可库存筛选的checkBox提示
    private lateinit var notStockTip: TextView

    // 库存筛选的布局
    private lateinit var tipLayout: RelativeLayout

    // 请求回调
    var callback: GoodsListLoader? = null

    // 首次列表点击后,待同步到左侧列表的选中项
    @Volatile
    private var selectPending: Boolean = false

    /**
     * Empty means first-list mode, and loadAsyncData passes it as the root to load.
     * loadChildCategories sets it to the item's bigSortId as text, for example category 12 becomes
     * "12" and the tag entry becomes "-1". Any non-empty value makes updateCategoryView show the
     * two-pane layout.
     */
    @Volatile
    var selectedCategoryId: String = "" // 要查询的根节点,就是选中的大分类的ID

    // 是否是特殊模式,是特殊模式就没有上下架
    private var specialMode: Boolean = false

    // 左侧列表可以选中的具体类型
    private val leftSortList: ArrayList<SortBean> = arrayListOf()

    // 首次进入列表可以选中的具体类型
    private val firstSortList: ArrayList<SortBean> = arrayListOf()

    // 右侧侧列表可以选中的具体类型
    private val rightSortList: ArrayList<SortBean> = arrayListOf()
    override fun getLayoutId(): Int {
        return R.layout.fragment_categories_filter
    }

    override fun initViews(view: View) {
        leftRecyclerView = view.findViewById(R.id.leftRecyclerView)
        rightRecyclerView = view.findViewById(R.id.rightRecyclerView)
        categoryLayout = view.findViewById(R.id.categoryLayout)
        FirstRecyclerView = view.findViewById(R.id.FirstRecyclerView)
        tv1_checkout = view.findViewById(R.id.tv1_checkout)
        haveStockTip = view.findViewById(R.id.tv_checkout_have_stock_tip)
        tv2_checkout = view.findViewById(R.id.tv2_checkout)
        notStockTip = view.findViewById(R.id.tv_checkout_not_stock_tip)
        tipLayout = view.findViewById(R.id.rel_layout_tip)
    }

    /**
     * Adapters and click listeners are attached here while the backing lists are still empty. The
     * lists are filled later by updateCategoryView.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initLeftAndRightRecyclers()
        initFirstRecycler()
        initStockCheckListeners()
    }

    /**
     * 大分类首次显示的RecyclerView
     */
    private fun initFirstRecycler() {
        FirstRecyclerView.layoutManager = LinearLayoutManager(activity)
        (FirstRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        firstAdapter = FirstAdapter().also { adapter ->
            adapter.setData(firstSortList)
            FirstRecyclerView.adapter = adapter
            adapter.setOnItemClickListener(object : SimpleRecyclerAdapter.ItemClickListener<SortBean> {
                override fun onItemClick(item: SortBean, index: Int) {
                    firstAdapter?.selectItem(index)
                    // Set before loading so the next two-pane refresh in updateCategoryView copies
                    // this position to the left list.
                    selectPending = true
                    val bigSortValue = item.bigSortValue
                    // A value is usable only when it is non-null, non-empty and not the text
                    // "null". Category entries carry childrenCount, so even "0" loads children.
                    // The tag entry gets "null" when no tag list existed, and that case filters
                    // directly.
                    if (bigSortValue != null && bigSortValue.isNotEmpty() && "null" != bigSortValue) {
                        loadChildCategories(item)
                    } else {
                        applyFilter(item)
                    }
                }

            })
        }
    }

    private fun initLeftAndRightRecyclers() {
        leftRecyclerView.layoutManager = LinearLayoutManager(activity)
        (leftRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        leftAdapter = LeftAdapter()
        leftAdapter!!.setData(leftSortList)
        leftRecyclerView.adapter = leftAdapter
        leftAdapter?.setOnItemClickListener(object : SimpleRecyclerAdapter.ItemClickListener<SortBean> {
            override fun onItemClick(item: SortBean, index: Int) {
                leftAdapter?.selectItem(index)
                RecyclerScroller.scrollToPositionCentered(leftRecyclerView, index)
                val bigSortValue = item.bigSortValue
                // Both branches load children. Only an entry without a usable bigSortValue also
                // applies the filter right away.
                if (bigSortValue != null && bigSortValue.isNotEmpty() && "null" != bigSortValue) {
                    loadChildCategories(item)
                } else {
                    loadChildCategories(item)
                    applyFilter(item)
                }
            }
        })
        // Rows whose viewType equals StateHolder.storedValue span both columns. This reads
        // rightSortList by adapter position, so the list must match what the adapter was given.
        val rightLayoutManager = GridLayoutManager(activity, 2)
        rightLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (rightSortList[position].viewType == StateHolder.storedValue) {
                    2
                } else 1
            }
        }
        rightRecyclerView.layoutManager = rightLayoutManager
        rightAdapter = RightAdapter()
        rightAdapter!!.setData(rightSortList)
        rightRecyclerView.adapter = rightAdapter
        rightAdapter?.setOnItemClickListener(object : SimpleRecyclerAdapter.ItemClickListener<SortBean> {
            override fun onItemClick(item: SortBean, index: Int) {
                // Any right-hand entry, including the "全部…" header row, filters immediately and
                // does not load deeper levels.
                rightAdapter?.selectItem(index, item)
                applyFilter(item)
            }
        })
    }

    fun onLazyInit(savedInstanceState: Bundle?) {
    }

    override fun injectComponent() {
        DaggerGoodsActivityComponent.builder()
                .activityComponent(mActivityComponent)
                .categoryServiceModule(CategoryServiceModule())
                .build()
                .injectCategoriesFilterGoodsFragment(this)
        // The view is handed to the presenter only after the component has injected mPresenter.
        // Reversing the order would touch an uninitialised property.
        mPresenter.setView(this)
    }

    override fun loadAsyncData() {
        // On first load selectedCategoryId is normally empty, so this fetches the root categories
        // used by the first and left lists.
        mPresenter.loadCategories("web/goods-srv/v1/Categories/GetChildren", selectedCategoryId)
        mPresenter.loadTags("web/tag-srv/v0/tag/tag", TagReqBean(TagType.Goods.type, offset = 0, limit = 100))
    }

    override fun onGoodsCategoryResult(path: String, result: GoodsCategoryListInfo, selectedName: String?) {
        categoryListInfo = result
        // If tags have not arrived yet, nothing is drawn here. onTagListResult will call
        // updateCategoryView once both results are present.
        tagList?.also {
            updateCategoryView(TYPE_CATEGORY, selectedName)
        }

    }

    private fun loadChildCategories(item: SortBean) {
        // A null bigSortId becomes the text "null". That is still non-empty, so the view still
        // switches to two panes.
        selectedCategoryId = item.bigSortId.toString()

        // Tag entries reload the tag list, whose callback fills the right pane with tags. Other
        // entries load that category's children, and the name is passed as extra for the "全部…"
        // header.
        if (item.sortType == 0) {
            mPresenter.loadTags("web/tag-srv/v0/tag/tag",
                    TagReqBean(TagType.Goods.type, offset = 0, limit = 100))
        } else {
            mPresenter.loadCategories("web/goods-srv/v1/Categories/GetChildren", selectedCategoryId,
                    extra = item.bigSortName)
        }
    }

    /**
     * 处理分类商品列表
     */
    private fun applyFilter(item: SortBean) {
        // Starts from a fresh request each time, so tag, category and onSale from an earlier
        // choice never leak into this one.
        goodsReq = GoodsDetailBeanListReq.initRequestParams(goodsReq?.showCartInfo)
        // Stored in a static field of BaseGoodsListRefreshFragment, so it is shared by every
        // instance.
        BaseGoodsListRefreshFragment.filterLabel = item.bigSortName
        if (item.sortType == 0) { //标签类型分类
            goodsReq?.tagId = item.bigSortId
        } else {
            // sortType 1 covers real categories, the "全部…" header and the "未分类" entry (-4). All of
            // these put their id into categoryId.
            if (1 == item.sortType) { //类别类型分类
                goodsReq?.categoryId = item.bigSortId
            } else {
                // sortType 2 marks the shelf entries, -2 for listed and -3 for delisted. In
                // special mode those entries are never added, and any sortType 2 item forces
                // onSale to TRUE.
                if (isSpecialMode()) { //搜索商城内商品
                    goodsReq?.onSale = BooleanStringType.TRUE.reqNumber
                } else {
                    if (item.bigSortId == -2L) { //上架
                        goodsReq?.onSale = BooleanStringType.TRUE.reqNumber
                    } else if (item.bigSortId == -3L) { //下架
                        goodsReq?.onSale = BooleanStringType.FALSE.reqNumber
                    }
                }
            }
        }
        // The checkbox listeners keep at most one box checked. Neither checked maps to NONE.
        if (tv1_checkout.isChecked)
            goodsReq?.hasInventory = BooleanStringType.TRUE.reqNumber
        else if (tv2_checkout.isChecked)
            goodsReq?.hasInventory = BooleanStringType.FALSE.reqNumber
        else
            goodsReq?.hasInventory = BooleanStringType.NONE.reqNumber

        // The FilterBean built for the search activities carries only category, tag and onSale.
        // hasInventory reaches only the callback path.
        if (activity is SearchGoodHomeActivity) {     //商城模块筛选
            val tagIdList: ArrayList<Long> = arrayListOf()
            // The tag list holds at most one id: the tag of a tag-type item, including -1 for
            // "全部标签".
            if (goodsReq?.tagId != null)
                tagIdList.add(goodsReq?.tagId!!)
            (activity as SearchGoodHomeActivity).searchWithFilter(item.bigSortName
                    ?: "", FilterBean(goodsReq?.categoryId, tagIdList, goodsReq?.onSale))
        } else if (activity is SearchGoodActivity) {     //商品模块筛选
            val tagIdList: ArrayList<Long> = arrayListOf()
            if (goodsReq?.tagId != null)
                tagIdList.add(goodsReq?.tagId!!)
            (activity as SearchGoodActivity).searchWithFilter(item.bigSortName
                    ?: "", FilterBean(goodsReq?.categoryId, tagIdList, goodsReq?.onSale))
        } else {
            // This is used when the host is neither search activity. Nothing happens if callback
            // was never set.
            callback?.loadGoodsList(goodsReq)
        }
    }

    override fun onTagListResult(path: String, result: List<TagBean>) {
        tagList = result
        if (result != null) {
            updateCategoryView(TYPE_TAG)
        }
    }

    override fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo) {

    }

    private fun updateCategoryView(type: Int, name: String? = null) {
        // Both results are required. The first one to arrive leaves the screen unchanged.
        if (categoryListInfo != null && tagList != null) {
            // 分类列表
            if (selectedCategoryId.isEmpty()) {
                FirstRecyclerView.setVisibleOrGone(true)
                categoryLayout.setVisibleOrGone(false)

                // 填充整个只有一个列表的情况
                setupFirstCategories(categoryListInfo?.children, tagList)

                // 填充左侧有大分类列表的情况
                setupLeftCategories(categoryListInfo?.children, tagList)
            } else {
                FirstRecyclerView.setVisibleOrGone(false)
                categoryLayout.setVisibleOrGone(true)
                // 刷新右侧列表
                setupRightCategories(type, categoryListInfo?.children, tagList, name)

                // 把首次列表的选中项同步到左侧列表
                if (selectPending) {
                    selectPending = false
                    // The first and left lists are built in the same order, so the same index
                    // points at the same entry. With no selection in the first list, the method
                    // stops here.
                    val position = firstAdapter?.selectedPosition ?: return
                    leftAdapter?.selectItem(position)
                }
            }
        }
    }

    /**
     * Order: tag entry (-1), each root category, then the special entries from
     * addSpecialSortItems. This matches setupFirstCategories so positions line up.
     */
    private fun setupLeftCategories(cat: List<GoodsCategory>?, tag: List<TagBean>?) {
        val tagBean = SortBean()
        tagBean.bigSortId = -1L
        tagBean.sortType = 0
        tagBean.bigSortName = "标签"
        tagBean.bigSortValue = tag?.size.toString()
        leftSortList.add(tagBean)

        if (cat != null) {
            for (category in cat) { //分类标签
                val tempCategoryBean = SortBean()
                tempCategoryBean.bigSortId = category.categoryId
                tempCategoryBean.sortType = 1
                tempCategoryBean.bigSortName = category.categoryName.toString()
                tempCategoryBean.bigSortValue = category.childrenCount.toString()
                leftSortList.add(tempCategoryBean)
            }
        }
        // Left and first lists get the same special entries, selected by TYPE_TAG here and
        // TYPE_TAG_FIRST there.
        addSpecialSortItems(TYPE_TAG)
        leftAdapter?.setData(leftSortList)
        leftAdapter?.notifyDataSetChanged()
    }

    /**
     * type 1 (TYPE_CATEGORY) builds a header plus one row per child category. type 2 (TYPE_TAG)
     * builds "全部标签" plus one row per tag. The result always replaces rightSortList completely.
     */
    private fun setupRightCategories(type: Int, cat: List<GoodsCategory>?, tag: List<TagBean>?, name: String? = null) {
        val sortData: ArrayList<SortBean> = ArrayList()
        when (type) {
            TYPE_CATEGORY -> {
                if (cat != null) {

                    val sortBean = SortBean()
                    sortBean.viewType = StateHolder.storedValue
                    // For example "12" becomes 12 and "-1" becomes -1, while "null" or other
                    // non-numeric text gives a null id.
                    sortBean.bigSortId = selectedCategoryId.toLongOrNull() //主类目的ID
                    sortBean.sortType = 1
                    var typeStr = name
                    // A null or empty name gives the header "全部分类". Otherwise, for example,
                    // "Shoes" gives "全部Shoes".
                    if (typeStr.isNullOrEmpty()) {
                        typeStr = "分类"
                    }
                    sortBean.bigSortName = "全部$typeStr"
                    sortBean.position = 0
                    sortData.add(sortBean)

                    for ((index, category) in cat.withIndex()) {
                        val tempCategoryBean = SortBean()
                        tempCategoryBean.viewType = StateHolder.storedValue
                        tempCategoryBean.bigSortId = category.categoryId
                        tempCategoryBean.sortType = 1
                        tempCategoryBean.bigSortName = category.categoryName.toString()
                        tempCategoryBean.position = index
                        // Grandchild categories are not separate grid rows. They are nested in the
                        // row's own list with viewType StateHolder.level.
                        category.children?.also {
                            for (category1 in it) { //分类标签
                                val smallCategoryBean = SortBean()
                                smallCategoryBean.viewType = StateHolder.level
                                smallCategoryBean.bigSortId = category1.categoryId
                                smallCategoryBean.sortType = 1
                                smallCategoryBean.bigSortName = category1.categoryName.toString()
                                tempCategoryBean.list.add(smallCategoryBean)
                            }
                        }
                        sortData.add(tempCategoryBean)
                    }
                }
            }
            TYPE_TAG -> {
                val tempCategoryBean = SortBean()
                tempCategoryBean.viewType = StateHolder.storedValue
                tempCategoryBean.bigSortId = -1L
                tempCategoryBean.sortType = 0
                tempCategoryBean.bigSortName = "全部标签"
                tempCategoryBean.position = 0
                sortData.add(tempCategoryBean)
                // Tag positions start at 1 because the header row holds position 0. A null tag
                // list leaves only the header.
                tag?.forEachIndexed { index, tagBean ->
                    val category = SortBean()
                    category.viewType = StateHolder.storedValue
                    category.bigSortId = tagBean.tagId?.toLong()
                    category.sortType = 0
                    category.bigSortName = tagBean.tagName
                    category.position = index + 1
                    sortData.add(category)
                }
            }
        }
        // Clearing first means a null category list empties the grid rather than leaving the
        // previous rows.
        rightSortList.clear()
        rightSortList.addAll(sortData)
        rightAdapter?.setData(rightSortList)
        rightAdapter?.notifyDataSetChanged()
    }

    private fun setupFirstCategories(cat: List<GoodsCategory>?, tag: List<TagBean>?) {
        val tagBean = SortBean()
        tagBean.bigSortId = -1L
        tagBean.sortType = 0
        tagBean.bigSortName = "标签"
        tagBean.bigSortValue = tag?.size.toString()
        firstSortList.add(tagBean)
        if (cat != null) {
            for (category in cat) { //分类标签
                val tempCategoryBean = SortBean()
                tempCategoryBean.bigSortId = category.categoryId
                tempCategoryBean.sortType = 1
                tempCategoryBean.bigSortName = category.categoryName.toString()
                tempCategoryBean.bigSortValue = category.childrenCount.toString()
                firstSortList.add(tempCategoryBean)
            }
        }
        // The first list uses TYPE_TAG_FIRST so the special entries go into firstSortList and not
        // leftSortList.
        addSpecialSortItems(TYPE_TAG_FIRST)
        firstAdapter?.setData(firstSortList)
        firstAdapter?.notifyDataSetChanged()
    }

    /**
     * The -4 "未分类" entry is a category (sortType 1) and is always added. The -2 and -3 shelf
     * entries (sortType 2) are added only outside special mode.
     */
    private fun addSpecialSortItems(type: Int) {
        val spShangJia = SortBean()
        spShangJia.bigSortId = -2L
        spShangJia.sortType = 2
        spShangJia.bigSortName = "商城上架"
        val spXiaJia = SortBean()
        spXiaJia.bigSortId = -3L
        spXiaJia.sortType = 2
        spXiaJia.bigSortName = "商城下架"
        val spOther = SortBean()
        spOther.bigSortId = -4L
        spOther.sortType = 1
        spOther.bigSortName = "未分类"
        when (type) {
            TYPE_TAG -> {
                leftSortList.add(spOther)
                if (!isSpecialMode()) {
                    leftSortList.add(spShangJia)
                    leftSortList.add(spXiaJia)
                }
            }
            TYPE_TAG_FIRST -> {
                firstSortList.add(spOther)
                if (!isSpecialMode()) {
                    firstSortList.add(spShangJia)
                    firstSortList.add(spXiaJia)
                }
            }
        }
    }

    /**
     * 库存筛选的两个checkBox互斥
     */
    private fun initStockCheckListeners() {
        // Both variables are declared before either listener exists, so each listener can reattach
        // the other when it runs.
        var itemsOnCheckedChangedListener: CompoundButton.OnCheckedChangeListener? = null
        var itemsOnCheckedChangedListener1: CompoundButton.OnCheckedChangeListener? = null

        itemsOnCheckedChangedListener = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    if (tv2_checkout.isChecked) {
                        // The other box's listener is detached while it is unchecked, so that
                        // change does not call back into this code. Example: with tv2 checked,
                        // checking tv1 silently unchecks tv2. Unchecking a box never changes the
                        // other one.
                        tv2_checkout.setOnCheckedChangeListener(null)
                        tv2_checkout.isChecked = !isChecked
                        tv2_checkout.setOnCheckedChangeListener(itemsOnCheckedChangedListener1)
                    }
                }
            }
        }

        itemsOnCheckedChangedListener1 = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    if (tv1_checkout.isChecked) {
                        tv1_checkout.setOnCheckedChangeListener(null)
                        tv1_checkout.isChecked = !isChecked
                        tv1_checkout.setOnCheckedChangeListener(itemsOnCheckedChangedListener)
                    }
                }
            }
        }
        tv1_checkout.setOnCheckedChangeListener(itemsOnCheckedChangedListener)
        tv2_checkout.setOnCheckedChangeListener(itemsOnCheckedChangedListener1)
    }

    /**
     * Only showCartInfo from this request is kept by the next applyFilter. Everything else is
     * rebuilt.
     */
    fun updateGoodsRequest(req: GoodsDetailBeanListReq?) {
        goodsReq = req
    }

    fun setSelectPending(selectPending: Boolean) {
        this.selectPending = selectPending
    }

    fun isSelectPending(): Boolean {
        return selectPending
    }

    /**
     * Must be set before the lists are built, since addSpecialSortItems reads it at that moment.
     * applyFilter also reads it on each call.
     */
    fun setSpecialMode(specialMode: Boolean) {
        this.specialMode = specialMode
    }

    fun isSpecialMode(): Boolean {
        return specialMode
    }

    /**
     * TYPE_TAG_FIRST and TYPE_CATEGORY share the value 1. What it means depends on the method:
     * addSpecialSortItems treats 1 as the first list, and setupRightCategories treats it as
     * categories.
     */
    companion object {
        private const val TYPE_TAG = 2 //标签类型 / 左侧列表
        private const val TYPE_TAG_FIRST = 1 //标签分类第一次进来展示
        private const val TYPE_CATEGORY = 1 //分类类型
    }
}
