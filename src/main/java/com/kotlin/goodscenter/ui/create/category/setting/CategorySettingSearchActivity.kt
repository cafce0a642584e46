/*
 * Searches a category tree of up to three levels and lets the user add children to, rename or
 * delete the matching categories from a swipe list. initDataAfterViews fetches the tree into
 * categories, and each edit of the search box runs applySearchKeywords. That method walks the tree
 * with searchCategories, sorts the hits and hands them to the adapter. swipeMenuCreator decides
 * which buttons each row gets, and handleSwipeMenuClick maps a tapped button index back to an
 * action, so the two must list buttons in the same order. A returning child screen, a successful
 * rename and a successful delete each reload the tree, and the reload reapplies the current
 * keyword.
 */
package com.kotlin.goodscenter.ui.create.category.setting

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.amulyakhare.textdrawable.TextDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.AndroidUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.ClearEditText
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.CategorySettingSearchRvAdapter
import com.kotlin.goodscenter.data.protocol.CategoryCommonReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonResp
import com.kotlin.goodscenter.data.protocol.CategoryTree
import com.kotlin.goodscenter.data.protocol.GoodsCateGorySelectEvent
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsSearchCategory
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.base.rx.bus.Bus
import com.kotlin.goodscenter.ui.create.category.create.CatagoryAddActivity
import com.kotlin.goodscenter.ui.create.category.select.BaseCategorySelectActivity
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import org.jetbrains.anko.startActivityForResult

class CategorySettingSearchActivity : BaseActivity() {
    companion object {

        /**
         * These read-only accessors expose the private request codes to other classes.
         */
        val getRequestCodeSelect: Int
            get() = REQUEST_CODE_SELECT

        val getRequestCodeAdd: Int
            get() = REQUEST_CODE_ADD

        val getRequestCodeLevel: Int
            get() = REQUEST_CODE_LEVEL

        private val REQUEST_CODE_ADD = 100
        private val REQUEST_CODE_SELECT = 200

        /**
         * This one code is used to open both the second-level and the third-level setting screens.
         */
        private val REQUEST_CODE_LEVEL = 300
    }

