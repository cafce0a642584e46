/*
 * Edits a client remark of up to 200 characters and returns it to the caller under the "Content"
 * extra. The starting text comes from the same extra in initPreData. initListeners puts it into
 * the field and keeps a live "length/200" counter. The save button and the header's left icon both
 * submit: the text is returned with RESULT_OK, the keyboard is hidden and the screen closes.
 */
package com.kotlin.clientcenter.ui.client.detail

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
import com.kotlin.clientcenter.R
import app.config.SupportConfig

class ClientRemarkActivity  : BaseActivity() {
    var content: String = ""


    private val saveButton: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val lengthView: TextView by lazy { findViewById<TextView>(R.id.length)}
    private val editText: EditText by lazy { findViewById<EditText>(R.id.edit) }
    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }
    override fun getLayoutResId(): Int = R.layout.c_activity_client_remark

    override fun isNavigationBarDark(): Boolean? = SupportConfig.IS_ENABLED


    /**
     * 提交备注
     */
    private fun submitRemark() {
        val intent = Intent()
        intent.putExtra("Content", editText.text?.toString() )
        setResult(Activity.RESULT_OK,intent)
        hideKeyboard(editText,this )
        finish()
    }


    override fun initPreData(savedInstanceState: Bundle?) {
        intent.getStringExtra("Content")?.let{content = it}

    }
    override fun initListeners() {
        editText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                s?.let{lengthView.text = "${it.length}/200"}
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        editText.filters = arrayOf(InputFilter.LengthFilter(200))
        // The length filter and the watcher are both set before setText, so a starting remark
        // longer than 200 characters is cut and the counter shows its length at once.
        editText.setText(content)

        saveButton.setOnClickListener {
            submitRemark()
        }

        headerBar.leftIcon.setOnClickListener {
            submitRemark()
        }

    }

}
