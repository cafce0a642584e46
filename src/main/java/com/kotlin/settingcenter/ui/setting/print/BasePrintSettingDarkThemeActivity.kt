/*
 * Base for print-setting screens with a dark navigation bar. The header bar's left view, the Back
 * key and finishPage all end the screen through finishWithResult. That method returns RESULT_OK
 * with printerName under the "printer_name" extra. The caller receives whatever printerName holds
 * at that moment, or null if nothing set it.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R

abstract class BasePrintSettingDarkThemeActivity : BasePrintSettingMvpActivity()  {

    /**
     * Looked up lazily on first access, so the content view must already be set by then.
     */
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    protected override fun getTitleBar(): View? {
        // The null check lets layouts without R.id.tabBar skip the listener. Each call to
        // getTitleBar attaches the listener again.
        if (tabBar != null) {
            tabBar.getLeftView().setOnClickListener {
                finishWithResult()
            }
        }
        return tabBar
    }

    protected override fun isNavigationBarDark(): Boolean? {
        return true
    }

    companion object {
        /**
         * Tag keys for the print-setting fragments that subclasses show.
         */
        val PRINT_TEMPLATE_LIST_FRAGMENT_TAG = "PrintTemplateListFragment"
        val TEMPLATE_CONFIG_FRAGMENT_TAG = "TemplateConfigFragment"
        val TEMPLATE_CONTENT_CONFIG_FRAGMENT_TAG = "TemplateContentConfigFragment"
        val HOME_FRAGMENT_TAG = "PrintSettingHomeFragment"
        val TEMPLATE_CONFIG_SELECT_FRAGMENT_TAG = "TemplateConfigSelectFragment"
    }


    var fragments: MutableMap<String, androidx.fragment.app.Fragment>? = mutableMapOf()

    var fragmentTags: List<String> = mutableListOf()

    var currentFragment: androidx.fragment.app.Fragment? = null

    var printerName: String? = null

    open fun finishWithResult(data: Any? = null, needAlert: Boolean = true) {
        val intent = Intent()

        intent.putExtra("printer_name", printerName)
        // Back and the header arrow also end up here, so the caller gets RESULT_OK even when the
        // user only backs out.
        setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    /**
     * The page's own back arrow: ends the same way as Back, with the printer name as the result.
     */
    fun finishPage() {
        finishWithResult()
    }

    override fun <T> onDataResult(path: String, result: T) {
    }

    override fun onBackPressed() {
        finishWithResult()
    }
}
