/*
 * Lets the user create a product spec or edit an existing one: its name plus a reorderable list of
 * option values. initPreData reads the AttrBean passed in and asks for permissions. initPreViews
 * sets up the swipe list. initDataAfterViews loads the saved spec by id. Each presenter reply
 * comes back through a callback chosen by request path. All edits (add, batch add, drag, swipe
 * delete, server delete) change adapter.data directly, and onSaveClick builds the save request
 * from that list in its current order.
 */
package com.kotlin.goodscenter.ui.create.attrs

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.AttrModifyAdapter
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrBeanOptionReq
import com.kotlin.goodscenter.data.protocol.AttrBeanReq
import com.kotlin.goodscenter.injection.component.DaggerGoodsActivityComponent
import com.kotlin.goodscenter.ui.presenter.AttrPresenter
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import app.config.SupportConfig
import app.attr.AttrListener
import goods.module.AttrServiceModule
import option.AttrOptionItem
import java.util.Collections

/*
* 商品属性管理
*/
class GoodsAttrsModifyActivity : BaseMvpActivity<AttrPresenter>(), AttrListener {

    /**
     * Only this space character is trimmed by trim(separator); tabs and other whitespace at the
     * ends are kept.
     */
    val separator = ' '

    companion object {
        /**
         * Upper limit on option rows, checked before a single add and before opening batch add.
         */
        const val MAX_OPTION_COUNT = 300
        const val REQUEST_BATCH_ADD = 1
    }

    var clickListener: View.OnClickListener? = null

    private val saveBtn by lazy {
        findViewById<Button>(R.id.mSaveBtn)
    }
    private val recyclerView by lazy {
        findViewById<SwipeRecyclerView>(R.id.mRecyclerView)
    }

    override fun getLayoutResId() = R.layout.activity_goods_attrs_create

    var adapter = AttrModifyAdapter()

