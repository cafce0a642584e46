/*
 * Drives the base widgets inside a Robolectric activity the way a user would. Views are placed
 * with setContentView, made visible with onScreen and touched with tap. Their state, callbacks or
 * shown text are then asserted. Results that appear later, such as the spinner's list rows or an
 * added RecyclerView row, are polled with Wait.until. Dialogs are created and shown, then closed
 * through their own buttons. The tests check which parts are visible and what the confirm callback
 * receives.
 */
package com.kotlin.base.widgets

import android.app.Activity
import android.view.MotionEvent
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.itembean.SpinnerSelectItemBean
import com.kotlin.base.widgets.itemview.CommonEditItemView
import com.kotlin.base.widgets.itemview.spinnerselect.SpinnerSelectItemView
import com.kotlin.base.widgets.keyboard.KeyPressListener
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.picker.DatePickerView
import com.kotlin.base.widgets.tagview.OnTagClickListener
import com.kotlin.base.widgets.tagview.OnTagDeleteListener
import com.kotlin.base.widgets.tagview.Tag
import com.kotlin.base.widgets.tagview.TagView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.Wait
import testing.onScreen
import testing.tap

@RunWith(RobolectricTestRunner::class)
class BaseWidgetsTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh activity and no
     * views carry over.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun selectTagTogglesOnClick() {
        val tag = SelectTagView(activity)
        activity.setContentView(tag)
        // Comparing against the state before the tap keeps the test independent of the initial
        // selection.
        val before = tag.isSelect
        tap(tag)
        assertEquals(!before, tag.isSelect)
    }

    @Test
    fun editTextsForwardTapsAndKeepToTheirLimit() {
        val item = ItemEditText(activity)
        var tapped = false
        // The field is disabled on purpose. It must still forward the up event to clickCallback.
        item.isEnabled = false
        item.clickCallback = { tapped = true }
        // A bare ACTION_UP at (1, 1), with no down before it, is enough to trigger the callback.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertTrue(tapped)

        // above the limit or past the allowed decimals the input is refused
        val limit = LimitEditText(activity)
        // Upper bound 100.0 with at most 2 decimals.
        limit.setLimit(100.0, 2, "不能超过")
        activity.setContentView(limit)
        limit.also { onScreen(it) }.setText("99.9")
        // 99.99 is under 100 and has exactly 2 decimals, so this append is kept.
        limit.append("9")
        assertEquals("99.99", limit.text.toString())
        // A third decimal (99.999) is refused, and so is a leading 1 (199.99, over the bound). The
        // text stays 99.99.
        limit.append("9")
        limit.text!!.insert(0, "1")
        assertEquals("99.99", limit.text.toString())
    }

    @Test
    fun itemViewsTakeInputAndCount() {
        val edit = CommonEditItemView(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(edit)
        // a finger on the field focuses it; the clear icon shows for a focused field with text
        edit.editText!!.also { onScreen(it).requestFocus() }.setText("13800000000")
        assertEquals("13800000000", edit.getEditTextString())
        tap(edit.findViewById<android.view.View>(R.id.iv_account_clear))
        assertEquals("", edit.getEditTextString())

        val addSub = AddSubUtilView(activity, Robolectric.buildAttributeSet().build())
        // The value is set before the view is attached. Two increments and one decrement from 2
        // give 3, shown without decimals although the value was passed as a Double.
        addSub.setCurrentNumber(2.0)
        activity.setContentView(addSub)
        tap(addSub.findViewById<android.view.View>(R.id.ic_plus))
        tap(addSub.findViewById<android.view.View>(R.id.ic_plus))
        tap(addSub.findViewById<android.view.View>(R.id.ic_minus))
        assertEquals("3", addSub.getEtInput()!!.text.toString())

        // the header bar shows its title and its back arrow closes the screen
        val header = com.kotlin.base.widgets.toolbar.HeaderBar(activity,
            Robolectric.buildAttributeSet().addAttribute(R.attr.titleText, "商品").build())
        activity.setContentView(header)
        tap(header.getLeftView())
        assertTrue(activity.isFinishing)
    }

    /** The price-type picker (批量改价) lists the cost price and the store's price types under it; the one tapped is shown. */
    @Test
    fun priceTypePickerListsItsTypes() {
        val spinner = SpinnerSelectItemView(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(FrameLayout(activity).apply { addView(spinner) })
        // One price type is bound, with the cost price text as the second argument. The list is
        // then expected to hold the default at position 0 and the bound type at position 1.
        spinner.bindDefaultItem(SpinnerSelectItemBean(data = arrayListOf(PriceTypeBean(priceName = "批发价", priceTypeId = 5))), "成本价")
        tap(spinner.findViewById<android.view.View>(R.id.right_layout))
        var list: androidx.recyclerview.widget.RecyclerView? = null
        // The list appears only after the tap, so the test polls until a view holder exists at
        // position 1.
        Wait.until("the price types") {
            list = activity.window.decorView.findViewById(R.id.recyclerView)
            list?.findViewHolderForAdapterPosition(1) != null
        }
        // The list must be on screen before a tap on one of its rows takes effect.
        onScreen(list!!)
        tap(list!!.findViewHolderForAdapterPosition(1)!!.itemView)
        // The tapped type's name replaces the text the spinner shows.
        assertEquals("批发价", spinner.selectTextView!!.text.toString())
    }

    /** A page appended to a choice list is told to its RecyclerView as rows inserted after the rows it held. */
    @Test
    fun anAppendedPageIsInsertedAfterTheRowsHeld() {
        val adapter = com.kotlin.base.adapter.CommonItemChooseAdapter(activity)
        // Two rows are held before the append.
        adapter.setData(listOf(SimpleListItem("1", value = "现金"), SimpleListItem("2", value = "微信")))
        var inserted: Pair<Int, Int>? = null
        adapter.registerAdapterDataObserver(object : androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted = positionStart to itemCount }
        })
        adapter.appendData(listOf(SimpleListItem("3", value = "支付宝")))
        // Expects an insert at position 2 (after the two held rows) with a count of 1. Any other
        // notification leaves inserted null, and the check fails.
        assertEquals(2 to 1, inserted)
    }

    /**
     * An item added to a choice list is told to its RecyclerView as a row inserted at the end: a list of fixed size lays
     * itself out again only for rows inserted or removed, so the added row shows.
     */
    @Test
    fun anAddedItemShowsAsARowInserted() {
        val adapter = com.kotlin.base.adapter.CommonItemChooseAdapter(activity)
        val rows = androidx.recyclerview.widget.RecyclerView(activity).apply {
            // Fixed size, with a layout manager attached, is the setup the class comment describes
            // for an added row.
            setHasFixedSize(true)
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
            this.adapter = adapter
        }
        activity.setContentView(rows)
        onScreen(rows)
        adapter.addItem(SimpleListItem("1", value = "现金"))
        // Polls until position 0 has a view holder, meaning the added row has been laid out.
        Wait.until("the added row") { rows.findViewHolderForAdapterPosition(0) != null }
    }

    /** The header bars in search mode (the order lists' search) open their search field on the first tap of the search button, and close it on the next. */
    @Test
    fun headerBarsOpenTheirSearchOnTheFirstTap() {
        // Search mode and a right button drawable are set through attributes. The same attribute
        // set builds both header bar types.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.opSearchMode, "true")
            .addAttribute(R.attr.rightButtonRes, "@drawable/market_search_icon_order").build()
        val tabs = com.kotlin.base.widgets.toolbar.TabLayoutMarketHeaderBar(activity, attrs)
        val config = com.kotlin.base.widgets.toolbar.ConfigTabLayoutMarketHeaderBar(activity, attrs)
        activity.setContentView(LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(tabs); addView(config) })
        // Each bar is paired with a lambda reading its own flag, so one loop checks both: closed
        // at first, open after one tap, closed after the next.
        listOf(tabs to { tabs.hasShowSearchBar }, config to { config.hasShowSearchBar }).forEach { (bar, searching) ->
            assertFalse(searching())
            tap(bar.rightIcon)
            assertTrue(searching())
            tap(bar.rightIcon)
            assertFalse(searching())
        }
    }

    @Test
    fun securityKeyboardTypesIntoTheFocusedEdit() {
        val edit = SecurityEditText(activity)
        val root = FrameLayout(activity).apply { addView(edit) }
        activity.setContentView(root)
        var typed: String? = null
        // The keyboard is attached to the root that holds the edit and starts on the number
        // layout.
        val keyboard = SecurityKeyboard(root, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER))
        keyboard.bindEditText(edit, object : KeyPressListener {
            override fun onKeyPress(key: Int, value: String?, edit: SecurityEditText?) {
                typed = value
            }
        })
        // Focusing the bound edit is what shows the keyboard.
        edit.requestFocus()
        assertTrue(keyboard.isShowing)
        "12.5".forEach { keyboard.onKeyPress(it.code) }
        keyboard.onKeyPress(android.inputmethodservice.Keyboard.KEYCODE_DELETE)
        assertEquals("12.", edit.text.toString())
        // The last value the listener received, from the delete, is the remaining text, not the
        // removed key.
        assertEquals("12.", typed)
        // The cancel key hides the keyboard.
        keyboard.onKeyPress(android.inputmethodservice.Keyboard.KEYCODE_CANCEL)
        assertFalse(keyboard.isShowing)
    }

    @Test
    fun tagViewAndDatePickerReportTheirSelection() {
        val tags = TagView(activity)
        var clicked: Tag? = null
        tags.setOnTagClickListener(object : OnTagClickListener {
            override fun onTagClick(position: Int, tag: Tag) { clicked = tag }
        })
        tags.setOnTagDeleteListener(object : OnTagDeleteListener {
            // Deletion goes through this listener, which removes the tag by its id.
            override fun onTagDeleted(position: Int, tag: Tag) = tags.removeTag(tag.id)
        })
        // Tag id 7, marked deletable so that its chip has a second child to delete it with.
        tags.addTag(Tag(7, "批发").apply { isDeletable = true })
        activity.setContentView(tags)
        // Each tag is a LinearLayout chip. Child 0 holds its text and child 1 its delete control.
        val chip = tags.getChildAt(0) as LinearLayout
        assertEquals("批发", (chip.getChildAt(0) as TextView).text.toString())
        tap(chip)
        // The click reports the Tag itself, whose id is compared as a Long.
        assertEquals(7L, clicked?.id)
        tap(chip.getChildAt(1))
        assertTrue(tags.tags.isEmpty())

        val picker = DatePickerView(activity)
        var picked: String? = null
        picker.setOnDateSelectedListener { view, _, _, _, _ -> picked = (view as DatePickerView).selectedDate }
        picker.selectedYear = 2024
        picker.selectedMonth = 2
        picker.selectedDay = 29
        // 2024 is a leap year, so February 29 stands. Month and day are not zero-padded.
        assertEquals("2024-2-29", picker.selectedDate)
        picker.selectedYear = 2023
        // Switching to 2023, a common year, moves the day to 28.
        assertEquals("2023-2-28", picker.selectedDate)
    }

    @Test
    fun baseDialogsOpenAndReportTheirButtons() {
        // create returns a nullable dialog, and this test requires one to be built.
        val dialog = ProgressLoadingDialog.create(activity)!!
        dialog.show()
        // ShadowDialog's latest dialog confirms that the show actually happened.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        dialog.dismiss()
        assertFalse(dialog.isShowing)

        var confirmed = false
        val tip = TipDialog.create(activity, "商品数量已达上限", object : TipDialog.ConfirmCallback {
            // The callback closes the dialog itself. The test checks both that it ran and that the
            // dialog is gone.
            override fun onConfirm(dailog: TipDialog, text: String?) { confirmed = true; dailog.dismiss() }
            override fun onCancel(dailog: TipDialog) = dailog.dismiss()
        }, confirmText = "知道了")
        tip.show()
        assertEquals("商品数量已达上限", tip.findViewById<TextView>(R.id.tip_text).text.toString())
        tap(tip.findViewById<Button>(R.id.confirm))
        assertTrue(confirmed)
        assertFalse(tip.isShowing)

        val red = CommonRedStyleTipDialog.create(activity, "库存不足", object : CommonRedStyleTipDialog.ConfirmCallback {
            override fun onConfirm(dialog: CommonRedStyleTipDialog, text: String?) = dialog.dismiss()
            override fun onCancel(dialog: CommonRedStyleTipDialog) = dialog.dismiss()
        }, singleButton = true, confirmText = "我知道了")
        red.show()
        assertTrue(red.isShowing)
        assertEquals("库存不足", red.findViewById<TextView>(R.id.tip_text).text.toString())
        // isShown checks that the tip text is actually visible, not only set.
        assertTrue(red.findViewById<TextView>(R.id.tip_text).isShown)
        assertEquals("我知道了", red.findViewById<Button>(R.id.confirm).text.toString())
        tap(red.findViewById<Button>(R.id.confirm))
        assertFalse(red.isShowing)

        // the input dialogs pass the typed text on
        var typed: String? = null
        val input = InputTipDialog.create(activity, "备注", null, object : InputTipDialog.InputTipListener {
            override fun onConfirm(dailog: InputTipDialog, text: String?) { typed = text; dailog.dismiss() }
            override fun onCancel(dailog: InputTipDialog) = dailog.dismiss()
        }, isTipType = false)
        input.show()
        // an input dialog shows its field, not the tip line; a tip dialog shows its tip, no field
        assertFalse(input.findViewById<TextView>(R.id.tip_text).isShown)
        input.findViewById<android.widget.EditText>(R.id.search_goods_sch).also { onScreen(it) }.setText("加急")
        tap(input.findViewById<Button>(R.id.confirm))
        assertEquals("加急", typed)
        // With no listener and isTipType left at its default, the same dialog acts as a tip: text
        // shown, field hidden.
        val notice = InputTipDialog.create(activity, "已保存", null, null)
        notice.show()
        assertEquals("已保存", notice.findViewById<TextView>(R.id.tip_text).text.toString())
        assertFalse(notice.findViewById<android.widget.EditText>(R.id.search_goods_sch).isShown)
        notice.dismiss()
        // The third argument pre-fills the field, so confirming without typing passes that
        // original text on.
        val redInput = RedTipDialog.create(activity, "备注", "原备注", object : RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, text: String?) { typed = text; dailog.dismiss() }
            override fun onCancel(dailog: RedTipDialog) = dailog.dismiss()
        })
        redInput.show()
        assertFalse(redInput.findViewById<TextView>(R.id.tip_text).isShown)
        tap(redInput.findViewById<Button>(R.id.confirm))
        assertEquals("原备注", typed)
        assertFalse(redInput.isShowing)

        var update = false
        // The map gives version, size, content and a force flag. With force set to 1 the cancel
        // button is gone and only confirm remains.
        val prompt = UpdatePromptDialog(activity, R.style.updateDialog, { update = true },
            mapOf("version" to "2.0", "size" to "15.36M", "content" to "修复问题", "force" to "1"))
        prompt.show()
        assertEquals(android.view.View.GONE, prompt.findViewById<Button>(R.id.cancel).visibility)
        // Confirm runs the lambda and closes the dialog.
        tap(prompt.findViewById<Button>(R.id.confirm))
        assertTrue(update)
        assertFalse(prompt.isShowing)
    }
}
