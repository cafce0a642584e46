/*
 * Lets the user edit the store's announcement text and save it. On start it fetches the current
 * announcement through the inherited presenter, and both the fetch and the save answer in
 * onSettingResult, which tells them apart by path. An answer to the fetch puts the text in the
 * box, and an answer to the save closes the screen. The loaded object is kept in a field, so a
 * save changes only its info and sends its other fields back as they were loaded. The box is
 * capped at 1000 characters with a live counter.
 */
package com.kotlin.settingcenter.ui.setting.store

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.data.protocol.setting.StoreCompanyAnnouncement
import com.kotlin.base.ext.bindButtonEnabled
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import android.text.InputFilter.LengthFilter

/**
 * @description : 添加公告界面
 */
class NoticeAddActivity : BaseSettingInfoDarkThemeActivity() {

    /**
     * Set from every result, before the path check in onSettingResult, so it holds whatever object
     * the last answer carried.
     */
    var storeCompanyAnnouncement: StoreCompanyAnnouncement? = null
    private val saveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val lengthView by lazy { findViewById<TextView>(R.id.length) }
    private val editText by lazy { findViewById<EditText>(R.id.edit) }
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }


    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectNoticeAddActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_notice_add
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        saveBtn.setOnClickListener {
            // The text goes into the object loaded by the fetch, or into a new one when the fetch
            // hasn't answered yet or found no announcement.
            storeCompanyAnnouncement = storeCompanyAnnouncement ?: StoreCompanyAnnouncement()
            storeCompanyAnnouncement?.info = editText.text?.toString()
            presenter.saveSetting(
                "web/config-srv/v0/company/store",
                SettingInfoReq(
                    key = SettingInfoKeys.storeCompanyAnnouncement,
                    value = JsonUtils.toJson(storeCompanyAnnouncement)
                )
            )
        }
    }

    override fun initDataAfterViews() {
        presenter.fetchSetting("web/config-srv/v0/company/store-company-announcement")
    }

    override fun initListeners() {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Typing 12 characters shows "12/1000"; a setText from the fetch also runs
                    // this watcher, so the counter matches loaded text.
                    lengthView.text = "${it.length}/1000"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Longer typed or pasted input is cut at 1000 characters, the same limit the counter shows
        // as its denominator.
        editText.filters = arrayOf(LengthFilter(1000))

        saveBtn.bindButtonEnabled(editText) {
            // True only when the box holds at least one character, so an empty announcement can't
            // be saved.
            editText.text?.isNullOrEmpty() == false
        }
    }

    override fun onSettingResult(method: String?, path: String, settingResultlInfo: SettingResultlInfo) {
        storeCompanyAnnouncement = settingResultlInfo.storeCompanyAnnouncement
        // Both requests answer here, and the path chooses what happens: the fetch path fills the
        // box, and the save path closes the screen.
        if (path == "web/config-srv/v0/company/store-company-announcement") {
            editText.setText(settingResultlInfo.storeCompanyAnnouncement?.info)
        } else if (path == "web/config-srv/v0/company/store") {
            finish()
        }
    }

}
