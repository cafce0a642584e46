/*
 * Plain class, not a data class, holding an optional list of child categories.
 */
package com.kotlin.goodscenter.data.protocol

class CategoryTree{
    var children : List<GoodsSearchCategory> ?= null
}
