/*
 * Same shape as ShareGoodsClientsInfo but for staff entries; staffs is var, summary is val.
 */
package com.kotlin.marketing.data.protocol.goods

data class ShareGoodsStaffsInfo(
    var staffs: List<ShareGoodsStaff>? = null,
    val summary: Summary? = null
)
