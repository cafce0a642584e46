/*
 * Tests the goods form's attribute picker. Attributes are saved through AttrServiceImpl with a new
 * AttrRepository, and each save is awaited before any screen opens, so the picker's first load
 * already holds them. Adding runs picker → modify screen → save. The test then hands the modify
 * screen's result code and intent back to the picker with receiveResult, and the picker reloads
 * its list. Deleting narrows the list by a search and then uses the row's swipe menu and its
 * confirm dialog. The result is checked against the server's list, not the screen.
 */
package com.kotlin.goodscenter.ui.create

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.AttrBeanOptionReq
import com.kotlin.goodscenter.data.protocol.AttrBeanReq
import com.kotlin.goodscenter.data.respository.AttrRepository
import com.kotlin.goodscenter.service.impl.AttrServiceImpl
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrSelectActivity
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrsModifyActivity
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testing.StandInRule
import testing.Wait
import testing.framesUntilOnScreen
import testing.onScreen
import testing.tap

/** The goods form's attribute picker: it lists the store's attributes with their options, as the server keeps them; its add screen saves a new one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class GoodsAttrSelectActivityTest {

    @get:Rule val standIn = StandInRule()

    @Test
    fun listsTheStoresAttributes() {
        // The repository is set before save is called; await blocks until the save's result
        // arrives.
        AttrServiceImpl().apply { repository = AttrRepository() }
            .save(AttrBeanReq("规格", listOf(AttrBeanOptionReq("500ml"), AttrBeanOptionReq("1L")))).await()

        val picker = standIn.open(GoodsAttrSelectActivity::class.java)
        Wait.until("the attribute list") { picker.mAttrList.isNotEmpty() }
        assertEquals(listOf("规格"), picker.mAttrList.map { it.attrName })
        // The options come back in the order they were saved.
        assertEquals(listOf("500ml", "1L"), picker.mAttrList[0].options!!.map { it.value })

        // the add icon opens the attribute screen; its name and the option typed into the first row are saved and listed
        val add = picker.findViewById<View>(R.id.imgViewAdd)
        // The icon can be present before its listener is set; a tap before then would start
        // nothing.
        Wait.until("the add icon") { add.hasOnClickListeners() }
        tap(add)
        // The started intent is kept: it opens the modify screen and is later the request that
        // receiveResult answers.
        val next = shadowOf(picker).nextStartedActivityForResult
        val screen = standIn.open(GoodsAttrsModifyActivity::class.java, next.intent)
        val name = screen.findViewById<CommonTextItemView>(R.id.attr_name).getRightEditView()!!
        onScreen(name)
        name.setText("颜色")
        var option: EditText? = null
        Wait.until("the option row") {
            // Row 0 exists without any add tap, so only one option is typed.
            option = screen.findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(0)?.itemView?.findViewById(R.id.etName)
            option != null
        }
        onScreen(option!!)
        option!!.setText("红")
        val save = screen.findViewById<View>(R.id.mSaveBtn)
        Wait.until("the save button") { save.hasOnClickListeners() }
        tap(save)
        Wait.until("the attribute saved") { screen.isFinishing }
        // Delivers the finished screen's result to the picker under its original request intent.
        shadowOf(picker).receiveResult(next.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        Wait.until("the new attribute in the list") { picker.mAttrList.any { it.attrName == "颜色" } }
        assertEquals(listOf("红"), picker.mAttrList.first { it.attrName == "颜色" }.options!!.map { it.value })
    }

    /** A search leaves one attribute of two on the list; its swipe menu's 删除, confirmed, deletes that attribute on the server. */
    @Test
    fun deletesTheAttributeTheSearchFound() {
        val attrs = AttrServiceImpl().apply { repository = AttrRepository() }
        attrs.save(AttrBeanReq("颜色", listOf())).await()
        attrs.save(AttrBeanReq("尺码", listOf())).await()

        val picker = standIn.open(GoodsAttrSelectActivity::class.java)
        // Both attributes must be loaded before the search, or a shorter list could pass the check
        // below.
        Wait.until("the attribute list") { picker.mAttrList.size == 2 }
        tap(picker.findViewById<View>(R.id.imgViewSearch))
        picker.findViewById<EditText>(R.id.etSearch).setText("尺码")
        val rows = picker.findViewById<RecyclerView>(R.id.mRecyclerView)
        onScreen(rows)
        var row: SwipeMenuLayout? = null
        // Both conditions are needed. An item count of 1 alone could be met before the filter
        // applies, and the row must read 尺码, not 颜色.
        Wait.until("尺码 alone on the list") {
            row = rows.findViewHolderForAdapterPosition(0)?.itemView as SwipeMenuLayout?
            rows.adapter?.itemCount == 1 && row?.findViewById<TextView>(R.id.tvName)?.text == "尺码"
        }
        row!!.smoothOpenRightMenu()
        fun find(v: View): View? = if (v is TextView && v.text == "删除") v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Same search as in the category test: the 删除 text's parent is tapped once the opening
        // menu shows it.
        framesUntilOnScreen(find(row!!)!!.parent as View)
        tap(find(row!!)!!.parent as View)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(com.kotlin.base.R.id.confirm))
        Wait.until("尺码 deleted, 颜色 kept") {
            // Asks the server's list directly, so the check passes only once the delete has
            // reached the server and 颜色 is still there.
            StandInSession.get("web/goods-srv/v1/Attr/GetList").asJsonObject["attrs"].asJsonArray.map { it.asJsonObject["attrName"].asString } == listOf("颜色")
        }
    }
}
