/*
 * Tests the category screens under Robolectric. Categories are typed into the add screen's rows
 * and saved there. The first-level settings screen is then opened to check the saved list, to
 * delete one category through its swipe menu, and to open the second-level screen of another.
 * StandInRule opens each activity, and Wait polls each condition until the screens' asynchronous
 * loads have settled. Each test makes its own data before it opens the screen that reads it.
 */
package com.kotlin.goodscenter.ui.create

import android.widget.Button
import android.widget.EditText
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.ui.create.category.create.CatagoryAddActivity
import com.kotlin.goodscenter.ui.create.category.setting.CategoryFirstLevelSettingActivity
import com.kotlin.goodscenter.ui.create.category.setting.CategorySecondLevelSettingActivity
import com.kotlin.clientcenter.StandInSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testing.StandInRule
import testing.Wait
import testing.framesUntilOnScreen
import testing.onScreen
import testing.tap

/** Categories named on the add screen are saved, and the category settings screen lists them and opens their sub-categories. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class CategoryScreensTest {

    @get:Rule val standIn = StandInRule()

    /**
     * Fills one row's name field. onScreen runs first so that the list is laid out, and the field
     * is looked up only once the row has been bound.
     */
    private fun typeRow(rows: RecyclerView, position: Int, name: String) {
        onScreen(rows)
        var field: EditText? = null
        // findViewHolderForAdapterPosition gives null until the row is bound, so the lambda both
        // stores the field and reports whether it was found.
        Wait.until("row $position's name field") { field = rows.findViewHolderForAdapterPosition(position)?.itemView?.findViewById(R.id.etName); field != null }
        onScreen(field!!)
        field!!.setText(name)
    }

    /** Names [names] on the add screen's rows and saves them; the add screen itself. */
    private fun addCategories(vararg names: String): CatagoryAddActivity {
        val add = standIn.open(CatagoryAddActivity::class.java)
        val rows = add.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The loop taps tvAdd only from the second name on, so the first row must already exist.
        // For ("饮料", "零食"), row 0 gets 饮料, and one tap adds row 1 for 零食.
        names.forEachIndexed { i, name ->
            if (i > 0) tap(add.findViewById<View>(R.id.tvAdd))
            typeRow(rows, i, name)
        }
        tap(add.findViewById<Button>(R.id.mSaveBtn))
        // Returns the screen so that callers can wait for it to finish or check that it stays
        // open.
        return add
    }

    @Test
    fun addedCategoriesAreListedBySettings() {
        val add = addCategories("饮料", "零食")
        // Waits for the add screen to finish before settings opens, so that its list load follows
        // the save.
        Wait.until("the add screen closing after the save") { add.isFinishing }

        val settings = standIn.open(CategoryFirstLevelSettingActivity::class.java)
        Wait.until("the category list") { settings.items.isNotEmpty() }
        // The order is checked too: the categories are listed in the order they were typed.
        assertEquals(listOf("饮料", "零食"), settings.items.map { it.inputText })

        // 零食 has no sub-categories: swiped open, its 删除, confirmed, deletes it
        val rows = settings.findViewById<RecyclerView>(R.id.mRecyclerView)
        onScreen(rows)
        // Position 1 is 零食, as the assertion above shows.
        val row = rows.findViewHolderForAdapterPosition(1)!!.itemView as SwipeMenuLayout
        row.smoothOpenRightMenu()
        // Depth-first search for the first TextView reading 删除, following each group's child
        // order.
        fun find(v: View): View? = if (v is TextView && v.text == "删除") v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The text's parent is the view that gets tapped. The test waits for frames until it is on
        // screen while the menu opens.
        framesUntilOnScreen(find(row)!!.parent as View)
        tap(find(row)!!.parent as View)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(com.kotlin.base.R.id.confirm))
        Wait.until("the category deleted") { settings.items.map { it.inputText } == listOf("饮料") }

        // 饮料, given a sub-category, touched at its row's middle (beside its name), opens its sub-categories
        StandInSession.post("web/goods-srv/v1/Categories/Save", """{"categoryName":"碳酸饮料","parentId":${settings.categories[0].categoryId}}""")
        standIn.tapOn(rows.findViewHolderForAdapterPosition(0)!!.itemView)
        val next = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(CategorySecondLevelSettingActivity::class.java.name, next.component!!.className)
        // Opens the second-level screen with the very intent the settings screen started, so it
        // gets the parent's extras.
        val children = standIn.open(CategorySecondLevelSettingActivity::class.java, next)
        Wait.until("饮料's sub-categories") { children.items.map { it.inputText } == listOf("碳酸饮料") }
    }

    /** The server refuses a name already used at that level: the add screen shows why and stays open. */
    @Test
    fun aNameInUseIsRefused() {
        val first = addCategories("饮料")
        Wait.until("the first save") { first.isFinishing }

        val again = addCategories("饮料")
        // The refusal is seen only as a toast containing 已存在; the second add screen must not
        // finish.
        Wait.until("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("已存在") == true }
        assertFalse(again.isFinishing)
    }
}
