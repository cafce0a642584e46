/*
 * Lets the user edit a cart remark received in the "CONTENT" extra and returns the edited text as
 * the "CONTENT" result extra. initPreData reads the starting text and character limit into remark
 * and maxLength. initListeners then uses them for the hint, counter, length filter and buttons, so
 * those fields must be filled before it runs. Both the save button and the header's left icon
 * finish with RESULT_OK.
 */
package com.kotlin.purchaseorder.ui.cart.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.ext.bindButtonEnabled
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.purchaseorder.R

/**
 * 购物车 备注
 */
class BaseCartRemarkActivity : BaseActivity() {

    var remark = ""
    var maxLength = 200

    private val mSaveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val length by lazy { findViewById<TextView>(R.id.length) }
    private val edit by lazy { findViewById<EditText>(R.id.edit) }
    private val mTabLayoutMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    override fun getLayoutResId(): Int = R.layout.p_activity_add_cart_remark

    override fun initPreData(savedInstanceState: Bundle?) {
        intent.getStringExtra("CONTENT")?.let { remark = it }
        // A missing extra leaves the limit at 200.
        maxLength = intent.getIntExtra("REMARKLEMTHED", 200)
    }

    override fun initListeners() {
        edit.hint = "请输入备注信息（0-${maxLength}个字）"
        length.text = "0/$maxLength"

        // Registered before setText, so the counter reflects the preset remark; for example, a
        // 12-character remark shows "12/200".
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let { length.text = "${it.length}/$maxLength" }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Set before setText, so the filter truncates a preset remark that is longer than
        // maxLength.
        edit.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        edit.setText(remark)

        mSaveBtn.bindButtonEnabled(edit) { !edit.text.isNullOrEmpty() }
        mSaveBtn.setOnClickListener { returnResult() }
        // Going back also returns the current text as the result instead of cancelling.
        mTabLayoutMarketHeaderBar.leftIcon.setOnClickListener { returnResult() }
    }

    private fun returnResult() {
        val intent = Intent().apply {
            putExtra("CONTENT", edit.text?.toString())
        }
        setResult(Activity.RESULT_OK, intent)
        hideKeyboard(edit, this)
        finish()
    }
}
