/*
 * Drives one level of a goods-category picker: it lists a level's categories, opens the sub-level
 * of any category with children, toggles leaf categories, and returns the picked ids as JSON under
 * "SELECTCATEGORY" when the user saves or goes back. Tags come from a companion map shared by
 * every instance, while each screen's parentCategory holds the selections nested below it.
 * Selection and tag changes are posted on the Bus and handled by separate handler objects once
 * initPreViews has subscribed. Authorization for the settings icon is requested in
 * initDataAfterViews and requested again after every activity result; subclasses supply the level
 * title, the child navigation and the reaction to authorization updates.
 */
package com.kotlin.goodscenter.ui.create.category.select

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.tagview.OnTagClickListener
import com.kotlin.base.widgets.tagview.OnTagDeleteListener
import com.kotlin.base.widgets.tagview.Tag
import com.kotlin.base.widgets.tagview.TagView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.CategorySelectRvAdapter
import com.kotlin.goodscenter.data.protocol.GoodsCateGorySelectEvent
import com.kotlin.goodscenter.data.protocol.GoodsCateGoryTagEvent
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo
import com.kotlin.goodscenter.ui.create.category.base.BaseCatagoryActivity
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.util.ArrayList
import java.util.HashMap

abstract class BaseCategorySelectActivity : BaseCatagoryActivity() {
    /**
     * Matched in onActivityResult to read the category a child screen returns.
     */
    val selectRequestCode = 100
    val searchRequestCode = 200

    companion object {
        /**
         * Because it sits in the companion, every open selection screen reads and writes this one
         * map; the tags are rebuilt from it, and its size limits new leaf selections to four in
         * onCategoryItemClick.
         */
        val selectedCategoryMap = HashMap<Long, GoodsCategory>()
    }

    /**
     * Set in onActivityResult and merged into parentCategory by updateParentSelection once the
     * list reloads.
     */
    var currentCategory: GoodsCategory? = null
    /**
     * Starts with an empty selectChildren map, so selections can be stored even when no
     * "SELECTCATEGORY" extra arrives.
     */
    var parentCategory: GoodsCategory? = GoodsCategory(selectChildren = HashMap())
    var authorizationElements: AuthorizationElements? = null
    var scrollPosition = 0
    var categoryAdapter = CategorySelectRvAdapter()
    /**
     * Handed to the adapter in setupRecyclerView; onCategoriesLoaded refills this same list with
     * clear and addAll rather than assigning a new one.
     */
    var categoryList = ArrayList<GoodsCategory>()

