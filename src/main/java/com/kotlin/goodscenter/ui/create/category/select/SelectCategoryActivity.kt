/*
 * Lets the user pick goods categories from a category tree, shows the picks as removable chips,
 * and hands the chosen ids and categories back to the caller. The tree is fetched from
 * GoodsPickRepository and posted into SelectCategoryViewModel. Each time the tree or the
 * selected-id set changes, its observers rebuild the chips. Selected ids come from the launching
 * intent, from the search screen's result and from chip deletions, and every one of these is
 * posted through the view model. Deeper levels are SelectCategoryFragment instances on the back
 * stack, so back either pops one level or, at the root, finishes with the result.
 */
package com.kotlin.goodscenter.ui.create.category.select

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.config.SupportConfig
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.TagAdapter
import com.kotlin.goodscenter.data.protocol.CategoryTree
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsSearchCategory
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.goodscenter.ui.create.category.setting.CategoryFirstLevelSettingActivity
import com.kotlin.goodscenter.ui.create.category.setting.CategorySecondLevelSettingActivity
import com.kotlin.goodscenter.ui.create.category.setting.CategoryThreeLevelSettingActivity
import com.kotlin.goodscenter.viewmodel.SelectCategoryViewModel

/**
 * 分类选择界面
 */
class SelectCategoryActivity : BaseActivity() {

    companion object {
        /**
         * Request code for the search screen; onActivityResult only reads results that carry this
         * code.
         */
        const val REQUEST_CODE_CATEGORY = 1
    }

    override fun getLayoutResId(): Int = R.layout.activity_select_category

    override fun isNavigationBarDark() = SupportConfig.IS_ENABLED

    /**
     * Views are found on first access, so the layout must already be set when any of these is
     * first read.
     */
    private val layoutFragment by lazy {
        findViewById<FrameLayout>(R.id.layoutFragment)
    }

    private val layoutSelected by lazy {
        findViewById<LinearLayout>(R.id.layoutSelected)
    }

    private val rvTag by lazy {
        findViewById<RecyclerView>(R.id.rvTag)
    }

    private val tvSelectedHint by lazy {
        findViewById<TextView>(R.id.tvSelectedHint)
    }

    private val layoutTop by lazy {
        findViewById<FrameLayout>(R.id.layoutTop)
    }

    private val layoutOption by lazy {
        findViewById<LinearLayout>(R.id.layoutOption)
    }

    private val imgViewSet by lazy {
        findViewById<ImageView>(R.id.imgViewSet)
    }

    private val imgViewSearch by lazy {
        findViewById<ImageView>(R.id.imgViewSearch)
    }

    private val imgViewBack by lazy {
        findViewById<ImageView>(R.id.imgViewBack)
    }

    /**
     * Stays null until initPreData runs, which is why every use goes through a safe call.
     */
    var viewModel: SelectCategoryViewModel? = null

    /**
     * Latest tree delivered by the view model, and null until the first fetch succeeds; both tag
     * building and the returned categories walk its children.
     */
    var categoryTree: CategoryTree? = null

    /**
     * Defaults to -1 when the launching intent has no INIT_CATEGORY_ID, and initPreViews hands it
     * to the first fragment.
     */
    var initCategoryId = -1L

    var tagAdapter = TagAdapter()

    /**
     * The observer replaces this with the view model's own set instance, so chip deletion changes
     * that same set before posting it again.
     */
    var selectedCategoryIds = hashSetOf<Long>()

