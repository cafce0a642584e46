/*
 * Edits one of three custom print content slots, each made of a title and a body, and returns it
 * to the caller as a JSON string. initPreData picks the slot from the "customContentId" extra and
 * reads that slot's JSON from the extra with the same name. The title goes into the title item and
 * the body into the text box. Confirm keeps only the non-blank fields, trimmed, and sends them
 * back under the slot's key with RESULT_OK.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.itemview.CommonEditItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import java.util.HashMap

class PrintCustomContentActivity : BasePrintSettingDarkThemeActivity() {

    /**
     * contentText and titleText are filled only for the three known slot ids. contentKey keeps
     * whatever id arrived, even an unknown one.
     */
    var contentText: String? = null
    var contentKey: String? = null
    var titleText: String? = null

    private val confirmLazy = lazy { findViewById<Button>(R.id.confirm) }
    private val lengthLazy = lazy { findViewById<TextView>(R.id.length) }
    private val editLazy = lazy { findViewById<EditText>(R.id.edit) }
    private val mAcountLazy = lazy { findViewById<CommonEditItemView>(R.id.mAcount) }
    private val tabBarLazy2 = lazy { findViewById<HeaderBar>(R.id.tabBar) }

    override fun getLayoutResId(): Int = R.layout.activity_custom_content_setting

    override fun initListeners() {
        // Updates the counter after each edit; a 12-character body shows "12/200".
        editView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (null != s) {
                    lengthView.text = "${s.length}/200"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Input is capped at 200 characters to match the counter. Because the filter is set before
        // setText, preloaded content longer than that is also cut to 200.
        editView.filters = arrayOf(InputFilter.LengthFilter(200))
        confirmButton.setOnClickListener {
            onConfirmClick(it)
        }

        // The text is set after the watcher is attached, so the counter shows the preloaded length
        // straight away.
        editView.setText(contentText)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // Only the matching extra is read: id "customContent2" takes its JSON from the
        // "customContent2" extra. If that extra is missing, the title and content stay null.
        intent.getStringExtra("customContentId")?.let {
            contentKey = it
            when (it) {
                "customContent" -> {
                    intent.getStringExtra("customContent")?.run {
                        titleText = getJsonValue(this, "title")
                        contentText = getJsonValue(this, "content")
                    }
                }
                "customContent2" -> {
                    intent.getStringExtra("customContent2")?.run {
                        titleText = getJsonValue(this, "title")
                        contentText = getJsonValue(this, "content")
                    }
                }
                "customContent3" -> {
                    intent.getStringExtra("customContent3")?.run {
                        titleText = getJsonValue(this, "title")
                        contentText = getJsonValue(this, "content")
                    }

                }
                else -> {}
            }
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        accountView.editText?.setText(titleText)
    }

    /**
     * Passes the key list to JsonUtils.getValueByKeys and casts the result to a nullable String.
     */
    private fun getJsonValue(jobj: String, vararg keys: String): String? {
        return JsonUtils.getValueByKeys(jobj, *keys) as String?
    }

    private fun saveCustomContent() {
        val length = accountView.editText?.text.toString().length
        // When both fields are empty, nothing is saved, no result is set and the screen stays
        // open.
        if (length == 0 && editView.text.toString().isEmpty()) {
            return
        }

        // Blank fields are left out, so the JSON may hold one key or none. For example, title "  "
        // with body "ab " gives only content "ab".
        val map = HashMap<String, String>()
        val title = accountView.editText?.text.toString()
        if (title.isNotBlank()) {
            map["title"] = title.trim()
        }

        val content = editView.text.toString()
        if (content.isNotBlank()) {
            map["content"] = content.trim()
        }

        val intent = Intent()
        // An unrecognised contentKey adds no extra, but RESULT_OK is still returned.
        when (contentKey) {
            "customContent" -> {
                intent.putExtra("customContent", JsonUtils.toJson(map))
            }
            "customContent2" -> {
                intent.putExtra("customContent2", JsonUtils.toJson(map))
            }
            "customContent3" -> {
                intent.putExtra("customContent3", JsonUtils.toJson(map))
            }
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Passes this activity to the setting component's injection method for this screen.
     */
    override fun injectComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectPrintCustomContentActivity(this)
    }

    private val tabBar by tabBarLazy2
    private val confirmButton by confirmLazy
    private val lengthView by lengthLazy
    private val editView by editLazy
    private val accountView by mAcountLazy

    private fun onConfirmClick(view: View) {
        saveCustomContent()
    }


}
