/*
 * Fills a MultTextImageItemView row from a StaffUserBean: the staff name, the role as a badge, the
 * mobile number and the head image. Each row's background is then set from its position in mData.
 */
package com.kotlin.usercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.itembean.MultTextTitleTextBgType
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.widgets.itemview.MultTextImageItemView
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean

class StaffUserBeanListAdapter(data:List<StaffUserBean> = mutableListOf()):
    BaseQuickAdapter<StaffUserBean, BaseViewHolder>(R.layout.item_staff_user_list_item,data) {
    override fun convert(helper: BaseViewHolder?, item: StaffUserBean?) {
        // The cast assumes the item layout's root view is a MultTextImageItemView.
        val multTextImageItemView = (helper?.itemView as MultTextImageItemView)
        multTextImageItemView.initBaseItemBean()?.apply {
            titleText=item?.staffName
            viceTitleText=item?.roleTitle
            // The isCreator string is mapped through BooleanStringType. Creators get the orign
            // badge colour, and everyone else gets purple.
            viceTitleTextBagType=if (BooleanStringType.getBoleanByKey(item?.isCreator).value) MultTextTitleTextBgType.orign.type else MultTextTitleTextBgType.purple.type
            subText=item?.mobile
            rightImageUrl=item?.headImgUrl
        }.run {
            // The first and middle rows both use type 2 with a bottom line. Only the last row uses
            // type 3 with no line, and a single row is handled as first.
            val firstIndex= helper.layoutPosition == 0//如果是首项
            val lastIndex = helper.layoutPosition == mData.size -1
            if (firstIndex){
                multTextImageItemView?.setBackgroundType(2)
                this?.showBottomLine=true
            }else if (lastIndex){
                multTextImageItemView?.setBackgroundType(3)
                this?.showBottomLine=false
            }else{
                multTextImageItemView?.setBackgroundType(2)
                this?.showBottomLine=true
            }
            multTextImageItemView?.updateView(this)
        }
    }
}