    override fun onBackPressed() {
        handleBack()
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // The result goes through the view model, not straight into categoryTree, so that the
        // observer set in initPreData stores it and rebuilds the chips. On error the message is
        // shown and the old tree is kept.
        GoodsPickRepository.getCategoryTree().subscribeWithLifecycleBinding(
                object : SimpleObserver<CategoryTree>() {
                    override fun onNext(t: CategoryTree) {
                        viewModel?.let {
                            it.postCategoryTree(t)
                        }
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }
                },
                this)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        viewModel =
                ViewModelProviders.of(this).get(SelectCategoryViewModel::class.java)
        // Null values are ignored, so a cleared value never wipes the current tree or selection.
        viewModel?.categoryTreeLiveData?.observe(this, Observer { categoryTree ->
            if (categoryTree != null) {
                this.categoryTree = categoryTree
                updateSelectedTags()
            }
        })
        viewModel?.selectedCategoryIdsLiveData?.observe(this, Observer { selectedCategoryIds ->
            if (selectedCategoryIds != null) {
                this.selectedCategoryIds = selectedCategoryIds
                updateSelectedTags()
            }
        })
        initCategoryId =
                intent.getLongExtra("INIT_CATEGORY_ID", -1)
        // If the extra is absent, the view model's current selection is left as it is.
        val categoryIds = intent.getSerializableExtra("selectedCategoryIds") as HashSet<Long>?
        categoryIds?.let {
            viewModel?.postSelectedCategoryIds(categoryIds)
        }
        // Search is enabled unless the caller turns it off; INVISIBLE hides the icon but keeps its
        // space in the layout.
        val searchEnable = intent.getBooleanExtra("searchEnable", true)
        if (!searchEnable) {
            imgViewSearch.visibility = View.INVISIBLE
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener {
            handleBack()
        }
        imgViewSearch.setOnClickListener {
            val intent = Intent(this, CategoryChooseSearchActivity::class.java)
            // Sends the current selection to the search screen; its answer returns through
            // onActivityResult with REQUEST_CODE_CATEGORY.
            intent.putExtra("selectedCategoryIds", selectedCategoryIds)
            startActivityForResult(
                    intent, REQUEST_CODE_CATEGORY
            )
        }
        imgViewSet.setOnClickListener { // category setting
            // The category currently shown by the fragment decides which settings screen opens. If
            // there is none, the click is ignored.
            val currentCategory: SelectCategoryFragment? =
                    supportFragmentManager.findFragmentById(R.id.layoutFragment) as SelectCategoryFragment
            val category = currentCategory?.currentCategory ?: return@setOnClickListener
            // Level 0 opens the first-level settings with no data. Level 1 sends its id and name
            // as JSON. Level 2 also sends its children, reduced to id and name. Any other level
            // does nothing.
            when (category.level) {
                0 -> {
                    val intent = Intent(this, CategoryFirstLevelSettingActivity::class.java)
                    startActivity(intent);
                }
                1 -> {
                    val intent = Intent(this, CategorySecondLevelSettingActivity::class.java);
                    intent.putExtra("SELECTCATEGORY", JsonUtils.toJson(GoodsCategory(category.categoryId, category.categoryName)));
                    startActivity(intent);
                }
                2 -> {
                    val intent = Intent(this, CategoryThreeLevelSettingActivity::class.java);
                    var paramCategory = GoodsCategory(category.categoryId, category.categoryName);
                    var childList = ArrayList<GoodsCategory>();
                    childList.addAll(category.children?.map { GoodsCategory(it.categoryId, it.categoryName) } ?: arrayListOf())
                    paramCategory.children = childList;
                    intent.putExtra("SELECTCATEGORY", JsonUtils.toJson(paramCategory));
                    startActivity(intent);
                }
            }
        }

        // The first fragment is added without a back stack entry, so backStackEntryCount counts
        // only the levels opened through showCategoryFragment.
        supportFragmentManager.beginTransaction().add(
                R.id.layoutFragment,
                SelectCategoryFragment.newInstance(initCategoryId)
        ).commitAllowingStateLoss()

        // Chips wrap across rows with scrolling turned off, and are spaced 8dp apart both ways.
        val chipManager = ChipsLayoutManager.newBuilder(this)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .setScrollingEnabled(false).build()
        rvTag.run {
            layoutManager = chipManager
            addItemDecoration(SpacingItemDecoration(
                    DisplayUtils.getDimensionResPixels(R.dimen.dp_8),
                    DisplayUtils.getDimensionResPixels(R.dimen.dp_8)
            ))
        }
        rvTag.adapter = tagAdapter//把适配器设置给RecyclView
        tagAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.imgViewDelete) {
                // The item is read before it is removed, because the position no longer points to
                // it afterwards.
                val item = tagAdapter.getItem(position)
                tagAdapter.remove(position)
                updateHintVisibility()
                selectedCategoryIds.remove(item?.categoryId)
                // Posting the changed set fires the selection observer, which rebuilds the chips
                // from the tree.
                viewModel?.postSelectedCategoryIds(selectedCategoryIds)
            }
        }
    }

    /**
     * Each drill-down pushes a back stack entry that handleBack pops later. The item's categoryId
     * must not be null.
     */
    fun showCategoryFragment(item: GoodsSearchCategory) {
        supportFragmentManager.beginTransaction().replace(
                R.id.layoutFragment,
                SelectCategoryFragment.newInstance(item.categoryId!!)
        ).addToBackStack(null).commit();
    }

    /**
     * Chips are the tree nodes whose ids are in the selection, so nothing shows until the tree has
     * arrived, even when ids are already selected.
     */
    private fun updateSelectedTags() {
        val tags = ArrayList<GoodsSearchCategory>()
        collectSearchedCategories(tags, categoryTree?.children, selectedCategoryIds)
        tagAdapter.setNewData(tags)
        updateHintVisibility();
    }

    private fun updateHintVisibility() {
        if (tagAdapter.data.size == 0) {
            tvSelectedHint.visibility = View.GONE
        } else {
            tvSelectedHint.visibility = View.VISIBLE
        }
    }

    /**
     * Walks the tree depth first, adding a node before its children and checking every node at
     * every depth. For example, if parent 1 and its child 2 are both selected, the result is
     * copies of 1 then 2. Fills and returns the list it is given.
     */
    private fun collectSearchedCategories(
            searchedCategories: ArrayList<GoodsSearchCategory>,
            categories: List<GoodsSearchCategory>?,
            selectedCategoryIds: Set<Long>
    ): List<GoodsSearchCategory> {
        categories?.forEach {
            if (selectedCategoryIds.contains(it.categoryId)) {
                val category = GoodsSearchCategory()
                category.categoryId = it.categoryId
                category.categoryName = it.categoryName
                category.children = it.children
                category.pid = it.pid;
                searchedCategories.add(category)
            }
            collectSearchedCategories(searchedCategories, it.children, selectedCategoryIds)
        }
        return searchedCategories
    }

    /**
     * With no drilled levels left, back finishes and returns the selection. Otherwise it goes up
     * one level.
     */
    fun handleBack() {
        if (supportFragmentManager.backStackEntryCount <= 0) {
            val intent = Intent()
            intent.putExtra("selectedCategoryIds", selectedCategoryIds)
            intent.putExtra("selectedCategories", getSelectedCategories())
            setResult(RESULT_OK, intent)
            finish()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    private fun getSelectedCategories(): ArrayList<GoodsCategory> {
        val selectedCategories = ArrayList<GoodsCategory>()
        fillSelectedCategories(selectedCategories, categoryTree?.children)
        return selectedCategories
    }

    /**
     * Unlike collectSearchedCategories, this stops descending at a selected node. If parent 1 and
     * child 2 are both selected, only 1 is returned. A null tree gives an empty list.
     */
    fun fillSelectedCategories(
            selectedCategories: ArrayList<GoodsCategory>,
            searchCategoryList: List<GoodsSearchCategory>?
    ) {
        searchCategoryList?.forEach {
            if (selectedCategoryIds.contains(it.categoryId)) {
                selectedCategories.add(GoodsCategory(it.categoryId, it.categoryName))
            } else {
                fillSelectedCategories(selectedCategories, it.children)
            }
        }
        return
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful search result counts, and its id set replaces the whole selection when
        // it is present.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CATEGORY -> {
                    val categoryIds = data?.getSerializableExtra("selectedCategoryIds") as HashSet<Long>?
                    categoryIds?.let {
                        viewModel?.postSelectedCategoryIds(categoryIds)
                    }
                }
            }
        }
    }


    /**
     * Reloads the tree each time the activity returns from being stopped, for example from the
     * settings or search screens. The new tree is posted again and the chips are rebuilt.
     */
    override fun onRestart() {
        super.onRestart()
        initDataAfterViews()
    }


}
