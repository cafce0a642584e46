/*
 * Lets the user pick which options of one attribute are selected, and returns the choice to the
 * calling screen as an AttrBean. The start intent supplies the attribute, an item count, an edit
 * flag and the ids of options in use. After the views are built, the presenter loads authorization
 * elements. Either the result or the error then sets up the edit icon and requests the attribute
 * detail, whose options replace the list. The list, search, select-all and per-item toggles all
 * change the shared `select` flags of the objects in `options` and mirror them into
 * `GoodsCreateOrEditActivity.cache`. Save builds the result from those flags and finishes.
 */
package com.kotlin.goodscenter.ui.create.attrs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.utils.AndroidUtils
import com.kotlin.base.widgets.CheckableTextView
import com.kotlin.base.widgets.ClearEditText
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsAttrsOptionsChooseAdapter
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrOption
import com.kotlin.goodscenter.injection.component.DaggerGoodsActivityComponent
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.presenter.AttrPresenter
import app.attr.AttrListener
import goods.module.AttrServiceModule
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.util.concurrent.CopyOnWriteArrayList
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivityForResult

class GoodsAttrOptionsSelectActivity : BaseMvpActivity<AttrPresenter>(), AttrListener {
    var attrBean: AttrBean? = null
    /**
     * Multiplier for the 300 limit: a selection is refused when listItemCount times (selected + 1)
     * exceeds 300. It is also never allowed to grow past that point.
     */
    var listItemCount = 0
    var isEditGoods = false
    /**
     * Option ids that cannot be deselected while editing goods. A toggle checks this list before
     * it changes anything.
     */
    var inUseOptionIds: LongArray? = null
    var authorizationElements: AuthorizationElements? = null

    var adapter = GoodsAttrsOptionsChooseAdapter()
    /**
     * Master list of options; the adapter may hold a filtered subset, but those are the same
     * objects, so flags set through the adapter show up here and in every count.
     */
    var options: CopyOnWriteArrayList<AttrOption> = CopyOnWriteArrayList()

    /**
     * Request code for the modify screen; a result carrying it triggers a full reload in
     * onActivityResult.
     */
    var resultRequestCode = 100

    private val optionLayout by lazy { find<RelativeLayout>(R.id.option_layout) }
    private val saveButton by lazy { find<Button>(R.id.mSaveBtn) }
    private val checkoutText by lazy { find<CheckableTextView>(R.id.tv_checkout) }
    private val recyclerView by lazy { find<SwipeRecyclerView>(R.id.mRecyclerView) }
    private val selectTips by lazy { find<TextView>(R.id.select_tips) }
    private val preOptions by lazy { find<TextView>(R.id.pre_options) }
    private val searchLayout by lazy { find<LinearLayout>(R.id.layoutSearch) }
    private val cancelText by lazy { find<TextView>(R.id.tvCancel) }
    private val editFrame by lazy { find<FrameLayout>(R.id.fl_edit) }
    private val clearText by lazy { find<TextView>(R.id.tvClear) }
    private val searchEdit by lazy { find<ClearEditText>(R.id.etSearch) }
    private val optionContainer by lazy { find<LinearLayout>(R.id.layoutOption) }
    private val editImage by lazy { find<ImageView>(R.id.imgViewEdit) }
    private val searchImage by lazy { find<ImageView>(R.id.imgViewSearch) }
    private val backImage by lazy { find<ImageView>(R.id.imgViewBack) }

    override fun getLayoutResId(): Int = R.layout.activity_attr_option_select

