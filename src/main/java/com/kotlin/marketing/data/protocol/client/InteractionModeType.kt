/*
 * Pairs the two interaction log view modes with numeric keys and the strings sent as a request's
 * mode.
 */
package com.kotlin.marketing.data.protocol.client

enum class InteractionModeType(var key: Int?,var value:String){
    CONTACT(1, "CONTACT"),
    DYNAMIC(2, "DYNAMIC");

    companion object{
        fun getInteractionModeTypeByKey(key: Int?): InteractionModeType {
            for (tab in values()) {
                if (key == tab.key) {
                    return tab
                }
            }
            // Null or unmatched keys, such as 3, fall back to CONTACT.
            return CONTACT
        }
    }
}
