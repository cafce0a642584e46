/*
 * Interaction types, each with a numeric key, a display label and optional color resource ids;
 * getSInteractionActionTypeByKey scans values() for the matching key.
 */
package com.kotlin.marketing.data.protocol.client

import com.kotlin.marketing.R

enum class InteractionActionType(var key: Int?, var value: String, var textColor: Int? = null, var textBgColor: Int? = null) {

    Phone(1, "给客户打电话", R.color.theme_color_main_orange_770F, R.color.theme_color_bg_FEF1E7),
    Follow(2, "添加跟进记录", R.color.theme_color_main_blue_4071F9, R.color.theme_color_bg_EBF0FE),
    /**
     * Entries given no colors keep textColor and textBgColor null.
     */
    StaffOrder(3, "代客下订单"),  // 给客户下了订单
    ClientOrder(4, "提交了订单"),  //提交了订单
    VisitMall(5, "到访店铺"),  //到访店铺
    VisitGoods(6, "访问了分享链接", R.color.theme_color_text_15BD97, R.color.theme_color_bg_E7F8F4),  //访问了分享链接

    /**
     * A null key matches None here, and unmatched keys also return None.
     */
    None(null, "");

    companion object {
        fun getSInteractionActionTypeByKey(key: Int?): InteractionActionType {
            for (type in InteractionActionType.values()) {
                if (key == type.key) return type
            }
            return None
        }
    }
}
