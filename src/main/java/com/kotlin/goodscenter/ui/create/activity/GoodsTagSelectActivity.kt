/*
 * Runs a screen where the user picks up to four goods tags and can create, rename or delete tags,
 * depending on permissions. Ids passed in through the intent are read first, then the views are
 * set up, then permission elements are loaded. Both the permission result and the permission error
 * path go on to load the tag list. The tag list marks the passed-in ids as selected and mirrors
 * them as chips in the TagView. `selectedTag` holds the tag being created, edited or deleted
 * between the dialog confirm and the presenter callback, and Save returns the ids and names of the
 * selected rows.
 */
package com.kotlin.goodscenter.ui.create.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.GoodsTagReq
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.tag.TagReqBean
import com.kotlin.base.data.protocol.tag.TagType
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.tagview.OnTagClickListener
import com.kotlin.base.widgets.tagview.OnTagDeleteListener
import com.kotlin.base.widgets.tagview.Tag
import com.kotlin.base.widgets.tagview.TagView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.ui.present.TagPresenter
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsTagChooseRvAdapter
import com.kotlin.goodscenter.injection.component.DaggerGoodsActivityComponent
import com.kotlin.goodscenter.service.GoodsApi
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import app.config.SupportConfig
import app.view.product.TagManageView
import app.service.di.TagServiceModule
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject

