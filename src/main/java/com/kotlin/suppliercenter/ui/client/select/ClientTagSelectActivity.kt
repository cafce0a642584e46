/*
 * Lets the user pick tags from the supplier tag list. Picked tags show as deletable chips above a
 * swipeable list, and the save button returns the picked ids and a joined name string to the
 * caller. Loading runs in a fixed order: once the views exist, the presenter fetches authorization
 * elements. On success or failure, the header actions and list adapter are built, and only then is
 * the tag list requested, so the adapter already exists when tags arrive. Create, edit and delete
 * go through dialogs that store the affected tag in currentTag, call the presenter, and apply the
 * change to tagList, the adapter and the chips in the matching result callback.
 */
package com.kotlin.suppliercenter.ui.client.select

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import app.config.SupportConfig
import app.view.product.TagManageView
import app.service.di.TagServiceModule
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
import com.kotlin.base.widgets.tagview.OnTagClickListener
import com.kotlin.base.widgets.tagview.OnTagDeleteListener
import com.kotlin.base.widgets.tagview.Tag
import com.kotlin.base.widgets.tagview.TagView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.ui.present.TagPresenter
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.ClientTagChooseAdapter
import com.kotlin.suppliercenter.injection.component.client.DaggerClientComponent
import com.kotlin.suppliercenter.service.ClientService
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject

class ClientTagSelectActivity : BaseMvpActivity<TagPresenter>(), TagManageView {

    var adapter: ClientTagChooseAdapter? = null
    /**
     * Backing list for the rows, replaced whenever a tag list loads. Its copy-on-write iterators
     * work on a snapshot, so onDeleteTagResult can remove an entry inside its own for-each loop
     * without a ConcurrentModificationException.
     */
    var tagList: CopyOnWriteArrayList<TagBean> = CopyOnWriteArrayList()
    /**
     * Ids passed in by the caller. They are read only when the tag list arrives, to pre-mark rows
     * and add chips.
     */
    var selectedTagIds: CopyOnWriteArrayList<Int> = CopyOnWriteArrayList()
    /**
     * Single slot for the tag being created, edited or deleted, kept between a dialog's confirm
     * and the presenter's result callback. Starting a second operation before the first result
     * arrives overwrites it.
     */
    var currentTag: TagBean? = null

    @Inject
    lateinit var clientService: ClientService

    // Authorization
    var authElements: AuthorizationElements? = null
    /**
     * Both flags are set only inside swipeMenuCreator and are read by onItemMenuClickListener to
     * map a tapped menu index to an action.
     */
    var canDelete = false
    var canEdit = false

