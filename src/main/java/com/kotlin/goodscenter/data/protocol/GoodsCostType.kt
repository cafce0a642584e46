/*
 * Lists the goods cost change types, each with a string key, a display label and an optional
 * integer code.
 */
package com.kotlin.goodscenter.data.protocol

enum class GoodsCostType (
    var key :String,
    var value :String,
    var intVal :Int? = null){

    Any("Any","",0),
    ManualChange("ManualChange","调整",1),
    Storage ("Storage","入库",2);

    companion object{
        /**
         * Checks the code against each intVal in declaration order, so 2 gives Storage, while null
         * or 5 falls back to Any.
         */
        fun getGoodsCostType(key :Int?) : GoodsCostType{
            for (type in values()) {
                if (key == type.intVal) {
                    return type
                }
            }

            return Any
        }
    }
}
