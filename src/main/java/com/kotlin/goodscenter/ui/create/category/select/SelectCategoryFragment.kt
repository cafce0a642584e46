/*
 * Shows one level of a category tree as a list, where a row with children opens the next level and
 * a row without children toggles its id in a selection capped at 4. newInstance stores the level's
 * id in the arguments. initData reads that id and takes the view model scoped to the activity, so
 * each level fragment shares one tree and one selection set. Each tree emission runs
 * applyCategoryTree, which wraps the tree in a root node with id -1, locates the level through
 * findCategory, and fills the adapter and the "上级分类" path text. initViews must run before
 * restoreState and before the first tree emission, because rv, tvLevel and btnSave are lateinit.
 */
package com.kotlin.goodscenter.ui.create.category.select

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.ui.fragment.BaseLoadingFragment
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.SelectCategoryRvAdapter
import com.kotlin.goodscenter.data.protocol.CategoryTree
import com.kotlin.goodscenter.data.protocol.GoodsSearchCategory
import com.kotlin.goodscenter.viewmodel.SelectCategoryViewModel
import app.goods.edit.CategorySelectionHelper

//概述：分类选择页面的展示了某一层级的分类列表
//函数：本类的作用是初始化界面数据，展示对应的数据
class SelectCategoryFragment : BaseLoadingFragment() {
    /**
     * Stays null when the fragment has no arguments; -1 selects the root wrapper built in
     * applyCategoryTree.
     */
    private var parentId: Long? = null//当前的分类id

    //获得view模型
    var viewModel: SelectCategoryViewModel? = null
    /**
     * Same set instance as adapter.selectedIds; the click handler adds and removes ids on it
     * directly before handing it to the view model.
     */
    var selectedIds: HashSet<Long>? = null//保存选中的ids
    /**
     * Holds the copy returned by findCategory, or null when parentId matched nothing within the
     * two searched levels.
     */
    var currentCategory: GoodsSearchCategory? = null//当前的分类
    val adapter: SelectCategoryRvAdapter = SelectCategoryRvAdapter()

    /**
     * Set in initViews; reading any of these three views before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvLevel: TextView
    private lateinit var rv: RecyclerView
    private lateinit var btnSave: Button

    //从分类树中找到id对应的分类。
    //找到的话就复制该节点
    /**
     * 遍历给定分类树，查找与 searchCategoryId 匹配的类别。
     *
     * @param category 当前正在遍历的分类节点（非空时才可能找到结果）。
     * @param searchCategoryId 要查找的目标分类 id；若为 -1 则直接返回传入的 category。
     * @param parentsNames 当前节点的各级父分类名称。
     * @param currentLevel 当前递归层级，用于判断是否超过最大允许层级。
     * @return 若找到则返回包含该分类信息的 GoodsSearchCategory 对象（复制的节点），否则返回 null。
     */
    private fun findCategory(
        category: GoodsSearchCategory?,
        searchCategoryId: Long?,
        parentsNames: MutableList<String>,
        currentLevel: Int
    ): GoodsSearchCategory? {
        //分类id为-1，表示根分类，直接返回。
        if (searchCategoryId != null && searchCategoryId == -1L) {
            // The root case returns the caller's own node, not a copy, so its level stays as
            // applyCategoryTree set it (0).
            return category
        }
        // 如果当前层级没有超过两层，则继续处理子分类。
        if (currentLevel > 2) return null
        // 遍历当前分类下的所有子分类。
        category?.children?.forEach { goodsSearchCategory ->
            // 复制当前父分类名称列表，确保每个递归分支有独立数据。
            val list = mutableListOf<String>()
            // Each child gets its own copy of the path, so the names of its siblings never leak
            // into it.
            list.addAll(parentsNames)
            // 如果子分类名称为null，则用空字符串代替。
            val categoryName = goodsSearchCategory.categoryName ?: ""
            list.add(categoryName)
            // 如果找到目标分类ID，则构造一个新的分类对象并返回。
            if (goodsSearchCategory.categoryId == searchCategoryId) {
                val item = GoodsSearchCategory()
                item.categoryId = goodsSearchCategory.categoryId
                item.categoryName = goodsSearchCategory.categoryName
                item.children = goodsSearchCategory.children
                item.level = currentLevel
                item.pid = goodsSearchCategory.pid
                // The returned path holds only the ancestors' names, not the matched node's own
                // name, which applyCategoryTree appends later.
                item.parentsNames = arrayListOf<String>().apply { addAll(parentsNames) }
                return item
            } else {
                // Search is depth-first and the first match wins; return@forEach only moves on to
                // the next sibling.
                val temItem = findCategory(
                    goodsSearchCategory,
                    searchCategoryId,
                    list,
                    currentLevel + 1
                )
                if (temItem == null) {
                    return@forEach
                } else {
                    return temItem
                }
            }
        }
        return null
    }

