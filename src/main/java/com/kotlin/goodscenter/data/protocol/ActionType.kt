/*
 * Maps numeric action codes to named actions, each carrying a string key, and falls back to none
 * for unknown codes.
 */
package com.kotlin.goodscenter.data.protocol

enum class ActionType(var key: String, var value: Int) {
    modifySaleStatus("modifySaleStatus", 1),
    modifyCategory("modifyCategory", 2),
    modifyTag("modifyTag", 3),
    modifyPrice("modifyPrice", 4),
    delete("delete", 5),
    none("", -1);

    companion object {
        /**
         * Scans every constant in order. For example, 4 gives modifyPrice, while null or 7 gives
         * none.
         */
        fun getActionTypeKey(value: Int?): ActionType {
            ActionType.values().forEach {
                if (value != null && value == it.value) return it
            }
            return none
        }
    }
}
