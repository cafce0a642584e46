package com.kotlin.base.widgets

import android.app.Activity
import android.view.MotionEvent
import android.widget.TextView
import com.kotlin.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BaseWidgetsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun selectTagShowsItsNameAndTogglesOnClick() {
        val tag = SelectTagView(activity)
        tag.setTagName("箱")
        assertEquals("箱", tag.findViewById<TextView>(R.id.tv_tag_name).text.toString())
        val before = tag.isSelect
        tag.performClick()
        assertEquals(!before, tag.isSelect)
    }

    @Test
    fun editTextsTakeInputClearAndForwardTaps() {
        val search = ClearEditText(activity)
        search.setText("abc")
        assertEquals("abc", search.text.toString())

        val item = ItemEditText(activity)
        var tapped = false
        item.isEnabled = false
        item.clickCallback = { tapped = true }
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertTrue(tapped)
    }

    @Test
    fun progressDialogOpens() {
        val dialog = ProgressLoadingDialog.create(activity)!!
        dialog.show()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        dialog.dismiss()
        assertFalse(dialog.isShowing)
    }
}
