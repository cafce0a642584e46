/*
 * Handles the field-name dialog for one template item. Confirming writes the new name into the
 * matching template body entries, the fragment's list item and the chooser adapter, then closes
 * the dialog. Cancelling only closes it.
 */
package com.kotlin.settingcenter.ui.setting.print

import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.business.ui.weiget.FieldChangeDialog
import com.kotlin.settingcenter.adapter.PrintItemChooseAdapter
import com.kotlin.altaria.data.protocol.print.TemplateDetailInfo

class TemplateContentConfigFragmentCallback (
    private val info:TemplateDetailInfo,
    private val fragment: TemplateContentConfigFragment,
    private val position: Int,
    private val item: SimpleListItem?) : FieldChangeDialog.FieldChangeCallback {
    override fun onCancel(dialog: FieldChangeDialog) {
        dialog.dismiss()
    }

    override fun onConfirm(dialog: FieldChangeDialog, value: String?) {
        info.body?.forEach {
            // Every body entry whose key equals the id of the list item at position gets the name.
            // A null body skips this step.
            if (it.key == (fragment.items[position] as SimpleListItem).id){
                it.customName = value
            }
        }
        (fragment.items[position] as SimpleListItem).subValue = value
        val adapter: PrintItemChooseAdapter? = fragment.itemChooseAdapter
        // The adapter entry is found by the id of the item passed in at construction, as a string.
        // A null item or id makes !! throw here.
        adapter?.updateBeanByKey(item?.id!!.toString(), subValue = value)
        dialog.dismiss()
    }

}
