/*
 * Shows a pick-one list screen. initPreData reads the title, tips, preselected id, item list and
 * styling extras from the launching Intent into fields. initPreViews then sets up the header and
 * hands the list to a CommonItemChooseAdapter. Tapping an item whose select flag is true ends the
 * screen with RESULT_OK and puts the item's value and id in the "selectname" and "selectId"
 * extras. The companion's getters expose the extra keys for layout, header background, check icon
 * and bar darkness, so callers can fill those extras.
 */
package com.kotlin.suppliercenter.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.suppliercenter.R
import java.util.concurrent.CopyOnWriteArrayList

class CommonSelectTypeActivity : BaseActivity(){


    var tips:String?=null
    /**
     * -1 means nothing is preselected; initPreData overwrites this with the "selectId" extra,
     * which also falls back to -1.
     */
    var selectId:Long?=-1L
    /**
     * Filled once in initPreData from the serialized "listItems" extra; initAdapter marks the
     * preselected entry in place before passing the list to the adapter.
     */
    var listItems: CopyOnWriteArrayList<SimpleListItem> = CopyOnWriteArrayList<SimpleListItem>()
    var backgroundResId: Int? = null//状态头颜色的背景颜色
    var checkResId: Int? = null//选中图标资源

    var statusBarDark: Boolean = false//状态栏字体颜色深色
    private val headerBar: TextMarketHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mHeaderBar)
    }

    companion object {
        private val bgResIdExtra = "BG_RES_ID"
        private val checkResIdExtra = "CHECK_RES_ID"
        private val layoutIdExtra = "LAYOUT_ID"
        private val statusBarDarkExtra = "STATUS_BAR_DARK"

        fun getLayoutIdKey():String{
            return layoutIdExtra
        }
        fun getBgResIdKey():String{
            return bgResIdExtra
        }
        fun getCheckResIdKey():String{
            return checkResIdExtra
        }
        fun getStatusBarDarkKey():String{
            return statusBarDarkExtra
        }
    }
    var pageTitle:String?=""//页面标题

    private val commonRecyclerView:RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.mCommonRv)
    }
    private fun initAdapter(){
        var mEditGoodsAdapter=
            CommonItemChooseAdapter(
                this,
                R.layout.s_layout_common_choose_layout
            )
        // checkResId is -1 when no CHECK_RES_ID extra was given; in that case the adapter keeps
        // its own check icon.
        if(checkResId!=-1)
            mEditGoodsAdapter.singImage = (this.resources.getDrawable(checkResId!!))
        tips?.let { mEditGoodsAdapter.dialogTitle = it }
        commonRecyclerView.layoutManager= LinearLayoutManager(this)
        commonRecyclerView.adapter=mEditGoodsAdapter
        //选中不选中状态逻辑
        if(selectId!=-1L){
            listItems.forEach {
                // Item ids are strings, so the Long is compared by its text: a selectId of 12
                // matches an item whose id is "12".
                if(it.id== selectId.toString()){
                    it.select = true
                }
            }
        }
        mEditGoodsAdapter.setData(listItems)
        mEditGoodsAdapter.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // Only a click that leaves the item selected returns a result; a tap that clears
                // the selection keeps the screen open.
                if(item?.select!!) {
                    val intent = Intent()
                    intent.putExtra("selectname", item.value)
                    intent.putExtra("selectId", item.id)
                    setResult(Activity.RESULT_OK, intent)
                     this@CommonSelectTypeActivity.finish()

                }
            }
        })

    }

    override fun getLayoutResId(): Int {
        // A missing Intent and a missing LAYOUT_ID extra both give -1, which picks the default
        // layout; any other value is used as the layout resource as it is.
        val layoutId = intent?.getIntExtra(layoutIdExtra, -1) ?: -1
        return if (layoutId==-1){
            R.layout.s_activity_common_select_type
        }else{
            layoutId
        }
    }
    override fun initPreData(savedInstanceState: Bundle?) {

        pageTitle=intent?.getStringExtra("title")

        selectId=intent?.getLongExtra("selectId",-1)

        intent?.let {
            val serializable = it.getSerializableExtra("listItems")
            if (serializable != null) {
                // The extra is cast to ArrayList, so callers must put an ArrayList of
                // SimpleListItem under "listItems".
                listItems.addAll(serializable as ArrayList<SimpleListItem>)
            }
        }
        intent?.let {
            var tips=it.getStringExtra("tips")
            if(tips!=null)
                this.tips=tips
        }
        // Both resource ids fall back to -1 as a no-value marker, which the check here and the one
        // in initAdapter treat as unset.
        backgroundResId = intent?.getIntExtra(bgResIdExtra, -1) ?: -1
        checkResId = intent?.getIntExtra(checkResIdExtra, -1) ?: -1
        if(backgroundResId!=-1) {
            headerBar.setBackgroundResId(backgroundResId!!)
        }
        statusBarDark = intent?.getBooleanExtra(statusBarDarkExtra, false)?:false
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        headerBar.setTitle(pageTitle.toString())
        // The left icon closes the screen without calling setResult, so the caller gets the
        // default cancelled result.
        headerBar.leftIcon.setOnClickListener(::finishOnBack)
        // initAdapter reads checkResId, tips, selectId and listItems, so it depends on initPreData
        // having filled them first.
        initAdapter()
    }


    private fun finishOnBack(view: View) {
        finish()
    }

    override fun isNavigationBarDark(): Boolean? {
        return statusBarDark
    }
    override fun onBackPressed() {
        super.onBackPressed()

    }
    override fun onDestroy() {
        super.onDestroy()
    }
}
