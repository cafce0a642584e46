/*
 * Lets the user enter attribute values one per line and returns the text to the screen that
 * launched it. An input filter caps the number of lines by counting line breaks in the kept text
 * plus the incoming text. It cuts the insertion just before the break that would reach the limit.
 * Save returns the text as a result, while cancel and back only finish.
 */
package com.kotlin.goodscenter.ui.create.attrs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.goodscenter.R

/**
 * 批量添加属性值，限制输入的行数
 */
class AttrBatchAddActivity : BaseActivity() {

    private val bottomLayout by lazy { findViewById<LinearLayout>(R.id.bottonLayout) }
    private val saveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val cancelBtn by lazy { findViewById<Button>(R.id.mCancelBtn) }
    private val editText by lazy { findViewById<EditText>(R.id.et) }
    private val layoutBack by lazy { findViewById<LinearLayout>(R.id.layoutBack) }
    private val imgViewBack by lazy { findViewById<ImageView>(R.id.imgViewBack) }
    var maxDataCount = 1000
    override fun getLayoutResId(): Int = R.layout.activity_attr_batch_add

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // The launcher sets the limit through the "maxDataCount" extra, and without that extra 300
        // applies, replacing the field's initial 1000.
        maxDataCount = intent.getIntExtra("maxDataCount", 300)
        saveBtn.setOnClickListener { onSaveClick(it) }
        cancelBtn.setOnClickListener { onCancelClick(it) }
        layoutBack.setOnClickListener { onBackClick(it) }
        editText.filters = arrayOf(object : InputFilter {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
                //统计原本的换行数
                var lineBreakCount = 0
                // Counts breaks across the existing text, excluding any range being
                // replaced.
                dest.toString().forEachIndexed { i, it ->
                    if (it == '\n' && (i < dstart || i >= dend)) {
                        lineBreakCount++
                    }
                }
                //加上插入的换行数，达到上限时记下该位置
                var cutIndex = -1
                for (i in source.indices) {
                    if (source[i] == '\n') {
                        lineBreakCount++
                    }
                    // Reaching maxDataCount breaks stops at that break. For example, with a limit
                    // of 3, two existing breaks and input "a\nb", the break at index 1 makes 3, so
                    // only "a" is kept and at most three lines remain.
                    if (lineBreakCount >= maxDataCount) {
                        cutIndex = i
                        break
                    }
                }
                //超出限制时只保留上限位置之前的字符
                return if (lineBreakCount > maxDataCount - 1) source.subSequence(start, cutIndex) else null
            }

        })
    }

    /**
     * Hides the keyboard before finishing, and like cancel sets no result, so the caller receives
     * the default RESULT_CANCELED.
     */
    private fun onBackClick(it: View?) {
        hideKeyboard(editText, this)
        finish()
    }

    private fun onCancelClick(it: View?) {
        finish()
    }

    private fun onSaveClick(it: View?) {
        // The caller reads the entered lines, newline separated, from the "text" extra alongside
        // RESULT_OK.
        val data = Intent()
        data.putExtra("text", editText.text.toString())
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
