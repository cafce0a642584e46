/*
 * Serializable SKU option with selection flags whose equality and hash use only attrId and
 * optionId, so names and selection state never matter.
 */
package com.kotlin.base.data.protocol.goods.detail

import java.io.Serializable

data class SkuProperty(
        var attrId: Long? = null,
        var attrName: String? = null,
        var optionId: Long? = null,
        var optionName: String? = null,
        var select: Boolean? = false,
        var canSelect: Boolean = true
) : Serializable {

        override fun equals(other: Any?): Boolean {
            if (other !is SkuProperty) return false
            return attrId == other.attrId && optionId == other.optionId
        }

        override fun hashCode(): Int {
                // Hashes exactly the two ids that equals compares, so equal objects hash alike; a
                // null id contributes 0.
                var result = attrId?.hashCode() ?: 0
                result = 31 * result + (optionId?.hashCode() ?: 0)
                return result
        }
}
