/*
 * Maps a sort-field key to its GoodsSearchOrderBy entry, each entry pairing a key with a display
 * label, by scanning values() in declaration order for an exact match.
 */
package com.kotlin.base.data.protocol.goods.detail

enum class GoodsSearchOrderBy(var key: String, var value: String) {
        createdAt("updatedAt", "编辑时间"),
        order("sort", "按创建时间和排序权重"),
        none("", "");

        companion object {
                fun getSearchOrderByKey(key: String?): GoodsSearchOrderBy {
                        for (type in GoodsSearchOrderBy.values()) {
                                if (key == type.key) {
                                        return type
                                }
                        }
                        // Null or unmatched keys fall back to none instead of failing.
                        return none
                }
        }
}