    private val attrNameView by lazy {
        findViewById<CommonTextItemView>(R.id.attr_name)
    }
    private val tabLayoutHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar)
    }


    /**
     * 需要修改的属性数据，如果是新建的则此属性为空
     */
    var attrBean: AttrBean? = null

    override fun initPreData(savedInstanceState: Bundle?) {
        // A missing extra leaves attrBean null, which makes isNewAttr() true.
        intent?.getSerializableExtra("SELECTCATTRBEAN_OPTION")?.let {
            attrBean = it as AttrBean
        }

        // The reply is handled in onAuthorizationElementsResult, or in
        // onCommonInterceptorHandleError on failure; both end in checkEditPermission.
        presenter.loadLocalAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.ChooseOptionPage.pageName
        )

    }

    override fun injectComponent() {
        DaggerGoodsActivityComponent.builder()
            .activityComponent(activityComponent)
            .attrServiceModule(AttrServiceModule())
            .build()
            .injectGoodsAttrsModifyActivity(this)
        // Must follow the build() call, because presenter is only set once injection has run.
        presenter.setView(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        val bean = attrBean
        if (bean != null) {
            attrNameView.setRightText(bean.attrName)
            if (!bean.attrName.isNullOrEmpty()) {
                // The title changes only for an existing bean with a non-empty name; a new spec
                // keeps the layout's title.
                val tvTitle = tabLayoutHeaderBar.mTextView
                tvTitle?.text = "编辑规格"
            }
        }
        // Must run before the two listeners below, since initRecyclerView is what assigns tvAdd
        // and tvBatchAdd; before that they are null and the ?. calls would do nothing.
        initRecyclerView()
        tvAdd?.setOnClickListener {
            onAddClick(it)
        }

        tvBatchAdd?.setOnClickListener {
            onBatchAddClick(it)
        }
    }

    override fun initDataAfterViews() {
        loadAttr()
    }

    private fun loadAttr() {
        // Only an existing spec is fetched; the id is sent as the string of its Long value.
        if (attrBean?.attrId != null) {
            presenter.loadAttr(
                "web/goods-srv/v1/Attr/Get",
                attrBean?.attrId!!.toLong().toString()
            )
        }
    }

    override fun isNavigationBarDark() = SupportConfig.IS_ENABLED

    /**
     * A bean without attrId is treated as new, the same as having no bean.
     */
    private fun isNewAttr() = (attrBean == null) || (attrBean!!.attrId == null)

    private fun hasRightValue() = !attrNameView.getRightValueText().isNullOrEmpty()

    private fun onSaveClick(it: View) {

        // The map is keyed by trimmed value. The first row with a value is kept unflagged, later
        // equal rows are flagged, and repeatItemIndex holds the first flagged row. Example: rows
        // "红", " 红 ", "" flag row 1 only, and the empty row is skipped.
        val repeatMap = HashMap<String, AttrOptionItem>()
        var repeatItemIndex = -1
        adapter.data.mapIndexed { index, attrOptionItem ->
            //不允许有重复的规格值
            //去除首尾空格重复性校验
            var name = attrOptionItem.value.trim(separator)
            if (name.isNotEmpty() && !name.isBlank()) {

                if (repeatMap.containsKey(name)) {
                    attrOptionItem.isRepeat = true
                    if (repeatItemIndex == -1) {
                        repeatItemIndex = index
                    }
                } else {
                    repeatMap[name] = attrOptionItem
                    attrOptionItem.isRepeat = false
                }
            }
        }
        // Redraws every row so the updated isRepeat flags show.
        adapter.notifyDataSetChanged()
        if (repeatItemIndex != -1) {
            recyclerView.scrollToPosition(repeatItemIndex)
            showContextToast("规格值不允许重复")
            return
        }

        // Blank rows are dropped, so each sort index is the row's position among the kept rows.
        // Example: rows "A", "", "B" become A with index 0 and B with index 1.
        val newSavedItems = arrayListOf<AttrOptionItem>()
        adapter.data.filter {
            !(it.value.isBlank() || it.value.isEmpty())
        }.forEach {
            newSavedItems.add(it)
        }
        val reqOptions = newSavedItems.mapIndexed { indesx, item ->
            AttrBeanOptionReq(item.value.trim(separator), indesx.toLong(), item.optionId)
        }

        // The name check runs after options are collected. An existing spec may be saved with no
        // options, but a new one may not.
        if (!hasRightValue()) {
            showContextToast("必须添加规格名称")
            return
        }
        if (isNewAttr() && reqOptions.isEmpty()) {
            showContextToast("必须添加规格属性")
            return
        }
        // A null attrId sends the request as a new spec; otherwise it updates that spec.
        val attrId = if (isNewAttr()) null else attrBean!!.attrId
        presenter.addAttr(
            "web/goods-srv/v1/Attr/Save",
            AttrBeanReq(attrNameView.getRightValueText()?.trim(), reqOptions, attrId)
        )
    }

    var selectedOption: AttrOptionItem? = null

    /**
     * Both handled states reset the row background to white; any other state is ignored.
     */
    private val itemStateChangedListener = OnItemStateChangedListener { srcHolder, actionState -> // Drag state change.
        when (actionState) {

            0 -> {// Finish.
                srcHolder.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorWhite
                    )
                )
            }

            2 -> { // Start.
                srcHolder.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorWhite
                    )
                )
            }
        }
    }

    private val itemMoveListener = object : OnItemMoveListener {
        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            // Positions are read before the type check, since a rejected move must leave the list
            // unchanged.
            val fromPosition = srcHolder.adapterPosition
            val toPosition = targetHolder.adapterPosition

            // Rows of different view types are never swapped, so only rows of the same type can
            // trade places.
            if (srcHolder.itemViewType != targetHolder.itemViewType) {
                return false
            }
            // Each callback swaps one pair in the data list, so a long drag is applied as a series
            // of swaps.
            Collections.swap(adapter.data, fromPosition, toPosition)
            // Notify.
            adapter.notifyItemMoved(fromPosition, toPosition)
            // Rebinds every row, not only the two that moved.
            adapter.notifyItemRangeChanged(0, adapter.data.size)
            return true // Return true, represent the handle muse move here.
        }

        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
            // Swipe-dismiss does not change the data.
            val adapterPosition = srcHolder.adapterPosition
        }
    }


    /**
     * No menu is built when viewType is greater than the last data index. Otherwise a delete item
     * is added only if the delete element is authorized.
     */
    private val swipeMenuCreator = SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, viewType ->
        if (viewType > adapter.data.lastIndex) {
            return@SwipeMenuCreator
        }
        if (checkAuthorization(authElements, AuthorizationPages.ChooseOptionPage.Elements.delete)) {
            // The menu item is this dimension wide and as tall as its row.
            val width = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(this).setBackground(R.drawable.ic_action_delete).setText("删除").setTextColor(Color.WHITE)
                    .setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }

    /**
     * The menu is closed first, whatever action follows.
     */
    private val itemMenuClickListener = OnItemMenuClickListener { menuBridge, position ->

        menuBridge.closeMenu()

        val menuPosition = menuBridge.getDirection()
        val menuDirection = menuBridge.getPosition()

        // Acts only for getDirection() of -1 and getPosition() of 0, which is the one delete item
        // that swipeMenuCreator adds.
        if (menuPosition == -1 && menuDirection == 0) {
            val attrOptionItem = adapter.data[position]
            // A row never saved is removed locally. A saved row stays until the DeleteOption reply
            // arrives.
            if (isNewOption(attrOptionItem)) {
                adapter.data.removeAt(position)
                adapter.notifyDataSetChanged()
            } else {
                // Kept so the DeleteOption reply can find this row by its optionId.
                selectedOption = adapter.data[position]
                presenter.updateAttr(
                    "web/goods-srv/v1/Attr/DeleteOption",
                    AttrBeanReq(
                        null,
                        null,
                        null,
                        null,
                        null,
                        selectedOption?.optionId.toString()
                    )
                )
            }
        }
    }

    /**
     * A null optionId means the option was never saved on the server.
     */
    protected fun isNewOption(bean: AttrOptionItem): Boolean {
        return bean.optionId == null
    }

    private fun onAddClick(it: View) {
        // Adds one empty row, then scrolls one past the new last row.
        if (adapter.data.size < MAX_OPTION_COUNT) {
            adapter.addData(AttrOptionItem())
            recyclerView.smoothScrollToPosition(adapter.data.lastIndex + 1)
        } else {
            ToastUtils.showMessage("最多可添加${MAX_OPTION_COUNT}个规格值")
        }
    }

    private fun onBatchAddClick(it: View) {
        if (adapter.data.size < MAX_OPTION_COUNT) {
            startActivityForResult(Intent(this, AttrBatchAddActivity::class.java).apply {
                // Passes the number of free slots, e.g. 290 rows give 10.
                putExtra("maxDataCount", MAX_OPTION_COUNT - adapter.data.size)
            }, REQUEST_BATCH_ADD)
        } else {
            ToastUtils.showMessage("最多可添加${MAX_OPTION_COUNT}个规格值")
        }
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this) // Item layout manager.
        // Dragging starts with a long press; itemMoveListener then does the reordering.
        recyclerView.setLongPressDragEnabled(true) // Turn on drag, handle must LongClick.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener) // Item menu click

        // A new spec starts with one empty row to type into. An existing spec gets its rows from
        // the Get reply.
        if (isNewAttr()) {
            adapter.addData(AttrOptionItem())
        }

        recyclerView.setOnItemMoveListener(itemMoveListener) // Item can be moved.
        recyclerView.setOnItemStateChangedListener(itemStateChangedListener)

        recyclerView.adapter = adapter
        adapter.bindToRecyclerView(recyclerView)

        // The footer holding the add and batch-add buttons is placed after the option rows.
        val attrOptionFooter = LayoutInflater.from(this)
            .inflate(R.layout.layout_category_add_option, null, false)
        tvAdd = attrOptionFooter.findViewById(R.id.tvAdd)
        tvBatchAdd = attrOptionFooter.findViewById(R.id.tvBatchAdd)

        adapter.addFooterView(attrOptionFooter)

        // Clicking a child view opens that row's right swipe menu instead of needing a swipe.
        adapter.setOnItemChildClickListener { _, _, position ->
            recyclerView.smoothOpenRightMenu(position)
        }
    }

    var tvAdd: View? = null
    var tvBatchAdd: View? = null

    /**
     * 权限校验结果
     */
    var authElements: AuthorizationElements? = null

    /**
     * The save button gets its click listener only with edit permission. Without it, the button
     * does nothing and a toast explains why.
     */
    fun checkEditPermission(goodsListAuthorization: AuthorizationElements? = authElements) {

        //添加权限判断
        val hasEditPermission = checkAuthorization(
            goodsListAuthorization,
            AuthorizationPages.ChooseOptionPage.Elements.edit
        )

        if (hasEditPermission) {
            saveBtn.setOnClickListener {
                onSaveClick(it)
            }
        } else {
            showContextToast("您没有“商品属性管理”权限\n无法进行相关操作")
        }
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        super.onAuthorizationElementsResult(path, result)
        // Only the permission request made in initPreData is handled here.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authElements = result
            checkEditPermission()
        }
    }

    override fun onCommonInterceptorHandleError(
        message: String?,
        path: String?,
        code: Long?,
        throwable: Throwable?
    ): Boolean {
        // On a failed permission request, checks with null elements, requests the spec again, and
        // returns true so the error counts as handled here.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authElements = null
            checkEditPermission()
            loadAttr()
            return true
        }
        return super.onCommonInterceptorHandleError(message, path, code, throwable)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_BATCH_ADD && resultCode == Activity.RESULT_OK) {
            // Each line is trimmed, cut to 20 characters and trimmed again, since the cut can
            // leave a space at the end. Blank lines and repeats are then dropped. Example: "  红色
            // \n红色\n\n" gives a single "红色" row. Values equal to existing rows are not removed
            // here; the save check flags them.
            val content = data?.getStringExtra("text") ?: ""
            val list = content.split("\n").map { s ->
                val name = s.trim(separator).let {
                    if (it.length > 20) {
                        it.substring(0, 20)
                    } else {
                        it
                    }
                }
                name.trim(separator)
            }.filter { !(it.isBlank() || it.isNullOrEmpty()) }.distinct().map {
                AttrOptionItem().apply { value = it }
            }
            adapter.addData(list)
        }
    }

    override fun onAttrInfoResult(path: String, result: AttrBeanInfo) {

    }

    override fun onAttrResult(path: String, result: AttrBean) {
        when (path) {
            "web/goods-srv/v1/Attr/Save" -> {
                // Returns RESULT_OK to the caller and closes the screen.
                setResult(Activity.RESULT_OK)
                finish()
            }
            "web/goods-srv/v1/Attr/Get" -> {
                //属性的options
                val options = ArrayList<AttrOptionItem>()
                // Null options leave the list as it is. Otherwise the fetched options replace
                // every row, and a null value becomes an empty string.
                val resultOptions = result.options
                if (resultOptions != null) {
                    resultOptions.forEach {
                        val item = AttrOptionItem()
                        item.value = it.value ?: ""
                        item.optionId = it.optionId
                        options.add(item)
                    }
                    adapter.setNewData(options)
                }
            }
            "web/goods-srv/v1/Attr/DeleteOption" -> {

                // Removes only the first row whose optionId matches, then stops; index follows the
                // loop's position in adapter.data.
                if (selectedOption != null) {
                    var index = 0

                    for (option in adapter.data) {
                        if (option.optionId == selectedOption?.optionId) {
                            adapter.data.removeAt(index)
                            adapter.notifyDataSetChanged()
                            break
                        }
                        index += 1
                    }
                }
            }
        }
    }


}
