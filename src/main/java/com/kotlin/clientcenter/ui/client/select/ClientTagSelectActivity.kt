/*
 * Lets the user pick tags for a client and returns the chosen tag ids and names to the calling
 * screen. The incoming ids are read first. Authorization elements are then loaded, and whether
 * that succeeds or fails, the swipe list is built and the client tags are fetched. Loaded tags
 * whose ids were passed in are marked selected and shown as chips. After that, tapping a row
 * toggles its chip, and deleting a chip clears the row's flag. Add, edit and delete dialogs store
 * the tag they act on in editingTag, and the result callbacks use it to patch tagBeans, the
 * adapter and the chips.
 */
package com.kotlin.clientcenter.ui.client.select

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import app.config.SupportConfig
import app.service.di.TagServiceModule
import app.view.product.TagManageView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.tag.TagReqBean
import com.kotlin.base.data.protocol.tag.TagType
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.tagview.OnTagClickListener
import com.kotlin.base.widgets.tagview.OnTagDeleteListener
import com.kotlin.base.widgets.tagview.Tag
import com.kotlin.base.widgets.tagview.TagView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.ui.present.TagPresenter
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.ClientTagChooseAdapter
import com.kotlin.clientcenter.injection.component.client.DaggerClientComponent
import com.kotlin.clientcenter.service.ClientApi
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject

class ClientTagSelectActivity : BaseMvpActivity<TagPresenter>(), TagManageView {
    var tagAdapter: ClientTagChooseAdapter? = null
    /**
     * Replaced wholesale when the tag list arrives; its elements are the same TagBean objects the
     * adapter receives, so setting select on one is seen by both.
     */
    var tagBeans = CopyOnWriteArrayList<TagBean>()
    /**
     * The tag the latest add, edit or delete dialog acted on; the result callbacks match rows by
     * its tagId, so it must still refer to the operation whose result arrives.
     */
    var editingTag: TagBean? = null
    /**
     * Both flags start false and become true only while the swipe menu creator builds a row with
     * the matching permission; onItemMenuClick reads them to map menu positions to actions.
     */
    var canEdit = false
    var canDelete = false

    var elements: AuthorizationElements? = null
    /**
     * Ids passed in by the caller; used only to preselect tags when the list loads, and never
     * updated by later clicks.
     */
    var selectedTagIds: CopyOnWriteArrayList<Int?> =
        CopyOnWriteArrayList<Int?>()

    @Inject
    lateinit var clientService: ClientApi

    private val saveButton by lazy {
        findViewById<Button>(R.id.mSaveBtn)
    }

    private val recyclerView by lazy {
        findViewById<SwipeRecyclerView>(R.id.mRecyclerView)
    }

    private val tagView by lazy {
        findViewById<TagView>(R.id.mTagView)
    }