class GoodsTagSelectActivity : BaseMvpActivity<TagPresenter>(), TagManageView {
    private val saveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val recyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }
    private val tagView by lazy { findViewById<TagView>(R.id.mTagView) }
    private val selectedHintView by lazy { findViewById<TextView>(R.id.tvSelectedHint) }
    @Inject
    lateinit var goodsService: GoodsApi
    private val tabLayoutHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }
    /**
     * Permission elements for this page, or null when their request failed; the add icon, the add
     * dialog and the swipe menu items are all gated on it.
     */
    var authorization: AuthorizationElements? = null
    /**
     * Set to true only inside swipeMenuCreator when it adds the item; onItemMenuClick uses these
     * flags to work out which item sits at which menu position.
     */
    var hasDeletePermission = false
    var hasEditPermission = false
    /**
     * Tag ids received through the GOODS_TAG_IDS extra; each tag list result is matched against
     * them to pre-select rows and chips.
     */
    var selectedTagIds = CopyOnWriteArrayList<Int>()
    var adapter = GoodsTagChooseRvAdapter()
    /**
     * Backing list for the adapter; row positions from clicks and swipe menus index straight into
     * it.
     */
    var tagList: ArrayList<TagBean> = arrayListOf()
    /**
     * Tag being created, edited or deleted; it is set before the presenter call so the matching
     * result callback knows which row and chip to update.
     */
    var selectedTag: TagBean? = null

    companion object {
        /**
         * A tap on an unselected row is ignored once this many rows are selected.
         */
        private const val MAX_SELECTED_TAGS = 4

        /**
         * 获取最大能选择的TAG长度
         */
        fun getMaxSelectCount() = MAX_SELECTED_TAGS
    }

    /**
     * 监听
     */
    override fun initListeners() {
        saveBtn.setOnClickListener {
            val selectedIds = arrayListOf<Int>()
            val selectedLabels = arrayListOf<String>()
            // Rows with select == true are collected in list order; tagId is a string parsed to
            // Int, so a non-numeric or null id throws here.
            adapter.data.forEach {
                if (it.select == true) {
                    selectedIds.add(it.tagId!!.toInt())
                    selectedLabels.add(it.tagName!!)
                }
            }
            val intent = Intent()
            // Uses the same key that initPreData reads, so the caller can reopen this screen with
            // the returned ids.
            intent.putIntegerArrayListExtra("GOODS_TAG_IDS", selectedIds)
            intent.putStringArrayListExtra("GOODS_TAG_NAME", selectedLabels)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 初始化额外数据
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        // A missing extra leaves selectedTagIds empty, so no row starts selected.
        intent.getIntegerArrayListExtra("GOODS_TAG_IDS")?.let {
            selectedTagIds.addAll(it)
        }
    }

    /**
     * 用来设置设备空间等 一些无关数据的界面配置
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        initHeaderBar()
        initTagView()
        initRecyclerView()
    }

    override fun initDataAfterViews() {
        // The answer arrives in onAuthorizationElementsResult, or in
        // onCommonInterceptorHandleError when the request fails; both paths then load the tags.
        presenter.loadAuthorizationElements(
                "web/ucenter-srv/v0/auth/elements",
                AuthorizationPages.ChooseTagPage.pageName
        )
    }

    /**
     * Counts only rows whose select is exactly true; a null select counts as unselected.
     */
    fun getSelectedTags(): List<TagBean> {
        return tagList.filter { it.select == true }
    }

    /**
     * The permission is checked again on click, because the header icon listener is attached
     * whether or not add is allowed.
     */
    private fun onAddClick(goodsListAuthorization: AuthorizationElements?) {
        if (checkAuthorization(goodsListAuthorization, AuthorizationPages.ChooseTagPage.Elements.add)) {
            RedTipDialog.create(this, "新建标签", null, object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    // Blank input such as "   " is rejected and the dialog stays open, because the
                    // early return skips dismiss.
                    if (text.isNullOrBlank()) {
                        this@GoodsTagSelectActivity.showContextToast("内容不能为空")
                        return
                    }
                    // Names are compared exactly, so "Red" and "red" both pass; a match keeps the
                    // dialog open.
                    for (tag in tagList) {
                        if (tag.tagName == text) {
                            this@GoodsTagSelectActivity.showContextToast("标签名称不能重复")
                            return
                        }
                    }
                    // A local copy is kept with select = false, and onAddTagResult fills in the
                    // server id and appends it; the request itself sends select = null.
                    selectedTag = TagBean(tagName = text, type = TagType.Goods.type, select = false)
                    presenter.createTag("web/tag-srv/v0/tag/goods", TagBean(tagName = text, type = TagType.Goods.type, select = null))
                    dailog.dismiss()
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }
            }, maxLength = 8).show()
        } else {
            showContextToast("您没有“商品属性管理”权限\n无法进行相关操作")
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_goods_tag_choose
    }

    override fun injectComponent() {
        DaggerGoodsActivityComponent.builder()
            .activityComponent(activityComponent)
            .tagServiceModule(TagServiceModule())
            .build()
            .injectGoodsTagSelectActivity(this)
        presenter.setView(this)
    }

    override fun isNavigationBarDark(): Boolean {
        return SupportConfig.BACK_THEME_DARK
    }

    /**
     * Only the auth-elements path is handled, and it refreshes the header icon before the first
     * tag load.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorization = result
            updateHeaderRightIcon()
            loadTags()
        }
    }

    /**
     * 更新header bar 的右边图标
     */
    public fun updateHeaderRightIcon(goodsListAuthorization: AuthorizationElements? = authorization) {
        // Without add permission the disabled icon is shown; the click listener below is attached
        // either way and onAddClick shows a toast instead.
        if (checkAuthorization(goodsListAuthorization, AuthorizationPages.ChooseTagPage.Elements.add)) {
            tabLayoutHeaderBar?.rightIcon?.let { view ->
                view.setDrawables(resources.getDrawable(com.kotlin.usercenter.R.drawable.navbar_icon_add_default))
            }
        } else {
            tabLayoutHeaderBar?.rightIcon?.let {
                it.setDrawables(resources.getDrawable(com.kotlin.usercenter.R.drawable.icon_add_white_disabled))
            }
        }
        tabLayoutHeaderBar.rightIcon.setOnClickListener {
            onAddClick(goodsListAuthorization)
        }
    }

    private fun initHeaderBar() {
        tabLayoutHeaderBar.leftIcon.setOnClickListener { onBackClick(this) }
    }

    private fun initRecyclerView() {
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // 设置数据
        adapter.setNewData(tagList)
        // Row clicks go to onItemClick with the adapter position, which is used as an index into
        // tagList.
        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(this, adapter, view, position)
        }
    }

    private fun onItemClick(activity: GoodsTagSelectActivity, adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val tag = activity.tagList[position]
        // For example, with four rows selected, tapping a fifth returns here, while tapping one of
        // the four deselects it.
        val select = tag.select == true
        // 未选中且已选数量达到最大值时，不可再选
        if (!select && activity.getSelectedTags().size == MAX_SELECTED_TAGS) {
            return
        }
        // The row flag, the chip in the TagView and the hint are updated together so all three
        // stay consistent.
        tag.select = !select

        if (tag.select == true) {
            // tagId goes through toString().toLong(); a null id becomes "null" and throws
            // NumberFormatException.
            activity.addTagToView(tag.tagId.toString().toLong(), tag.tagName)
        } else {
            activity.removeTagFromView(tag.tagId.toString().toLong())
        }
        activity.updateSelectedHint()
        activity.adapter.notifyItemChanged(position)
    }

    /**
     * Builds each row's right menu from the current authorization, so items appear only for
     * granted permissions. Edit is added before delete, which gives the positions that
     * onItemMenuClick relies on.
     */
    private val swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
        val width = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
        if (checkAuthorization(authorization, AuthorizationPages.ChooseTagPage.Elements.edit)) {
            val editItem = SwipeMenuItem(this)
                    .setBackground(R.drawable.ic_action_edit)
                    .setText("编辑")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(Color.WHITE)
            rightMenu.addMenuItem(editItem) // 向右添加一个菜单。
            hasEditPermission = true
 
        }
        if (checkAuthorization(authorization, AuthorizationPages.ChooseTagPage.Elements.delete)) {
            val deleteItem = SwipeMenuItem(this)
                    .setBackground(R.drawable.ic_action_delete)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(Color.WHITE)
            rightMenu.addMenuItem(deleteItem) // 向右添加一个菜单。
            hasDeletePermission = true
        }
    }

    // 侧拉动作点击监听
    private val itemMenuClickListener = OnItemMenuClickListener { closeable, position ->
        onItemMenuClick(this, closeable, position)
    }

    /**
     * The menu position is relative to the items that were actually added, so it is mapped through
     * the permission flags. With both flags, 0 is edit and 1 is delete; with only delete, 0 is
     * delete; with only edit, any tap opens edit.
     */
    private fun onItemMenuClick(activity: GoodsTagSelectActivity, closeable: SwipeMenuBridge, position: Int) {
        closeable.closeMenu()
 
        var menuPosition = closeable.position // 菜单在RecyclerView的Item中的Position。
        var menuDirection = closeable.direction // 菜单方向。
 
        if (menuDirection == -1) {
            // 右侧菜单。
            if (activity.hasDeletePermission && activity.hasEditPermission) {
                when (menuPosition) {
                    0 -> {
                        activity.showEditDialog(position)
                    }
                    1 -> {
                        activity.showDeleteConfirm(position)
                    }
                }
            } else if (activity.hasDeletePermission && !activity.hasEditPermission) {
                when (menuPosition) {
                    0 -> {
                        activity.showDeleteConfirm(position)
                    }
                }
            } else if (!activity.hasDeletePermission && activity.hasEditPermission) {
                activity.showEditDialog(position)
            }
        }
    }

    class TagClickListener : OnTagClickListener {
        override fun onTagClick(position: Int, tag: Tag) {
            // 点击已选标签不做处理
        }
    }

    private fun initTagView() {
        tagView.setOnTagClickListener(TagClickListener())
        tagView.setOnTagDeleteListener(object : OnTagDeleteListener {
            override fun onTagDeleted(position: Int, tag: Tag) {
                for (bean in tagList) {
                    // Chip ids come from tagId parsed to Long, so the bean is found by comparing
                    // the same parsed value.
                    if (tag.id == bean.tagId!!.toLong()) {
                        bean.select = false
                        // Only the first match is unselected; the break stops the scan once it is
                        // found.
                        adapter.notifyDataSetChanged()
                        break
                    }
                }
                // The chip is removed even when no row matched, so the TagView and the hint are
                // always updated.
                tagView.removeTag(tag.id)
                updateSelectedHint()
            }
        })
    }

    /**
     * Creates a deletable chip with fixed colours, radius and sizes; the id is the parsed tag id
     * used later by removeTag and updateTag.
     */
    private fun addTagToView(id: Long, tag: String?) {
        val tag2 = Tag(id, tag.toString())
        tag2.textColor = resources.getColor(R.color.theme_color_main_orange_770F)
        tag2.solidColor = resources.getColor(R.color.theme_color_tag_solid_o)
        tag2.deleteIconColor = Color.parseColor("#555555")
        tag2.radius = DisplayUtils.getDimensionResPixels(R.dimen.dp_4)
        tag2.textSize = 14f
        tag2.strokeWidth = 1f
        tag2.strokeColor = resources.getColor(R.color.theme_color_tag_stroke_o)
        tag2.isDeletable = true
        tag2.deleteIconSize = 12f
        tagView.addTag(tag2)
    }

    /**
     * 刷新
     */
    private fun loadTags() {
        // The result arrives in onTagListResult, which replaces tagList wholesale.
        presenter.loadTags("web/tag-srv/v0/tag/tag", TagReqBean(type = TagType.Goods.type))
    }

    override fun onTagListResult(path: String, tagBeans: List<TagBean>) {
        // The list is cleared and refilled in place rather than reassigned, so the reference given
        // to the adapter in initRecyclerView stays the same object.
        tagList.clear()
        tagList.addAll(tagBeans)

        // 清除数据后，进行已选择检查，把传入的已选择tags设置为已选中
        for (selectedId in selectedTagIds) { // 通过 初始传入的已选择ids 去找到数据 并设置为已选择
            // Each selected id is compared with every returned tag, so a tag whose id was passed
            // in twice is still just marked true; ids with no matching tag are ignored.
            for (item in tagBeans) {
                if (selectedId == item.tagId?.toInt()) {
                    item.select = true
                }
            }
        }
        // 显示上方已选中的tags
        for (item in tagList) {
            // Chips are added in tag list order, not in the order the ids were passed in.
            if (selectedTagIds.contains(item.tagId?.toInt())) {
                addTagToView(item.tagId.toString().toLong(), item.tagName)
            }
        }
        // 设置数据
        adapter.setNewData(tagList)
        updateSelectedHint()
    }

    private fun onBackClick(activity: GoodsTagSelectActivity) {
        activity.finish()
    }

    /**
     * Runs only when the server returns an id; the copy of selectedTag is appended unselected at
     * the end of the list, with no chip added.
     */
    override fun onAddTagResult(path: String, tagBean: TagBean) {
        val id = tagBean.tagId
        id?.let {
            selectedTag?.tagId = id
            selectedTag?.select = false
            tagList.add(selectedTag!!.copy())
            adapter.notifyDataSetChanged()
        }
    }

    private fun showEditDialog(position: Int) {
        val item = tagList[position]
        // A copy is taken so the row's name stays unchanged until onUpdateTagResult confirms the
        // rename.
        selectedTag = item.copy()
        RedTipDialog.create(
                this,
                "编辑标签",
                item.tagName,
                object : RedTipDialog.ConfirmCallback {
                    override fun onConfirm(dailog: RedTipDialog, text: String?) {
                        selectedTag?.tagName = text
                        // The id comes from the copy of the tapped row, so the callback can find
                        // that row again by tagId even though positions may have shifted.
                        presenter.updateTag("web/tag-srv/v0/tag/goods/", selectedTag!!.tagId!!, TagBean(tagName = text, type = TagType.Goods.type, select = null))
                        dailog.dismiss()
                    }

                    override fun onCancel(dailog: RedTipDialog) {
                        dailog.dismiss()
                    }
                }, maxLength = 8).show()
    }

    private fun showDeleteConfirm(position: Int) {
        RedTipDialog.create(
                this,
                "确认要删除此标签吗？",
                null,
                object : RedTipDialog.ConfirmCallback {
                    override fun onConfirm(dailog: RedTipDialog, text: String?) {
                        // The tag is captured at confirm time from the position given when the
                        // menu was opened.
                        selectedTag = tagList[position]
                        // The delete request goes through goodsService, and the presenter reports
                        // the result back through onDeleteTagResult.
                        presenter.loadTagFromObservable("web/goods-srv/v1/General/DeleteTag", goodsService.deleteGoodsTag(GoodsTagReq(selectedTag?.tagId!!.toLong())))
                        dailog.dismiss()
                    }

                    override fun onCancel(dailog: RedTipDialog) {
                        dailog.dismiss()
                    }
                }, true).show()
    }

    override fun onUpdateTagResult(path: String, tagBean: TagBean) {
        for ((index, aTagList) in tagList.withIndex()) {
            // Finds the first row with the same tagId as the edited copy and copies only the new
            // name into it.
            if (selectedTag?.tagId == aTagList.tagId) {
                tagList[index].tagName = selectedTag!!.tagName
                adapter.notifyDataSetChanged()
                break
            }
        }
        if (selectedTag != null && selectedTag!!.tagId != null) {
            // Chip ids are parsed from the string tagId, for example "12" becomes 12, and the
            // parsed value is what updateTag receives.
            tagView.updateTag(Integer.parseInt(selectedTag!!.tagId!!), selectedTag!!.tagName)
        }
    }

    override fun onDeleteTagResult(path: String, tagBean: TagBean) {
        for (aTagList in tagList) {
            if (selectedTag?.tagId == aTagList.tagId) {
                // Removing during the for-each loop is followed at once by break, so iteration
                // never continues over the changed list.
                tagList.remove(aTagList)
                adapter.notifyDataSetChanged()
                break
            }
        }
        // The chip is removed by the same parsed id, and the hint is refreshed because the chip
        // count may have dropped to zero.
        if (selectedTag != null && selectedTag!!.tagId != null) {
            tagView.removeTag(selectedTag!!.tagId!!.toLong())
            updateSelectedHint()
        }
    }

    private fun removeTagFromView(id: Long) {
        tagView.removeTag(id)
    }

    fun updateSelectedHint() {
        // Visibility follows the chip count in the TagView, not the selected flags in tagList.
        if (tagView.tags.size > 0) {
            selectedHintView.visibility = View.VISIBLE
        } else {
            selectedHintView.visibility = View.GONE
        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, t: Throwable?): Boolean {
        // A failed permission request is treated as having no permissions: authorization is
        // cleared, the disabled icon is shown and the tags still load.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            //无权限
            authorization = null
            updateHeaderRightIcon()
            loadTags()
            // Returning true here skips the base class handler for this path; every other path is
            // passed on to the base class.
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, t)
    }
}
