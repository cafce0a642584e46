/*
 * Lets the user edit a remark of up to 200 characters and returns it to the caller as an activity
 * result. initPreData reads the starting text from the "Content" extra, and initListeners installs
 * the counter and length limit and then loads that text into the field. Both the save button and
 * the header's left icon return the current text under the same "Content" key with RESULT_OK.
 */
package com.kotlin.suppliercenter.ui.client.detail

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
import com.kotlin.suppliercenter.R
import app.config.SupportConfig

class ClientRemarkActivity : BaseActivity() {
    private val mSaveBtn: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val length: TextView by lazy { findViewById<TextView>(R.id.length) }
    private val edit: EditText by lazy { findViewById<EditText>(R.id.edit) }
    private val mTabLayoutMarketHeaderBar:TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    /**
     * Stays empty when no "Content" extra is passed, so the field then starts blank; initListeners
     * reads it when it fills the field.
     */
    var content: String = ""

    override fun getLayoutResId(): Int = R.layout.s_activity_client_remark

    override fun isNavigationBarDark(): Boolean = SupportConfig.IS_ENABLED

    override fun initPreData(savedInstanceState: Bundle?) {
        intent.getStringExtra("Content")?.let {
            content = it
        }
    }

    /**
     * Every exit path in this screen goes through here, so the caller always receives the current
     * text, even when the user leaves by the header icon.
     */
    private fun saveAndFinish() {
        val intent = Intent()
        intent.putExtra("Content", edit.text?.toString())
        setResult(Activity.RESULT_OK,intent)
        hideKeyboard(edit,this)
        finish()
    }

    override fun initListeners() {
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // This also runs for the setText call below, so the counter is correct from the start,
            // e.g. a 12-character remark shows "12/200".
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    length.text = "${it.length}/200"
                }
            }

        })

        // The filter is set before setText, so preloaded content longer than 200 characters is cut
        // to its first 200 characters, just like typed or pasted text.
        edit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))

        edit.setText(content)

        mSaveBtn.setOnClickListener {
            saveAndFinish()
        }

        // The back icon saves instead of cancelling, so it returns RESULT_OK just like the save
        // button.
        mTabLayoutMarketHeaderBar.leftIcon.setOnClickListener {
            saveAndFinish()
        }
    }
}
