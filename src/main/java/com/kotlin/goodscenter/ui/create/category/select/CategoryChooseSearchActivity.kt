/*
 * Lets the user search the whole category tree by name and toggle categories in a selection set
 * shared with the calling screen. The set comes in through the intent, lives in
 * adapter.selectedIds and is changed by item taps and by results from the sub-category page. The
 * tree is fetched once the views exist, and every text change re-runs a depth-limited search over
 * it. Both the cancel button and the back key return the current set with RESULT_OK.
 */
package com.kotlin.goodscenter.ui.create.category.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.AndroidUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.ClearEditText
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.CategorySelectSearchRvAdapter
import com.kotlin.goodscenter.data.protocol.CategoryTree
import com.kotlin.goodscenter.data.protocol.GoodsSearchCategory
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import app.config.SupportConfig
import app.goods.edit.CategorySelectionHelper
import org.jetbrains.anko.startActivityForResult

/**
 * Search categories by category name.
 */
class CategoryChooseSearchActivity :  BaseActivity() {

    companion object {
        /**
         * Used only as the request code when opening SelectCategoryActivity; onActivityResult
         * never checks it.
         */
        val MAX_SELECT_COUNT = 100
    }

    /**
     * Its selectedIds set is the only selection state, read by rows, changed by taps and returned
     * by submitSelection.
     */
    val adapter = CategorySelectSearchRvAdapter()
    private val rv by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }
    private val layoutSearch by lazy {
        findViewById<LinearLayout>(R.id.layoutSearch)
    }
    private val tvCancel by lazy {
        findViewById<TextView>(R.id.tvCancel)
    }
    private val flEdit by lazy {
        findViewById<FrameLayout>(R.id.fl_edit)
    }
    private val tvClear by lazy {
        findViewById<TextView>(R.id.tvClear)
    }
    private val etSearch by lazy {
        findViewById<ClearEditText>(R.id.etSearch)
    }

    override fun getLayoutResId() = R.layout.activity_category_choose_search

    override fun isNavigationBarDark() = SupportConfig.IS_ENABLED


    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)

        // When the extra is absent, the adapter keeps its own initial set.
        val list = intent.getSerializableExtra("selectedCategoryIds") as HashSet<Long>?
        if (list != null) {
            adapter.selectedIds = list
        }
    }


    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter

        // The keyboard opens immediately, because the screen exists only to type a search.
        AndroidUtils.showSoftInput(etSearch, this)
        etSearch.addTextChangedListener(object : TextWatcher {
            // Each edit re-filters the full cached tree and does not query the server again.
            override fun afterTextChanged(s: Editable) = filterCategories(s.toString())
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
        })
        // Cancel does not discard changes: it returns the current selection just like back.
        tvCancel.setOnClickListener {
            submitSelection()
        }
        adapter.setOnItemClickListener { adapter, view, i ->
            handleItemClick(adapter, view, i)
        }

    }

    /**
     * Top-level nodes of the tree; stays empty until the fetch succeeds, so earlier searches show
     * no rows.
     */
    var categories: List<GoodsSearchCategory> = ArrayList()

    override fun initDataAfterViews() {
        super.initDataAfterViews()

        GoodsPickRepository.getCategoryTree()
            .subscribeWithLifecycleBinding(object :SimpleObserver<CategoryTree>(){
                override fun onNext(t: CategoryTree) {
                    // A tree without children leaves the search with nothing to match. Text typed
                    // before the data arrived is filtered once it lands.
                    categories = t.children ?: ArrayList()
                    if (etSearch.getText().toString().isNotEmpty()) {
                        filterCategories(etSearch.text.toString())
                    }
                }
                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }
            })
    }

    /**
     * Checks run in this order: a leaf that would be a fifth selection shows a dialog, a parent
     * opens its sub-page, and a selected leaf is removed, otherwise added. Example: with 4 ids
     * selected, tapping an unselected leaf only shows the dialog, tapping a selected leaf drops it
     * to 3, and tapping a parent still navigates. This limit of 4 is separate from
     * MAX_SELECT_COUNT.
     */
    private fun handleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        val goodsCategory = this.adapter.data[i] as GoodsSearchCategory
        val hasChildren = (goodsCategory.children?.size ?: 0) > 0
        val maxSelected = this.adapter.selectedIds.size >= 4
        val selected = CategorySelectionHelper.containsSelectedCategory(this.adapter.selectedIds, goodsCategory)
        if (!hasChildren && maxSelected && !selected) {
            RedTipDialog.create(
                this,
                "最多选择4个分类",
                null,
                callBack = object: RedTipDialog.ConfirmCallback {
                    override fun onConfirm(dailog: RedTipDialog, text: String?) = dailog.dismiss()
                    override fun onCancel(dailog: RedTipDialog) = dailog.dismiss()
                },btnStyle = 3,
                isTipType = true
            ).show()
        } else if (hasChildren) {
            navigateToSubCategory(goodsCategory)
        } else if (selected) {
            this.adapter.selectedIds.remove(goodsCategory.categoryId)
        } else {
            // A category without an id is not added.
            goodsCategory.categoryId?.let { this.adapter.selectedIds.add(it) }
        }
        // Redraws every row so that check marks follow the changed set, and also after the dialog
        // or navigation.
        this.adapter.notifyDataSetChanged()
    }

    private fun navigateToSubCategory(item: GoodsSearchCategory) {
        // The level is the search depth set by searchCategories, 1 to 3. Levels 1 and 2 open the
        // same page, starting at the tapped id with search turned off. Level 3 nodes that have
        // children are not opened.
        when (item.level) {
            1 -> startActivityForResult<SelectCategoryActivity>(MAX_SELECT_COUNT,
                    "INIT_CATEGORY_ID" to item.categoryId,
                    "selectedCategoryIds" to adapter.selectedIds,
                "searchEnable" to false
                )
            2 -> startActivityForResult<SelectCategoryActivity>(MAX_SELECT_COUNT,
                    "INIT_CATEGORY_ID" to item.categoryId,
                    "selectedCategoryIds" to adapter.selectedIds,
                "searchEnable" to false
                )
            else -> { // do nothing
            }
        }
    }

    /**
     * An empty query shows no rows instead of the whole tree. Matches are sorted by level, so
     * shallower categories come first.
     */
    private fun filterCategories(keywords: String) {
        if (keywords.isEmpty())
            adapter.setNewData(ArrayList())
        else
            adapter.setNewData(searchCategories(ArrayList(), categories, keywords, ArrayList(), 1).sortedBy { it.level })
    }

    /**
     * Walks the tree depth first and appends matches to searchedCategories. Children are visited
     * before their parent, so a parent's match is appended after those of its children. Each match
     * is a new object carrying its depth and its ancestors' names. Matching is a case-sensitive
     * substring test. Example: for tree A > B > C and query "B", only B is returned, at level 2
     * with parentsNames [A].
     */
    private fun searchCategories(searchedCategories: ArrayList<GoodsSearchCategory>, categories: List<GoodsSearchCategory>?, keywords: String, parentsNames: List<String>, currentLevel: Int): List<GoodsSearchCategory> {
        // Nodes deeper than level 3 are never examined.
        if (currentLevel > 3 || categories == null)
            return searchedCategories
        categories?.forEach {
            // Each child gets its own copy of the path, so siblings do not append into a shared
            // list.
            val childrenParentsNames = ArrayList<String>().also { it.addAll(parentsNames) }
            childrenParentsNames.add(it.categoryName ?: "")
            searchCategories(searchedCategories, it.children, keywords, childrenParentsNames, currentLevel + 1)
            if (it.categoryName?.contains(keywords) ?: false) {
                val searchedCategory = GoodsSearchCategory()
                searchedCategory.categoryId = it.categoryId
                searchedCategory.categoryName = it.categoryName
                searchedCategory.children = it.children
                searchedCategory.level = currentLevel
                searchedCategory.pid = it.pid
                // Ancestor names only, without the node's own name.
                searchedCategory.parentsNames = ArrayList<String>().also { it.addAll(parentsNames) }
                searchedCategories.add(searchedCategory)
            }
        }
        return searchedCategories
    }


    private fun submitSelection() {
        val intent = Intent()
        intent.putExtra("selectedCategoryIds", adapter.selectedIds)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * To receive selection from sub-category page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result that carries the extra replaces the whole selection, whatever the request or
        // result code.
        super.onActivityResult(requestCode, resultCode, data)
        val list = data?.getSerializableExtra("selectedCategoryIds") as HashSet<Long>?
        if (list != null) {
            adapter.selectedIds = list
            adapter.notifyDataSetChanged()
        }
        // Fetches the tree again and re-applies the current search text.
        initDataAfterViews()
    }

    override fun onStop() {
        super.onStop()

        hideKeyboard(etSearch, this)
    }

    override fun onBackPressed() {
        // super is not called, so back always returns the selection with RESULT_OK instead of
        // cancelling.
        submitSelection()
    }

}