    private val saveButton: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val recyclerView: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }
    private val levelTitleView: TextView by lazy { findViewById<TextView>(R.id.level_title) }

    private val layoutSelected: LinearLayout by lazy { findViewById(R.id.layoutSelected) }
    private val tagView: TagView by lazy { findViewById(R.id.mTagView) }
    private val selectedHintView: TextView by lazy { findViewById(R.id.tvSelectedHint) }
    private val layoutTop: FrameLayout by lazy { findViewById(R.id.layoutTop) }
    private val layoutOption: LinearLayout by lazy { findViewById(R.id.layoutOption) }
    private val imgViewSet: ImageView by lazy { findViewById(R.id.imgViewSet) }
    private val imgViewSearch: ImageView by lazy { findViewById(R.id.imgViewSearch) }
    private val imgViewBack: ImageView by lazy { findViewById(R.id.imgViewBack) }

    abstract fun openAttributeManagement()
    abstract fun openSubCategories(category: GoodsCategory?, position: Int)
    abstract fun getCategoryPosition(): Int
    abstract fun setupLevelTitle(textView: TextView)
    abstract fun onAuthorizationUpdated()

    /**
     * Clears and re-adds every tag from the shared map, so the tags mirror it exactly; the hint
     * shows only while at least one tag exists.
     */
    internal fun refreshTags() {
        tagView.removeAllTags()
        selectedCategoryMap.forEach { (categoryId, category) ->
            addTag(categoryId, category.categoryName)
        }
        if (tagView.tags.size > 0) selectedHintView.visibility = View.VISIBLE
        else selectedHintView.visibility = View.GONE
    }

    /**
     * Scans only this level's list: ids of items whose select is true are collected, with a null
     * id becoming -1L, and passed with the whole list to finishWithResult.
     */
    private fun submitSelectedCategories() {
        val selectedIds = ArrayList<Long>()
        val selectedCategories = categoryList.filter { it.select == true }
        for (category in selectedCategories) {
            selectedIds.add(category.categoryId ?: -1L)
        }
        finishWithResult(selectedIds, categoryList)
    }

    /**
     * Checked again on click because updateCustomAuthorizaionView leaves the icon clickable even
     * when it is dimmed.
     */
    private fun onSettingClicked(authorizationElements: AuthorizationElements?) {
        val hasPermission = checkAuthorization(
            authorizationElements,
            AuthorizationPages.ChooseCategoriesPage.Elements.setting
        )
        if (hasPermission) {
            openAttributeManagement()
        } else {
            showContextToast("您没有“商品属性管理”权限\n无法进行相关操作")
        }
    }

    /**
     * The flag sent is the opposite of the category's new state: a leaf just toggled on posts
     * false and one just toggled off posts true. Only the id and name are copied into the event,
     * along with getCategoryPosition.
     */
    private fun dispatchTagEvent(category: GoodsCategory) {
        if (category.select == true) {
            Bus.post(
                GoodsCateGoryTagEvent(
                    false,
                    GoodsCategory(category.categoryId, category.categoryName),
                    getCategoryPosition()
                )
            )
        } else {
            Bus.post(
                GoodsCateGoryTagEvent(
                    true,
                    GoodsCategory(category.categoryId, category.categoryName),
                    getCategoryPosition()
                )
            )
        }
    }

    /**
     * Both subscriptions are registered against this activity so onDestroy can release them
     * together.
     */
    private fun subscribeBusEvents() {
        Bus.observe<GoodsCateGoryTagEvent>()
            .subscribe {
                onTagEvent(it)
            }.addToBus(this)
        Bus.observe<GoodsCateGorySelectEvent>()
            .subscribe {
                onSelectEvent(it)
            }.addToBus(this)
    }

    private fun setupRecyclerView() {
        categoryAdapter.setOnItemClickListener { adapter, view, position ->
            onCategoryItemClick(adapter, view, position)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = categoryAdapter
        categoryAdapter.setNewData(categoryList)
    }

    /**
     * With four entries in the shared map, a category with childrenCount 2 still opens its
     * sub-level, an already selected leaf is toggled off, and an unselected leaf brings up the
     * limit dialog. With three entries, any leaf toggles. The shared map itself is not changed
     * here.
     */
    private fun onCategoryItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val category = categoryList[position]

        // A null childrenCount counts as having no children.
        val hasChildren = (category.childrenCount ?: 0L) > 0
        val maxReached = selectedCategoryMap.size >= 4
        val alreadySelected = category.select == true

        if (hasChildren || !maxReached || alreadySelected) {
            if (hasChildren) {
                openSubCategories(category, position)
            } else {
                category.select = !alreadySelected
                dispatchTagEvent(category)
            }
        } else {
            // Both buttons of the limit dialog only dismiss it.
            RedTipDialog
                .create(
                    this,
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
                    null,
                    1,
                    null,
                    null,
                    null,
                    false
                )
                .show()
        }
    }

    private fun refreshAdapter(categories: ArrayList<GoodsCategory>) {
        categoryAdapter.notifyDataSetChanged()
        // This restores the position saved in onPause.
        recyclerView.scrollToPosition(scrollPosition)
    }

    /**
     * Runs only when the extra is present. A value that parses becomes parentCategory, and a
     * parsed category without selectChildren gets an empty map so that later put and remove calls
     * take effect.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.getStringExtra("SELECTCATEGORY")?.let {
            JsonUtils.fromJson(it, GoodsCategory::class.java)?.let { cat ->
                parentCategory = cat
            }
            if (parentCategory?.selectChildren == null) {
                parentCategory?.selectChildren = HashMap()
            }
        }
    }

    private fun setupTagView() {
        refreshTags()

        // Tapping a tag does nothing; only deletion is handled
        tagView.setOnTagClickListener(object : OnTagClickListener {
            override fun onTagClick(position: Int, tag: Tag) {
            }
        })
        // A deleted tag is removed from the shared map and the tags are rebuilt at once. A select
        // event carrying true is then posted with a category rebuilt from the tag's id and text.
        tagView.setOnTagDeleteListener(object : OnTagDeleteListener {
            override fun onTagDeleted(position: Int, tag: Tag) {
                selectedCategoryMap.remove(tag.id)
                refreshTags()
                // The id goes through its string form, so a value that is not a valid long gives a
                // null categoryId.
                val category = GoodsCategory(tag.id.toString().toLongOrNull(), tag.text)
                Bus.post(
                    GoodsCateGorySelectEvent(
                        true,
                        category
                    )
                )
            }
        })
    }

    private fun setupClickListeners() {
        imgViewBack.setOnClickListener {
            onBackClick(it)
        }
        imgViewSearch.setOnClickListener {
            onSearchClick(it)
        }
    }

    private fun removeTag(position: Long) {
        tagView.removeTag(position)
    }

    /**
     * refreshTags passes the category id as the first argument, and the delete listener reads it
     * back as the tag id.
     */
    protected fun addTag(position: Long, text: String?) {
        val tag = Tag(position, text.toString()).apply {
            textColor = resources.getColor(R.color.theme_color_main_orange_770F)
            solidColor = resources.getColor(R.color.theme_color_tag_solid_o)
            deleteIconColor = Color.parseColor("#555555")
            radius = DisplayUtils.getDimensionResPixels(R.dimen.dp_4)
            textSize = 14f
            strokeWidth = 1f
            strokeColor = resources.getColor(R.color.theme_color_tag_stroke_o)
            isDeletable = true
            deleteIconSize = 12f
        }
        tagView.addTag(tag)
    }

    /**
     * Handling is passed to postDelayedTask with zero delay instead of running inside the Bus
     * callback.
     */
    private fun onTagEvent(event: GoodsCateGoryTagEvent) {
        postDelayedTask(0L) {
            CategoryTagEventHandler.handle(event, this@BaseCategorySelectActivity)
        }
    }

    private fun onSelectEvent(event: GoodsCateGorySelectEvent) {
        postDelayedTask(0L) {
            CategorySelectEventHandler.handle(event, this@BaseCategorySelectActivity)
        }
    }

    /**
     * Save, the back icon and the system back button all submit in the same way and finish with
     * RESULT_OK.
     */
    private fun onSaveClick(view: View) {
        submitSelectedCategories()
    }

    private fun onBackClick(view: View) {
        submitSelectedCategories()
    }

    private fun onSearchClick(view: View) {
        startActivity(Intent(this, CategoryChooseSearchActivity::class.java))
    }

    /**
     * Click listeners and Bus subscriptions come first, then tags from the shared map, then the
     * list and the subclass title.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        setupClickListeners()
        subscribeBusEvents()
        setupTagView()
        setupRecyclerView()
        setupLevelTitle(levelTitleView)
    }

    /**
     * Final, so every subclass starts with this request; its result reaches
     * onAuthorizationElementsResult, or onCommonInterceptorHandleError on failure, and both match
     * this same path string.
     */
    final override fun initDataAfterViews() {
        presenter.loadAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.ChooseCategoriesPage.pageName
        )
    }

    /**
     * A response without children leaves the current list as it is.
     */
    override fun onCategoryListLoaded(path: String, data: GoodsCategoryListInfo) {
        data.children?.let {
            onCategoriesLoaded(it)
        }
    }

    /**
     * Whatever the request code, authorization is requested again, and that again ends in
     * onAuthorizationUpdated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == selectRequestCode && data != null) {
            data.getStringExtra("SELECTCATEGORY")?.let { text ->
                JsonUtils.fromJson(text, GoodsCategory::class.java)?.let {
                    currentCategory = it
                }
            }
        }
        initDataAfterViews()
    }

    override fun onAuthorizationElementsResult(path: String, data: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = data
            updateCustomAuthorizaionView()
            onAuthorizationUpdated()
        }
    }

    /**
     * The icon is reset on each call and drawn at half alpha without the setting permission; the
     * click listener is replaced each time by one bound to the elements passed in.
     */
    fun updateCustomAuthorizaionView(goodsListAuthorization: AuthorizationElements? = authorizationElements) {
        imgViewSet.setImageResource(com.kotlin.usercenter.R.drawable.navbar_icon_set_default)
        val hasPermission = checkAuthorization(
            goodsListAuthorization,
            AuthorizationPages.ChooseCategoriesPage.Elements.setting
        )
        imgViewSet.alpha = if (hasPermission) 1.0f else 0.5f

        imgViewSet.setOnClickListener {
            onSettingClicked(goodsListAuthorization)
        }
    }

    /**
     * The method refills the list and restores the scroll position, then merges a child screen's
     * returned category. Entries in the shared map are swapped for freshly loaded objects with the
     * same id; loaded ids not already in the map are not added. Finally it attaches the list as
     * parentCategory's children and copies the stored selections onto matching items.
     */
    protected fun onCategoriesLoaded(categories: ArrayList<GoodsCategory>) {
        categoryList.clear()
        categoryList.addAll(categories)
        refreshAdapter(categories)
        if (currentCategory != null) {
            updateParentSelection()
        }
        (categories ?: mutableListOf()).forEach {
            if (selectedCategoryMap[it.categoryId] != null) {
                selectedCategoryMap[it.categoryId!!] = it
            }
        }
        parentCategory?.children = categories
        syncChildrenSelection()
    }

    /**
     * A failed authorization request clears the elements, updates the icon and notifies the
     * subclass, then returns true so the base handling is skipped; any other path goes to the
     * superclass.
     */
    override fun onCommonInterceptorHandleError(
        message: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                authorizationElements = null
                updateCustomAuthorizaionView()
                onAuthorizationUpdated()
                return true
            }

            else -> {}
        }
        return super.onCommonInterceptorHandleError(message, path, code, exception)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_category_select
    }

    override fun onBackPressed() {
        submitSelectedCategories()
    }

    /**
     * Copies select and selectChildren onto the list item with the same id. Children are copied
     * only when non-null, so a stored entry without children keeps the loaded ones. Returns
     * silently when no item matches.
     */
    protected fun replaceCategoryInList(mGoodsCategory: GoodsCategory) {
        val category = this@BaseCategorySelectActivity.categoryList.firstOrNull {
            mGoodsCategory.categoryId == it.categoryId
        } ?: return
        if (mGoodsCategory.children != null) {
            category.children = mGoodsCategory.children
        }
        category.selectChildren = mGoodsCategory.selectChildren
        category.select = mGoodsCategory.select
        categoryAdapter?.notifyDataSetChanged()
    }

    /**
     * Builds a category with the parent's id whose selectChildren maps each requested id to its
     * matching list item; an id with no match, such as -1L, is left out.
     */
    fun finishWithResult(tagIds: ArrayList<Long>, dataList: ArrayList<GoodsCategory>) {
        val mGoodsCategory = GoodsCategory(
            parentCategory?.categoryId,
            selectChildren = HashMap()
        )
        tagIds.forEach { categoryId ->
            dataList.forEach { category ->
                if (category.categoryId == categoryId) {
                    mGoodsCategory.selectChildren?.put(category.categoryId!!, category)
                    return@forEach
                }
            }
        }
        val intent = Intent().apply {
            putExtra("SELECTCATEGORY", JsonUtils.toJson(mGoodsCategory))
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Does nothing when parentCategory or its selectChildren is null.
     */
    fun deselectCategory(categoryId: Long?) {
        parentCategory?.selectChildren?.let {
            deselectRecursive(categoryId, it)
        }
    }

    /**
     * Example: with the parent map {A with selectChildren {B}}, deselecting B sets B.select to
     * false; back in A, B is removed because it is unselected, A's map becomes empty, and A.select
     * becomes false, though A stays in the top-level map. Every nested child checked here must
     * have a non-null select, or the !! throws.
     */
    private fun deselectRecursive(
        categoryId: Long?,
        selectChildren: MutableMap<Long, GoodsCategory>?
    ) {
        selectChildren?.values?.forEach { category ->
            if (!category.selectChildren.isNullOrEmpty()) {
                deselectRecursive(categoryId, category.selectChildren)
                // filterValues builds a separate map, so removing entries from selectChildren
                // inside this loop does not disturb the iteration.
                category.selectChildren?.filterValues { !it.select!! }?.forEach { (id, _) ->
                    category.selectChildren?.remove(id)
                }
                if (category.selectChildren?.isEmpty() == true) {
                    category.select = false
                }
            } else {
                if (categoryId == category.categoryId) {
                    category.select = false
                }
            }
        }
    }

    /**
     * Runs only when the returned category has a selectChildren map and appears in the loaded
     * list. Returned with two selected children, it gets select true and is stored in
     * parentCategory; returned with none, it gets false and the entry just put is removed again.
     */
    private fun updateParentSelection() {
        currentCategory?.selectChildren?.let { children ->
            categoryList?.firstOrNull {
                it.categoryId == currentCategory?.categoryId
            }?.apply {
                currentCategory?.select = children.isNotEmpty() && children.size > 0
                parentCategory?.selectChildren?.put(currentCategory?.categoryId!!, currentCategory!!)
                if (children?.size!! == 0) {
                    parentCategory?.selectChildren?.remove(currentCategory?.categoryId!!)
                }
            }
        }
    }

    /**
     * Only items already in categoryList receive the stored selections, so the list must be filled
     * first.
     */
    private fun syncChildrenSelection() {
        parentCategory?.selectChildren?.values?.forEach { child ->
            replaceCategoryInList(child)
        }
        categoryAdapter?.notifyDataSetChanged()
        refreshTags()
    }

    override fun initListeners() {
        saveButton.setOnClickListener {
            onSaveClick(it)
        }
    }

    override fun onDestroy() {
        Bus.removeSubscriptions(this)
        super.onDestroy()
    }

    /**
     * The cast relies on the LinearLayoutManager set in setupRecyclerView;
     * findFirstVisibleItemPosition gives -1 when no row is visible.
     */
    override fun onPause() {
        super.onPause()
        scrollPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }
}
