/*
 * Lets the user pick one option of a custom goods field or type a free value, then returns the
 * choice to the calling screen. Intent extras supply the title, the current value and the
 * CustomField. After the views are built, the presenter loads that field's options by fieldId. The
 * result callback turns the options into list items, then either preselects the current value or
 * puts it in the text box, and hands the list to the adapter. A list click and the confirm button
 * both send back selectname, selectId and fieldId, then finish.
 */
package com.kotlin.goodscenter.ui.create.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import java.util.concurrent.CopyOnWriteArrayList

class CustomFieldSelectActivity : BaseGoodsMvpActivity() {
    var adapter: CommonItemChooseAdapter ? = null
    var selectValue: String ? = null
    var customField: CustomField ? = null
    var pageTitle : String ? = ""
    /**
     * Filled only in onCommonCustomFieidResult, with one item per option, before it is passed to
     * the adapter.
     */
    var listItems = CopyOnWriteArrayList<SimpleListItem>()
    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }
    private val commonRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.mCommonRv) }
    private val confirmButton: Button by lazy { findViewById<Button>(R.id.btton_comfirm) }
    private val editValueView: EditText by lazy { findViewById<EditText>(R.id.editValue) }

    private fun initAdapter() {
        this.adapter = CommonItemChooseAdapter(this)
        //RecyclerView 设置布局
        commonRecyclerView.layoutManager = LinearLayoutManager(this)
        commonRecyclerView.adapter = this.adapter
        adapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // The screen closes only when the clicked item's select flag is true. The id sent
                // back is the option's index as a string, so the third option returns "2".
                if (item?.select!!) {
                    val intent = Intent()
                    intent.putExtra("selectname", item?.value)
                    intent.putExtra("selectId", item?.id)
                    intent.putExtra("fieldId", customField?.fieldId)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

        })


    }

    private fun onConfirmClick(view: View) {
        // Empty or whitespace-only input shows a toast and keeps the screen open.
        if (!editValueView.text.isNullOrBlank()) {
            val intent = Intent()
            intent.putExtra("selectname", editValueView.text?.toString())
            // "-1" sets a typed value apart from list picks, whose ids are the option indices "0",
            // "1", and so on.
            intent.putExtra("selectId", "-1")
            intent.putExtra("fieldId", customField?.fieldId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            showContextToast("请输入有效内容")
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * 选中匹配的 item
     */
    private fun selectMatchingItem() {
        // Only the first item whose value equals selectValue is marked.
        listItems.find { it.value==selectValue }?.let {
            it.select = true
        }
    }

    /**
     * 不满足条件，填充到默认的输入框
     */
    private fun prefillEditText() {
        if (!selectValue.isNullOrEmpty()) {
            editValueView.setText(selectValue)
        }
    }

    //初始化传递过来的
    override fun initPreData(savedInstanceState: Bundle?) {
        this.pageTitle = intent?.getStringExtra("title")
        // The CustomField comes in under the "listItems" extra. If that extra is missing,
        // customField stays null.
        selectValue = intent?.getStringExtra("selectvalue")
        (intent?.getSerializableExtra("listItems") as CustomField?)?.let { customField = it }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        headerBar.setTitle(pageTitle.toString())
        headerBar.leftIcon.setOnClickListener(::onBackClick)
        initAdapter()
        confirmButton.setOnClickListener(::onConfirmClick)
    }

    override fun initDataAfterViews() {
        // Without a CustomField or a fieldId, no request is sent and the list stays empty.
        this.customField?.fieldId?.let {
            presenter.loadCustomField("web/goods-srv/v1/Config/GetCustomField",it)
        }
    }

    override fun onCommonCustomFieidResult(
        path: String,
        customField: CustomField,
    ) {
        // Options [a, b] become items with ids "0" and "1", type 2 and values a and b. If
        // selectValue is one of the options, that item is preselected. Otherwise a non-empty
        // selectValue is placed in the text box.
        if (path == "web/goods-srv/v1/Config/GetCustomField") {
            customField?.let {
                //判断是否存在
                it.options?.forEachIndexed { index, s ->
                    listItems.add(SimpleListItem(index.toString(), 2, s))
                }
            }
            //判断是否满足
            if (customField.options?.contains(selectValue) == true) selectMatchingItem() else prefillEditText()
            //填充数据
            this.adapter?.setData(listItems)
        }
    }

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectCustomFieldSelectActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_common_select_custom_field
    }

}
