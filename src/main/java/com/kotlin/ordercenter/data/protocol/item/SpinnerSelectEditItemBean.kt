/*
 * List item bean with a title, an edit value, an operator, a unit text and price and unit choice
 * lists; its first four constructor parameters go straight to BaseSelectItemBean.
 */
package com.kotlin.ordercenter.data.protocol.item

import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.itembean.BaseSelectItemBean

class SpinnerSelectEditItemBean(
    curerntTag:Any?=null,
    groupId:CharSequence?=null,
    data:Any?=null,
    showBottomLine:Boolean=false,//展示底部分割线吗
    var titleText:String?=null,
    var editValue:String?=null,
    var operator:String?=null,
    var unitText:String?=null,
    var priceList:ArrayList<SimpleListItem>?=null,
    var unitList:ArrayList<SimpleListItem>?=null,
): BaseSelectItemBean(curerntTag = curerntTag,groupId=groupId,data=data,showBottomLine=showBottomLine)
