/*
 * Lets the user create or edit one custom goods field: its name, an enabled switch, a
 * show-on-goods-page switch, and whether the field is free text or a list of options. initPreData
 * reads the field id, sort index and starting name from the intent, and isNewProperty uses that
 * id: -1 means create mode. In edit mode, initDataAfterViews asks the presenter for the field, and
 * onCustomFieldResult fills the form from it. The options are kept in optionList, which the input
 * box's done action adds to, the swipe delete menu removes from, and optionAdapter shows. Save
 * copies the form into customField and sends it to the presenter, and the save response sets
 * RESULT_OK and closes the screen.
 */
package com.kotlin.settingcenter.ui.setting.goodsproerty

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.kotlin.base.data.protocol.itembean.InputEditItemBean
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.setting.CustomFieldType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.itemview.InputEditItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseGoodsSettingDarkThemeActivity
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import constants.BundleKeys

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 描述 ：自定义配置
 */
class CustomPropertySettingActivity: BaseGoodsSettingDarkThemeActivity() {

    private val saveBtn: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }//保存修改
    private val displayItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.dispalyItem) }//商品页面展示
    private val isOpenItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.isOpenItem) }//是否启用
    private val customPropertyName: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.mCustomPropertyName) }//自定义属性名
    private val tv1Checkout: CheckBox by lazy { findViewById<CheckBox>(R.id.tv1_checkout) }// 文本类型
    private val tv2Checkout: CheckBox by lazy { findViewById<CheckBox>(R.id.tv2_checkout) }// 选项类型
    private val attrValue: InputEditItemView by lazy { findViewById<InputEditItemView>(R.id.attr_value) }// 属性值输入框
    private val recyclerView: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }// 选项列表
    private val bottomLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.bottom_layout) }// 底部布局容器

    /**
     * Read from the intent with -1 as the default when the extra is missing, so -1 means a new
     * field and any other value is the id loaded in edit mode.
     */
    var propertyId: Long? = null
    /**
     * Is not edited on this screen; it is copied as is into customField.fieldIndex on every save,
     * so -1 is sent when the intent had no sort index.
     */
    var sortIndex: Long? = null
    var initialFieldName: String? = null
    private val tv1CheckoutTip: TextView by lazy { findViewById<TextView>(R.id.tv1_checkout_tip) }
    private val tv2CheckoutTip: TextView by lazy { findViewById<TextView>(R.id.tv2_checkout_tip) }
    private val tabBar5: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }
    /**
     * Built in initPreViews and used as the done action of attrValue, so the view it receives is
     * cast to InputEditItemView.
     */
    var saveClickListener:View.OnClickListener?=null
    /**
     * Is null until initPreViews runs, which is why every later use goes through a safe call.
     */
    var optionAdapter: FieldOptionAdapter? = null
    // 自定义字段实体
    var customField: CustomField?=CustomField()
    //输入框展开数据结构
    var optionList: CopyOnWriteArrayList<InputEditItemBean> = CopyOnWriteArrayList()

    override fun setupComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectCustomPropertySettingActivity(this)
    }

    override fun getLayoutResId(): Int = R.layout.activity_custom_property_setting

    override fun initPreViews(savedInstanceState: Bundle?) {

        //创建模式
        if (isNewProperty() && initialFieldName != null && initialFieldName!!.isNotEmpty()) {
            // In create mode a non-empty name from the intent fills the name row, and in edit mode
            // the loaded field's name is used instead.
            customPropertyName.setRightText(initialFieldName!!)
        }

        //是否启用开关初始化
        isOpenItem.setOnCheckedChangeListener { view, isChecked ->
            if (!isChecked) {
                // Turning "enabled" off also turns "display" off, and turning "display" on (below)
                // also turns "enabled" on, so these switches never leave a field displayed while
                // it is disabled.
                displayItem.setSwitchButtonOpen(false)
            }
        }
        //商品页面展示开关初始化
        displayItem.setOnCheckedChangeListener { view, isChecked ->
            if(isChecked){
                isOpenItem.setSwitchButtonOpen(true)
            }
        }

        // Declared lateinit because each listener must reattach the other, and listener1 is
        // created before listener2 exists.
        lateinit var checkedChangeListener2: CompoundButton.OnCheckedChangeListener

        val checkedChangeListener1: CompoundButton.OnCheckedChangeListener = object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The listener is removed before setChecked so the change made here does not fire
                // listener2, which would flip tv1Checkout back and the two would keep calling each
                // other. Together they make the two boxes act like radio buttons: checking one
                // unchecks the other.
                tv2Checkout.setOnCheckedChangeListener(null)
                tv2Checkout.setChecked(!isChecked)
                tv2Checkout.setOnCheckedChangeListener(checkedChangeListener2)
                // The options area is shown only while the text type is not selected, so
                // unchecking text shows it and checking text hides it.
                bottomLayout.setVisibleOrGone(!isChecked)
            }

        }

        checkedChangeListener2 = object : CompoundButton.OnCheckedChangeListener{

            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                tv1Checkout.setOnCheckedChangeListener(null)
                tv1Checkout.setChecked(!isChecked)
                tv1Checkout.setOnCheckedChangeListener(checkedChangeListener1)
                bottomLayout.setVisibleOrGone(isChecked)
            }
        }
        tv1Checkout.setOnCheckedChangeListener(checkedChangeListener1)
        tv2Checkout.setOnCheckedChangeListener(checkedChangeListener2)
        recyclerView.layoutManager = LinearLayoutManager(this@CustomPropertySettingActivity)
        optionAdapter = FieldOptionAdapter(recyclerView,this)
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener)
        recyclerView.adapter = optionAdapter
        // Turns the text typed in attrValue into a new read-only option. Its tag is the list size
        // before adding: with two options, the new one gets tag 2. Empty input adds nothing.
        saveClickListener = View.OnClickListener { view ->
            val attrValueView = view as InputEditItemView
            if (!attrValueView.getEditTextValue().isNullOrEmpty()) {
                val initInputEditItemBean = attrValueView.initBaseItemBean(true)
                initInputEditItemBean?.curerntTag = optionList.size
                val newOption = InputEditItemBean(initInputEditItemBean?.curerntTag,
                                                    initInputEditItemBean?.groupId,
                                                    null,
                                                    false,
                                                    false,
                                                    attrValueView.getEditTextValue())
                // addOption 操作
                optionList.add(newOption)
                // 刷新列表数据
                optionAdapter?.setDataList(optionList)
                // 清空上一个属性值
                initInputEditItemBean?.inputText = ""
                // 可以输入
                initInputEditItemBean?.canInput = true
                // Resets the input box to empty and editable so the next option can be typed
                // straight away.
                attrValueView.updateView(initInputEditItemBean)
                // 重新弹出键盘
                recyclerView.post { kotlin.run { showKeyboard(attrValueView.getEditText(), this) } }
            }
        }
        attrValue.mActionDoneOnClickListener = saveClickListener
        saveBtn.setOnClickListener {
            customField?.fieldIndex = sortIndex
            customField?.fieldName = customPropertyName.getRightValueText()
            customField?.display = if (displayItem.isSwitchButtonOpen()) 1 else 0
            customField?.enabled = isOpenItem.isSwitchButtonOpen()

            // Gathers every confirmed option plus any text still in the input box, so a last value
            // typed without pressing done is still saved. This runs whatever type is selected.
            val optionValues = mutableListOf<String>()
            optionList.forEach {
                optionValues.add(it.inputText!!)
            }
            if(!attrValue.getEditTextValue().isNullOrEmpty()){
                optionValues.add(attrValue.getEditTextValue()!!)
            }

            // If neither box is checked, inputType keeps its loaded or default value.
            if(tv1Checkout.isChecked){
                customField?.inputType = CustomFieldType.TEXT.value
            }else if(tv2Checkout.isChecked){
                customField?.inputType = CustomFieldType.OPTIONS.value
            }

            // Only the options type is blocked when there are no values; a text field saves with
            // whatever options were collected.
            if(customField?.inputType == CustomFieldType.OPTIONS.value && optionValues.isEmpty()){
                this.showContextToast("必须添加字段选项")
                return@setOnClickListener
            }
            customField?.options = optionValues
            // The same path string is matched in onCustomFieldResult to tell a save response from
            // a load response.
            presenter.saveCustomField("web/goods-srv/v1/Config/SaveCustomField", customField!!)
        }
        tabBar5.getTitleView()?.text = "自定义字段设置"
    }

    private val swipeMenuCreator = SwipeDeleteMenuCreator()
    private inner class SwipeDeleteMenuCreator :SwipeMenuCreator{
        override fun  onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, position: Int) {
            // The menu width comes from a dimension resource, and the height fills the row.
            val width = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)

            val deleteItem = SwipeMenuItem(this@CustomPropertySettingActivity).setBackground(R.drawable.ic_action_delete)
                    .setText("删除").setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)

            // 右侧添加一个菜单。
            swipeRightMenu.addMenuItem(deleteItem)
        }
    }

    /**
     * Only the first item of the right swipe menu deletes. It removes the option at that adapter
     * position from optionList and animates the removal. The other options keep their current
     * tags.
     */
    private val itemMenuClickListener =  OnItemMenuClickListener { menuBridge, adapterPosition ->
        menuBridge.closeMenu() // 先关闭菜单，再执行删除
        val direction = menuBridge.getDirection() // 左侧还是右侧菜单。
        val menuPosition = menuBridge.getPosition() // 菜单在RecyclerView的Item中的Position。
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 0) { // 确认是右侧的第一个菜单。
            optionList.remove(optionList[adapterPosition])
            optionAdapter?.notifyItemRemoved(adapterPosition)
        }
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        // getLongExtra returns -1 when the key is absent, which isNewProperty reads as create
        // mode.
        propertyId = intent?.getLongExtra(BundleKeys.propertyIdKey(),-1L)
        sortIndex = intent?.getLongExtra(BundleKeys.sortIndexKey(),-1L)
        initialFieldName = intent?.getStringExtra(BundleKeys.initialFieldNameKey())
    }

    override fun initDataAfterViews() {
        //编辑模式
        if(!isNewProperty()){
            // Only runs in edit mode; the result comes back through onCustomFieldResult with this
            // same path.
            presenter.loadCustomField("web/goods-srv/v1/Config/GetCustomField", propertyId!!)
        }
    }

    /**
     * Intentionally empty: this screen does not use field lists.
     */
    override fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo) {
    }

    /**
     * Intentionally empty: this screen does not use goods config.
     */
    override fun commonGetGoodsConfig(path: String, goodsConfig: GoodsConfig) {
    }

    /**
     * Responses are told apart by request path; any other path is ignored.
     */
    override fun onCustomFieldResult(path: String, customFieid: CustomField) {
        when(path){
            //根据ID获取自定义属性
            "web/goods-srv/v1/Config/GetCustomField" ->{
                // The loaded object becomes the one that save edits, so fields this form does not
                // show keep their loaded values when it is sent back.
                customField = customFieid
                fillFromCustomField(customFieid)
            }

            //新增或编辑自定义字段
            "web/goods-srv/v1/Config/SaveCustomField" ->{
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * A null field leaves the form unchanged, and each null property on the field leaves its own
     * row as it is.
     */
    private fun fillFromCustomField(customFieid: CustomField?) {
        if (customFieid == null) {
            return
        }
        customFieid.enabled?.let {
            isOpenItem.setCurrentSelect(it)
        }
        customFieid.fieldName?.let {
            customPropertyName.setRightText(it)
        }
        // An inputType that matches neither known type leaves both boxes and the options area as
        // they are.
        when(CustomFieldType.getMethodByKey(customFieid.inputType)){
            CustomFieldType.TEXT ->{
                tv1Checkout.setChecked(true)
                tv2Checkout.setChecked(false)
                // Visibility is set directly as well as through the checkbox listeners, so the
                // area is right even if a listener did not fire.
                bottomLayout.setVisibleOrGone(tv2Checkout.isChecked)
            }
            CustomFieldType.OPTIONS->{
                tv1Checkout.setChecked(false)
                tv2Checkout.setChecked(true)
                bottomLayout.setVisibleOrGone(tv2Checkout.isChecked)
            }
            else ->{}
        }

        customFieid.display?.let {
            // display is stored as an integer, and only 1 means shown.
            displayItem.setCurrentSelect(it == 1)
        }

        customFieid.options?.let {
            // This view is inflated only to create item beans and is never added to the screen.
            val initInputEditView = LayoutInflater.from(this).inflate(R.layout.layout_item_field_input_edit_view,null) as InputEditItemView
            // Replaces the whole list, so options added earlier are dropped. Tags start at 0 in
            // server order: ["S","M"] gives tags 0 and 1, both read-only.
            optionList = CopyOnWriteArrayList()
            var tag = 0
            it.forEach {
                val initInputEditItemBean = initInputEditView.initBaseItemBean(true)
                initInputEditItemBean?.curerntTag = tag++
                initInputEditItemBean?.canInput = false
                initInputEditItemBean?.inputText = it
                optionList.add(initInputEditItemBean!!)
            }
            optionAdapter?.setDataList(optionList)
        }
    }

    /**
     * 是否为新增自定义属性
     */
    private fun isNewProperty(): Boolean = propertyId == -1L

    /**
     * 是否存在属性名
     */
    private fun hasFieldName(): Boolean = !customPropertyName.getRightValueText().isNullOrEmpty()

}