    /**
     * Holds only the filtered search hits, never the full tree.
     */
    val adapter = CategorySettingSearchRvAdapter()
    /**
     * Top-level nodes of the last fetched tree. It starts empty, so typing before the first load
     * succeeds finds nothing.
     */
    var categories: List<GoodsSearchCategory> = ArrayList()
    /**
     * Runs per row. Without the add-children permission it returns before adding anything, so the
     * row gets no edit or delete buttons either. Rows below level 3 get add-child, edit and
     * delete, in that order. Level-3 rows get only edit and delete.
     */
    private val swipeMenuCreator = object :
        SwipeMenuCreator {
        override fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, position: Int) {
            if (!AuthorizationRepository.hasElementAuthorization(
                    AuthorizationPages.CategoriesSettingPage.pageName,
                    AuthorizationPages.CategoriesSettingPage.Elements.addChilden
                )
            ) {
                // 无添加子类的权限
                return
            }
            // getItem may give null here. isThirdLevel treats null as not level 3, so such a row
            // would get all three buttons.
            var childItem = adapter.getItem(position)
            if (!isThirdLevel(childItem)) {
                var addChildItem = buildMenuItem(
                    R.drawable.ic_action_goods_edit, "子类", "添加"
                )
                rightMenu.addMenuItem(addChildItem)
            }

            var editItem = buildMenuItem(R.drawable.ic_action_origin, "编辑", null)
            rightMenu.addMenuItem(editItem)
            var deleteItem = buildMenuItem(R.drawable.ic_action_category_delete, "删除", null)
            rightMenu.addMenuItem(deleteItem)
        }
    }

    private val itemMenuClickListener =
        OnItemMenuClickListener { menuBridge, adapterPosition ->
            handleSwipeMenuClick(menuBridge, adapterPosition)
        }

    /**
     * Each lookup runs on first access, so the content view must already be set when any of these
     * is first read.
     */
    private val recyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.rv) }
    private val layoutSearch by lazy { findViewById<LinearLayout>(R.id.layoutSearch) }
    private val tvCancel by lazy { findViewById<TextView>(R.id.tvCancel) }
    private val flEdit by lazy { findViewById<FrameLayout>(R.id.fl_edit) }
    private val tvClear by lazy { findViewById<TextView>(R.id.tvClear) }
    private val etSearch by lazy { findViewById<ClearEditText>(R.id.etSearch) }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(this)

        AndroidUtils.hideSoftInput(this)

        // afterTextChanged fires on every edit, so each keystroke re-filters the whole cached
        // tree.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                applySearchKeywords(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        tvCancel.setOnClickListener { handleBackClick(it) }
        // A row tap opens the deeper setting screen. A tap on a row's child view is routed to
        // handleOptionsClick.
        adapter.setOnItemClickListener { quickAdapter, view, position -> handleItemClick(quickAdapter, view, position) }
        adapter.setOnItemChildClickListener { quickAdapter, view, position -> handleOptionsClick(quickAdapter, view, position) }
        // The menu creator and click listener are set before the adapter is attached.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener)

        recyclerView.adapter = adapter
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // Replaces categories with the fetched top level, using an empty list when children is
        // null. A non-empty keyword is reapplied so the shown hits reflect the new data. With an
        // empty box the list is left as it was.
        GoodsPickRepository.getCategoryTree().subscribeWithLifecycleBinding(object : SimpleObserver<CategoryTree>() {
            override fun onNext(result: CategoryTree) {
                categories = result.children ?: arrayListOf()
                if (etSearch.text.toString().length > 0) {
                    applySearchKeywords(etSearch.text.toString())
                }
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        })
    }

    /**
     * Reloads for every request code and result code, including a cancelled result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initDataAfterViews()
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard(etSearch, this)
    }

    /**
     * The button width reuses the 60dp form-item height. menuText1 becomes the item text. When
     * menuText2 is given, it is drawn into a 29x18dp TextDrawable that is set as the item image,
     * so the add-child button shows two labels.
     */
    private fun buildMenuItem(menuBg: Int, menuText1: String?, menuText2: String?): SwipeMenuItem {
        val height = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
        val size = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
        val swipeMenuItem = SwipeMenuItem(this)
            .setBackground(menuBg)
            .setText(menuText1)
            .setTextSize(size)
            .setTextColor(Color.WHITE)
            .setWidth(height)
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        if (menuText2 != null) {
            val drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(size)
                .width(DisplayUtils.getDimensionResPixels(R.dimen.dp_29))
                .height(DisplayUtils.getDimensionResPixels(R.dimen.dp_18))
                .endConfig()
                .buildRect(menuText2, 0)
            swipeMenuItem
                .setImage(drawable)
        }
        return swipeMenuItem

    }

    /**
     * Only the imgViewOptions child reacts, by sliding open that row's right menu as if swiped.
     */
    private fun handleOptionsClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.imgViewOptions -> {
                recyclerView.smoothOpenRightMenu(position)
            }
        }
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    /**
     * The menu is closed before acting. The item is taken with !!, so the position must still be
     * in the adapter. Indices follow swipeMenuCreator: for a level-2 row, index 0 adds a child, 1
     * edits and 2 deletes. For a level-3 row, 0 edits and 1 deletes. Left-menu clicks are ignored.
     */
    private fun handleSwipeMenuClick(menuBridge: SwipeMenuBridge, adapterPosition: Int) {
        menuBridge.closeMenu() // 先关闭菜单
        val childItem = adapter.getItem(adapterPosition)!!
        val direction = menuBridge.getDirection() // 左侧还是右侧菜单。
        val menuPosition = menuBridge.getPosition()
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) { // 右侧菜单
            if (!isThirdLevel(childItem)) { //3级没有增加子类
                when (menuPosition) {
                    0 -> fetchCategoryDetail(childItem)
                    1 -> showEditDialog(childItem)
                    2 -> confirmDelete(childItem)
                }
            } else {
                when (menuPosition) {
                    0 -> showEditDialog(childItem)
                    1 -> confirmDelete(childItem)
                }
            }
        }
    }

    /**
     * The in-memory name is changed at once, before the request. The save goes through
     * createCategory with the existing id and pid. The dialog closes only on success, which also
     * reloads the tree. On failure it stays open and shows the error.
     */
    private fun showEditDialog(searchCategory: GoodsSearchCategory) {
        RedTipDialog.create(this, "编辑分类名称", searchCategory.categoryName, object : RedTipDialog.ConfirmCallback {
            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }

            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                searchCategory.categoryName = text
                showLoading(false, false, null)
                GoodsPickRepository.createCategory(GoodsCategory(searchCategory.categoryId, categoryName = text, parentId = searchCategory.pid)).subscribeWithLifecycleBinding(object : SimpleObserver<GoodsCategory>() {
                    override fun onNext(result: GoodsCategory) {
                        hideLoading()
                        dailog.dismiss()
                        initDataAfterViews()
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        ErrorUtils.showError(e)
                    }
                }, this@CategorySettingSearchActivity)
            }
        }).show()
    }

    /**
     * A category with any children is refused with a notice, and null children count as none.
     * Otherwise, on confirm, a request is sent carrying only the id, and the dialog closes right
     * away without waiting for the reply.
     */
    private fun confirmDelete(searchCategory: GoodsSearchCategory) {
        if ((searchCategory.children?.size ?: 0) > 0) {
            showHasChildrenDialog()
            return
        }
        RedTipDialog.create(this, "确认要删除此分类吗？", null, object : RedTipDialog.ConfirmCallback {
            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }

            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                GoodsPickRepository.updateCategory(GoodsCategory(searchCategory.categoryId)).subscribeWithLifecycleBinding(object : SimpleObserver<GoodsCategory>() {

                    // On success, the tree reloads and the id is removed from the shared selection
                    // map. An event then tells listeners that a selected category was deleted.
                    override fun onNext(result: GoodsCategory) {
                        initDataAfterViews()
                        BaseCategorySelectActivity.selectedCategoryMap.remove(searchCategory.categoryId)
                        //发送通知，选中category被删除
                        Bus.post(GoodsCateGorySelectEvent(true, GoodsCategory(searchCategory.categoryId, searchCategory.categoryName)))
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }
                })
                dailog.dismiss()
            }
        }, true).show()
    }

    /**
     * Both buttons only dismiss this notice.
     */
    private fun showHasChildrenDialog() {
        RedTipDialog.create(this, "该分类下有子类，请先删除子类！", null, object : RedTipDialog.ConfirmCallback {
            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }

            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                dailog.dismiss()
            }
        }, true, null, 1).show()
    }

    /**
     * Navigation to the add screen happens only after this request succeeds. On error the message
     * is shown and the user stays here.
     */
    private fun fetchCategoryDetail(searchCategory: GoodsSearchCategory) {
        GoodsPickRepository.getCategoryCommon(CategoryCommonReq(searchCategory.categoryId)).subscribeWithLifecycleBinding(object : SimpleObserver<CategoryCommonResp>() {
            override fun onNext(result: CategoryCommonResp) {
                val selectedCategoryName = searchCategory.categoryName
                goToAddActivity(searchCategory, selectedCategoryName)

            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        })
    }

    /**
     * Passes the chosen category to the add screen as JSON, with its pid as parentId, and its name
     * as the title.
     */
    private fun goToAddActivity(searchCategory: GoodsSearchCategory, selectedCategoryName: String?) {
        startActivityForResult<CatagoryAddActivity>(REQUEST_CODE_ADD,
            "SELECTCATEGORY" to JsonUtils.toJson(GoodsCategory(categoryId = searchCategory.categoryId,
                categoryName = searchCategory.categoryName, parentId = searchCategory.pid)),
            "SELECTCATEGORY_TITLE" to selectedCategoryName)
    }

    /**
     * An empty keyword clears the list instead of showing every category. The ascending sort on
     * sortOrder puts level-3 hits first, then level 2, then level 1. Because the sort is stable,
     * tree-walk order is kept within a level.
     */
    private fun applySearchKeywords(keywords: String) {
        if (keywords.isEmpty()) {
            adapter.setNewData(ArrayList())
        } else {
            adapter.setNewData(
                searchCategories(ArrayList(), categories, keywords, ArrayList(), 1)
                    .sortedWith(compareBy { it.sortOrder })
            )
        }
    }

    /**
     * Walks the tree depth-first and adds to the shared searchedCategories list. Each node's
     * children are searched before the node itself is tested. Nodes deeper than level 3 are never
     * visited. The match is a case-sensitive substring test. Example: in Drinks>Tea>Green Tea, the
     * keyword "Tea" adds Green Tea (level 3, parents [Drinks, Tea]) and then Tea (level 2, parents
     * [Drinks]).
     */
    private fun searchCategories(searchedCategories: ArrayList<GoodsSearchCategory>, categories: List<GoodsSearchCategory>?,
                                 keywords: String, parentsNames: List<String>, currentLevel: Int): List<GoodsSearchCategory> {
        if (currentLevel > 3) {
            return searchedCategories
        }
        categories?.forEach {
            // Each node gets a fresh copy of the path, so siblings never share or change one list.
            val parentNames = ArrayList<String>()
            parentNames.addAll(parentsNames)
            // A null name becomes "" in the path, which keeps path positions aligned with depth.
            parentNames.add(it.categoryName ?: "")
            searchCategories(searchedCategories, it.children, keywords, parentNames, currentLevel + 1)
            if (it.categoryName?.contains(keywords) == true) {
                searchedCategories.add(GoodsSearchCategory().apply {
                    categoryId = it.categoryId
                    categoryName = it.categoryName
                    children = it.children
                    level = currentLevel
                    pid = it.pid
                    // Stores the ancestors only (parentsNames), not the path that includes this
                    // node.
                    this.parentsNames = ArrayList<String>().apply { addAll(parentsNames) }
                })
            }
        }
        return searchedCategories
    }

    private fun handleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast relies on the adapter holding only GoodsSearchCategory items.
        val searchCategory = adapter.data[position] as GoodsSearchCategory
        navigateToCategory(searchCategory)
    }

    /**
     * Rows with null or empty children do nothing. A level-1 hit opens the second-level screen
     * titled with its own name. A level-2 hit opens the third-level screen. Level 3 and any other
     * level do nothing.
     */
    private fun navigateToCategory(searchCategory: GoodsSearchCategory) {
        if (searchCategory.children.isNullOrEmpty()) {
            return
        }
        when (searchCategory.level) {
            1 -> {
                startActivityForResult<CategorySecondLevelSettingActivity>(REQUEST_CODE_LEVEL,
                    "SELECTCATEGORY" to JsonUtils.toJson(
                        GoodsCategory(categoryId = searchCategory.categoryId,
                            categoryName = searchCategory.categoryName,
                            parentId = searchCategory.pid)
                    ),
                    "SELECTCATEGORY_TITLE" to searchCategory.categoryName
                )
            }
            2 -> {
                // Joins ancestors and own name with ">". Example: parents [Drinks] and name Tea
                // give "Drinks>Tea".
                val fullCategoryName = arrayListOf<String>().run {
                    addAll(searchCategory.parentsNames ?: arrayListOf())
                    add(searchCategory.categoryName ?: "")
                    joinToString(">")
                }
                startActivityForResult<CategoryThreeLevelSettingActivity>(REQUEST_CODE_LEVEL,
                    "SELECTCATEGORY" to JsonUtils.toJson(
                        GoodsCategory(
                            categoryId = searchCategory.categoryId,
                            categoryName = searchCategory.categoryName,
                            parentId = searchCategory.pid
                        ).apply {
                            children = ArrayList<GoodsCategory>().apply {
                                // The children are converted to GoodsCategory with pid as
                                // parentId. The early return for null children is not reached
                                // after the guard at the top.
                                addAll((searchCategory.children ?: return@apply).mapTo(arrayListOf(), {
                                    GoodsCategory(
                                        categoryId = it.categoryId,
                                        categoryName = it.categoryName,
                                        parentId = it.pid)
                                }))
                            }
                        }
                    ),
                    "SELECTCATEGORY_TITLE" to fullCategoryName
                )
            }
            else -> {
                return
            }
        }
    }

    /**
     * Gives lower values to deeper levels, so sorting ascending shows deeper hits first. Any level
     * outside 1 to 3 gets 1 and sorts with level 3.
     */
    private val GoodsSearchCategory.sortOrder: Int
        get() = when (this.level) {
            1 -> 4
            2 -> 3
            3 -> 2
            else -> 1
        }


    /**
     * A null item, or one with any level other than 3, counts as not level 3.
     */
    fun isThirdLevel(searchCategory: GoodsSearchCategory?): Boolean {
        return searchCategory?.level == 3
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_category_setting_search
    }
}
