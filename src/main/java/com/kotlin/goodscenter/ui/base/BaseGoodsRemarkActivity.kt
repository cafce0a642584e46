/*
 * Lets the user edit a goods remark of at most 50 characters and hands it back to the caller. The
 * starting text arrives in the REMARKCONTENT extra and is read in initPreData, then placed in the
 * edit box in initListeners.
 */
package com.kotlin.goodscenter.ui.base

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
import com.kotlin.goodscenter.R

class BaseGoodsRemarkActivity : BaseActivity() {


    private val saveBtn: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val lengthView: TextView by lazy { findViewById<TextView>(R.id.length) }
    private val editView: EditText by lazy { findViewById<EditText>(R.id.edit) }
    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }


    var remarkContent: String = ""

    override fun getLayoutResId() = R.layout.activity_base_goods_remark

    /**
     * Both the save button and the header's back icon come here, so leaving through either returns
     * RESULT_OK with the current text.
     */
    private fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("REMARKCONTENT", editView.text?.toString())
        setResult(Activity.RESULT_OK, intent)
        hideKeyboard(editView, this)
        finish()
    }

    override fun initPreData(savedInstanceState: Bundle?) {

        intent.getStringExtra("REMARKCONTENT")?.let { remarkContent = it }
    }


    override fun initListeners() {
        // The watcher is registered before setText below, so the counter already shows the initial
        // remark's length, e.g. 12/50 for 12 characters.
        editView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    lengthView.text = "${it.length}/50"
                }
            }
        })

        // Set before setText, so a longer incoming remark is cut to 50 characters.
        editView.filters = arrayOf(InputFilter.LengthFilter(50))

        editView.setText(remarkContent)
        // Save stays disabled while the box is empty, but the back icon has no such check.
        saveBtn.bindButtonEnabled(editView) {
            !editView.text.isNullOrEmpty()
        }

        saveBtn.setOnClickListener { finishWithResult() }
        headerBar.leftIcon.setOnClickListener { finishWithResult() }
    }

}