    //概述：-》获得全部的树状分类，然后有计算出对应层级的分类树，显示在界面上
    //函数：本方法的作用是获得当前层级的分类树，
    private fun applyCategoryTree(categortTree: CategoryTree) {
        //这里再处理一遍，三级分类只允许到二级，
        // 所以只能展示一级、二级分类，如果是三级分类依然展示的一起分类的下面的分类。
        val category = GoodsSearchCategory()
        // The wrapper lets parentId -1 resolve to a level-0 node whose children are the top-level
        // categories.
        category.categoryId = -1

        val children = ArrayList<GoodsSearchCategory>()
        children.addAll(categortTree.children ?: mutableListOf())
        category.children = children
        category.level = 0

        // 从父分类查找 parentId 对应的分类树节点。
        // 创建一个 GoodsSearchCategory 对象作为查找的起始点，并指定其 ID 为 -1（表示根节点）。
        // 初始化 children 列表以存储根节点的子分类。
        // 将 categoryTree 中的子分类添加到当前分类节点中。
        // 设置当前分类节点的层级为 0（根层级）。
        // 调用 findCategory 函数递归查找目标分类节点，并传入必要的参数。
        // 提取找到的分类节点的子分类列表，供 UI 显示。

        val parentId: Long? = parentId
        // Starting at 1 makes direct children of the wrapper report level 1 and their children
        // level 2.
        val find = findCategory(category, parentId, mutableListOf(), 1)
        currentCategory = find

        // An id that is not found shows an empty list.
        adapter.setNewData(find?.children?: mutableListOf())

        //如果是根分类，不显示父分类，如果是一级、二级分类，显示父分类
        when(find?.level){
            0->{
                //没有选择分类的情况，不显示上级分类的提示信息
                tvLevel.visibility = View.GONE
            }
            1,2->{
                //选择了一级/二级分类下面的分类时，
                val parentNames = mutableListOf<String>()
                parentNames.addAll(find.parentsNames ?: mutableListOf())
                val categoryName = find.categoryName?:""
                parentNames.add(categoryName)
                val categoryNamesText = parentNames.joinToString(" > ")
                tvLevel.text = "上级分类："+categoryNamesText
                //设置上级分类提示信息
                tvLevel.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 点击有下级分类的项时，显示下级分类。
     */
    private fun returnCategory(item: GoodsSearchCategory) {
        // Throws ClassCastException if this fragment is hosted by any other activity.
        val selectCategoryActivity = activity as SelectCategoryActivity
        selectCategoryActivity.showCategoryFragment(item)
    }


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        //获得选中
        arguments?.let {
            //获得分类id，展示对应的子分类。
            parentId = it.getLong("parentId")
        }

        // activity!! throws if the fragment is not attached.
        viewModel =
            ViewModelProviders.of(activity!!).get(SelectCategoryViewModel::class.java)
        //监听最新的选中分类的id，展示选中分类。
        viewModel!!.selectedCategoryIdsLiveData.observe(this@SelectCategoryFragment, Observer { set ->
            //观察 selectedCategoryIdsLiveData 的变化，当其值更新时响应并更新 UI。
            // 接收最新数据后，设置适配器的选中ID、保存选中的ID集合并刷新列表。
            set?.let {
                adapter.selectedIds = set
                selectedIds = set
                adapter.notifyDataSetChanged()
            }
        })

        // Every emission rebuilds the list for this level from the full tree.
        viewModel!!.categoryTreeLiveData.observe(this, Observer {
            it?.let {
                //刷新分类列表中当前的分类信息。
                applyCategoryTree(it)
            }
        })
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // Uses rv, so initViews must already have run.
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getData()[position]
            val children = item.children
            // True when the item has at least one child; such rows open a deeper level instead of
            // toggling selection.
            val isLeaf = (children?.size ?: 0) > 0
            //是否还未选满4个
            val isFullSelected = selectedIds == null || selectedIds?.size ?: 0 < 4

            val hasItem = CategorySelectionHelper.containsSelectedCategory(selectedIds, item)
            //小于4个分类或者已选4个分类但是已经是选中的则不显示异常
            if ((isLeaf || isFullSelected) || hasItem) {
                if (isLeaf) {//有下级分类，显示下级的分类界面
                    returnCategory(item)
                } else {//求出最新的选中分列
                    // When no set has arrived yet, a new one is started; otherwise the shared set
                    // is changed in place.
                    var news = selectedIds ?: linkedSetOf()
                    //如果当时是选中的，就从列表中去掉。
                    if (hasItem) {
                        item.categoryId?.let {
                            news.remove(it)
                        }
                    } else {
                        //选中，就添加到更新的idset
                        // 如果当前未被选中，则将其分类ID加入已选集合，否则从集合中移除
                        item.categoryId?.let {
                            news.add(it)
                        }
                    }
                    // This fragment only updates adapter.selectedIds through the
                    // selectedCategoryIdsLiveData observer.
                    viewModel?.postSelectedCategoryIds(news)
                }
            } else {
                //展示异常弹窗
                val context = context
                // Reached only for a childless, unselected row while 4 ids are already selected;
                // both buttons simply dismiss the dialog.
                RedTipDialog.create(
                    context,
                    "最多选择4个分类",
                    null,
                    object : RedTipDialog.ConfirmCallback {
                        override fun onCancel(dailog: RedTipDialog) {
                            dailog.dismiss()
                        }

                        override fun onConfirm(dailog: RedTipDialog, text: String?) {
                            dailog.dismiss()
                        }

                    },
                    true,
                    btnStyle = 1
                ).show()
            }

            // Redraws the tapped row in every branch, including the refused one.
            adapter.notifyItemChanged(position)
        }

        btnSave.setOnClickListener {
            // Save holds no selection logic of its own and hands control to the activity's
            // handleBack.
            val selectCategoryActivity = activity as SelectCategoryActivity
            selectCategoryActivity.handleBack()
        }
    }

    /**
     * Must run before restoreState and before any tree emission reaches applyCategoryTree.
     */
    override fun initViews(view: View) {
        tvLevel = view.findViewById(R.id.tvLevel)
        rv = view.findViewById(R.id.rv)
        btnSave = view.findViewById(R.id.btnSave)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_category
    }

    companion object {
        @JvmStatic
        fun newInstance(parentCategoryId: Long): SelectCategoryFragment {
            val fragment = SelectCategoryFragment()
            val bundle = Bundle()
            // Uses the same literal key that initData reads; pass -1 to show the top level.
            bundle.putLong("parentId", parentCategoryId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
