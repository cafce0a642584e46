/*
 * Binds each string row's text and shows the image only where the string equals selectedValue.
 */
package com.kotlin.goodscenter.ui.home.dailog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R

class SelectAdapter  : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_pop){

    var selectedValue:String=""
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tvContent,item)
        // Every row whose text equals selectedValue is marked, so duplicate strings are all
        // marked. The owner must refresh the list after changing selectedValue.
        helper.setVisible(R.id.imgView,item==selectedValue)
    }

}
