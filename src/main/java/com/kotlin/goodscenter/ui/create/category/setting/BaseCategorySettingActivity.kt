/*
 * Hosts a category settings screen that lists the children of one parent category. Users can
 * reorder rows by dragging, rename or delete them or add children from a swipe menu, and save the
 * new order in one batch request. Startup reads the parent from the intent, builds the list and
 * header, then requests authorization elements; the child list is loaded only from that request's
 * success or failure handler. The parallel lists items (row beans) and categories (domain objects)
 * share indices, and every move, removal and lookup touches both at the same position. Presenter
 * results come back through the overridden callbacks keyed by request path, and results from
 * launched screens arrive in onActivityResult, which reruns the startup fetch.
 */
package com.kotlin.goodscenter.ui.create.category.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amulyakhare.textdrawable.TextDrawable
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.itembean.InputEditItemBean
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ListUtils
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.business.utils.showBaseAdapterEmptyView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.AttrOptionDragTouchAdapter
import com.kotlin.base.adapter.BaseItemRecycViewAdaper.OnItemClickListener
import com.kotlin.goodscenter.data.protocol.BatchMovePositionReq
import com.kotlin.goodscenter.data.protocol.CategoeyMoveReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonResp
import com.kotlin.goodscenter.data.protocol.GoodsCateGorySelectEvent
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo
import com.kotlin.goodscenter.ui.create.category.base.BaseCatagoryActivity
import com.kotlin.goodscenter.ui.create.category.create.CatagoryAddActivity
import com.kotlin.goodscenter.ui.create.category.select.BaseCategorySelectActivity
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import java.util.concurrent.CopyOnWriteArrayList
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Subclasses supply how to add a category, load the child list and open a child. This base class
 * owns the list, swipe menu, drag reordering, dialogs and result handling they share.
 */
abstract class BaseCategorySettingActivity : BaseCatagoryActivity() {

    companion object {

        val TAG = "BaseCategorySettingAc"
    }

    /**
     * Subclasses return true to drop the add-child item from the swipe menu; onMenuItemClick then
     * reads menu positions from the two-item layout.
     */
    protected open fun isChildAddDisabled() = false

    /**
     * Created in initRecyclerView and null before that, so every call on it is null-safe.
     */
    var adapter: AttrOptionDragTouchAdapter? = null
    /**
     * Parent whose children are listed, parsed from the SELECTCATEGORY extra in initPreData. Its
     * id becomes parentId for renames and batch saves; 0 is sent when it is absent.
     */
    var selectedCategory: GoodsCategory? = null
    /**
     * Category whose add screen openCategoryAdd opened last; onActivityResult attaches the
     * returned children to it. The getter replaces null with an empty GoodsCategory, so reading it
     * never yields null, even right after null is assigned.
     */
    var pendingCategory: GoodsCategory? = null
        get() {
            if (field == null) {
                field = GoodsCategory()
            }
            return field
        }
    /**
     * Breadcrumb text for the header; openCategoryAdd rewrites it before launching the add screen.
     */
    var categoryTitle: String? = null //选中的二级分类

    /**
     * openCategoryAdd sets this to 1 in the first-level subclass and 2 in the second-level one. It
     * stays 0 otherwise, which makes onActivityResult reload the list in place instead of opening
     * a deeper screen.
     */
    var level = 0


    /**
     * Start index of the current drag, kept from the first step of the gesture and cleared in
     * onCategoryLoaded and onRefreshComplete. toPosition holds the latest target, so dragging a
     * row from 1 through 2 to 3 leaves 1 and 3.
     */
    var fromPosition: Int? = null
    var toPosition: Int? = null
    /**
     * Null until the authorization request returns, and set back to null when that request fails;
     * checkAuthorization reads it for the add icon and the swipe menu.
     */
    var authorizationElements: AuthorizationElements? = null

    /**
     * Row targeted by the last rename or delete; result handlers find its row by matching
     * curerntTag to its categoryId.
     */
    var editingCategory: GoodsCategory? = null
    /**
     * Distinct codes route results in onActivityResult, and each of the four branches ends by
     * calling initDataAfterViews.
     */
    val requestCodeChild = 200
    val requestCodeAdd = 100
    val requestCodeRefresh = 300
    val requestCodeSearch = 400

    abstract fun startAddCategory()

