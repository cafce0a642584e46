/*
 * Holds the chosen push recipients; admin and staff flags start at -1, and both id lists start
 * empty.
 */
package com.kotlin.base.data.protocol.setting

class SystemPushPeopleResult {

    var admin: Int = -1         //总管理员
    var beStaff: Int = -1       //成员
    var rids: List<String>? = mutableListOf()   //部门
    var sids: List<String>? = mutableListOf()   //门店

    /**
     * The -1 defaults above match neither constant.
     */
    companion object {
        const val NOT_SELECTED = 0 //未被选择
        const val SELECTED = 1 //选择全部
    }
}
