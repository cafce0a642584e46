/*
 * Collects free text from a multi-line field and returns it to the calling screen, capping how
 * many line breaks the field can hold. The cap comes from the launching intent in initPreViews,
 * which also wires the buttons and installs the input filter that enforces the cap. Save sends the
 * text back with RESULT_OK. Cancel and back only close the screen.
 */
package com.kotlin.goodscenter.ui.create.category.create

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

class CategoryBatchAddActivity:BaseActivity()  {
    //最多限制输入1000个
    var maxDataCount = 1000
    private val bottomLayout by lazy {
        findViewById<LinearLayout>(R.id.bottonLayout)
    }
    private val saveBtn by lazy {
        findViewById<Button>(R.id.mSaveBtn)
    }
    private val cancelBtn by lazy {
        findViewById<Button>(R.id.mCancelBtn)
    }
    private val editText by lazy {
        findViewById<EditText>(R.id.et)
    }

    private val layoutBack by lazy {
        findViewById<LinearLayout>(R.id.layoutBack)
    }
    private val imgViewBack by lazy {
        findViewById<ImageView>(R.id.imgViewBack)
    }
    /**
     * Returns the whole field text, line breaks included, under the "text" extra, then closes the
     * screen.
     */
    private fun handleSaveClick(view: View) {
        val string = editText.text.toString()
        val intent = Intent()
        intent.putExtra("text", string)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * No result is set here, so the caller receives Android's default RESULT_CANCELED with no
     * data.
     */
    private fun handleCancelClick(view: View) {
        finish()
    }

    /**
     * Hides the soft keyboard before finishing so it does not stay open over the previous screen.
     */
    private fun handleBackClick(view: View) {
        hideKeyboard(editText,this)
        finish()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Falls back to 1000 when the caller passes no "maxDataCount".
        maxDataCount = intent.getIntExtra("maxDataCount",1000)
        saveBtn.setOnClickListener {
            handleSaveClick(it)
        }
        cancelBtn.setOnClickListener {
            handleCancelClick(it)
        }
        layoutBack.setOnClickListener {
            handleBackClick(it)
        }
        // Counts line breaks rather than characters, so the field holds at most maxDataCount - 1
        // breaks, which is maxDataCount lines; returning null accepts the edit unchanged.
        val lengthFilter: InputFilter = object : InputFilter {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                val destText: CharSequence = dest.toString()
                //计算旧字符串中 “\n” 的个数
                var oldLineBreakCount = 0
                // Breaks inside dest[dstart, dend) are skipped because the edit replaces that
                // range, so they will be gone afterwards.
                for (i in destText.indices) {
                    if (destText[i] == '\n' && (i < dstart || i >= dend)) {
                        oldLineBreakCount++
                    }
                }
                // Example with maxDataCount 3, two existing breaks and "a\nb" pasted: 'a' keeps
                // the sum at 2, '\n' makes it 3, replaceIndex becomes 1, and only "a" is inserted.
                // A single typed '\n' gives replaceIndex 0 and inserts nothing.
                var replaceIndex = -1
                //统计新增字符中 “\n” 的个数
                var new_lineBreakCount = 0
                //遍历新增的字符串
                for (i in 0 until source.length) {
                    //判断是否为换行符
                    if (source[i] == '\n') {
                        new_lineBreakCount++
                    }
                    //判断新输入字符串中第 i 个字符是否达到限制,达到输入限制，就停止输入
                    if ((oldLineBreakCount + new_lineBreakCount) >= maxDataCount) {
                        replaceIndex = i
                        break
                    }
                }
                //达到行数限制情况下输入回车，进行字符删除操作
                return if ((oldLineBreakCount + new_lineBreakCount) > maxDataCount-1) {
                    //截取新输入的字符串
                    source.subSequence(start, replaceIndex)
                } else null
                //未达到行数限制情况下，返回null，采用原始的source数据
            }
        }
        // Assigning a new array replaces any filters already on the field, so this is its only
        // filter.
        editText.filters = arrayOf(lengthFilter)
    }
    override fun getLayoutResId() = R.layout.activity_category_batch_add
}