    private val recyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }
    private val tagView by lazy { findViewById<TagView>(R.id.mTagView) }
    private val headerBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }
    private val saveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }

    override fun isNavigationBarDark(): Boolean = SupportConfig.IS_ENABLED

    override fun initPreData(bundle: Bundle?) {
        // May be absent, in which case nothing is pre-selected.
        val ids = intent.getIntegerArrayListExtra("Client_TAG_IDS")
        if (ids != null) {
            selectedTagIds.addAll(ids)
        }
    }

    override fun initPreViews(bundle: Bundle?) {
        super.initPreViews(bundle)
        initHeaderListeners()
        initTagListeners()
    }

    override fun initDataAfterViews() {
        // Only the first step of loading. The tag list is requested from the result or error
        // handler for this path, not here.
        presenter.loadAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.ClientChooseTagPage.pageName
        )
    }

    private fun initHeaderListeners() {
        headerBar.leftIcon.setOnClickListener { finish() }
    }

    private fun initTagListeners() {
        tagView.setOnTagClickListener(object : OnTagClickListener {
            override fun onTagClick(position: Int, tag: Tag) {}
        })
        tagView.setOnTagDeleteListener(object : OnTagDeleteListener {
            override fun onTagDeleted(position: Int, tag: Tag) {
                // Finds the list row behind the removed chip and clears its selection, so the row
                // and chip stay consistent before the chip itself goes.
                val iterator = tagList.iterator()
                while (iterator.hasNext()) {
                    val tagBean = iterator.next()
                    // Throws if a listed tag has a null tagId. Tag ids are Long, so the Int id is
                    // widened before comparing.
                    if (tag.id == tagBean.tagId!!.toLong()) {
                        tagBean.select = false
                        adapter?.updateDataItem(tagBean, false)
                        break
                    }
                }
                tagView.removeTag(tag.id)
            }
        })
    }

    override fun initListeners() {
        saveBtn.setOnClickListener {
            val intArrayList = ArrayList<Int>()
            // Returns without setting a result when the adapter was never built, so the activity
            // stays open. The adapter's group tags are converted to Int to fit the integer-list
            // extra.
            for (value in adapter?.getGroupTags() ?: return@setOnClickListener) {
                intArrayList.add(value.toInt())
            }
            // Joins the names of selected rows with "、" and trims the trailing separator. For
            // example, selected rows named A and B give "A、B", and no selection gives an empty
            // string.
            val sb = StringBuilder()
            for (tagBean in tagList) {
                if (tagBean.select == true) {
                    sb.append(tagBean.tagName)
                    sb.append("、")
                }
            }
            if (sb.endsWith("、")) {
                sb.deleteCharAt(sb.length - 1)
            }
            val intent = Intent()
            intent.putIntegerArrayListExtra("Client_TAG_IDS", intArrayList)
            intent.putExtra("Client_TAG_Datas", sb.toString())
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun injectComponent() {
        DaggerClientComponent.builder().
        activityComponent(activityComponent).
        tagServiceModule(TagServiceModule()).
        build().injectClientTagSelect(this)
        // Runs after injection because the presenter field is filled by the component.
        presenter.setView(this)
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authElements = result
            // The adapter is created inside setupHeaderActions, which must run before
            // fetchSupplierTags so onTagListResult has an adapter to fill.
            setupHeaderActions()
            fetchSupplierTags()
        }
    }

    // If loading the authorization elements fails, continue without them
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authElements = null
            setupHeaderActions()
            fetchSupplierTags()
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    private fun setupHeaderActions() {
        // Building the recycler here, after authElements is known, matters because
        // swipeMenuCreator reads authElements when it builds each row's menu.
        initRecyclerView()
        if (checkAuthorization(authElements, AuthorizationPages.ClientChooseTagPage.Elements.add)) {
            headerBar.rightIcon?.setDrawableResources(R.drawable.navbar_icon_add_default)
        } else {
            headerBar.rightIcon?.setDrawableResources(R.drawable.icon_add_white_disabled)
        }
        // The click listener is attached whether or not adding is authorized; onAddIconClick
        // checks authorization again, so a disabled icon does nothing.
        headerBar.rightIcon.setOnClickListener { onAddIconClick(it) }
    }

    private fun onAddIconClick(view: View?) {
        if (checkAuthorization(authElements, AuthorizationPages.ClientChooseTagPage.Elements.add)) {
            showAddTagDialog()
        }
    }

    private fun initRecyclerView() {
        adapter = ClientTagChooseAdapter(this)
        // Invoked by the adapter when a selection hits its limit. It only shows a one-button tip
        // dialog.
        adapter?.limitCallback = {
            InputTipDialog.create(
                context = this,
                title = "一个供应商最多只能标记4个标签",
                callBack = object : InputTipDialog.InputTipListener {
                    override fun onConfirm(dialog: InputTipDialog, content: String?) {
                        dialog.dismiss()
                    }
                    override fun onCancel(dialog: InputTipDialog) {
                        dialog.dismiss()
                    }
                },
                isTipType = true,
                btnStyle = 1
            ).show()
        }
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(onItemMenuClickListener)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Starts with whatever tagList holds, which is empty on first load. The real rows arrive
        // through onTagListResult.
        adapter?.setData(tagList)
        adapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<TagBean> {
            override fun onItemClick(item: TagBean?, i: Int) {
                // Adds a chip when the tapped row is now selected and removes it otherwise. The
                // Long id comes from the Int id's string form, so a null tagId would throw when
                // parsed.
                if (item?.select!!) {
                    addTagView(item.tagId.toString().toLong(), item.tagName)
                } else {
                    removeTagView(item.tagId.toString().toLong())
                }
            }
        })
    }

    override fun onAddTagResult(path: String, tagBean: TagBean) {
        // A response without an id adds nothing. Otherwise the server id goes onto the locally
        // built currentTag, and a copy is stored so later reuse of currentTag cannot change the
        // list entry. New tags start unselected and get no chip.
        if (tagBean.tagId != null) {
            currentTag?.tagId = tagBean.tagId
            currentTag?.select = false
            val newTag = currentTag!!.copy()
            tagList.add(newTag)
            adapter?.addItem(newTag)
        }
    }

    override fun onUpdateTagResult(path: String, tagBean: TagBean) {
        // Finds the row whose id matches the edited tag and copies in the new name. The edit
        // dialog worked on a copy, so the list entry changes only here, after the server confirms.
        for ((index, item) in tagList.iterator().withIndex()) {
            if (currentTag?.tagId == tagList[index].tagId) {
                tagList[index].tagName = currentTag!!.tagName
                adapter?.updateDataItem(item, value = currentTag!!.tagName)
                break
            }
        }
        // The tag chip is updated only when an id is known. Tag lookups here use the Int form of
        // the id.
        if (currentTag != null && currentTag!!.tagId != null) {
            tagView.updateTag(currentTag!!.tagId!!.toInt(), currentTag!!.tagName)
        }
    }

    override fun onDeleteTagResult(path: String, tagBean: TagBean) {
        // Removes the first row with the deleted tag's id from both the backing list and the
        // adapter, then drops its chip, if any.
        for (item in tagList) {
            if (currentTag?.tagId == item.tagId) {
                tagList.remove(item)
                adapter?.removeItem(item)
                break
            }
        }
        if (currentTag != null && currentTag!!.tagId != null) {
            tagView.removeTag(currentTag!!.tagId!!.toLong())
        }
    }

    override fun onTagListResult(path: String, list: List<TagBean>) {
        // tagList and the passed list hold the same TagBean objects, so marking select on list
        // entries also marks them in tagList. For example, selectedTagIds [3, 7] with loaded ids
        // 3, 5 and 7 selects tags 3 and 7 and adds a chip for each.
        tagList = CopyOnWriteArrayList(list)
        if (selectedTagIds != null) {
            for (selectedTagId in selectedTagIds) {
                for (tagBean in list) {
                    if (selectedTagId == tagBean.tagId?.toInt()) {
                        tagBean.select = true
                    }
                }
            }
            for (tagBean in tagList) {
                if (selectedTagIds.contains(tagBean.tagId?.toInt())) {
                    addTagView(tagBean.tagId.toString().toLong(), tagBean.tagName)
                }
            }
        }
        adapter?.setData(list)
    }

    /**
     * Builds a styled, deletable chip whose id is the tag id, so removeTag and updateTag can find
     * it later. A null name becomes the text "null" through toString.
     */
    private fun addTagView(id: Long, str: String?) {
        val tag = Tag(id, str.toString())
        tag.textColor = resources.getColor(R.color.theme_color_tag_text_b)
        tag.solidColor = resources.getColor(R.color.theme_color_tag_solid_b)
        tag.radius = DisplayUtils.getDimensionResPixels(R.dimen.dp_4)
        tag.textSize = 14.0f
        tag.strokeWidth = 1.0f
        tag.strokeColor = resources.getColor(R.color.theme_color_tag_stroke_b)
        tag.isDeletable = true
        tag.deleteIconSize = 12.0f
        tag.deleteIconColor = Color.parseColor("#FF4071F9")
        tagView.addTag(tag)
    }

    private fun removeTagView(id: Long) {
        tagView.removeTag(id)
    }

    private fun showAddTagDialog() {
        // A null adapter or item list skips the limit check and opens the create dialog.
        val count = adapter?.items?.size
        if (count != null && count >= 100) {
            InputTipDialog.create(
                context = this,
                title = "最多只允许添加100个标签",
                content = null,
                callBack = object : InputTipDialog.InputTipListener {
                    override fun onConfirm(dialog: InputTipDialog, content: String?) {
                        dialog.dismiss()
                    }
                    override fun onCancel(dialog: InputTipDialog) {
                        dialog.dismiss()
                    }
                },
                isTipType = true,
                btnStyle = 1
            ).show()
        } else {
            InputTipDialog.create(
                context = this@ClientTagSelectActivity,
                title = "新建标签",
                content = null,
                callBack = object : InputTipDialog.InputTipListener {
                    override fun onConfirm(dialog: InputTipDialog, content: String?) {
                        // The local bean keeps select false for onAddTagResult to copy, while the
                        // request sends select as null.
                        currentTag = TagBean(tagName = content, type = TagType.SUPPLIER.type, select = false)
                        presenter.createTag(
                            "web/tag-srv/v0/tag/supplier",
                            TagBean(tagName = content, type = TagType.SUPPLIER.type, select = null)
                        )
                        dialog.dismiss()
                    }
                    override fun onCancel(dialog: InputTipDialog) {
                        dialog.dismiss()
                    }
                },
                isTipType = false,
                textHint = "请输入标签名称（1-8个字符）",
                maxLength = 8
            ).show()
        }
    }

    private fun showDeleteTagDialog(i: Int) {
        // System tags are refused before any dialog that could change them, and the same check
        // guards edits.
        if (tagList[i].isSystemTag()) {
            InputTipDialog.create(
                context = this,
                title = "系统默认标签，不能编辑/删除！",
                content = null,
                callBack = object : InputTipDialog.InputTipListener {
                    override fun onConfirm(dialog: InputTipDialog, content: String?) {
                        dialog.dismiss()
                    }
                    override fun onCancel(dialog: InputTipDialog) {
                        dialog.dismiss()
                    }
                },
                isTipType = true,
                btnStyle = 1
            ).show()
        } else {
            InputTipDialog.create(
                context = this,
                title = "确认要删除此标签吗？",
                content = null,
                callBack = object : InputTipDialog.InputTipListener {
                    override fun onConfirm(dialog: InputTipDialog, content: String?) {
                        // Stores the list element itself, not a copy. onDeleteTagResult matches by
                        // id either way.
                        currentTag = tagList[i]
                        presenter.loadTagFromObservable(
                            "web/ucenter-srv/v0/supplier/tag/{tagId}",
                            clientService.deleteClientTag(currentTag?.tagId.toString())
                        )
                        dialog.dismiss()
                    }
                    override fun onCancel(dialog: InputTipDialog) {
                        dialog.dismiss()
                    }
                },
                isTipType = true
            ).show()
        }
    }

    private fun showEditTagDialog(i: Int) {
        if (tagList[i].isSystemTag()) {
            InputTipDialog.create(
                context = this,
                title = "系统默认标签，不能编辑/删除！",
                content = null,
                callBack = object : InputTipDialog.InputTipListener {
                    override fun onConfirm(dialog: InputTipDialog, content: String?) {
                        dialog.dismiss()
                    }
                    override fun onCancel(dialog: InputTipDialog) {
                        dialog.dismiss()
                    }
                },
                isTipType = true,
                btnStyle = 1
            ).show()
        } else {
            // Works on a copy so the typed name stays out of tagList until onUpdateTagResult
            // applies it.
            currentTag = tagList[i].copy()
            InputTipDialog.create(
                context = this,
                title = "编辑标签",
                content = currentTag?.tagName,
                callBack = object : InputTipDialog.InputTipListener {
                    override fun onConfirm(dialog: InputTipDialog, content: String?) {
                        if (currentTag != null) {
                            currentTag!!.tagName = content
                        }
                        // Requires the tag to have an id; a null tagId throws here before any
                        // request is sent.
                        presenter.updateTag("web/tag-srv/v0/tag/supplier/", currentTag!!.tagId!!, TagBean(tagName = content, type = TagType.SUPPLIER.type, select = null))
                        dialog.dismiss()
                    }
                    override fun onCancel(dialog: InputTipDialog) {
                        dialog.dismiss()
                    }
                },
                isTipType = false,
                maxLength = 8
            ).show()
        }
    }

    private fun fetchSupplierTags() {
        // Requests supplier-type tags only; the response is handled by onTagListResult.
        presenter.loadTags("web/tag-srv/v0/tag/tag", TagReqBean(TagType.SUPPLIER.type))
    }

    /**
     * Called by the swipe list for each row. Items are added to the right menu in a fixed order,
     * the edit item before the delete item, and only when the matching element is authorized.
     * Width comes from a dimension resource, and a height of -1 makes the item fill the row
     * height.
     */
    private val swipeMenuCreator = SwipeMenuCreator { left: SwipeMenu, right: SwipeMenu, position: Int ->
        var width = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
        if (checkAuthorization(authElements, AuthorizationPages.ClientChooseTagPage.Elements.edit)) {
            val rightItem = SwipeMenuItem(this@ClientTagSelectActivity).setBackground(R.drawable.ic_action_edit_blue).setText("编辑").setTextColor(Color.WHITE).setWidth(width).setHeight(-1)
            right.addMenuItem(rightItem)
            canDelete = true
        }
        if (checkAuthorization(authElements, AuthorizationPages.ClientChooseTagPage.Elements.delete)) {
            val rightDeleteItem = SwipeMenuItem(this@ClientTagSelectActivity).setBackground(R.drawable.ic_action_delete).setText("删除").setTextColor(Color.WHITE).setWidth(width).setHeight(-1)
            right.addMenuItem(rightDeleteItem)
            canEdit = true
        }
    }

    private val onItemMenuClickListener = OnItemMenuClickListener { menuBridge: SwipeMenuBridge, position: Int ->
        menuBridge.closeMenu()
        val direction = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        // Only right-side menus are handled, matching swipeMenuCreator, which adds items only to
        // the right menu.
        if (direction == -1) {
            if (canEdit && canDelete) {
                // With both items present, index 0 is the edit item and index 1 the delete item,
                // following the order in swipeMenuCreator.
                if (menuPosition == 0) {
                    showEditTagDialog(position)
                } else if (menuPosition == 1) {
                    showDeleteTagDialog(position)
                }
            } else if (canEdit && !canDelete) {
                if (menuPosition == 0) {
                    showDeleteTagDialog(position)
                }
            } else if (!canEdit && canDelete) {
                showEditTagDialog(position)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.s_activity_client_tag_choose
    }
}
