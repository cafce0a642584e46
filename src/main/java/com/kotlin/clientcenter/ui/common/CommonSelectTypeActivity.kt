/*
 * Shows a list of choices passed in through intent extras, with the one matching a given id
 * marked, and returns the tapped choice to the caller. initPreData fills the title, preselected
 * id, item list and tips from the intent. initPreViews then sets the header and calls
 * setupRecyclerView, which reads those fields, so they must be filled before it runs. A result is
 * set and the screen finishes only when the tapped item's select flag is true. The back icon
 * finishes without setting any result.
 */
package com.kotlin.clientcenter.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.SupportConfig
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.clientcenter.R
import java.util.concurrent.CopyOnWriteArrayList

class CommonSelectTypeActivity: BaseActivity() {

    /**
     * Optional text passed to the adapter as its dialogTitle. It is left unset when the "tips"
     * extra is missing.
     */
    var tips:String? = null

    var selectTitle: String? = ""
    var selectId: Long? = -1
    var listItems : CopyOnWriteArrayList<SimpleListItem> = CopyOnWriteArrayList()

    private val mCommonRv: RecyclerView by lazy { findViewById<RecyclerView>(R.id.mCommonRv) }
    private val mHeaderBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }


    private fun setupRecyclerView() {
        val adapter = CommonItemChooseAdapter(this)
        tips?.let {
            adapter.dialogTitle = it
        }
        mCommonRv.layoutManager = LinearLayoutManager(this)

        mCommonRv.adapter = adapter
        // A selectId of -1 is the default used when no "selectId" extra was sent, and it means no
        // preselection. Ids are compared as strings, so selectId 12 marks the item whose id is
        // "12".
        if(selectId!=-1L) {
            for (item in listItems) {
                if (item.id == selectId.toString())item.select = true
            }
        }

        adapter.setData(listItems)
        // The result carries the item's value under "selectname" and its id under "selectId".
        // Tapping an item whose select is false leaves the screen open.
        adapter.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem>{
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                if (item!!.select!!) {
                    val intent = Intent()
                    intent.putExtra("selectname", item.value)
                    intent.putExtra("selectId", item.id)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

        })
    }

    override fun initPreData(bundle: Bundle?) {
        selectTitle = intent?.getStringExtra("title")
        // The default of -1 is the value setupRecyclerView treats as no preselection.
        selectId = intent?.getLongExtra("selectId",-1)

        // The extra must be an ArrayList of SimpleListItem for the cast. Its items are appended to
        // listItems, which starts empty.
        intent?.getSerializableExtra("listItems")?.let {
            listItems.addAll(it as ArrayList<SimpleListItem>)
        }
        intent?.getStringExtra("tips")?.let {
            tips = it

        }

    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        mHeaderBar.setTitle(selectTitle.toString())
        // 设置点击监听器
        mHeaderBar.leftIcon.setOnClickListener {
            onBackClicked(it)
        }
        setupRecyclerView()

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_common_select_type
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    override fun isNavigationBarDark(): Boolean {
        return SupportConfig.IS_ENABLED
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
