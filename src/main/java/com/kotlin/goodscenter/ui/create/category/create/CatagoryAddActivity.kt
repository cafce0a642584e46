/*
 * Screen for entering several new category names under an optional parent category and saving them
 * in one batch request. Each row is a CategoryItem held in the adapter, and the list starts with
 * one blank row. Rows are added one at a time from the footer, removed through a swipe delete
 * menu, or imported as multi-line text from CategoryBatchAddActivity. On save, names are trimmed
 * of spaces, and repeated names are flagged on their items and block the request. The remaining
 * names go to the presenter, and onCategoryListLoaded hands the result back to the caller and
 * closes the screen.
 */
package com.kotlin.goodscenter.ui.create.category.create

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.utils.AndroidUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.CategoryCreateAdapter
import com.kotlin.goodscenter.data.protocol.CategoryBatchCreateReq
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.create.category.base.BaseCatagoryActivity
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import model.CategoryItem

/**
 * 创建分类
 */
class CatagoryAddActivity : BaseCatagoryActivity() {
    private val rootView: RelativeLayout by lazy { findViewById(R.id.rootView) as RelativeLayout }
    private val bottomLayout: LinearLayout by lazy { findViewById(R.id.bottonLayout) as LinearLayout }
    private val saveButton: Button by lazy { findViewById(R.id.mSaveBtn) as Button }
    private val cancelButton: Button by lazy { findViewById(R.id.cancel) as Button }
    private val recyclerView: SwipeRecyclerView by lazy { findViewById(R.id.mRecyclerView) as SwipeRecyclerView }
    private val preCategoryView: TextView by lazy { findViewById(R.id.pre_category) as TextView }
    private val layoutTopView: FrameLayout by lazy { findViewById(R.id.layoutTop) as FrameLayout }
    private val layoutBackView: LinearLayout by lazy { findViewById(R.id.layoutBack) as LinearLayout }
    private val imgViewBackView: ImageView by lazy { findViewById(R.id.imgViewBack) as ImageView }

    /**
     * Parsed from the JSON extra SELECTCATEGORY. Its categoryId becomes parentId in the save
     * request, and null means new categories have no parent.
     */
    var selectedCategory: GoodsCategory? = null
    /**
     * Label text for the parent. When it is set, it is shown instead of selectedCategory's
     * categoryName.
     */
    var parentCategoryTitle: String? = null

    var tvAdd: View? = null
    var tvBatchAdd: View? = null
    var categoryAdapter = CategoryCreateAdapter()

    //分类名称首尾去除的字符
    val trimChar = ' '

    companion object {
        const val REQUEST_BATCH_ADD = 1
        /**
         * Caps the number of adapter rows. Both add buttons compare the data size against it, and
         * the batch screen receives the remainder, so with 998 rows it gets maxDataCount 2.
         */
        const val MAX_CATEGORY_COUNT = 1000
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_catagory_add
    }

    override fun injectComponent(mClientComponent: GoodsActivityComponent?) {
        mClientComponent?.injectCatagoryAddActivity(this)
    }

    /**
     * Called for each position, including the footer. Only data rows get a delete item: with 3
     * rows, positions 0–2 get one and the footer at position 3 gets none.
     */
    private val swipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, position ->
        val itemCount = categoryAdapter.data.size
        val swipeMenuHeight = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
        val textSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
        if (position <= itemCount - 1) {
            // 右侧添加删除按钮
            val rightItem = SwipeMenuItem(this).setBackground(R.drawable.ic_action_delete)
                    .setText("删除")
                    .setTextSize(textSize)
                    .setTextColor(Color.WHITE)
                    .setWidth(swipeMenuHeight)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            rightMenu.addMenuItem(rightItem)
        }
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(onItemMenuClickListener)
        // Seeds one empty row so the screen opens with an input. The footer is added after
        // binding, so it always sits below the data rows.
        categoryAdapter.addData(CategoryItem())
        categoryAdapter.bindToRecyclerView(recyclerView)
        val options = LayoutInflater.from(this).inflate(R.layout.layout_category_add_option, rootView, false)
        tvAdd = options.findViewById(R.id.tvAdd)
        tvBatchAdd = options.findViewById(R.id.tvBatchAdd)
        categoryAdapter.addFooterView(options)