    override fun initDataAfterViews() {
        presenter.loadAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.ChooseOptionPage.pageName
        )
    }
    /**
     * Hides the tip when the attribute has no optionsCount, otherwise shows the total and the
     * given selected count.
     */
    private fun updateSelectTips(scount:Int) {
        val ocount = attrBean?.optionsCount ?: run {
            selectTips.setVisibleOrGone(false)
            return}
        selectTips.setVisibleOrGone(true)
        selectTips.text = "共${ocount}个，已选${scount}个"
    }
    /**
     * Returns the bean with "listItems" set to the full option count, not the selected count, then
     * closes.
     */
    private fun finishWithResult(attrBean: AttrBean?) {
        setResult(Activity.RESULT_OK, Intent().apply {
            attrBean?.let { putExtra("SELECTCATTRBEAN_OPTION", attrBean) }
            putExtra("listItems",options.size)
        })
        finish()
    }
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        initSearchListeners()
        initRecyclerView()
        checkoutText.setOnClickListener {
            // Flips the select-all state, then applies it to each option currently shown, which
            // may be only the search results.
            it.isSelected = !it.isSelected
            for (option in adapter.data) {
                // Rechecked on every pass because each selection raises getSelectedCount; e.g.
                // with listItemCount 30 and 10 already selected, 30 × 11 = 330 stops the loop and
                // resets the button.
                if (it.isSelected && listItemCount * (getSelectedCount() + 1) > 300) {
                    showContextToast("最多只能设置 300 个规格")
                    it.isSelected = false
                    break
                }
                // In edit mode, select-all adds options and records them in the cache, while
                // deselect-all clears only options whose cache entry is true.
                if (isEditGoods) {
                        if (it.isSelected) {
                            if (option.select != true) {
                                GoodsCreateOrEditActivity.cache[option.optionId!!] = true
                                option.select = true
                            }
                        } else if (GoodsCreateOrEditActivity.cache[option.optionId] == true) {
                            // Options without a true cache entry stay selected during
                            // deselect-all.
                            GoodsCreateOrEditActivity.cache[option.optionId!!] = it.isSelected
                            option.select = it.isSelected
                        }
                } else {
                    option.select = it.isSelected
                }
            }
            // Redraws all rows, since any number of items may have changed.
            adapter.notifyDataSetChanged()
            updateSelectTips(getSelectedCount())
        }
        preOptions.text = attrBean?.attrName
    }

    override fun injectComponent() {
        DaggerGoodsActivityComponent
            .builder()
            .activityComponent(activityComponent)
            .attrServiceModule(AttrServiceModule())
            .build()
            .injectGoodsAttrOptionsSelectActivity(this)
        presenter.setView(this)
    }

    override fun initListeners() {
        saveButton.setOnClickListener {
            saveSelectedIds()
        }
    }
    /**
     * Judged against the adapter's current data, so during a search it reflects only the filtered
     * rows.
     */
    private fun updateCheckoutState() {
        checkoutText.isSelected = presenter.allOptionsSelected(adapter.data)
    }
    private fun enterSearchMode() {
        optionContainer.visibility = View.GONE
        searchLayout.visibility = View.VISIBLE
        AndroidUtils.showSoftInput(searchEdit, this)
        updateCheckoutState()
    }
    private fun exitSearchMode(){
        searchLayout.visibility = View.GONE
        optionContainer.visibility = View.VISIBLE
        hideKeyboard(searchEdit,BaseApplication.context)
        updateCheckoutState()
    }
    private fun initSearchListeners() {
        searchImage.setOnClickListener { enterSearchMode() }
        backImage.setOnClickListener {  finish() }
        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // An empty query restores the full list; otherwise rows are kept whose value
                // contains the text, and rows with a null value are dropped.
                if(s.isEmpty()) adapter.let {
                    it.setNewData(options)
                }
                else adapter.let {
                    it.setNewData(options.filter {
                        option ->option.value?.contains(s)?:false
                    })
                }
                updateCheckoutState()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        cancelText.setOnClickListener {
            searchEdit.setText("")
            exitSearchMode()
        }
    }
    private fun refreshSelectCount() {
        updateSelectTips(getSelectedCount())
    }
    private fun initRecyclerView() {
        adapter.setOnItemClickListener { _, _, position ->
            val option = adapter.getItem(position)!!
            // Returns early without changing the row when the toggle is refused.
            if (checkOptionToggle(position)) return@setOnItemClickListener

            // A null select counts as unselected, so the first tap selects.
            option.select = !(option.select ?: false)
            option.optionId?.let {
                GoodsCreateOrEditActivity.cache[it] = option.select == true
            }

            updateCheckoutState()
            refreshSelectCount()
            adapter.notifyItemChanged(position)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Shows the options from the intent before the detail request returns.
        adapter.setNewData(options)

        val selectedCount = options.count { it.select == true }
        updateSelectTips(selectedCount)
    }
    /**
     * Returns without a request when the bean or its attrId is missing.
     */
    private fun requestAttrDetail() {
        val attrId = attrBean?.attrId?.toLong() ?: return
        presenter.loadAttr("web/goods-srv/v1/Attr/Get", attrBean?.attrId?.toString())
    }
    private fun applyAttrBean(result: AttrBean?) {
        attrBean?.attrName = result?.attrName
        preOptions.text = result?.attrName
        val resultOptions = result?.options
        if (resultOptions != null) {
            // Copies the options into a new list, so the adapter is given a fresh reference on the
            // line after the sync.
            options = CopyOnWriteArrayList(resultOptions.toMutableList())
        } else {
            options.clear()
        }
        // Must run after the list is replaced: the new objects arrive without the flags the caller
        // had chosen.
        syncSelectedOptions()
        adapter.setNewData(options)
        updateCheckoutState()
        refreshSelectCount()
    }

    /**
     * Returns true when the tap on this row must be ignored, after showing the matching toast.
     */
    private fun checkOptionToggle(position:Int):Boolean{
        //如果选择的商品规格数>300，就不让他选了，提示最多选300个
        val overLimit = listItemCount * (getSelectedCount() + 1) > 300
        val option = adapter.getItem(position)!!
        val alsoToggle = option.select == true
        // Only deselecting in edit mode is checked against in-use ids; a null optionId is looked
        // up as 0.
        if(isEditGoods && alsoToggle){
            //判断该选项是否正在被订单使用，无法取消选择
            val optionUsed = inUseOptionIds?.contains(option.optionId?:0L) == true
            if (optionUsed) {
                showContextToast("该规格值有未完成的订单，不能取消规格")
                return true
            }
        }
        // The limit only blocks selecting; a deselect always passes, e.g. count 30 × (10 + 1) =
        // 330 refuses a new pick but lets a selected one be cleared.
        if (overLimit && !alsoToggle)
            showContextToast("最多只能设置 300 个规格")
        return overLimit && !alsoToggle
    }
    /**
     * The default argument reads authorizationElements when called, so callers after a load see
     * the latest value; a null value is passed on to checkAuthorization.
     */
    fun updateEditButton(goodsListAuthorization: AuthorizationElements? = authorizationElements) {
        if (checkAuthorization(goodsListAuthorization, AuthorizationPages.ChooseOptionPage.Elements.edit)) {
            editImage.setImageResource(com.kotlin.usercenter.R.drawable.navbar_icon_edit_default)
        } else {
            editImage.setImageResource(com.kotlin.usercenter.R.drawable.icon_edit_white_disabled)
        }
        editImage.setOnClickListener {
            if (checkAuthorization(
                    goodsListAuthorization,
                    AuthorizationPages.ChooseOptionPage.Elements.edit
                )
            ) {
                attrBean?.let {
                    // Stores the current selection in attrBean without finishing, so the modify
                    // screen gets it.
                    saveSelectedIds(false)
                    startActivityForResult<GoodsAttrsModifyActivity>(resultRequestCode, "SELECTCATTRBEAN_OPTION" to attrBean, "is_edit_goods" to isEditGoods)
                }
            } else {
                showContextToast("您没有“商品属性管理”权限\n无法进行相关操作")
            }
        }
    }
    /**
     * Only the auth elements path is handled; the attribute load waits until permissions are
     * known.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                authorizationElements = result
                updateEditButton()
                requestAttrDetail()
            }
        }
    }

    /**
     * A failed permission load is treated as having no elements: the edit icon is disabled and the
     * attribute is still fetched.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                authorizationElements = null
                updateEditButton()
                requestAttrDetail()
                // Marks the error as handled so the base handler does not process it as well.
                return true
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    override fun onAttrResult(path: String, result: AttrBean) {
        applyAttrBean(result)
    }
    override fun onAttrInfoResult(path: String, result: AttrBeanInfo) {
    }
    /**
     * Collects ids of selected options from the full list, not just visible rows; needBack false
     * saves without closing.
     */
    fun saveSelectedIds(needBack: Boolean? = true) {
        val selectIds = ArrayList<Long>()
        getSelectedOptionIds().forEach {
            selectIds.add(it.toLong())
        }
        saveSelectedOptions(selectIds, options, needBack)
    }
    /**
     * For each id, every option is scanned and matches are stored by optionId; the LinkedHashMap
     * keeps the order of tagIds.
     */
    fun saveSelectedOptions(
        tagIds: ArrayList<Long>,
        dataList: CopyOnWriteArrayList<AttrOption>,
        needBack: Boolean? = true
    ) {
        // The result bean carries only attrId, attrName and the selected options.
        val attrBean = AttrBean(attrBean?.attrId, attrBean?.attrName, selectOptions = LinkedHashMap())
        tagIds.forEach { id ->
            dataList.forEach { option ->
                if (option.optionId == id) {
                    // 当Tag的ID等于选中的ID时，就添加到选中数组里面去
                    attrBean.selectOptions?.put(option.optionId!!,option)
                }
            }
        }
        // Also updates the screen's own bean, so a later back press or edit launch sees the same
        // selection.
        this.attrBean?.selectOptions = attrBean.selectOptions
        if (needBack == true) {
            finishWithResult(attrBean)
        }
    }
    /**
     * Marks each option whose id appears in the bean's selectOptions; it only sets flags and never
     * clears them.
     */
    fun syncSelectedOptions(){
        attrBean?.selectOptions?.let {
            it.forEach { entry ->
                for(option in options){
                    if(entry.value.optionId==option.optionId){
                        option.select = true
                    }
                }
            }
        }
    }
    fun getSelectedCount(): Int {
        return options.filter { it.select == true }.size
    }
    fun getSelectedOptionIds(): List<String> {
        val list = options.filter {
            it.select == true
        }
        return list.map {
            it.optionId.toString()
        }
    }

    /**
     * Each extra is optional; a missing bean leaves attrBean null, which hides the tips and skips
     * the detail request.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.let {
            it.getSerializableExtra("SELECTCATTRBEAN_OPTION")?.let { extra ->
                attrBean = extra as AttrBean
            }
        }
        intent?.let {
            listItemCount = it.getIntExtra("listItems", 0)
        }
        intent?.let {
            isEditGoods = it.getBooleanExtra("is_edit_goods", false)
        }
        intent?.let {
            // Keeps the earlier value when the extra is absent.
            inUseOptionIds = it.getLongArrayExtra("inUseOptionIds") ?: inUseOptionIds
        }
    }

    /**
     * Back returns the current bean, whose selectOptions change only after a save.
     */
    override fun onBackPressed() {
        finishWithResult(attrBean)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the modify screen returns, the flow restarts with the authorization load, then
        // reloads the attribute.
        if (requestCode == resultRequestCode) {
            initDataAfterViews()
        }
    }
}