    private val headerBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar)
    }

    override fun isNavigationBarDark(): Boolean {
        return SupportConfig.IS_ENABLED
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        // 读取传入的已选标签ID列表
        val restoreSelectTagIds = intent.getIntegerArrayListExtra("Client_TAG_IDS")
        // A missing extra leaves the list empty, so nothing is preselected.
        restoreSelectTagIds?.let { selectedTagIds.addAll(it) }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        bindHeaderBack()
        setupTagView()
    }

    /**
     * Injection must run first so clientService is set before the delete dialog uses it.
     */
    override fun injectComponent() {
        DaggerClientComponent.builder()
            .activityComponent(activityComponent)
            .tagServiceModule(TagServiceModule())
            .build()
            .inject(this)
        presenter.setView(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.c_activity_client_tag_choose
    }

    override fun initListeners() {
        saveButton.setOnClickListener(this::onSaveClick)
    }

    override fun initDataAfterViews() {
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.ClientChooseTagPage.pageName)
    }

    /**
     * The list and header are only set up after authorization is known, so the swipe menu creator
     * can read elements.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            elements = result
            setupHeaderActions()
            loadTags()
        }
    }

    override fun onCommonInterceptorHandleError(
        message: String?,
        path: String?,
        errorCode: Long?,
        throwable: Throwable?
    ): Boolean {
        // A failed authorization load still builds the list and loads tags with elements cleared;
        // returning true stops the default error handling.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            elements = null
            setupHeaderActions()
            loadTags()
            return true
        }
        return super.onCommonInterceptorHandleError(message, path, errorCode, throwable)
    }

    override fun onTagListResult(
        path: String,
        tagList: List<TagBean>
    ) {
        // For example, with selectedTagIds [3, 7] and tags 3, 5 and 7 loaded, tags 3 and 7 get
        // select = true and two chips are added.
        tagBeans = CopyOnWriteArrayList<TagBean>(tagList)
        selectedTagIds.let {
            for (tagId in it) {
                tagList?.let {
                    for (tagBean in tagList) {
                        if (tagId == tagBean?.tagId?.toInt()) {
                            tagBean.select = true
                        }
                    }
                }
            }

            // The second pass adds one chip per selected tag, walking the loaded list, so an id
            // that appears twice in selectedTagIds still yields one chip.
            for (tagBean in tagBeans) {
                if (selectedTagIds.contains(tagBean.tagId?.toInt())) {
                    addSelectedTag(tagBean.tagId.toString().toLong(), tagBean.tagName)
                }
            }
        }

        tagAdapter?.setData(tagList)
    }

    /**
     * The created tag's id from the response is written into editingTag, and a copy is appended,
     * unselected, to both tagBeans and the adapter.
     */
    override fun onAddTagResult(path: String, tagBean: TagBean) {
        tagBean.tagId?.let {
            editingTag?.tagId = it
            editingTag?.select = false
            editingTag.let {
                val copyTagBean = editingTag!!.copy()
                tagBeans.add(copyTagBean)
                tagAdapter?.addItem(copyTagBean)
            }
        }

    }

    /**
     * editingTag is a copy of the row, so the row is found by tagId, renamed in place, then the
     * matching chip is renamed too.
     */
    override fun onUpdateTagResult(path: String, tagBean: TagBean) {
        for ((index, item) in tagBeans.withIndex()) {
            if (editingTag?.tagId != tagBeans[index].tagId)
                continue
            tagBeans[index].tagName = editingTag!!.tagName
            tagAdapter?.let {
                it.updateDataItem(item, null, editingTag!!.tagName)
            }
            break
        }
        editingTag.let {
            if (it != null) {
                if (it.tagId != null) {
                    tagView.updateTag(editingTag!!.tagId!!.toInt(), editingTag!!.tagName)
                }
            }
        }
    }

    /**
     * Removing from a CopyOnWriteArrayList while iterating it is allowed, because the loop walks a
     * snapshot; the chip with the same id is removed as well.
     */
    override fun onDeleteTagResult(path: String, tagBean: TagBean) {
        for (item in tagBeans) {
            if (editingTag?.tagId != item.tagId) {
                continue
            }
            tagBeans.remove(item)
            tagAdapter?.removeItem(item)
            break
        }
        editingTag.let {
            if (it != null) {
                if (it.tagId != null) {
                    tagView.removeTag(editingTag!!.tagId!!.toLong())
                }
            }
        }
    }

    /**
     * The chip id is the tag id, so later updateTag and removeTag calls and the chip delete
     * listener can find it.
     */
    private fun addSelectedTag(id: Long, content: String?) {
        val tag = Tag(id, content.toString())
        tag.textColor = resources.getColor(com.kotlin.goodscenter.R.color.theme_color_main_orange_770F)
        tag.solidColor = resources.getColor(R.color.theme_color_tag_solid_o)
        tag.deleteIconColor = Color.parseColor("#555555")
        tag.radius = DisplayUtils.getDimensionResPixels(R.dimen.dp_4)
        tag.textSize = 14f
        tag.strokeWidth = 1f
        tag.strokeColor = resources.getColor(R.color.theme_color_tag_stroke_o)
        tag.isDeletable = true
        tag.deleteIconSize = 12f
        tagView.addTag(tag)
    }

    private fun removeTagView(tagId: Long) {
        tagView.removeTag(tagId)
    }

    /**
     * Runs each time setupHeaderActions runs and creates a new adapter fed from tagBeans.
     */
    private fun initRecyclerView() {
        tagAdapter = ClientTagChooseAdapter(this).apply {
            // The adapter holds this callback; the dialog text says a client can carry at most
            // four tags.
            mLimitReachedListener = {
                RedTipDialog.create(this@ClientTagSelectActivity, "一个客户最多只能标记4个标签",
                            null, MaxTagDialogListener(), true, btnStyle = 1)
                        .show()
            }
        }
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(menuItemClickListener)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = tagAdapter
        tagAdapter?.setData(tagBeans)
        tagAdapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<TagBean> {
            // The adapter has already toggled item.select before this runs, so true means add the
            // chip and false means remove it.
            override fun onItemClick(item: TagBean?, position: Int ) {
                if (item!!.select!!)
                    addSelectedTag(item.tagId.toString().toLong(), item.tagName)
                else
                    removeTagView(item.tagId.toString().toLong())
            }
        })
    }

    private fun setupTagView() {

        tagView.setOnTagClickListener(TagClickListener())
        // Deleting a chip clears the matching row's select flag and refreshes the row, keeping
        // list and chips in step.
        tagView.setOnTagDeleteListener(object : OnTagDeleteListener {
            override fun onTagDeleted(position: Int, tag: Tag) {
                for (tagBean in tagBeans) {
                    if (tag.id != tagBean.tagId!!.toLong())
                        continue
                    tagBean.select = false
                    tagAdapter?.let {
                        it.updateDataItem(tagBean, false)
                    }
                    break
                }
                tagView.removeTag(tag.id)
            }
        })
    }

    private fun loadTags() {
        presenter.loadTags("web/tag-srv/v0/tag/tag", TagReqBean(TagType.Client.type));
    }

    private fun bindHeaderBack() {
        headerBar.leftIcon
            .setOnClickListener(this::onBackClick)
    }

    /**
     * The add icon's drawable reflects the add permission, but the click listener is attached
     * either way and checks the permission again.
     */
    private fun setupHeaderActions() {
        initRecyclerView()
        if (checkAuthorization(
                elements,
                AuthorizationPages.ClientChooseTagPage.Elements.add
            )
        ) {
            headerBar?.rightIcon?.setDrawableResources(R.drawable.navbar_icon_add_default)
        } else {
            headerBar?.rightIcon?.setDrawableResources(R.drawable.icon_add_white_disabled)
        }
        headerBar.rightIcon
            .setOnClickListener(this::onRightIconClick)
    }

    private fun showAddTagDialog() {
        // The dialog only checks the limit when the adapter and its items exist; 100 or more items
        // stops the add dialog from opening.
        if (tagAdapter?.items?.size != null) {
            if (tagAdapter!!.items!!.size >= 100) {
                InputTipDialog.create(
                    this@ClientTagSelectActivity, "最多只允许添加100个标签",
                    null, LimitDialogListener(), true, btnStyle = 1
                )
                    .show()

                return
            }
        }
        RedTipDialog.create(this, "新建标签", null, object : RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, input: String?) {
                // editingTag keeps the typed name so onAddTagResult can build the new row once the
                // server returns an id.
                editingTag = TagBean(tagName = input, type =  TagType.Client.type, select = false)
                presenter.createTag("web/tag-srv/v0/tag/client", TagBean(tagName = input, type =  TagType.Client.type, select = null))
                dailog.dismiss()
            }

            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }
        }, false, 8)
            .show()
    }

    private fun onItemMenuClick(
        menuBridge: SwipeMenuBridge,
        adapterPosition: Int
    ) {
        menuBridge.closeMenu()

        // Menu positions depend on which items were added: with both permissions edit is 0 and
        // delete is 1; with delete only, delete is 0; with edit only, any position opens edit.
        val direction = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        // 只处理右侧菜单
        if (direction == -1) {
            if (canDelete && canEdit) {
                when (menuPosition) {
                    0 -> showEditTagDialog(adapterPosition)
                    1 -> confirmDeleteTag(adapterPosition)
                }
            } else if (canDelete && !canEdit) {
                when (menuPosition) {
                    0 -> confirmDeleteTag(adapterPosition)
                }
            } else if (!canDelete && canEdit) {
                showEditTagDialog(adapterPosition)
            }

        }
    }

    private fun confirmDeleteTag(position: Int) {
        // Tags for which isSystemTag() is true only get an alert, with no delete request.
        if (tagBeans[position].isSystemTag()) {
            InputTipDialog.create(this@ClientTagSelectActivity, "系统默认标签，不能编辑/删除！",
                null, SystemTagAlertListener(), true, btnStyle = 1)
                .show()
        } else {
            RedTipDialog.create(this@ClientTagSelectActivity, "确认要删除此标签吗？", null, object : RedTipDialog.ConfirmCallback {
                    override fun onConfirm(dailog: RedTipDialog, input: String?) {

                        // editingTag is set before the request so onDeleteTagResult can match the
                        // row by tagId.
                        editingTag = tagBeans[position]
                        val observable = clientService.deleteClientTag(editingTag?.tagId.toString())
                        presenter.loadTagFromObservable("web/ucenter-srv/v0/client/tag/{tagId}", observable)
                        dailog.dismiss()
                    }
                    override fun onCancel(dailog: RedTipDialog) {
                        dailog.dismiss()
                    }
                }, true)
                .show()
        }
    }

    private fun showEditTagDialog(position: Int) {
        // Tags for which isSystemTag() is true show the same alert and are never edited.
        if (tagBeans[position].isSystemTag()) {
            InputTipDialog.create(this@ClientTagSelectActivity, "系统默认标签，不能编辑/删除！",
                null, SystemTagEditAlertListener(), true, btnStyle = 1)
                .show()
        } else {
            // 编辑副本，修改成功后再同步到列表
            editingTag = tagBeans[position]?.copy()
            RedTipDialog.create(this, "编辑标签", editingTag?.tagName, object : RedTipDialog.ConfirmCallback {
                    override fun onConfirm(dailog: RedTipDialog, input: String?) {
                        // The new name goes on the copy only; the list row changes in
                        // onUpdateTagResult after the update returns.
                        editingTag?.tagName = input
                        presenter.updateTag("web/tag-srv/v0/tag/client/", editingTag!!.tagId!!, TagBean(tagName = input, type = TagType.Client.type, select = null))
                        dailog.dismiss()
                    }

                    override fun onCancel(dailog: RedTipDialog) {
                        dailog.dismiss()
                    }
                }, false, 8)
                .show()
        }
    }

    /**
     * Each permitted action adds one item to the right menu, in edit-then-delete order, which
     * fixes the menu positions onItemMenuClick expects.
     */
    private val swipeMenuCreator = SwipeMenuCreator {
            leftMenu: SwipeMenu?, rightMenu: SwipeMenu?, viewType: Int ->
            val width = this@ClientTagSelectActivity.resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
        if (checkAuthorization(elements, AuthorizationPages.ClientChooseTagPage.Elements.edit)) {
            rightMenu!!.addMenuItem(
                SwipeMenuItem(this@ClientTagSelectActivity)
                    .setBackground(R.drawable.ic_action_edit)
                    .setText("编辑")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(Color.WHITE)
            )
            canEdit = true
        }

        if (checkAuthorization(elements, AuthorizationPages.ClientChooseTagPage.Elements.delete)) {
            rightMenu!!.addMenuItem(
                SwipeMenuItem(this@ClientTagSelectActivity)
                    .setBackground(R.drawable.ic_action_delete)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(Color.WHITE)
            )
            canDelete = true
        }

    }

    private val menuItemClickListener = OnItemMenuClickListener {
            menuBridge, adapterPosition -> onItemMenuClick(menuBridge, adapterPosition)
    }

    /**
     * Ids come from the adapter's getGroupTags and names from select flags in tagBeans; a null
     * adapter returns early without setting a result or finishing.
     */
    private fun onSaveClick(view: View) {
        val selectedTags = ArrayList<Int>()

        for (selectedId in tagAdapter?.getGroupTags() ?: return) {
            selectedTags.add(selectedId.toInt())
        }

        // 构建好 StringBuilder 来保存选中的标签名

        val selectedTagNames = StringBuilder()

        // For example, selected tags A and B build "A、B、", and trimming the final separator leaves
        // "A、B".
        for (tag in tagBeans) {
            if (tag.select == true) {
                selectedTagNames.append(tag.tagName).append("、")
            }
        }

        // 删除最后一个多余的 "、"
        if (selectedTagNames.endsWith("、")) {
            selectedTagNames.deleteCharAt(selectedTagNames.length - 1)
        }

        // 创建 Intent 对象，准备将数据传递给上一个 Activity
        val intent = Intent()
        // The key matches the one read in initPreData, so the caller can hand the same ids back on
        // the next visit.
        intent.putIntegerArrayListExtra("Client_TAG_IDS", selectedTags)
        intent.putExtra("Client_TAG_Datas", selectedTagNames.toString())

        // 设置返回结果并结束当前 Activity
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Without the add permission the tap does nothing.
     */
    private fun onRightIconClick(view: View) {

        if (checkAuthorization(
                elements,
                AuthorizationPages.ClientChooseTagPage.Elements.add
            )
        ) {
            this.showAddTagDialog()
        }
    }

    class TagClickListener : OnTagClickListener {
        override fun onTagClick(position: Int, tag: Tag) {

        }
    }
    /**
     * The limit dialog and the alerts below only dismiss themselves on either button.
     */
    class MaxTagDialogListener : RedTipDialog.ConfirmCallback {
        override fun onConfirm(dailog: RedTipDialog, input: String?) {
            dailog.dismiss()
        }
        override fun onCancel(dailog: RedTipDialog) {
            dailog.dismiss()
        }
    }
    class SystemTagEditAlertListener : InputTipDialog.InputTipListener {
        override fun onConfirm(dailog: InputTipDialog, input: String?) {
            dailog.dismiss()
        }
        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }
    }
    class SystemTagAlertListener : InputTipDialog.InputTipListener {
        override fun onConfirm(dailog: InputTipDialog, input: String?) {
            dailog.dismiss()
        }
        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }
    }
    class LimitDialogListener : InputTipDialog.InputTipListener {
        override fun onConfirm(dailog: InputTipDialog, input: String?) {
            dailog.dismiss()
        }
        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }
    }
}
