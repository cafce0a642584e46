/*
 * Lets the user edit a cart remark and returns it to the caller. initPreData reads the starting
 * text from the CONTENT extra and the limit from REMARKLEMTHED (200 when absent). initListeners
 * then builds the hint, counter and length filter from that limit before loading the text. Both
 * exits go through submitRemark, which returns the current text under CONTENT with RESULT_OK and
 * closes the screen.
 */
package com.kotlin.ordercenter.ui.cart.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.ordercenter.R

class BaseCartRemarkActivity : BaseActivity() {

    var remark =""
    var maxLength = 200

    private val saveButton: Button by lazy {
        findViewById<Button>(R.id.mSaveBtn)
    }

    private val editText : EditText by lazy {
        findViewById<EditText>(R.id.edit)
    }

    private val lengthText : TextView by lazy {
        findViewById<TextView>(R.id.length)
    }

    private fun submitRemark(){
        val intent = Intent()
        intent.putExtra("CONTENT", editText.text?.toString())
        setResult(Activity.RESULT_OK, intent)
        hideKeyboard(editText,this@BaseCartRemarkActivity)
        finish()
    }

    private val headerBar: TextMarketHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_cart_remark
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        val content =  intent.getStringExtra("CONTENT")
        if (content != null) {
            remark = content
        }
        // This must run before initListeners, which reads maxLength for the hint, counter and
        // filter.
        maxLength = intent.getIntExtra("REMARKLEMTHED",200)
    }


    override fun initListeners() {

        editText.hint="请输入备注信息（0-${maxLength}个字）"
        lengthText.text="0/${maxLength}"

        editText.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(s != null)
                lengthText.text = "${s.length}/$maxLength"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // This replaces any existing filters with a single LengthFilter, so typed or pasted text
        // past maxLength is cut off. With maxLength 0, nothing can be entered.
        val lengthFilter = arrayOfNulls<InputFilter>(1)
        lengthFilter[0] = InputFilter.LengthFilter(maxLength)
        editText.filters = lengthFilter

        // The watcher and filter are attached before this, so with the default limit a
        // 250-character remark is cut to 200 and the counter shows 200/200 rather than 0/200.
        editText.setText(remark)

        saveButton.setOnClickListener {
            submitRemark()
        }


        // The back arrow saves rather than discarding, so leaving through the header also returns
        // RESULT_OK with the current text.
        headerBar.leftIcon.setOnClickListener {
            submitRemark()
        }

    }
}