    abstract fun loadChildCategories()

    abstract fun openChildCategory(goodsCategory: GoodsCategory?)

    /**
     * Parallel to items: index i in both lists is the same category. Each iterator over a
     * copy-on-write list walks a snapshot, so the loops below can remove elements without a
     * ConcurrentModificationException.
     */
    var categories = CopyOnWriteArrayList<GoodsCategory>()
    var items = CopyOnWriteArrayList<InputEditItemBean>()

    private val mSaveBtn: Button by lazy {
        findViewById<Button>(R.id.mSaveBtn)
    }

    private val empty_view: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.empty_view)
    }

    private val mRecyclerView: SwipeRecyclerView by lazy {
        findViewById<SwipeRecyclerView>(R.id.mRecyclerView)
    }

    private val level_title: TextView by lazy {
        findViewById<TextView>(R.id.level_title)
    }

    private val layoutTop: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.layoutTop)
    }

    private val layoutOption: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layoutOption)
    }



    private val imgViewAdd: ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewAdd)
    }

    private val imgViewSearch: ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewSearch)
    }

    private val imgViewBack: ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewBack)
    }


    /**
     * Closes the dialog on either button; used for dialogs that only inform.
     */
    class DismissDialogListener : RedTipDialog.ConfirmCallback {
        override fun onConfirm(dailog: RedTipDialog, text: String?) {
            dailog.dismiss()
        }

        override fun onCancel(dailog: RedTipDialog) {
            dailog.dismiss()
        }

    }

    override fun getLayoutResId(): Int = R.layout.activity_category_setting

    /**
     * Example: with SELECTCATEGORY_TITLE missing and the parsed category named "A", categoryTitle
     * becomes "A". With neither extra, the title stays null and updateLevelTitle shows the
     * top-level label. JSON that parses to null leaves selectedCategory unchanged.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.getStringExtra("SELECTCATEGORY")?.let {
            val category = JsonUtils.fromJson(it, GoodsCategory::class.java)
            if (category != null) {
                selectedCategory = category
            }
        }
        intent?.getStringExtra("SELECTCATEGORY_TITLE")?.let {
            categoryTitle = it
        }

        if(categoryTitle.isNullOrEmpty()){
            categoryTitle = selectedCategory?.categoryName
        }
    }


    /**
     * Shows emptyView only when items is empty and hands it to the adapter as its empty
     * placeholder; the retry callback does nothing.
     */
    private fun setEmptyHolerView(emptyView: ViewGroup) {
        if (items.isEmpty()) {
            emptyView.setVisibleOrGone(isVisible = true)
        } else {
            emptyView.setVisibleOrGone(isVisible = false)
        }
        adapter?.showBaseAdapterEmptyView(context = this,
                imageDefaultRes = com.kotlin.usercenter.R.drawable.defaultpage_image_zwsj_h,
                tvDesc = "暂无数据",
                parent = emptyView,
                reTryCallBack = { })
    }

    /**
     * Launches the add screen for category with requestCodeAdd and stores the category in
     * pendingCategory so onActivityResult can attach the created children.
     */
    private fun openCategoryAdd(category: GoodsCategory?) {
        var categortName: String? = category?.categoryName

        if(this is CategoryFirstLevelSettingActivity){
            level = 1
            categoryTitle = categortName
        }else if(this is CategorySecondLevelSettingActivity){
            // On the second-level screen the title keeps only the part before the first '>' and
            // then appends the new name: "A>B" with category "C" becomes "A>C", and "A" becomes
            // "A>C".
            level = 2
            if(!categoryTitle.isNullOrEmpty() && categoryTitle!!.contains(">")){
                val index = categoryTitle!!.indexOf('>')
                categoryTitle = categoryTitle!!.subSequence(0,index).toString()
            }
            categoryTitle = categoryTitle + ">" + categortName

        }


        pendingCategory = category
        startActivityForResult<CatagoryAddActivity>(requestCode = requestCodeAdd,
                params = *arrayOf("SELECTCATEGORY" to JsonUtils.toJson(category), "SELECTCATEGORY_TITLE" to categortName))

    }


    /**
     * Finishes with RESULT_OK and no data Intent.
     */
    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }


    private fun onBackClick(view: View) {
        finishWithResult()
    }

    /**
     * The result comes back under requestCodeSearch, whose branch only reloads the screen.
     */
    private fun onSearchClick(view: View) {
        startActivityForResult(Intent(this@BaseCategorySettingActivity, CategorySettingSearchActivity::class.java), requestCodeSearch)
    }

    private fun showHasChildrenWarning(position: Int) {
        RedTipDialog.create(this, "该分类下有子类，请先删除子类！", null, DismissDialogListener(), true, null, 1).show()

    }

    /**
     * Any non-null childrenCount on the category shows the warning dialog instead of the
     * confirmation. The lists change only when a result for the Delete path reaches
     * onSubCategoryLoaded.
     */
    private fun confirmDeleteCategory(position: Int) {
        val category = categories[position]
        if (category?.childrenCount != null) {
            showHasChildrenWarning(position)
            return
        }
        RedTipDialog.create(this, "确认要删除此分类吗？", null, object : RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                // The category is read again from items at confirm time, so position must still
                // point at the same row it points at in categories.
                editingCategory = items.get(position).data as GoodsCategory
                presenter.saveCategory("web/goods-srv/v1/Categories/Delete", GoodsCategory(categoryId = editingCategory?.categoryId))
                dailog.dismiss()
            }

            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }

        }, true).show()


    }

    private fun confirmMoveGoods(goodsCategory: GoodsCategory?) {
        RedTipDialog.create(this, "已有商品关联到该分类下\n如增子分类将移动该分类\n下的商品到第一个子分类\n上是否确认?", null, object : RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                dailog.dismiss()
                openCategoryAdd(goodsCategory)
            }

            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }

        }, true).show()

    }

    /**
     * Opens an input dialog prefilled with the current name; the row is located again by id once
     * the save succeeds.
     */
    private fun editCategoryName(position: Int) {
        editingCategory = items.get(position).data as GoodsCategory
        val category = editingCategory
        RedTipDialog.create(this, "编辑分类名称", category?.categoryName, object : RedTipDialog.ConfirmCallback {

            // The in-memory category takes the new name before the request is sent. The dialog
            // stays open until SaveCategoryObserver.onNext runs, so after an error the user can
            // retry from the same dialog.
            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                editingCategory?.categoryName = text
                showLoading(false, false, null)
                val category = GoodsCategory(categoryId = editingCategory?.categoryId, categoryName = text, parentId = selectedCategory?.categoryId)
                presenter.queryCategory("web/goods-srv/v1/Categories/Save", category).subscribeWithLifecycleBinding(SaveCategoryObserver(this@BaseCategorySettingActivity, dailog), this@BaseCategorySettingActivity)

            }

            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }

        }).show()
    }


    /**
     * Handles the rename response. Success closes the dialog and rewrites only the matching row's
     * label; an error shows the message and leaves the dialog and list as they were.
     */
    class SaveCategoryObserver(private val activity: BaseCategorySettingActivity, dialog: RedTipDialog) : SimpleObserver<GoodsCategory>() {
        private val mDialog: RedTipDialog = dialog


        override fun onError(e: Throwable) {
            activity.hideLoading()
            ErrorUtils.showError(e)
        }

        override fun onNext(t: GoodsCategory) {
            activity.hideLoading()
            mDialog.dismiss()
            val it = activity.items.iterator()
            var idx = 0
            while (it.hasNext()) {
                val itemBean = it.next()
                if (itemBean.curerntTag == activity.editingCategory?.categoryId) {
                    // Same label format as loadCategories: name "X" with childrenCount 3 gives "X
                    // (3)", and null or 0 gives "X". The text comes from the local
                    // editingCategory, not from the response t.
                    itemBean.inputText = activity.editingCategory?.categoryName.toString() + if (activity.editingCategory?.childrenCount != null && activity.editingCategory?.childrenCount!! > 0) " (${activity.editingCategory?.childrenCount})" else ""
                    activity.adapter?.notifyItemChanged(idx)
                    break
                }
                idx++
            }
        }

    }

    private fun moveCategoryPosition() {
        if (fromPosition != null && toPosition != null) {
            val req = CategoeyMoveReq()
            req.id =  items[toPosition!!].curerntTag as Long
            if (toPosition == 0) {
                req.after = 0
            } else {
                req.after = items[toPosition!! - 1].curerntTag as Long
            }

            presenter.moveCategory("web/goods-srv/v1/Categories/movePositionAfter", req,
                    true)
        }
    }

    /**
     * Long press starts a drag, and swipe menus come from swipMenuCreator. Row taps open the child
     * via categories[position], which relies on the parallel-list rule.
     */
    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this@BaseCategorySettingActivity)
        mRecyclerView.layoutManager = linearLayoutManager
        adapter = AttrOptionDragTouchAdapter(mRecyclerView, this@BaseCategorySettingActivity)
        mRecyclerView.apply {
            setLongPressDragEnabled(true)

            setSwipeMenuCreator(swipMenuCreator)

            setOnItemMenuClickListener(itemMenuClickListener)

            setOnItemMoveListener(itemMoveListener)

            setOnItemStateChangedListener(itemStateListener)


            this@BaseCategorySettingActivity.adapter?.onItemClickListener = OnItemClickListener { view, position ->
                this@BaseCategorySettingActivity.openChildCategory(categories[position])
            }

            setAdapter(this@BaseCategorySettingActivity.adapter)
        }
    }

    private val itemStateListener = OnItemStateChangedListener { holder, actionState ->
        highlightItem(holder, actionState)
    }

    /**
     * Drag gives the row the pressed colour and idle restores white; any other state, such as
     * swipe, leaves the background unchanged.
     */
    private fun highlightItem(holder: RecyclerView.ViewHolder, actionState: Int) {
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(this@BaseCategorySettingActivity, R.color.white_pressed))
            }
            ItemTouchHelper.ACTION_STATE_IDLE -> {
                holder.itemView.setBackgroundColor(Color.WHITE)
            }
        }
    }


    private val itemMoveListener = object : OnItemMoveListener {
        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
        }

        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            // 不同的ViewType不能拖拽换位置。
            if (srcHolder.itemViewType != targetHolder.itemViewType) return false
            // Both lists move together so indices stay aligned. The new order reaches the server
            // only through onSaveClick, and fromPosition keeps the first source of the gesture
            // while toPosition follows the latest target.
            val fromPos = srcHolder.adapterPosition
            val toPos = targetHolder.adapterPosition
            ListUtils.moveItem(items, fromPos, toPos)
            ListUtils.moveItem(categories, fromPos, toPos)
            adapter?.notifyItemMoved(fromPos, toPos)
            if (fromPosition == null) {
                fromPosition = fromPos
            }
            toPosition = toPos
            return true
        }
    }

    private val itemMenuClickListener = OnItemMenuClickListener { menuBridge, position ->
        onMenuItemClick(menuBridge, position)

    }

    private fun onMenuItemClick(menuBridge: SwipeMenuBridge, position: Int) {
        // Closes the menu first so the row slides back whatever action follows.
        menuBridge.closeMenu()
        val direction = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        // Only the right-side menu is handled. Menu positions must follow the order in
        // which swipMenuCreator adds items: add child, edit, delete. When isChildAddDisabled() is
        // true, the add item is missing and every index shifts down by one.
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            if (!isChildAddDisabled()) {
                //右边的菜单有三个
                when (menuPosition) {
                    0 -> {
                        // Add-child first asks the ExistGoods endpoint. onCategoryCommonLoaded
                        // then opens the add screen with the category from that response.
                        val category = categories[position]
                        if (null != category) {
                            presenter.requestCommonCategory("web/goods-srv/v1/Categories/ExistGoods", CategoryCommonReq(categoryId = category.categoryId), category)
                        }
                    }
                    1 -> editCategoryName(position)
                    2 -> confirmDeleteCategory(position)
                }
            } else {
                when (menuPosition) {
                    0 -> editCategoryName(position)
                    1 -> confirmDeleteCategory(position)
                }
            }
        }
    }

    /**
     * Without the addChilden authorization no right-menu items are added at all, so rows cannot be
     * renamed or deleted either. With it, items are added in the order add, edit, delete, which
     * onMenuItemClick depends on.
     */
    private val swipMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, viewType ->
        // 将具体的Item加到菜单里面。
        if (checkAuthorization(authorizationElements, AuthorizationPages.CategoriesSettingPage.Elements.addChilden)) {
            if (!isChildAddDisabled()) {
                val addItem = getswipeMenuItem(R.drawable.ic_action_goods_edit, "子类", "添加")
                rightMenu.addMenuItem(addItem)
            }

            val naemMenu = getswipeMenuItem(backgroundRes = R.drawable.ic_action_origin, firstLine = "编辑")
            rightMenu.addMenuItem(naemMenu)
            val deleteItem = getswipeMenuItem(backgroundRes = R.drawable.ic_action_category_delete, firstLine = "删除")
            rightMenu.addMenuItem(deleteItem)
        }
    }

    /**
     * Builds one white-text menu item on the given background. When secondLine is given it is
     * drawn as a TextDrawable rectangle and set as the item image; only the add-child item passes
     * one.
     */
    private fun getswipeMenuItem(backgroundRes: Int, firstLine: String?, secondLine: String? = null): SwipeMenuItem {
        val height = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
        val width = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
        val addItem = SwipeMenuItem(this@BaseCategorySettingActivity)// 各种文字和图标属性设置。
                .setBackground(backgroundRes)
                .setText(firstLine)
                .setTextSize(width)
                .setTextColor(Color.WHITE)
                .setWidth(height)
                .setHeight(Color.WHITE)
        if (null != secondLine) {
            addItem.setImage(TextDrawable
                    .builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.DEFAULT)
                    .fontSize(width)
                    .width(DisplayUtils.getDimensionResPixels(R.dimen.dp_29))
                    .height(DisplayUtils.getDimensionResPixels(R.dimen.dp_18))
                    .endConfig()
                    .buildRect(secondLine, 0))
        }
        return addItem
    }


    /**
     * Checks the captured elements again on each tap, so tapping the disabled icon only shows a
     * toast.
     */
    private fun onAddClick(goodsListAuthorization: AuthorizationElements?, view: View) {
        if (checkAuthorization(goodsListAuthorization, AuthorizationPages.CategoriesSettingPage.Elements.add)) {
            startAddCategory()
        } else {
            showContextToast("您没有“商品属性管理”权限\n无法进行相关操作")
        }
    }

    /**
     * Defaults to the current authorizationElements. It runs after every authorization response or
     * failure to swap the icon and rebind the click listener.
     */
    fun updateCustomAuthorizaionView(goodsListAuthorization: AuthorizationElements? = authorizationElements) {
        if (checkAuthorization(goodsListAuthorization, AuthorizationPages.CategoriesSettingPage.Elements.add)) {
            imgViewAdd.setImageResource(com.kotlin.usercenter.R.drawable.navbar_icon_add_default)
        } else {
            imgViewAdd.setImageResource(com.kotlin.usercenter.R.drawable.icon_add_white_disabled)
        }
        imgViewAdd.setOnClickListener { onAddClick(goodsListAuthorization, it) }
    }

    /**
     * An empty list finishes with RESULT_OK without any request. Otherwise the on-screen order is
     * sent as one batch: parent 12 with rows 5, 3, 9 sends parentId 12 and [5, 3, 9]. The screen
     * closes only on success; on error it stays open with the local order intact.
     */
    private fun onSaveClick(view: View) {
        if (categories.isEmpty()) {
            hideLoading()
            finishWithResult()
            return
        }
        showLoading(false, false, "initView")
        // Top-level lists have no selectedCategory, so parentId falls back to 0.
        var pid: Long = 0
        selectedCategory?.categoryId?.let {
            pid = it
        }
        val categoryIds: MutableList<Long> = java.util.ArrayList(categories.size)
        categories.forEach {
            val cid = it.categoryId
            // A category without an id is sent as -1, so the list keeps one entry per row.
            categoryIds.add(cid ?: -1)
        }
        presenter.batchMovePosition(BatchMovePositionReq(parentId = pid, categoryIdList = categoryIds)).subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
            override fun onError(e: Throwable) {
                hideLoading()
                ErrorUtils.showError(e)

            }

            override fun onNext(t: Any) {
                hideLoading()
                finishWithResult()

            }
        })


    }

    /**
     * updateLevelTitle here reads the categoryTitle that initPreData set.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        initRecyclerView()

        imgViewBack.setOnClickListener {
            onBackClick(it)
        }

        mSaveBtn.setOnClickListener {
            onSaveClick(it)
        }

        updateLevelTitle()

        imgViewSearch.setOnClickListener {
            onSearchClick(it)
        }

    }

    /**
     * Final, so every subclass starts with the authorization request. The category list is loaded
     * from its success or failure handler, and onActivityResult calls this again to refresh both.
     */
    final override fun initDataAfterViews() {
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", page = AuthorizationPages.CategoriesSettingPage.pageName)
    }


    /**
     * Replaces both lists with new instances rather than clearing them, so the adapter must be
     * handed the new items list. Each bean is read-only, tagged with the category id, and carries
     * the category as its data.
     */
    protected fun loadCategories(children: ArrayList<GoodsCategory>) {
        items = CopyOnWriteArrayList()
        categories = CopyOnWriteArrayList(children)
        children.forEach {
            val bean = InputEditItemBean()
            bean.canInput = false
            bean.inputText = it?.categoryName.toString() + (if (it.childrenCount != null && it.childrenCount!! > 0) " (${it.childrenCount})" else "")
            bean.curerntTag = it.categoryId
            bean.data = it
            items.add(bean)
        }
        adapter?.setDataList(items)
        setEmptyHolerView(empty_view)
    }


    /**
     * Drops any pending drag start and rebinds every row.
     */
    override fun onCategoryLoaded(path: String, result: GoodsCategory) {
        fromPosition = null

        adapter?.notifyItemRangeChanged(0, items.size)

    }

    /**
     * The request path selects the branch: Save rewrites the edited row's label, and Delete
     * removes that row from both lists.
     */
    override fun onSubCategoryLoaded(path: String, result: GoodsCategory) {
        if (path == "web/goods-srv/v1/Categories/Save") {
            val it = items.iterator()
            var idx = 0
            while (it.hasNext()) {
                val itemBean = it.next()
                if (itemBean.curerntTag == editingCategory?.categoryId) {
                    itemBean.inputText = editingCategory?.categoryName.toString() + if (editingCategory?.childrenCount != null && editingCategory?.childrenCount!! > 0) " (${editingCategory?.childrenCount})" else ""
                    adapter?.notifyItemChanged(idx)
                    break
                }
                idx++
            }
        } else if (path == "web/goods-srv/v1/Categories/Delete") {
            val it = items.iterator()
            var idx = 0
            while (it.hasNext()) {
                val itemBean = it.next()
                if (itemBean.curerntTag == editingCategory?.categoryId) {
                    // idx is the row's index before removal, which is also its index in
                    // categories; the snapshot iterator is not disturbed by the removal.
                    items.remove(itemBean)
                    categories.removeAt(idx)
                    adapter?.notifyItemRemoved(idx)
                    // Rows after idx move up one place, so they are rebound from idx to the end.
                    adapter?.notifyItemRangeChanged(idx, items.size - idx)
                    // Besides the lists, the deleted id is dropped from
                    // BaseCategorySelectActivity.selectedCategoryMap, and a
                    // GoodsCateGorySelectEvent with isDelete true carries its id and name on the
                    // Bus.
                    BaseCategorySelectActivity.selectedCategoryMap.remove(editingCategory?.categoryId)
                    Bus.post(GoodsCateGorySelectEvent(isDelete = true, goodsCategory = GoodsCategory(categoryId = editingCategory?.categoryId, categoryName = editingCategory?.categoryName)))
                    break
                }
                idx++
            }

        }
    }


    /**
     * Moves the dragged element back from toPosition to fromPosition in both lists, then rebinds
     * all rows. toPosition is left as is and is overwritten by the next drag.
     */
    override fun onRefreshComplete() {
        if (fromPosition != null && toPosition != null) {
            // 移动失败，恢复原位置
            ListUtils.moveItem(items, toPosition!!, fromPosition!!)
            ListUtils.moveItem(categories, toPosition!!, fromPosition!!)
            adapter?.notifyItemMoved(toPosition!!, fromPosition!!)
            adapter?.notifyItemRangeChanged(0, items.size)
            fromPosition = null
        }
    }

    /**
     * Success path: stores the elements, refreshes the add icon, then loads the children.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = result
            updateCustomAuthorizaionView()
            loadChildCategories()
        }
    }

    /**
     * A failed authorization request is consumed (returns true) and treated as having no elements,
     * so the list still loads. Other paths go to the base handler.
     */
    override fun onCommonInterceptorHandleError(info: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = null
            updateCustomAuthorizaionView()
            loadChildCategories()
            return true
        } else {
            return super.onCommonInterceptorHandleError(info, path, code, exception)
        }
    }

    /**
     * A null children list leaves the current rows untouched.
     */
    override fun onCategoryListLoaded(path: String, result: GoodsCategoryListInfo) {
        result.children?.let {
            loadCategories(it)
        }
    }

    /**
     * Reached for the ExistGoods request sent by the add-child menu item.
     */
    override fun onCategoryCommonLoaded(path: String, result: CategoryCommonResp) {
        if (path == "web/goods-srv/v1/Categories/ExistGoods") {
            openCategoryAdd(result.goodsCategory)
        }
    }


    /**
     * Back always finishes with RESULT_OK and no data, the same as the back icon.
     */
    override fun onBackPressed() {
        finishWithResult()
    }


    /**
     * Example: categoryTitle "A>B" shows "上级分类：A>B", and a null or empty title shows the
     * first-level label.
     */
    fun updateLevelTitle() {
        if(categoryTitle.isNullOrEmpty()){
            level_title.text = "一级分类"
        }else {
            level_title.text = "上级分类：" + categoryTitle
        }

    }





    /**
     * Add and child results expect a GoodsCategoryListInfo under SELECTCATEGORY, and the cast
     * throws for any other Serializable type. At level 1 or 2, the returned children and their
     * count are stored on the category, and the next-level screen opens with it and categoryTitle.
     * At any other level the returned children replace the list here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeAdd) {
            data?.getSerializableExtra("SELECTCATEGORY")?.let {
                if (it != null && pendingCategory != null) {
                    val categoryListInfo = it as GoodsCategoryListInfo

                    if (level == 1) {
                        pendingCategory?.children = categoryListInfo?.children
                        // The count comes from the returned list, so 4 children give childrenCount
                        // 4 and the next screen's labels match.
                        pendingCategory?.childrenCount = categoryListInfo?.children?.size?.toLong()
                        startActivity<CategorySecondLevelSettingActivity>(*arrayOf("SELECTCATEGORY" to JsonUtils.toJson(pendingCategory), "SELECTCATEGORY_TITLE" to categoryTitle))
                    }else if(level == 2){
                        pendingCategory?.children = categoryListInfo?.children
                        pendingCategory?.childrenCount = categoryListInfo?.children?.size?.toLong()
                        startActivity<CategoryThreeLevelSettingActivity>(*arrayOf("SELECTCATEGORY" to JsonUtils.toJson(pendingCategory), "SELECTCATEGORY_TITLE" to categoryTitle))
                    }
                    else {
                        categoryListInfo?.children?.let {
                            loadCategories(it)
                        }
                    }

                }
            }
            // Runs even when data is null, for example when the add screen closes without a
            // result, so authorization and the list are always reloaded.
            initDataAfterViews()
        } else if (requestCode == requestCodeChild) {
            data?.getSerializableExtra("SELECTCATEGORY")?.let {
                if (it != null) {
                    val categoryListInfo = it as GoodsCategoryListInfo
                    if (level == 1) {
                        selectedCategory?.children = categoryListInfo?.children
                        // Same attachment as the add branch, but onto selectedCategory, the parent
                        // this screen lists.
                        selectedCategory?.childrenCount = categoryListInfo?.children?.size?.toLong()
                        startActivity<CategorySecondLevelSettingActivity>(*arrayOf("SELECTCATEGORY" to JsonUtils.toJson(selectedCategory), "SELECTCATEGORY_TITLE" to categoryTitle))
                    }else if(level == 2){
                        selectedCategory?.children = categoryListInfo?.children
                        selectedCategory?.childrenCount = categoryListInfo?.children?.size?.toLong()
                        startActivity<CategoryThreeLevelSettingActivity>(*arrayOf("SELECTCATEGORY" to JsonUtils.toJson(selectedCategory), "SELECTCATEGORY_TITLE" to categoryTitle))
                    }
                    else {
                        categoryListInfo?.children?.let {
                            loadCategories(it)
                        }
                    }

                }
            }
            initDataAfterViews()
        } else if (requestCode == requestCodeRefresh) {
            initDataAfterViews()
        } else if (requestCode == requestCodeSearch) {
            initDataAfterViews()
        }
    }

}