        // A child click on a row opens that row's delete menu instead of requiring a swipe.
        categoryAdapter.setOnItemChildClickListener { _, _, position ->
            recyclerView.smoothOpenRightMenu(position)
        }



    }

    /**
     * Item的Menu点击。
     */
    private val onItemMenuClickListener = OnItemMenuClickListener { menuBridge, adapterPosition ->
        menuBridge.closeMenu()
        // 左侧还是右侧菜单：
        val direction = menuBridge.getDirection()
        // 菜单在Item中的Position：
        val menuPosition = menuBridge.getPosition()
        // Skips the footer position. Only the first right-side item, the delete built above,
        // removes a row.
        if (adapterPosition < categoryAdapter.data.size) {
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 0) {
                categoryAdapter.remove(adapterPosition)
            }
        }
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.apply {
            (getStringExtra("SELECTCATEGORY"))?.apply {
                // If parsing yields null, selectedCategory stays null and the page behaves as a
                // top-level create.
                JsonUtils.fromJson(this, GoodsCategory::class.java)?.apply {
                    selectedCategory = this
                }
            }
            (getStringExtra("SELECTCATEGORY_TITLE"))?.apply {
                parentCategoryTitle = this
            }
        }
    }


    override fun initPreViews(savedInstanceState: Bundle?) {
        layoutBackView.setOnClickListener {
            AndroidUtils.hideSoftInput(this)
            finish()
        }
        cancelButton.setOnClickListener { finish(); }
        initRecyclerView()
        saveButton.setOnClickListener {
            // Maps each trimmed name to the first row that used it. This map exists only to detect
            // repeats.
            val nameMap = HashMap<String, CategoryItem>()
            var duplicationIndex: Int = -1
            categoryAdapter.data.forEachIndexed { index, category ->
                var trimName = category.name.trim(trimChar)
                // Blank rows are ignored and their flag is cleared, so a row emptied after an
                // earlier save no longer shows as duplicated.
                if (trimName.isNotEmpty() && !trimName.isBlank()) {
                    if (!nameMap.containsKey(trimName)) {
                        nameMap[trimName] = category;
                        // The first occurrence of a name stays unflagged, and only later rows are
                        // marked.
                        category.duplicated = false
                    } else {
                        category.duplicated = true
                        // Remembers the first flagged row. For names "a", "b", " a", row 2 is
                        // flagged and becomes the scroll target.
                        if (duplicationIndex == -1) {
                            duplicationIndex = index
                        }
                    }
                } else {
                    category.duplicated = false
                }
            }

            // Redraws every row so new and cleared duplicate flags both become visible.
            categoryAdapter.notifyDataSetChanged()
            if (duplicationIndex != -1) {
                recyclerView.scrollToPosition(duplicationIndex)
                this.showContextToast("分类名称重复")
                return@setOnClickListener
            }

            // Space-only names fail isNotBlank and are dropped. The kept names are trimmed and
            // keep their adapter order.
            val nameList = categoryAdapter.data.toList().filter { it.name.isNotBlank() && it.name.isNotEmpty() }.map { it.name.trim(trimChar) }
            if (nameList.isEmpty()) {
                this.showContextToast("分类名称必填")
                return@setOnClickListener
            }
            //创建添加分类对象
            val req = CategoryBatchCreateReq(category_names = nameList, parentId = selectedCategory?.categoryId)
            //创建分类用于返回
            presenter.batchCreateCategories("web/goods-srv/v1/Categories/Save", req)
        }


        // A missing parent name means the new categories are top-level.
        if (selectedCategory?.categoryName.isNullOrEmpty()) {
            preCategoryView.text = "一级分类"
        } else {
            if (parentCategoryTitle.isNullOrEmpty())
                preCategoryView.text = "上级分类：" + selectedCategory?.categoryName
            else
                preCategoryView.text = "上级分类：" + parentCategoryTitle
        }
        tvAdd?.setOnClickListener {
            if (categoryAdapter.data.size < MAX_CATEGORY_COUNT) {
                this.categoryAdapter.addData(CategoryItem())
                 // After the add, lastIndex+1 is the footer position. With 4 rows this scrolls to
                 // position 4, which brings both the new row and the add options into view.
                 recyclerView.smoothScrollToPosition(this.categoryAdapter.data.lastIndex+1)
            } else {
                ToastUtils.showMessage("最多可添加${MAX_CATEGORY_COUNT}个分类")
            }
        }

        tvBatchAdd?.setOnClickListener {
            if (categoryAdapter.data.size < MAX_CATEGORY_COUNT) {
                var intent = Intent(this, CategoryBatchAddActivity::class.java)
                // Passes only the remaining capacity so the batch screen can limit its own input.
                intent.putExtra("maxDataCount", MAX_CATEGORY_COUNT - categoryAdapter.data.size)
                startActivityForResult(intent, REQUEST_BATCH_ADD)
            } else {
                ToastUtils.showMessage("最多可添加${MAX_CATEGORY_COUNT}个分类")
            }
        }

    }


    //创建返回
    override fun onCategoryListLoaded(path: String, result: GoodsCategoryListInfo) {
        // The result goes back under the same SELECTCATEGORY key that this screen reads on entry.
        var intent = Intent()
        intent.putExtra("SELECTCATEGORY", result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_BATCH_ADD && resultCode == Activity.RESULT_OK) {
            var result = data?.getStringExtra("text") ?: ""
            // Each line is trimmed, cut to 20 characters, and trimmed again so a space at the cut
            // is removed. Blank lines and repeats within the pasted text are then dropped, so "
            // apple \n\napple" yields the single name "apple". These names are not compared with
            // existing rows here; the save-time duplicate check catches such repeats.
            var list = result.split("\n")
                    .map { (if (it.trim(trimChar).length > 20) it.trim(trimChar).substring(0, 20) else it.trim(trimChar)).trim(trimChar) }
                    .filter {
                        !it.isBlank() && it.isNotEmpty()
                    }.distinct()
                    .map {
                        CategoryItem().apply {
                            name = it
                        }
                    }
            // The imported rows are appended after the existing rows and above the footer.
            categoryAdapter.addData(list)
        }

    }
}
